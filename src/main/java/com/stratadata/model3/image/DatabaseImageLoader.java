package com.stratadata.model3.image;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import model3.SBdb;

/**
 * The image loader of a database: a stored image's data from SBIMAGE.IMAGE, or when only its
 * path is stored, from that file (a relative path is taken in the database image folder). A
 * record not yet stored is read from its path.
 */
public class DatabaseImageLoader implements ImageLoader {

    private final SBdb sbdb;

    public DatabaseImageLoader(SBdb sbdb) {
        this.sbdb = sbdb;
    }

    @Override
    public byte[] loadImageData(ImageRecord record) throws IOException {
        String path = record.picPath();
        // An ID of 0 or less means the record is not stored yet, so only its own path is used.
        if (record.imageID() > 0) {
            try (PreparedStatement ps = sbdb.getTaxaConnection().prepareStatement("SELECT image, pic_path FROM "
                    + sbdb.DBTableName("SBIMAGE") + " WHERE image_id=?")) {
                ps.setInt(1, record.imageID());
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) {
                        byte[] data = rs.getBytes(1);
                        // Stored data wins; only when the IMAGE column is null is the stored path
                        // used, and it replaces the record's path.
                        if (data != null) {
                            return data;
                        }
                        path = rs.getString(2);
                    }
                }
            } catch (SQLException e) {
                throw new IOException(e);
            }
        }
        File f = resolve(path);
        // No path or no file found gives null; read errors on a file that exists are thrown.
        return f == null ? null : Files.readAllBytes(f.toPath());
    }

    /** The file of path, looked for as given and then in the image folder; null when not found. */
    File resolve(String path) throws IOException {
        if (path == null || path.isBlank()) {
            return null;
        }
        File f = new File(path);
        if (f.isFile()) {
            return f;
        }
        String folder;
        try {
            folder = sbdb.getImageFolder();
        } catch (SQLException e) {
            throw new IOException(e);
        }
        if (folder != null) {
            // For an absolute path only its file name is looked for: "C:\old\a.png" becomes
            // folder/a.png, while "sub/a.png" becomes folder/sub/a.png.
            File g = new File(folder, f.isAbsolute() ? f.getName() : path);
            if (g.isFile()) {
                return g;
            }
        }
        return null;
    }
}
