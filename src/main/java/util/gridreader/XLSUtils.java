package util.gridreader;

public class XLSUtils {
}
