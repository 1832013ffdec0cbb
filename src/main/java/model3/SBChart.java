package model3;

public class SBChart {
}
