package model3;

public class Lastval {
}
