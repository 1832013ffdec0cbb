/*
 * Reads a whole log file into memory in the constructor and offers its curve headers and depth
 * rows. The file is read as LAS when any trimmed line starts with '~', otherwise as a delimited
 * text table; both readers pass each data line to addRecord, which parses the first field as the
 * depth and the rest as values, turning the null value and fields that are not numbers into NaN.
 * headers never holds the depth column, so value index i of a LogValue matches headers.get(i).
 * parseCurve then turns one column into a Curve, leaving out missing values and thinning depths
 * that lie close together.
 */
package model3;

import com.stratadata.model3.well.curve.Curve;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A wireline log file read whole: an LAS 2.0 file (~W well section with STRT units and NULL
 * value, ~C curve definitions, ~A data) or a plain text table with a header row of curve names.
 * The first column is the depth. Values that cannot be read are kept as missing and flagged.
 */
public class LogFile {

    /** A curve (column) of the file: mnemonic, units and description. */
    public static class CurveHeader {

        private final String mnem;
        private final String units;
        private final String descr;

        CurveHeader(String mnem, String units, String descr) {
            this.mnem = mnem;
            this.units = units;
            this.descr = descr;
        }

        public String getMnem() {
            return mnem;
        }

        public String getUnits() {
            return units;
        }

        public String getDescr() {
            return descr;
        }

        @Override
        public String toString() {
            return mnem;
        }
    }

    /** One data row: depth and the values of the other columns (NaN when missing). */
    public static class LogValue {

        private final double depth;
        private final double[] values;

        LogValue(double depth, double[] values) {
            this.depth = depth;
            this.values = values;
        }

        public double getDepth() {
            return depth;
        }

        /** Value of curve i (0 is the first column after the depth). */
        public double getValue(int i) {
            return values[i];
        }
    }

    private final File file;
    private final List<CurveHeader> headers = new ArrayList<>();
    private final List<LogValue> records = new ArrayList<>();
    /**
     * Names of columns that have at least one field that is not a number, each listed once, in the
     * order first met.
     */
    private final List<String> unreadColumns = new ArrayList<>();
    private char depthUnits = 'M';
    /**
     * These defaults remain whenever no STRT units or NULL line set them, and for text tables too,
     * where a field of -999.25 also becomes NaN.
     */
    private double nullValue = -999.25;
    /**
     * Set and never cleared: when a row has no numeric depth, a row has too few fields, or the
     * NULL value cannot be parsed.
     */
    private boolean formatException;

    public LogFile(File file) throws IOException {
        this.file = file;
        // ISO-8859-1 maps every byte to a character, so reading never fails on bytes outside
        // ASCII.
        try (BufferedReader in = Files.newBufferedReader(file.toPath(), StandardCharsets.ISO_8859_1)) {
            List<String> lines = new ArrayList<>();
            String line;
            while ((line = in.readLine()) != null) {
                lines.add(line);
            }
            // A single line starting with '~' anywhere makes the whole file be read as LAS.
            if (lines.stream().anyMatch(l -> l.trim().startsWith("~"))) {
                readLAS(lines);
            } else {
                readText(lines);
            }
        }
    }

    private void readLAS(List<String> lines) {
        char section = ' ';
        List<CurveHeader> all = new ArrayList<>();
        for (String raw : lines) {
            String l = raw.trim();
            if (l.isEmpty() || l.startsWith("#")) {
                continue;
            }
            if (l.startsWith("~")) {
                // The section is the upper-cased letter after '~', so "~Well" and "~W" both give
                // 'W'; lines of other sections, such as ~V or ~P, are ignored.
                section = l.length() > 1 ? Character.toUpperCase(l.charAt(1)) : ' ';
                continue;
            }
            if (section == 'W' || section == 'C') {
                int dot = l.indexOf('.');
                // Header lines have the form MNEM.UNITS DATA : DESCRIPTION; the first '.' ends the
                // mnemonic, the last ':' starts the description, and lines with no '.' are
                // skipped.
                int colon = l.lastIndexOf(':');
                if (dot < 0) {
                    continue;
                }
                String mnem = l.substring(0, dot).trim();
                String rest = l.substring(dot + 1, colon > dot ? colon : l.length());
                // Units are the text right after the dot, up to the first space, and a space right
                // after the dot means none: "STRT.M 100.0 : start" gives units "M" and data
                // "100.0", while "NULL. -999.25 :" gives empty units and data "-999.25".
                String units = rest.isEmpty() || Character.isWhitespace(rest.charAt(0)) ? "" : rest.split("\\s+")[0];
                String data = rest.substring(Math.min(rest.length(), units.length())).trim();
                String descr = colon > dot ? l.substring(colon + 1).trim() : "";
                if (section == 'W') {
                    if (mnem.equalsIgnoreCase("STRT")) {
                        // STRT units starting with F mean feet; anything else, none included,
                        // means metres.
                        depthUnits = units.toUpperCase().startsWith("F") ? 'F' : 'M';
                    } else if (mnem.equalsIgnoreCase("NULL")) {
                        try {
                            nullValue = Double.parseDouble(data);
                        } catch (NumberFormatException e) {
                            formatException = true;
                        }
                    }
                } else {
                    all.add(new CurveHeader(mnem, units, descr));
                }
            } else if (section == 'A') {
                // Fields are split on runs of spaces or commas; the count expected comes from the
                // ~C lines read so far, depth included, so data lines read before any ~C line get
                // no values.
                addRecord(l.split("[\\s,]+"), all.size());
            }
        }
        // The first ~C curve is the depth and is left out of headers.
        for (int i = 1; i < all.size(); i++) {
            headers.add(all.get(i));
        }
        // When given, the depth curve's own units override those of STRT.
        if (!all.isEmpty()) {
            String u = all.get(0).getUnits().toUpperCase();
            if (!u.isEmpty()) {
                depthUnits = u.startsWith("F") ? 'F' : 'M';
            }
        }
    }

