package rensaza.uiutil;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.stratadata.model3.well.SectionType;
import com.stratadata.util.depth.DepthUnits;

import org.junit.jupiter.api.Test;

/**
 * The well dialog shows the header's depths (held in metres) in the well's units and reads
 * them back to metres; a blank field is no depth.
 */
class DepthStringUtilsTest {

    @Test
    void depthsGoBetweenWellUnitsAndMetres() {
        // 1000 ft times 0.3048 is 304.8 m.
        assertEquals(304.8, DepthStringUtils.getNullableDepthFromString("1000", DepthUnits.F, SectionType.WELL), 1e-9);
        // Metres go back to feet with two decimals.
        assertEquals("1000.00", DepthStringUtils.getDepthStringValueOrEmpty(304.8, DepthUnits.F, SectionType.WELL));
        assertEquals("", DepthStringUtils.getDepthStringValueOrEmpty(null, DepthUnits.M));
        // Text of spaces only counts as blank and gives no depth.
        assertNull(DepthStringUtils.getNullableDepthFromString("  ", DepthUnits.M));
    }

    @Test
    void textThatIsNoDepthIsRefused() {
        // Unlike blank text, text that is not a number throws instead of giving null.
        assertThrows(NumberFormatException.class, () -> DepthStringUtils.getNullableDepthFromString("deep", DepthUnits.M));
    }
}
