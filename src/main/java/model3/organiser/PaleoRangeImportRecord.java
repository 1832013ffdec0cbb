/*
 * Holds one imported palaeoenvironment row that covers a depth range in a well. It keeps top and
 * base depths, each with a sample-type text, an upper and a lower environment term, and the well
 * name and code passed to the base class; every field is final and set once by the constructor.
 */
package model3.organiser;

/**
 * An imported palaeoenvironment range: top and base depth (metres) with their sample type texts,
 * and the environment terms of the range (upper and lower).
 */
public class PaleoRangeImportRecord extends PaleoImportRecord {

    private final Double topDepth;
    /**
     * The sample type is kept as raw text here, unlike the sample record, which stores a
     * SampleType value.
     */
    private final String topType;
    private final Double baseDepth;
    private final String baseType;
    private final String paleoLabel;
    private final String paleoLabelLower;

    public PaleoRangeImportRecord(Double topDepth, String topType, Double baseDepth, String baseType, String paleoLabel,
            String paleoLabelLower, String wellName, String wellCode) {
        super(wellName, wellCode);
        this.topDepth = topDepth;
        this.topType = topType;
        this.baseDepth = baseDepth;
        this.baseType = baseType;
        this.paleoLabel = paleoLabel;
        this.paleoLabelLower = paleoLabelLower;
    }

    public Double getTopDepth() {
        return topDepth;
    }

    public String getTopType() {
        return topType;
    }

    public Double getBaseDepth() {
        return baseDepth;
    }

    public String getBaseType() {
        return baseType;
    }

    public String getPaleoLabel() {
        return paleoLabel;
    }

    public String getPaleoLabelLower() {
        return paleoLabelLower;
    }
}
