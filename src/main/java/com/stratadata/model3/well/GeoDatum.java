package com.stratadata.model3.well;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Common geodetic datums (coordinate reference systems) offered for a well's location, each with
 * its EPSG code.
 */
public enum GeoDatum {
    WGS84("WGS 84", "4326"),
    ED50("ED50", "4230"),
    NAD27("NAD27", "4267"),
    NAD83("NAD83", "4269"),
    OSGB36("OSGB 1936", "4277"),
    GDA94("GDA94", "4283"),
    ETRS89("ETRS89", "4258"),
    SAD69("SAD69", "4618"),
    PSAD56("PSAD56", "4248"),
    INDIAN75("Indian 1975", "4240");

    /**
     * 4 to 6 digits are accepted, optionally after "EPSG" with or without a colon and spaces. For
     * example, "epsg: 4326" and "4326" both give 4326.
     */
    private static final Pattern EPSG = Pattern.compile("(?i)^\\s*(?:EPSG\\s*:?\\s*)?(\\d{4,6})\\s*$");

    private final String name;
    private final String epsg;

    GeoDatum(String name, String epsg) {
        this.name = name;
        this.epsg = epsg;
    }

    public String getName() {
        return name;
    }

    public String getEpsg() {
        return epsg;
    }

    /**
     * The EPSG code named by a datum text: a known datum name (case and spaces ignored) or an
     * "EPSG:nnnn" / plain number. Blank when the text is not recognised.
     *
     * @param withPrefix true to answer "EPSG:nnnn", false for the number alone
     */
    public static String parseEpsgCode(String text, boolean withPrefix) {
        if (text == null) {
            return "";
        }
        String code = null;
        Matcher m = EPSG.matcher(text);
        if (m.matches()) {
            code = m.group(1);
        } else {
            // Spaces, underscores and hyphens are dropped on both sides, so "osgb-1936" matches
            // "OSGB 1936".
            String squeezed = text.replaceAll("[\\s_-]", "");
            for (GeoDatum d : values()) {
                if (d.name.replaceAll("[\\s_-]", "").equalsIgnoreCase(squeezed)
                        || d.name().equalsIgnoreCase(squeezed)) {
                    code = d.epsg;
                    break;
                }
            }
        }
        if (code == null) {
            return "";
        }
        // A number is answered as given, even when no datum here has that code.
        return withPrefix ? "EPSG:" + code : code;
    }

    @Override
    public String toString() {
        return name;
    }
}
