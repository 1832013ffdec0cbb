/*
 * Holds one taxon's names, qualifiers and text fields, builds its display strings and sort keys,
 * and runs SQL look-ups and searches about taxa and their occurrences against the database it
 * carries. Genus-level names and the qualifiers of slots 0-3 live in the Genus object, the
 * species-level ones here, and the name builders join non-empty parts with single spaces through
 * app. The occurrence searches share the FROM clause of occurrenceFrom and the conditions of
 * occurrenceFilter, which adds placeholders and their arguments in step so taxaOf can bind them by
 * position. Registered listeners hear of changes only when a caller runs notifyListeners or
 * notifyDelete.
 */
package model3;

import com.stratadata.model3.Discipline;
import com.stratadata.model3.taxon.Category;
import com.stratadata.model3.taxon.Genus;
import com.stratadata.model3.taxon.Qualifier;
import java.awt.Color;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import model3.exception.SuppressedSQLException;
import model3.taxa.TaxonListener;
import util.SortEntry;
import util.status.SbugsStatus;

/**
 * A taxon (row of SPECIES): a genus, species and sub-species names, the qualifiers of slots 4-7
 * (species q1/q2, sub-species q1/q2), author, alphanumeric code, notes, reference and URL.
 * A taxon read from a database keeps that database for its occurrence, group and synonym look-ups.
 */
public class Taxon implements SortEntry, Comparable<Taxon> {

    /**
     * SORT_GENUS and SORT_SIPMCODE share the default branch of sort(taxa, order); only the
     * dictionary overload orders by code.
     */
    public enum SortOrder {
        SORT_SPECIES,
        SORT_GENUS,
        SORT_CATEGORY,
        SORT_SIPMCODE
    }

    /** Names of the occurrence types a matched donor taxon may be switched to. */
    public static final class OccType {
        public static final String REWORKED = "Reworked";
        public static final String CAVED = "Caved";
        public static final String QUESTIONABLE = "Questionable";

        private OccType() {
        }
    }

    /** Number of occurrences of a taxon in one well. */
    public static class TaxonWellOccTotal {
        private final int wellID;
        private final int nOcc;

        public TaxonWellOccTotal(int wellID, int nOcc) {
            this.wellID = wellID;
            this.nOcc = nOcc;
        }

        public int getWellID() {
            return wellID;
        }

        public int getNOcc() {
            return nOcc;
        }
    }

    /**
     * Colours taken from SbugsStatus for showing whether a taxon is stored.
     */
    public static final Color STORED = SbugsStatus.STORED;
    public static final Color NOTSTORED = SbugsStatus.NOTSTORED;

    /**
     * Static, so they set the defaults for every taxon at once; the shorter toString overloads
     * read them.
     */
    public static boolean includeAlphaInString = false;
    public static boolean includeAuthorInString = false;
    public static boolean includeCategoryInString = false;

    /**
     * Transient, so Java serialization leaves it out; a taxon without it gives 0 from count and ""
     * for an unknown donor string.
     */
    private transient SBdb db;
    private int specID;
    private Genus genus = new Genus();
    private String species = "";
    private String subSpecies = "";
    /**
     * Species-level qualifiers of slots 4-7, stored at index slot minus 4.
     */
    private final Qualifier[] quals = {new Qualifier(4), new Qualifier(5), new Qualifier(6), new Qualifier(7)};
    private String author = "";
    private String alphaCode = "";
    private String notes = "";
    private String reference = "";
    private String url = "";
    /**
     * copy shares this object with the copy instead of duplicating it.
     */
    private Audit audit = new Audit();
    private Taxon link;
    /**
     * Not carried over by copy, and neither is donorString.
     */
    private String donorOccType;
    private String donorString;
    /**
     * A copy-on-write list lets a listener deregister itself while the notify loops iterate.
     */
    private final List<TaxonListener> listeners = new CopyOnWriteArrayList<>();

    public Taxon() {
    }

    public Taxon(SBdb db, int specID) {
        this.db = db;
        this.specID = specID;
    }

    /** A copy with the same values and ID, no listeners and no link. */
    public static Taxon copy(Taxon t) {
        if (t == null) {
            return null;
        }
        Taxon c = new Taxon(t.db, t.specID);
        // Genus and qualifiers are duplicated, so editing them on the copy leaves the source
        // unchanged.
        c.genus = Genus.copy(t.genus);
        c.species = t.species;
        c.subSpecies = t.subSpecies;
        for (int i = 0; i < 4; i++) {
            c.quals[i] = t.quals[i].copy();
        }
        c.author = t.author;
        c.alphaCode = t.alphaCode;
        c.notes = t.notes;
        c.reference = t.reference;
        c.url = t.url;
        c.audit = t.audit;
        return c;
    }

