package model3;

import com.stratadata.model3.image.DatabaseImageLoader;
import com.stratadata.model3.image.ImageLoader;
import com.stratadata.model3.image.ImageRecord;
import com.stratadata.model3.image.ImageRecordService;
import com.stratadata.model3.image.ImageRecordServiceDbImpl;
import com.stratadata.model3.image.TaxonImageService;
import com.stratadata.model3.image.TaxonImageServiceDbImpl;
import com.stratadata.model3.image.TaxonImageSet;
import com.stratadata.model3.slidestore.SlideStoreService;
import com.stratadata.model3.taxon.Category;
import com.stratadata.model3.taxon.CategoryService;
import com.stratadata.model3.taxon.Genus;
import com.stratadata.model3.taxon.GenusService;
import com.stratadata.model3.taxon.SearchMode;
import com.stratadata.model3.taxon.SynonymService;
import com.stratadata.model3.taxon.TaxonFactory;
import com.stratadata.model3.taxon.TaxonService;
import com.stratadata.model3.taxon.process.TaxonAdd;
import com.stratadata.model3.well.analysis.Situation;
import com.stratadata.model3.well.analysis.SpeciesType;
import com.stratadata.model3.well.analysis.SpeciesTypeService;
import com.stratadata.model3.well.analysis.hdr.AbundanceSchemeService;
import com.stratadata.model3.well.analysis.hdr.AbundanceSchemeServiceImpl;
import com.stratadata.util.process.AbstractMultiStageProcess;
import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import model3.exception.SuppressedSQLException;
import util.SBException;
import util.SBPermissionException;

/**
 * Layer of SBdb for taxa, genera, categories, synonyms, groups and sets, occurrences, abundance
 * schemes, species types and images. Taxa read through getTaxon are held, one object per taxon,
 * so that their listeners hear of changes made through the services.
 */
public abstract class SBdbTaxaPart extends SBdbWellsPart {

    private TaxonService taxonService;
    private GenusService genusService;
    private CategoryService categoryService;
    private SynonymService synonymService;
    private AbundanceSchemeServiceImpl abundanceSchemeService;
    private SpeciesTypeService speciesTypeService;
    private ImageRecordServiceDbImpl imageRecordService;
    private TaxonImageServiceDbImpl taxonImageService;
    private SlideStoreService slideStoreService;
    private ImageLoader imageLoader;
    private String imageFolder;
    private boolean imageFolderRead;
    private Boolean storeImage;
    private final Map<Integer, Taxon> taxa = new LinkedHashMap<>();
    private boolean taxaLoaded;
    private List<Genus> independentGenera;
    private java.sql.Connection workspaceConnection;
    private final Map<Integer, String> donorStrings = new HashMap<>();

    protected SBdbTaxaPart() {
        super();
    }

    protected SBdbTaxaPart(SBdb other) {
        super(other);
    }

    /**
     * Every concrete subclass must be an SBdb, or this cast throws ClassCastException.
     */
    private SBdb self() {
        return (SBdb) this;
    }

