package rensaza.uiutil;

import com.stratadata.model3.well.SectionType;
import com.stratadata.util.depth.DepthParseException;
import com.stratadata.util.depth.DepthUnits;
import com.stratadata.util.depth.DepthUtils;

/**
 * Depths (held in metres) to and from the text of a field, in a well's units.
 */
public class DepthStringUtils {

    /**
     * Two decimals unless a caller asks for another count.
     */
    private static final int DEFAULT_DECIMALS = 2;

    private DepthStringUtils() {
    }

    public static String getDepthStringValueOrEmpty(Double depthM, DepthUnits units) {
        return getDepthStringValueOrEmpty(depthM, units, null, DEFAULT_DECIMALS);
    }

    public static String getDepthStringValueOrEmpty(Double depthM, DepthUnits units, SectionType type) {
        return getDepthStringValueOrEmpty(depthM, units, type, DEFAULT_DECIMALS);
    }

    /**
     * @param depthM a depth in metres, or null
     * @return the depth in the units with the number of decimals; empty for null
     */
    public static String getDepthStringValueOrEmpty(Double depthM, DepthUnits units, SectionType type, int decimals) {
        // A null depth shows as an empty field, not as zero.
        if (depthM == null) {
            return "";
        }
        // Trimmed so the field holds no padding around the number.
        return DepthUtils.depthString(depthM, units, decimals, type).trim();
    }

    public static Double getNullableDepthFromString(String text, DepthUnits units) {
        return getNullableDepthFromString(text, units, null);
    }

    /**
     * @param text a depth in the units (or with its own units suffix), or blank
     * @return the depth in metres, or null for blank text
     * @throws NumberFormatException when the text holds no depth
     */
    public static Double getNullableDepthFromString(String text, DepthUnits units, SectionType type) {
        // Blank or whitespace-only text means no depth, so clearing the field clears the value.
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        try {
            return DepthUtils.parseDepthString(text, units);
        } catch (DepthParseException ex) {
            // Rethrown as a NumberFormatException with the parse error kept as its cause, so
            // callers handle it like any other bad number.
            NumberFormatException nfe = new NumberFormatException(ex.getMessage());
            nfe.initCause(ex);
            throw nfe;
        }
    }
}