    public Taxon getTaxonCopy() {
        return copy(this);
    }

    /** First letters lower case. */
    public static String toSpeciesCase(String s) {
        // Null stays null.
        return s == null ? null : s.toLowerCase();
    }

    public SBdb getDatabase() {
        return db;
    }

    public void setDatabase(SBdb db) {
        this.db = db;
    }

    public int getSpecID() {
        return specID;
    }

    public void setSpecID(int specID) {
        this.specID = specID;
    }

    public Genus getGenus() {
        return genus;
    }

    public void setGenus(Genus genus) {
        this.genus = genus;
    }

    public int getGenID() {
        // With no genus the genus ID is 0 and names are "".
        return genus == null ? 0 : genus.getGenID();
    }

    public String getGenusName() {
        return genus == null ? "" : genus.getGenusName();
    }

    public String getSubGenus() {
        return genus == null ? "" : genus.getSubGenus();
    }

    public String getCatMnem() {
        return genus == null ? "" : genus.getCategoryMnemonic();
    }

    public Discipline getDisc() {
        Category c = genus == null ? null : genus.getCategory();
        // A category with no discipline is looked up again by mnemonic through the category
        // service; when that finds nothing the result is null.
        if (c != null && c.getDiscipline() == null && db != null) {
            c = db.getCategoryService().findCategory(c.getMnemonic()).orElse(null);
        }
        return c == null ? null : c.getDiscipline();
    }

    public String getSpecies() {
        return species;
    }

    public void setSpecies(String species) {
        // Setters turn null into "", which keeps the name builders and equalsIgnoreCase in
        // equivalent free of null checks.
        this.species = species == null ? "" : species;
    }

    public String getSubSpecies() {
        return subSpecies;
    }

    public void setSubSpecies(String subSpecies) {
        this.subSpecies = subSpecies == null ? "" : subSpecies;
    }

    /**
     * Qualifier of name slot i: 0-3 genus q1/q2 and sub-genus q1/q2 (those of the genus), 4-7
     * species q1/q2 and sub-species q1/q2.
     */
    public Qualifier getQualifier(int i) {
        // Slots 0-7: below 4 the call goes to the genus, above that to quals[i - 4].
        return i < 4 ? genus.getQualifier(i) : quals[i - 4];
    }

    public void setQualifier(int i, Qualifier q) {
        if (i < 4) {
            genus.setQualifier(i, q);
        } else {
            // A null qualifier becomes an empty Qualifier for that slot, so quals holds no nulls.
            quals[i - 4] = q == null ? new Qualifier(i) : q;
        }
    }

    public Qualifier getQ1() {
        // getQ1 to getQ4 give slots 4 to 7, the species-level qualifiers, not those of the genus.
        return quals[0];
    }

    public Qualifier getQ2() {
        return quals[1];
    }

    public Qualifier getQ3() {
        return quals[2];
    }

    public Qualifier getQ4() {
        return quals[3];
    }

    public String getAuthor() {
        return author;
    }

    /** The author, led by a space when spaced (to follow a name); empty when there is none. */
    public String getAuthorString(boolean spaced) {
        if (author == null || author.isBlank()) {
            return "";
        }
        return spaced ? " " + author : author;
    }

    public void setAuthor(String author) {
        this.author = author == null ? "" : author;
    }

    public String getAlphaCode() {
        return alphaCode;
    }

    public void setAlphaCode(String alphaCode) {
        this.alphaCode = alphaCode == null ? "" : alphaCode;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes == null ? "" : notes;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference == null ? "" : reference;
    }

    public String getURL() {
        return url;
    }

