package com.stratadata.model3.well.sample;

/**
 * Kind of sample, stored by its abbreviation in SAMPLES.samp_type. Range types (cuttings, core)
 * carry a top and a base depth; the others a single depth.
 */
public enum SampleType {
    /**
     * parseType reads stored abbreviations back through abr, so changing one changes what stored
     * rows parse to.
     */
    CU("CU", "Cuttings", "Cuttings samples", true, true),
    SC("SC", "SWC", "Sidewall cores", false, true),
    CO("CO", "Core", "Core samples", true, true),
    OC("OC", "Outcrop", "Outcrop samples", false, true),
    /**
     * Log picks carry neither a depth range nor analyses.
     */
    LOG("LOG", "Log", "Log picks", false, false);

    private final String abr;
    private final String shortName;
    private final String longName;
    private final boolean depthRange;
    private final boolean analysis;

    SampleType(String abr, String shortName, String longName, boolean depthRange, boolean analysis) {
        this.abr = abr;
        this.shortName = shortName;
        this.longName = longName;
        this.depthRange = depthRange;
        this.analysis = analysis;
    }

    public String getAbr() {
        return abr;
    }

    public String getShortName() {
        return shortName;
    }

    public String getLongName() {
        return longName;
    }

    /** True when samples of this type span a top and a base depth. */
    public boolean isDepthRange() {
        return depthRange;
    }

    /** True when samples of this type can carry analyses. */
    public boolean isAnalysis() {
        return analysis;
    }

    /** True when core-shift corrections apply to samples of this type: cores/sidewall cores or cuttings as asked. */
    public boolean correctDepth(boolean coreCorrections, boolean cuttingCorrections) {
        // Cuttings follow cuttingCorrections only, cores and sidewall cores coreCorrections only;
        // outcrop and log picks are never corrected.
        return this == CU ? cuttingCorrections : (this == CO || this == SC) && coreCorrections;
    }

    /**
     * The type named by an abbreviation, a name or a common alias (case ignored), or null when
     * the text names none.
     */
    public static SampleType parseType(String text) {
        if (text == null) {
            return null;
        }
        // Upper-cased so abbreviations compare exactly and match the upper-case aliases below.
        String t = text.trim().toUpperCase();
        for (SampleType s : values()) {
            // The first type in declaration order to match wins.
            if (s.abr.equals(t) || s.shortName.equalsIgnoreCase(t) || s.longName.equalsIgnoreCase(t)) {
                return s;
            }
        }
        // Aliases are tried only after abbreviations and names; blank or unknown text gives null.
        switch (t) {
            case "DC":
            case "CUT":
            case "CUTTING":
            case "DITCH":
                return CU;
            case "SWC":
            case "SIDEWALL":
            case "SIDEWALL CORE":
                return SC;
            case "CC":
            case "COR":
            case "CORES":
                return CO;
            case "O":
            case "OUT":
                return OC;
            case "PICK":
            case "L":
                return LOG;
            default:
                return null;
        }
    }

    @Override
    public String toString() {
        return longName;
    }
}
