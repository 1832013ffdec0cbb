package util;

public class NumberFormatUtils {
}
