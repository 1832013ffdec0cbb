package rensaza.imagestorage;

import java.io.File;

/**
 * What is done with linked image files when storage switches to the database: whether they are
 * imported, and the folder to look for them in (null to use the paths as linked).
 */
public class ImageImportOptions {

    private final boolean attemptImport;
    private final File importFolder;

    /**
     * A null folder is allowed and means the files are looked for at their linked paths.
     */
    public ImageImportOptions(boolean attemptImport, File importFolder) {
        this.attemptImport = attemptImport;
        this.importFolder = importFolder;
    }

    public boolean shouldAttemptImport() {
        return attemptImport;
    }

    /**
     * False means the paths are used as linked.
     */
    public boolean isImportFolderSet() {
        return importFolder != null;
    }

    public File getImportFolder() {
        return importFolder;
    }
}
