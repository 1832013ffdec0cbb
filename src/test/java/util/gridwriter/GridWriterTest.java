/*
 * Writes one small grid to CSV and to XLSX with GridWriter and reads each file back with
 * GridReader, then reads a semicolon table with TableReader. sampleSheet builds the grid: a bold,
 * bordered header row, a row with a comma and quotes in a cell, and a row with an empty cell and a
 * cell formatted to two decimals. readBack turns any file GridReader opens into rows of strings,
 * so both formats meet the same expected lists.
 */
package util.gridwriter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import util.gridreader.GridReader;
import util.gridreader.TableData;
import util.gridreader.TableReader;
import util.gridreader.XLSUtils;

class GridWriterTest {

    /**
     * A fresh directory for each test, removed afterwards.
     */
    @TempDir
    Path dir;

    private static GridSheet sampleSheet() {
        GridSheet gb = new GridSheet();
        // An empty addRow opens the row that the following append calls fill.
        gb.addRow();
        gb.append(new CellFormat().setBold(true).setBorder(2), "Depth (m)", "Name", "Count");
        gb.addRow(1203.5, "Core 3, \"top\"", 12);
        gb.addRow();
        gb.append(0.25);
        gb.appendEmpty(1);
        // The number format is held apart from the value 7.0: CSV reads back "7.0" and XLSX "7".
        gb.appendFormatted(new CellFormat().setDataFormat(CellDataFormat.Fixed2DP), 7.0);
        return gb;
    }

    private static List<List<String>> readBack(File f) throws Exception {
        // The reader is picked from the path, so this code serves both .csv and .xlsx.
        GridReader in = GridReader.getGridReader(f.getPath(), null);
        List<List<String>> rows = new ArrayList<>();
        while (in.nextRow()) {
            List<String> r = new ArrayList<>();
            // getNextCell gives null at the end of a row, which ends the inner loop.
            for (String c; (c = in.getNextCell(false)) != null;) {
                r.add(c);
            }
            rows.add(r);
        }
        in.close();
        return rows;
    }

    @Test
    void gridWrittenAndReadBackAsCsv() throws Exception {
        File f = dir.resolve("grid.csv").toFile();
        GridWriter gw = new GridWriter();
        // Fractional digits are kept between 1 and 2: 1203.5 stays 1203.5, 0.25 keeps both digits,
        // 7.0 keeps one, and the integer 12 stays "12".
        gw.setCSVOptions(new CSVExportOptions().setMinFractionalDigits(1).setMaxFractionalDigits(2));
        gw.write(f, sampleSheet().getObjectArray());

        // The cell holding a comma and quotes comes back whole, so the writer's quoting and the
        // reader's unquoting match.
        assertEquals(List.of(
                List.of("Depth (m)", "Name", "Count"),
                List.of("1203.5", "Core 3, \"top\"", "12"),
                List.of("0.25", "", "7.0")), readBack(f));
    }

    @Test
    void gridWrittenAndReadBackAsXlsx() throws Exception {
        File f = dir.resolve("grid.xlsx").toFile();
        GridWriter gw = new GridWriter();
        // The sheet name must be set before the write that creates the workbook.
        gw.getXLSOptions().setSheetName("Picks");
        gw.getXLSOptions().setAuthorName("tester");
        gw.write(f, sampleSheet().getObjectArray());

        assertEquals(List.of(
                List.of("Depth (m)", "Name", "Count"),
                List.of("1203.5", "Core 3, \"top\"", "12"),
                List.of("0.25", "", "7")), readBack(f));

        // a second export appended to the workbook adds its own sheet
        gw.getXLSOptions().setSheetName("Ages");
        // Without this flag the write would make a new workbook; with it the "Ages" sheet follows
        // "Picks".
        gw.getXLSOptions().setAppendSheetToWorkbook(true);
        gw.write(f, new Object[][]{{"Age"}});
        assertEquals(List.of("Picks", "Ages"), XLSUtils.readWorksheetNames(f));
    }

    @Test
    void tableReaderUsesDelimiterAndNumberFormat() throws Exception {
        File f = dir.resolve("ages.txt").toFile();
        // Semicolons between cells, commas for decimals, and an empty Age on the last row.
        Files.writeString(f.toPath(), "Depth;Age\n1200,5;12,25\n1300;\n");
        TableReader reader = new TableReader();
        reader.setDelimiter(';');
        TableData data = reader.readTableData(f);
        // Set after readTableData yet used by getDouble, so cells are parsed when asked for:
        // "1200,5" gives 1200.5.
        data.setNumberFormat(new CSVExportOptions().setDecimalSeparator(',').buildNumberFormat());

        assertEquals(Arrays.asList("Depth", "Age"), data.getHeaders());
        assertEquals(1200.5, data.getRows().get(0).getDouble(0), 1e-9);
        assertEquals(12.25f, data.getRows().get(0).getFloat(1), 1e-6f);
        // An empty cell gives null, not zero.
        assertNull(data.getRows().get(1).getDouble(1));
        // Read without headers, the first line is data and getHeaders is null.
        assertNull(reader.readTableDataWithoutHeaders(f).getHeaders());
    }
}
