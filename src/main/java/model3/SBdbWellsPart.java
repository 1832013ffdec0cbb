package model3;

import com.stratadata.model3.well.WellHeader;
import com.stratadata.model3.well.WellRepository;
import com.stratadata.model3.well.WellService;
import java.io.BufferedWriter;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.swing.JComboBox;
import util.SBException;
import util.SBPermissionException;

/**
 * Layer of SBdb holding the methods about wells and what hangs on them: the wells loaded in this
 * session (a workspace is an SBdb whose loaded wells are WsWells), adding and deleting wells,
 * log definitions and the lithology dictionary.
 */
public abstract class SBdbWellsPart extends SBdbConnectionPart {

    /**
     * Keyed by well ID, in loading order. getWellAt and getWellIterator depend on that order, and
     * getWell hands every caller the same Well instance for an ID.
     */
    private final Map<Integer, Well> loadedWells = new LinkedHashMap<>();
    private WellService wellService;
    private Lithdesc lithdesc;

    protected SBdbWellsPart() {
        super();
    }

    protected SBdbWellsPart(SBdb other) {
        super(other);
    }

    /**
     * This cast holds only while every concrete subclass of this layer is an SBdb.
     */
    private SBdb db() {
        return (SBdb) this;
    }

    // ------------------------------------------------------------------ loaded wells

    /** The well with this ID, read once per session and shared by every window. */
    public Well getWell(int wellID) throws SQLException, SBException {
        Well w = loadedWells.get(wellID);
        // Without a database (a workspace), a well that is not already loaded cannot be read, so
        // it is reported missing.
        if (w == null && getDatabase() == null) {
            throw new WellHeader.MissingWellException(wellID);
        }
        if (w == null) {
            w = Well.load(db(), wellID);
            loadedWells.put(wellID, w);
        }
        return w;
    }

    /** Number of wells loaded in this session (the wells of a workspace). */
    public int getnLoadedWells() {
        return loadedWells.size();
    }

    /** The n-th loaded well, in loading order. */
    public Well getWellAt(int n) {
        // Copies the values on every call, which makes a loop over n costly for many wells. An n
        // outside 0 to size-1 throws IndexOutOfBoundsException.
        return new ArrayList<>(loadedWells.values()).get(n);
    }

    /** The loaded wells, in loading order; the iterator's remove drops a well from the session (the workspace). */
    public Iterator<Well> getWellIterator() {
        // Iterates a snapshot, so remove can change loadedWells mid-loop without a
        // ConcurrentModificationException.
        Iterator<Well> it = new ArrayList<>(loadedWells.values()).iterator();
        return new Iterator<>() {
            private Well last;

            @Override
            public boolean hasNext() {
                return it.hasNext();
            }

            @Override
            public Well next() {
                return last = it.next();
            }

            @Override
            public void remove() {
                // The snapshot's remove runs first; it throws IllegalStateException before next or
                // after a second remove, so last is never null below.
                it.remove();
                loadedWells.values().remove(last);
            }
        };
    }

    /** Searches wells by ID, project and well list. */
    public WellRepository<Well> getWellService() {
        if (wellService == null) {
            wellService = new WellService(db());
        }
        return wellService;
    }

    /** Adds a well from a header, writes its row and answers the loaded well. */
    public Well addWell(WellHeader header) throws SQLException, SBException {
        // The row is written before getWell, so the answered well is the one read back by the
        // header's ID, unless a well of that ID is already loaded.
        header.insert(db());
        updateAuditTrail("WELL", new String[]{"INSERT " + header.getWellNameString()});
        return getWell(header.getWellID());
    }

