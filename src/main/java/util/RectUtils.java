package util;

public class RectUtils {
}
