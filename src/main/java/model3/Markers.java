package model3;

public class Markers {
}
