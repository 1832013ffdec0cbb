/*
 * Holds one imported palaeoenvironment row tied to a single sample. It keeps the well name and
 * code from the base class, plus the sample's depths, label and type and its environment term, all
 * set once in the constructor and read through getters.
 */
package model3.organiser;

import com.stratadata.model3.well.sample.SampleType;

/**
 * An imported palaeoenvironment at a sample: depths (metres), label and type of the sample and
 * the environment term.
 */
public class PaleoImporSampletRecord extends PaleoImportRecord {

    /**
     * A boxed Double, so null is a possible value; the constructor stores whatever it is given
     * without checking it.
     */
    private final Double topDepth;
    private final Double baseDepth;
    private final String label;
    private final SampleType type;
    private final String paleoLabel;

    public PaleoImporSampletRecord(Double topDepth, Double baseDepth, String label, SampleType type, String paleoLabel,
            String wellName, String wellCode) {
        super(wellName, wellCode);
        this.topDepth = topDepth;
        this.baseDepth = baseDepth;
        this.label = label;
        this.type = type;
        this.paleoLabel = paleoLabel;
    }

    public Double getTopDepth() {
        return topDepth;
    }

    public Double getBaseDepth() {
        return baseDepth;
    }

    public String getLabel() {
        return label;
    }

    public SampleType getType() {
        return type;
    }

    public String getPaleoLabel() {
        return paleoLabel;
    }
}
