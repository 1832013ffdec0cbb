/*
 * Holds the definition of one wireline log curve and how its trace is drawn; loadAll reads every
 * stored definition and store writes one. status tracks whether the definition counts as held in
 * the database: it starts as NOTSTORED and becomes STORED after loadAll or store, while setLink
 * sets it from whether a linked definition is given. Colours are stored as 24-bit RGB integers,
 * with white background and black line used when a column is NULL or a null colour is given. Title
 * and units are kept as empty strings rather than null.
 */
package model3;

import java.awt.Color;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import util.status.SbugsStatus;

/**
 * A wireline log (curve) definition (LOGDEF row): abbreviation, title, units, scale and how its
 * trace is drawn.
 */
public class LogDef implements SbugsStatus, Comparable<LogDef> {

    public static final String[] traceStyles = {"Line", "Fill left", "Fill right", "Symbols", "Bar"};
    public static final String[] penStyles = {"Solid", "Dash", "Dot", "Dash dot"};
    public static final String[] symbols = {"None", "Circle", "Square", "Triangle", "Diamond", "Cross", "Plus"};

    private final SBdb sbdb;
    private String abr;
    private String title = "";
    private String units = "";
    /**
     * Null when the stored column is NULL or no range was set; store writes NULL back for it.
     */
    private Float minval;
    private Float maxval;
    private boolean asLog;
    private Color backColour = Color.WHITE;
    private Color lineColour = Color.BLACK;
    private int traceStyle;
    private int penStyle;
    private float penWidth = 1f;
    private int symbol;
    private boolean wrapTrace;
    /**
     * Not read by loadAll or written by store; it is set only by setLink and by the copy
     * constructor.
     */
    private LogDef link;
    private Color status = NOTSTORED;

    public LogDef(SBdb sbdb, String abr) {
        this.sbdb = sbdb;
        this.abr = abr == null ? "" : abr;
    }

    /** A copy of another definition. */
    public LogDef(LogDef o) {
        // The copy takes every field but status, so it starts NOTSTORED even when the original is
        // stored; the link refers to the same definition as the original's.
        this(o.sbdb, o.abr);
        title = o.title;
        units = o.units;
        minval = o.minval;
        maxval = o.maxval;
        asLog = o.asLog;
        backColour = o.backColour;
        lineColour = o.lineColour;
        traceStyle = o.traceStyle;
        penStyle = o.penStyle;
        penWidth = o.penWidth;
        symbol = o.symbol;
        wrapTrace = o.wrapTrace;
        link = o.link;
    }