    /** Deletes a well with every row that hangs on it. */
    public void deleteWell(Well well) throws SQLException, SBException, SBPermissionException {
        int id = well.getWellID();
        try (Statement stmt = getDatabase().createStatement()) {
            // Trace rows hang on curves, not on the well, so they must go through LOG_CURVE before
            // the loop deletes the curves themselves.
            stmt.executeUpdate("DELETE FROM " + DBTableName("LOG_TRACE") + " WHERE curve_id IN (SELECT curve_id FROM "
                    + DBTableName("LOG_CURVE") + " WHERE well_id=" + id + ")");
            // WELLS comes last, after every table that names the well.
            for (String t : new String[]{"SMPDTL", "SBSLITH", "SBSSR", "SAMPLES", "ANALY_HDR", "CORES", "CORESHIFT",
                "COREIMAGE", "CASING", "WELLSMARK", "TVDHDR", "WELLTVD", "SBILITH", "SBQLITH", "SBGS", "LOG_CURVE", "WITSMLHDR", "WELLTWT", "IPSBATHY",
                "WELLDOC_REF", "WELLIST_MBR", "WELLS"}) {
                stmt.executeUpdate("DELETE FROM " + DBTableName(t) + " WHERE well_id=" + id);
            }
        }
        // Dropped from the session so a later getWell does not answer the deleted well.
        loadedWells.remove(id);
        updateAuditTrail("WELL", new String[]{"DELETE " + well});
    }

