/*
 * Holds an imported well and its link to a database well, and turns the comparison of the two into
 * per-part colours. The colours are NOTSTORED, STORED, PARTSTORED and CONFLICT. The link is set by
 * match, setLink or unMatch, and link() recompares the header at once. Each update method compares
 * one part against the linked well's part and caches the colour in a field; getDataMonitor runs
 * the update for a data type and reports its colour with both counts. Interpretation colours live
 * in a map keyed "interpID:kind". store and fillData copy parts between the two wells in opposite
 * directions.
 */
package model3;

import com.stratadata.model3.well.WellHeader;
import com.stratadata.model3.well.sample.SampleType;
import java.awt.Color;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;
import util.SBException;
import util.SBPermissionException;
import util.status.DTMonitor;
import util.status.SbugsStatus;

/**
 * A well of a workspace (imported data), linked to the database well it is matched to. Its
 * parts are compared with the linked well's to give their merge status, and stored into it on
 * request.
 */
public class WsWell extends Well implements SbugsStatus {

    /**
     * The matched database well; while it is null every update method gives NOTSTORED and store
     * throws.
     */
    private Well link;
    /** Name of the file the well was read from. */
    public String fileName;
    /**
     * STORED while a link is set, NOTSTORED otherwise; only link() changes it.
     */
    private Color status = NOTSTORED;
    /**
     * This and the part statuses below start as NOTSTORED and hold the result of the last matching
     * update call; unMatch resets them all.
     */
    private Color headerStatus = NOTSTORED;
    private Color sampleStatus = NOTSTORED;
    private Color coreStatus = NOTSTORED;
    private Color casingStatus = NOTSTORED;
    private Color markersStatus = NOTSTORED;
    private Color lithologyStatus = NOTSTORED;
    private Color sampleLithologyStatus = NOTSTORED;
    private Color tvdStatus = NOTSTORED;
    private Color analystHeadersStatus = NOTSTORED;

    WsWell(SBdb ws, WellHeader header) {
        super(ws, header);
    }

    public Well getLink() {
        return link;
    }

    /** Links the workspace well to a database well (null unlinks) and compares their headers. */
    public void setLink(Well link) throws SQLException, SBException {
        // All work is done by link(); the declared exceptions do not come from it.
        link(link);
    }

    private void link(Well link) {
        this.link = link;
        status = link == null ? NOTSTORED : STORED;
        // Rerun on every link change so the header colour never refers to a previous link.
        compareHeaders();
    }

    public void unMatch() {
        link(null);
        // link(null) has already reset headerStatus; the other parts are reset here. The per-item
        // statuses on samples and lists are left as they were.
        headerStatus = sampleStatus = coreStatus = casingStatus = markersStatus = lithologyStatus
                = sampleLithologyStatus = tvdStatus = analystHeadersStatus = NOTSTORED;
    }

    /**
     * Links the well to a database well: option 0 by name or code, 1 by name, 2 by code.
     */
    public void match(SBdb db, int option) throws SQLException, SBException {
        WellHeader params = new WellHeader();
        params.setSectionType(null);
        // At most two passes, and the loop stops as soon as a pass links a well. Option 0 searches
        // by name, then by code; option 2 by code only; option 1 by name only, since its second
        // pass has no criterion and is skipped. Any other option behaves like 1.
        for (int pass = 0; pass < 2 && link == null; pass++) {
            boolean byName = pass == 0 ? option != 2 : false;
            boolean byCode = pass == 0 ? option == 2 : option == 0;
            if (!byName && !byCode) {
                continue;
            }
            // The criterion not used in this pass is set to "" so the value from the previous pass
            // does not carry over.
            params.setWellName(byName ? getWellName() : "");
            params.setWellCode(byCode ? getWellCode() : "");
            List<WellHeader> found = new com.stratadata.model3.well.WellSearchService(db).search(params);
            // Only a single hit links; none or several leave the link null for the next pass.
            if (found.size() == 1) {
                setLink(db.getWell(found.get(0).getWellID()));
            }
        }
    }

    @Override
    public Color getStatus() {
        return status;
    }

