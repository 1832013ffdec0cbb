package util;

public class FilePathUtils {
}