    static List<LogDef> loadAll(SBdb sbdb) throws SQLException {
        List<LogDef> list = new ArrayList<>();
        try (Statement stmt = sbdb.getDatabase().createStatement();
                ResultSet rs = stmt.executeQuery("SELECT * FROM " + sbdb.DBTableName("LOGDEF") + " ORDER BY abr")) {
            while (rs.next()) {
                // Each row becomes a definition marked STORED, with no link.
                LogDef d = new LogDef(sbdb, rs.getString("abr"));
                d.title = nz(rs.getString("title"));
                d.units = nz(rs.getString("units"));
                float f = rs.getFloat("minval");
                // getFloat gives 0 for NULL, so wasNull is checked to tell a real 0 from a missing
                // range value.
                d.minval = rs.wasNull() ? null : f;
                f = rs.getFloat("maxval");
                d.maxval = rs.wasNull() ? null : f;
                d.asLog = rs.getBoolean("as_log");
                int c = rs.getInt("back_colour");
                // The same NULL check keeps the defaults: white background, black line.
                d.backColour = rs.wasNull() ? Color.WHITE : new Color(c);
                c = rs.getInt("line_colour");
                d.lineColour = rs.wasNull() ? Color.BLACK : new Color(c);
                d.traceStyle = rs.getInt("trace_style");
                d.penStyle = rs.getInt("pen_style");
                d.penWidth = rs.getFloat("pen_width");
                d.symbol = rs.getInt("symbol");
                d.wrapTrace = rs.getBoolean("wrap_trace");
                d.status = STORED;
                list.add(d);
            }
        }
        return list;
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    /** Writes the definition (insert or replace by abbreviation). */
    public void store() throws SQLException {
        // MERGE with KEY (abr) updates the row that has this abbreviation, or inserts one when
        // there is none.
        String sql = "MERGE INTO " + sbdb.DBTableName("LOGDEF")
                + " (abr,title,units,minval,maxval,as_log,back_colour,line_colour,trace_style,pen_style,pen_width,symbol,wrap_trace)"
                + " KEY (abr) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
        try (PreparedStatement ps = sbdb.getDatabase().prepareStatement(sql)) {
            ps.setString(1, abr);
            ps.setString(2, title);
            ps.setString(3, units);
            // setObject with Types.REAL writes SQL NULL for a null range value, where setFloat
            // would fail unboxing it.
            ps.setObject(4, minval, java.sql.Types.REAL);
            ps.setObject(5, maxval, java.sql.Types.REAL);
            ps.setBoolean(6, asLog);
            // Alpha is masked off as in Lithology: opaque blue, 0xFF0000FF, is stored as 0x0000FF,
            // which is 255.
            ps.setInt(7, backColour.getRGB() & 0xFFFFFF);
            ps.setInt(8, lineColour.getRGB() & 0xFFFFFF);
            ps.setInt(9, traceStyle);
            ps.setInt(10, penStyle);
            ps.setFloat(11, penWidth);
            ps.setInt(12, symbol);
            ps.setBoolean(13, wrapTrace);
            ps.executeUpdate();
        }
        // Set only after executeUpdate returns; if it throws, status is left as it was.
        status = STORED;
    }

    /** True when a stored curve uses this definition. */
    public boolean hasCurves() throws SQLException {
        try (PreparedStatement ps = sbdb.getDatabase().prepareStatement(
                "SELECT COUNT(*) FROM " + sbdb.DBTableName("LOG_CURVE") + " WHERE abr=?")) {
            ps.setString(1, abr);
            try (ResultSet rs = ps.executeQuery()) {
                // COUNT(*) returns one row, and a count of 0 gives false.
                return rs.next() && rs.getInt(1) > 0;
            }
        }
    }

    public String getAbr() {
        return abr;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        // Null becomes "", so title is never null whichever way it was set.
        this.title = nz(title);
    }

    public String getUnits() {
        return units;
    }

    public void setUnits(String units) {
        this.units = nz(units);
    }

    public Float getMinval() {
        return minval;
    }

    public Float getMaxval() {
        return maxval;
    }

    public void setRange(Float min, Float max) {
        minval = min;
        maxval = max;
    }

    public void setDrawing(boolean asLog, Color back, Color line, int traceStyle, int penStyle, float penWidth,
            int symbol, boolean wrap) {
        this.asLog = asLog;
        this.backColour = back == null ? Color.WHITE : back;
        this.lineColour = line == null ? Color.BLACK : line;
        this.traceStyle = traceStyle;
        this.penStyle = penStyle;
        this.penWidth = penWidth;
        this.symbol = symbol;
        this.wrapTrace = wrap;
    }

    public boolean isAsLog() {
        return asLog;
    }

    public Color getBackColour() {
        return backColour;
    }

    public Color getLineColour() {
        return lineColour;
    }

    public int getTraceStyle() {
        return traceStyle;
    }

    public int getPenStyle() {
        return penStyle;
    }

    public float getPenWidth() {
        return penWidth;
    }

    public int getSymbol() {
        return symbol;
    }

    public boolean getWrapTrace() {
        return wrapTrace;
    }

    /** The database definition a workspace definition is matched to. */
    public LogDef getLink() {
        return link;
    }

    public void setLink(LogDef link) {
        this.link = link;
        // Linking marks the definition STORED and unlinking marks it NOTSTORED, whatever store has
        // done before.
        status = link == null ? NOTSTORED : STORED;
    }

    @Override
    public Color getStatus() {
        return status;
    }

    @Override
    public String statusString() {
        return abr;
    }

    @Override
    public String toString() {
        return abr;
    }

    /** Definitions sort by abbreviation, ignoring case. */
    @Override
    public int compareTo(LogDef o) {
        // abr is never null, since the constructor replaces null with ""; "gr" and "GR" compare as
        // 0, so a sorted set would keep only one of them.
        return String.CASE_INSENSITIVE_ORDER.compare(abr, o.abr);
    }
}
