package model3;

import com.stratadata.model3.Discipline;
import com.stratadata.model3.event.EventContext;
import com.stratadata.model3.event.EventType;
import java.awt.Color;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import util.status.SbugsStatus;

/**
 * An event of the event dictionary (row of EVENTDIC), usually the top and/or base of a taxon's
 * range. Which types (top, base, single) an event may be picked as is kept with it.
 */
public class SBEvent implements Comparable<SBEvent> {

    public static final Color STORED = SbugsStatus.STORED;
    public static final Color NOTSTORED = SbugsStatus.NOTSTORED;

    /** A composite standard holding an event. */
    public static class CmpstdEventQueryResult {
        public int stdID;
        public String stdName;
        public EventType type;
        public double csu;
    }

    private final SBdb db;
    private int evID;
    private String name;
    private Taxon taxon;
    private String abr;
    private String evDesc;
    private boolean generate;
    private Discipline disc;
    private String evTypes;
    private SBEvent link;
    private Color status;
    /**
     * -1 means not yet counted.
     */
    private int noccs = -1;

    SBEvent(SBdb db, int evID, Builder b) {
        this.db = db;
        this.evID = evID;
        set(b);
    }

    void set(Builder b) {
        this.name = b.name;
        this.taxon = b.taxon;
        this.abr = b.abr;
        this.evDesc = b.evDesc;
        this.generate = b.generate;
        // Without a discipline of its own, the event takes its taxon's.
        this.disc = b.disc != null ? b.disc : b.taxon != null ? b.taxon.getDisc() : null;
        this.evTypes = b.evTypes;
    }

    static String[] columns() {
        return new String[]{"ev_name", "spec_id", "abr", "ev_desc", "generate", "disc", "ev_types"};
    }

    Object[] values() {
        // Same order as columns(): a null spec_id without a taxon, and the discipline stored as
        // one character.
        return new Object[]{name, taxon == null ? null : taxon.getSpecID(), abr, evDesc, generate,
            disc == null ? null : String.valueOf(disc.getChar()), evTypes};
    }

    /** An event read from a row of EVENTDIC. */
    static SBEvent read(SBdb db, ResultSet rs) throws SQLException {
        Builder b = new Builder().name(rs.getString("ev_name")).isGenerate(rs.getBoolean("generate"));
        b.abr = rs.getString("abr");
        b.evDesc = rs.getString("ev_desc");
        b.disc = IGDScheme.discipline(rs.getString("disc"));
        // A null column reads as "TBS", the Builder's default.
        b.evTypes = rs.getString("ev_types") == null ? "TBS" : rs.getString("ev_types");
        int specID = rs.getInt("spec_id");
        // getInt gives 0 for SQL NULL, hence the wasNull check; a taxon that isn't found also
        // leaves the event without one.
        if (!rs.wasNull()) {
            b.taxon = db.getTaxonService().findTaxon(specID).orElse(null);
        }
        return new SBEvent(db, rs.getInt("ev_id"), b);
    }

    public int getEvID() {
        return evID;
    }

    public String getName() {
        return name;
    }

    /** Name as the dictionary shows it: name, with the abbreviation when there is one. */
    public String getDictionaryName() {
        return abr == null || abr.isEmpty() ? name : name + " (" + abr + ")";
    }

    public Taxon getTaxon() {
        return taxon;
    }

    public int getSpecID() {
        return taxon == null ? 0 : taxon.getSpecID();
    }

    public String getAbr() {
        return abr;
    }

    public String getEvDesc() {
        return evDesc;
    }

    public boolean isGenerate() {
        return generate;
    }

    /** Thrown when a taxon's events would have more than one generated event. */
    public static class GenerateUniqueException extends Exception {
        public GenerateUniqueException(String message) {
            super(message);
        }
    }

    /**
     * Marks the event as the one generated for its taxon, or unmarks it, and stores it. A taxon
     * has at most one generated event.
     */
    public void setGenerate(boolean generate) throws SQLException, GenerateUniqueException {
        if (generate && taxon != null) {
            for (SBEvent e : db.getSBEvents(taxon.getSpecID())) {
                // Skips both this object and another copy of the same row.
                if (e != this && e.evID != evID && e.generate) {
                    throw new GenerateUniqueException(name + ": " + e.name + " is already generated for " + taxon);
                }
            }
        }
        // Unmarking needs no check. The field changes through the database update, not here.
        db.updateSBEvent(this, Builder.copyOf(this).isGenerate(generate));
    }

    public Discipline getDisc() {
        return disc;
    }

    public boolean hasEvType(EventType type) {
        // Null types allow no type.
        return evTypes != null && evTypes.indexOf(type.getChar()) >= 0;
    }