    @Override
    public String statusString() {
        return getWellName();
    }

    /** True when the header has a terminal depth or kick-off. */
    public boolean hasTDorTop() {
        return header.getTerminalDepth() != null || header.getKickOff() != null;
    }

    // ------------------------------------------------------------------ status

    private static Color compare(int ws, int db, boolean same) {
        // ws is the workspace count and db is the database or matched count, depending on the
        // caller. Examples: 0 and 0 gives STORED; 5 and 0 gives NOTSTORED; same gives STORED; 5
        // and 3 gives PARTSTORED; 3 and 5, or 4 and 4 with same false, gives CONFLICT.
        if (ws == 0 && db == 0) {
            return STORED;
        }
        if (db == 0) {
            return NOTSTORED;
        }
        if (same) {
            return STORED;
        }
        return db < ws ? PARTSTORED : CONFLICT;
    }

    public void updateHeaderStatus() throws SQLException, SBException {
        compareHeaders();
    }

    private void compareHeaders() {
        if (link == null) {
            headerStatus = NOTSTORED;
            return;
        }
        WellHeader a = header;
        WellHeader b = link.getHeader();
        // Names and codes use equals, so the workspace header's name and code must not be null.
        // Depth and coordinates use the null-safe Objects.equals.
        boolean same = a.getWellName().equals(b.getWellName()) && a.getWellCode().equals(b.getWellCode())
                && a.getUnits() == b.getUnits() && java.util.Objects.equals(a.getTerminalDepth(), b.getTerminalDepth())
                && java.util.Objects.equals(a.getLat_dec(), b.getLat_dec())
                && java.util.Objects.equals(a.getLong_dec(), b.getLong_dec());
        // Any difference is a CONFLICT; a header is never PARTSTORED.
        headerStatus = same ? STORED : CONFLICT;
    }

    public void updateSampleStatus(boolean deep) throws SQLException, SBException {
        if (link == null) {
            sampleStatus = NOTSTORED;
            return;
        }
        // Each workspace sample is looked up in the linked well through a builder copy of itself,
        // and gets that sample as its link and a matching item status.
        int found = 0;
        for (Sample s : getSamples()) {
            Sample d = link.getSample(Sample.Builder.copyOf(s));
            s.setLink(d);
            s.setStatus(d == null ? NOTSTORED : STORED);
            found += d == null ? 0 : 1;
        }
        // found can never exceed the sample count, so this is never CONFLICT. With 10 samples and
        // 7 found it is PARTSTORED, with 0 found it is NOTSTORED, and with no samples it is
        // STORED.
        sampleStatus = compare(getSamples().size(), found, found == getSamples().size());
    }

    public void updateCoreStatus(boolean deep) throws SQLException, SBException {
        // Cores, casing and markers share compareLists, each passing its own item status setter.
        coreStatus = link == null ? NOTSTORED : compareLists(getCores(), link.getCores(), CoredInterval::setStatus);
    }

    public void updateCasingStatus(boolean deep) throws SQLException {
        casingStatus = link == null ? NOTSTORED : compareLists(getCasing(), link.getCasing(), CasingPoint::setStatus);
    }

    public void updateMarkersStatus(boolean deep) throws SQLException {
        markersStatus = link == null ? NOTSTORED : compareLists(getMarkers(), link.getMarkers(), SeismicMarker::setStatus);
    }

    /** The list's status; each workspace item is marked stored when the database holds its data. */
    private static <T> Color compareLists(WellDataList<T> ws, WellDataList<T> db, BiConsumer<T, Color> status) {
        // Each workspace item is first reset to NOTSTORED and then set to STORED on its first
        // database item with the same data. Database items are not used up, so two identical
        // workspace items can both match one.
        int same = 0;
        for (T w : ws.getList()) {
            status.accept(w, NOTSTORED);
            for (T d : db.getList()) {
                if (ws.sameData(w, d)) {
                    status.accept(w, STORED);
                    same++;
                    break;
                }
            }
        }
        // STORED needs every item matched and equal sizes. For example, 3 of 3 matched against 5
        // in the database gives CONFLICT, and 2 of 3 matched against 2 gives PARTSTORED.
        return compare(ws.getSize(), db.getSize(), same == ws.getSize() && ws.getSize() == db.getSize());
    }

