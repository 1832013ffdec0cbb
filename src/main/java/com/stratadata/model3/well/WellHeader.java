/*
 * Maps one WELLS row to an object and back. read fills every field from a result set; bind writes
 * the 33 header columns in COLUMNS order, and insert and store add their audit parameters after
 * those. load fetches one row by id and remembers the database, which getWellListIDs needs; insert
 * remembers it too. Text fields are never null, while optional depths, coordinates, dates, colour,
 * chart scale and parent are null when unknown and are written as SQL NULL. The same fields, found
 * by reflection, go to and from a workspace XML element, and they can also be filled from a
 * WELLS_MASTER row with the same well code.
 */
package com.stratadata.model3.well;

import com.stratadata.util.depth.DepthUnits;
import java.awt.Color;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import model3.SBdb;
import util.SBException;

/**
 * The header of a well or outcrop: names, location, depths and datum, as stored in a WELLS row.
 * Depths are kept in metres whatever the well's display units.
 */
public class WellHeader implements Cloneable {

    /** Thrown when a well asked for by ID is not in the database, or not visible to the user. */
    public static class MissingWellException extends SBException {

        public MissingWellException(int wellID) {
            super("Well " + wellID + " not found");
        }
    }

    /** Columns of WELLS read and written by the header, in the order of {@link #bind}. */
    static final String COLUMNS = "well_name,well_altname,well_code,sect_type,units,ocs,operator,client,"
            + "country,county,loc_state,field,basin,area,geodatum,grid_x,grid_y,utm_zone,lat_dec,long_dec,"
            + "datum,rte,sl,sb,kicko,td,spud_date,comp_date,descrip,colour,chart_scale,parent_id,lith_drilled";

    /**
     * Stays 0 until read, load or insert sets it; insert takes the key the database generates.
     */
    private int wellID;
    private String wellName = "";
    private String wellAltName = "";
    private String wellCode = "";
    private SectionType sectionType = SectionType.WELL;
    private DepthUnits units = DepthUnits.M;
    private String ocs = "";
    private String operator = "";
    private String client = "";
    private String country = "";
    private String county = "";
    private String locState = "";
    private String field = "";
    private String basin = "";
    private String area = "";
    private String geoDatum = "";
    private double gridX;
    private double gridY;
    private String utmZone = "";
    /**
     * Decimal degrees, or null when unknown. Negative values are south or west, as the coordinate
     * getters hand them to DegreesMinutesSecondsCoordinate.fromDecimal.
     */
    private Double lat_dec;
    private Double long_dec;
    private WellDatum datum = WellDatum.ROTARY_TABLE;
    /**
     * These depth values are null when unknown; getRTEValue, getSBValue and getKickoValue turn
     * null into 0 for arithmetic.
     */
    private Double rotaryTableElevation;
    private Double seaLevel;
    private Double seaBed;
    private Double kickOff;
    private Double terminalDepth;
    private LocalDate spudDate;
    private LocalDate completionDate;
    private String description = "";
    private Color colour;
    private Float defaultChartScale;
    /**
     * Null or 0 or less means the well has no parent; bind writes that as NULL and getParentWellID
     * answers 0.
     */
    private Integer parentWellID;
    private boolean lithologyDepthsAreDrilled;
    /**
     * The audit fields are set by read, insert and store. copyValuesFrom and the XML form both
     * leave them out.
     */
    private int creator;
    private java.util.Date created;
    private int modifier;
    private java.util.Date modified;
    /**
     * Set only by load and insert. Headers built by the constructor, read, copies or fromXML have
     * none, so getWellListIDs answers empty for them.
     */
    private SBdb sbdb;

    public WellHeader() {
    }

