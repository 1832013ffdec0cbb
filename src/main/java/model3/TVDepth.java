package model3;

public class TVDepth {
}
