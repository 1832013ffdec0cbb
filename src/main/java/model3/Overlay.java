package model3;

public class Overlay {
}
