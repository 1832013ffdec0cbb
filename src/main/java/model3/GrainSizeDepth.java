package model3;

public class GrainSizeDepth {
}
