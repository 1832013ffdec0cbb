package util;

public class NegativeFloat {
}
