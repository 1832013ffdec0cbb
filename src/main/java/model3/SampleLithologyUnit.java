package model3;

public class SampleLithologyUnit {
}
