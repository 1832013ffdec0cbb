package util;

import java.io.File;

/**
 * File name and extension helpers.
 */
public class FilePathUtils {

    private FilePathUtils() {
    }

    /** @return the extension of the file name (without the dot), or "" when it has none */
    public static String getFileExtension(String path) {
        if (path == null) {
            return "";
        }
        // Only the last path segment is searched, so a dot in a folder name, as in "a.b/c", gives
        // no extension.
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    /** @return true when the file's extension is one of the given ones (case ignored) */
    public static boolean isFileExtension(String path, String... extensions) {
        String ext = getFileExtension(path);
        for (String e : extensions) {
            if (e != null && e.equalsIgnoreCase(ext)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return the path with ".extension" added, unless it already ends with that extension or the
     * extension is empty
     */
    public static String appendExtensionIfNeccesary(String path, String extension) {
        // The check ignores case, so "b.CSV" with "csv" is returned unchanged.
        if (extension == null || extension.isEmpty() || isFileExtension(path, extension)) {
            return path;
        }
        return path + "." + extension;
    }

    /** @return the file name without its folder and extension, e.g. "c:/a/b.csv" gives "b" */
    public static String extractFileNameWithoutExtension(String path) {
        if (path == null) {
            return null;
        }
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        // A name that only starts with a dot, like ".csv", is kept whole.
        return dot <= 0 ? name : name.substring(0, dot);
    }
}