    /** Reads the header columns (and well_id, audit columns) of the current row. */
    public static WellHeader read(ResultSet rs) throws SQLException {
        WellHeader h = new WellHeader();
        h.wellID = rs.getInt("well_id");
        h.wellName = nz(rs.getString("well_name"));
        h.wellAltName = nz(rs.getString("well_altname"));
        h.wellCode = nz(rs.getString("well_code"));
        String st = rs.getString("sect_type");
        // A blank sect_type counts as 'W', and getSectionType maps any letter other than 'O' to a
        // well.
        h.sectionType = SectionType.getSectionType(st == null || st.isEmpty() ? 'W' : st.charAt(0));
        String u = rs.getString("units");
        // Only exactly "F" means feet; null or any other text gives metres.
        h.units = "F".equals(u) ? DepthUnits.F : DepthUnits.M;
        h.ocs = nz(rs.getString("ocs"));
        h.operator = nz(rs.getString("operator"));
        h.client = nz(rs.getString("client"));
        h.country = nz(rs.getString("country"));
        h.county = nz(rs.getString("county"));
        h.locState = nz(rs.getString("loc_state"));
        h.field = nz(rs.getString("field"));
        h.basin = nz(rs.getString("basin"));
        h.area = nz(rs.getString("area"));
        h.geoDatum = nz(rs.getString("geodatum"));
        h.gridX = rs.getDouble("grid_x");
        h.gridY = rs.getDouble("grid_y");
        h.utmZone = nz(rs.getString("utm_zone"));
        h.lat_dec = getDouble(rs, "lat_dec");
        h.long_dec = getDouble(rs, "long_dec");
        h.datum = WellDatum.fromCode(rs.getString("datum"));
        h.rotaryTableElevation = getDouble(rs, "rte");
        h.seaLevel = getDouble(rs, "sl");
        h.seaBed = getDouble(rs, "sb");
        h.kickOff = getDouble(rs, "kicko");
        h.terminalDepth = getDouble(rs, "td");
        Date d = rs.getDate("spud_date");
        h.spudDate = d == null ? null : d.toLocalDate();
        d = rs.getDate("comp_date");
        h.completionDate = d == null ? null : d.toLocalDate();
        h.description = nz(rs.getString("descrip"));
        // getInt answers 0 for SQL NULL, so wasNull is needed to tell "no colour" (null) from
        // black (0).
        int c = rs.getInt("colour");
        h.colour = rs.wasNull() ? null : new Color(c);
        // The same wasNull check keeps a NULL chart scale or parent as null instead of 0.
        float f = rs.getFloat("chart_scale");
        h.defaultChartScale = rs.wasNull() ? null : f;
        int p = rs.getInt("parent_id");
        h.parentWellID = rs.wasNull() ? null : p;
        // getBoolean answers false for NULL, so a missing flag reads as logged depths.
        h.lithologyDepthsAreDrilled = rs.getBoolean("lith_drilled");
        h.creator = rs.getInt("creator");
        h.created = rs.getTimestamp("created");
        h.modifier = rs.getInt("modifier");
        h.modified = rs.getTimestamp("modified");
        return h;
    }