    /**
     * The connection holding the taxa tables: the database's, or for a workspace (no connection)
     * an in-memory H2 database made from the taxa schema on first use.
     */
    public java.sql.Connection getTaxaConnection() {
        // When there is a database connection it is always used; the in-memory database is made
        // only when getDatabase() returns null.
        java.sql.Connection c = getDatabase();
        if (c != null) {
            return c;
        }
        if (workspaceConnection == null) {
            try (java.io.InputStream in = SBdbTaxaPart.class.getResourceAsStream("/sql/schema.d/30-taxa.sql")) {
                if (in == null) {
                    throw new IllegalStateException("Taxa schema not found");
                }
                // Each object gets its own in-memory database, named from its identity hash. It
                // lives as long as the connection kept in workspaceConnection.
                java.sql.Connection ws = java.sql.DriverManager.getConnection("jdbc:h2:mem:taxaws" + System.identityHashCode(this));
                // The schema runs before the connection is kept. If the script fails,
                // workspaceConnection stays null and the next call tries again.
                org.h2.tools.RunScript.execute(ws, new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
                workspaceConnection = ws;
            } catch (SQLException | IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return workspaceConnection;
    }

    /**
     * Each service is made on first use and kept for the life of this object; the check is not
     * synchronized.
     */
    public TaxonService getTaxonService() {
        if (taxonService == null) {
            taxonService = new TaxonService(self());
        }
        return taxonService;
    }

    public GenusService getGenusService() {
        if (genusService == null) {
            genusService = new GenusService(self());
        }
        return genusService;
    }

    public CategoryService getCategoryService() {
        if (categoryService == null) {
            categoryService = new CategoryService(self());
        }
        return categoryService;
    }

    public SynonymService getSynonymService() {
        if (synonymService == null) {
            synonymService = new SynonymService(self());
        }
        return synonymService;
    }

    public AbundanceSchemeService getAbundanceSchemeService() {
        // The same object as getAbundanceSchemeInformationService, typed as the interface.
        return getAbundanceSchemeInformationService();
    }

    /** The abundance scheme service with the usage counts of the schemes. */
    public AbundanceSchemeServiceImpl getAbundanceSchemeInformationService() {
        if (abundanceSchemeService == null) {
            abundanceSchemeService = new AbundanceSchemeServiceImpl(self());
        }
        return abundanceSchemeService;
    }

    public SpeciesTypeService getSpeciesTypeService() {
        if (speciesTypeService == null) {
            speciesTypeService = new SpeciesTypeService(self());
        }
        return speciesTypeService;
    }

    public ImageRecordService getImageRecordService() {
        if (imageRecordService == null) {
            imageRecordService = new ImageRecordServiceDbImpl(self());
        }
        return imageRecordService;
    }

    public SlideStoreService getSlideStoreService() {
        if (slideStoreService == null) {
            slideStoreService = new SlideStoreService(self());
        }
        return slideStoreService;
    }

    public TaxonImageService getTaxonImageService() {
        if (taxonImageService == null) {
            taxonImageService = new TaxonImageServiceDbImpl(self());
        }
        return taxonImageService;
    }

    // ------------------------------------------------------------------ images

    public ImageLoader getImageLoader() {
        if (imageLoader == null) {
            imageLoader = new DatabaseImageLoader(self());
        }
        return imageLoader;
    }

    /** Sets where the images of this (workspace) database are read from. */
    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    /** The folder of linked image files (database preference "imagefolder"), or null. */
    public String getImageFolder() throws SQLException {
        // imageFolderRead tells "not read yet" apart from "read and null", so a missing preference
        // is looked up only once.
        if (!imageFolderRead) {
            String f = getDatabasePref("imagefolder");
            // A blank preference counts as no folder.
            imageFolder = f == null || f.isBlank() ? null : f;
            imageFolderRead = true;
        }
        return imageFolder;
    }

    /** Sets the image folder of this session (the preference is written by the caller). */
    public void setImageFolder(String folder) {
        imageFolder = folder == null || folder.isBlank() ? null : folder;
        imageFolderRead = true;
    }

    /** Whether new images are stored in the database (preference "storeimage", default yes) rather than linked. */
    public boolean storeImage() {
        if (storeImage == null) {
            Boolean b = null;
            // Any failure reading the preference, like having no value, counts as yes. The answer
            // is kept for the rest of the session.
            try {
                b = getDatabasePrefBool("storeimage");
            } catch (Exception e) {
                b = null;
            }
            storeImage = b == null || b;
        }
        return storeImage;
    }

    public void setStoreImage(boolean store) throws SQLException {
        // The preference is written first, so a failed write leaves the kept value as it was.
        putDatabasePref("storeimage", store);
        storeImage = store;
    }

    /** Taxa that have image sets of their own. */
    public List<Taxon> getTaxaWithImages() throws SQLException {
        List<Taxon> list = new ArrayList<>();
        try (PreparedStatement ps = getTaxaConnection().prepareStatement("SELECT DISTINCT spec_id FROM " + DBTableName("TAXONIMAGE")
                + " ORDER BY spec_id"); ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                // Taxa with image rows but no taxon of their own are left out.
                Taxon t = getTaxon(rs.getInt(1));
                if (t != null) {
                    list.add(t);
                }
            }
        }
        return list;
    }

    /** Detaches an image set from taxon specID; a set of the taxon itself is deleted with its images. */
    public void deleteTaxonImageSet(int specID, TaxonImageSet imageSet) throws SQLException, SBException {
        // A set with an analysis ID belongs to occurrences, so only their references to it are set
        // to 0. A set without one is removed from the taxon.
        if (imageSet.getAnalysisID().isPresent()) {
            try (PreparedStatement ps = getTaxaConnection().prepareStatement("UPDATE " + DBTableName("TAXONOCC")
                    + " SET image_set_id=0 WHERE image_set_id=?")) {
                ps.setInt(1, imageSet.getImageSetID());
                ps.executeUpdate();
            }
        } else {
            ((TaxonImageServiceDbImpl) getTaxonImageService()).removeTaxonImageSet(specID, imageSet);
        }
        // The image records of the set are deleted in both cases.
        getImageRecordService().deleteImageRecords(imageSet.getImageSetID());
        // The commit comes before the listeners are told, so what they read is committed.
        commit();
        getTaxonImageService().notifyListeners(specID);
    }

    // ------------------------------------------------------------------ taxa

    /** The taxon specID (one object per taxon), or null when there is none. */
    public Taxon getTaxon(int specID) throws SQLException {
        // An unknown specID is not held, so every call for it queries the service again.
        Taxon t = taxa.get(specID);
        if (t == null) {
            t = getTaxonService().findTaxon(specID).orElse(null);
            if (t != null) {
                taxa.put(specID, t);
            }
        }
        return t;
    }

    public Taxon getTaxon(Integer specID) throws SQLException {
        return specID == null ? null : getTaxon(specID.intValue());
    }

    /**
     * The taxon of this database named name (a full name, as a taxon prints). When there is none
     * and add is true, it is made from the name (its category too when new) and added, numbered
     * specID when that number is free; null when there is none and add is false, or the name
     * can't be read.
     */
    public Taxon getTaxon(String name, int specID, boolean add) {
        try {
            // A null name, or one that does not parse, gives null.
            Taxon t = name == null ? null : TaxonFactory.parse(name.trim());
            if (t == null) {
                return null;
            }
            List<Taxon> found = getTaxonService().findMatchingTaxa(t, null, SearchMode.LOOKUP);
            if (!found.isEmpty()) {
                // The taxon is returned through getTaxon(int), so the caller gets the held object
                // and not the service's copy.
                return getTaxon(found.get(0).getSpecID());
            }
            if (!add) {
                return null;
            }
            Category c = t.getGenus().getCategory();
            // The category is added before the taxon, which refers to it, when its mnemonic is
            // unknown here.
            if (c != null && getCategory(c.getMnemonic()) == null) {
                getCategoryService().addCategory(c);
            }
            Taxon stored = getTaxonService().addTaxon(t);
            // The new row is renumbered only when a positive specID is asked for, differs from the
            // number assigned, and no taxon already has it. For example, added as 57 with 12 asked
            // for and free, the row becomes 12.
            if (specID > 0 && specID != stored.getSpecID() && !getTaxonService().findTaxon(specID).isPresent()) {
                java.sql.Connection con = getTaxaConnection();
                try (PreparedStatement ps = con.prepareStatement("UPDATE " + DBTableName("SPECIES") + " SET spec_id=? WHERE spec_id=?")) {
                    ps.setInt(1, specID);
                    ps.setInt(2, stored.getSpecID());
                    ps.executeUpdate();
                }
                // A workspace table numbers its rows from an identity column, which is restarted
                // after the renumbered row. If 40 is now the highest, the next taxon added gets
                // 41.
                if (getDatabase() == null) {
                    restartIdentity(con, "SPECIES", "SPEC_ID");
                }
                // The taxon is read again under its new number, so the returned object carries
                // that number.
                stored = getTaxonService().findTaxon(specID).orElseThrow();
            }
            // put, not putIfAbsent: the taxon just stored replaces any object held under that
            // number.
            taxa.put(stored.getSpecID(), stored);
            return stored;
        } catch (SQLException e) {
            // SQLException is rethrown unchecked, without rolling back.
            throw SuppressedSQLException.withoutRollback(e);
        }
    }

    /** Reads every taxon of the dictionary. */
    public void loadTaxa() throws SQLException {
        for (Taxon t : getTaxonService().getAllTaxa()) {
            // putIfAbsent keeps the objects already held, so listeners on them stay attached.
            taxa.putIfAbsent(t.getSpecID(), t);
        }
        taxaLoaded = true;
    }

    public Collection<Taxon> getTaxa() {
        if (!taxaLoaded) {
            try {
                loadTaxa();
            } catch (SQLException e) {
                throw SuppressedSQLException.withoutRollback(e);
            }
        }
        // The list is a copy; changing it does not change the held taxa.
        return new ArrayList<>(taxa.values());
    }

    /** The taxa of genus genID. */
    public Set<Taxon> getTaxa(int genID) throws SQLException {
        Set<Taxon> set = new LinkedHashSet<>();
        for (Taxon t : getTaxonService().getTaxaForGenus(genID)) {
            // putIfAbsent returns the held object when there is one, and that object goes into the
            // result instead of the service's.
            Taxon held = taxa.putIfAbsent(t.getSpecID(), t);
            set.add(held == null ? t : held);
        }
        return set;
    }

    /** Called by the taxon service: the held taxon takes the stored values and tells its listeners. */
    public void taxonUpdated(Taxon updated) {
        Taxon held = taxa.get(updated.getSpecID());
        // When the service passes the held object itself, nothing is copied and its listeners are
        // not told here.
        if (held != null && held != updated) {
            held.setGenus(updated.getGenus());
            held.setSpecies(updated.getSpecies());
            held.setSubSpecies(updated.getSubSpecies());
            // Only qualifier slots 4 to 7 are copied.
            for (int i = 4; i < 8; i++) {
                held.setQualifier(i, updated.getQualifier(i));
            }
            held.setAuthor(updated.getAuthor());
            held.setAlphaCode(updated.getAlphaCode());
            held.setNotes(updated.getNotes());
            held.setReference(updated.getReference());
            held.setUrl(updated.getUrl());
            held.setAudit(updated.getAudit());
            held.notifyListeners();
        }
    }

    /** Called by the genus service: held taxa of the genus take its new values. */
    public void genusUpdated(Genus updated) {
        for (Taxon t : taxa.values()) {
            if (t.getGenID() == updated.getGenID()) {
                // Each taxon gets its own Genus.copy rather than one object shared by all the taxa
                // of the genus.
                t.setGenus(Genus.copy(updated));
                t.notifyListeners();
            }
        }
    }

    /** Called when taxa were deleted: they are dropped and their listeners told. */
    public void taxaDeleted(Collection<Integer> specIDs) {
        for (int id : specIDs) {
            Taxon t = taxa.remove(id);
            if (t != null) {
                t.notifyDelete();
            }
        }
    }

    /** Forgets the taxa held (e.g. after categories were renamed). */
    public void clearTaxonCache() {
        // Objects dropped here no longer receive taxonUpdated or genusUpdated. Later calls to
        // getTaxon return new objects.
        taxa.clear();
        taxaLoaded = false;
    }

    /** The text taxon specID of this workspace was read from, "" when not known. */
    public String getDonorString(int specID) {
        return donorStrings.getOrDefault(specID, "");
    }

    /** Drops deleted taxa and genera from what this session holds. */
    public void deleteSpeciesModel(ArrayList<Integer> specIDs, Set<Integer> genIDs) {
        taxaDeleted(specIDs);
        if (independentGenera != null) {
            // Held independent genera are dropped by their genus ID.
            independentGenera.removeIf(g -> genIDs.contains(g.getGenID()));
        }
    }

    public Category getCategory(String mnem) throws SQLException {
        return getCategoryService().findCategory(mnem).orElse(null);
    }

    /**
     * Merges taxon donor into target: the donor's occurrences (in well wellID only when above 0,
     * and in suite analyID only when above 0) move to the target. Throws an SBException holding
     * the list of CoOccurrence when an analysis has occurrences of both with the same situation,
     * identification and species type. A merge over all wells also moves the donor's events,
     * group memberships, synonymy and images, and deletes the donor.
     */
    public void mergeTaxa(Taxon donor, Taxon target, int wellID, int analyID) throws SBException, SQLException {
        SBdb db = self();
        // The scope is built from the two int IDs and appended to both loads and the update, so
        // the clash check covers exactly the rows that move. A value of 0 or below means no limit
        // on that field.
        String scope = (wellID > 0 ? " AND well_id=" + wellID : "") + (analyID > 0 ? " AND analy_id=" + analyID : "");
        List<CoOccurrence> coOccs = new ArrayList<>();
        List<TaxonOcc> donorOccs = TaxonOcc.load(db, "WHERE spec_id=?" + scope, donor.getSpecID());
        List<TaxonOcc> targetOccs = TaxonOcc.load(db, "WHERE spec_id=?" + scope, target.getSpecID());
        for (TaxonOcc d : donorOccs) {
            for (TaxonOcc t : targetOccs) {
                if (d.getSampID() == t.getSampID() && d.getAnalyID() == t.getAnalyID() && d.getSituation() == t.getSituation()
                        && d.getIdentType() == t.getIdentType() && d.getSpecType() == t.getSpecType()) {
                    coOccs.add(new CoOccurrence(d, t));
                }
            }
        }
        if (!coOccs.isEmpty()) {
            // Thrown before any row is changed, so a clash leaves both taxa as they were.
            throw new SBException("Both taxa occur in the same analyses", coOccs);
        }
        try (PreparedStatement ps = db.getTaxaConnection().prepareStatement("UPDATE " + db.DBTableName("TAXONOCC") + " SET spec_id=? WHERE spec_id=?" + scope)) {
            ps.setInt(1, target.getSpecID());
            ps.setInt(2, donor.getSpecID());
            ps.executeUpdate();
        }
        // A merge limited to a well or suite stops here. The donor keeps its other occurrences,
        // events, groups and images, and is not deleted.
        if (wellID > 0 || analyID > 0) {
            return;
        }
        // Each statement takes the target as parameter 1 and the donor as parameter 2. Group
        // membership is copied only into groups the target is not already in. Image sets move only
        // when the target does not already hold the same set, so no duplicate (spec_id,
        // image_set_id) pair arises.
        String[] moves = {
            "UPDATE " + db.DBTableName("EVENTDIC") + " SET spec_id=? WHERE spec_id=?",
            "INSERT INTO " + db.DBTableName("GROUPMBR") + " (grp_id, spec_id) SELECT grp_id, ? FROM " + db.DBTableName("GROUPMBR")
                + " m WHERE m.spec_id=? AND NOT EXISTS (SELECT 1 FROM " + db.DBTableName("GROUPMBR") + " x WHERE x.grp_id=m.grp_id AND x.spec_id="
                + target.getSpecID() + ")",
            "UPDATE " + db.DBTableName("SYNONYMY") + " SET pref=? WHERE pref=?",
            "UPDATE " + db.DBTableName("TAXONIMAGE") + " SET spec_id=? WHERE spec_id=? AND image_set_id NOT IN (SELECT image_set_id FROM "
                + db.DBTableName("TAXONIMAGE") + " WHERE spec_id=" + target.getSpecID() + ")"
        };
        for (String sql : moves) {
            try (PreparedStatement ps = db.getTaxaConnection().prepareStatement(sql)) {
                ps.setInt(1, target.getSpecID());
                ps.setInt(2, donor.getSpecID());
                ps.executeUpdate();
            }
        }
        // Rows where the donor is a junior and rows that name a taxon as its own preferred are
        // deleted. The preferred-name update above can create such rows: a row (junior=target,
        // pref=donor) became (target, target), and it is removed here.
        try (PreparedStatement ps = db.getTaxaConnection().prepareStatement("DELETE FROM " + db.DBTableName("SYNONYMY") + " WHERE spec_id=? OR pref=spec_id")) {
            ps.setInt(1, donor.getSpecID());
            ps.executeUpdate();
        }
        // The donor is deleted only after every reference above has been moved to the target.
        getTaxonService().deleteTaxa(List.of(donor.getSpecID()));
        // Group membership changed directly in the tables, so each group reloads its members.
        for (TxGroup g : getTxGroups()) {
            g.reload();
        }
    }

    /**
     * Sets the number of occurrences of taxon in bulk: field "situation" to newValue (I sets all
     * other situations to in situ, any other code sets in-situ occurrences to it) or field
     * "ident_type" to newValue ('P' or '?', from the other). Returns the number changed.
     */
    public int updateOcc(Taxon taxon, String field, char newValue) throws SQLException, SBException, SBPermissionException {
        if (!SBRestrictable.canWrite(self())) {
            throw new SBPermissionException(SBRestrictable.getDeniedReason(false));
        }
        String where;
        if ("situation".equalsIgnoreCase(field)) {
            where = newValue == Situation.INSITU.getCode() ? "situation<>'I'" : "situation='I'";
        } else if ("ident_type".equalsIgnoreCase(field)) {
            where = newValue == '?' ? "ident_type<>'?'" : "ident_type='?'";
        } else {
            throw new SBException("Occurrence field cannot be updated: " + field);
        }
        // field reaches the SQL only as "situation" or "ident_type", lower-cased.
        try (PreparedStatement ps = getTaxaConnection().prepareStatement("UPDATE " + DBTableName("TAXONOCC") + " SET "
                + field.toLowerCase() + "=? WHERE spec_id=? AND " + where)) {
            ps.setString(1, String.valueOf(newValue));
            ps.setInt(2, taxon.getSpecID());
            return ps.executeUpdate();
        }
    }

    /**
     * Sets the occurrence type of a workspace occurrence from its description: a situation, "Questionable", or a
     * species type.
     */
    public void setFssOccType(TaxonOcc occ, String occType) throws SQLException {
        TaxonOcc.Builder b = occ.toBuilder();
        boolean found = false;
        // The loop does not stop at a match. Descriptions are compared ignoring case, and the last
        // situation matching wins.
        for (Situation s : Situation.values()) {
            if (s.getDescr().equalsIgnoreCase(occType)) {
                b.situation(s);
                found = true;
            }
        }
        // "Questionable" is tried only when no situation matched, and a species type only when
        // neither did. Text matching nothing still calls update with unchanged values.
        if (!found && Taxon.OccType.QUESTIONABLE.equalsIgnoreCase(occType)) {
            b.questionable(true);
            found = true;
        }
        if (!found) {
            SpeciesType st = getSpeciesTypeService().findSpeciesType(occType).orElse(null);
            if (st != null) {
                b.specType(st.specTypeID());
            }
        }
        occ.update(b);
    }

    /** Removes the taxa with their occurrences and group memberships from this (workspace) database. */
    public void excludeSpecies(List<Taxon> toExclude) {
        List<Integer> ids = new ArrayList<>();
        for (Taxon t : toExclude) {
            ids.add(t.getSpecID());
        }
        try (PreparedStatement ps = getTaxaConnection().prepareStatement("DELETE FROM " + DBTableName("TAXONOCC") + " WHERE spec_id=?")) {
            for (int id : ids) {
                ps.setInt(1, id);
                ps.executeUpdate();
            }
        } catch (SQLException e) {
            throw SuppressedSQLException.withoutRollback(e);
        }
        getSynonymService().removeAllSynonymy(ids);
        getTaxonService().deleteTaxa(ids);
    }

    /**
     * Reads a text file of taxon names, one a line, into this (workspace) database; names
     * already there, blank lines and lines that cannot be read are skipped.
     */
    public void parseTaxonList(File file) throws IOException, SBException, SQLException, SBPermissionException {
        int read = 0;
        try (BufferedReader in = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            String line;
            while ((line = in.readLine()) != null) {
                Taxon t = TaxonFactory.parse(line.trim());
                if (t == null) {
                    continue;
                }
                Category c = t.getGenus().getCategory();
                if (c != null && getCategory(c.getMnemonic()) == null) {
                    getCategoryService().addCategory(c);
                }
                List<Taxon> found = getTaxonService().findMatchingTaxa(t, null, SearchMode.LOOKUP);
                Taxon stored = found.isEmpty() ? getTaxonService().addTaxon(t) : found.get(0);
                // The first line read for a taxon is kept as its donor string. A later line naming
                // the same taxon does not replace it.
                donorStrings.putIfAbsent(stored.getSpecID(), line.trim());
                read++;
            }
        }
        // Nothing has been added when no line was read, so the exception leaves the workspace
        // unchanged.
        if (read == 0) {
            throw new SBException("No taxon names found in " + file.getName());
        }
        // Taxa were added through the service, so the cache is cleared for getTaxa to read them.
        clearTaxonCache();
    }

    // ------------------------------------------------------------------ genera of a workspace

    /** Genera that no taxon uses (held, so that their links stay). */
    public List<Genus> getIndependentGenera() {
        if (independentGenera == null) {
            try {
                independentGenera = readIndependentGenera();
            } catch (SQLException e) {
                throw SuppressedSQLException.withoutRollback(e);
            }
        }
        return independentGenera;
    }

    private List<Genus> readIndependentGenera() throws SQLException {
        {
            List<Genus> list = new ArrayList<>();
            // Genera with no taxon at all, in order of genus name.
            try (PreparedStatement ps = getTaxaConnection().prepareStatement("SELECT gen_id FROM " + DBTableName("GENUS")
                    + " g WHERE NOT EXISTS (SELECT 1 FROM " + DBTableName("SPECIES") + " s WHERE s.gen_id=g.gen_id) ORDER BY genus");
                    ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    getGenusService().findGenus(rs.getInt(1)).ifPresent(list::add);
                }
            }
            return list;
        }
    }

    /** Links each independent genus of this workspace to the same genus of db (in the same category unless ignoreCategory). */
    public void matchAllGeneraIndependent(SBdb db, boolean ignoreCategory) throws SQLException {
        for (Genus g : getIndependentGenera()) {
            // The match uses a copy, so clearing its category leaves the held genus as it was.
            Genus template = Genus.copy(g);
            if (ignoreCategory) {
                template.setCategory(null);
            }
            List<Genus> found = db.getGenusService().findMatchingGenera(template, SearchMode.LOOKUP);
            // When there is no match, any earlier link is cleared.
            g.setLink(found.isEmpty() ? null : found.get(0));
        }
    }

    /** Adds workspace genus donor to this database and links it to the new genus. */
    public void fillGenusFromWorkspace(SBdb ws, Genus donor) throws SQLException, SBPermissionException, SBException {
        Genus copy = Genus.copy(donor);
        // genID 0 makes addGenus assign a new ID. The category is this database's with the same
        // mnemonic, or null when there is none here.
        copy.setGenID(0);
        copy.setCategory(getCategory(donor.getCategoryMnemonic()));
        donor.setLink(getGenusService().addGenus(copy));
    }

    // ------------------------------------------------------------------ synonym schemes

    private List<SynonymScheme> readSynSchemes(String where, Object arg) throws SQLException {
        List<SynonymScheme> list = new ArrayList<>();
        try (PreparedStatement ps = getTaxaConnection().prepareStatement("SELECT sch_id, name, descr FROM " + DBTableName("SYNSCH")
                + where)) {
            // where may hold at most one '?', bound to arg when arg is not null.
            if (arg != null) {
                ps.setObject(1, arg);
            }
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    list.add(new SynonymScheme(self(), rs.getInt(1), rs.getString(2), rs.getString(3)));
                }
            }
        }
        return list;
    }

    public List<SynonymScheme> getSynSchemes() throws SQLException {
        return readSynSchemes(" ORDER BY name", null);
    }

    /** The synonym scheme synSchID, or null. */
    public SynonymScheme getSynSch(int synSchID) throws SQLException {
        List<SynonymScheme> list = readSynSchemes(" WHERE sch_id=?", synSchID);
        return list.isEmpty() ? null : list.get(0);
    }

    public SynonymScheme getSynSch(Integer synSchID) throws SQLException {
        return synSchID == null ? null : getSynSch(synSchID.intValue());
    }

    /**
     * Copies a workspace synonym scheme into this database (a scheme of the same name is used
     * when there is one): each synonymy whose two taxa are linked to taxa here is added.
     * Returns the number added.
     */
    public int addWsSynonymScheme(SBdb ws, SynonymScheme wsScheme) throws SQLException, util.InvalidFieldException, SBPermissionException {
        if (!SBRestrictable.canWrite(self())) {
            throw new SBPermissionException(SBRestrictable.getDeniedReason(false));
        }
        // The name must have 1 to 80 characters. A blank name is rejected, and the length is taken
        // untrimmed.
        if (wsScheme.getName() == null || wsScheme.getName().trim().isEmpty() || wsScheme.getName().length() > 80) {
            throw new util.InvalidFieldException("Synonym scheme name must have 1 to 80 characters: " + wsScheme.getName());
        }
        int schID = 0;
        // Names are compared ignoring case; when several match, the last one's ID is used.
        for (SynonymScheme s : getSynSchemes()) {
            if (s.getName().equalsIgnoreCase(wsScheme.getName())) {
                schID = s.getSchID();
            }
        }
        if (schID == 0) {
            try (PreparedStatement ps = getTaxaConnection().prepareStatement("INSERT INTO " + DBTableName("SYNSCH")
                    + " (name, descr) VALUES (?,?)", Statement.RETURN_GENERATED_KEYS)) {
                ps.setString(1, wsScheme.getName());
                ps.setString(2, wsScheme.getDescr());
                ps.executeUpdate();
                try (ResultSet rs = ps.getGeneratedKeys()) {
                    rs.next();
                    schID = rs.getInt(1);
                }
            }
        }
        int n = 0;
        for (Map.Entry<Integer, Integer> e : wsScheme.getSynonyms().entrySet()) {
            Taxon junior = ws.getTaxon(e.getKey());
            Taxon pref = ws.getTaxon(e.getValue());
            // A synonymy is added only when both taxa are linked and the junior's preferred taxon
            // in this scheme is not already the linked preferred. Running the copy twice adds
            // nothing the second time.
            if (junior != null && pref != null && junior.getLink() != null && pref.getLink() != null
                    && getSynonymService().getPreferredID(schID, junior.getLink().getSpecID()) != pref.getLink().getSpecID()) {
                getSynonymService().addSynonym(schID, junior.getLink().getSpecID(), pref.getLink().getSpecID());
                n++;
            }
        }
        return n;
    }

    // ------------------------------------------------------------------ groups

    private List<TxGroup> readGroups(String where, Object... args) throws SQLException {
        List<TxGroup> list = new ArrayList<>();
        try (PreparedStatement ps = getTaxaConnection().prepareStatement("SELECT grp_id, name, descr, proj_id, colour, creator, created, modifier, modified FROM "
                + DBTableName("TXGROUP") + where)) {
            // The arguments are bound in order to the '?' marks in where.
            for (int i = 0; i < args.length; i++) {
                ps.setObject(i + 1, args[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    // colour is read as an object so that SQL NULL gives no colour, not the 0 that
                    // getInt would return. new Color(int) reads the stored getRGB value as opaque.
                    Object colour = rs.getObject(5);
                    TxGroup g = new TxGroup(self(), rs.getInt(1), rs.getString(2), rs.getString(3), rs.getInt(4),
                            colour == null ? null : new Color(((Number) colour).intValue()));
                    g.setAudit(new Audit(rs.getInt(6), rs.getTimestamp(7), rs.getInt(8), rs.getTimestamp(9)));
                    list.add(g);
                }
            }
        }
        return list;
    }

    /** All groups, by name. */
    public List<TxGroup> getTxGroups() throws SQLException {
        return readGroups(" ORDER BY UPPER(name)");
    }

    /** The groups of project projID, and the global ones too when withGlobal. */
    public List<TxGroup> getTxGroups(int projID, boolean withGlobal) throws SQLException {
        return readGroups(" WHERE proj_id=?" + (withGlobal ? " OR proj_id=0" : "") + " ORDER BY UPPER(name)", projID);
    }

    public TxGroup getTxGroup(int grpID) throws SQLException {
        List<TxGroup> list = readGroups(" WHERE grp_id=?", grpID);
        return list.isEmpty() ? null : list.get(0);
    }

    /** The group named name (any case) of project projID, or null. */
    public TxGroup getTxGroup(String name, int projID) throws SQLException {
        List<TxGroup> list = readGroups(" WHERE UPPER(name)=UPPER(?) AND proj_id=?", name, projID);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Stores a new group of project projID (0: global) holding taxa (none when null), with ID
     * grpID when above 0 or a new one.
     */
    public TxGroup addTxGroup(String name, Collection<Taxon> taxa, int grpID, int projID, Color colour) throws SQLException, SBPermissionException {
        int id;
        // grp_id is inserted only when grpID is above 0. There are then 6 placeholders instead of
        // 5, and the bind index i follows the same rule.
        try (PreparedStatement ps = getTaxaConnection().prepareStatement("INSERT INTO " + DBTableName("TXGROUP")
                + " (" + (grpID > 0 ? "grp_id, " : "") + "name, proj_id, colour, creator, created) VALUES (" + (grpID > 0 ? "?," : "")
                + "?,?,?,?,?)", Statement.RETURN_GENERATED_KEYS)) {
            int i = 1;
            if (grpID > 0) {
                ps.setInt(i++, grpID);
            }
            ps.setString(i++, name);
            ps.setInt(i++, projID);
            if (colour == null) {
                ps.setNull(i++, java.sql.Types.INTEGER);
            } else {
                ps.setInt(i++, colour.getRGB());
            }
            ps.setInt(i++, getUserID());
            ps.setTimestamp(i, new Timestamp(System.currentTimeMillis()));
            ps.executeUpdate();
            try (ResultSet rs = ps.getGeneratedKeys()) {
                // When the database returns no generated key, the given grpID is used.
                id = rs.next() ? rs.getInt(1) : grpID;
            }
        }
        // The group is read back so that it carries its stored audit values.
        TxGroup group = getTxGroup(id > 0 ? id : grpID);
        if (taxa != null) {
            group.addTaxa(taxa);
        }
        updateAuditTrail("TXGROUP", new String[]{"INSERT " + name});
        notifyObservers(group);
        return group;
    }

    /** Deletes a group with its members and its places in sets. */
    public void deleteTxGroup(TxGroup group) throws SQLException, SBPermissionException {
        if (!group.canWrite(self(), null)) {
            throw new SBPermissionException(group.getDeniedReason(self(), "group " + group.getName(), false));
        }
        // Members, genus members and set memberships are deleted before the group row.
        for (String table : new String[]{"GROUPMBR", "GROUPMBR_GENUS", "SETMBR", "TXGROUP"}) {
            try (PreparedStatement ps = getTaxaConnection().prepareStatement("DELETE FROM " + DBTableName(table) + " WHERE grp_id=?")) {
                ps.setInt(1, group.getID());
                ps.executeUpdate();
            }
        }
        updateAuditTrail("TXGROUP", new String[]{"DELETE " + group.getName()});
        notifyObservers(group);
    }

    /** The taxa of a group: its own and, with genera, those of its member genera. */
    public Collection<Taxon> getTxGroupTaxa(TxGroup group, boolean withGenera) throws SQLException {
        Map<Integer, Taxon> map = new LinkedHashMap<>();
        for (int id : group.getSpecIDs()) {
            Taxon t = getTaxon(id);
            if (t != null) {
                map.put(id, t);
            }
        }
        if (withGenera) {
            for (int genID : group.getGenIDs()) {
                for (Taxon t : getTaxa(genID)) {
                    map.putIfAbsent(t.getSpecID(), t);
                }
            }
        }
        return new ArrayList<>(map.values());
    }

    /** The taxa of a group, those of its member genera included. */
    public Collection<Taxon> getTxGroupTaxa(TxGroup group) {
        try {
            return getTxGroupTaxa(group, true);
        } catch (SQLException e) {
            throw SuppressedSQLException.withoutRollback(e);
        }
    }

    /** The member genera of a group. */
    public Collection<Genus> getTxGroupGenera(TxGroup group) throws SQLException {
        List<Genus> list = new ArrayList<>();
        for (int genID : group.getGenIDs()) {
            getGenusService().findGenus(genID).ifPresent(list::add);
        }
        return list;
    }

    // ------------------------------------------------------------------ group sets

    private List<TxGroupSet> readSets(String where, Object... args) throws SQLException {
        // All set rows are read and their statement closed before the groups of each set are read
        // on the same connection.
        List<Object[]> rows = new ArrayList<>();
        try (PreparedStatement ps = getTaxaConnection().prepareStatement("SELECT grpset_id, name, descr, proj_id, ordered FROM "
                + DBTableName("GROUPSET") + where)) {
            for (int i = 0; i < args.length; i++) {
                ps.setObject(i + 1, args[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    rows.add(new Object[]{rs.getInt(1), rs.getString(2), rs.getString(3), rs.getInt(4), rs.getBoolean(5)});
                }
            }
        }
        List<TxGroupSet> list = new ArrayList<>();
        for (Object[] r : rows) {
            int id = (Integer) r[0];
            // The groups of a set come in their seq order in SETMBR; the set ID is bound to both
            // placeholders.
            List<TxGroup> groups = readGroups(" g WHERE g.grp_id IN (SELECT grp_id FROM " + DBTableName("SETMBR")
                    + " WHERE grpset_id=?) ORDER BY (SELECT seq FROM " + DBTableName("SETMBR") + " m WHERE m.grpset_id=? AND m.grp_id=g.grp_id)",
                    id, id);
            list.add(new TxGroupSet(self(), id, (String) r[1], (String) r[2], (Integer) r[3], (Boolean) r[4], groups));
        }
        return list;
    }

    public List<TxGroupSet> getTxGroupSets() throws SQLException {
        return readSets(" ORDER BY grpset_id");
    }

    public List<TxGroupSet> getTxGroupSetsSorted() throws SQLException {
        return readSets(" ORDER BY UPPER(name)");
    }

    /** The sets of project projID, and the global ones too when withGlobal. */
    public List<TxGroupSet> getTxGroupSets(int projID, boolean withGlobal) throws SQLException {
        return readSets(" WHERE proj_id=?" + (withGlobal ? " OR proj_id=0" : "") + " ORDER BY UPPER(name)", projID);
    }

    /** The sets holding group. */
    public List<TxGroupSet> getTxGroupSets(TxGroup group) throws SQLException {
        return readSets(" WHERE grpset_id IN (SELECT grpset_id FROM " + DBTableName("SETMBR") + " WHERE grp_id=?) ORDER BY UPPER(name)",
                group.getID());
    }

    /** The set named name (any case) of project projID (global when null), or null. */
    public TxGroupSet getTxGroupSet(String name, Integer projID) throws SQLException {
        // A null project means the global project 0.
        List<TxGroupSet> list = readSets(" WHERE UPPER(name)=UPPER(?) AND proj_id=?", name, projID == null ? 0 : projID);
        return list.isEmpty() ? null : list.get(0);
    }

    public TxGroupSet addTxGroupSet(String name, String descr, int projID, LinkedList<TxGroup> groups, boolean ordered) throws SQLException {
        int id;
        try (PreparedStatement ps = getTaxaConnection().prepareStatement("INSERT INTO " + DBTableName("GROUPSET")
                + " (name, descr, proj_id, ordered, usrid, updated) VALUES (?,?,?,?,?,?)", Statement.RETURN_GENERATED_KEYS)) {
            ps.setString(1, name);
            ps.setString(2, descr);
            ps.setInt(3, projID);
            ps.setBoolean(4, ordered);
            ps.setInt(5, getUserID());
            ps.setTimestamp(6, new Timestamp(System.currentTimeMillis()));
            ps.executeUpdate();
            try (ResultSet rs = ps.getGeneratedKeys()) {
                rs.next();
                id = rs.getInt(1);
            }
        }
        TxGroupSet.writeMembers(self(), id, groups);
        updateAuditTrail("TXGROUPSET", new String[]{"INSERT " + name});
        return new TxGroupSet(self(), id, name, descr, projID, ordered, groups);
    }

    public void deleteTxGroupSet(TxGroupSet set) throws SQLException, SBPermissionException {
        if (!set.canWrite(self(), null)) {
            throw new SBPermissionException(set.getDeniedReason(self(), "group set " + set.getName(), false));
        }
        for (String table : new String[]{"SETMBR", "GROUPSET"}) {
            try (PreparedStatement ps = getTaxaConnection().prepareStatement("DELETE FROM " + DBTableName(table) + " WHERE grpset_id=?")) {
                ps.setInt(1, set.getID());
                ps.executeUpdate();
            }
        }
        updateAuditTrail("TXGROUPSET", new String[]{"DELETE " + set.getName()});
    }

    /** Whether a group set exists, against which relative abundances can be worked out. */
    public boolean hasRelativeGroupSet() {
        try {
            return !getTxGroupSets().isEmpty();
        } catch (SQLException e) {
            throw SuppressedSQLException.withoutRollback(e);
        }
    }

    /** The database can match names by sound (H2 has SOUNDEX). */
    public boolean hasSoundex() {
        return true;
    }

    // ------------------------------------------------------------------ numeric (SIPM) dictionaries

    /** The numeric code dictionaries: ID to name. */
    public HashMap<Integer, String> getSIPMDicts() throws SQLException {
        // A LinkedHashMap keeps dict_id order, though the declared type is HashMap.
        HashMap<Integer, String> map = new LinkedHashMap<>();
        try (PreparedStatement ps = getTaxaConnection().prepareStatement("SELECT dict_id, name FROM " + DBTableName("SIPMDICT")
                + " ORDER BY dict_id"); ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                map.put(rs.getInt(1), rs.getString(2));
            }
        }
        return map;
    }

    /** The name of dictionary dictID, or null. */
    public String getSipmDict(int dictID) throws SQLException {
        return getSIPMDicts().get(dictID);
    }

    /** Adds a dictionary and returns its ID. */
    public int addSipmDict(String name) throws SQLException, SBException {
        // Names are compared ignoring case.
        if (getSIPMDicts().values().stream().anyMatch(n -> n.equalsIgnoreCase(name))) {
            throw new SBException("A dictionary named " + name + " already exists");
        }
        try (PreparedStatement ps = getTaxaConnection().prepareStatement("INSERT INTO " + DBTableName("SIPMDICT") + " (name) VALUES (?)",
                Statement.RETURN_GENERATED_KEYS)) {
            ps.setString(1, name);
            ps.executeUpdate();
            try (ResultSet rs = ps.getGeneratedKeys()) {
                rs.next();
                return rs.getInt(1);
            }
        }
    }

    public int getSipmDictEntryCount(int dictID) throws SQLException {
        try (PreparedStatement ps = getTaxaConnection().prepareStatement("SELECT COUNT(*) FROM " + DBTableName("SIPMCODE") + " WHERE dict_id=?")) {
            ps.setInt(1, dictID);
            try (ResultSet rs = ps.executeQuery()) {
                rs.next();
                return rs.getInt(1);
            }
        }
    }

    /** Deletes a dictionary with its codes. */
    public void deleteSipmDict(int dictID) throws SQLException, SBPermissionException, SBException {
        if (!SBRestrictable.canWrite(self())) {
            throw new SBPermissionException(SBRestrictable.getDeniedReason(false));
        }
        if (getSipmDict(dictID) == null) {
            throw new SBException("No dictionary " + dictID);
        }
        // The codes are deleted before their dictionary.
        for (String table : new String[]{"SIPMCODE", "SIPMDICT"}) {
            try (PreparedStatement ps = getTaxaConnection().prepareStatement("DELETE FROM " + DBTableName(table) + " WHERE dict_id=?")) {
                ps.setInt(1, dictID);
                ps.executeUpdate();
            }
        }
    }

    /** The codes of dictionary dictID: code to taxon ID, or taxon ID to code when bySpecID. */
    public HashMap<Integer, Integer> getSipmDictEntries(Integer dictID, boolean bySpecID) throws SQLException {
        HashMap<Integer, Integer> map = new HashMap<>();
        try (PreparedStatement ps = getTaxaConnection().prepareStatement("SELECT code, spec_id FROM " + DBTableName("SIPMCODE") + " WHERE dict_id=?")) {
            // A null dictID reads dictionary 0.
            ps.setInt(1, dictID == null ? 0 : dictID);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    // Keys that repeat keep the value of the last row read.
                    if (bySpecID) {
                        map.put(rs.getInt(2), rs.getInt(1));
                    } else {
                        map.put(rs.getInt(1), rs.getInt(2));
                    }
                }
            }
        }
        return map;
    }

    // ------------------------------------------------------------------ more look-ups

    /** The genus genID, or null. */
    public Genus getGenus(int genID) throws SQLException {
        return getGenusService().findGenus(genID).orElse(null);
    }

    /** The image sets of taxon specID (its own and those of its occurrences). */
    public List<TaxonImageSet> getTaxonImages(int specID) {
        return getTaxonImageService().getImages(specID);
    }

    /** The species types recorded on occurrences of taxon specID. */
    public List<SpeciesType> getSpecTypes(int specID) throws SQLException {
        List<SpeciesType> list = new ArrayList<>();
        try (PreparedStatement ps = getTaxaConnection().prepareStatement("SELECT DISTINCT spec_type FROM " + DBTableName("TAXONOCC")
                + " WHERE spec_id=? AND spec_type>0 ORDER BY spec_type")) {
            ps.setInt(1, specID);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    getSpeciesTypeService().getSpeciesType(rs.getInt(1)).ifPresent(list::add);
                }
            }
        }
        return list;
    }

    /**
     * The taxa occurring in well (in analyses of discipline discID and analyst analyst, either
     * 0 for all), by name.
     */
    public List<Taxon> getWellTaxa(Well well, char discID, int analyst) throws SQLException, SBException {
        return getWellTaxa(well, discID, analyst, null, null);
    }

    /** As getWellTaxa, in the samples from top to base (either may be null) only. */
    public List<Taxon> getWellTaxa(Well well, char discID, int analyst, Sample top, Sample base) throws SQLException, SBException {
        StringBuilder sql = new StringBuilder("SELECT DISTINCT o.spec_id FROM " + DBTableName("TAXONOCC") + " o, "
                + DBTableName("ANALY_HDR") + " h WHERE o.analy_id=h.analy_id AND o.well_id=?");
        List<Object> args = new ArrayList<>();
        args.add(well.getWellID());
        // discID 0 or a space means any discipline, and analyst 0 or below means any analyst.
        if (discID != 0 && discID != ' ') {
            sql.append(" AND h.disc_id=?");
            args.add(String.valueOf(discID));
        }
        if (analyst > 0) {
            sql.append(" AND h.usrid=?");
            args.add(analyst);
        }
        // Samples are bounded by the top depths of top and base, both inclusive. A sample without
        // a top depth leaves that bound off.
        if ((top != null && top.hasTopDepth()) || (base != null && base.hasTopDepth())) {
            sql.append(" AND o.samp_id IN (SELECT samp_id FROM " + DBTableName("SAMPLES") + " WHERE well_id=?");
            args.add(well.getWellID());
            if (top != null && top.hasTopDepth()) {
                sql.append(" AND top_depth>=?");
                args.add(top.getTopDepth());
            }
            if (base != null && base.hasTopDepth()) {
                sql.append(" AND top_depth<=?");
                args.add(base.getTopDepth());
            }
            sql.append(")");
        }
        List<Taxon> list = new ArrayList<>();
        try (PreparedStatement ps = getTaxaConnection().prepareStatement(sql.toString())) {
            for (int i = 0; i < args.size(); i++) {
                ps.setObject(i + 1, args.get(i));
            }
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    Taxon t = getTaxon(rs.getInt(1));
                    if (t != null) {
                        list.add(t);
                    }
                }
            }
        }
        // The list is sorted by genus here, so the SQL needs no order.
        Taxon.sort(list, Taxon.SortOrder.SORT_GENUS);
        return list;
    }

    /** Adds to group the taxa occurring in well (see getWellTaxa). */
    public void insertGroupTaxa(TxGroup group, Well well, char discID, int analyst) throws SQLException, SBPermissionException, SBException {
        group.addTaxa(getWellTaxa(well, discID, analyst));
    }

    /** Why a group cannot be named name in project projID, or null when it can. */
    public String isTxGroupNameAllowed(String name, int projID) throws SQLException {
        if (name == null || name.isBlank()) {
            return "A group must have a name";
        }
        // A project group also clashes with a global group of the same name; a global name is
        // checked only against global groups. The name is trimmed for the look-up.
        if (getTxGroup(name.trim(), projID) != null || (projID != 0 && getTxGroup(name.trim(), 0) != null)) {
            return "A group with that name already exists";
        }
        return null;
    }

    // ------------------------------------------------------------------ copying between a workspace and a database

    /** The taxon of this database equal to t of another one (same category, names and qualifiers), stored when new. */
    private Taxon copyTaxon(Taxon t) throws SQLException {
        Taxon template = t.getTaxonCopy();
        // The IDs are cleared so that matching and adding treat the copy as new to this database.
        template.setSpecID(0);
        Genus g = Genus.copy(t.getGenus());
        g.setGenID(0);
        Category c = g.getCategory();
        // The category is replaced by this database's category with the same mnemonic, which is
        // added when missing. An empty mnemonic leaves the category as it came.
        if (c != null && !c.getMnemonic().isEmpty()) {
            Category here = getCategory(c.getMnemonic());
            if (here == null) {
                getCategoryService().addCategory(c);
                here = c;
            }
            g.setCategory(here);
        }
        template.setGenus(g);
        List<Taxon> found = getTaxonService().findMatchingTaxa(template, null, SearchMode.LOOKUP);
        Taxon stored = found.isEmpty() ? getTaxonService().addTaxon(template) : found.get(0);
        // Returned through getTaxon, so the caller gets the held object.
        return getTaxon(stored.getSpecID());
    }

    /** Copies taxon dbTaxon of db into this workspace and links the copy to it. */
    public Taxon fillTaxon(SBdb db, Taxon dbTaxon) throws SQLException {
        Taxon ws = copyTaxon(dbTaxon);
        ws.setLink(dbTaxon);
        return ws;
    }

    /** Copies group grpID of db, with its taxa and genera, into this workspace, linked to it. */
    public TxGroup fillTxGroup(SBdb db, int grpID) throws SQLException, SBPermissionException, SBException {
        TxGroup dbGroup = db.getTxGroup(grpID);
        if (dbGroup == null) {
            return null;
        }
        // A global group of the same name here is reused, and the taxa are added to it.
        TxGroup wsGroup = getTxGroup(dbGroup.getName(), 0);
        if (wsGroup == null) {
            wsGroup = addTxGroup(dbGroup.getName(), null, 0, 0, dbGroup.getColour());
            // addTxGroup stores no description, so it is set here.
            wsGroup.updateDetails(dbGroup.getName(), dbGroup.getColour(), 0, dbGroup.getDescr());
        }
        List<Taxon> taxaHere = new ArrayList<>();
        // Only the group's own taxa are copied. Member genera are copied as genera, so their taxa
        // do not become direct members.
        for (Taxon t : db.getTxGroupTaxa(dbGroup, false)) {
            taxaHere.add(fillTaxon(db, t));
        }
        wsGroup.addTaxa(taxaHere);
        List<Genus> generaHere = new ArrayList<>();
        for (Genus g : db.getTxGroupGenera(dbGroup)) {
            generaHere.add(copyGenus(g));
        }
        wsGroup.addDomainGenera(generaHere);
        wsGroup.setLink(dbGroup);
        return wsGroup;
    }

    /** The genus of this database equal to g of another one, stored when new. */
    private Genus copyGenus(Genus g) throws SQLException {
        Genus template = Genus.copy(g);
        template.setGenID(0);
        if (g.getCategory() != null && getCategory(g.getCategoryMnemonic()) == null) {
            getCategoryService().addCategory(g.getCategory());
        }
        List<Genus> found = getGenusService().findMatchingGenera(template, SearchMode.LOOKUP);
        return found.isEmpty() ? getGenusService().addGenus(template) : found.get(0);
    }

    /** Copies group set setID of db, with its groups, into this workspace, linked to it. */
    public TxGroupSet fillTxGroupSet(SBdb db, int setID) throws SQLException, SBPermissionException, SBException {
        TxGroupSet dbSet = null;
        for (TxGroupSet s : db.getTxGroupSets()) {
            if (s.getID() == setID) {
                dbSet = s;
            }
        }
        if (dbSet == null) {
            return null;
        }
        LinkedList<TxGroup> groups = new LinkedList<>();
        for (TxGroup g : dbSet.getGroups()) {
            groups.add(fillTxGroup(db, g.getID()));
        }
        // A new global set is always added, even when one of the same name exists.
        TxGroupSet wsSet = addTxGroupSet(dbSet.getName(), dbSet.getDescr(), 0, groups, dbSet.isOrdered());
        wsSet.setLink(dbSet);
        return wsSet;
    }

    /**
     * Adds workspace group wsGroup of ws to this database under project projID: its taxa and
     * genera are those of this database they are linked or equal to. The workspace group is linked to the new one.
     */
    public TxGroup copyToDatabase(SBdb ws, TxGroup wsGroup, int projID) throws SQLException, SBPermissionException, SBException {
        TxGroup group = addTxGroup(wsGroup.getName(), null, 0, projID, wsGroup.getColour());
        group.updateDetails(wsGroup.getName(), wsGroup.getColour(), projID, wsGroup.getDescr());
        List<Taxon> taxaHere = new ArrayList<>();
        for (Taxon t : ws.getTxGroupTaxa(wsGroup, false)) {
            // A linked taxon is used as it is; an unlinked one is matched by name, or added.
            taxaHere.add(t.getLink() != null ? t.getLink() : copyTaxon(t));
        }
        group.addTaxa(taxaHere);
        List<Genus> generaHere = new ArrayList<>();
        for (Genus g : ws.getTxGroupGenera(wsGroup)) {
            generaHere.add(copyGenus(g));
        }
        group.addDomainGenera(generaHere);
        wsGroup.setLink(group);
        return group;
    }

    /** Links workspace taxon wsTaxon to the same taxon of this database (in any category when ignoreCategory), when there is one. */
    public void matchTaxon(Taxon wsTaxon, boolean ignoreCategory) throws SQLException {
        // A taxon that already has a link is left linked as it is.
        if (wsTaxon == null || wsTaxon.getLink() != null) {
            return;
        }
        Taxon template = wsTaxon.getTaxonCopy();
        if (ignoreCategory) {
            template.getGenus().setCategory(null);
        }
        List<Taxon> found = getTaxonService().findMatchingTaxa(template, null, SearchMode.LOOKUP);
        if (!found.isEmpty()) {
            wsTaxon.setLink(getTaxon(found.get(0).getSpecID()));
        }
    }

    /** Adds workspace taxon wsTaxon to this database in category, linking it to the new taxon; the outcome of the add. */
    public AbstractMultiStageProcess.ProcessResult fillTaxonFromWorkspace(SBdb ws, Taxon wsTaxon, Category category) {
        Taxon template = wsTaxon.getTaxonCopy();
        template.setSpecID(0);
        Genus g = Genus.copy(wsTaxon.getGenus());
        g.setGenID(0);
        g.setCategory(category);
        template.setGenus(g);
        // The link is set only when the add succeeds. The object passed in and the one held under
        // its ID are both linked, since they may differ.
        TaxonAdd process = TaxonAdd.attemptAddWithoutConfirmations(getTaxonService(), getGenusService(), template);
        if (process.getResult().result() == AbstractMultiStageProcess.ResultType.SUCCESS) {
            try {
                Taxon held = ws.getTaxon(wsTaxon.getSpecID());
                Taxon added = getTaxon(process.getSpecID());
                wsTaxon.setLink(added);
                if (held != null) {
                    held.setLink(added);
                }
            } catch (SQLException e) {
                throw SuppressedSQLException.withoutRollback(e);
            }
        }
        return process.getResult();
    }

    /**
     * Tidies the name of workspace taxon specID: standard case (convertCase), no category
     * (clearCat), no trailing "." on the genus (clearGenusDots), and "sp"/"sp." made "spp." (spSpp
     * true) or "sp"/"spp" given their dots (spSpp false).
     */
    public void cleanTaxon(int specID, boolean convertCase, boolean clearCat, boolean clearGenusDots, Boolean spSpp) {
        Taxon t = getTaxonService().findTaxon(specID).orElse(null);
        if (t == null) {
            return;
        }
        Genus g = t.getGenus();
        if (convertCase) {
            g.setGenusName(Genus.toGenusCase(g.getGenusName()));
            g.setSubGenus(Genus.toGenusCase(g.getSubGenus()));
            t.setSpecies(Taxon.toSpeciesCase(t.getSpecies()));
            t.setSubSpecies(Taxon.toSpeciesCase(t.getSubSpecies()));
        }
        if (clearCat) {
            g.setCategory(null);
        }
        if (clearGenusDots) {
            // Every trailing dot goes, so "Abc.." becomes "Abc".
            while (g.getGenusName().endsWith(".")) {
                g.setGenusName(g.getGenusName().substring(0, g.getGenusName().length() - 1));
            }
        }
        if (spSpp != null) {
            String sp = t.getSpecies();
            // With true, "sp" or "sp." in any case becomes "spp.". With false, "sp" or "spp" is
            // lower-cased and given a dot, so "SP" becomes "sp.". Other species names are
            // unchanged.
            if (spSpp && (sp.equalsIgnoreCase("sp") || sp.equalsIgnoreCase("sp."))) {
                t.setSpecies("spp.");
            } else if (!spSpp && (sp.equalsIgnoreCase("sp") || sp.equalsIgnoreCase("spp"))) {
                t.setSpecies(sp.toLowerCase() + ".");
            }
        }
        // The genus is written first. Its changes apply to every taxon of that genus, not only to
        // this one.
        getGenusService().updateGenus(g.getGenID(), g);
        getTaxonService().updateTaxon(specID, t);
    }

    // ------------------------------------------------------------------ taxa in workspace files

    /** Taxa tables of a workspace file, in the order they are read back. */
    private static final String[] XML_TAXA_TABLES = {"CATEGORY", "GENUS", "SPECIES", "SYNSCH", "SYNONYMY", "TXGROUP", "GROUPMBR",
        "GROUPMBR_GENUS", "GROUPSET", "SETMBR", "ABNSCHME", "ABNSCHMBR", "SPECIESTYPE", "SBIMAGE", "IMAGE_SET", "IMAGE_SETMBR", "TAXONIMAGE"};

    /** Columns of SPECIES left out of a workspace file written without references and notes. */
    private static final Set<String> XML_REFERENCE_COLUMNS = Set.of("NOTES", "REFERENCE", "URL");

    /**
     * Writes the workspace file as the wells layer does, with the taxa of this workspace (its
     * categories, genera, taxa, synonymy, groups, sets, schemes and images) added as a Taxa
     * element. The data of its images goes into files, added to files to be zipped beside the
     * XML. A connected database writes no taxa: only a workspace's own are written.
     */
    @Override
    public void writeXML(java.io.Writer out, java.util.Set<Integer> dataTypes, SBdb db, List<File> files,
            boolean standalone, boolean includeReferences) throws IOException, SQLException {
        java.io.StringWriter sw = new java.io.StringWriter();
        // The wells layer always writes a standalone document, so its text can be parsed here
        // whatever standalone is.
        super.writeXML(sw, dataTypes, db, files, true, includeReferences);
        org.jdom2.Document doc;
        try {
            doc = new org.jdom2.input.SAXBuilder().build(new java.io.StringReader(sw.toString()));
        } catch (org.jdom2.JDOMException e) {
            throw new IOException(e);
        }
        if (getDatabase() == null) {
            // The Taxa element is added first under the root, so a reader meets the taxa before
            // the rows that refer to them.
            doc.getRootElement().addContent(0, writeXMLTaxa(includeReferences, files));
        }
        org.jdom2.output.XMLOutputter outputter = new org.jdom2.output.XMLOutputter(org.jdom2.output.Format.getPrettyFormat());
        if (standalone) {
            outputter.output(doc, out);
        } else {
            // When not standalone, only the root's children are written, without the root element.
            outputter.output(doc.getRootElement().getChildren(), out);
        }
    }

    /**
     * The non-empty taxa tables as Table elements holding one Row element a row, without their
     * binary data: the data of each image is written to a file of a temporary folder, named as
     * its record names it (the name the archive's image loader looks it up by), and added to
     * files. An image without a name or data is written without a file.
     */
    private org.jdom2.Element writeXMLTaxa(boolean includeReferences, List<File> files) throws SQLException, IOException {
        org.jdom2.Element taxaElement = new org.jdom2.Element("Taxa");
        DatabaseImageLoader images = new DatabaseImageLoader(self());
        File folder = null;
        java.sql.Connection c = getTaxaConnection();
        for (String table : XML_TAXA_TABLES) {
            org.jdom2.Element te = new org.jdom2.Element("Table").setAttribute("name", table);
            try (Statement st = c.createStatement(); ResultSet rs = st.executeQuery("SELECT * FROM " + table)) {
                java.sql.ResultSetMetaData md = rs.getMetaData();
                while (rs.next()) {
                    org.jdom2.Element row = new org.jdom2.Element("Row");
                    for (int i = 1; i <= md.getColumnCount(); i++) {
                        String col = md.getColumnName(i).toUpperCase();
                        // && binds tighter than ||, so binary columns are always left out. Notes,
                        // reference and URL are left out only from SPECIES, and only when
                        // includeReferences is false.
                        if (!includeReferences && table.equals("SPECIES") && XML_REFERENCE_COLUMNS.contains(col)
                                || isBinary(md.getColumnType(i))) {
                            continue;
                        }
                        String text;
                        // Timestamps are written as milliseconds since the epoch; readXMLTable
                        // reads them back with Long.parseLong.
                        if (md.getColumnType(i) == java.sql.Types.TIMESTAMP) {
                            Timestamp t = rs.getTimestamp(i);
                            text = t == null ? null : Long.toString(t.getTime());
                        } else {
                            text = rs.getString(i);
                        }
                        // A NULL value gets no cell. On reading, that column is then left out of
                        // the INSERT and takes its default.
                        if (text != null) {
                            row.addContent(new org.jdom2.Element("c").setAttribute("n", col).setText(text));
                        }
                    }
                    te.addContent(row);
                    if (table.equals("SBIMAGE")) {
                        // An SBIMAGE row must have IMAGE_ID, CAPTION and PIC_PATH columns to build
                        // the record whose data is loaded.
                        ImageRecord r = new ImageRecord(rs.getInt("IMAGE_ID"), rs.getString("CAPTION"), rs.getString("PIC_PATH"));
                        byte[] data = images.loadImageData(r);
                        if (data != null && !r.fileName().isEmpty()) {
                            if (folder == null) {
                                // The temporary folder is made once per call, and only when the
                                // first image file is written.
                                folder = Files.createTempDirectory("SBUGS").toFile();
                                folder.deleteOnExit();
                            }
                            File f = new File(folder, r.fileName());
                            // When two images have the same file name, only the data of the first
                            // is written and listed.
                            if (!files.contains(f)) {
                                Files.write(f.toPath(), data);
                                f.deleteOnExit();
                                files.add(f);
                            }
                        }
                    }
                }
            }
            if (!te.getChildren().isEmpty()) {
                taxaElement.addContent(te);
            }
        }
        return taxaElement;
    }

    private static boolean isBinary(int type) {
        return type == java.sql.Types.BLOB || type == java.sql.Types.BINARY || type == java.sql.Types.VARBINARY
                || type == java.sql.Types.LONGVARBINARY;
    }

    /**
     * Reads a workspace file into this workspace: its taxa (written by {@link #writeXML}) first,
     * keeping their file IDs, so that what the other layers read can name them; then what the
     * wells layer reads. A table that can't be read is reported in exceptions and reading goes
     * on with the next.
     */
    @Override
    public void parseXMLDocument(org.jdom2.Document document, java.util.Set<Integer> dataTypes, java.util.zip.ZipFile zipFile,
            String fileName, int projID, List<SBException> exceptions) {
        org.jdom2.Element taxaElement = document.getRootElement().getChild("Taxa");
        if (taxaElement != null) {
            java.sql.Connection c = getTaxaConnection();
            for (org.jdom2.Element te : taxaElement.getChildren("Table")) {
                String table = te.getAttributeValue("name", "");
                try {
                    // Tables are read in file order. writeXMLTaxa writes them in XML_TAXA_TABLES
                    // order, which puts categories before genera and genera before taxa.
                    readXMLTable(c, table, te);
                } catch (SQLException | SBException | RuntimeException e) {
                    exceptions.add(new SBException("Taxa table " + table + " not read: " + e.getMessage(), e));
                }
            }
            // The held taxa and independent genera are dropped so they are read again from the
            // rows just inserted.
            clearTaxonCache();
            independentGenera = null;
        }
        // The wells layer reads after the taxa, so occurrences find their taxa under the file IDs.
        super.parseXMLDocument(document, dataTypes, zipFile, fileName, projID, exceptions);
    }

    private void readXMLTable(java.sql.Connection c, String table, org.jdom2.Element te) throws SQLException, SBException {
        // Only the listed table names are accepted, and only they reach the SQL text.
        if (!java.util.Arrays.asList(XML_TAXA_TABLES).contains(table)) {
            throw new SBException("Unknown table");
        }
        Map<String, Integer> types = new HashMap<>();
        // WHERE 1=0 returns no rows, only the column names and types of the table.
        try (Statement st = c.createStatement(); ResultSet rs = st.executeQuery("SELECT * FROM " + table + " WHERE 1=0")) {
            java.sql.ResultSetMetaData md = rs.getMetaData();
            for (int i = 1; i <= md.getColumnCount(); i++) {
                types.put(md.getColumnName(i).toUpperCase(), md.getColumnType(i));
            }
        }
        for (org.jdom2.Element row : te.getChildren("Row")) {
            List<String> cols = new ArrayList<>();
            List<org.jdom2.Element> cells = new ArrayList<>();
            for (org.jdom2.Element cell : row.getChildren("c")) {
                String col = cell.getAttributeValue("n", "").toUpperCase();
                // Each cell must name a column of the table, so only real column names reach the
                // INSERT text.
                if (!types.containsKey(col)) {
                    throw new SBException("Unknown column " + col);
                }
                cols.add(col);
                cells.add(cell);
            }
            StringBuilder sql = new StringBuilder("INSERT INTO " + table + " (" + String.join(", ", cols) + ") VALUES (");
            for (int i = 0; i < cols.size(); i++) {
                sql.append(i > 0 ? ",?" : "?");
            }
            try (PreparedStatement ps = c.prepareStatement(sql.append(')').toString())) {
                for (int i = 0; i < cols.size(); i++) {
                    int type = types.get(cols.get(i));
                    String text = cells.get(i).getText();
                    if (type == java.sql.Types.TIMESTAMP) {
                        // The text must be a whole number of milliseconds. A NumberFormatException
                        // is a RuntimeException, which parseXMLDocument reports as a table not
                        // read.
                        ps.setTimestamp(i + 1, new Timestamp(Long.parseLong(text)));
                    } else {
                        // Every other type is bound as text and converted by the database.
                        ps.setString(i + 1, text);
                    }
                }
                ps.executeUpdate();
            }
        }
        // rows keep their file IDs: new rows are numbered after them
        try (PreparedStatement ps = c.prepareStatement("SELECT COLUMN_NAME FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME=? AND IS_IDENTITY='YES'")) {
            ps.setString(1, table);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    restartIdentity(c, table, rs.getString(1));
                }
            }
        }
    }

    /** Makes the identity column col of a workspace table number new rows after its highest. */
    private static void restartIdentity(java.sql.Connection c, String table, String col) throws SQLException {
        int next;
        // One more than the highest value, or 1 for an empty table. A highest value of 57 makes
        // the next row 58.
        try (Statement st = c.createStatement(); ResultSet m = st.executeQuery("SELECT COALESCE(MAX(" + col + "),0)+1 FROM " + table)) {
            m.next();
            next = m.getInt(1);
        }
        try (Statement st = c.createStatement()) {
            st.execute("ALTER TABLE " + table + " ALTER COLUMN " + col + " RESTART WITH " + next);
        }
    }
}
