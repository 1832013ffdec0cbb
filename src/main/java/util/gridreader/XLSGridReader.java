/*
 * Reads one workbook sheet through a cursor. nextRow moves a row index forward and caches that POI
 * row. getNextCell then walks a cell index across the cached row and returns null once the row
 * ends. The row index, cell index and cached row are shared state, and setSheet and rewind reset
 * all three so reading starts again from the top. Each cell comes back as text, either as Excel
 * would display it or as its raw value.
 */
package util.gridreader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.NumberToTextConverter;

/**
 * Reads a sheet of an .xls or .xlsx workbook through Apache POI, by default the first. Formula
 * cells give their computed values. Missing rows read as rows without cells.
 */
public class XLSGridReader extends GridReader {

    private final Workbook workbook;
    private final DataFormatter formatter = new DataFormatter();
    private final FormulaEvaluator evaluator;
    private Sheet sheet;
    /**
     * -1 marks the position before the first row, so the first nextRow call reads row 0.
     */
    private int row = -1;
    private int cell = 0;
    private Row current;

    public XLSGridReader(String path) throws GridReaderException {
        try {
            // Opens the file read-only with no password.
            workbook = WorkbookFactory.create(new File(path), null, true);
        } catch (IOException | RuntimeException ex) {
            // Both I/O and unchecked POI failures are reported as GridReaderException, with the
            // cause kept.
            throw new GridReaderException("Cannot read workbook " + path + ": " + ex.getMessage(), ex);
        }
        evaluator = workbook.getCreationHelper().createFormulaEvaluator();
        // A workbook with no sheets leaves sheet null, so nextRow returns false at once.
        sheet = workbook.getNumberOfSheets() > 0 ? workbook.getSheetAt(0) : null;
    }

    /** @return the names of the workbook's sheets, in order */
    public List<String> getSheets() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < workbook.getNumberOfSheets(); i++) {
            names.add(workbook.getSheetName(i));
        }
        return names;
    }

    /** Reads the named sheet from its first row. */
    public void setSheet(String name) throws GridReaderException {
        Sheet s = workbook.getSheet(name);
        if (s == null) {
            throw new GridReaderException("No worksheet named " + name);
        }
        sheet = s;
        rewind();
    }

    @Override
    public boolean nextRow() {
        // getLastRowNum is the zero-based index of the last row, so a last index of 4 lets five
        // calls return true.
        if (sheet == null || row >= sheet.getLastRowNum()) {
            current = null;
            return false;
        }
        row++;
        cell = 0;
        // A row missing from the sheet gives null here, so getNextCell returns null at once and
        // the row reads as empty.
        current = sheet.getRow(row);
        return true;
    }

    @Override
    public String getNextCell(boolean formatted) {
        // getLastCellNum is one past the last cell, or -1 for a row with no cells. With cells at 0
        // and 3 it is 4, and the gaps at 1 and 2 read as "".
        if (current == null || cell >= Math.max(current.getLastCellNum(), 0)) {
            return null;
        }
        Cell c = current.getCell(cell++);
        return cellText(c, formatted);
    }

    private String cellText(Cell c, boolean formatted) {
        if (c == null) {
            return "";
        }
        if (formatted) {
            return formatter.formatCellValue(c, evaluator);
        }
        // Evaluating a formula yields its result type, so the switch below reads the computed
        // value.
        CellType type = c.getCellType() == CellType.FORMULA ? evaluator.evaluateFormulaCell(c) : c.getCellType();
        switch (type) {
            case NUMERIC:
                if (DateUtil.isCellDateFormatted(c)) {
                    return formatter.formatCellValue(c, evaluator);
                }
                // Numbers become text as Excel would write them, so 3.0 gives "3".
                return NumberToTextConverter.toText(c.getNumericCellValue());
            case STRING:
                return c.getStringCellValue();
            case BOOLEAN:
                return Boolean.toString(c.getBooleanCellValue());
            case BLANK:
                return "";
            default:
                return formatter.formatCellValue(c, evaluator);
        }
    }

    @Override
    public void rewind() {
        // The sheet stays the same; only the read position is reset.
        row = -1;
        cell = 0;
        current = null;
    }

    @Override
    public void close() {
        try {
            workbook.close();
        } catch (IOException ex) {
            Logger.getLogger(XLSGridReader.class.getName()).log(Level.WARNING, "Cannot close workbook", ex);
        }
    }
}
