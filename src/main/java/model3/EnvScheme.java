package model3;

import java.awt.Color;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import javax.swing.JComboBox;

/**
 * A palaeoenvironment scheme (row of ENV_SCH): numbered classes (from 1) with a term, colour and
 * comment (rows of ENVSCHMBR). Palaeoenvironment intervals refer to classes by number.
 */
@SuppressWarnings("deprecation")
public class EnvScheme extends Observable implements Comparable<EnvScheme>, SBRestrictable {

    private final SBdb db;
    private int id;
    private String name;

    /**
     * These three lists are parallel and always the same length: index i holds class i + 1.
     */
    private final List<String> terms = new ArrayList<>();
    private final List<Color> colours = new ArrayList<>();
    private final List<String> comments = new ArrayList<>();
    private EnvScheme link;
    /**
     * Indexed by class number, so element 0 is unused.
     */
    private String[] linkTerms;
    /**
     * Index 0 holds the count of all intervals and index i the count for class i; null means not
     * read yet.
     */
    private int[] noccs;
    private Color status;

    EnvScheme(SBdb db, int id, String name) {
        this.db = db;
        this.id = id;
        this.name = name;
    }

    /** Adds class number getNClasses() + 1 (in memory). */
    void addClass(String term, Color colour, String comment) {
        terms.add(term);
        colours.add(colour);
        comments.add(comment);
    }

