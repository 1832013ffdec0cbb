/*
 * Holds one analyst's suite row of ANALY_HDR. read builds a suite from a result set and marks it
 * STORED. insert writes a new row and takes the generated analy_id; when Well.inDb is false it
 * instead takes an id from Well.nextWsID and stays NOTSTORED. update and setAbnScheme change the
 * fields in memory first and write them to the row only when Well.inDb is true. compareTo and
 * toString give the order and label used in lists.
 */
package model3;

import com.stratadata.model3.Discipline;
import java.awt.Color;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import util.status.SbugsStatus;

/**
 * An analyst's suite of analyses in one well (ANALY_HDR row): analyst, discipline and analysis
 * number, with the abundance and environment schemes the analyses use.
 */
public class AnalystHeader implements SbugsStatus, Comparable<AnalystHeader> {

    private int analyID;
    private final int wellID;
    private int analystUsrid;
    private String analyst;
    private char discID;
    private int analyNumber;
    private int abnSchID;
    private int envSchID;
    private String comments = "";
    private Color colour = Color.BLACK;
    private Double depthFrom;
    private Double depthTo;
    private java.util.Date dateFrom;
    private java.util.Date dateTo;
    private java.awt.Color status = NOTSTORED;
    private SBdb sbdb;

    AnalystHeader(SBdb sbdb, int analyID, int wellID, int usrid, String analyst, char discID, int analyNumber) {
        this.sbdb = sbdb;
        this.analyID = analyID;
        this.wellID = wellID;
        this.analystUsrid = usrid;
        this.analyst = analyst == null ? "" : analyst;
        this.discID = discID;
        this.analyNumber = analyNumber;
    }

    /**
     * An empty or null disc_id becomes a space character. The colour and depth columns are tested
     * with wasNull so that SQL NULL gives black or a null depth instead of 0.
     */
    static AnalystHeader read(SBdb sbdb, ResultSet rs, String analystAbr) throws SQLException {
        String d = rs.getString("disc_id");
        AnalystHeader h = new AnalystHeader(sbdb, rs.getInt("analy_id"), rs.getInt("well_id"), rs.getInt("usrid"),
                analystAbr, d == null || d.isEmpty() ? ' ' : d.charAt(0), rs.getInt("analy_no"));
        h.abnSchID = rs.getInt("abnsch_id");
        h.envSchID = rs.getInt("envsch_id");
        h.comments = rs.getString("comments") == null ? "" : rs.getString("comments");
        int c = rs.getInt("colour");
        // wasNull refers to the column read last, so it must directly follow its getInt or
        // getDouble.
        h.colour = rs.wasNull() ? Color.BLACK : new Color(c);
        double v = rs.getDouble("depth_from");
        h.depthFrom = rs.wasNull() ? null : v;
        v = rs.getDouble("depth_to");
        h.depthTo = rs.wasNull() ? null : v;
        h.dateFrom = rs.getDate("date_from");
        h.dateTo = rs.getDate("date_to");
        h.status = STORED;
        return h;
    }

    /** Inserts the header's ANALY_HDR row and takes its new analy_id. */
    void insert() throws SQLException {
        // With no database in use, no SQL runs. The id comes from Well.nextWsID and the status
        // stays NOTSTORED.
        if (!Well.inDb(sbdb)) {
            analyID = Well.nextWsID();
            status = NOTSTORED;
            return;
        }
        String sql = "INSERT INTO " + sbdb.DBTableName("ANALY_HDR")
                + " (well_id,usrid,disc_id,analy_no,abnsch_id,envsch_id,comments,colour,depth_from,depth_to,date_from,date_to)"
                + " VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
        try (PreparedStatement ps = sbdb.getDatabase().prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
            ps.setInt(1, wellID);
            ps.setInt(2, analystUsrid);
            ps.setString(3, String.valueOf(discID));
            ps.setInt(4, analyNumber);
            ps.setInt(5, abnSchID);
            ps.setInt(6, envSchID);
            ps.setString(7, comments);
            // The colour is stored as 24-bit RGB with the alpha byte masked off. For example,
            // opaque red 0xFFFF0000 is stored as 0xFF0000 (16711680). read's new Color(c) turns it
            // back into an opaque colour.
            ps.setInt(8, colour.getRGB() & 0xFFFFFF);
            setDouble(ps, 9, depthFrom);
            setDouble(ps, 10, depthTo);
            ps.setDate(11, dateFrom == null ? null : new java.sql.Date(dateFrom.getTime()));
            ps.setDate(12, dateTo == null ? null : new java.sql.Date(dateTo.getTime()));
            ps.executeUpdate();
            try (ResultSet rs = ps.getGeneratedKeys()) {
                rs.next();
                // The new row's analy_id is read from the first generated-key column.
                analyID = rs.getInt(1);
            }
        }
        // STORED is set only after the insert and the key read complete. An SQLException before
        // this point leaves the status as it was.
        status = STORED;
    }

