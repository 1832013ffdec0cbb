package model3;

public class GrainSizeList {
}