    /** Reads the classes from ENVSCHMBR. */
    void loadClasses() throws SQLException {
        terms.clear();
        colours.clear();
        comments.clear();
        // Class numbers are taken from the position in this order, so any gaps in class_no are
        // closed up when the scheme is stored again.
        String sql = "SELECT term, colour, comments FROM " + db.DBTableName("ENVSCHMBR") + " WHERE envsch_id=? ORDER BY class_no";
        try (PreparedStatement ps = db.getDatabase().prepareStatement(sql)) {
            ps.setInt(1, id);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    addClass(rs.getString(1), InterpSql.colour(rs, "colour"), rs.getString(3));
                }
            }
        }
    }

    /** Stores the scheme and its classes (a new row when it has no id yet). */
    void store() throws SQLException {
        // An id of 0 or less means the scheme is not stored yet. For a stored scheme, all classes
        // are deleted and written again, numbered 1 to n.
        if (id <= 0) {
            id = InterpSql.insert(db, "ENV_SCH", InterpSql.cols("sch_name"), name);
        } else {
            InterpSql.update(db, "ENV_SCH", InterpSql.cols("sch_name"), new Object[]{name}, InterpSql.cols("envsch_id"), id);
            InterpSql.delete(db, "ENVSCHMBR", InterpSql.cols("envsch_id"), id);
        }
        for (int i = 0; i < terms.size(); i++) {
            InterpSql.insert(db, "ENVSCHMBR", InterpSql.cols("envsch_id", "class_no", "term", "colour", "comments"),
                    id, i + 1, terms.get(i), InterpSql.rgb(colours.get(i)), comments.get(i));
        }
    }

    public int getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNClasses() {
        return terms.size();
    }

    /** Term of class i (from 1); "" for 0 or an unknown class. */
    public String getTerm(int i) {
        return i >= 1 && i <= terms.size() ? terms.get(i - 1) : "";
    }

    public Color getColour(int i) {
        return i >= 1 && i <= colours.size() ? colours.get(i - 1) : null;
    }

    public String getComment(int i) {
        return i >= 1 && i <= comments.size() ? comments.get(i - 1) : "";
    }

    /** Fills a combo with the terms (after a blank entry when withBlank) and selects class selected. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void fillCombo(JComboBox combo, int selected, boolean withBlank) {
        combo.removeAllItems();
        if (withBlank) {
            combo.addItem("");
        }
        for (String t : terms) {
            combo.addItem(t);
        }
        // With a blank first item, class i sits at index i; without one it sits at index i - 1.
        // Class 0 without a blank gives -1, which leaves the selection as the combo has it.
        int index = withBlank ? selected : selected - 1;
        if (index >= 0 && index < combo.getItemCount()) {
            combo.setSelectedIndex(index);
        }
    }



    // ---- usage ----

    private String usesClass() {
        // Binds id and then the class number five times. "? = 0" makes class 0 match every
        // interval; otherwise any of the four class columns may hold it.
        return " AND (? = 0 OR up=? OR ud=? OR lp=? OR ld=?)";
    }

    /** Number of intervals using class i (0 = any class). */
    public int getNoccs(int i) {
        if (noccs == null) {
            try {
                setDBOccs();
            } catch (SQLException e) {
                // A SQL failure surfaces here as an unchecked exception.
                throw new IllegalStateException(e);
            }
        }
        // A class outside the counts gives 0.
        return i >= 0 && i < noccs.length ? noccs[i] : 0;
    }

    /** Number of intervals of the scheme. */
    public int getNoccs() {
        return getNoccs(0);
    }

    public void resetNoccs() {
        noccs = null;
    }

    /** Reads the interval counts of every class. */
    public void setDBOccs() throws SQLException {
        // When not connected or not stored, every count is 0. The array is still made, so the
        // query is not tried again until resetNoccs.
        noccs = new int[terms.size() + 1];
        if (!db.isConnected() || id <= 0) {
            return;
        }
        for (int i = 0; i <= terms.size(); i++) {
            // Runs n + 1 queries: one for the whole scheme and one per class.
            noccs[i] = InterpSql.count(db, "SELECT COUNT(*) FROM " + db.DBTableName("IGD_ENV") + " WHERE envsch_id=?" + usesClass(),
                    id, i, i, i, i, i);
        }
    }

    /** Wells and versions with intervals using class i (0 = any class). */
    public List<String> getOccs(int i) throws SQLException {
        List<String> list = new ArrayList<>();
        String sql = "SELECT DISTINCT w.well_name, p.descrip FROM " + db.DBTableName("IGD_ENV") + " e, " + db.DBTableName("WELLS")
                + " w, " + db.DBTableName("INTERP") + " p WHERE e.envsch_id=? AND w.well_id=e.well_id AND p.interp_id=e.interp_id"
                + " AND (? = 0 OR e.up=? OR e.ud=? OR e.lp=? OR e.ld=?) ORDER BY w.well_name, p.descrip";
        try (PreparedStatement ps = db.getDatabase().prepareStatement(sql)) {
            InterpSql.bind(ps, id, i, i, i, i, i);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    list.add(rs.getString(1) + " (" + rs.getString(2) + ")");
                }
            }
        }
        return list;
    }

    /** Number of analysis headers that use the scheme. */
    public int getNAnalyHdrOccs() throws SQLException {
        return InterpSql.count(db, "SELECT COUNT(*) FROM " + db.DBTableName("ANALY_HDR") + " WHERE envsch_id=?", id);
    }

    // ---- linking to another scheme ----

    public EnvScheme getLink() {
        return link;
    }

    /** Links this scheme to another; classes of the same term are linked to each other. */
    public void setLink(EnvScheme link) {
        this.link = link;
        // Sized for the classes present now. Terms are matched ignoring case, the last match wins,
        // and the linked scheme's own spelling is kept.
        linkTerms = new String[terms.size() + 1];
        if (link != null) {
            for (int i = 1; i <= terms.size(); i++) {
                for (int j = 1; j <= link.getNClasses(); j++) {
                    if (link.getTerm(j).equalsIgnoreCase(getTerm(i))) {
                        linkTerms[i] = link.getTerm(j);
                    }
                }
            }
        }
    }

    /** Term of the linked scheme that class i is linked to, or null. */
    public String getLinkTerm(int i) {
        return linkTerms == null || i < 1 || i >= linkTerms.length ? null : linkTerms[i];
    }

    public void setLinkTerm(int i, String term) {
        if (linkTerms == null) {
            linkTerms = new String[terms.size() + 1];
        }
        // i must be below the number of classes + 1 counted when the array was made.
        linkTerms[i] = term;
    }

    /** Class number in the linked scheme that class i is linked to; 0 when none. */
    public int getLinkTermIndex(int i) {
        String t = getLinkTerm(i);
        if (t == null || link == null) {
            return 0;
        }
        for (int j = 1; j <= link.getNClasses(); j++) {
            // Exact match. Terms set by setLink carry the linked scheme's spelling, but a term
            // from setLinkTerm must match exactly.
            if (link.getTerm(j).equals(t)) {
                return j;
            }
        }
        return 0;
    }

    public Color getLinkColour(int i) {
        // An unlinked class gives index 0, for which getColour answers null.
        return link == null ? null : link.getColour(getLinkTermIndex(i));
    }

    public String getLinkComment(int i) {
        return link == null ? null : link.getComment(getLinkTermIndex(i));
    }

    /**
     * Moves every interval of this scheme to the linked scheme, each class number replaced by the
     * number of the class it is linked to. Answers the number of intervals moved.
     */
    public int reassignFromLink() throws SQLException {
        // All rows are read before any update, so the result set is closed before the table is
        // written. The link must be set.
        List<int[]> rows = new ArrayList<>();
        String sql = "SELECT env_id, up, ud, lp, ld, qual FROM " + db.DBTableName("IGD_ENV") + " WHERE envsch_id=?";
        try (PreparedStatement ps = db.getDatabase().prepareStatement(sql)) {
            ps.setInt(1, id);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    rows.add(new int[]{rs.getInt(1), rs.getInt(2), rs.getInt(3), rs.getInt(4), rs.getInt(5), rs.getInt(6)});
                }
            }
        }
        for (int[] r : rows) {
            // qual is mapped like the class columns. A class with no linked class becomes 0.
            InterpSql.update(db, "IGD_ENV", InterpSql.cols("envsch_id", "up", "ud", "lp", "ld", "qual"),
                    new Object[]{link.getID(), getLinkTermIndex(r[1]), getLinkTermIndex(r[2]), getLinkTermIndex(r[3]),
                        getLinkTermIndex(r[4]), getLinkTermIndex(r[5])}, InterpSql.cols("env_id"), r[0]);
        }
        return rows.size();
    }

    /** Takes the linked scheme's colours and comments for linked classes of the same term. */
    public void updateSchemeFromLink() throws util.SBException {
        if (link == null) {
            throw new util.SBException("Scheme " + name + " is not linked to a database scheme.");
        }
        for (int i = 1; i <= terms.size(); i++) {
            int j = getLinkTermIndex(i);
            if (j > 0) {
                // Only linked classes change, in memory only; store() writes them.
                colours.set(i - 1, link.getColour(j));
                comments.set(i - 1, link.getComment(j));
            }
        }
    }

    /** A copy of a (workspace) scheme stored in db. */
    public static EnvScheme createCopy(EnvScheme scheme, SBdb db) throws SQLException {
        // The copy has id 0, so store() inserts a new scheme. The counts and link are not copied.
        EnvScheme copy = new EnvScheme(db, 0, scheme.name);
        for (int i = 0; i < scheme.terms.size(); i++) {
            copy.addClass(scheme.terms.get(i), scheme.colours.get(i), scheme.comments.get(i));
        }
        copy.store();
        return copy;
    }

    public Color getStatus() {
        return status;
    }

    public void setStatus(Color status) {
        this.status = status;
    }

    @Override
    public void notifyObservers() {
        // Observable notifies only after setChanged, so every call reaches the observers.
        setChanged();
        super.notifyObservers();
    }

    @Override
    public String toString() {
        return name;
    }

    /** Orders by name. */
    @Override
    public int compareTo(EnvScheme o) {
        // A null name compares as "null".
        return String.valueOf(name).compareToIgnoreCase(String.valueOf(o.name));
    }

    /** Sets the interval count of class i (counts of a workspace scheme). */
    public void setNoccs(int i, int n) {
        if (noccs == null || noccs.length <= i) {
            // Grows the array to hold class i, keeping the counts already set.
            int[] a = new int[Math.max(i + 1, terms.size() + 1)];
            if (noccs != null) {
                System.arraycopy(noccs, 0, a, 0, noccs.length);
            }
            noccs = a;
        }
        noccs[i] = n;
    }

    @Override
    public String getAclType() {
        return "ENVSCH";
    }

    @Override
    public int getAclID() {
        return id;
    }

    @Override
    public SBdb getAclDatabase() {
        return db;
    }

    /** Replaces the name and classes (terms, colours, comments in class order) and stores them. */
    public void update(String name, List<String> terms, List<Color> colours, List<String> comments)
            throws SQLException, util.SBPermissionException {
        // Permission is checked only when connected; offline schemes are changed without a check.
        if (db.isConnected() && !canWrite(db, null)) {
            throw new util.SBPermissionException(getDeniedReason(db, "scheme", false));
        }
        this.name = name;
        this.terms.clear();
        this.colours.clear();
        this.comments.clear();
        for (int i = 0; i < terms.size(); i++) {
            // Missing colours become null and missing comments "".
            addClass(terms.get(i), i < colours.size() ? colours.get(i) : null, i < comments.size() ? comments.get(i) : "");
        }
        if (db.isConnected()) {
            store();
        }
        // Class numbers may have changed, so the counts are read again when next asked for.
        noccs = null;
    }
}
