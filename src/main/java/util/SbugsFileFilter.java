package util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter taking folders and files with one of its extensions (case ignored).
 */
public class SbugsFileFilter extends FileFilter implements java.io.FileFilter {

    /**
     * With no extensions, only folders are accepted.
     */
    private final List<String> extensions = new ArrayList<>();
    private String description = "";

    public SbugsFileFilter() {
    }

    public SbugsFileFilter(String extension, String description) {
        addExtension(extension);
        setDescription(description);
    }

    /** Adds an extension, without the dot. */
    public void addExtension(String extension) {
        // A leading dot is dropped so ".csv" and "csv" match alike. A null extension throws
        // NullPointerException.
        extensions.add(extension.startsWith(".") ? extension.substring(1) : extension);
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** @return the first extension, or null when there is none */
    public String getExtension() {
        return extensions.isEmpty() ? null : extensions.get(0);
    }

    @Override
    public boolean accept(File f) {
        // Folders always pass so the chooser can open them.
        if (f.isDirectory()) {
            return true;
        }
        String name = f.getName().toLowerCase();
        for (String e : extensions) {
            // The dot is part of the match, so a file named "datacsv" fails.
            if (name.endsWith("." + e.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getDescription() {
        return description;
    }
}
