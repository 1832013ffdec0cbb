package model3;

public class Cores {
}
