/*
 * Checks the depth helpers, which store depths in metres. The tests cover reading text into
 * metres, looking up unit codes and names, and converting and formatting metres in feet or metres.
 */
package com.stratadata.util.depth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.stratadata.model3.well.SectionType;
import java.util.Optional;
import org.junit.jupiter.api.Test;
import util.SB;

class DepthUtilsTest {

    @Test
    void parsesDepthTextToMetresHonouringUnitSuffix() throws DepthParseException {
        // 1200 ft × 0.3048 = 365.76 m; the next line accepts surrounding spaces and a thousands
        // comma: 1200.5 × 0.3048 = 365.9124 m.
        assertEquals(365.76, DepthUtils.parseDepthString("1200", DepthUnits.F), 1e-9);
        assertEquals(365.9124, DepthUtils.parseDepthString(" 1,200.5 ", 'F'), 1e-9);
        // a suffix in the text wins over the units given
        assertEquals(365.76, DepthUtils.parseDepthString("1200ft", DepthUnits.M), 1e-9);
        assertEquals(30.48, DepthUtils.parseDepthString("30.48 m", DepthUnits.F), 1e-9);
        assertThrows(DepthParseException.class, () -> DepthUtils.parseDepthString("deep", DepthUnits.M));
        // An unknown unit suffix is an error; it is not ignored and the given units are not used
        // instead.
        assertThrows(DepthParseException.class, () -> DepthUtils.parseDepthString("12 yd", DepthUnits.M));
        // the char form reports bad text as a NumberFormatException
        assertThrows(NumberFormatException.class, () -> DepthUtils.parseDepthString("", 'M'));
    }

    @Test
    void unitCodesAndNames() throws DepthParseException {
        assertEquals(DepthUnits.F, DepthUnits.getUnits('f'));
        // An unknown or null unit code falls back to metres, while an unknown full unit name
        // throws.
        assertEquals(DepthUnits.M, DepthUnits.getUnits('X'));
        assertEquals(DepthUnits.M, DepthUnits.getUnits((Character) null));
        assertEquals(DepthUnits.F, DepthUtils.parseDepthUnitsFromString("Feet"));
        assertEquals(DepthUnits.M, DepthUtils.parseDepthUnitsFromString("metres"));
        assertThrows(DepthParseException.class, () -> DepthUtils.parseDepthUnitsFromString("fathoms"));
        // "FT" and "m" are both taken as leading unit codes, and stripping them leaves the rest of
        // the code.
        assertEquals(Optional.of(DepthUnits.F), DepthUnits.getDepthUnitsFromString("FTSWC"));
        assertEquals("SWC", DepthUnits.stripDepthUnitsFromString("FTSWC"));
        assertEquals("CU", DepthUnits.stripDepthUnitsFromString("mCU"));
        assertEquals(Optional.empty(), DepthUnits.getDepthUnitsFromString("XY"));
    }

    @Test
    void formatsMetresInDisplayUnits() {
        assertEquals(1200.0, DepthUtils.convFromM(365.76, 'F'), 1e-9);
        assertEquals(365.76, DepthUtils.convToM(1200.0, DepthUnits.F), 1e-9);
        // A null depth converts to null rather than throwing.
        assertEquals(null, DepthUtils.convFromM((Double) null, DepthUnits.F));
        // Values are formatted with the given number of decimals; this call gives a " ft" suffix,
        // while the OUTCROP call in metres on the next line gives none.
        assertEquals("1200.00 ft", DepthUtils.depthString(365.76, DepthUnits.F, 2, SectionType.WELL, true));
        assertEquals("365.8", DepthUtils.depthString(365.76, 'M', 1, SectionType.OUTCROP));
        assertEquals("100.0", SB.getDepthString(30.48f, 'F', 1));
        // The float form in SB formats in the same way, and a null depth gives an empty string.
        assertEquals("", SB.getDepthString((Float) null, 'F', 1));
    }
}
