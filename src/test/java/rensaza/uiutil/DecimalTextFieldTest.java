package rensaza.uiutil;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

/**
 * The snap-range fields hold ages in Ma and depths in metres but show them in the user's units
 * (ka, feet), and only take numbers within their limits.
 */
class DecimalTextFieldTest {

    @Test
    void showsValueInDisplayUnitsAndReadsItBack() {
        DecimalTextField field = new DecimalTextField();
        field.init(false, 4600, 3);
        field.setDisplayUnitsMultipler(1000.0); // ages in ka
        // 1.5 Ma times 1000 is shown as 1500 ka; reading divides back to Ma.
        field.setDoubleValue(1.5);
        assertEquals("1500", field.getText());
        assertEquals(1.5, field.getDoubleValue(), 1e-9);
        // Empty text reads as no value, not as zero.
        field.setText("");
        assertNull(field.getDoubleValue());
    }

    @Test
    void refusesTextOutsideItsLimits() {
        DecimalTextField field = new DecimalTextField();
        // With these arguments the field refuses negatives, more than 2 decimals and values above
        // 100, as the checks below show.
        field.init(false, 100, 2);
        field.setText("-5");          // no negatives
        // A refused text leaves the field blank here.
        assertEquals("", field.getText());
        field.setText("12.345");      // too many decimals
        assertEquals("", field.getText());
        field.setText("150");         // above the maximum
        assertEquals("", field.getText());
        field.setText("99.5");
        assertEquals(99.5, field.getDoubleValue(), 1e-9);
    }
}
