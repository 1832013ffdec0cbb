package model3;

public class LithBase {
}
