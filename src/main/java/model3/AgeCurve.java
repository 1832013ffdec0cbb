package model3;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * A curve of values against age (row of AGE_CURVE), e.g. a sea-level or isotope curve, drawn on
 * age charts with a colour, line style and width. Points are in age order.
 */
public class AgeCurve {

    private SBdb db;
    private int curveID;
    private String title;
    private String units;
    private Color colour;
    private int style;
    private float lineWidth;
    private final int schID;
    private final double[] ages;
    private final double[] values;

    private AgeCurve(String title, String units, Color colour, int style, float lineWidth, int schID, List<double[]> points) {
        this.title = title;
        this.units = units;
        this.colour = colour;
        this.style = style;
        this.lineWidth = lineWidth;
        this.schID = schID;
        // Sorting here puts the points of every constructor in age order, so ages[0] is the
        // youngest and the last the oldest. The list passed in is sorted in place.
        points.sort((a, b) -> Double.compare(a[0], b[0]));
        ages = new double[points.size()];
        values = new double[points.size()];
        for (int i = 0; i < points.size(); i++) {
            ages[i] = points.get(i)[0];
            values[i] = points.get(i)[1];
        }
    }

    /**
     * A curve read from a text file of age and value pairs, one pair a line, separated by a comma,
     * semicolon, tab or spaces. Lines that don't start with two numbers (e.g. headers) are skipped.
     */
    public AgeCurve(File file, String title, String units, Color colour, int style, float lineWidth, int schID) throws IOException {
        this(title, units, colour, style, lineWidth, schID, read(file));
    }

    /** A curve of a TimeScale Creator file. */
    public AgeCurve(TSCreatorReader.TSCCurve curve, String units, Color colour, int style, float lineWidth, int schID) {
        this(curve.getTitle(), units, colour, style, lineWidth, schID, points(curve.getAges(), curve.getValues()));
    }

    /** A curve read from a row of AGE_CURVE. */
    AgeCurve(SBdb db, ResultSet rs) throws SQLException {
        // ages and vals are paired by position, the nth age with the nth value.
        this(rs.getString("title"), rs.getString("units"), InterpSql.colour(rs, "colour"), rs.getInt("style"),
                rs.getFloat("line_width"), rs.getInt("sch_id"), points(parse(rs.getString("ages")), parse(rs.getString("vals"))));
        this.curveID = rs.getInt("curve_id");
        this.db = db;
    }

    private static List<double[]> read(File file) throws IOException {
        List<double[]> points = new ArrayList<>();
        try (BufferedReader r = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            String line;
            while ((line = r.readLine()) != null) {
                // The trimmed line is split on runs of separators: "12.5;  3" gives ["12.5", "3"].
                // Only the first two fields are read and further fields are ignored.
                String[] parts = line.trim().split("[,;\\t ]+");
                if (parts.length < 2) {
                    continue;
                }
                try {
                    points.add(new double[]{Double.parseDouble(parts[0]), Double.parseDouble(parts[1])});
                } catch (NumberFormatException e) {
                    // not a data line
                }
            }
        }
        return points;
    }

    private static List<double[]> points(double[] ages, double[] values) {
        List<double[]> points = new ArrayList<>();
        // Pairs run up to the shorter array; extra ages or values are dropped.
        for (int i = 0; i < Math.min(ages.length, values.length); i++) {
            points.add(new double[]{ages[i], values[i]});
        }
        return points;
    }

    private static double[] parse(String s) {
        if (s == null || s.isEmpty()) {
            return new double[0];
        }
        // A comma-separated list as written by join: "1.0,2.5" gives {1.0, 2.5}. A malformed
        // number throws NumberFormatException.
        String[] parts = s.split(",");
        double[] d = new double[parts.length];
        for (int i = 0; i < parts.length; i++) {
            d[i] = Double.parseDouble(parts[i]);
        }
        return d;
    }

    private static String join(double[] d) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < d.length; i++) {
            // Double's own text form, which parse reads back to the same values.
            sb.append(i > 0 ? "," : "").append(d[i]);
        }
        return sb.toString();
    }

    /** Stores the curve as a new row. */
    void store(SBdb db) throws SQLException {
        this.db = db;
        // curveID becomes the new row's key, which update uses to find the row.
        curveID = InterpSql.insert(db, "AGE_CURVE", InterpSql.cols("sch_id", "title", "units", "colour", "style", "line_width", "ages", "vals"),
                schID, title, units, InterpSql.rgb(colour), style, lineWidth, join(ages), join(values));
    }

    /** Changes the title, units and drawing of the curve, and stores them when it is in a database. */
    public void update(String title, String units, Color colour, int style, float lineWidth) throws SQLException, util.SBPermissionException {
        // The permission check comes before any change, so a refused update leaves the curve as it
        // was.
        if (db != null && db.isConnected() && !SBRestrictable.canWrite(db)) {
            throw new util.SBPermissionException(SBRestrictable.getDeniedReason(false));
        }
        // A curve not yet stored (curveID 0) or without a connection changes only in memory.
        if (db != null && db.isConnected() && curveID > 0) {
            InterpSql.update(db, "AGE_CURVE", InterpSql.cols("title", "units", "colour", "style", "line_width"),
                    new Object[]{title, units, InterpSql.rgb(colour), style, lineWidth}, InterpSql.cols("curve_id"), curveID);
        }
        this.title = title;
        this.units = units;
        this.colour = colour;
        this.style = style;
        this.lineWidth = lineWidth;
    }

    public int getCurveID() {
        return curveID;
    }

    public String getTitle() {
        return title;
    }

    public String getUnits() {
        return units;
    }

    public Color getColour() {
        return colour;
    }

    public int getStyle() {
        return style;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public int getSchID() {
        return schID;
    }

    /** Youngest age of the curve; null for a curve without points. */
    public Double getYoungest() {
        return ages.length == 0 ? null : ages[0];
    }

    /** Oldest age of the curve; null for a curve without points. */
    public Double getOldest() {
        return ages.length == 0 ? null : ages[ages.length - 1];
    }

    @Override
    public String toString() {
        return title;
    }
}