    /**
     * Same value as getURL.
     */
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url == null ? "" : url;
    }

    public Audit getAudit() {
        return audit;
    }

    public void setAudit(Audit audit) {
        this.audit = audit;
    }

    public Taxon getLink() {
        return link;
    }

    public void setLink(Taxon link) {
        this.link = link;
    }

    /** The occurrence type that a matched workspace taxon's occurrences are switched to, or null. */
    public String getDonorOccType() {
        return donorOccType;
    }

    public void setDonorOccType(String donorOccType) {
        this.donorOccType = donorOccType;
    }

    /** The text this (workspace) taxon was read from, "" when not known. */
    public String getDonorString() {
        // Without a stored string, each call asks the database again; nothing is cached.
        if (donorString == null && db != null) {
            return db.getDonorString(specID);
        }
        return donorString == null ? "" : donorString;
    }

    public void setDonorString(String donorString) {
        this.donorString = donorString;
    }

    /** Same genus (with category), names and qualifiers. */
    public boolean equivalent(Taxon t) {
        if (t == null) {
            return false;
        }
        // Genus comparison goes to Genus.equivalent; names are compared ignoring case and
        // qualifiers with equals.
        if (genus == null ? t.genus != null : !genus.equivalent(t.genus, true)) {
            return false;
        }
        if (!species.equalsIgnoreCase(t.species) || !subSpecies.equalsIgnoreCase(t.subSpecies)) {
            return false;
        }
        for (int i = 0; i < 4; i++) {
            if (!quals[i].equals(t.quals[i])) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String getSortEntry() {
        // Empty parts still leave their spaces, so entries line up field by field; upper case
        // makes the key case-blind.
        return (getCatMnem() + " " + getGenusName() + " " + getSubGenus() + " " + species + " " + subSpecies).toUpperCase();
    }

    @Override
    public boolean isFuncEquivalent(SortEntry e) {
        return e instanceof Taxon t && equivalent(t);
    }

    // ---- listeners

    public void registerListener(TaxonListener l) {
        // A listener already in the list is not added a second time.
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public void deleteListener(TaxonListener l) {
        listeners.remove(l);
    }

    public void notifyListeners() {
        for (TaxonListener l : listeners) {
            l.onTaxonDetailsUpdated(this);
        }
    }

    public void notifyDelete() {
        for (TaxonListener l : listeners) {
            l.onTaxonDelete(this);
        }
    }

    // ---- names

    private String speciesPart() {
        StringBuilder sb = new StringBuilder();
        app(sb, quals[0].toString());
        app(sb, species);
        app(sb, quals[1].toString());
        // The sub-species slots appear only when there is a sub-species name or a qualifier on one
        // of its slots.
        if (!subSpecies.isEmpty() || quals[2].hasQuals() || quals[3].hasQuals()) {
            app(sb, quals[2].toString());
            app(sb, subSpecies);
            app(sb, quals[3].toString());
        }
        return sb.toString();
    }

    private static void app(StringBuilder sb, String s) {
        // Null or empty pieces are skipped, so missing parts never leave double or leading spaces.
        if (s != null && !s.isEmpty()) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(s);
        }
    }

    /** Name with the author, the alphanumeric code and the category mnemonic as asked. */
    public String toString(boolean showAuthor, boolean showAlpha, boolean showCategory) {
        // Order: category, genus, species part, author, then the code in brackets, e.g. alpha code
        // "AB12" ends the name with "[AB12]".
        StringBuilder sb = new StringBuilder();
        if (showCategory) {
            app(sb, getCatMnem());
        }
        app(sb, genus == null ? "" : genus.toString(false));
        app(sb, speciesPart());
        if (showAuthor) {
            app(sb, author);
        }
        if (showAlpha && alphaCode != null && !alphaCode.isEmpty()) {
            app(sb, "[" + alphaCode + "]");
        }
        return sb.toString();
    }

    public String toString(boolean showAuthor, boolean showCategory) {
        // The alpha code comes from the static default; the arguments choose author and category.
        return toString(showAuthor, includeAlphaInString, showCategory);
    }

    public String toString(boolean showAuthor) {
        return toString(showAuthor, includeAlphaInString, includeCategoryInString);
    }

    @Override
    public String toString() {
        return toString(includeAuthorInString, includeAlphaInString, includeCategoryInString);
    }

    /** The name with genus and species names in italics, followed by suffix. */
    public java.text.AttributedString toAttributedString(boolean showAuthor, boolean showAlpha, boolean showCategory, String suffix) {
        String name = toString(showAuthor, showAlpha, showCategory);
        java.text.AttributedString as = new java.text.AttributedString(name + (suffix == null ? "" : suffix));
        // Each name part gets italics only at its first occurrence in name, found with indexOf;
        // the suffix lies past name and is never italic.
        for (String part : new String[]{getGenusName(), getSubGenus(), species, subSpecies}) {
            if (part != null && !part.isEmpty()) {
                int at = name.indexOf(part);
                if (at >= 0) {
                    as.addAttribute(java.awt.font.TextAttribute.POSTURE, java.awt.font.TextAttribute.POSTURE_OBLIQUE, at, at + part.length());
                }
            }
        }
        return as;
    }

    /** Name with the genus abbreviated to its initial when abr, e.g. "G. species". */
    public String toGenString(boolean abr, boolean showCategory) {
        StringBuilder sb = new StringBuilder();
        if (showCategory) {
            app(sb, getCatMnem());
        }
        String g = getGenusName();
        // An empty genus stays empty even when abr, and app then leaves it out.
        app(sb, abr && !g.isEmpty() ? g.charAt(0) + "." : g);
        app(sb, speciesPart());
        return sb.toString();
    }

    // ---- sorting

    private static final java.util.Comparator<Taxon> BY_GENUS = java.util.Comparator
            .comparing(Taxon::getGenusName, String.CASE_INSENSITIVE_ORDER)
            .thenComparing(Taxon::getSubGenus, String.CASE_INSENSITIVE_ORDER)
            .thenComparing(Taxon::getSpecies, String.CASE_INSENSITIVE_ORDER)
            .thenComparing(Taxon::getSubSpecies, String.CASE_INSENSITIVE_ORDER);

    /** Sorts taxa: by species, by genus, by category then genus (SORT_SIPMCODE as by genus here). */
    public static void sort(List<Taxon> taxa, SortOrder order) {
        // Each ordering ends with BY_GENUS, so ties fall through to genus and names, all ignoring
        // case.
        switch (order) {
            case SORT_SPECIES:
                taxa.sort(java.util.Comparator.comparing(Taxon::getSpecies, String.CASE_INSENSITIVE_ORDER)
                        .thenComparing(Taxon::getSubSpecies, String.CASE_INSENSITIVE_ORDER).thenComparing(BY_GENUS));
                break;
            case SORT_CATEGORY:
                taxa.sort(java.util.Comparator.comparing(Taxon::getCatMnem, String.CASE_INSENSITIVE_ORDER).thenComparing(BY_GENUS));
                break;
            default:
                taxa.sort(BY_GENUS);
        }
    }

    /** As sort(taxa, order); SORT_SIPMCODE orders by the codes of dictionary dictID, taxa without one last. */
    public static void sort(List<Taxon> taxa, SortOrder order, int dictID) throws SQLException {
        if (order != SortOrder.SORT_SIPMCODE) {
            sort(taxa, order);
            return;
        }
        // Codes are fetched once per taxon before sorting, so the comparator runs no queries and
        // the SQLException can leave this method.
        java.util.Map<Taxon, Integer> codes = new java.util.HashMap<>();
        for (Taxon t : taxa) {
            Integer c = t.getSipmCode(dictID);
            // Taxa without a code get Integer.MAX_VALUE and sort after every coded taxon, then by
            // genus.
            codes.put(t, c == null ? Integer.MAX_VALUE : c);
        }
        taxa.sort(java.util.Comparator.comparing((Taxon t) -> codes.get(t)).thenComparing(BY_GENUS));
    }

    // ---- database look-ups

    /** The code of this taxon in numeric dictionary dictID, or null. */
    public Integer getSipmCode(int dictID) throws SQLException {
        // Uses the taxa connection of this taxon's database.
        try (PreparedStatement ps = con().prepareStatement("SELECT code FROM " + db.DBTableName("SIPMCODE") + " WHERE dict_id=? AND spec_id=?")) {
            ps.setInt(1, dictID);
            ps.setInt(2, specID);
            try (ResultSet rs = ps.executeQuery()) {
                // Null when the dictionary has no code for this taxon.
                return rs.next() ? rs.getInt(1) : null;
            }
        }
    }

    /** Stores (null: removes) the code of this taxon in dictionary dictID; a code used by another taxon is refused. */
    public void storeSipmCode(int dictID, Integer code) throws SQLException, util.SBException, util.SBPermissionException {
        // Permission is checked before any query.
        if (!SBRestrictable.canWrite(db)) {
            throw new util.SBPermissionException(SBRestrictable.getDeniedReason(false));
        }
        if (code != null) {
            // The check leaves out this taxon's own row, so storing its present code again is
            // accepted.
            try (PreparedStatement ps = con().prepareStatement("SELECT spec_id FROM " + db.DBTableName("SIPMCODE")
                    + " WHERE dict_id=? AND code=? AND spec_id<>?")) {
                ps.setInt(1, dictID);
                ps.setInt(2, code);
                ps.setInt(3, specID);
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) {
                        throw new util.SBException("SIPM code is not unique: " + code + " is used by taxon " + rs.getInt(1));
                    }
                }
            }
        }
        // Delete then insert replaces the old code; with a null code only the delete runs.
        try (PreparedStatement ps = con().prepareStatement("DELETE FROM " + db.DBTableName("SIPMCODE") + " WHERE dict_id=? AND spec_id=?")) {
            ps.setInt(1, dictID);
            ps.setInt(2, specID);
            ps.executeUpdate();
        }
        if (code != null) {
            try (PreparedStatement ps = con().prepareStatement("INSERT INTO " + db.DBTableName("SIPMCODE") + " (dict_id, spec_id, code) VALUES (?,?,?)")) {
                ps.setInt(1, dictID);
                ps.setInt(2, specID);
                ps.setInt(3, code);
                ps.executeUpdate();
            }
        }
    }

    private Connection con() {
        return db.getTaxaConnection();
    }

    private int count(String sql) {
        // A taxon with no database or an ID of 0 or less has nothing stored and counts 0.
        if (db == null || specID <= 0) {
            return 0;
        }
        try (PreparedStatement ps = con().prepareStatement(sql)) {
            ps.setInt(1, specID);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getInt(1) : 0;
            }
        } catch (SQLException e) {
            // The SQLException is rethrown unchecked via SuppressedSQLException.withoutRollback,
            // so callers of count see no checked exception.
            throw SuppressedSQLException.withoutRollback(e);
        }
    }

    /** Number of occurrences of this taxon; with distinctWells the number of wells it occurs in. */
    public int checkOcc(boolean distinctWells) throws SQLException {
        // With distinctWells each well counts once: 10 occurrences spread over 3 wells give 3.
        return count("SELECT COUNT(" + (distinctWells ? "DISTINCT well_id" : "*") + ") FROM "
                + db.DBTableName("TAXONOCC") + " WHERE spec_id=?");
    }

    /** Number of specimens of this taxon in the slide store. */
    public int nSlideStoreEntries() throws SQLException {
        // Counts through the slide store service by this taxon's ID.
        return db.getSlideStoreService().countEntries(specID);
    }

    /** Number of groups holding this taxon. */
    public int checkGroupOcc() {
        return count("SELECT COUNT(*) FROM " + db.DBTableName("GROUPMBR") + " WHERE spec_id=?");
    }

    /** Whether events of the event dictionary name this taxon. */
    public boolean hasEvents() {
        return count("SELECT COUNT(*) FROM " + db.DBTableName("EVENTDIC") + " WHERE spec_id=?") > 0;
    }

    /** The groups holding this taxon. */
    public List<TxGroup> getGroups() throws SQLException, util.SBException {
        List<TxGroup> list = new ArrayList<>();
        // Loads every group from the database and keeps those whose spec ID list contains this
        // taxon.
        for (TxGroup g : db.getTxGroups()) {
            if (g.getSpecIDs().contains(specID)) {
                list.add(g);
            }
        }
        return list;
    }

    /** The senior name of this taxon in synonym scheme synSchID; the taxon itself when it has none. */
    public Taxon getPreferred(int synSchID) throws SQLException, util.SBException {
        // With no database or a scheme ID of 0 or less there is nothing to look up, so the taxon
        // is its own senior name.
        if (db == null || synSchID <= 0) {
            return this;
        }
        // A senior ID above 0 is loaded with db.getTaxon; otherwise this taxon is returned.
        int senior = db.getSynonymService().getSeniorID(synSchID, specID);
        return senior > 0 ? db.getTaxon(senior) : this;
    }

    /**
     * Fills stats: [0] all occurrences, [1]-[5] in situ, transported, reworked, caved and
     * contamination, [6] positive and [7] questionable identifications.
     */
    public void getStats(int[] stats) throws SQLException {
        // stats needs at least eight entries and is zeroed first, so no earlier values carry over.
        java.util.Arrays.fill(stats, 0);
        String sql = "SELECT situation, ident_type, COUNT(*) FROM " + db.DBTableName("TAXONOCC")
                + " WHERE spec_id=? GROUP BY situation, ident_type";
        try (PreparedStatement ps = con().prepareStatement(sql)) {
            ps.setInt(1, specID);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    int n = rs.getInt(3);
                    stats[0] += n;
                    String sit = rs.getString(1);
                    // A null or empty situation counts as slot 1; otherwise the slot is 1 plus the
                    // ordinal of Situation.fromCode, so the layout holds while Situation keeps
                    // that order.
                    int idx = 1;
                    if (sit != null && !sit.isEmpty()) {
                        idx = 1 + com.stratadata.model3.well.analysis.Situation.fromCode(sit.isEmpty() ? 'I' : sit.charAt(0)).ordinal();
                    }
                    stats[idx] += n;
                    // Identification type "?" counts as questionable, any other value as positive;
                    // a row of 5 with no situation and "?" adds 5 to [0], [1] and [7].
                    if ("?".equals(rs.getString(2))) {
                        stats[7] += n;
                    } else {
                        stats[6] += n;
                    }
                }
            }
        }
    }

    /**
     * Species names stored under the genus (and category when given) that start like species.
     */
    public static List<String> lookupSpecies(SBdb db, String catMnem, String genus, String species) throws SQLException {
        List<String> list = new ArrayList<>();
        String sql = "SELECT DISTINCT s.species FROM " + db.DBTableName("SPECIES") + " s, " + db.DBTableName("GENUS")
                + " g WHERE s.gen_id=g.gen_id AND UPPER(g.genus)=UPPER(?) AND UPPER(s.species) LIKE UPPER(?)"
                + (catMnem != null && !catMnem.isEmpty() ? " AND g.cat_mnem=?" : "") + " ORDER BY s.species";
        try (PreparedStatement ps = db.getTaxaConnection().prepareStatement(sql)) {
            ps.setString(1, genus);
            // Prefix match: species is trimmed and given a trailing %, so a null or empty species
            // lists every species of the genus.
            ps.setString(2, (species == null ? "" : species.trim()) + "%");
            if (catMnem != null && !catMnem.isEmpty()) {
                // Parameter 3 exists only when the category condition was added above.
                ps.setString(3, catMnem);
            }
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    list.add(rs.getString(1));
                }
            }
        }
        return list;
    }

    /** Searches by SQL need a connected database: a workspace holds no tables. */
    private static void requireDatabase(SBdb db) throws util.SBException {
        if (!db.isConnected()) {
            throw new util.SBException("No database to search.");
        }
    }

    /** Taxa added or changed between from and to (either may be null), by the user modifier if not null. */
    public static List<Taxon> search(SBdb db, Date from, Date to, Integer modifier) throws SQLException, util.SBException {
        requireDatabase(db);
        List<Taxon> list = new ArrayList<>();
        // WHERE 1=1 lets each optional condition begin with AND.
        StringBuilder sql = new StringBuilder("SELECT spec_id FROM " + db.DBTableName("SPECIES") + " WHERE 1=1");
        if (from != null) {
            sql.append(" AND modified >= ?");
        }
        if (to != null) {
            sql.append(" AND modified <= ?");
        }
        if (modifier != null) {
            sql.append(" AND modifier = ?");
        }
        try (PreparedStatement ps = db.getTaxaConnection().prepareStatement(sql.toString())) {
            // Parameters are bound in the same order as their conditions were added; both date
            // bounds are inclusive.
            int i = 1;
            if (from != null) {
                ps.setTimestamp(i++, new java.sql.Timestamp(from.getTime()));
            }
            if (to != null) {
                ps.setTimestamp(i++, new java.sql.Timestamp(to.getTime()));
            }
            if (modifier != null) {
                ps.setInt(i++, modifier);
            }
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    Taxon t = db.getTaxon(rs.getInt(1));
                    // IDs that getTaxon gives null for are left out of the result.
                    if (t != null) {
                        list.add(t);
                    }
                }
            }
        }
        return list;
    }

    /** Orders taxa by category, genus, sub-genus, species and sub-species. */
    @Override
    public int compareTo(Taxon o) {
        // Category first, ignoring case, then BY_GENUS.
        int c = String.CASE_INSENSITIVE_ORDER.compare(getCatMnem(), o.getCatMnem());
        return c != 0 ? c : BY_GENUS.compare(this, o);
    }

    /**
     * Taxa named as given: category (when not empty), genus, species and sub-species names (any case,
     * or by sound when soundex; an empty sub-genus matches any) and the qualifier words of slots
     * 0-7 that are not null, within disc when not null.
     */
    public static List<Taxon> search(SBdb db, Discipline disc, String catMnem, boolean soundex, String genus, String subGenus,
            String species, String subSpecies, String author, String... quals) throws SQLException, util.SBException {
        StringBuilder sql = new StringBuilder("SELECT s.spec_id FROM " + db.DBTableName("SPECIES") + " s, " + db.DBTableName("GENUS")
                + " g LEFT JOIN " + db.DBTableName("CATEGORY") + " c ON c.cat_mnem=g.cat_mnem WHERE s.gen_id=g.gen_id");
        List<Object> args = new ArrayList<>();
        // %s takes the column name; with soundex both sides go through the database's SOUNDEX
        // function.
        String cmp = soundex ? " AND SOUNDEX(%s)=SOUNDEX(?)" : " AND UPPER(%s)=UPPER(?)";
        if (catMnem != null && !catMnem.isEmpty()) {
            sql.append(" AND g.cat_mnem=?");
            args.add(catMnem);
        }
        String[][] names = {{"g.genus", genus}, {"g.subgenus", subGenus}, {"s.species", species}, {"s.subspecies", subSpecies},
            {"s.author", author}};
        for (String[] n : names) {
            // Empty genus, sub-genus or author sets no condition, but an empty species or
            // sub-species requires the column to be '', e.g. genus only finds genus-level entries.
            if (n[1] != null && !n[1].isEmpty()) {
                sql.append(String.format(cmp, n[0]));
                args.add(n[1]);
            } else if (n[0].equals("s.species") || n[0].equals("s.subspecies")) {
                sql.append(" AND ").append(n[0]).append("=''");
            }
        }
        if (disc != null) {
            sql.append(" AND c.disc=?");
            // Compared with the discipline's enum name.
            args.add(disc.name());
        }
        List<Taxon> list = new ArrayList<>();
        try (PreparedStatement ps = db.getTaxaConnection().prepareStatement(sql.toString())) {
            for (int i = 0; i < args.size(); i++) {
                ps.setObject(i + 1, args.get(i));
            }
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    Taxon t = db.getTaxon(rs.getInt(1));
                    // Qualifiers are checked in Java after the query, since they are not part of
                    // this SQL.
                    if (t != null && hasQualifiers(t, quals)) {
                        list.add(t);
                    }
                }
            }
        }
        return list;
    }

    private static boolean hasQualifiers(Taxon t, String[] quals) {
        // Only the first eight entries are used, one per slot; a null entry matches any qualifier,
        // and others must occur within the slot's text.
        for (int i = 0; i < quals.length && i < 8; i++) {
            if (quals[i] != null && !t.getQualifier(i).toString().contains(quals[i])) {
                return false;
            }
        }
        return true;
    }

    /** The WHERE conditions on occurrences o (joined to analyst suites h and samples p) of the searches below. */
    private static String occurrenceFilter(SBdb db, java.util.Set<Discipline> discs, TxGroup group, model3.project.Project project,
            Double upper, Double lower, int abund, String addSql, List<Object> args) {
        // Appends conditions and args in step; the caller places this text directly after
        // occurrenceFrom, which has no placeholders, and adds any later arguments after these.
        StringBuilder sql = new StringBuilder();
        if (discs != null && !discs.isEmpty()) {
            sql.append(" AND c.disc IN (");
            for (Discipline d : discs) {
                // The first discipline follows "(" and gets "?", each later one gets ",?".
                sql.append(args.size() > 0 && sql.charAt(sql.length() - 1) != '(' ? ",?" : "?");
                args.add(d.name());
            }
            sql.append(")");
        }
        if (group != null) {
            // A taxon is in the group by its own membership or through its genus, so the group ID
            // is bound twice.
            sql.append(" AND (o.spec_id IN (SELECT spec_id FROM " + db.DBTableName("GROUPMBR") + " WHERE grp_id=?)"
                    + " OR s.gen_id IN (SELECT gen_id FROM " + db.DBTableName("GROUPMBR_GENUS") + " WHERE grp_id=?))");
            args.add(group.getID());
            args.add(group.getID());
        }
        if (project != null) {
            sql.append(" AND o.well_id IN (SELECT m.well_id FROM " + db.DBTableName("WELLIST_MBR") + " m, " + db.DBTableName("WELLIST")
                    + " l WHERE m.wellist_id=l.wellist_id AND l.proj_id=?)");
            args.add(project.getID());
        }
        // Both depth limits apply to the sample's top depth and are inclusive.
        if (upper != null) {
            sql.append(" AND p.top_depth>=?");
            args.add(upper);
        }
        if (lower != null) {
            sql.append(" AND p.top_depth<=?");
            args.add(lower);
        }
        if (abund > 0) {
            // The specimen count is the sum of the coarse, medium and fine columns.
            sql.append(" AND o.coarse+o.medium+o.fine>=?");
            args.add(abund);
        }
        if (addSql != null && !addSql.isBlank()) {
            // Added as raw SQL in parentheses, so it can use the aliases o, p, s, g and c.
            sql.append(" AND (").append(addSql).append(")");
        }
        return sql.toString();
    }

    private static String occurrenceFrom(SBdb db) {
        // Category is LEFT JOINed, so occurrences whose genus has no category row remain unless a
        // discipline is asked for.
        return " FROM " + db.DBTableName("TAXONOCC") + " o JOIN " + db.DBTableName("SAMPLES") + " p ON p.samp_id=o.samp_id JOIN "
                + db.DBTableName("SPECIES") + " s ON s.spec_id=o.spec_id JOIN " + db.DBTableName("GENUS") + " g ON g.gen_id=s.gen_id LEFT JOIN "
                + db.DBTableName("CATEGORY") + " c ON c.cat_mnem=g.cat_mnem WHERE 1=1";
    }

    private static List<Taxon> taxaOf(SBdb db, String sql, List<Object> args) throws SQLException {
        List<Taxon> list = new ArrayList<>();
        try (PreparedStatement ps = db.getTaxaConnection().prepareStatement(sql)) {
            for (int i = 0; i < args.size(); i++) {
                ps.setObject(i + 1, args.get(i));
            }
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    // IDs that getTaxon gives null for are dropped.
                    Taxon t = db.getTaxon(rs.getInt(1));
                    if (t != null) {
                        list.add(t);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Taxa occurring in the wells of project (all when null) between depths upper and lower
     * (metres, either null), with at least abund specimens (when above 0), of the disciplines,
     * in group when not null, not in the groups of set excludeSetID (when above 0), and meeting
     * the extra SQL condition addSql.
     */
    public static List<Taxon> search(SBdb db, java.util.Set<Discipline> discs, TxGroup group, model3.project.Project project,
            int excludeSetID, Double upper, Double lower, int abund, String addSql) throws SQLException, util.SBException {
        requireDatabase(db);
        List<Object> args = new ArrayList<>();
        String where = occurrenceFilter(db, discs, group, project, upper, lower, abund, addSql, args);
        // Appended after the shared filter, so its argument comes after the filter's.
        if (excludeSetID > 0) {
            where += " AND o.spec_id NOT IN (SELECT m.spec_id FROM " + db.DBTableName("GROUPMBR") + " m, " + db.DBTableName("SETMBR")
                    + " x WHERE x.grp_id=m.grp_id AND x.grpset_id=?)";
            args.add(excludeSetID);
        }
        // DISTINCT lists a taxon once however many occurrences match.
        return taxaOf(db, "SELECT DISTINCT o.spec_id" + occurrenceFrom(db) + where, args);
    }

    /**
     * Taxa occurring in the intervals of zone unit (between the top and base samples of the
     * intervals naming it), with the other conditions as in the search by depths.
     */
    public static List<Taxon> search(SBdb db, java.util.Set<Discipline> discs, TxGroup group, model3.project.Project project,
            IGDUnitBase unit, int abund, String addSql) throws SQLException, util.SBException {
        requireDatabase(db);
        List<Object> args = new ArrayList<>();
        String where = occurrenceFilter(db, discs, group, project, null, null, abund, addSql, args);
        // The occurrence's sample must lie, inclusively, between the top and base sample depths of
        // an interval in the same well whose upper or lower zone is the unit.
        String zone = " AND EXISTS (SELECT 1 FROM " + db.DBTableName("IGD") + " z, " + db.DBTableName("SAMPLES") + " t, "
                + db.DBTableName("SAMPLES") + " b WHERE z.well_id=o.well_id AND (z.upp_zone=? OR z.low_zone=?) AND t.samp_id=z.top_id"
                + " AND b.samp_id=z.base_id AND p.top_depth BETWEEN t.top_depth AND b.top_depth)";
        // One argument each for upp_zone and low_zone, in the order of their placeholders.
        args.add(unit.getUnitID());
        args.add(unit.getUnitID());
        return taxaOf(db, "SELECT DISTINCT o.spec_id" + occurrenceFrom(db) + where + zone, args);
    }

    /**
     * Number of occurrences of this taxon in each well of project (all when null), between
     * depths upper and lower (either null), with at least abund specimens, meeting addSql.
     */
    public List<TaxonWellOccTotal> search(SBdb sbdb, model3.project.Project project, Double upper, Double lower, int abund, String addSql)
            throws SQLException {
        List<Object> args = new ArrayList<>();
        String where = occurrenceFilter(sbdb, null, null, project, upper, lower, abund, addSql, args);
        // Added last because the spec ID condition follows the filter text in the statement.
        args.add(specID);
        List<TaxonWellOccTotal> list = new ArrayList<>();
        try (PreparedStatement ps = sbdb.getTaxaConnection().prepareStatement("SELECT o.well_id, COUNT(*)" + occurrenceFrom(sbdb) + where
                + " AND o.spec_id=? GROUP BY o.well_id ORDER BY o.well_id")) {
            for (int i = 0; i < args.size(); i++) {
                ps.setObject(i + 1, args.get(i));
            }
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    // Wells with no matching occurrence give no entry.
                    list.add(new TaxonWellOccTotal(rs.getInt(1), rs.getInt(2)));
                }
            }
        }
        return list;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Equality needs a stored ID above 0 and the same database; unsaved taxa are equal only to
        // themselves.
        return o instanceof Taxon t && specID > 0 && t.specID == specID && Objects.equals(db, t.db);
    }

    @Override
    public int hashCode() {
        // Agrees with equals: stored taxa hash by ID, unsaved ones by identity.
        return specID > 0 ? specID : System.identityHashCode(this);
    }
}
