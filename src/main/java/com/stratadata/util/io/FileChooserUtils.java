package com.stratadata.util.io;

import java.awt.Component;
import java.io.File;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import model3.Lastval;
import model3.SBdb;
import util.FilePathUtils;

/**
 * File choosers for opening and saving files. A save dialog adds the extension of the chosen
 * filter to a name typed without one. Callers ask about overwriting themselves.
 */
public class FileChooserUtils {

    public static final FileNameExtensionFilter CSV_FILTER = new FileNameExtensionFilter("CSV file (*.csv)", "csv");
    public static final FileNameExtensionFilter EXCEL_FILTER = new FileNameExtensionFilter("Excel workbook (*.xlsx)", "xlsx");
    public static final FileNameExtensionFilter LEGACY_EXCEL_FILTER = new FileNameExtensionFilter("Excel 97-2003 workbook (*.xls)", "xls");
    public static final FileNameExtensionFilter TEXT_FILTER = new FileNameExtensionFilter("Text file (*.txt)", "txt");
    public static final FileNameExtensionFilter SHAPFEILE_FILTER = new FileNameExtensionFilter("Shapefile (*.shp)", "shp");
    public static final FileNameExtensionFilter SBG_FILTER = new FileNameExtensionFilter("SBG/XML workspace (*.sbg)", "sbg");
    public static final FileNameExtensionFilter JSON_FILTER = new FileNameExtensionFilter("JSON file (*.json)", "json");
    public static final FileNameExtensionFilter IMAGE_FILTER = new FileNameExtensionFilter("Image files",
            "png", "jpg", "jpeg", "gif", "bmp", "tif", "tiff", "svg");

    /**
     * The order matters: when there is no last path, the first filter (xlsx) is selected.
     */
    private static final FileNameExtensionFilter[] GRID_FILTERS = {EXCEL_FILTER, CSV_FILTER, LEGACY_EXCEL_FILTER};

    private FileChooserUtils() {
    }

    // ------------------------------------------------------------ reading

    /** @return the file chosen to read, or null when the chooser was cancelled */
    public static File chooseReadableFile(Component parent, FileFilter filter, File start) {
        File[] files = chooseReadableFiles(parent, filter, start, false, JFileChooser.FILES_ONLY, true);
        // chooseReadableFiles returns either null or a non-empty array, so index 0 exists.
        return files == null ? null : files[0];
    }

