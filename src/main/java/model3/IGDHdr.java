/*
 * Holds the notes kept on one scheme's use in a well interpretation, and lists the places where
 * such notes exist. An IGDHdr carries the scheme id and three text fields, which set replaces
 * together. Its getters turn null into an empty string, so neither callers nor toString, which
 * shows the comments, get null. getOccs joins IGD_HDR with WELLS and returns each well and version
 * holding notes on a scheme, sorted by well name, with the version looked up through the data
 * model's getInterp.
 */
package model3;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Notes on the use of a scheme in a well's interpretation (row of IGD_HDR): comments, source
 * and who authorised it.
 */
public class IGDHdr {

    /** A well and version holding notes on a scheme. */
    public static class IGDHdrOcc {
        private final int wellID;
        private final String wellName;
        private final String wellCode;
        private final InterpHdr interp;
        private final String comments;

        IGDHdrOcc(int wellID, String wellName, String wellCode, InterpHdr interp, String comments) {
            this.wellID = wellID;
            this.wellName = wellName;
            this.wellCode = wellCode;
            this.interp = interp;
            this.comments = comments;
        }

        public int getWellID() {
            return wellID;
        }

        public String getWellName() {
            return wellName;
        }

        public String getWellCode() {
            return wellCode;
        }

        /** Name of the version. */
        public String getInterp() {
            // A null version gives an empty name instead of failing.
            return interp == null ? "" : interp.getDescription();
        }

        public String getComments() {
            // Unlike the IGDHdr getters, this returns the column value as read, so it is null when
            // the stored comments are NULL.
            return comments;
        }
    }

    private final int schID;
    private String comments;
    private String source;
    private String authorised;

    IGDHdr(int schID, String comments, String source, String authorised) {
        this.schID = schID;
        this.comments = comments;
        this.source = source;
        this.authorised = authorised;
    }

    /**
     * All three fields are replaced at once; passing null clears a field, and the getters then
     * show it as empty.
     */
    void set(String comments, String source, String authorised) {
        this.comments = comments;
        this.source = source;
        this.authorised = authorised;
    }

    public int getSchID() {
        return schID;
    }

    public String getComments() {
        return comments == null ? "" : comments;
    }

    public String getSource() {
        return source == null ? "" : source;
    }

    public String getAuthorised() {
        return authorised == null ? "" : authorised;
    }

    /** Wells and versions holding notes on a scheme. */
    public static List<IGDHdrOcc> getOccs(SBdb db, int schID) throws SQLException {
        List<IGDHdrOcc> list = new ArrayList<>();
        // The inner join leaves out header rows whose well_id has no matching WELLS row.
        String sql = "SELECT h.well_id, w.well_name, w.well_code, h.interp_id, h.comments FROM " + db.DBTableName("IGD_HDR") + " h, "
                + db.DBTableName("WELLS") + " w WHERE h.sch_id=? AND w.well_id=h.well_id ORDER BY w.well_name";
        try (PreparedStatement ps = db.getDatabase().prepareStatement(sql)) {
            ps.setInt(1, schID);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    // The version is resolved once for each row read, so every occurrence carries
                    // its own lookup result.
                    list.add(new IGDHdrOcc(rs.getInt(1), rs.getString(2), rs.getString(3), db.getInterp(rs.getInt(4)), rs.getString(5)));
                }
            }
        }
        return list;
    }

    @Override
    public String toString() {
        return getComments();
    }
}