    /**
     * A null depth is written as SQL NULL, so a missing depth stays NULL in the row instead of
     * becoming 0.
     */
    private static void setDouble(PreparedStatement ps, int i, Double d) throws SQLException {
        if (d == null) {
            ps.setNull(i, Types.DOUBLE);
        } else {
            ps.setDouble(i, d);
        }
    }

    /**
     * This changes the fields in memory only. Negative scheme ids clamp to 0 (for example, -1
     * becomes 0), null comments become "", and a null colour becomes black.
     */
    void setDetails(Double depthFrom, Double depthTo, java.util.Date dateFrom, java.util.Date dateTo,
            String comments, int envSchID, int abnSchID, Color colour) {
        this.depthFrom = depthFrom;
        this.depthTo = depthTo;
        this.dateFrom = dateFrom;
        this.dateTo = dateTo;
        this.comments = comments == null ? "" : comments;
        this.envSchID = Math.max(envSchID, 0);
        this.abnSchID = Math.max(abnSchID, 0);
        this.colour = colour == null ? Color.BLACK : colour;
    }

    /** Writes a new analyst, discipline, number, schemes, comments and colour over the suite's row. */
    void update(int usrid, String analyst, char discID, int analyNumber, String comments, int envSchID,
            int abnSchID, Color colour) throws SQLException {
        this.analystUsrid = usrid;
        this.analyst = analyst == null ? "" : analyst;
        this.discID = discID;
        this.analyNumber = analyNumber;
        // The current depths and dates are passed back unchanged. The UPDATE below writes neither,
        // so they change only through setDetails followed by insert.
        setDetails(depthFrom, depthTo, dateFrom, dateTo, comments, envSchID, abnSchID, colour);
        // Outside a database, the new values stay in memory only.
        if (!Well.inDb(sbdb)) {
            return;
        }
        String sql = "UPDATE " + sbdb.DBTableName("ANALY_HDR")
                + " SET usrid=?,disc_id=?,analy_no=?,abnsch_id=?,envsch_id=?,comments=?,colour=? WHERE analy_id=?";
        try (PreparedStatement ps = sbdb.getDatabase().prepareStatement(sql)) {
            ps.setInt(1, analystUsrid);
            ps.setString(2, String.valueOf(this.discID));
            ps.setInt(3, this.analyNumber);
            ps.setInt(4, this.abnSchID);
            ps.setInt(5, this.envSchID);
            ps.setString(6, this.comments);
            ps.setInt(7, this.colour.getRGB() & 0xFFFFFF);
            ps.setInt(8, analyID);
            ps.executeUpdate();
        }
    }

    /** Sets the abundance scheme of the suite and writes it to its row. */
    public void setAbnScheme(Integer abnSchID) throws SQLException {
        // A null scheme is kept and written as 0.
        this.abnSchID = abnSchID == null ? 0 : abnSchID;
        if (!Well.inDb(sbdb)) {
            return;
        }
        String sql = "UPDATE " + sbdb.DBTableName("ANALY_HDR") + " SET abnsch_id=? WHERE analy_id=?";
        try (PreparedStatement ps = sbdb.getDatabase().prepareStatement(sql)) {
            ps.setInt(1, this.abnSchID);
            ps.setInt(2, analyID);
            ps.executeUpdate();
        }
    }

    public int getAnalyID() {
        return analyID;
    }

    public int getWellID() {
        return wellID;
    }

    public int getAnalystUsrid() {
        return analystUsrid;
    }

    /** The analyst's abbreviation. */
    public String getAnalyst() {
        return analyst;
    }

    public char getDiscID() {
        return discID;
    }

    public Discipline getDiscipline() {
        return Discipline.getDisc(discID);
    }

    public int getAnalyNumber() {
        return analyNumber;
    }

    public int getAbnSchID() {
        return abnSchID;
    }

    public int getEnvSchID() {
        return envSchID;
    }

    public String getComments() {
        return comments;
    }

    public Color getColour() {
        return colour;
    }

    public Double getDepthFrom() {
        return depthFrom;
    }

    public Double getDepthTo() {
        return depthTo;
    }

    public java.util.Date getDateFrom() {
        return dateFrom;
    }

    public java.util.Date getDateTo() {
        return dateTo;
    }

    @Override
    public java.awt.Color getStatus() {
        return status;
    }

    public void setStatus(java.awt.Color status) {
        this.status = status;
    }

    /** Suites order by discipline, analyst (ignoring case) and analysis number. */
    @Override
    public int compareTo(AnalystHeader o) {
        // The analyst comparison ignores case. For example, "abc" 2 and "ABC" 3 in the same
        // discipline compare by number, giving a negative result.
        int c = Character.compare(discID, o.discID);
        if (c == 0) {
            c = analyst.compareToIgnoreCase(o.analyst);
        }
        return c != 0 ? c : Integer.compare(analyNumber, o.analyNumber);
    }

    @Override
    public String toString() {
        Discipline d = getDiscipline();
        // The discipline abbreviation is left out when Discipline.getDisc finds none for the
        // discID.
        return (d == null ? "" : d.getAbr(true) + " ") + analyst + " " + analyNumber;
    }

    @Override
    public String statusString() {
        // The status text is the same label that toString gives.
        return toString();
    }
}
