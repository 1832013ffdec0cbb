package model3;

public class CasingPoint {
}
