package rensaza;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The survey reader takes the header of a deviation file to end at the first line whose values
 * are all numbers.
 */
class DialogTVDReaderTest {

	@Test
	void headerEndsAtFirstAllNumericLine() {
		assertFalse(DialogTVDReader.isDataLine("MD  INC  AZI  TVD"));
		assertFalse(DialogTVDReader.isDataLine(""));
		// One non-numeric token keeps a line in the header. Tabs, commas and semicolons all
		// separate values, and negative numbers count.
		assertFalse(DialogTVDReader.isDataLine("1200.0 3.5 n/a 1199.2"));
		assertTrue(DialogTVDReader.isDataLine("1200.0\t3.5,120.0;1199.2"));
		assertTrue(DialogTVDReader.isDataLine("-999.25 0 0 0"));
	}
}
