package model3;

public class LithInterval {
}
