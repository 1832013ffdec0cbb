package rensaza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

/**
 * The import grid puts the row number in table column 0 and the file's cells one column to the
 * right; cells are stored by the file's own row and column.
 */
class TableModelCSVImportTest {

	@Test
	void fileCellsAreShiftedRightOfTheRowNumbers() {
		TableModelCSVImport model = new TableModelCSVImport();
		// 2 rows by 3 file columns; the row-number column makes 4 table columns.
		model.setSize(2, 3);
		CellBackground cell = new CellBackground();
		cell.data = "Globigerina";
		model.setValueAt(cell, 1, 0);

		assertEquals(2, model.getRowCount());
		assertEquals(4, model.getColumnCount());
		// Row numbers start at 1, so table row 1 shows 2.
		assertEquals(2, model.getValueAt(1, 0));
		assertSame(cell, model.getValueAt(1, 1));
		assertSame(cell, model.data[1][0]);
		assertNull(model.getValueAt(0, 1));
	}
}