    public void updateLithologyStatus(boolean deep) throws SQLException, SBException {
        // Only the interval counts are compared; equal counts give STORED whatever the intervals
        // hold.
        lithologyStatus = link == null ? NOTSTORED
                : compare(getLithIntervals().size(), link.getLithIntervals().size(),
                        getLithIntervals().size() == link.getLithIntervals().size());
    }

    public void updateSampleLithologyStatus(boolean deep) throws SQLException {
        if (link == null) {
            sampleLithologyStatus = NOTSTORED;
            return;
        }
        int ws = 0;
        int same = 0;
        for (Sample s : getSamples()) {
            // Samples without a lithology are left out of both counts.
            if (s.getLithology().getLithology().isEmpty()) {
                continue;
            }
            ws++;
            Sample d = link.getSample(Sample.Builder.copyOf(s));
            // A sample counts as the same only when the linked sample exists and its lithology
            // compares as STORED.
            if (d != null && s.getLithology().getStatus(d.getLithology()) == STORED) {
                same++;
            }
        }
        sampleLithologyStatus = compare(ws, same, same == ws);
    }

    public void updateTVDStatus(boolean deep) throws SQLException {
        // As with lithology, TVD is judged on the number of entries alone.
        tvdStatus = link == null ? NOTSTORED
                : compare(getTVDlist(false).getSize(), link.getTVDlist(false).getSize(),
                        getTVDlist(false).getSize() == link.getTVDlist(false).getSize());
    }

    public void updateAnalystHeadersStatus() throws SQLException, SBException {
        if (link == null) {
            analystHeadersStatus = NOTSTORED;
            return;
        }
        int same = 0;
        for (AnalystHeader h : getAnalystHeaders()) {
            AnalystHeader d = link.getAnalystHeader(h.getAnalyst(), h.getDiscID(), h.getAnalyNumber(), false);
            // A found header conflicts only when the workspace has a positive env scheme that
            // differs from the database's. A workspace value of 0 against a database value of 5 is
            // therefore STORED.
            h.setStatus(d == null ? NOTSTORED : d.getEnvSchID() != h.getEnvSchID() && h.getEnvSchID() > 0 ? CONFLICT : STORED);
            // Conflicting headers still count as found, so the list can be STORED while single
            // headers show CONFLICT.
            same += d == null ? 0 : 1;
        }
        analystHeadersStatus = compare(getAnalystHeaders().size(), same, same == getAnalystHeaders().size());
    }

    /** Recomputes the status of every part. */
    public void updateStatus() throws SQLException, SBException {
        // The header is compared first; every list update then runs with deep set to true.
        updateHeaderStatus();
        updateSampleStatus(true);
        updateCoreStatus(true);
        updateCasingStatus(true);
        updateMarkersStatus(true);
        updateLithologyStatus(true);
        updateSampleLithologyStatus(true);
        updateTVDStatus(true);
        updateAnalystHeadersStatus();
    }

    /** Recomputes the status of the given data types (DataType codes). */
    public void updateStatus(Set<Integer> dataTypes) throws SQLException, SBException {
        // All parts are recomputed, whatever the set holds.
        updateStatus();
    }

