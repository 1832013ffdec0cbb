/*
 * Checks SB's static helpers: SQL literal quoting, number formatting and rounding, range overlap,
 * keystroke filters for number fields and file-name cleaning. typed builds a KEY_TYPED event for
 * one character and passes it to floatFieldVal or intFieldVal with a limit of 6 characters. Those
 * return true when they refuse the key and must then also consume the event, which typed asserts
 * before returning the result.
 */
package util;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.event.KeyEvent;
import javax.swing.JTextField;
import org.junit.jupiter.api.Test;

class SBTest {

    @Test
    void dbStringQuotesAndEscapesForSql() {
        // Each single quote is doubled inside the quotes; null becomes the unquoted keyword NULL.
        assertEquals("'O''Brien''s well'", SB.DBString("O'Brien's well"));
        assertEquals("''", SB.DBString(""));
        assertEquals("NULL", SB.DBString(null));
    }

    @Test
    void numberFormattingAndRounding() {
        assertEquals("1234.50", SB.floatString(1234.5, 2));
        assertEquals("-1.50", SB.floatString(-1.5, 2));
        assertEquals("", SB.floatString((Double) null, 2));
        // With no decimals 999.99 rounds up to 1000.
        assertEquals("1000", SB.floatString(999.99, 0));
        // 2.675 has no exact double and lies slightly below it, yet round still gives 2.68, as the
        // decimal reads.
        assertEquals(2.68, SB.round(2.675, 2), 0.0);
        // Four significant figures of 12.3456 are 12.35.
        assertEquals(12.35, SB.roundToSignificantFigures(12.3456, 4), 1e-12);
    }

    @Test
    void overlappingRangesAreRefused() {
        // A partial overlap and a range inside another are refused; ranges that only touch at 200
        // pass.
        assertThrows(SBException.class, () -> SB.checkOverlap(100, 200, 150, 250));
        assertThrows(SBException.class, () -> SB.checkOverlap(100, 200, 120, 130));
        assertDoesNotThrow(() -> SB.checkOverlap(100, 200, 200, 300));
    }

    private static boolean typed(JTextField field, char c, boolean floatField, boolean negative) {
        // KEY_TYPED events carry the character, not a key code, hence VK_UNDEFINED.
        KeyEvent evt = new KeyEvent(field, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c);
        boolean refused = floatField ? SB.floatFieldVal(field, 6, evt, negative) : SB.intFieldVal(field, 6, evt, negative);
        assertEquals(refused, evt.isConsumed());
        return refused;
    }

    @Test
    void numberFieldKeystrokeFilters() {
        JTextField field = new JTextField("12.5");
        field.setCaretPosition(4);
        assertEquals(false, typed(field, '7', true, false));
        assertEquals(true, typed(field, '.', true, false));  // a second point
        assertEquals(true, typed(field, 'x', true, false));
        assertEquals(true, typed(field, '.', false, false)); // no point in whole numbers
        field.setText("123456");
        // The limit of 6 counts the text already there, so a seventh character is refused.
        assertEquals(true, typed(field, '1', true, false));  // past 6 characters
        assertEquals(false, typed(field, '\b', true, false)); // editing keys pass
        field.setText("5");
        field.setCaretPosition(0);
        // A minus at the start is refused unless the last flag allows negatives.
        assertEquals(true, typed(field, '-', true, false));
        assertEquals(false, typed(field, '-', true, true));
    }

    @Test
    void fileNamesLoseForbiddenCharacters() {
        // "/", ":" and "?" each become an underscore while spaces stay.
        assertEquals("A_1 _ well_ x", SB.makeFileName("A/1 : well? x"));
    }
}