    /** Sets the parameters 1..33 of a statement naming {@link #COLUMNS}; returns the next index. */
    int bind(PreparedStatement ps) throws SQLException {
        int i = 1;
        ps.setString(i++, wellName);
        ps.setString(i++, wellAltName);
        ps.setString(i++, wellCode);
        // getType falls back to 'W' when sectionType is null, so this column is never written as
        // "null".
        ps.setString(i++, String.valueOf(getType()));
        ps.setString(i++, units == DepthUnits.F ? "F" : "M");
        ps.setString(i++, ocs);
        ps.setString(i++, operator);
        ps.setString(i++, client);
        ps.setString(i++, country);
        ps.setString(i++, county);
        ps.setString(i++, locState);
        ps.setString(i++, field);
        ps.setString(i++, basin);
        ps.setString(i++, area);
        ps.setString(i++, geoDatum);
        ps.setDouble(i++, gridX);
        ps.setDouble(i++, gridY);
        ps.setString(i++, utmZone);
        setDouble(ps, i++, lat_dec);
        setDouble(ps, i++, long_dec);
        ps.setString(i++, String.valueOf(datum.getCode()));
        setDouble(ps, i++, rotaryTableElevation);
        setDouble(ps, i++, seaLevel);
        setDouble(ps, i++, seaBed);
        setDouble(ps, i++, kickOff);
        setDouble(ps, i++, terminalDepth);
        // LocalDate is converted to java.sql.Date; a missing date is passed to setDate as null.
        ps.setDate(i++, spudDate == null ? null : Date.valueOf(spudDate));
        ps.setDate(i++, completionDate == null ? null : Date.valueOf(completionDate));
        ps.setString(i++, description);
        if (colour == null) {
            ps.setNull(i++, Types.INTEGER);
        } else {
            // The mask drops the alpha byte, so only 24-bit RGB is stored. Opaque red has getRGB
            // 0xFFFF0000 and is stored as 0xFF0000 (16711680); read then gives it back as opaque
            // red through new Color(int).
            ps.setInt(i++, colour.getRGB() & 0xFFFFFF);
        }
        if (defaultChartScale == null) {
            ps.setNull(i++, Types.REAL);
        } else {
            ps.setFloat(i++, defaultChartScale);
        }
        // A parent of 0 or less is written as NULL, as well as null itself, so setParentWellID(0)
        // or an XML value of 0 both clear the link.
        if (parentWellID == null || parentWellID <= 0) {
            ps.setNull(i++, Types.INTEGER);
        } else {
            ps.setInt(i++, parentWellID);
        }
        ps.setBoolean(i++, lithologyDepthsAreDrilled);
        // After 33 parameters this returns 34, the index where insert and store bind their audit
        // and key parameters.
        return i;
    }

    /** Inserts a new WELLS row for this header and returns its well_id. */
    public int insert(SBdb sbdb) throws SQLException {
        // 33 placeholders for COLUMNS plus 4 for the audit columns, 37 in all, which must match
        // bind's count.
        String sql = "INSERT INTO " + sbdb.DBTableName("WELLS") + " (" + COLUMNS
                + ",creator,created,modifier,modified) VALUES (" + "?,".repeat(33) + "?,?,?,?)";
        Timestamp now = new Timestamp(System.currentTimeMillis());
        // RETURN_GENERATED_KEYS lets the database assign well_id; the first generated key becomes
        // this header's id.
        try (PreparedStatement ps = sbdb.getDatabase().prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
            int i = bind(ps);
            ps.setInt(i++, sbdb.getUserID());
            ps.setTimestamp(i++, now);
            ps.setInt(i++, sbdb.getUserID());
            ps.setTimestamp(i, now);
            ps.executeUpdate();
            try (ResultSet rs = ps.getGeneratedKeys()) {
                rs.next();
                wellID = rs.getInt(1);
            }
        }
        // The in-memory audit gets the same user and timestamp as the row just written.
        creator = modifier = sbdb.getUserID();
        created = modified = now;
        // Remembering the database is what lets getWellListIDs query for a newly inserted well.
        this.sbdb = sbdb;
        return wellID;
    }

    /** Writes this header over the WELLS row of its well. */
    public void store(SBdb sbdb) throws SQLException {
        // replace turns "well_name,well_altname,…,lith_drilled" into
        // "well_name=?,well_altname=?,…,lith_drilled", and the appended "=?" completes the last
        // column. Parameters 34 and 35 are modifier and modified, and 36 is well_id; creator and
        // created are left unchanged.
        String sql = "UPDATE " + sbdb.DBTableName("WELLS") + " SET "
                + COLUMNS.replace(",", "=?,") + "=?,modifier=?,modified=? WHERE well_id=?";
        Timestamp now = new Timestamp(System.currentTimeMillis());
        try (PreparedStatement ps = sbdb.getDatabase().prepareStatement(sql)) {
            int i = bind(ps);
            ps.setInt(i++, sbdb.getUserID());
            ps.setTimestamp(i++, now);
            // wellID must already name the row; if no row has this id, the UPDATE changes nothing
            // and no error is raised.
            ps.setInt(i, wellID);
            ps.executeUpdate();
        }
        modifier = sbdb.getUserID();
        modified = now;
    }

