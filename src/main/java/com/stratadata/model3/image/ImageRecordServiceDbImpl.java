/*
 * Keeps image sets in three tables reached through the taxa connection. SBIMAGE rows hold a
 * caption, a path and optionally the image bytes; IMAGE_SET rows give each set an id; IMAGE_SETMBR
 * rows link images to sets in seq order. storeImageSet creates the set if needed, updates captions
 * of stored images, inserts new ones through insertImage, rewrites the member rows in list order
 * and deletes dropped images that no set still holds. exportImages and importImages move image
 * data between SBIMAGE and files without committing, while the other writes commit through sbdb.
 */
package com.stratadata.model3.image;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import model3.SBdb;
import model3.exception.SuppressedSQLException;

/**
 * Image sets of a database: SBIMAGE (caption, path and, when the database stores images, the
 * data), IMAGE_SET and its ordered members IMAGE_SETMBR.
 */
public class ImageRecordServiceDbImpl implements ImageRecordService {

    private final SBdb sbdb;

    public ImageRecordServiceDbImpl(SBdb sbdb) {
        this.sbdb = sbdb;
    }

    /**
     * Every table name goes through DBTableName, so all queries use the database's own naming of
     * its tables.
     */
    private String t(String table) {
        return sbdb.DBTableName(table);
    }

    /**
     * Every statement in this class is prepared on the taxa connection.
     */
    private PreparedStatement prepare(String sql) throws SQLException {
        return sbdb.getTaxaConnection().prepareStatement(sql);
    }