    /** Status of one data type (DataType code) for the organiser's table. */
    public DTMonitor getDataMonitor(int dataType, char units, int interpID) throws SQLException, SBException {
        Color c;
        int ws;
        int db;
        // The header reports the two well names. Every other type reports its two counts.
        if (dataType == DataType.WELLHEADER.getCode()) {
            updateHeaderStatus();
            return new DTMonitor(headerStatus, getWellName(), link == null ? "" : link.getWellName());
        } else if (dataType == DataType.SAMPLES.getCode()) {
            updateSampleStatus(false);
            c = sampleStatus;
            ws = getSamples().size();
            // The database text is the linked well's total sample count, while the colour uses the
            // matched count. With 10 workspace samples, 12 linked samples and 7 matched, this
            // shows PARTSTORED with "10" and "12".
            db = link == null ? 0 : link.getSamples().size();
        } else if (dataType == DataType.CORES.getCode()) {
            updateCoreStatus(false);
            c = coreStatus;
            ws = getCores().getSize();
            db = link == null ? 0 : link.getCores().getSize();
        } else if (dataType == DataType.CASING.getCode()) {
            updateCasingStatus(false);
            c = casingStatus;
            ws = getCasing().getSize();
            db = link == null ? 0 : link.getCasing().getSize();
        } else if (dataType == DataType.MARKERS.getCode()) {
            updateMarkersStatus(false);
            c = markersStatus;
            ws = getMarkers().getSize();
            db = link == null ? 0 : link.getMarkers().getSize();
        } else if (dataType == DataType.INTLITH.getCode()) {
            updateLithologyStatus(false);
            c = lithologyStatus;
            ws = getLithIntervals().size();
            db = link == null ? 0 : link.getLithIntervals().size();
        } else if (dataType == DataType.TVD.getCode()) {
            updateTVDStatus(false);
            c = tvdStatus;
            ws = getTVDlist(false).getSize();
            db = link == null ? 0 : link.getTVDlist(false).getSize();
        } else if (dataType == DataType.SAMPLE_LITHOLOGY.getCode()) {
            updateSampleLithologyStatus(false);
            c = sampleLithologyStatus;
            // Both counts take samples with a lithology, whether or not they are matched.
            ws = (int) getSamples().stream().filter(s -> !s.getLithology().getLithology().isEmpty()).count();
            db = link == null ? 0 : (int) link.getSamples().stream().filter(s -> !s.getLithology().getLithology().isEmpty()).count();
        } else if (dataType == DataType.CURVES.getCode()) {
            ws = getCurves().getCurves(false).size();
            db = link == null ? 0 : link.getCurves().getCurves(false).size();
            // Curves have no cached field; the colour is worked out here from the two curve
            // counts.
            c = link == null ? NOTSTORED : compare(ws, db, ws == db);
        } else if (DataType.getChecked(dataType).isInterp()) {
            // the workspace version's data against the linked well's data of the version it is linked to
            WellInterp wi = getInterp(interpID);
            WellInterp dbi = wi == null ? null : linkInterp(wi.getHeader().getLink());
            if (dbi != null) {
                // The linked interpretation is loaded before counting, so its count reflects its
                // data.
                dbi.loadIfEmpty();
            }
            ws = wi == null ? 0 : wi.count(dataType);
            db = dbi == null ? 0 : dbi.count(dataType);
            c = dbi == null ? NOTSTORED : compare(ws, db, ws == db);
        } else {
            // Any other type is treated as an analysis discipline and compared by the number of
            // analyses.
            char disc = SBdb.dt2discID(dataType);
            ws = getAnalyses(disc, null, 0).size();
            db = link == null ? 0 : link.getAnalyses(disc, null, 0).size();
            c = link == null ? NOTSTORED : compare(ws, db, ws == db);
        }
        // A zero count is shown as an empty text.
        return new DTMonitor(c, ws == 0 ? "" : String.valueOf(ws), db == 0 ? "" : String.valueOf(db));
    }

    /** Forgets the monitors' cached status (they are recomputed on demand). */
    public void resetDataMonitors() {
    }

    /** Forgets loaded data of a type so it is read again. */
    public void unloadData(int dataType, int interpID) {
    }

    /** Writes the workspace parts of the given data types (DataType codes) into the linked well. */
    public void store(HashSet<Integer> dataTypes) throws SQLException, SBException, SBPermissionException {
        // Nothing is written for an unmatched well.
        if (link == null) {
            throw new SBException("Well " + getWellName() + " is not matched to a database well");
        }
        // Write permission is checked before any part is written.
        link.checkWrite();
        SBdb db = link.getDataModel();
        if (dataTypes.contains(DataType.CORES.getCode())) {
            getCores().store(db, link.getWellID());
            // After each write the linked well drops its cached parts, so later reads see the
            // stored data.
            link.resetParts();
        }
        if (dataTypes.contains(DataType.CASING.getCode())) {
            getCasing().store(db, link.getWellID());
            link.resetParts();
        }
        if (dataTypes.contains(DataType.MARKERS.getCode())) {
            getMarkers().store(db, link.getWellID());
            link.resetParts();
        }
        // One commit follows all the writes; an exception from any store skips it.
        db.commit();
    }