    /** Reads the header of one well. */
    public static WellHeader load(SBdb sbdb, int wellID) throws SQLException, SBException {
        String sql = "SELECT * FROM " + sbdb.DBTableName("WELLS") + " WHERE well_id=?";
        try (PreparedStatement ps = sbdb.getDatabase().prepareStatement(sql)) {
            ps.setInt(1, wellID);
            try (ResultSet rs = ps.executeQuery()) {
                // A missing row raises MissingWellException rather than returning null.
                if (!rs.next()) {
                    throw new MissingWellException(wellID);
                }
                WellHeader h = read(rs);
                h.sbdb = sbdb;
                return h;
            }
        }
    }

    /** IDs of the well lists the well is a member of (WELLIST_MBR). */
    public List<Integer> getWellListIDs() {
        List<Integer> ids = new ArrayList<>();
        // Headers without a database answer an empty list instead of querying.
        if (sbdb == null || sbdb.getDatabase() == null) {
            return ids;
        }
        String sql = "SELECT wellist_id FROM " + sbdb.DBTableName("WELLIST_MBR") + " WHERE well_id=?";
        try (PreparedStatement ps = sbdb.getDatabase().prepareStatement(sql)) {
            ps.setInt(1, wellID);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    ids.add(rs.getInt(1));
                }
            }
        } catch (SQLException e) {
            // The method declares no checked exception, so a database error leaves it as the
            // unchecked exception that withoutRollback builds.
            throw model3.exception.SuppressedSQLException.withoutRollback(e);
        }
        return ids;
    }

    /**
     * Each call runs the WELLIST_MBR query again.
     */
    public boolean isWellListMember(int wellListID) throws SQLException {
        return getWellListIDs().contains(wellListID);
    }

    /** The distinct, non-blank countries of the database's wells, sorted. */
    public static List<String> getCountries(SBdb sbdb) throws SQLException {
        List<String> list = new ArrayList<>();
        // Both NULL and empty countries are filtered out; the sort order is the database's ORDER
        // BY collation.
        String sql = "SELECT DISTINCT country FROM " + sbdb.DBTableName("WELLS")
                + " WHERE country IS NOT NULL AND country<>'' ORDER BY country";
        try (Statement stmt = sbdb.getDatabase().createStatement(); ResultSet rs = stmt.executeQuery(sql)) {
            while (rs.next()) {
                list.add(rs.getString(1));
            }
        }
        return list;
    }

    /** True when the database holds a wells master table (WELLS_MASTER) to take headers from. */
    public static boolean hasMaster(SBdb sbdb, String table) throws SQLException {
        Connection con = sbdb.getDatabase();
        if (con == null) {
            return false;
        }
        DatabaseMetaData md = con.getMetaData();
        // Table-name matching in JDBC metadata can be case-sensitive, so the exact spelling is
        // tried first and then the lower-case one.
        try (ResultSet rs = md.getTables(null, null, table, null)) {
            if (rs.next()) {
                return true;
            }
        }
        try (ResultSet rs = md.getTables(null, null, table.toLowerCase(), null)) {
            return rs.next();
        }
    }

    /**
     * Fills the header fields from the wells master row with the same well code, if there is a
     * master and such a row. Answers whether a master row was found.
     */
    public static boolean updateFromMaster(SBdb sbdb, WellHeader header) throws SQLException {
        // A blank well code answers false without querying, because it could not match a master
        // row.
        if (!hasMaster(sbdb, "WELLS_MASTER") || header.getWellCode().isEmpty()) {
            return false;
        }
        String sql = "SELECT * FROM " + sbdb.DBTableName("WELLS_MASTER") + " WHERE well_code=?";
        try (PreparedStatement ps = sbdb.getDatabase().prepareStatement(sql)) {
            ps.setString(1, header.getWellCode());
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next()) {
                    return false;
                }
                // read expects the master row to carry every column it names, including well_id
                // and the audit columns, but only the editable values are taken from it.
                WellHeader m = read(rs);
                // The parent is saved and restored around the copy, so a master row cannot change
                // which well this one hangs under.
                Integer parent = header.parentWellID;
                // copyValuesFrom leaves this header's wellID and audit fields as they were.
                header.copyValuesFrom(m);
                header.parentWellID = parent;
                return true;
            }
        }
    }

    /**
     * Takes this well's header from the wells master (see {@link #updateFromMaster(SBdb, WellHeader)})
     * and, when store is set and a master row was found, writes it to the well's row.
     */
    public boolean updateFromMaster(SBdb sbdb, boolean store, int wellID) throws SQLException {
        // The id is set before the lookup so that store, if it runs, updates the given well's row.
        this.wellID = wellID;
        boolean found = updateFromMaster(sbdb, this);
        // Nothing is written when no master row matched or when store is false; the header is
        // still changed in memory in the second case.
        if (found && store) {
            store(sbdb);
        }
        return found;
    }

    /** Copies every field of another header into this one. */
    public void copyFrom(WellHeader o) {
        // Everything copyValuesFrom copies, plus the id and audit fields; the database reference
        // is not copied.
        wellID = o.wellID;
        copyValuesFrom(o);
        creator = o.creator;
        created = o.created;
        modifier = o.modifier;
        modified = o.modified;
    }

    /** Copies the editable values of another header (not its well ID or audit) into this one. */
    public void copyValuesFrom(WellHeader o) {
        // The copied values are plain assignments, so both headers then refer to the same Color
        // and LocalDate objects.
        wellName = o.wellName;
        wellAltName = o.wellAltName;
        wellCode = o.wellCode;
        sectionType = o.sectionType;
        units = o.units;
        ocs = o.ocs;
        operator = o.operator;
        client = o.client;
        country = o.country;
        county = o.county;
        locState = o.locState;
        field = o.field;
        basin = o.basin;
        area = o.area;
        geoDatum = o.geoDatum;
        gridX = o.gridX;
        gridY = o.gridY;
        utmZone = o.utmZone;
        lat_dec = o.lat_dec;
        long_dec = o.long_dec;
        datum = o.datum;
        rotaryTableElevation = o.rotaryTableElevation;
        seaLevel = o.seaLevel;
        seaBed = o.seaBed;
        kickOff = o.kickOff;
        terminalDepth = o.terminalDepth;
        spudDate = o.spudDate;
        completionDate = o.completionDate;
        description = o.description;
        colour = o.colour;
        defaultChartScale = o.defaultChartScale;
        parentWellID = o.parentWellID;
        lithologyDepthsAreDrilled = o.lithologyDepthsAreDrilled;
    }

    /** A detached copy for editing. */
    public WellHeader getWellHeaderCopy() {
        // The copy has no database, so getWellListIDs on it answers empty.
        WellHeader h = new WellHeader();
        h.copyFrom(this);
        return h;
    }

    /**
     * The header as the Well element of a workspace file: one attribute for each field that is
     * set (the audit fields and the database are left out).
     */
    public org.jdom2.Element toXML() {
        org.jdom2.Element e = new org.jdom2.Element("Well");
        try {
            // Attribute names are the Java field names, for example "wellName" or "lat_dec", so
            // renaming a field changes the file format.
            for (java.lang.reflect.Field f : xmlFields()) {
                Object v = f.get(this);
                // Null fields are left out and read back as null; empty strings are still written,
                // as empty attributes.
                if (v == null) {
                    continue;
                }
                // Enum values are written as constant names for Enum.valueOf, colours as 24-bit
                // RGB integers, and everything else through toString, which gives dates in ISO
                // form for LocalDate.parse.
                String text = v instanceof Enum<?> en ? en.name()
                        : v instanceof Color c ? Integer.toString(c.getRGB() & 0xFFFFFF) : v.toString();
                e.setAttribute(f.getName(), text);
            }
        } catch (IllegalAccessException ex) {
            throw new IllegalStateException(ex);
        }
        return e;
    }

    /** A header read from a Well element written by {@link #toXML()}; unknown attributes are ignored. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static WellHeader fromXML(org.jdom2.Element e) {
        WellHeader h = new WellHeader();
        try {
            for (java.lang.reflect.Field f : xmlFields()) {
                // A missing attribute leaves the new header's default, for example "" for text,
                // metres for units and ROTARY_TABLE for the datum.
                String text = e.getAttributeValue(f.getName());
                if (text == null) {
                    continue;
                }
                Class<?> t = f.getType();
                Object v;
                if (t == String.class) {
                    v = text;
                } else if (t == int.class || t == Integer.class) {
                    // Malformed numbers, dates or enum names throw their parse exceptions out of
                    // this method; only IllegalAccessException is caught.
                    v = Integer.valueOf(text);
                } else if (t == double.class || t == Double.class) {
                    v = Double.valueOf(text);
                } else if (t == Float.class) {
                    v = Float.valueOf(text);
                } else if (t == boolean.class) {
                    v = Boolean.valueOf(text);
                } else if (t == LocalDate.class) {
                    v = LocalDate.parse(text);
                } else if (t == Color.class) {
                    // The integer carries no alpha byte, so the colour comes back opaque.
                    v = new Color(Integer.parseInt(text));
                } else if (t.isEnum()) {
                    v = Enum.valueOf((Class<Enum>) t, text);
                } else {
                    // Fields of any other type are skipped and keep their defaults.
                    continue;
                }
                // Assigning to private fields works without setAccessible because the calling
                // class is the one declaring them. The setters are bypassed, so no null mapping is
                // applied.
                f.set(h, v);
            }
        } catch (IllegalAccessException ex) {
            throw new IllegalStateException(ex);
        }
        return h;
    }

    private static List<java.lang.reflect.Field> xmlFields() {
        List<java.lang.reflect.Field> list = new ArrayList<>();
        // Leaves out statics, the database, the two Date audit fields and creator and modifier;
        // wellID is kept, so the XML carries the id.
        for (java.lang.reflect.Field f : WellHeader.class.getDeclaredFields()) {
            if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) || f.getType() == SBdb.class
                    || f.getType() == java.util.Date.class || f.getName().equals("creator") || f.getName().equals("modifier")) {
                continue;
            }
            list.add(f);
        }
        return list;
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    /**
     * wasNull keeps a NULL column as null rather than the 0.0 that getDouble answers.
     */
    private static Double getDouble(ResultSet rs, String col) throws SQLException {
        double d = rs.getDouble(col);
        return rs.wasNull() ? null : d;
    }

    private static void setDouble(PreparedStatement ps, int i, Double d) throws SQLException {
        if (d == null) {
            ps.setNull(i, Types.DOUBLE);
        } else {
            ps.setDouble(i, d);
        }
    }

    public int getWellID() {
        return wellID;
    }

    public void setWellID(int wellID) {
        this.wellID = wellID;
    }

    public String getWellName() {
        return wellName;
    }

    public void setWellName(String wellName) {
        this.wellName = nz(wellName);
    }

    public String getWellAltName() {
        return wellAltName;
    }

    /** The alternative name; with useNameIfEmpty a blank one falls back to the well name. */
    public String getWellAltName(boolean useNameIfEmpty) {
        // isBlank treats whitespace-only alternative names as empty too.
        return useNameIfEmpty && wellAltName.isBlank() ? wellName : wellAltName;
    }

    public void setWellAltName(String wellAltName) {
        this.wellAltName = nz(wellAltName);
    }

    public String getWellCode() {
        return wellCode;
    }

    public void setWellCode(String wellCode) {
        this.wellCode = nz(wellCode);
    }

    /** "name (code)", or the name alone when there is no code. */
    public String getWellNameString() {
        // Name "A-1" with code "X1" gives "A-1 (X1)"; with an empty code, or a code equal to
        // "A-1", it gives "A-1" alone.
        return wellCode.isEmpty() || wellCode.equals(wellName) ? wellName : wellName + " (" + wellCode + ")";
    }

    public SectionType getSectionType() {
        return sectionType;
    }

    public void setSectionType(SectionType sectionType) {
        this.sectionType = sectionType;
    }

    /** 'W' for a well, 'O' for an outcrop. */
    public char getType() {
        // Falls back to 'W' when no section type is set.
        return sectionType == null ? 'W' : sectionType.getType();
    }

    public DepthUnits getUnits() {
        return units;
    }

    public DepthUnits getDepthUnits() {
        return units;
    }

    /** 'M' or 'F'. */
    public char getWellUnits() {
        return units == DepthUnits.F ? 'F' : 'M';
    }

    public void setUnits(DepthUnits units) {
        // Null becomes metres, so units is never null.
        this.units = units == null ? DepthUnits.M : units;
    }

    public String getOcs() {
        return ocs;
    }

    public void setOcs(String ocs) {
        this.ocs = nz(ocs);
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = nz(operator);
    }

    public String getClient() {
        return client;
    }

    public void setClient(String client) {
        this.client = nz(client);
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = nz(country);
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = nz(county);
    }

    public String getLocState() {
        return locState;
    }

    public void setLocState(String locState) {
        this.locState = nz(locState);
    }

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = nz(field);
    }

    public String getBasin() {
        return basin;
    }

    public void setBasin(String basin) {
        this.basin = nz(basin);
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = nz(area);
    }

    public String getGeoDatum() {
        return geoDatum;
    }

    public void setGeoDatum(String geoDatum) {
        this.geoDatum = nz(geoDatum);
    }

    public double getGridX() {
        return gridX;
    }

    public void setGridX(Double gridX) {
        // gridX and gridY are primitives, so null becomes 0.0 and "unknown" cannot be told apart
        // from zero.
        this.gridX = gridX == null ? 0.0 : gridX;
    }

    public double getGridY() {
        return gridY;
    }

    public void setGridY(Double gridY) {
        this.gridY = gridY == null ? 0.0 : gridY;
    }

    public String getUtmZone() {
        return utmZone;
    }

    public void setUtmZone(String utmZone) {
        this.utmZone = nz(utmZone);
    }

    public Double getLat_dec() {
        return lat_dec;
    }

    public void setLat_dec(Double lat_dec) {
        this.lat_dec = lat_dec;
    }

    public Double getLong_dec() {
        return long_dec;
    }

    public void setLong_dec(Double long_dec) {
        this.long_dec = long_dec;
    }

    /** True when both latitude and longitude are known. */
    public boolean hasLocation() {
        // Both values must be set; a header with only one of them has no location.
        return lat_dec != null && long_dec != null;
    }

    public DegreesMinutesSecondsCoordinate getLatitudeCoordinate() {
        // For example, -12.5 splits into 12 degrees, 30 minutes and 0 seconds with 'S'.
        return lat_dec == null ? null : DegreesMinutesSecondsCoordinate.fromDecimal(lat_dec, 'N', 'S');
    }

    public DegreesMinutesSecondsCoordinate getLongitudeCoordinate() {
        // Negative longitudes get 'W' and others 'E'; -3.25 gives 3 degrees, 15 minutes and 0
        // seconds with 'W'.
        return long_dec == null ? null : DegreesMinutesSecondsCoordinate.fromDecimal(long_dec, 'E', 'W');
    }

    public WellDatum getDatum() {
        return datum;
    }

    public void setDatum(WellDatum datum) {
        // Null becomes ROTARY_TABLE, matching the default of a new header.
        this.datum = datum == null ? WellDatum.ROTARY_TABLE : datum;
    }

    public Double getRotaryTableElevation() {
        return rotaryTableElevation;
    }

    public void setRotaryTableElevation(Double rotaryTableElevation) {
        this.rotaryTableElevation = rotaryTableElevation;
    }

    /** The rotary table elevation in metres, 0 when unknown. */
    public double getRTEValue() {
        return rotaryTableElevation == null ? 0.0 : rotaryTableElevation;
    }

    public Double getSeaLevel() {
        return seaLevel;
    }

    public void setSeaLevel(Double seaLevel) {
        this.seaLevel = seaLevel;
    }

    public Double getSeaBed() {
        return seaBed;
    }

    public void setSeaBed(Double seaBed) {
        this.seaBed = seaBed;
    }

    /** The sea bed depth in metres, 0 when unknown. */
    public double getSBValue() {
        return seaBed == null ? 0.0 : seaBed;
    }

    public Double getKickOff() {
        return kickOff;
    }

    public Double getKicko() {
        return kickOff;
    }

    /** The kick-off depth in metres, 0 when unknown. */
    public double getKickoValue() {
        return kickOff == null ? 0.0 : kickOff;
    }

    public void setKickOff(Double kickOff) {
        this.kickOff = kickOff;
    }

    public Double getTerminalDepth() {
        return terminalDepth;
    }

    public Double getTD() {
        return terminalDepth;
    }

    public void setTerminalDepth(Double terminalDepth) {
        this.terminalDepth = terminalDepth;
    }

    public LocalDate getSpudDate() {
        return spudDate;
    }

    public void setSpudDate(LocalDate spudDate) {
        this.spudDate = spudDate;
    }

    public LocalDate getCompletionDate() {
        return completionDate;
    }

    public void setCompletionDate(LocalDate completionDate) {
        this.completionDate = completionDate;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = nz(description);
    }

    public Color getColour() {
        return colour;
    }

    public void setColour(Color colour) {
        this.colour = colour;
    }

    public Float getDefaultChartScale() {
        return defaultChartScale;
    }

    /** The header's default chart scale, 0 when none was entered (chart generation then derives one). */
    public Float getDefaultScale() {
        return defaultChartScale == null ? 0f : defaultChartScale;
    }

    public void setDefaultChartScale(Float defaultChartScale) {
        this.defaultChartScale = defaultChartScale;
    }

    /** The parent well of a sidetrack, 0 when the well has none (the well list tests {@code > 0}). */
    public Integer getParentWellID() {
        return parentWellID == null ? 0 : parentWellID;
    }

    public void setParentWellID(Integer parentWellID) {
        this.parentWellID = parentWellID;
    }

    public boolean lithologyDepthsAreDrilled() {
        return lithologyDepthsAreDrilled;
    }

    public void setLithologyDepthsAreDrilled(Boolean drilled) {
        // Null counts as false, because the field is a primitive.
        this.lithologyDepthsAreDrilled = drilled != null && drilled;
    }

    /** Sets whether lithology depths are drilled (true) or logged depths and writes it. */
    public void updateLithologyDepths(SBdb sbdb, boolean drilled) throws SQLException {
        // The field changes before the UPDATE runs, so it stays changed even if the write throws.
        // Only lith_drilled is written, and neither modifier nor modified is touched.
        lithologyDepthsAreDrilled = drilled;
        String sql = "UPDATE " + sbdb.DBTableName("WELLS") + " SET lith_drilled=? WHERE well_id=?";
        try (PreparedStatement ps = sbdb.getDatabase().prepareStatement(sql)) {
            ps.setBoolean(1, drilled);
            ps.setInt(2, wellID);
            ps.executeUpdate();
        }
    }

    public int getCreator() {
        return creator;
    }

    public java.util.Date getCreated() {
        return created;
    }

    public int getModifier() {
        return modifier;
    }

    public java.util.Date getModified() {
        return modified;
    }

    @Override
    public String toString() {
        // Shows the same text as getWellNameString, for example "A-1 (X1)".
        return getWellNameString();
    }
}
