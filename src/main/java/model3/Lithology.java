/*
 * Holds one lithology dictionary entry, built from a LITHDESC row by read or copied for editing,
 * and writes edited values back with update. The constructor turns null text fields into empty
 * strings and a null colour into white. Colours go to the database as 24-bit RGB integers: update
 * masks off the alpha byte, and read rebuilds an opaque Color from the integer or uses white when
 * the column is NULL.
 */
package model3;

import java.awt.Color;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * An entry of the lithology dictionary (LITHDESC row): a main lithology or a qualifier, with
 * abbreviation, description, composition code, pattern colour, grain size and sort order.
 */
public class Lithology {

    private final SBdb sbdb;
    private int lithID;
    private String abr;
    private String descr;
    /**
     * Stored composition text; only its first letter is used, through getCmp.
     */
    private String cmp;
    private boolean qual;
    private Color backColour;
    private float grainSize;
    private int sortOrder;

    public Lithology(SBdb sbdb, int lithID, String abr, String descr, String cmp, boolean qual, Color backColour,
            float grainSize, int sortOrder) {
        this.sbdb = sbdb;
        this.lithID = lithID;
        this.abr = abr == null ? "" : abr;
        this.descr = descr == null ? "" : descr;
        this.cmp = cmp == null ? "" : cmp;
        this.qual = qual;
        this.backColour = backColour == null ? Color.WHITE : backColour;
        this.grainSize = grainSize;
        this.sortOrder = sortOrder;
    }

    /** A copy for editing. */
    public Lithology(Lithology o) {
        this(o.sbdb, o.lithID, o.abr, o.descr, o.cmp, o.qual, o.backColour, o.grainSize, o.sortOrder);
    }

    /**
     * Reads the row the ResultSet cursor is on, by column name; moving the cursor is left to the
     * caller.
     */
    static Lithology read(SBdb sbdb, ResultSet rs) throws SQLException {
        int c = rs.getInt("back_colour");
        // wasNull must be checked straight after getInt, since getInt gives 0 for SQL NULL, which
        // would otherwise become black.
        Color col = rs.wasNull() ? Color.WHITE : new Color(c);
        return new Lithology(sbdb, rs.getInt("lith_id"), rs.getString("abr"), rs.getString("descr"), rs.getString("cmp"),
                rs.getBoolean("qual"), col, rs.getFloat("grain_size"), rs.getInt("sort_order"));
    }

    /** Takes the editable values of another lithology and writes them to this one's row. */
    public void update(Lithology l) throws SQLException, util.SBException, util.SBPermissionException {
        // Only these five values are taken over; lithID, cmp and qual keep this object's values,
        // and the row updated is the one with this object's lithID.
        abr = l.abr;
        descr = l.descr;
        backColour = l.backColour;
        grainSize = l.grainSize;
        sortOrder = l.sortOrder;
        String sql = "UPDATE " + sbdb.DBTableName("LITHDESC")
                + " SET abr=?,descr=?,back_colour=?,grain_size=?,sort_order=? WHERE lith_id=?";
        try (PreparedStatement ps = sbdb.getDatabase().prepareStatement(sql)) {
            ps.setString(1, abr);
            ps.setString(2, descr);
            // The mask keeps the low 24 bits and drops alpha: opaque red, 0xFFFF0000, is stored as
            // 0xFF0000 (16711680), which read turns back into opaque red.
            ps.setInt(3, backColour.getRGB() & 0xFFFFFF);
            ps.setFloat(4, grainSize);
            ps.setInt(5, sortOrder);
            ps.setInt(6, lithID);
            ps.executeUpdate();
        }
    }

    public int getLithID() {
        return lithID;
    }

    public String getAbr() {
        return abr;
    }

    public void setAbr(String abr) {
        this.abr = abr;
    }

    public String getDescr() {
        return descr;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }

    /** The composition code: the first letter of the stored code, ' ' when none. */
    public char getCmp() {
        // For a stored code "sand" this gives 'S'; an empty code gives ' ', which
        // LithQualifier.setType takes as no type.
        return cmp.isEmpty() ? ' ' : Character.toUpperCase(cmp.charAt(0));
    }

    public boolean isQual() {
        return qual;
    }

    public Color getBackColour() {
        return backColour;
    }

    public void setBackColour(Color backColour) {
        this.backColour = backColour;
    }

    public float getGrainSize() {
        return grainSize;
    }

    public void setGrainSize(float grainSize) {
        this.grainSize = grainSize;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    @Override
    public String toString() {
        return descr;
    }
}
