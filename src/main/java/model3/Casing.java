package model3;

public class Casing {
}
