package model3;

public class Lithology {
}
