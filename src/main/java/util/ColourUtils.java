package util;

public class ColourUtils {
}
