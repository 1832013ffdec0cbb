package model3;

/**
 * A lithology qualifier (symbol) drawn at a depth of a well, aligned left, right or centre or at
 * a position (percent of the column width).
 */
public class LithQualifier extends LithBase {

    private char alignment = 'L';
    private float xpos;
    private Character type;

    public LithQualifier(SBdb db, double topDepth, Lithology lithology) {
        super(db, topDepth, lithology);
    }

    /** An empty qualifier to be filled in. */
    public LithQualifier(SBdb db) {
        this(db, 0.0, null);
    }

    /** A copy of another qualifier. */
    public LithQualifier(SBdb db, LithQualifier o) {
        this(db, o.getTopDepth(), o.getLithology());
        alignment = o.alignment;
        xpos = o.xpos;
        type = o.type;
        setStatus(o.getStatus());
    }

    /** 'S' for a symbol qualifier (placed by alignment), 'Q' for one without a lithology yet. */
    public char getType() {
        // A type set through setType wins. Otherwise the type follows from whether a lithology is
        // set.
        if (type != null) {
            return type;
        }
        return getLithology() == null ? 'Q' : 'S';
    }

    /** Sets the qualifier's drawing type from a composition code: symbol qualifiers ('S') or others. */
    public void setType(char cmp) {
        // A blank code clears the type so getType falls back to the lithology. Any other code is
        // kept upper-case.
        type = cmp == ' ' ? null : Character.toUpperCase(cmp);
    }

    public char getAlignment() {
        return alignment;
    }

    public void setAlignment(char alignment) {
        // Kept upper-case so getAlignmentString matches 'R' and 'C' whatever case was passed.
        this.alignment = Character.toUpperCase(alignment);
    }

    public String getAlignmentString() {
        switch (alignment) {
            case 'R':
                return "Right";
            case 'C':
                return "Centre";
            // Any other letter, including the default 'L', shows as Left.
            default:
                return "Left";
        }
    }

    public float getXpos() {
        return xpos;
    }

    public void setXpos(float xpos) {
        this.xpos = xpos;
    }
}