    /**
     * Prefix of an event type in wells (e.g. FDO, the first downhole occurrence, for the top of a
     * taxon) or in schemes (LAD, the last appearance datum, for the top). Single events and
     * events without a taxon have none. With brackets the prefix is put in brackets.
     */
    public String getPrefix(EventType type, EventContext context, boolean brackets) {
        // A null type has no prefix.
        if (taxon == null || type == null || type == EventType.SINGLE) {
            return "";
        }
        String p;
        if (context == EventContext.WELL) {
            // Any type but TOP, here BASE, takes the base prefix.
            p = type == EventType.TOP ? "FDO" : "LDO";
        } else {
            p = type == EventType.TOP ? "LAD" : "FAD";
        }
        return brackets ? "(" + p + ")" : p;
    }

    /** Prefixes of all the event's types in a context, e.g. "FDO/LDO". */
    public String getPrefix(EventContext context) {
        StringBuilder sb = new StringBuilder();
        // Types come in EventType order, and single events add nothing: types "TB" give "FDO/LDO".
        for (EventType t : EventType.values()) {
            if (hasEvType(t)) {
                String p = getPrefix(t, context, false);
                if (!p.isEmpty()) {
                    sb.append(sb.length() > 0 ? "/" : "").append(p);
                }
            }
        }
        return sb.toString();
    }

    /** Well and scheme prefixes together, e.g. "FDO/LDO (LAD/FAD)". */
    public String getCombinedPrefix() {
        String w = getPrefix(EventContext.WELL);
        String s = getPrefix(EventContext.SCHEME);
        return w.isEmpty() ? s : s.isEmpty() ? w : w + " (" + s + ")";
    }

    /** The name of a type of the event: prefix (well context), name, abbreviation, description as asked. */
    public String toString(EventType type, boolean withPrefix, boolean withAbr, boolean withDesc) {
        StringBuilder sb = new StringBuilder();
        String p = withPrefix ? getPrefix(type, EventContext.WELL, false) : "";
        if (!p.isEmpty()) {
            sb.append(p).append(' ');
        }
        sb.append(name);
        if (withAbr && abr != null && !abr.isEmpty()) {
            sb.append(" (").append(abr).append(')');
        }
        if (withDesc && evDesc != null && !evDesc.isEmpty()) {
            sb.append(" - ").append(evDesc);
        }
        return sb.toString();
    }

    /** As toString(type, ...), with the prefixes of all types. */
    public String toString(boolean withPrefix, boolean withAbr, boolean withDesc, boolean unused) {
        String p = withPrefix ? getPrefix(EventContext.WELL) : "";
        // A null type gives no prefix to the inner call; the last parameter is not read.
        return (p.isEmpty() ? "" : p + " ") + toString(null, false, withAbr, withDesc);
    }

    public SBEvent getLink() {
        return link;
    }

    public void setLink(SBEvent link) {
        this.link = link;
    }

    /** The database event this workspace event matches: same taxon and name. */
    public SBEvent findLink(SBdb sbdb) throws SQLException {
        return findLink(sbdb, false);
    }

    /** As findLink; with byName the name alone decides. */
    public SBEvent findLink(SBdb sbdb, boolean byName) throws SQLException {
        for (SBEvent e : sbdb.getSBEvents(false)) {
            // Names match ignoring case; only whether both events have a taxon is compared, not
            // which taxon. The first match in getSBEvents order wins.
            if (e.name != null && e.name.equalsIgnoreCase(name)) {
                if (byName || (taxon == null) == (e.taxon == null)) {
                    return e;
                }
            }
        }
        return null;
    }

    public Color getStatus() {
        return status;
    }

    public void setStatus(Color status) {
        this.status = status;
    }

    /** Number of well events of this event; with reload the count is read again. */
    public int getNoccs(boolean reload) throws SQLException {
        if (reload || noccs < 0) {
            // 0 without a connection or for an unstored event; the count is kept until asked to
            // reload.
            noccs = db.isConnected() && evID > 0
                    ? InterpSql.count(db, "SELECT COUNT(*) FROM " + db.DBTableName("EVENTS") + " WHERE ev_id=?", evID) : 0;
        }
        return noccs;
    }

    public int getNcmpStdOccs() throws SQLException {
        // Not cached: counted again on every call.
        return InterpSql.count(db, "SELECT COUNT(*) FROM " + db.DBTableName("CMPSTDEV") + " WHERE ev_id=?", evID);
    }

    /** Number of chart correlation lines on this event (kept by the chart templates, not here). */
    public int getNcorrOccs() {
        return 0;
    }