    /** Writes the workspace interval lithology (matched lithologies) into the linked well. */
    public void storeLithology() throws SQLException, SBException, util.InvalidFieldException {
        if (link == null) {
            throw new SBException("Well " + getWellName() + " is not matched to a database well");
        }
        link.storeLithology(getLithIntervals());
    }

    /** Adds an interval or qualifier to the workspace lithology. */
    public void insertLithInterval(LithBase lb) throws SQLException {
        getLithIntervals().add(lb);
        // List.sort(null) uses natural ordering, so the list stays in order after each insert.
        getLithIntervals().sort(null);
    }

    /** Writes a header over the workspace well. */
    @Override
    public void update(WellHeader h) throws SQLException, SBPermissionException, util.InvalidFieldException {
        super.update(h);
        // Header changes are compared again at once.
        compareHeaders();
    }

    /** Units the workspace values are shown in: 'M'/'F' as asked, else the linked (or own) well's. */
    @Override
    public char getPrefUnits(char units) {
        // 'M' or 'F' is used as given. Any other value, 'X' for example, gives the linked well's
        // units, or the own well's when unlinked.
        if (units == 'M' || units == 'F') {
            return units;
        }
        return link != null ? link.getWellUnits() : getWellUnits();
    }

    /** Adds a workspace sample from depths and a sample type text (parsed, cuttings when unknown). */
    public Sample addSample(Double top, Double base, String type, String label) throws SQLException, SBException {
        SampleType t = SampleType.parseType(type);
        try {
            // An unparsable type text becomes cuttings. A permission failure is rethrown as
            // SBException with its cause kept.
            return addSample(top, base, t == null ? SampleType.CU : t, label);
        } catch (SBPermissionException e) {
            throw new SBException(e.getMessage(), e);
        }
    }

    // ------------------------------------------------------------------ interpretation status

    private final java.util.Map<String, Color> interpStatus = new java.util.HashMap<>();

    /** The linked well's interpretation of the header, or of the header it is linked to when it is a workspace's. */
    private WellInterp linkInterp(InterpHdr dbHdr) {
        try {
            // Null when unlinked or without a header. A header with a link of its own is followed
            // one step, and its interpretation ID is used.
            return link == null || dbHdr == null ? null
                    : link.getInterp((dbHdr.getLink() != null ? dbHdr.getLink() : dbHdr).getInterpID());
        } catch (SBException e) {
            // A lookup failure counts as no database interpretation, so its counts are taken as 0.
            return null;
        }
    }

    private void putStatus(WellInterp ws, String kind, int wsCount, int dbCount) {
        // Keys are of the form "12:IGD3". For example, 4 workspace items against none in the
        // database are stored as NOTSTORED.
        interpStatus.put(ws.getInterpID() + ":" + kind, compare(wsCount, dbCount, wsCount == dbCount));
    }

    /** Status of one kind of interpretation data after the last update, NOTSTORED when unknown. */
    public Color getInterpStatus(int interpID, String kind) {
        return interpStatus.getOrDefault(interpID + ":" + kind, NOTSTORED);
    }

    public void updateZoneStatus(WellInterp ws, InterpHdr dbHdr, int igdType, char units, boolean deep) {
        WellInterp db = linkInterp(dbHdr);
        // Each IGD type gets its own key, "IGD" followed by the type number.
        putStatus(ws, "IGD" + igdType, ws.getIGDList(igdType).size(), db == null ? 0 : db.getIGDList(igdType).size());
    }

    public void updateEnvStatus(WellInterp ws, InterpHdr dbHdr, char units, boolean deep) {
        WellInterp db = linkInterp(dbHdr);
        putStatus(ws, "ENV", ws.getEnvs().size(), db == null ? 0 : db.getEnvs().size());
    }

