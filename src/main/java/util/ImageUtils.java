package util;

public class ImageUtils {
}
