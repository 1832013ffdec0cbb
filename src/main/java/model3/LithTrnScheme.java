package model3;

public class LithTrnScheme {
}