    private void readText(List<String> lines) {
        boolean headerRead = false;
        for (String raw : lines) {
            String l = raw.trim();
            if (l.isEmpty()) {
                continue;
            }
            // Fields are split on a comma or semicolon with any spaces around it, a tab, or a run
            // of spaces: "10.5; 3,7" gives 10.5, 3 and 7.
            String[] parts = l.split("\\s*[,;]\\s*|\\t|\\s+");
            if (!headerRead) {
                headerRead = true;
                // A first line whose first field is not a number is taken as a header of names,
                // with the depth column's name dropped; otherwise the columns are named COL1, COL2
                // and so on, and the line is read as data as well.
                if (!isNumber(parts[0])) {
                    for (int i = 1; i < parts.length; i++) {
                        headers.add(new CurveHeader(parts[i].trim(), "", ""));
                    }
                    continue;
                }
                for (int i = 1; i < parts.length; i++) {
                    headers.add(new CurveHeader("COL" + i, "", ""));
                }
            }
            // headers.size() + 1 counts the depth column back in.
            addRecord(parts, headers.size() + 1);
        }
    }

    private void addRecord(String[] parts, int nColumns) {
        // A row without a numeric depth is dropped, not stored with a missing depth.
        if (parts.length == 0 || !isNumber(parts[0])) {
            formatException = true;
            return;
        }
        double depth = Double.parseDouble(parts[0]);
        // One slot for each column after the depth; Math.max keeps the size at 0 when no columns
        // are known.
        double[] values = new double[Math.max(0, nColumns - 1)];
        for (int i = 0; i < values.length; i++) {
            // A short row gets NaN for each field it lacks and sets the format flag; fields beyond
            // nColumns are ignored.
            if (i + 1 >= parts.length) {
                values[i] = Double.NaN;
                formatException = true;
                continue;
            }
            String p = parts[i + 1].trim();
            if (isNumber(p)) {
                double v = Double.parseDouble(p);
                // Values within 1e-9 of the null value count as missing: with the default -999.25,
                // a field "-999.25" gives NaN.
                values[i] = Math.abs(v - nullValue) < 1e-9 ? Double.NaN : v;
            } else {
                values[i] = Double.NaN;
                // A field that is not a number gives NaN and names its column once, but does not
                // set formatException.
                if (!unreadColumns.contains(columnName(i))) {
                    unreadColumns.add(columnName(i));
                }
            }
        }
        records.add(new LogValue(depth, values));
    }

    private String columnName(int i) {
        // Past the known headers, the column is named by its place in the row: value i is field i
        // + 1, shown counting from 1, so i = 3 gives "column 5".
        return i < headers.size() ? headers.get(i).getMnem() : "column " + (i + 2);
    }

    private static boolean isNumber(String s) {
        try {
            // Double.parseDouble also accepts "NaN", "Infinity" and hex forms, so these count as
            // numbers here.
            Double.parseDouble(s.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public String getPath() {
        return file.getPath();
    }

    public boolean hasformatException() {
        return formatException;
    }

    public boolean hasUnreadColumns() {
        return !unreadColumns.isEmpty();
    }

    /** The columns holding values that are not numbers, comma separated. */
    public String getUnreadColumns() {
        return String.join(", ", unreadColumns);
    }

    public Iterator<CurveHeader> getCurveHeaders() {
        return headers.iterator();
    }

    public List<CurveHeader> getCurveHeaderList() {
        return headers;
    }

    public List<LogValue> getRecords() {
        return records;
    }

    /** 'M' or 'F', from the depth column's units. */
    public char getDepthUnits() {
        return depthUnits;
    }

    /**
     * One column as a curve of a log definition: depths converted to metres from the given units,
     * missing values left out, and points closer than depthFilter (in the given units) to the
     * previous kept point dropped.
     */
    public Curve parseCurve(char units, LogDef logDef, int column, double depthFilter, char sectionType, String comment) {
        List<Curve.CurveValue> trace = new ArrayList<>();
        Double last = null;
        for (LogValue r : records) {
            double v = r.getValue(column);
            if (Double.isNaN(v)) {
                continue;
            }
            // The distance is measured from the last kept depth, not the previous row: with depths
            // 0.0, 0.1, 0.2 and 0.3 and a filter of 0.15, only 0.0 and 0.2 are kept; a filter of 0
            // keeps every row.
            if (last != null && Math.abs(r.getDepth() - last) < depthFilter) {
                continue;
            }
            last = r.getDepth();
            // The filter above works on the raw depths in the given units; only the depth stored
            // in the curve goes through Sample.toM.
            trace.add(new Curve.CurveValue(Sample.toM(r.getDepth(), units), v));
        }
        // The curve takes its mnemonic from the column's header when there is one, else an empty
        // string.
        return new Curve(0, logDef.getAbr(), column < headers.size() ? headers.get(column).getMnem() : "",
                file.getName(), comment, true, trace, null);
    }
}
