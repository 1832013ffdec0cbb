package model3;

public class CoredInterval {
}
