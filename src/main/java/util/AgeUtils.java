package util;

public class AgeUtils {
}
