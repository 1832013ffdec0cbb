package model3;

public class LithostratUnitClass {
}