    @Override
    public List<ImageRecord> getImageRecords(int imageSetID) {
        List<ImageRecord> list = new ArrayList<>();
        // The join keeps only images that are members of the set, ordered by seq; an unknown set
        // id gives an empty list.
        try (PreparedStatement ps = prepare("SELECT i.image_id, i.caption, i.pic_path FROM " + t("SBIMAGE") + " i, " + t("IMAGE_SETMBR")
                + " m WHERE m.image_id=i.image_id AND m.image_set_id=? ORDER BY m.seq")) {
            ps.setInt(1, imageSetID);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    list.add(new ImageRecord(rs.getInt(1), rs.getString(2), rs.getString(3)));
                }
            }
        } catch (SQLException e) {
            // Nothing was changed, so the error is wrapped without a rollback.
            throw SuppressedSQLException.withoutRollback(e);
        }
        return list;
    }

    @Override
    public ImageRecord getImageRecord(int imageID) {
        try (PreparedStatement ps = prepare("SELECT image_id, caption, pic_path FROM " + t("SBIMAGE") + " WHERE image_id=?")) {
            ps.setInt(1, imageID);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? new ImageRecord(rs.getInt(1), rs.getString(2), rs.getString(3)) : null;
            }
        } catch (SQLException e) {
            throw SuppressedSQLException.withoutRollback(e);
        }
    }

    /**
     * Lets storeImageSet tell a stored record from one whose positive id no longer has an SBIMAGE
     * row.
     */
    private boolean exists(int imageID) throws SQLException {
        try (PreparedStatement ps = prepare("SELECT COUNT(*) FROM " + t("SBIMAGE") + " WHERE image_id=?")) {
            ps.setInt(1, imageID);
            try (ResultSet rs = ps.executeQuery()) {
                rs.next();
                return rs.getInt(1) > 0;
            }
        }
    }

    /** Stores a new image: its data when the database stores images or no file holds it, else its path only. */
    private int insertImage(ImageRecord r, ImageLoader loader) throws SQLException, IOException {
        // The loader decides where the bytes come from, e.g. an EditableImageSet returns the bytes
        // it keeps in memory for a negative id.
        byte[] data = loader == null ? null : loader.loadImageData(r);
        String path = r.picPath();
        // Only the path is kept when the database does not store images and the path names an
        // existing file; in that case the image column is left NULL.
        boolean pathOnly = !sbdb.storeImage() && path != null && new File(path).isFile();
        // With no data and no file to point at there is nothing to store, so the insert is refused
        // with an IOException, which storeImageSet turns into an IllegalStateException.
        if (data == null && !pathOnly) {
            throw new IOException("No image data for " + (path == null ? "image " + r.imageID() : path));
        }
        try (PreparedStatement ps = sbdb.getTaxaConnection().prepareStatement("INSERT INTO " + t("SBIMAGE")
                + " (caption, pic_path, image) VALUES (?,?,?)", Statement.RETURN_GENERATED_KEYS)) {
            ps.setString(1, r.caption());
            ps.setString(2, path);
            // Data is stored whenever pathOnly is false, including a database that does not store
            // images when the path is not an existing file.
            ps.setBytes(3, pathOnly ? null : data);
            ps.executeUpdate();
            try (ResultSet rs = ps.getGeneratedKeys()) {
                rs.next();
                return rs.getInt(1);
            }
        }
    }

    @Override
    public int storeImageSet(int imageSetID, List<ImageRecord> records, ImageLoader loader) {
        try {
            int id = imageSetID;
            // A set id of 0 or less means a new IMAGE_SET row, stamped with the current time,
            // whose generated key becomes the set id.
            if (id <= 0) {
                try (PreparedStatement ps = sbdb.getTaxaConnection().prepareStatement("INSERT INTO " + t("IMAGE_SET") + " (created) VALUES (?)",
                        Statement.RETURN_GENERATED_KEYS)) {
                    ps.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
                    ps.executeUpdate();
                    try (ResultSet rs = ps.getGeneratedKeys()) {
                        rs.next();
                        id = rs.getInt(1);
                    }
                }
            }
            // The members before the change are remembered so that images dropped from the set can
            // be deleted afterwards.
            Set<Integer> before = new HashSet<>();
            getImageRecords(id).forEach(r -> before.add(r.imageID()));
            List<Integer> ids = new ArrayList<>();
            for (ImageRecord r : records) {
                int imageID = r.imageID();
                // A positive id whose SBIMAGE row is gone is inserted again as a new image, and
                // ids then holds the new id rather than the record's.
                if (imageID > 0 && exists(imageID)) {
                    // updateCaption commits on its own, so each caption change is committed before
                    // the member rows are rewritten.
                    updateCaption(id, imageID, r.caption());
                } else {
                    imageID = insertImage(r, loader);
                }
                ids.add(imageID);
            }
            // Members are replaced as a whole: all rows of the set are deleted, then reinserted
            // with seq 0, 1, 2 in list order, e.g. records [7, 3, -1] give seq 0 to 7, 1 to 3 and
            // 2 to the id inserted for -1.
            try (PreparedStatement ps = prepare("DELETE FROM " + t("IMAGE_SETMBR") + " WHERE image_set_id=?")) {
                ps.setInt(1, id);
                ps.executeUpdate();
            }
            try (PreparedStatement ps = prepare("INSERT INTO " + t("IMAGE_SETMBR") + " (image_set_id, image_id, seq) VALUES (?,?,?)")) {
                int seq = 0;
                for (int imageID : ids) {
                    ps.setInt(1, id);
                    ps.setInt(2, imageID);
                    ps.setInt(3, seq++);
                    ps.executeUpdate();
                }
            }
            // Leaves the ids that were members before but are not now, e.g. before {4, 5, 6} and
            // now [5, 9] leaves {4, 6}, each of which is deleted only if no set still lists it.
            before.removeAll(ids);
            deleteUnusedImages(before);
            sbdb.commit();
            return id;
        } catch (SQLException | IOException e) {
            // SQL and IO failures alike, such as missing image data, reach callers as
            // IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    /** Deletes those of the images that no image set holds any more. */
    private void deleteUnusedImages(Set<Integer> imageIDs) throws SQLException {
        for (int imageID : imageIDs) {
            // The NOT EXISTS check keeps an image that another set still holds; the same id fills
            // both parameters.
            try (PreparedStatement ps = prepare("DELETE FROM " + t("SBIMAGE") + " WHERE image_id=? AND NOT EXISTS (SELECT 1 FROM "
                    + t("IMAGE_SETMBR") + " WHERE image_id=?)")) {
                ps.setInt(1, imageID);
                ps.setInt(2, imageID);
                ps.executeUpdate();
            }
        }
    }

    @Override
    public void updateCaption(int imageSetID, int imageID, String caption) {
        // The caption is a column of SBIMAGE, so the change shows in every set that holds this
        // image.
        try (PreparedStatement ps = prepare("UPDATE " + t("SBIMAGE") + " SET caption=? WHERE image_id=?")) {
            ps.setString(1, caption);
            ps.setInt(2, imageID);
            ps.executeUpdate();
            sbdb.commit();
        } catch (SQLException e) {
            throw SuppressedSQLException.withoutRollback(e);
        }
    }

    @Override
    public void deleteImageRecords(int imageSetID) {
        try {
            Set<Integer> ids = new HashSet<>();
            // The ids are read before the member rows are deleted, since afterwards the set would
            // list none.
            getImageRecords(imageSetID).forEach(r -> ids.add(r.imageID()));
            // Member rows and TAXONIMAGE links are removed before the IMAGE_SET row itself; the
            // image rows are then deleted only where no other set still holds them.
            for (String table : new String[]{"IMAGE_SETMBR", "TAXONIMAGE", "IMAGE_SET"}) {
                try (PreparedStatement ps = prepare("DELETE FROM " + t(table) + " WHERE image_set_id=?")) {
                    ps.setInt(1, imageSetID);
                    ps.executeUpdate();
                }
            }
            deleteUnusedImages(ids);
            sbdb.commit();
        } catch (SQLException e) {
            throw SuppressedSQLException.withoutRollback(e);
        }
    }

    /** Number of images whose data the database holds (stored) or that are linked to files (not stored). */
    public int getImageCount(boolean stored) throws SQLException {
        // image IS NOT NULL counts images whose bytes are in the database, and IS NULL counts
        // those that only have a path.
        try (PreparedStatement ps = prepare("SELECT COUNT(*) FROM " + t("SBIMAGE") + " WHERE image IS " + (stored ? "NOT NULL" : "NULL"));
                ResultSet rs = ps.executeQuery()) {
            rs.next();
            return rs.getInt(1);
        }
    }

    /**
     * Writes the data of every image held in the database to a file in folder (named by image ID
     * and file name); with updatePaths the files become the images' paths and the data is dropped
     * from the database.
     */
    public void exportImages(File folder, boolean updatePaths, ImageLoader loader) throws SQLException, IOException {
        List<ImageRecord> stored = new ArrayList<>();
        try (PreparedStatement ps = prepare("SELECT image_id, caption, pic_path FROM " + t("SBIMAGE") + " WHERE image IS NOT NULL ORDER BY image_id");
                ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                stored.add(new ImageRecord(rs.getInt(1), rs.getString(2), rs.getString(3)));
            }
        }
        for (ImageRecord r : stored) {
            // The bytes come from the loader, not from this query, and records for which it
            // returns null are skipped.
            byte[] data = loader.loadImageData(r);
            if (data == null) {
                continue;
            }
            // The image id is used as a prefix so that equal file names don't overwrite each
            // other, e.g. image 12 with path "scans/a.jpg" is written as "12_a.jpg", and image 13
            // with no path as "13.png".
            String name = r.fileName().isEmpty() ? r.imageID() + ".png" : r.imageID() + "_" + r.fileName();
            File out = new File(folder, name);
            Files.write(out.toPath(), data);
            if (updatePaths) {
                // With updatePaths the row now points at the written file and its bytes are
                // cleared, turning it into a linked image; nothing here commits.
                try (PreparedStatement ps = prepare("UPDATE " + t("SBIMAGE") + " SET pic_path=?, image=NULL WHERE image_id=?")) {
                    ps.setString(1, out.getPath());
                    ps.setInt(2, r.imageID());
                    ps.executeUpdate();
                }
            }
        }
    }

    /**
     * Reads into the database the data of every image linked to a file: the file of its path, or
     * when folder is given and the path is not found, the file of that name in folder.
     */
    public void importImages(File folder) throws SQLException, IOException {
        List<ImageRecord> linked = new ArrayList<>();
        try (PreparedStatement ps = prepare("SELECT image_id, caption, pic_path FROM " + t("SBIMAGE") + " WHERE image IS NULL ORDER BY image_id");
                ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                linked.add(new ImageRecord(rs.getInt(1), rs.getString(2), rs.getString(3)));
            }
        }
        for (ImageRecord r : linked) {
            // A null path goes straight to the folder lookup; with a null path the name is empty,
            // so the folder itself is tried and is skipped because it is not a file.
            File f = r.picPath() == null ? null : new File(r.picPath());
            if ((f == null || !f.isFile()) && folder != null) {
                f = new File(folder, r.fileName());
            }
            // Images whose file is found in neither place stay linked and unchanged.
            if (f == null || !f.isFile()) {
                continue;
            }
            try (PreparedStatement ps = prepare("UPDATE " + t("SBIMAGE") + " SET image=? WHERE image_id=?")) {
                // The whole file is read into memory and stored as the image, and the stored path
                // is left as it was.
                ps.setBytes(1, Files.readAllBytes(f.toPath()));
                ps.setInt(2, r.imageID());
                ps.executeUpdate();
            }
        }
    }
}
