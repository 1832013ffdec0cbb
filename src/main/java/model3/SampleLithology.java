package model3;

public class SampleLithology {
}
