package model3;

public class Smpdtl {
}
