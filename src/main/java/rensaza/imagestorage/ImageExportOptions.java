package rensaza.imagestorage;

import java.io.File;

/**
 * What is done with the images stored in the database when storage switches to file paths only:
 * whether they are exported, to which folder, and whether their records then point at the
 * exported files.
 */
public class ImageExportOptions {

    private final boolean attemptExport;
    private final File exportFolder;
    private final boolean updatePaths;

    /**
     * Nothing is checked here, and the folder may be null. From the dialog, attemptExport true
     * always comes with a non-null folder.
     */
    public ImageExportOptions(boolean attemptExport, File exportFolder, boolean updatePaths) {
        this.attemptExport = attemptExport;
        this.exportFolder = exportFolder;
        this.updatePaths = updatePaths;
    }

    public boolean shouldAttemptExport() {
        return attemptExport;
    }

    public File getExportFolder() {
        return exportFolder;
    }

    /**
     * Kept apart from attemptExport, so it can be true when no export is made.
     */
    public boolean shouldUpdatePaths() {
        return updatePaths;
    }
}