    /** Wells, versions and samples at which the event is picked. */
    public List<WellOccQueryResult> getWellOccs() throws SQLException, util.SBException {
        List<WellOccQueryResult> list = new ArrayList<>();
        String sql = "SELECT e.well_id, e.interp_id, w.well_name, i.descrip, e.ev_type, e.smp_id FROM " + db.DBTableName("EVENTS") + " e, "
                + db.DBTableName("WELLS") + " w, " + db.DBTableName("INTERP") + " i WHERE e.ev_id=? AND w.well_id=e.well_id"
                + " AND i.interp_id=e.interp_id ORDER BY w.well_name, i.descrip";
        try (PreparedStatement ps = db.getDatabase().prepareStatement(sql)) {
            ps.setInt(1, evID);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    WellOccQueryResult r = new WellOccQueryResult();
                    r.wellID = rs.getInt(1);
                    r.interpID = rs.getInt(2);
                    r.wellName = rs.getString(3);
                    r.interpName = rs.getString(4);
                    // The first character of ev_type names the type.
                    r.type = EventType.getType(rs.getString(5).charAt(0));
                    // Reads the well's samples again for every row.
                    r.sample = sampleOf(r.wellID, rs.getInt(6));
                    list.add(r);
                }
            }
        }
        return list;
    }

    /** A well's sample of an id; null when the well can't be read. */
    private Sample sampleOf(int wellID, int sampID) throws SQLException, util.SBException {
        for (Sample s : db.getWell(wellID).getSamples()) {
            if (s.getSampID() == sampID) {
                return s;
            }
        }
        // The well has no sample of that id.
        return null;
    }

    /** Composite standards holding the event. */
    public List<CmpstdEventQueryResult> getCmpstdOccs() throws SQLException, util.SBException {
        List<CmpstdEventQueryResult> list = new ArrayList<>();
        String sql = "SELECT c.std_id, s.std_name, c.ev_type, c.csu FROM " + db.DBTableName("CMPSTDEV") + " c, "
                + db.DBTableName("CMPSTD") + " s WHERE c.ev_id=? AND s.std_id=c.std_id ORDER BY s.std_name";
        try (PreparedStatement ps = db.getDatabase().prepareStatement(sql)) {
            ps.setInt(1, evID);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    CmpstdEventQueryResult r = new CmpstdEventQueryResult();
                    r.stdID = rs.getInt(1);
                    r.stdName = rs.getString(2);
                    r.type = EventType.getType(rs.getString(3).charAt(0));
                    r.csu = rs.getDouble(4);
                    list.add(r);
                }
            }
        }
        return list;
    }

    /** Id of the event of a name, 0 when there is none. */
    public static int getSBEventSQL(SBdb db, String name) throws SQLException {
        try (PreparedStatement ps = db.getDatabase().prepareStatement(
                "SELECT ev_id FROM " + db.DBTableName("EVENTDIC") + " WHERE UPPER(ev_name)=UPPER(?)")) {
            ps.setString(1, name);
            try (ResultSet rs = ps.executeQuery()) {
                // The first row wins when several names are equal ignoring case.
                return rs.next() ? rs.getInt(1) : 0;
            }
        }
    }

    /** Events whose name matches a text (any case), "%" standing for any characters as in SQL LIKE; an empty text finds all. */
    public static List<SBEvent> search(SBdb db, String text) throws SQLException, util.SBException {
        if (!db.isConnected() && !db.isWorkspace()) {
            throw new util.SBException("No database to search.");
        }
        List<SBEvent> list = new ArrayList<>();
        StringBuilder regex = new StringBuilder();
        // Split with -1 keeps empty parts, so "AB%" gives AB.* and an empty text gives ".*". Each
        // part is quoted, so unlike LIKE an _ matches only itself. "ab%c" becomes \QAB\E.*\QC\E
        // and must match the whole name.
        for (String part : (text == null || text.isEmpty() ? "%" : text.toUpperCase()).split("%", -1)) {
            regex.append(regex.length() == 0 ? "" : ".*").append(java.util.regex.Pattern.quote(part));
        }
        // DOTALL lets .* span line breaks in names.
        java.util.regex.Pattern pattern = java.util.regex.Pattern.compile(regex.toString(), java.util.regex.Pattern.DOTALL);
        for (SBEvent e : db.getSBEvents(false)) {
            if (e.name != null && pattern.matcher(e.name.toUpperCase()).matches()) {
                list.add(e);
            }
        }
        return list;
    }

    /** Events of the given taxa. */
    public static List<SBEvent> search(SBdb db, int[] specIDs) throws SQLException, util.SBException {
        if (!db.isConnected() && !db.isWorkspace()) {
            throw new util.SBException("No database to search.");
        }
        List<SBEvent> list = new ArrayList<>();
        for (SBEvent e : db.getSBEvents(false)) {
            for (int id : specIDs) {
                // id > 0 keeps a 0 in specIDs from matching events without a taxon.
                if (e.getSpecID() == id && id > 0) {
                    list.add(e);
                    break;
                }
            }
        }
        return list;
    }

    @Override
    public String toString() {
        return name;
    }

    /** Values of a new or changed event. */
    public static class Builder {
        String name;
        Taxon taxon;
        String abr;
        String evDesc;
        boolean generate;
        Discipline disc;
        /**
         * All types are allowed by default.
         */
        String evTypes = "TBS";

        public Builder() {
        }

        public static Builder copyOf(SBEvent e) {
            Builder b = new Builder().name(e.name).taxon(e.taxon).isGenerate(e.generate).disc(e.disc);
            b.abr = e.abr;
            b.evDesc = e.evDesc;
            b.evTypes = e.evTypes;
            return b;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder taxon(Taxon taxon) {
            this.taxon = taxon;
            return this;
        }

        public Builder isGenerate(boolean generate) {
            this.generate = generate;
            return this;
        }

        public Builder disc(Discipline disc) {
            this.disc = disc;
            return this;
        }

        public Builder abr(String abr) {
            this.abr = abr;
            return this;
        }

        public Builder evDesc(String evDesc) {
            this.evDesc = evDesc;
            return this;
        }

        /** Allows or forbids a type; the prefixes are those of the standard (not stored per event). */
        public Builder setUpType(EventType type, boolean allowed, String wellPrefix, String schemePrefix) {
            String c = String.valueOf(type.getChar());
            // Removed before being added back, so each character appears at most once; the order
            // may change: allowing T in "TBS" gives "BST".
            evTypes = evTypes.replace(c, "");
            if (allowed) {
                evTypes = evTypes + c;
            }
            return this;
        }

        public String getName() {
            return name;
        }
    }

    /** Orders by name. */
    @Override
    public int compareTo(SBEvent o) {
        // String.valueOf turns a null name into "null", so comparing never throws.
        return String.valueOf(name).compareToIgnoreCase(String.valueOf(o.name));
    }

    /** Wells (of a project, 0 = all) where the event is picked in a version. */
    public List<WellOccQueryResult> getWellOccs(int interpID, int projectID) throws SQLException, util.SBException {
        List<WellOccQueryResult> list = new ArrayList<>();
        for (WellOccQueryResult r : getWellOccs()) {
            if (r.interpID != interpID) {
                continue;
            }
            // A well belongs to the project when it is in any of the project's well lists; this is
            // one query per pick.
            if (projectID > 0 && InterpSql.count(db, "SELECT COUNT(*) FROM " + db.DBTableName("WELLIST_MBR") + " m, "
                    + db.DBTableName("WELLIST") + " l WHERE m.wellist_id=l.wellist_id AND l.proj_id=? AND m.well_id=?",
                    projectID, r.wellID) == 0) {
                continue;
            }
            list.add(r);
        }
        return list;
    }

    /**
     * Age statistics of an event's picks: each pick's depth converted to an age through its
     * well's line of correlation. Answers {mean, median, number of wells}; zeros without ages.
     */
    public static double[] getAgeStats(SBdb db, EventType type, List<WellOccQueryResult> occs) throws SQLException, util.SBException {
        List<Double> ages = new ArrayList<>();
        if (occs != null) {
            for (WellOccQueryResult r : occs) {
                // A null type asks for all picks, and picks of unknown type are always kept.
                if (type != null && r.type != null && r.type != type) {
                    continue;
                }
                {
                    Well well = db.getWell(r.wellID);
                    WellInterp interp = well.getInterp(r.interpID);
                    // Picks without a line of correlation or a sample are skipped.
                    if (interp != null && interp.getLOC() != null && r.sample instanceof Sample s) {
                        // The second argument is true for every type but BASE, including null.
                        Double age = interp.getLOC().getAge(s.getDepth(), type != EventType.BASE);
                        if (age != null) {
                            ages.add(age);
                        }
                    }
                }
            }
        }
        if (ages.isEmpty()) {
            return new double[]{0, 0, 0};
        }
        ages.sort(null);
        double sum = 0;
        for (double a : ages) {
            sum += a;
        }
        int n = ages.size();
        // Four ages 10, 20, 30, 40 give a median of (20 + 30) / 2 = 25; with an odd count the
        // middle age is taken.
        double median = n % 2 == 1 ? ages.get(n / 2) : (ages.get(n / 2 - 1) + ages.get(n / 2)) / 2;
        // The third value counts the ages used, one per pick, so a well with two picks counts
        // twice.
        return new double[]{sum / n, median, n};
    }
}