    public void updateAllBCMStatus(WellInterp ws, InterpHdr dbHdr, char units, boolean deep) {
        WellInterp db = linkInterp(dbHdr);
        putStatus(ws, "BCM", ws.getComments().size(), db == null ? 0 : db.getComments().size());
    }

    public void updateSQPickStatus(WellInterp ws, InterpHdr dbHdr, char units, boolean deep) {
        WellInterp db = linkInterp(dbHdr);
        putStatus(ws, "SQP", ws.getSQPicks().size(), db == null ? 0 : db.getSQPicks().size());
    }

    public void updateEventsStatus(WellInterp ws, InterpHdr dbHdr, char units, boolean deep) {
        WellInterp db = linkInterp(dbHdr);
        // Events and intcoms also get per-item statuses before the count-based colour.
        markStored(ws.getEvents(), db == null ? null : db.getEvents(), WellEvent::setStatus);
        putStatus(ws, "EV", ws.getEvents().size(), db == null ? 0 : db.getEvents().size());
    }

    public void updateIntcomStatus(WellInterp ws, InterpHdr dbHdr, char units, boolean deep) {
        WellInterp db = linkInterp(dbHdr);
        markStored(ws.getIntcoms(), db == null ? null : db.getIntcoms(), Intcom::setStatus);
        putStatus(ws, "INT", ws.getIntcoms().size(), db == null ? 0 : db.getIntcoms().size());
    }

    /** Marks each workspace item stored when the database items hold one that compares equal to it. */
    private static <T extends Comparable<T>> void markStored(List<T> ws, List<T> db, BiConsumer<T, Color> status) {
        for (T w : ws) {
            // Equality is compareTo returning 0. A null database list marks every item NOTSTORED.
            status.accept(w, db != null && db.stream().anyMatch(d -> d.compareTo(w) == 0) ? STORED : NOTSTORED);
        }
    }

    public void updateLOCStatus(WellInterp ws, InterpHdr dbHdr, char units, boolean deep) {
        WellInterp db = linkInterp(dbHdr);
        // updateInterpStatus does not call this method, so the "LOC" key stays NOTSTORED until it
        // is called directly.
        putStatus(ws, "LOC", ws.getFaults().size(), db == null ? 0 : db.getFaults().size());
    }

    /** Recomputes every interpretation status of the workspace interpretation. */
    public void updateInterpStatus(WellInterp ws, char units) {
        // Without a header there is no database header, and each kind is compared against a count
        // of 0.
        InterpHdr dbHdr = ws.getHeader() == null ? null : ws.getHeader().getLink();
        for (int t : new int[]{2, 3, 4, 10}) {
            updateZoneStatus(ws, dbHdr, t, units, false);
        }
        updateEnvStatus(ws, dbHdr, units, false);
        updateAllBCMStatus(ws, dbHdr, units, false);
        updateSQPickStatus(ws, dbHdr, units, false);
        updateEventsStatus(ws, dbHdr, units, false);
        updateIntcomStatus(ws, dbHdr, units, false);
    }

    /** Forgets the interpretation statuses of the data types for an interpretation. */
    public void resetInterpDataMonitors(Set<Integer> dataTypes, int interpID) {
        // Every kind is removed for the interpretation, whatever the set holds. The colon stops
        // "1:" from matching keys of interpretation 12.
        interpStatus.keySet().removeIf(k -> k.startsWith(interpID + ":"));
    }

    /** The status of a data type (DataType code) for an interpretation. */
    public DTMonitor getMonitor(int interpID, int dataType) throws SQLException, SBException {
        // The well's own units are passed for the monitor.
        return getDataMonitor(dataType, getWellUnits(), interpID);
    }

    public void setSectionType(char type) throws java.sql.SQLException, util.SBException {
        // The character is converted through SectionType.getSectionType before it is set on the
        // header.
        header.setSectionType(com.stratadata.model3.well.SectionType.getSectionType(type));
    }

    // ------------------------------------------------------------------ filling from the database

