/*
 * Turns each data row of a workbook's first sheet into an unbuilt unit builder for the given
 * igdType. read maps header cells to column keys by prefix and requires a name column, then walks
 * the rows below. The helpers text and number read one cell each and return empty text or null
 * when the row, column or cell is missing, so an absent column just leaves that field blank. The
 * builder class is chosen per igdType (26, 2, or any other), and IOException is rethrown as
 * SBException.
 */
package model3;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import util.SBException;

/**
 * Reads the units of a scheme from the first sheet of an Excel workbook. The first row names the
 * columns: Name (or Unit), Abbreviation, Level (a level name or number), Upper age (or Top,
 * Youngest), Lower age (or Base, Oldest) and Comments; only Name is required.
 */
public final class IGDSchemeXLSReader {

    private IGDSchemeXLSReader() {
    }

    public static List<IGDUnitBase.Builder> read(SBdb db, File file, int igdType) throws SBException, java.sql.SQLException {
        List<IGDUnitBase.Builder> units = new ArrayList<>();
        DataFormatter fmt = new DataFormatter();
        // Opened read-only with no password; try-with-resources closes the workbook on every exit
        // path.
        try (Workbook wb = WorkbookFactory.create(file, null, true)) {
            Sheet sheet = wb.getSheetAt(0);
            Map<String, Integer> cols = new HashMap<>();
            Row header = sheet.getRow(sheet.getFirstRowNum());
            // A sheet with no first row gives an empty list rather than an error.
            if (header == null) {
                return units;
            }
            // Checks run in order, so a header "Unit type" maps to name, not level. Name uses
            // putIfAbsent so the first matching column wins; the other keys use put, so the last
            // matching column wins.
            for (Cell c : header) {
                String h = fmt.formatCellValue(c).trim().toLowerCase();
                if (h.startsWith("name") || h.startsWith("unit")) {
                    cols.putIfAbsent("name", c.getColumnIndex());
                } else if (h.startsWith("abr") || h.startsWith("abbrev")) {
                    cols.put("abr", c.getColumnIndex());
                } else if (h.startsWith("level") || h.startsWith("hier") || h.startsWith("type")) {
                    cols.put("hier", c.getColumnIndex());
                } else if (h.startsWith("upper") || h.startsWith("top") || h.startsWith("young")) {
                    cols.put("uage", c.getColumnIndex());
                } else if (h.startsWith("lower") || h.startsWith("base") || h.startsWith("old")) {
                    cols.put("lage", c.getColumnIndex());
                } else if (h.startsWith("comment")) {
                    cols.put("comments", c.getColumnIndex());
                }
            }
            if (!cols.containsKey("name")) {
                throw new SBException("No Name column in the first row of " + file.getName());
            }
            // Starts below the header. getRow can return null for an empty row, which text turns
            // into a blank name that is skipped.
            for (int r = sheet.getFirstRowNum() + 1; r <= sheet.getLastRowNum(); r++) {
                Row row = sheet.getRow(r);
                String name = text(fmt, row, cols.get("name"));
                if (name.isEmpty()) {
                    continue;
                }
                // Level text such as "3" is parsed as a number, while text such as "Formation" is
                // looked up by name; a blank cell keeps the type's default.
                int hier = IGDIntervalZone.getDefaultHier(igdType);
                String h = text(fmt, row, cols.get("hier"));
                if (!h.isEmpty()) {
                    try {
                        hier = Integer.parseInt(h);
                    } catch (NumberFormatException e) {
                        hier = IGDIntervalZone.getHierNumber(igdType, h, true);
                    }
                }
                Double uAge = number(fmt, row, cols.get("uage"));
                Double lAge = number(fmt, row, cols.get("lage"));
                IGDUnitBase.Builder b;
                if (igdType == 26) {
                    b = new Chron.Builder(db).uAge(uAge).lAge(lAge);
                } else if (igdType == 2) {
                    LithostratUnit.Builder lb = new LithostratUnit.Builder(db).abr(text(fmt, row, cols.get("abr")));
                    // The four slots take the upper age twice, then the lower age twice, and a
                    // missing age becomes 0. For example, uAge 10 with no lAge gives {10, 10, 0,
                    // 0}.
                    lb.age(new double[]{uAge == null ? 0 : uAge, uAge == null ? 0 : uAge, lAge == null ? 0 : lAge, lAge == null ? 0 : lAge});
                    b = lb;
                } else {
                    b = new IGDUnit.Builder(db).abr(text(fmt, row, cols.get("abr"))).comments(text(fmt, row, cols.get("comments")))
                            .age(uAge, lAge);
                }
                // Name and level are set last, on whichever builder was chosen.
                b.name(name).hier(hier);
                units.add(b);
            }
        } catch (IOException e) {
            throw new SBException("Error reading " + file.getName() + ": " + e.getMessage());
        }
        return units;
    }

    /**
     * DataFormatter returns the cell as displayed, so numbers and dates come back as their shown
     * text.
     */
    private static String text(DataFormatter fmt, Row row, Integer col) {
        if (row == null || col == null || row.getCell(col) == null) {
            return "";
        }
        return fmt.formatCellValue(row.getCell(col)).trim();
    }

    /**
     * Parses the displayed text, so a non-numeric or comma-formatted value such as "1,000" gives
     * null, the same as a blank cell.
     */
    private static Double number(DataFormatter fmt, Row row, Integer col) {
        String s = text(fmt, row, col);
        if (s.isEmpty()) {
            return null;
        }
        try {
            return Double.valueOf(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
