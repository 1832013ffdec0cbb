/*
 * Checks conversions between ages held in Ma and the ka or Ma shown to users, for doubles, floats
 * and null.
 */
package util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class AgeUtilsTest {

    @Test
    void convertsBetweenMaAndDisplayUnits() {
        // KA multiplies by 1000, so 1.5 Ma is 1500 ka; convertToMa divides, so 250 ka gives 0.25
        // Ma.
        assertEquals(1500.0, AgeUtils.convertFromMa(1.5, AgeFormat.KA), 1e-9);
        assertEquals(1.5, AgeUtils.convertFromMa(1.5, AgeFormat.MA), 1e-9);
        assertEquals(0.25f, AgeUtils.convertToMa(250f, AgeFormat.KA), 1e-6f);
        // The casts pick the Double and Float overloads; null comes back as null.
        assertNull(AgeUtils.convertFromMa((Double) null, AgeFormat.KA));
        assertNull(AgeUtils.convertToMa((Float) null, AgeFormat.KA));
        assertEquals("Ka", AgeFormat.KA.getDescr());
        // ages shown in Ma keep 3 decimals, e.g. 12.34567 Ma as "12.346"
        assertEquals("12.346", SB.floatString(12.34567, AgeFormat.MA.getPrecision()));
    }
}
