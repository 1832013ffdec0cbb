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
import util.InvalidFieldException;
import util.SBException;
import util.SBPermissionException;

/**
 * Reads a table of well picks (a spreadsheet's first sheet, or a comma/tab/semicolon separated
 * text file) whose first row names the columns, into the wells and samples of a workspace: one
 * well per well name (the workspace's well of that name when it holds one), one log sample per
 * pick depth, labelled with the pick's surface; and the picks of the reader's data type in a
 * workspace version and scheme named after the file, for the match dialogs to store.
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
            // The header is trimmed and compared whole in lower case; e.g. " WELL NAME" matches
            // the alias "Well name".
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
     * The picks' data type: chronostratigraphic zones (the fourth column their top's age, Ma),
     * lithostratigraphic zones (the fourth column, when given, their unit) or sequence picks. A
     * zone runs from its pick down to the well's next pick.
     */
    public abstract DataType getDataType();

    /** A pick of a well: its sample, surface and the fourth column. */
    private record Pick(Sample sample, String surface, String extra) {
    }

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
        // index[c] is the header position of column c, or -1 when it is absent.
        int[] index = new int[cols.length];
        String[] header = rows.get(0);
        for (int c = 0; c < cols.length; c++) {
            index[c] = -1;
            // When two headers match, the first one wins.
            for (int i = 0; i < header.length; i++) {
                if (header[i] != null && cols[c].matches(header[i])) {
                    index[c] = i;
                    break;
                }
            }
            // A missing optional column keeps -1, so cell() reads "" for it.
            if (index[c] < 0 && cols[c].isRequired()) {
                throw new SBException("Column " + cols[c].getName() + " not found in " + file.getName());
            }
        }
        Map<String, WsWell> wells = new LinkedHashMap<>();
        Map<WsWell, List<Pick>> picks = new LinkedHashMap<>();
        // Row 0 is the header.
        for (int r = 1; r < rows.size(); r++) {
            String[] row = rows.get(r);
            String wellName = cell(row, index[0]);
            String surface = cell(row, index[1]);
            String depthText = cell(row, index[2]);
            // Rows with no well name or no depth are skipped without error. An empty surface is
            // accepted.
            if (wellName.isEmpty() || depthText.isEmpty()) {
                continue;
            }
            double depth;
            try {
                // A decimal comma is accepted: "1234,5" reads as 1234.5. A depth that still fails
                // to parse skips the row.
                depth = Double.parseDouble(depthText.replace(',', '.'));
            } catch (NumberFormatException e) {
                continue;
            }
            // Checks this file's wells first, so a well added for an earlier row is reused.
            WsWell w = wells.get(wellName);
            if (w == null) {
                w = findWell(ws, wellName);
            }
            if (w == null) {
                WellHeader h = new WellHeader();
                h.setWellName(wellName);
                h.setWellCode(Well.makeCode(wellName));
                h.setCountry(country);
                // Any units other than 'F' are taken as metres.
                h.setUnits(units == 'F' ? com.stratadata.util.depth.DepthUnits.F : com.stratadata.util.depth.DepthUnits.M);
                w = ws.addWellToWorkspace(0, file.getName(), h);
            }
            wells.put(wellName, w);
            double metres = Sample.toM(depth, units);
            // A log sample already at that depth is reused, so several picks at one depth share a
            // sample.
            Sample sample = w.getSample(metres, SampleType.LOG, true);
            if (sample == null) {
                sample = w.addSample(metres, SampleType.LOG, surface);
            }
            // The fourth column is read only when the reader declares more than three columns.
            picks.computeIfAbsent(w, k -> new ArrayList<>()).add(new Pick(sample, surface, cols.length > 3 ? cell(row, index[3]) : ""));
        }
        // Version and scheme are named after the file without its last extension; e.g.
        // "tops.v2.xlsx" gives "tops.v2".
        String name = file.getName().contains(".") ? file.getName().substring(0, file.getName().lastIndexOf('.')) : file.getName();
        try {
            addPicks(ws, name, picks);
        } catch (InvalidFieldException e) {
            throw new SBException(e.getMessage(), e);
        }
        return new ArrayList<>(wells.values());
    }

    /** The workspace's well of a name, or null. */
    private static WsWell findWell(SBdb ws, String wellName) {
        for (java.util.Iterator<Well> it = ws.getWellIterator(); it.hasNext();) {
            Well w = it.next();
            if (w instanceof WsWell wsWell && wellName.equalsIgnoreCase(w.getWellName())) {
                return wsWell;
            }
        }
        return null;
    }

    /** Puts the picks of each well, in depth order, into the workspace version and scheme of the name. */
    private void addPicks(SBdb ws, String name, Map<WsWell, List<Pick>> picks)
            throws SQLException, SBException, SBPermissionException, InvalidFieldException {
        int igdType = getDataType().getIGDType();
        // Sequence picks go into a sequence stratigraphic scheme.
        int schemeType = igdType == DataType.SQPICKS.getIGDType() ? DataType.SEQSTRAT.getIGDType() : igdType;
        // A version or scheme of that name that already exists is reused, so importing the same
        // file again adds to it.
        InterpHdr version = ws.getInterp(name) != null ? ws.getInterp(name) : ws.addInterp(name, null);
        IGDScheme scheme = ws.getIGDScheme(name, schemeType) != null ? ws.getIGDScheme(name, schemeType) : ws.addIGDScheme(schemeType, name, "");
        for (Map.Entry<WsWell, List<Pick>> e : picks.entrySet()) {
            WsWell w = e.getKey();
            WellInterp interp = w.getAddInterp(version);
            List<Pick> list = e.getValue();
            // Sorted by depth in metres, so the next pick is the one below.
            list.sort(java.util.Comparator.comparingDouble(p -> p.sample().getDepth()));
            for (int i = 0; i < list.size(); i++) {
                Pick p = list.get(i);
                // The deepest pick has no pick below it; its zone starts and ends at its own
                // sample.
                Pick next = i + 1 < list.size() ? list.get(i + 1) : p;
                // Sequence picks become surfaces with no zones. The surface type is parsed from
                // the name, with MFS as the default.
                if (schemeType == DataType.SEQSTRAT.getIGDType()) {
                    Surface surface = scheme.getSurface(p.surface());
                    if (surface == null) {
                        surface = scheme.addSurface(new Surface.Builder(ws).name(p.surface())
                                .type(Surface.SurfaceType.parseType(p.surface(), Surface.SurfaceType.MFS)));
                    }
                    interp.addSQPick(w, p.sample(), surface, "", false, 1);
                    continue;
                }
                // For lithostratigraphy the fourth column, when given, names the unit; otherwise
                // the surface does.
                String unitName = igdType == DataType.LITHOSTRAT.getIGDType() && !p.extra().isEmpty() ? p.extra() : p.surface();
                // A unit found by name is reused with its ages unchanged. A new
                // chronostratigraphic unit takes its upper age from this pick and its lower age
                // from the next pick; the deepest pick's unit gets no lower age.
                IGDUnitBase unit = scheme.findUnitBase(unitName);
                if (unit == null) {
                    unit = scheme.addUnit(igdType == DataType.LITHOSTRAT.getIGDType() ? new LithostratUnit.Builder(ws).name(unitName)
                            : new IGDUnit.Builder(ws).age(age(p), next == p ? null : age(next)).name(unitName));
                }
                interp.addZone(new IGDIntervalZone.Builder(ws, igdType, p.sample(), next.sample(), unit.getHier(), scheme.getID())
                        .zones(unit, null), w);
            }
        }
    }

    /** The age (Ma) of a chronostratigraphic pick, or null. */
    private static Double age(Pick p) {
        try {
            // A missing or non-numeric age gives null. A decimal comma is accepted.
            return p.extra().isEmpty() ? null : Double.valueOf(p.extra().replace(',', '.'));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    protected static String cell(String[] row, int i) {
        // A column that is absent, or a short row, reads as "".
        return i < 0 || i >= row.length || row[i] == null ? "" : row[i].trim();
    }

    private static List<String[]> readRows(File file) throws IOException {
        String name = file.getName().toLowerCase(Locale.ROOT);
        List<String[]> rows = new ArrayList<>();
        if (name.endsWith(".xlsx") || name.endsWith(".xls")) {
            // Cells are rendered as text in Locale.ROOT, so numbers keep '.' as decimal point
            // whatever the machine's locale.
            DataFormatter f = new DataFormatter(Locale.ROOT);
            // Opens the workbook read-only with no password. Only the first sheet is read.
            try (Workbook wb = WorkbookFactory.create(file, null, true)) {
                Sheet sheet = wb.getSheetAt(0);
                for (Row row : sheet) {
                    // getLastCellNum is one past the last cell, or -1 for a row with no cells,
                    // hence the floor of 0.
                    String[] cells = new String[Math.max(0, row.getLastCellNum())];
                    for (int i = 0; i < cells.length; i++) {
                        Cell c = row.getCell(i);
                        cells[i] = c == null ? "" : f.formatCellValue(c);
                    }
                    rows.add(cells);
                }
            }
        } else {
            // Text files are read as UTF-8, and blank lines are dropped.
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                if (!line.isBlank()) {
                    // The separator is chosen per line: tab if present, else semicolon, else
                    // comma.
                    String sep = line.contains("\t") ? "\t" : line.contains(";") ? ";" : ",";
                    // Limit -1 keeps trailing empty cells, so column positions hold for short
                    // rows.
                    String[] cells = line.split(sep, -1);
                    for (int i = 0; i < cells.length; i++) {
                        // Only one leading and one trailing quote are removed; e.g. "\"A-1\""
                        // gives A-1.
                        cells[i] = cells[i].trim().replaceAll("^\"|\"$", "");
                    }
                    rows.add(cells);
                }
            }
        }
        return rows;
    }
}