    /** Number of wells of a well list or project (all wells for 0 or less). */
    public int getnWells(int id) throws SQLException, SBException {
        // A workspace counts its loaded wells, whatever the id.
        if (getDatabase() == null) {
            return loadedWells.size();
        }
        // The same number is tried both as a well list ID and as a project ID. DISTINCT counts a
        // well that sits in several lists once.
        String sql = id <= 0 ? "SELECT COUNT(*) FROM " + DBTableName("WELLS")
                : "SELECT COUNT(DISTINCT well_id) FROM " + DBTableName("WELLIST_MBR") + " WHERE wellist_id=? OR wellist_id IN"
                + " (SELECT wellist_id FROM " + DBTableName("WELLIST") + " WHERE proj_id=?)";
        try (PreparedStatement ps = getDatabase().prepareStatement(sql)) {
            if (id > 0) {
                ps.setInt(1, id);
                ps.setInt(2, id);
            }
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getInt(1) : 0;
            }
        }
    }

    // ------------------------------------------------------------------ workspace

    /**
     * Puts a copy of a database well's header into this workspace and answers the workspace well,
     * linked to the database well.
     */
    public WsWell addWellToWorkspace(Well dbWell) throws SQLException, SBException {
        // Identity comparison: a database well is linked at most once, which relies on getWell
        // sharing one instance per ID.
        for (Well w : loadedWells.values()) {
            if (w instanceof WsWell ws && ws.getLink() == dbWell) {
                return ws;
            }
        }
        // ID 0 asks for a new workspace ID.
        WsWell ws = addWellToWorkspace(0, null, dbWell.getHeader().getWellHeaderCopy());
        ws.setLink(dbWell);
        return ws;
    }

    /**
     * Adds a workspace well from a header: wellID above 0 keeps that ID, fileName names the file
     * it came from.
     */
    public WsWell addWellToWorkspace(int wellID, String fileName, WellHeader header) {
        try {
            return addWellToWorkspaceChecked(wellID, fileName, header);
        } catch (SQLException e) {
            // Checked exceptions are wrapped so callers need not declare them.
            throw model3.exception.SuppressedSQLException.withoutRollback(e);
        } catch (SBException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    private WsWell addWellToWorkspaceChecked(int wellID, String fileName, WellHeader header) throws SQLException, SBException {
        // Works on a copy, so setWellID below leaves the caller's header unchanged.
        WellHeader h = header.getWellHeaderCopy();
        if (getDatabase() == null) {
            h.setWellID(wellID > 0 ? wellID : Well.nextWsID());
        } else {
            h.insert(db());
        }
        // With a database, insert numbers the row. When a file ID was given and differs, the row
        // is renumbered so the workspace well keeps the ID that the file's references use.
        if (getDatabase() != null && wellID > 0 && wellID != h.getWellID()) {
            try (PreparedStatement ps = getDatabase().prepareStatement(
                    "UPDATE " + DBTableName("WELLS") + " SET well_id=? WHERE well_id=?")) {
                ps.setInt(1, wellID);
                ps.setInt(2, h.getWellID());
                ps.executeUpdate();
            }
            h.setWellID(wellID);
        }
        WsWell ws = new WsWell(db(), h);
        ws.fileName = fileName;
        // A well already loaded under this ID is replaced, and LinkedHashMap keeps the old entry's
        // position.
        loadedWells.put(h.getWellID(), ws);
        return ws;
    }

    // ------------------------------------------------------------------ XML workspace files

    /**
     * Writes the loaded wells as a workspace file: their users, headers and, by the data types
     * asked for (DataType codes, an empty set for all), their samples and analyses with their
     * occurrences (each naming its taxon by ID and name), their versions' data, cores, casing and
     * markers with the versions, schemes and events these name (see {@link WorkspaceXML}). With
     * standalone the document is written whole; without, only its elements, for a writer that
     * embeds them in its own document. files gathers files to be zipped beside the XML (none
     * from this layer); includeReferences concerns taxa, which other layers write.
     *
     * @param db the database the workspace came from, from which analysts missing from the
     *           workspace's users are taken (may be null)
     */
    public void writeXML(java.io.Writer out, java.util.Set<Integer> dataTypes, SBdb db, List<java.io.File> files,
            boolean standalone, boolean includeReferences) throws IOException, SQLException {
        // files and includeReferences are not used by this layer.
        writeXML(out, dataTypes, db, loadedWells.values(), standalone);
    }

    /** As {@link #writeXML(java.io.Writer, java.util.Set, SBdb, List, boolean, boolean)}, for the given wells of this database (a chart's). */
    public void writeXML(java.io.Writer out, java.util.Set<Integer> dataTypes, SBdb db, java.util.Collection<Well> wellList,
            boolean standalone) throws IOException, SQLException {
        // null and an empty set both mean all data types.
        java.util.Set<Integer> types = dataTypes == null ? java.util.Collections.emptySet() : dataTypes;
        boolean all = types.isEmpty();
        org.jdom2.Element root = new org.jdom2.Element(XML_ROOT).setAttribute("version", MODEL_VERSION);
        // Starts from this database's users, keyed by ID. Analysts and users named by the wells
        // are added below.
        Map<Integer, com.stratadata.model3.user.Userdef> users = new LinkedHashMap<>();
        for (com.stratadata.model3.user.Userdef u : getUsers()) {
            users.put(u.getUsrID(), u);
        }
        org.jdom2.Element wells = new org.jdom2.Element("Wells");
        WorkspaceXML parts = new WorkspaceXML(db(), types);
        for (Well w : wellList) {
            // The id attribute is the ID readXMLWell asks to keep.
            org.jdom2.Element we = w.getHeader().toXML().setAttribute("id", Integer.toString(w.getWellID()));
            boolean samples = all || types.contains(DataType.SAMPLES.getCode());
            // versions, cores, casing and markers, and the samples they name
            org.jdom2.Element wellParts = new org.jdom2.Element("Parts");
            java.util.Set<Integer> named;
            try {
                // Runs before the samples, because named tells which samples the versions, cores,
                // casing and markers refer to. Those samples are written even when SAMPLES is not
                // asked for.
                named = parts.writeWell(wellParts, w);
            } catch (SBException e) {
                throw new IOException(e.getMessage(), e);
            }
            // Keyed by analysis ID, so a suite used by several analyses is written once. The
            // reader collects the AnalystHeader children by name, so writing them after the
            // samples is fine.
            Map<Integer, AnalystHeader> headers = new LinkedHashMap<>();
            for (Sample s : w.getSamples()) {
                List<org.jdom2.Element> dtls = new ArrayList<>();
                for (Smpdtl d : s.getSmpdtls()) {
                    if (all || types.contains(analysesType(d.getDiscID()))) {
                        headers.put(d.getHeader().getAnalyID(), d.getHeader());
                        dtls.add(analysisToXML(d));
                    }
                }
                // A sample is written when samples are asked for, when it keeps an analysis, or
                // when a well part names it.
                if (samples || !dtls.isEmpty() || named.contains(s.getSampID())) {
                    org.jdom2.Element se = new org.jdom2.Element("Sample").setAttribute("id", Integer.toString(s.getSampID()))
                            .setAttribute("type", s.getType().name()).setAttribute("label", nz(s.getLabel()));
                    setAttr(se, "top", s.getTopDepth());
                    setAttr(se, "base", s.getBaseDepth());
                    se.addContent(dtls);
                    we.addContent(se);
                }
            }
            for (AnalystHeader h : headers.values()) {
                we.addContent(headerToXML(h));
                // Only when db is given: an analyst missing from the users is taken from db by
                // name.
                if (db != null && !users.containsKey(h.getAnalystUsrid())) {
                    com.stratadata.model3.user.Userdef u = db.getUser(h.getAnalyst());
                    if (u != null) {
                        users.put(u.getUsrID(), u);
                    }
                }
            }
            // removeContent moves the parts' elements, so they follow the samples and suites
            // inside the well element.
            we.addContent(wellParts.removeContent());
            wells.addContent(we);
        }
        // IDs 0 or less are skipped. putIfAbsent keeps a user already gathered.
        for (int id : parts.userIDs) {
            com.stratadata.model3.user.Userdef u = getUser(id);
            if (u == null && db != null) {
                u = db.getUser(id);
            }
            if (id > 0 && u != null) {
                users.putIfAbsent(id, u);
            }
        }
        // Users and dictionaries go before the wells. The reader also reads them first, because
        // wells refer to them.
        root.addContent(writeXMLUsers(users.values()));
        root.addContent(parts.writeDictionaries());
        root.addContent(wells);
        org.jdom2.output.XMLOutputter outputter = new org.jdom2.output.XMLOutputter(org.jdom2.output.Format.getPrettyFormat());
        if (standalone) {
            outputter.output(new org.jdom2.Document(root), out);
        } else {
            // Only the children are written; the root and its version attribute are left to the
            // embedding writer.
            outputter.output(root.getChildren(), out);
        }
    }

    /**
     * Reads a workspace file written by {@link #writeXML} into this workspace: its users, its
     * versions, schemes and events, then its wells (each keeping its file ID and named after
     * fileName) with their samples and analyses and their occurrences, their versions' data,
     * cores, casing and markers. The data types found are added to dataTypes. A well that
     * can't be read is reported in exceptions and left out; reading goes on with the next. zipFile
     * and projID concern images and interpretations, which other layers read.
     */
    public void parseXMLDocument(org.jdom2.Document document, java.util.Set<Integer> dataTypes, java.util.zip.ZipFile zipFile,
            String fileName, int projID, List<SBException> exceptions) {
        org.jdom2.Element root = document.getRootElement();
        org.jdom2.Element users = root.getChild("Users");
        if (users != null) {
            try {
                readXMLUsers(users);
            } catch (SQLException | RuntimeException e) {
                exceptions.add(new SBException("Users not read: " + e.getMessage(), e));
            }
        }
        WorkspaceXML parts = new WorkspaceXML(db(), null);
        // Read before the wells, so the references in each well resolve.
        parts.readDictionaries(root, exceptions);
        org.jdom2.Element wells = root.getChild("Wells");
        if (wells == null) {
            return;
        }
        for (org.jdom2.Element we : wells.getChildren("Well")) {
            try {
                readXMLWell(we, dataTypes, fileName, parts);
            } catch (SQLException | SBException | SBPermissionException | util.InvalidFieldException | RuntimeException e) {
                exceptions.add(new SBException("Well " + we.getAttributeValue("wellName", "") + " not read: " + e.getMessage(), e));
            }
        }
    }

    /** Root element of a workspace file. */
    public static final String XML_ROOT = "SBugsML";

    private void readXMLWell(org.jdom2.Element we, java.util.Set<Integer> dataTypes, String fileName, WorkspaceXML parts)
            throws SQLException, SBException, SBPermissionException, SampleInsertException, util.InvalidFieldException {
        WellHeader header = WellHeader.fromXML(we);
        // A missing id reads as 0, which asks for a new ID. A non-numeric id throws
        // NumberFormatException.
        WsWell well = addWellToWorkspace(Integer.parseInt(we.getAttributeValue("id", "0")), fileName, header);
        dataTypes.add(DataType.WELLHEADER.getCode());
        Map<Integer, AnalystHeader> headers = new java.util.HashMap<>();
        for (org.jdom2.Element he : we.getChildren("AnalystHeader")) {
            // A missing disc defaults to a space, but an empty value makes charAt(0) throw
            // StringIndexOutOfBoundsException.
            AnalystHeader h = well.addAnalystHeader(he.getAttributeValue("analyst", ""), he.getAttributeValue("disc", " ").charAt(0),
                    Integer.parseInt(he.getAttributeValue("number", "0")), getDouble(he, "depthFrom"), getDouble(he, "depthTo"),
                    getDate(he, "dateFrom"), getDate(he, "dateTo"), he.getAttributeValue("comments", ""),
                    Integer.parseInt(he.getAttributeValue("envSchID", "0")), Integer.parseInt(he.getAttributeValue("abnSchID", "0")),
                    new java.awt.Color(Integer.parseInt(he.getAttributeValue("colour", "0"))));
            // Keyed by the file's analysis ID, which each Analysis element names in header. A
            // missing id attribute throws NumberFormatException.
            headers.put(Integer.parseInt(he.getAttributeValue("id")), h);
        }
        Map<Integer, Sample> samples = new java.util.HashMap<>();
        for (org.jdom2.Element se : we.getChildren("Sample")) {
            Sample s = well.addSample(new Sample.Builder().topDepth(getDouble(se, "top")).baseDepth(getDouble(se, "base"))
                    .type(com.stratadata.model3.well.sample.SampleType.valueOf(se.getAttributeValue("type")))
                    .label(se.getAttributeValue("label", "")), 0, null);
            // Keyed by the file's sample ID, so parts.readWell can resolve the samples that parts
            // name.
            samples.put(Integer.valueOf(se.getAttributeValue("id", "0")), s);
            dataTypes.add(DataType.SAMPLES.getCode());
            for (org.jdom2.Element de : se.getChildren("Analysis")) {
                AnalystHeader h = headers.get(Integer.parseInt(de.getAttributeValue("header")));
                if (h == null) {
                    throw new SBException("Analysis of sample " + s + " names no analyst suite of the well");
                }
                // A missing weight means 0, matching analysisToXML, which leaves out a weight of
                // 0.
                Float weight = getDouble(de, "weight") == null ? 0f : getDouble(de, "weight").floatValue();
                Smpdtl d = s.addDtl(well.getWellID(), h, Smpdtl.AnalysisType.fromCode(de.getAttributeValue("type", "A")),
                        de.getAttributeValue("label", ""), de.getAttributeValue("notes", ""), de.getAttributeValue("source", ""),
                        de.getAttributeValue("picker", ""), weight, Float.parseFloat(de.getAttributeValue("coarse", "0")),
                        Float.parseFloat(de.getAttributeValue("medium", "0")), Float.parseFloat(de.getAttributeValue("fine", "0")),
                        Integer.parseInt(de.getAttributeValue("distal", "0")), Integer.parseInt(de.getAttributeValue("proximal", "0")),
                        Integer.parseInt(de.getAttributeValue("fov", "0")));
                for (org.jdom2.Element oe : de.getChildren("Occurrence")) {
                    d.insertOccurrence(occurrenceFromXML(oe), well.getWellID(), false);
                }
                // The type comes from the suite's discipline; see analysesType for -1.
                dataTypes.add(analysesType(h.getDiscID()));
            }
        }
        parts.readWell(we, well, samples, dataTypes);
    }

    /** The DataType code of a discipline's analyses. */
    private static int analysesType(char discID) {
        for (DataType t : DataType.values()) {
            if (t.getDiscID() == discID && !t.isInterp()) {
                return t.getCode();
            }
        }
        // -1 when the discipline has no analysis data type. The writer then keeps such analyses
        // only when all types are asked for, and the reader adds -1 to dataTypes.
        return -1;
    }

    private static org.jdom2.Element headerToXML(AnalystHeader h) {
        org.jdom2.Element e = new org.jdom2.Element("AnalystHeader").setAttribute("id", Integer.toString(h.getAnalyID()))
                .setAttribute("analyst", nz(h.getAnalyst())).setAttribute("disc", String.valueOf(h.getDiscID()))
                .setAttribute("number", Integer.toString(h.getAnalyNumber())).setAttribute("comments", nz(h.getComments()))
                .setAttribute("envSchID", Integer.toString(h.getEnvSchID())).setAttribute("abnSchID", Integer.toString(h.getAbnSchID()))
                .setAttribute("colour", Integer.toString(h.getColour() == null ? 0 : h.getColour().getRGB() & 0xFFFFFF));
        setAttr(e, "depthFrom", h.getDepthFrom());
        setAttr(e, "depthTo", h.getDepthTo());
        if (h.getDateFrom() != null) {
            // Dates are written as epoch milliseconds; getDate reads them back.
            e.setAttribute("dateFrom", Long.toString(h.getDateFrom().getTime()));
        }
        if (h.getDateTo() != null) {
            e.setAttribute("dateTo", Long.toString(h.getDateTo().getTime()));
        }
        return e;
    }

    private static org.jdom2.Element analysisToXML(Smpdtl d) {
        org.jdom2.Element e = new org.jdom2.Element("Analysis").setAttribute("header", Integer.toString(d.getHeader().getAnalyID()))
                .setAttribute("type", String.valueOf(d.getAnalysisType().getCode())).setAttribute("label", nz(d.getLabel()))
                .setAttribute("notes", nz(d.getNotes())).setAttribute("source", nz(d.getSource()))
                .setAttribute("picker", nz(d.getPicker())).setAttribute("coarse", Float.toString(d.getCoarse()))
                .setAttribute("medium", Float.toString(d.getMedium())).setAttribute("fine", Float.toString(d.getFine()))
                .setAttribute("distal", Integer.toString(d.getDistal())).setAttribute("proximal", Integer.toString(d.getProximal()))
                .setAttribute("fov", Integer.toString(d.getFOV()));
        // A weight of 0 is left out; the reader restores it as 0.
        if (d.getWeight() != 0) {
            e.setAttribute("weight", Float.toString(d.getWeight()));
        }
        for (TaxonOcc o : d.getOccurUnsorted()) {
            e.addContent(new org.jdom2.Element("Occurrence").setAttribute("taxon", Integer.toString(o.getSpecID()))
                    .setAttribute("name", o.getTaxon() == null ? "" : o.getTaxon().toString(false, false, true))
                    .setAttribute("situation", String.valueOf(o.getSituation().getCode()))
                    .setAttribute("ident", String.valueOf(o.getIdentType())).setAttribute("specType", Integer.toString(o.getSpecType()))
                    .setAttribute("coarse", Integer.toString(o.getCoarse())).setAttribute("medium", Integer.toString(o.getMedium()))
                    .setAttribute("fine", Integer.toString(o.getFine())).setAttribute("subAbund", nz(o.getSubAbund()))
                    .setAttribute("marker", Boolean.toString(o.isMarker())).setAttribute("preservation", nz(o.getPreservation()))
                    .setAttribute("colour", nz(o.getColour())).setAttribute("comments", nz(o.getComment()))
                    .setAttribute("imageSet", Integer.toString(o.getImageSetID())));
        }
        return e;
    }

    /**
     * The values of an occurrence element: its taxon is the workspace's taxon of that ID when it
     * bears the name written, else the one of that name (added when there is none).
     */
    private TaxonOcc.Builder occurrenceFromXML(org.jdom2.Element oe) throws SQLException, SBException {
        int specID = Integer.parseInt(oe.getAttributeValue("taxon", "0"));
        String name = oe.getAttributeValue("name", "");
        Taxon t = db().getTaxon(specID);
        // The ID is trusted only when its taxon's name matches the name written; otherwise the
        // lookup goes by name.
        if (t == null || !t.toString(false, false, true).equals(name)) {
            t = db().getTaxon(name, specID, true);
        }
        if (t == null) {
            throw new SBException("Occurrence names no taxon: " + name);
        }
        return new TaxonOcc.Builder(db(), t, com.stratadata.model3.well.analysis.Situation.fromCode(oe.getAttributeValue("situation", "I").charAt(0)),
                "?".equals(oe.getAttributeValue("ident")), Integer.parseInt(oe.getAttributeValue("specType", "0")))
                .count(Integer.parseInt(oe.getAttributeValue("coarse", "0")), Integer.parseInt(oe.getAttributeValue("medium", "0")),
                        Integer.parseInt(oe.getAttributeValue("fine", "0")))
                .subjAbund(oe.getAttributeValue("subAbund", "")).marker(Boolean.parseBoolean(oe.getAttributeValue("marker")))
                .preservation(oe.getAttributeValue("preservation", "")).colour(oe.getAttributeValue("colour", ""))
                .comment(oe.getAttributeValue("comments", "")).imageSet(Integer.parseInt(oe.getAttributeValue("imageSet", "0")));
    }

    private static void setAttr(org.jdom2.Element e, String name, Double d) {
        if (d != null) {
            e.setAttribute(name, Double.toString(d));
        }
    }

    private static Double getDouble(org.jdom2.Element e, String name) {
        String s = e.getAttributeValue(name);
        // An absent or empty attribute gives null. Malformed text throws NumberFormatException.
        return s == null || s.isEmpty() ? null : Double.valueOf(s);
    }

    private static java.util.Date getDate(org.jdom2.Element e, String name) {
        String s = e.getAttributeValue(name);
        return s == null || s.isEmpty() ? null : new java.util.Date(Long.parseLong(s));
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    // ------------------------------------------------------------------ settings

    /** True when the database stands samples at their tops rather than their bases. */
    public boolean useSampleTops() {
        // An unset or unreadable preference counts as false.
        try {
            Boolean b = getDatabasePrefBool("sampletops");
            return b != null && b;
        } catch (SQLException e) {
            return false;
        }
    }

    /** True when the database holds a wells master table. */
    public boolean hasWellsMaster() throws SQLException {
        return WellHeader.hasMaster(db(), "WELLS_MASTER");
    }

    /**
     * Writes a KML folder of placemarks, one for each well with a location.
     */
    public void writeWellLocations(List<Well> wells, String title, BufferedWriter out, String eol) throws IOException {
        out.write("<Folder><name>" + xml(title) + "</name>" + eol);
        for (Well w : wells) {
            WellHeader h = w.getHeader();
            if (!h.hasLocation()) {
                continue;
            }
            out.write("<Placemark><name>" + xml(w.getWellName()) + "</name>" + eol);
            out.write("<description>" + xml(w.getWellCode() + (h.getOperator().isEmpty() ? "" : ", " + h.getOperator()))
                    + "</description>" + eol);
            // KML orders coordinates as longitude, latitude, altitude; altitude is always 0.
            out.write("<Point><coordinates>" + h.getLong_dec() + "," + h.getLat_dec() + ",0</coordinates></Point>" + eol);
            out.write("</Placemark>" + eol);
        }
        out.write("</Folder>" + eol);
    }

    private static String xml(String s) {
        // & is replaced first, so the entities added for < and > are not escaped again. Quotes are
        // left as they are, which suits element text.
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** True when country names may keep their case (database preference "countrycase"). */
    public boolean allowCountryCase() {
        try {
            Boolean b = getDatabasePrefBool("countrycase");
            return b != null && b;
        } catch (SQLException e) {
            return false;
        }
    }

    public boolean hasCasingMaster() throws SQLException {
        return WellHeader.hasMaster(db(), "CASING_MASTER");
    }

    public boolean hasCoresMaster() throws SQLException {
        return WellHeader.hasMaster(db(), "CORES_MASTER");
    }

    /** True when planned deviation surveys are kept (database preference "tvdplan", on by default). */
    public boolean hasTVDplan() {
        try {
            Boolean b = getDatabasePrefBool("tvdplan");
            // An unset or unreadable preference counts as true, unlike sampletops and countrycase.
            return b == null || b;
        } catch (SQLException e) {
            return true;
        }
    }

    /**
     * True when the database holds the WITSML curve header table (WITSMLHDR). The servers are
     * then added from the WITSML dialog itself.
     */
    public boolean hasWITSML() {
        try {
            // An SQLException while checking counts as no WITSML table.
            return WellHeader.hasMaster(db(), "WITSMLHDR");
        } catch (SQLException e) {
            return false;
        }
    }

    // ------------------------------------------------------------------ log definitions

    /** Adds a log definition and writes it. */
    public LogDef addLogDef(String abr, String title, String units, Float min, Float max, boolean asLog, java.awt.Color back,
            java.awt.Color line, int penStyle, int traceStyle, float penWidth, boolean wrap, int symbol) throws SQLException, SBException, SBPermissionException {
        LogDef d = new LogDef(db(), abr);
        d.setTitle(title);
        d.setUnits(units);
        d.setRange(min, max);
        d.setDrawing(asLog, back, line, traceStyle, penStyle, penWidth, symbol, wrap);
        d.store();
        updateAuditTrail("LOGDEF", new String[]{"INSERT " + abr});
        return d;
    }

    /**
     * Each call reads every definition again; nothing is cached.
     */
    public List<LogDef> getLogDefs() throws SQLException {
        if (getDatabase() == null) { // a workspace holds no log definitions
            return new ArrayList<>();
        }
        return LogDef.loadAll(db());
    }

    public List<String> getLogDefAbrs() throws SQLException {
        List<String> list = new ArrayList<>();
        for (LogDef d : getLogDefs()) {
            list.add(d.getAbr());
        }
        return list;
    }

    public LogDef getLogDef(String abr) throws SQLException {
        for (LogDef d : getLogDefs()) {
            // Matching ignores case, and the first match wins.
            if (d.getAbr().equalsIgnoreCase(abr)) {
                return d;
            }
        }
        return null;
    }

    /** Deletes a log definition; refused while curves use it. */
    public void deleteLogdef(LogDef def) throws SQLException, SBException, SBPermissionException {
        // Checked before the row is deleted.
        if (def.hasCurves()) {
            throw new SBException("Log definition " + def.getAbr() + " is used by curves");
        }
        try (PreparedStatement ps = getDatabase().prepareStatement("DELETE FROM " + DBTableName("LOGDEF") + " WHERE abr=?")) {
            ps.setString(1, def.getAbr());
            ps.executeUpdate();
        }
        updateAuditTrail("LOGDEF", new String[]{"DELETE " + def.getAbr()});
    }

    // ------------------------------------------------------------------ lithology dictionary

    /** The lithology dictionary (LITHDESC), read once. */
    public Lithdesc getLithdesc() throws SQLException {
        // Read on first use and kept; later changes to LITHDESC are not read again.
        if (lithdesc == null) {
            lithdesc = new Lithdesc(db());
            lithdesc.load();
        }
        return lithdesc;
    }

    /** A combo of the dictionary's lithologies; with includeQualifiers the qualifiers too. */
    public JComboBox<Lithology> getLithologyCombo(boolean includeQualifiers) throws SQLException, SBException {
        JComboBox<Lithology> combo = new JComboBox<>();
        for (Lithology l : getLithdesc().getList()) {
            // Qualifiers are left out unless includeQualifiers is set.
            if (includeQualifiers || !l.isQual()) {
                combo.addItem(l);
            }
        }
        return combo;
    }
}