    /**
     * Copies database analyses (with their samples and suites, and with occurrences when asked)
     * into this workspace well.
     */
    public void fillAnalyses(List<Smpdtl> dtls, boolean withOccs, int synSchID) throws SQLException, SBException {
        try {
            // Permission failures are rethrown as SBException, keeping the cause.
            fillAnalysesChecked(dtls, withOccs);
        } catch (SBPermissionException e) {
            throw new SBException(e.getMessage(), e);
        }
    }

    private void fillAnalysesChecked(List<Smpdtl> dtls, boolean withOccs)
            throws SQLException, SBException, SBPermissionException {
        for (Smpdtl d : dtls) {
            Sample db = d.getSample();
            Sample.Builder b = Sample.Builder.copyOf(db);
            // The workspace sample is found by a builder copy of the database sample and is added
            // when missing. Insert failures are rethrown as SBException.
            Sample s = getSample(b);
            if (s == null) {
                try {
                    s = addSample(b, 0, null);
                } catch (SampleInsertException e) {
                    throw new SBException(e.getMessage(), e);
                }
            }
            s.setLink(db);
            AnalystHeader h = d.getHeader();
            // The analyst header is matched on analyst, discipline and analysis number, and is
            // created from the database header's fields when missing.
            AnalystHeader wh = getAnalystHeader(h.getAnalyst(), h.getDiscID(), h.getAnalyNumber(), false);
            if (wh == null) {
                wh = addAnalystHeader(h.getAnalyst(), h.getDiscID(), h.getAnalyNumber(), h.getDepthFrom(), h.getDepthTo(),
                        h.getDateFrom(), h.getDateTo(), h.getComments(), h.getEnvSchID(), h.getAbnSchID(), h.getColour());
            }
            // A detail is copied only when the sample has none for that analysis ID, so repeated
            // fills add no duplicates.
            if (s.getSmpdtl(wh.getAnalyID()) == null) {
                Smpdtl copy = d.copyTo(getDataModel(), s, wh);
                if (withOccs) {
                    // Occurrences are added in the database detail's unsorted order.
                    copy.occurrences.addAll(d.getOccurUnsorted());
                }
                s.addDtl(copy);
            }
        }
    }

    /** Copies the linked well's data of the given types (DataType codes) into this workspace well. */
    public void fillData(HashSet<Integer> dataTypes, int interpID) throws SQLException, SBException {
        try {
            fillDataChecked(dataTypes);
        } catch (SBPermissionException e) {
            throw new SBException(e.getMessage(), e);
        }
    }

    private void fillDataChecked(HashSet<Integer> dataTypes) throws SQLException, SBException, SBPermissionException {
        // An unmatched well is left unchanged with no error, unlike store, which throws.
        if (link == null) {
            return;
        }
        if (dataTypes.contains(DataType.SAMPLES.getCode())) {
            for (Sample db : link.getSamples()) {
                Sample.Builder b = Sample.Builder.copyOf(db);
                Sample s = getSample(b);
                if (s == null) {
                    try {
                        s = addSample(b, 0, null);
                    } catch (SampleInsertException e) {
                        throw new SBException(e.getMessage(), e);
                    }
                }
                // Existing and new samples are all linked to their database sample.
                s.setLink(db);
            }
        }
        if (dataTypes.contains(DataType.CORES.getCode())) {
            addMissing(getCores(), link.getCores());
        }
        if (dataTypes.contains(DataType.CASING.getCode())) {
            addMissing(getCasing(), link.getCasing());
        }
        if (dataTypes.contains(DataType.MARKERS.getCode())) {
            addMissing(getMarkers(), link.getMarkers());
        }
    }

    /** Adds the database items whose data the workspace list does not hold yet. */
    private static <T> void addMissing(WellDataList<T> ws, WellDataList<T> db) {
        for (T d : db.getList()) {
            // The database item itself is added, not a copy. Items added earlier in the loop are
            // checked too, so a later database item with the same data is skipped.
            if (ws.getList().stream().noneMatch(w -> ws.sameData(w, d))) {
                ws.getList().add(d);
            }
        }
    }

    /** Reads the interpretations of the workspace. */
    @Override
    public void loadInterps() throws SQLException, SBException {
        // Only the inherited loading is done.
        super.loadInterps();
    }
}
