package model3;

import java.awt.Color;

/**
 * An interpreted interval of a well between a top and a base sample (zones and palaeoenvironment
 * intervals). Also holds the tables of interpretation types.
 */
public abstract class IGDInterval extends InterpRow {

    /** Interval type names, in the order of the data type columns 10-15. */
    public static final String[] igdTypes = {"Chronostratigraphy", "Lithostratigraphy", "Biozones",
        "Sequence Stratigraphy", "Sequence Picks", "Palaeoenvironments", "Biostratigraphic Comments"};
    /**
     * Parallel to igdTypes and dTypes: entry i of each describes one type. The last type has code
     * 0, the same value that means an unknown type.
     */
    private static final int[] igdTypeCodes = {3, 2, 4, 10, 21, 5, 0};
    /** Organiser data type of each entry of igdTypeCodes. */
    private static final int[] dTypes = {10, 11, 12, 13, 14, 15, 3};

    protected final int igdType;
    protected Sample topSample;
    protected Sample baseSample;
    protected int schID;
    private Color status;
    private String conflictReason;

    protected IGDInterval(int igdType, Sample topSample, Sample baseSample, int schID) {
        this.igdType = igdType;
        this.topSample = topSample;
        this.baseSample = baseSample;
        this.schID = schID;
    }

    /** Name of an interval type, e.g. 3 gives "Chronostratigraphy"; "" for an unknown type. */
    public static String getIGDName(int igdType) {
        for (int i = 0; i < igdTypeCodes.length; i++) {
            // Code 0 is skipped, so type 0 gives "" rather than the last name. Type 19 gets that
            // name from the switch below.
            if (igdTypeCodes[i] == igdType && igdType != 0) {
                return igdTypes[i];
            }
        }
        switch (igdType) {
            case 20: return "Events";
            case 19: return "Biostratigraphic Comments";
            case 22: return "Interval Comments";
            case 23: return "LOC";
            case 25: return "Faults";
            case 26: return "Magnetostratigraphy";
            default: return "";
        }
    }

    public static String getIGDName(Integer igdType) {
        // Unboxes, so a null type throws NullPointerException.
        return getIGDName(igdType.intValue());
    }

    /** Type code of an interval type name; 0 when the name is not one of igdTypes. */
    public static int getIGDType(String name) {
        // "Biostratigraphic Comments" gives 0, the same as an unknown name.
        for (int i = 0; i < igdTypes.length; i++) {
            if (igdTypes[i].equals(name)) {
                return igdTypeCodes[i];
            }
        }
        return 0;
    }

    /** Interval type of an organiser data type (10-15), or 0. */
    public static int dType2IGDtype(int dType) {
        for (int i = 0; i < dTypes.length; i++) {
            // dType 3 maps to code 0 as well, so it reads as no interval type.
            if (dTypes[i] == dType) {
                return igdTypeCodes[i];
            }
        }
        switch (dType) {
            case 16: return 20;
            case 17: return 23;
            case 18: return 22;
            default: return 0;
        }
    }

    public static int dType2IGDtype(Integer dType) {
        return dType2IGDtype(dType.intValue());
    }

    /** Organiser data type of an interval type, or 0. */
    public static int igdType2dType(int igdType) {
        for (int i = 0; i < igdTypeCodes.length; i++) {
            // Type 0 is skipped here too, so it gives 0 rather than dType 3.
            if (igdTypeCodes[i] == igdType && igdType != 0) {
                return dTypes[i];
            }
        }
        switch (igdType) {
            case 20: return 16;
            case 23: return 17;
            case 22: return 18;
            default: return 0;
        }
    }

    public int getIGDType() {
        return igdType;
    }

    public Sample getTopSample() {
        return topSample;
    }

    public Sample getBaseSample() {
        return baseSample;
    }

    public int getSchID() {
        return schID;
    }

    /** Match status colour set by the organiser. */
    public Color getStatus() {
        return status;
    }

    public String getConflictReason() {
        return conflictReason;
    }

    /**
     * Status and reason are set together, so a null reason clears an earlier one.
     */
    public void setStatus(Color status, String conflictReason) {
        this.status = status;
        this.conflictReason = conflictReason;
    }

    double getTopDepth() {
        // With no top sample the depth is 0.
        return topSample == null ? 0 : topSample.getDepth();
    }

    double getBaseDepth() {
        // With no base sample the base depth is the top depth, as for a spot interval.
        return baseSample == null ? getTopDepth() : baseSample.getDepth();
    }
}
