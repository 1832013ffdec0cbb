/*
 * Holds one comment on a depth range for one interval type and describes it to InterpRow's storage
 * contract. table() and idColumn() name where the row lives, and columns() and values() give its
 * stored fields in matching order. hasCreator() returning false says the table has no creator or
 * created columns. All fields are final except the display status colour, which callers set.
 */
package model3;

import java.awt.Color;

/**
 * A comment on a depth range of a well's intervals of one type (row of INTCMMNTS).
 */
public class Intcom extends InterpRow implements Comparable<Intcom> {

    private final SBdb db;
    private final int igdType;
    private final double topDepth;
    private final double baseDepth;
    private final String comments;
    private Color status;

    Intcom(SBdb db, int igdType, double topDepth, double baseDepth, String comments) {
        this.db = db;
        this.igdType = igdType;
        this.topDepth = topDepth;
        this.baseDepth = baseDepth;
        this.comments = comments;
    }

    @Override
    String table() {
        return "INTCMMNTS";
    }

    @Override
    String idColumn() {
        return "intcom_id";
    }

    @Override
    boolean hasCreator() {
        return false;
    }

    @Override
    String[] columns() {
        return new String[]{"igd_type", "top_depth", "base_depth", "comments"};
    }

    /**
     * The order must match columns() position by position, e.g. igdType goes with igd_type and
     * comments with comments.
     */
    @Override
    Object[] values() {
        return new Object[]{igdType, topDepth, baseDepth, comments};
    }

    public int getIGDType() {
        return igdType;
    }

    public double getTopDepth() {
        return topDepth;
    }

    public double getBaseDepth() {
        return baseDepth;
    }

    public String getComments() {
        return comments;
    }

    /**
     * modifier is inherited from InterpRow; false asks for the full name rather than the
     * abbreviation, and the result is "" when there is no modifier or no database.
     */
    public String getModifierString() {
        return userName(db, modifier, false);
    }

    public Color getStatus() {
        return status;
    }

    public void setStatus(Color status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return comments;
    }

    /** By depths, then type and text: a workspace comment pairs with the database comment it is stored as. */
    @Override
    public int compareTo(Intcom o) {
        int c = Double.compare(topDepth, o.topDepth);
        if (c == 0) {
            c = Double.compare(baseDepth, o.baseDepth);
        }
        if (c == 0) {
            c = Integer.compare(igdType, o.igdType);
        }
        // String.valueOf turns a null comment into "null", so two null comments compare equal and
        // none throws.
        return c != 0 ? c : String.valueOf(comments).compareTo(String.valueOf(o.comments));
    }
}