    /**
     * @param multiSelection whether several files may be chosen
     * @param selectionMode a JFileChooser mode, e.g. FILES_ONLY
     * @param acceptAll whether the "All files" filter is offered as well
     * @return the files chosen, or null when the chooser was cancelled
     */
    public static File[] chooseReadableFiles(Component parent, FileFilter filter, File start,
            boolean multiSelection, int selectionMode, boolean acceptAll) {
        JFileChooser fc = new JFileChooser();
        setStart(fc, start);
        fc.setAcceptAllFileFilterUsed(acceptAll);
        if (filter != null) {
            fc.addChoosableFileFilter(filter);
            // Makes the given filter the current one rather than "All files".
            fc.setFileFilter(filter);
        }
        fc.setMultiSelectionEnabled(multiSelection);
        fc.setFileSelectionMode(selectionMode);
        if (fc.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        if (multiSelection) {
            File[] files = fc.getSelectedFiles();
            // An empty selection is treated the same as a cancel.
            return files.length == 0 ? null : files;
        }
        return fc.getSelectedFile() == null ? null : new File[]{fc.getSelectedFile()};
    }

    /** @return the folder chosen, or null when the chooser was cancelled */
    public static File chooseDirectory(Component parent, File start) {
        // Offers folders only, with no filter and no "All files" entry.
        File[] f = chooseReadableFiles(parent, null, start, false, JFileChooser.DIRECTORIES_ONLY, false);
        return f == null ? null : f[0];
    }

    // ------------------------------------------------------------ writing

    /** Save dialog for a grid (xlsx, csv, xls) starting at the last file or folder. */
    public static File saveAsGridDataDialog(Component parent, String lastPath) {
        return saveAsDialogWithFilters(parent, lastPath, null, GRID_FILTERS);
    }

    /** Save dialog for a grid (xlsx, csv, xls), suggesting a file name (without extension). */
    public static File saveAsGridDataDialog(Component parent, String lastPath, String suggestedName) {
        return saveAsDialogWithFilters(parent, lastPath, suggestedName, GRID_FILTERS);
    }

    public static File saveAsDialogWithFilters(Component parent, String lastPath, FileNameExtensionFilter[] filters) {
        return saveAsDialogWithFilters(parent, lastPath, null, filters);
    }

    /**
     * Save dialog with the given filters, the one matching the last file's extension selected.
     *
     * @param lastPath the last file or folder used (may be null)
     * @param suggestedName a file name to offer (with or without extension; may be null)
     * @return the file, its extension added from the chosen filter when typed without an offered one, or null
     * when cancelled
     */
    public static File saveAsDialogWithFilters(Component parent, String lastPath, String suggestedName,
            FileNameExtensionFilter[] filters) {
        JFileChooser fc = new JFileChooser();
        // An empty last path is treated like null.
        File last = lastPath == null || lastPath.isEmpty() ? null : new File(lastPath);
        setStart(fc, last);
        // Only the offered filters can be chosen, so the current filter is a
        // FileNameExtensionFilter whenever filters is non-empty.
        fc.setAcceptAllFileFilterUsed(false);
        // The filter matching the last file's extension, else the first filter.
        FileNameExtensionFilter selected = filterFor(lastPath, filters);
        for (FileNameExtensionFilter f : filters) {
            fc.addChoosableFileFilter(f);
        }
        if (selected != null) {
            fc.setFileFilter(selected);
        }
        String name = suggestedName;
        // A suggested name takes precedence; otherwise the last file's name, with its extension,
        // is offered again.
        if (name == null && last != null && !last.isDirectory()) {
            name = last.getName();
        }
        if (name != null && !name.isEmpty()) {
            File dir = fc.getCurrentDirectory();
            // Joined to the chooser's current folder, as set by setStart, so the dialog opens
            // there.
            fc.setSelectedFile(dir == null ? new File(name) : new File(dir, name));
        }
        if (fc.showSaveDialog(parent) != JFileChooser.APPROVE_OPTION || fc.getSelectedFile() == null) {
            return null;
        }
        File file = fc.getSelectedFile();
        // A name already ending in any offered extension is kept, even if another filter is
        // selected; "data.csv" stays .csv with the Excel filter chosen.
        for (FileNameExtensionFilter f : filters) {
            if (FilePathUtils.isFileExtension(file.getName(), f.getExtensions())) {
                return file;
            }
        }
        if (fc.getFileFilter() instanceof FileNameExtensionFilter) {
            FileNameExtensionFilter f = (FileNameExtensionFilter) fc.getFileFilter();
            // Otherwise the selected filter's first extension is appended: "data" becomes
            // "data.xlsx", and "data.txt" becomes "data.txt.xlsx".
            file = new File(file.getPath() + "." + f.getExtensions()[0]);
        }
        return file;
    }

    /**
     * @return the extension of the last file when one of the filters takes it, else the first
     * extension of the first filter
     */
    public static String getSelectedExtension(String lastFile, FileNameExtensionFilter[] filters) {
        FileNameExtensionFilter f = filterFor(lastFile, filters);
        // filterFor falls back to the first filter even when nothing matches, so the extension is
        // checked again here.
        if (lastFile != null && f != null) {
            String ext = FilePathUtils.getFileExtension(lastFile);
            if (ext != null && FilePathUtils.isFileExtension(lastFile, f.getExtensions())) {
                return ext.toLowerCase();
            }
        }
        // filters must be non-empty; an empty array throws ArrayIndexOutOfBoundsException.
        return filters[0].getExtensions()[0];
    }

    /**
     * Save dialog whose starting file is kept in the database under a key (Lastval) and updated
     * with the file chosen.
     *
     * @param key Lastval key of the last file
     * @param extensions one extension a filter
     * @param descriptions one description a filter
     * @param defaultName a file name to offer, or null
     * @return the file chosen, or null when cancelled
     */
    public static File chooseFileToWrite(SBdb sbdb, Component parent, String key, String[] extensions,
            String[] descriptions, String defaultName) {
        FileNameExtensionFilter[] filters = new FileNameExtensionFilter[extensions.length];
        for (int i = 0; i < extensions.length; i++) {
            // Missing descriptions fall back to the extension, e.g. "csv (*.csv)".
            String descr = descriptions != null && i < descriptions.length ? descriptions[i] : extensions[i];
            filters[i] = new FileNameExtensionFilter(descr + " (*." + extensions[i] + ")", extensions[i]);
        }
        String last = Lastval.tryGetString(sbdb, key);
        File file = saveAsDialogWithFilters(parent, last, defaultName, filters);
        if (file != null) {
            // Stored only when a file was chosen; a cancel keeps the previous value.
            Lastval.tryPutString(sbdb, key, file.getPath());
        }
        return file;
    }

    // ------------------------------------------------------------ helpers

    private static void setStart(JFileChooser fc, File start) {
        if (start == null || start.getPath().isEmpty()) {
            return;
        }
        // A folder is used as it is. For a file, its parent folder is used, and the file is
        // pre-selected only if it exists. A file whose parent folder is missing leaves the
        // chooser's default folder.
        if (start.isDirectory()) {
            fc.setCurrentDirectory(start);
        } else if (start.getParentFile() != null && start.getParentFile().isDirectory()) {
            fc.setCurrentDirectory(start.getParentFile());
            if (start.exists()) {
                fc.setSelectedFile(start);
            }
        }
    }

    private static FileNameExtensionFilter filterFor(String path, FileNameExtensionFilter[] filters) {
        if (filters == null || filters.length == 0) {
            return null;
        }
        if (path != null) {
            for (FileNameExtensionFilter f : filters) {
                if (FilePathUtils.isFileExtension(path, f.getExtensions())) {
                    return f;
                }
            }
        }
        // Also the fallback when nothing matches, so callers cannot tell a match from the default.
        return filters[0];
    }
}
