package util;

public class SB {
}
