package util;

public class CompareUtils {
}
