package model3;

public class SampleDepth {
}
