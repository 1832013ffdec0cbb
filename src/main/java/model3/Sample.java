package model3;

public class Sample {
}
