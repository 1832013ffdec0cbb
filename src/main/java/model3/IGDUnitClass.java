package model3;

public class IGDUnitClass {
}
