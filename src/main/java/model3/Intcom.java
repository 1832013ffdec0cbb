package model3;

public class Intcom {
}
