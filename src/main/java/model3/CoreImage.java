/*
 * Reads, adds and deletes the core image rows of a well, each of which ties one image to a top and
 * a base depth. insert first stores an editable image set through the image record service, so
 * that the new row can refer to the first image of that set. load and delete work on COREIMAGE
 * alone.
 */
package model3;

import com.stratadata.model3.image.EditableImageSet;
import com.stratadata.model3.image.ImageRecordService;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * An image of a core section hung between a top and a base depth of a well (COREIMAGE row).
 */
public class CoreImage {

    /**
     * Database key of the row, read from the row on load and from the generated key on insert.
     */
    private int coreImageID;
    private final int imageID;
    private final float topDepth;
    private final float baseDepth;

    CoreImage(int coreImageID, int imageID, float topDepth, float baseDepth) {
        this.coreImageID = coreImageID;
        this.imageID = imageID;
        this.topDepth = topDepth;
        this.baseDepth = baseDepth;
    }

    static List<CoreImage> load(SBdb sbdb, int wellID) throws SQLException {
        List<CoreImage> list = new ArrayList<>();
        // Returns an empty list without querying when Well.inDb is false.
        if (!Well.inDb(sbdb)) {
            return list;
        }
        // Rows come back in ascending top depth, so the list follows that order.
        String sql = "SELECT * FROM " + sbdb.DBTableName("COREIMAGE") + " WHERE well_id=? ORDER BY top_depth";
        try (PreparedStatement ps = sbdb.getDatabase().prepareStatement(sql)) {
            ps.setInt(1, wellID);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    list.add(new CoreImage(rs.getInt("coreimage_id"), rs.getInt("image_id"),
                            rs.getFloat("top_depth"), rs.getFloat("base_depth")));
                }
            }
        }
        return list;
    }

    /** Stores the image set, then writes a core image row for the first image of the stored set. */
    static CoreImage insert(SBdb sbdb, int wellID, float top, float base, Object imageSet) throws SQLException {
        int imageID = 0;
        // imageID stays 0 when the argument is not an EditableImageSet or holds no records, and
        // the row is inserted anyway.
        if (imageSet instanceof EditableImageSet set && !set.getImageRecords().isEmpty()) {
            ImageRecordService service = sbdb.getImageRecordService();
            int setID = service.storeImageSet(set.getImageSetID(), set.getImageRecords(), set);
            // storeImageSet answers the stored set's id. Its records are read back, and only the
            // first record's image id goes into the row.
            imageID = service.getImageRecords(setID).get(0).imageID();
        }
        String sql = "INSERT INTO " + sbdb.DBTableName("COREIMAGE") + " (well_id,image_id,top_depth,base_depth) VALUES (?,?,?,?)";
        try (PreparedStatement ps = sbdb.getDatabase().prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
            ps.setInt(1, wellID);
            ps.setInt(2, imageID);
            ps.setFloat(3, top);
            ps.setFloat(4, base);
            ps.executeUpdate();
            try (ResultSet rs = ps.getGeneratedKeys()) {
                // The new key is taken from the first column of the generated keys, so a driver
                // must return one key row.
                rs.next();
                return new CoreImage(rs.getInt(1), imageID, top, base);
            }
        }
    }

    /**
     * Removes only the COREIMAGE row; the image set stays stored.
     */
    void delete(SBdb sbdb) throws SQLException {
        try (PreparedStatement ps = sbdb.getDatabase().prepareStatement(
                "DELETE FROM " + sbdb.DBTableName("COREIMAGE") + " WHERE coreimage_id=?")) {
            ps.setInt(1, coreImageID);
            ps.executeUpdate();
        }
    }

    public int getImageID() {
        return imageID;
    }

    public float getTopDepth() {
        return topDepth;
    }

    public float getBaseDepth() {
        return baseDepth;
    }
}
