package model3;

import com.stratadata.model3.well.WellHeader;
import com.stratadata.model3.well.sample.SampleType;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import util.SBException;
import util.SBPermissionException;

/**
 * Reads a table of well picks (a spreadsheet's first sheet, or a comma/tab/semicolon separated
 * text file) whose first row names the columns, into the wells and samples of a workspace: one
 * well per well name, one log sample per pick depth, labelled with the pick's surface.
 */
public abstract class ImportFileReader {

    /** A column the reader takes, found by one of its header names (case ignored). */
    public static class ImportFileReaderColumn {

        private final String name;
        private final String[] aliases;
        private final boolean required;

        public ImportFileReaderColumn(String name, boolean required, String... aliases) {
            this.name = name;
            this.required = required;
            this.aliases = aliases;
        }

        public String getName() {
            return name;
        }

        public boolean isRequired() {
            return required;
        }

        boolean matches(String header) {
            String h = header.trim().toLowerCase(Locale.ROOT);
            if (h.equals(name.toLowerCase(Locale.ROOT))) {
                return true;
            }
            for (String a : aliases) {
                if (h.equals(a.toLowerCase(Locale.ROOT))) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public String toString() {
            return name + (required ? "" : " (optional)");
        }
    }

    protected static final ImportFileReaderColumn WELL = new ImportFileReaderColumn("Well", true, "Well name", "Wellname", "Well identifier");
    protected static final ImportFileReaderColumn SURFACE = new ImportFileReaderColumn("Surface", true, "Horizon", "Top", "Pick");
    protected static final ImportFileReaderColumn MD = new ImportFileReaderColumn("MD", true, "Depth", "Measured depth");

    /** The columns of the file, the first three being well, surface and depth. */
    public abstract ImportFileReaderColumn[] getColumns();

    /**
     * Reads the file into the workspace ws: depths in the given units ('M' or 'F') become
     * metres; new wells get the country. Answers the wells read, in file order.
     */
    public List<WsWell> read(File file, SBdb ws, char units, String country)
            throws IOException, SQLException, SBException, SBPermissionException {
        List<String[]> rows = readRows(file);
        if (rows.isEmpty()) {
            throw new SBException("File " + file.getName() + " is empty");
        }
        ImportFileReaderColumn[] cols = getColumns();
        int[] index = new int[cols.length];
        String[] header = rows.get(0);
        for (int c = 0; c < cols.length; c++) {
            index[c] = -1;
            for (int i = 0; i < header.length; i++) {
                if (header[i] != null && cols[c].matches(header[i])) {
                    index[c] = i;
                    break;
                }
            }
            if (index[c] < 0 && cols[c].isRequired()) {
                throw new SBException("Column " + cols[c].getName() + " not found in " + file.getName());
            }
        }
        Map<String, WsWell> wells = new LinkedHashMap<>();
        for (int r = 1; r < rows.size(); r++) {
            String[] row = rows.get(r);
            String wellName = cell(row, index[0]);
            String surface = cell(row, index[1]);
            String depthText = cell(row, index[2]);
            if (wellName.isEmpty() || depthText.isEmpty()) {
                continue;
            }
            double depth;
            try {
                depth = Double.parseDouble(depthText.replace(',', '.'));
            } catch (NumberFormatException e) {
                continue;
            }
            WsWell w = wells.get(wellName);
            if (w == null) {
                WellHeader h = new WellHeader();
                h.setWellName(wellName);
                h.setWellCode(Well.makeCode(wellName));
                h.setCountry(country);
                h.setUnits(units == 'F' ? com.stratadata.util.depth.DepthUnits.F : com.stratadata.util.depth.DepthUnits.M);
                w = ws.addWellToWorkspace(0, file.getName(), h);
                wells.put(wellName, w);
            }
            double metres = Sample.toM(depth, units);
            if (w.getSample(metres, SampleType.LOG, true) == null) {
                w.addSample(metres, SampleType.LOG, surface);
            }
        }
        return new ArrayList<>(wells.values());
    }

    protected static String cell(String[] row, int i) {
        return i < 0 || i >= row.length || row[i] == null ? "" : row[i].trim();
    }

    private static List<String[]> readRows(File file) throws IOException {
        String name = file.getName().toLowerCase(Locale.ROOT);
        List<String[]> rows = new ArrayList<>();
        if (name.endsWith(".xlsx") || name.endsWith(".xls")) {
            DataFormatter f = new DataFormatter(Locale.ROOT);
            try (Workbook wb = WorkbookFactory.create(file, null, true)) {
                Sheet sheet = wb.getSheetAt(0);
                for (Row row : sheet) {
                    String[] cells = new String[Math.max(0, row.getLastCellNum())];
                    for (int i = 0; i < cells.length; i++) {
                        Cell c = row.getCell(i);
                        cells[i] = c == null ? "" : f.formatCellValue(c);
                    }
                    rows.add(cells);
                }
            }
        } else {
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                if (!line.isBlank()) {
                    String sep = line.contains("\t") ? "\t" : line.contains(";") ? ";" : ",";
                    String[] cells = line.split(sep, -1);
                    for (int i = 0; i < cells.length; i++) {
                        cells[i] = cells[i].trim().replaceAll("^\"|\"$", "");
                    }
                    rows.add(cells);
                }
            }
        }
        return rows;
    }
}
