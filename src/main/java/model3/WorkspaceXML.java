/*
 * Converts a workspace's well data to XML elements and back, for the data types asked for. Writing
 * goes in two passes on one instance: writeWell is called for each well and gathers the ids of the
 * versions, schemes, environment schemes, events, composite standards and users that the rows
 * name, then writeDictionaries turns the gathered ids into elements, and the caller places those
 * before the wells. Reading runs in the opposite order on a fresh instance: readDictionaries first
 * creates or finds each dictionary item and maps its file id to the workspace item, then readWell
 * resolves each well row's ids through those maps. Every row is a flat element whose attributes
 * are lower-case column names, and the small parsers turn a missing attribute into 0, null or
 * false.
 */
package model3;

import com.stratadata.model3.event.EventType;
import com.stratadata.model3.scheme.Boundary;
import com.stratadata.model3.scheme.Confidence;
import com.stratadata.model3.wellinterp.LOCNode;
import java.awt.Color;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.jdom2.Element;
import util.InvalidFieldException;
import util.SBException;
import util.SBPermissionException;

/**
 * The parts of a workspace file beyond samples and analyses, for {@link SBdbWellsPart}: each
 * well's versions (zones, palaeoenvironments, comments, sequence picks, well events, interval
 * comments, faults and line of correlation), cores, casing, markers, lithology, logs and deviation
 * surveys, and the versions, stratigraphic and palaeoenvironment schemes, events and composite
 * standards they name. A row is an element whose attributes are its table's columns (as the
 * database stores them), so a file written from a database or from a workspace reads back into a
 * workspace alike. Written by data type (DataType codes, all for an empty set); samples a row
 * names are written with the well.
 */
final class WorkspaceXML {

    /** Interval (IGD) types of the zone data types, with their DataType codes. */
    private static final int[][] ZONE_TYPES = {{3, 10}, {2, 11}, {4, 12}, {10, 13}};

    /**
     * Source of the versions and dictionaries when writing, and the workspace that receives new
     * items when reading.
     */
    private final SBdb sbdb;
    /**
     * Requested DataType codes. The constructor turns null into an empty set, and an empty set
     * makes wants accept every code.
     */
    private final Set<Integer> types;
    // writing: what the wells' rows name
    private final Map<Integer, InterpHdr> versions = new LinkedHashMap<>();
    /**
     * Ids gathered by writeWell and written out by writeDictionaries. They are insertion-ordered
     * sets, so each id is written once, in the order the rows first named it.
     */
    private final Set<Integer> schemeIDs = new LinkedHashSet<>();
    private final Set<Integer> envSchemeIDs = new LinkedHashSet<>();
    private final Set<Integer> eventIDs = new LinkedHashSet<>();
    private final Set<Integer> stdIDs = new LinkedHashSet<>();
    /**
     * Analyst ids of the zones, comments and well events that were written. They are gathered here
     * but written by the caller, so the field has package access.
     */
    final Set<Integer> userIDs = new LinkedHashSet<>();
    // reading: file ids to workspace items
    private final Map<Integer, InterpHdr> fileVersions = new HashMap<>();
    /**
     * Maps each scheme's file sch_id to the scheme created for it. readScheme uses it to find a
     * parent, and readWell uses it to find a zone's scheme.
     */
    private final Map<Integer, IGDScheme> fileSchemes = new HashMap<>();
    /**
     * For each file scheme id, maps the scheme's file unit ids to the unit ids given out in the
     * workspace, so that zones and age references can be renumbered.
     */
    private final Map<Integer, Map<Integer, Integer>> fileUnits = new HashMap<>();
    /**
     * Maps each surface's file surface_id to the workspace surface. SQ picks are resolved through
     * it.
     */
    private final Map<Integer, Surface> fileSurfaces = new HashMap<>();
    /**
     * Filled from the event dictionary. Composite standard events and well events look up their
     * event here by file ev_id.
     */
    private final Map<Integer, SBEvent> fileEvents = new HashMap<>();
    /**
     * Composite standards created from the file, keyed by file std_id. A line of correlation finds
     * its standard here.
     */
    private final Map<Integer, CompositeStandard> fileStds = new HashMap<>();

    /** For writing the data of sbdb's wells of the given types, or reading into the workspace sbdb. */
    WorkspaceXML(SBdb sbdb, Set<Integer> types) {
        this.sbdb = sbdb;
        // Storing an empty set in place of null lets wants check the set without a null test.
        this.types = types == null ? Set.of() : types;
    }

    /**
     * A code is wanted when no types were asked for or when the code is among them. For example,
     * with types {11}, wants(11) is true and wants(12) is false.
     */
    private boolean wants(int dataType) {
        return types.isEmpty() || types.contains(dataType);
    }

    // ------------------------------------------------------------------ writing

    /** A row element: its columns as attributes, null values left out. */
    private static Element row(String name, String[] cols, Object[] vals) {
        // Column names are lower-cased, so "SCH_ID" becomes the attribute sch_id, which is the
        // name the readers below ask for.
        Element e = new Element(name);
        for (int i = 0; i < cols.length; i++) {
            // A date is written as its milliseconds since the epoch and not with Date.toString, so
            // it can be parsed back as a number.
            if (vals[i] instanceof java.util.Date d) {
                e.setAttribute(cols[i].toLowerCase(), Long.toString(d.getTime()));
            } else if (vals[i] != null) {
                e.setAttribute(cols[i].toLowerCase(), vals[i].toString());
            }
        }
        return e;
    }

    /**
     * Short form for rows that can report their own columns and values.
     */
    private static Element row(String name, InterpRow r) {
        return row(name, r.columns(), r.values());
    }

    /**
     * Adds to the well element the well's version data, cores, casing and markers of the types
     * asked for, and answers the ids of the samples they name.
     */
    Set<Integer> writeWell(Element we, Well w) throws SQLException, SBException {
        // Ids of the samples that the written rows point to. The caller writes these samples with
        // the well.
        Set<Integer> samples = new LinkedHashSet<>();
        // Versions are loaded only when at least one requested type is an interpretation type, or
        // when no types were given. A request for cores alone therefore loads no version at all.
        boolean interps = types.isEmpty() || types.stream().anyMatch(t -> DataType.get(t) != null && DataType.get(t).isInterp());
        for (InterpHdr hdr : interps ? sbdb.getInterps() : List.<InterpHdr>of()) {
            // Gets the well's data for this version, creating it if missing, and loads it before
            // any of its lists are read.
            WellInterp wi = w.getAddInterp(hdr);
            wi.loadIfEmpty();
            Element ie = new Element("Interp").setAttribute("version", Integer.toString(hdr.getInterpID()));
            // Every entry pairs an interval type with the DataType code that selects it. Each zone
            // list that is wanted adds its zones and records their scheme, analysts and end
            // samples.
            for (int[] t : ZONE_TYPES) {
                if (wants(t[1])) {
                    for (IGDIntervalZone z : wi.getIGDList(t[0])) {
                        ie.addContent(row("Zone", z));
                        schemeIDs.add(z.getSchID());
                        userIDs.add(z.getTopAnalyst());
                        userIDs.add(z.getBaseAnalyst());
                        samples.add(WellInterp.sampID(z.getTopSample()));
                        samples.add(WellInterp.sampID(z.getBaseSample()));
                    }
                }
            }
            // the well's notes on the schemes of the zones written
            for (IGDHdr h : wi.getHeaders(w.getWellID())) {
                IGDScheme s = sbdb.getIGDScheme(h.getSchID());
                for (int[] t : ZONE_TYPES) {
                    if (s != null && s.getIGDType() == t[0] && wants(t[1])) {
                        ie.addContent(row("IGDHdr", new String[]{"sch_id", "comments", "source", "authorised"},
                                new Object[]{h.getSchID(), h.getComments(), h.getSource(), h.getAuthorised()}));
                        schemeIDs.add(h.getSchID());
                    }
                }
            }
            if (wants(DataType.PALAEOENV.getCode())) {
                for (IGDIntervalEnv e : wi.getEnvs()) {
                    // The environment scheme id is read back from the written row's own envsch_id
                    // attribute, so it is always the value that goes into the file.
                    Element x = row("Env", e);
                    envSchemeIDs.add(Integer.valueOf(x.getAttributeValue("envsch_id")));
                    samples.add(WellInterp.sampID(e.getTopSample()));
                    samples.add(WellInterp.sampID(e.getBaseSample()));
                    ie.addContent(x);
                }
            }
            for (Biocom c : wi.getComments()) {
                // Comments with no discipline are skipped. When biocomType finds no matching
                // DataType it answers -1, which wants accepts only when no types were asked for.
                if (c.getDiscipline() != null && wants(biocomType(c.getDiscipline().getChar()))) {
                    ie.addContent(row("Biocom", c));
                    userIDs.add(c.getAnalyst());
                    samples.add(WellInterp.sampID(c.getTopSample()));
                    samples.add(WellInterp.sampID(c.getBaseSample()));
                }
            }
            if (wants(DataType.SQPICKS.getCode())) {
                for (SQPick p : wi.getSQPicks()) {
                    // The scheme id is added to the row so that the surface's scheme, and with it
                    // the surface's file id, ends up in the IGDSchemes dictionary that the reader
                    // resolves surface_id against.
                    ie.addContent(row("SQPick", p).setAttribute("sch_id", Integer.toString(p.getSurface().getSchID())));
                    schemeIDs.add(p.getSurface().getSchID());
                    samples.add(WellInterp.sampID(p.getSample()));
                }
            }
            if (wants(DataType.WELLEVENTS.getCode())) {
                for (WellEvent e : wi.getEvents()) {
                    ie.addContent(row("WellEvent", e));
                    eventIDs.add(e.getEvent().getEvID());
                    userIDs.add(e.getAnalyst());
                    samples.add(WellInterp.sampID(e.getSample()));
                }
            }
            if (wants(DataType.INTCOM.getCode())) {
                for (Intcom c : wi.getIntcoms()) {
                    ie.addContent(row("Intcom", c));
                }
            }
            if (wants(DataType.FAULTS.getCode())) {
                for (Fault f : wi.getFaults()) {
                    // A fault is written as its sample id, boundary code, throw and label.
                    // readWell reads these same four attributes.
                    ie.addContent(row("Fault", new String[]{"smp_id", "bnd", "throw_dist", "label"},
                            new Object[]{WellInterp.sampID(f.getSample()), f.getBnd().getBndInt(), f.getThrow(), f.getLabel()}));
                    samples.add(WellInterp.sampID(f.getSample()));
                }
            }
            // Every node carries the composite standard's id, and the standard is added to stdIDs
            // so that writeDictionaries writes it.
            if (wants(DataType.LOC.getCode()) && wi.getLOC() != null) {
                stdIDs.add(wi.getLOC().getStdID());
                for (LOCNode n : wi.getLOC().getNodes()) {
                    ie.addContent(row("LOCNode", new String[]{"std_id", "depth", "csu", "bnd"},
                            new Object[]{wi.getLOC().getStdID(), n.getDepth(), n.getAge(), n.getBnd()}));
                }
            }
            // A version with no rows for the requested types is neither written nor listed in the
            // Versions dictionary.
            if (!ie.getChildren().isEmpty()) {
                versions.put(hdr.getInterpID(), hdr);
                we.addContent(ie);
            }
        }
        if (wants(DataType.CORES.getCode())) {
            for (CoredInterval c : w.getCores().getList()) {
                we.addContent(row("Core", new String[]{"corenum", "top_depth", "base_depth", "recovered"},
                        new Object[]{c.getCorenum(), c.getTopDepth(), c.getBaseDepth(), c.getRecovered()}));
            }
        }
        if (wants(DataType.CASING.getCode())) {
            for (CasingPoint c : w.getCasing().getList()) {
                we.addContent(row("CasingPoint", new String[]{"depth", "diameter"}, new Object[]{c.getDepth(), c.getDiameter()}));
            }
        }
        if (wants(DataType.MARKERS.getCode())) {
            for (SeismicMarker m : w.getMarkers().getList()) {
                we.addContent(row("Marker", new String[]{"depth", "name", "colour"},
                        new Object[]{m.getDepth(), m.getName(), InterpSql.rgb(m.getColour())}));
            }
        }
        if (wants(DataType.INTLITH.getCode())) {
            for (LithBase b : w.getLithIntervals()) {
                // A qualifier and an interval share the lithology attributes and the top depth. An
                // interval adds its base depth, and a qualifier adds its alignment and x position.
                Element x = lithology(b instanceof LithQualifier ? "LithQualifier" : "LithInterval", b.getLithology())
                        .setAttribute("top_depth", Double.toString(b.getTopDepth()));
                if (b instanceof LithInterval li) {
                    x.setAttribute("base_depth", Double.toString(li.getBaseDepth()));
                } else if (b instanceof LithQualifier q) {
                    x.setAttribute("alignment", String.valueOf(q.getAlignment())).setAttribute("xpos", Float.toString(q.getXpos()));
                }
                we.addContent(x);
            }
        }
        if (wants(DataType.SAMPLE_LITHOLOGY.getCode())) {
            for (Sample s : w.getSamples()) {
                // Writes one row per lithology unit of each sample, with the sample id and
                // percentage. Every sample that has such a row is added to the sample set.
                for (SampleLithologyUnit u : s.getLithology().getLithology()) {
                    we.addContent(lithology("SampleLithology", u.getDescription())
                            .setAttribute("samp_id", Integer.toString(s.getSampID())).setAttribute("percent", Integer.toString(u.getPercent())));
                    samples.add(s.getSampID());
                }
            }
        }
        if (wants(DataType.CURVES.getCode())) {
            for (com.stratadata.model3.well.curve.Curve c : w.getCurves().getCurves(false)) {
                Element x = row("Curve", new String[]{"abr", "mnem", "filename", "comments", "active", "filter_min", "filter_max"},
                        new Object[]{c.getAbr(), c.getMnem(), c.getFilename(), c.getComments(), c.isActive(), c.getFilterMin(), c.getFilterMax()});
                // The trace becomes the element's text as space-separated depth,value pairs.
                // Values 100.0→2.5 and 101.0→2.7 give "100.0,2.5 101.0,2.7", which readWell splits
                // on whitespace and then on the comma.
                StringBuilder trace = new StringBuilder();
                for (com.stratadata.model3.well.curve.Curve.CurveValue v : c.getTrace()) {
                    trace.append(trace.length() > 0 ? " " : "").append(v.depth()).append(',').append(v.value());
                }
                we.addContent(x.setText(trace.toString()));
            }
        }
        if (wants(DataType.TVD.getCode())) {
            // The actual survey is written first and then the planned one. A list with no stations
            // is skipped, so a well without surveys gets no TVD element.
            for (boolean planned : new boolean[]{false, true}) {
                TVDList l = w.getTVDlist(planned);
                if (l.getSize() == 0) {
                    continue;
                }
                Element x = row("TVD", new String[]{"planned", "header", "datum"}, new Object[]{planned, l.getHeaderText(), l.getDatum()});
                for (TVDepth t : l.getList()) {
                    x.addContent(row("Station", new String[]{"ddepth", "tvdepth", "inclination", "azimuth", "vs", "north", "east"},
                            new Object[]{t.getDDepth(), t.getTVDepth(), t.getInclination(), t.getAzumith(), t.getVS(), t.getNorth(), t.getEast()}));
                }
                we.addContent(x);
            }
        }
        // Removes the id 0 from the set, so the caller gets back only nonzero sample ids.
        samples.remove(0);
        return samples;
    }

    /** An element naming a lithology by its dictionary id and description. */
    private static Element lithology(String name, Lithology l) {
        // When the lithology is null the element carries no lithology attributes. On reading, a
        // missing descr is handled like any other description.
        Element e = new Element(name);
        if (l != null) {
            e.setAttribute("lith_id", Integer.toString(l.getLithID())).setAttribute("descr", String.valueOf(l.getDescr()));
        }
        return e;
    }

    /** The DataType code of a discipline's biostratigraphic comments. */
    private static int biocomType(char discID) {
        // Goes through every DataType and answers the code of the first interpretation type whose
        // discipline character matches, or -1 if none matches.
        for (DataType t : DataType.values()) {
            if (t.getDiscID() == discID && t.isInterp()) {
                return t.getCode();
            }
        }
        return -1;
    }

    /**
     * The elements of the versions, schemes and events that the written wells name, to go before
     * the wells.
     */
    List<Element> writeDictionaries() throws SQLException {
        // The result is ordered Versions, IGDSchemes, EnvSchemes, EventDictionary,
        // CompositeStandards. readDictionaries needs events before standards because a standard's
        // events are looked up in fileEvents.
        List<Element> list = new ArrayList<>();
        Element ve = new Element("Versions");
        for (InterpHdr h : versions.values()) {
            ve.addContent(new Element("Version").setAttribute("id", Integer.toString(h.getInterpID()))
                    .setAttribute("name", String.valueOf(h.getDescription())));
        }
        list.add(ve);
        Element se = new Element("IGDSchemes");
        // parent schemes (whose units child schemes take ages from) before their children
        List<IGDScheme> schemes = new ArrayList<>();
        for (int id : schemeIDs) {
            List<IGDScheme> chain = new ArrayList<>();
            for (IGDScheme s = sbdb.getIGDScheme(id); s != null && !schemes.contains(s) && !chain.contains(s);
                    s = sbdb.getIGDScheme(s.getParentSchID())) {
                chain.add(0, s);
            }
            schemes.addAll(chain);
        }
        for (IGDScheme s : schemes) {
            Element x = row("IGDScheme", new String[]{"sch_id", "igd_type", "sch_name", "comments", "disc", "sq_type", "parent", "archived"},
                    new Object[]{s.getID(), s.getIGDType(), s.getName(), s.getComments(),
                        s.getDiscipline() == null ? null : s.getDiscipline().getChar(), s.getSqType() == null ? null : s.getSqType().ordinal(),
                        s.getParentSchID(), s.isArchived()});
            // The file unit_id and surface_id are added as attributes so that zones and SQ picks
            // can name them. The reader maps them to new ids.
            for (IGDUnitBase u : s.getUnitBases()) {
                x.addContent(row("Unit", u.columns(), u.values()).setAttribute("unit_id", Integer.toString(u.getUnitID())));
            }
            for (Surface f : s.getSurfaces()) {
                x.addContent(row("Surface", Surface.columns(), f.values()).setAttribute("surface_id", Integer.toString(f.getSurfaceID())));
            }
            se.addContent(x);
        }
        list.add(se);
        Element ee = new Element("EnvSchemes");
        for (int id : envSchemeIDs) {
            EnvScheme s = sbdb.getEnvScheme(id);
            if (s == null) {
                continue;
            }
            Element x = new Element("EnvScheme").setAttribute("id", Integer.toString(id)).setAttribute("name", String.valueOf(s.getName()));
            // Classes are numbered from 1 to getNClasses. readDictionaries adds them again in the
            // same order and does not read any number.
            for (int i = 1; i <= s.getNClasses(); i++) {
                x.addContent(row("Class", new String[]{"term", "colour", "comments"},
                        new Object[]{s.getTerm(i), InterpSql.rgb(s.getColour(i)), s.getComment(i)}));
            }
            ee.addContent(x);
        }
        list.add(ee);
        Element ce = new Element("CompositeStandards");
        // The standards are written before the event dictionary is filled, because each standard
        // event adds its event id to eventIDs. Events that only a standard uses are therefore
        // written as well.
        for (int id : stdIDs) {
            CompositeStandard c = sbdb.getCompositeStandard(id);
            if (c == null) {
                continue;
            }
            Element x = row("CompositeStandard", new String[]{"std_id", "std_name", "min_age", "max_age", "top_csu", "base_csu", "age_scale"},
                    new Object[]{id, c.getName(), c.getMinAge(), c.getMaxAge(), c.getTopCSU(), c.getBaseCSU(), c.isAgeScale()});
            for (CompositeStandardEvent e : c.getEvents(false)) {
                x.addContent(row("Event", e.columns(), e.values()));
                eventIDs.add(e.getEvID());
            }
            ce.addContent(x);
        }
        Element de = new Element("EventDictionary");
        for (int id : eventIDs) {
            SBEvent e = sbdb.getSBEvent(id);
            if (e == null) {
                continue;
            }
            Element x = row("Event", SBEvent.columns(), e.values()).setAttribute("ev_id", Integer.toString(id));
            if (e.getTaxon() != null) {
                // The taxon's printed name is stored next to spec_id. The reader keeps the
                // workspace taxon with that id only if its name matches.
                x.setAttribute("taxon", e.getTaxon().toString(false, false, true));
            }
            de.addContent(x);
        }
        list.add(de);
        list.add(ce);
        return list;
    }

    // ------------------------------------------------------------------ reading

    private static int num(Element e, String col) {
        String s = e.getAttributeValue(col);
        // Parses as a double and truncates, so "12" and "12.0" both give 12 and "2.7" gives 2. A
        // missing or empty attribute gives 0.
        return s == null || s.isEmpty() ? 0 : (int) Double.parseDouble(s);
    }

    private static Double dbl(Element e, String col) {
        String s = e.getAttributeValue(col);
        // Returns null and not 0 for a missing or empty attribute, so optional ages and errors
        // stay unset.
        return s == null || s.isEmpty() ? null : Double.valueOf(s);
    }

    private static double dbl0(Element e, String col) {
        Double d = dbl(e, col);
        return d == null ? 0 : d;
    }

    private static String str(Element e, String col) {
        return e.getAttributeValue(col);
    }

    private static boolean bool(Element e, String col) {
        String s = e.getAttributeValue(col, "");
        // Accepts "true" and "Y" in any letter case, and "1". Anything else, including a missing
        // attribute, is false.
        return s.equalsIgnoreCase("true") || s.equalsIgnoreCase("Y") || s.equals("1");
    }

    private static Color colour(Element e, String col) {
        String s = e.getAttributeValue(col);
        // The attribute is the packed RGB integer written by InterpSql.rgb. A missing or empty
        // value gives a null colour.
        return s == null || s.isEmpty() ? null : new Color(Integer.parseInt(s));
    }

    /** Reads the versions, schemes and events of a workspace file into the workspace. */
    void readDictionaries(Element root, List<SBException> exceptions) {
        Element ve = root.getChild("Versions");
        // Versions are matched by name. An existing one is reused, otherwise a new one is added.
        // In both cases the file id is mapped to it for readWell.
        for (Element x : ve == null ? List.<Element>of() : ve.getChildren("Version")) {
            // Each item has its own try block. A failure is added to exceptions with the item's
            // name, and the remaining items are still read.
            try {
                InterpHdr h = sbdb.getInterp(x.getAttributeValue("name"));
                fileVersions.put(num(x, "id"), h != null ? h : sbdb.addInterp(x.getAttributeValue("name"), null));
            } catch (SQLException | InvalidFieldException | RuntimeException e) {
                exceptions.add(new SBException("Version " + x.getAttributeValue("name") + " not read: " + e.getMessage(), e));
            }
        }
        Element se = root.getChild("IGDSchemes");
        for (Element x : se == null ? List.<Element>of() : se.getChildren("IGDScheme")) {
            try {
                readScheme(x);
            } catch (SQLException | InvalidFieldException | RuntimeException e) {
                exceptions.add(new SBException("Scheme " + x.getAttributeValue("sch_name") + " not read: " + e.getMessage(), e));
            }
        }
        Element ee = root.getChild("EnvSchemes");
        for (Element x : ee == null ? List.<Element>of() : ee.getChildren("EnvScheme")) {
            try {
                // The scheme is created with the id it has in the file, and rows refer to it
                // unchanged through envsch_id.
                EnvScheme s = new EnvScheme(sbdb, num(x, "id"), x.getAttributeValue("name"));
                for (Element c : x.getChildren("Class")) {
                    s.addClass(str(c, "term"), colour(c, "colour"), c.getAttributeValue("comments", ""));
                }
                sbdb.addEnvScheme(s);
            } catch (SQLException | SBPermissionException | RuntimeException e) {
                exceptions.add(new SBException("Scheme " + x.getAttributeValue("name") + " not read: " + e.getMessage(), e));
            }
        }
        Element de = root.getChild("EventDictionary");
        for (Element x : de == null ? List.<Element>of() : de.getChildren("Event")) {
            try {
                SBEvent.Builder b = new SBEvent.Builder().name(str(x, "ev_name")).isGenerate(bool(x, "generate"))
                        .abr(str(x, "abr")).evDesc(str(x, "ev_desc")).disc(IGDScheme.discipline(str(x, "disc")));
                // When ev_types is missing, the fixed default given here is used.
                b.evTypes = x.getAttributeValue("ev_types", "TBS");
                if (x.getAttributeValue("spec_id") != null) {
                    Taxon t = sbdb.getTaxon(num(x, "spec_id"));
                    String name = x.getAttributeValue("taxon", "");
                    // Keeps the workspace taxon with this spec_id if its printed name matches the
                    // file's name. Otherwise the taxon is looked up by name with the spec_id, and
                    // the final true argument is passed on to that lookup.
                    b.taxon(t != null && t.toString(false, false, true).equals(name) ? t : sbdb.getTaxon(name, num(x, "spec_id"), true));
                }
                fileEvents.put(num(x, "ev_id"), sbdb.addSBEvent(b));
            } catch (SQLException | SBPermissionException | RuntimeException e) {
                exceptions.add(new SBException("Event " + x.getAttributeValue("ev_name") + " not read: " + e.getMessage(), e));
            }
        }
        Element ce = root.getChild("CompositeStandards");
        for (Element x : ce == null ? List.<Element>of() : ce.getChildren("CompositeStandard")) {
            try {
                List<CompositeStandardEvent.Builder> events = new ArrayList<>();
                for (Element e : x.getChildren("Event")) {
                    // An event id that is missing from the event dictionary gives a null event
                    // here. The error, if one follows, comes from the builder or from
                    // addCompositeStandard.
                    events.add(new CompositeStandardEvent.Builder().event(fileEvents.get(num(e, "ev_id")))
                            .type(EventType.getType(str(e, "ev_type").charAt(0))).csu(dbl0(e, "csu")).errPlus(dbl(e, "err_plus"))
                            .errMinus(dbl(e, "err_minus")).confidence(Confidence.getConfidence(num(e, "confidence")))
                            .comment(str(e, "comments")).excluded(bool(e, "excluded")));
                }
                // The trailing null, 0 and null arguments leave out the standard's other settings.
                fileStds.put(num(x, "std_id"), sbdb.addCompositeStandard(str(x, "std_name"), dbl0(x, "min_age"), dbl0(x, "max_age"),
                        dbl0(x, "top_csu"), dbl0(x, "base_csu"), bool(x, "age_scale"), events, null, 0, null));
            } catch (SQLException | SBException | SBPermissionException | InvalidFieldException | RuntimeException e) {
                exceptions.add(new SBException("Composite standard " + x.getAttributeValue("std_name") + " not read: " + e.getMessage(), e));
            }
        }
    }

    private void readScheme(Element x) throws SQLException, InvalidFieldException {
        // sq_type is stored as the ordinal of SequenceType, so 0 selects the first constant. A
        // missing attribute gives null.
        IGDScheme.SequenceType sq = x.getAttributeValue("sq_type") == null ? null : IGDScheme.SequenceType.values()[num(x, "sq_type")];
        // The parent is looked up among schemes already read in this file. writeDictionaries wrote
        // parents first, so a parent from the file is found, and otherwise 0 is passed as the
        // parent id.
        IGDScheme parent = fileSchemes.get(num(x, "parent"));
        IGDScheme s = new IGDScheme(sbdb, num(x, "igd_type"), str(x, "sch_name"), str(x, "comments"),
                IGDScheme.discipline(str(x, "disc")), sq, parent == null ? 0 : parent.getID());
        // Details are stored and the scheme is registered before the archived flag is set and
        // before any unit or surface is added.
        s.storeDetails();
        sbdb.addIGDScheme(s);
        if (bool(x, "archived")) {
            s.setArchived(true);
        }
        // Both maps are filled before the units are added. The per-scheme unit map is then filled
        // in place while units are added, so an age reference to an earlier unit of the same
        // scheme is resolved.
        fileSchemes.put(num(x, "sch_id"), s);
        Map<Integer, Integer> units = new HashMap<>();
        fileUnits.put(num(x, "sch_id"), units);
        // higher levels first, so that the units an age is derived from are there
        List<Element> unitElements = new ArrayList<>(x.getChildren("Unit"));
        // Sorts by ascending hier, so hier 1 units come before hier 2, and a unit can take its age
        // from a unit added before it.
        unitElements.sort((a, b) -> Integer.compare(num(a, "hier"), num(b, "hier")));
        for (Element u : unitElements) {
            IGDUnitBase.Builder b;
            // Interval type 2 builds lithostratigraphic units, with four ages, four x positions
            // and upper, lower, west and east boundaries. Type 26 builds chrons, with polarity and
            // ages. Every other type builds a general unit whose ages can refer to other units.
            if (s.getIGDType() == 2) {
                LithostratUnit.Builder lb = new LithostratUnit.Builder(sbdb);
                lb.abr(str(u, "abr")).colour(colour(u, "colour"));
                lb.age(new double[]{dbl0(u, "age1"), dbl0(u, "age2"), dbl0(u, "age3"), dbl0(u, "age4")});
                lb.x(new float[]{(float) dbl0(u, "x1"), (float) dbl0(u, "x2"), (float) dbl0(u, "x3"), (float) dbl0(u, "x4")});
                lb.bnd(true, Boundary.getBnd(num(u, "u_bnd")));
                lb.bnd(false, Boundary.getBnd(num(u, "l_bnd")));
                lb.WBnd(com.stratadata.model3.scheme.UnitEWBoundary.get(num(u, "w_bnd")));
                lb.EBnd(com.stratadata.model3.scheme.UnitEWBoundary.get(num(u, "e_bnd")));
                b = lb;
            } else if (s.getIGDType() == 26) {
                Chron.Builder cb = new Chron.Builder(sbdb);
                cb.polarity(Chron.Polarity.get(num(u, "polarity")));
                cb.uAge(dbl(u, "u_age")).lAge(dbl(u, "l_age"));
                cb.colour = colour(u, "colour");
                b = cb;
            } else {
                IGDUnit.Builder ub = new IGDUnit.Builder(sbdb);
                ub.abr(str(u, "abr")).comments(str(u, "comments")).colour(colour(u, "colour"));
                for (boolean upper : new boolean[]{true, false}) {
                    String p = upper ? "u_" : "l_";
                    // An age reference is looked up first among this scheme's units and then among
                    // the parent scheme's units. With u_age_ref 7 and file unit 7 mapped to 152,
                    // the age refers to 152. An unresolved reference gives 0.
                    Integer ref = units.getOrDefault(num(u, p + "age_ref"), parent == null ? null
                            : fileUnits.get(num(x, "parent")).get(num(u, p + "age_ref")));
                    ub.age(upper, new IGDAge(ref == null ? 0 : ref, num(u, p + "pct"), dbl(u, p + "age"),
                            Confidence.getConfidence(num(u, p + "conf"))));
                }
                b = ub;
            }
            b.name(str(u, "unit_name")).hier(num(u, "hier"));
            // The mapping from file unit id to workspace unit id is recorded, so that later units
            // and zones can refer to this unit.
            units.put(num(u, "unit_id"), s.addUnit(b).getUnitID());
        }
        for (Element f : x.getChildren("Surface")) {
            Surface.Builder b = new Surface.Builder(sbdb).name(str(f, "surf_name")).age(dbl(f, "age"))
                    .confidence(Confidence.getConfidence(num(f, "confidence"))).magnitude(num(f, "magnitude"));
            // surf_type is the ordinal of SurfaceType. A missing attribute leaves the type null.
            b.type(f.getAttributeValue("surf_type") == null ? null : Surface.SurfaceType.values()[num(f, "surf_type")]);
            fileSurfaces.put(num(f, "surface_id"), s.addSurface(b));
        }
    }

    /** The workspace unit id of a file unit of a file scheme (0 for none). */
    private int unit(int fileSchID, int fileUnitID) {
        // An unknown scheme gives an empty map, so an unknown scheme or unit answers 0, the value
        // that zone rows use for no unit.
        Integer id = fileUnits.getOrDefault(fileSchID, Map.of()).get(fileUnitID);
        return id == null ? 0 : id;
    }

    /**
     * Reads the version data, cores, casing and markers of a well element into the workspace
     * well, its samples found by their file ids; the data types read are added to dataTypes.
     */
    void readWell(Element we, Well well, Map<Integer, Sample> samples, Set<Integer> dataTypes)
            throws SQLException, SBException, SBPermissionException, InvalidFieldException {
        for (Element ie : we.getChildren("Interp")) {
            // A version id missing from the file's Versions dictionary throws and stops reading
            // the rest of this well.
            InterpHdr hdr = fileVersions.get(num(ie, "version"));
            if (hdr == null) {
                throw new SBException("Version " + ie.getAttributeValue("version") + " is not in the file");
            }
            WellInterp wi = well.getAddInterp(hdr);
            for (Element x : ie.getChildren("Zone")) {
                int fileSch = num(x, "sch_id");
                IGDScheme s = fileSchemes.get(fileSch);
                int igdType = num(x, "igd_type");
                // Top and base samples are found by file id in the caller's map. A missing sample
                // gives null, and a zone whose scheme is unknown gets scheme id 0.
                IGDIntervalZone.Builder b = new IGDIntervalZone.Builder(sbdb, igdType, samples.get(num(x, "top_id")),
                        samples.get(num(x, "base_id")), num(x, "hier"), s == null ? 0 : s.getID());
                // The upper and lower zones are file unit ids, renumbered through unit() within
                // the zone's file scheme.
                b.uppZone(unit(fileSch, num(x, "upp_zone"))).lowZone(unit(fileSch, num(x, "low_zone")))
                        .uppInf(str(x, "upp_inf")).lowInf(str(x, "low_inf")).qUzone(bool(x, "q_uzone")).qLzone(bool(x, "q_lzone"))
                        .sep(str(x, "sep")).topBnd(num(x, "top_bnd")).baseBnd(num(x, "base_bnd"))
                        .topAnalyst(num(x, "top_analyst")).baseAnalyst(num(x, "base_analyst"));
                wi.addZone(b, well);
                // Adds the DataType code paired with the zone's interval type, which is the
                // reverse of the lookup writeWell makes.
                for (int[] t : ZONE_TYPES) {
                    if (t[0] == igdType) {
                        dataTypes.add(t[1]);
                    }
                }
            }
            for (Element x : ie.getChildren("IGDHdr")) {
                IGDScheme s = fileSchemes.get(num(x, "sch_id"));
                if (s != null) {
                    // A header whose scheme was not read is skipped without an error.
                    wi.addIGDHdr(well.getWellID(), s.getID(), str(x, "comments"), str(x, "source"), str(x, "authorised"));
                }
            }
            for (Element x : ie.getChildren("Env")) {
                wi.addEnvInterval(new IGDIntervalEnv.Builder(sbdb, samples.get(num(x, "top_id")), samples.get(num(x, "base_id")),
                        num(x, "envsch_id")).up(num(x, "up")).ud(num(x, "ud")).lp(num(x, "lp")).ld(num(x, "ld")).qual(num(x, "qual")),
                        well.getWellID());
                dataTypes.add(DataType.PALAEOENV.getCode());
            }
            for (Element x : ie.getChildren("Biocom")) {
                Biocom.Builder b = new Biocom.Builder(sbdb, IGDScheme.discipline(str(x, "disc")), num(x, "analyst"),
                        samples.get(num(x, "top_id")), str(x, "comments")).source(str(x, "source"));
                // The base sample is set only when base_id is present, so a comment without one
                // keeps only its top sample.
                if (x.getAttributeValue("base_id") != null) {
                    b.baseSample(samples.get(num(x, "base_id")));
                }
                wi.addBiocom(b, well.getWellID());
                // The DataType is worked out from the first character of disc.
                dataTypes.add(biocomType(str(x, "disc").charAt(0)));
            }
            for (Element x : ie.getChildren("SQPick")) {
                // The surface comes from fileSurfaces, so the pick joins the surface created for
                // this file and not one found by name.
                wi.addSQPick(well, new SQPick.Builder(sbdb, fileSurfaces.get(num(x, "surface_id")), samples.get(num(x, "smp_id")),
                        num(x, "bnd")).observed(bool(x, "observed")).questionable(bool(x, "questionable")).informalName(str(x, "inf_name")));
                dataTypes.add(DataType.SQPICKS.getCode());
            }
            for (Element x : ie.getChildren("WellEvent")) {
                wi.addEvent(new WellEvent.Builder().event(fileEvents.get(num(x, "ev_id")))
                        .type(EventType.getType(str(x, "ev_type").charAt(0))).sample(samples.get(num(x, "smp_id")))
                        .confidence(Confidence.getConfidence(num(x, "confidence"))).errPlus(dbl(x, "err_plus"))
                        .errMinus(dbl(x, "err_minus")).qualifier(str(x, "qualifier")).comments(str(x, "comments"))
                        .analyst(num(x, "analyst")).discID(IGDScheme.discipline(str(x, "disc"))).source(str(x, "source"))
                        .company(str(x, "company")), well.getWellID());
                dataTypes.add(DataType.WELLEVENTS.getCode());
            }
            for (Element x : ie.getChildren("Intcom")) {
                // The comment is built on its own and then copied into this version of this well.
                // The final false argument is passed to copyIntcom.
                wi.copyIntcom(well, new Intcom(sbdb, num(x, "igd_type"), dbl0(x, "top_depth"), dbl0(x, "base_depth"), str(x, "comments")),
                        wi, false);
                dataTypes.add(DataType.INTCOM.getCode());
            }
            for (Element x : ie.getChildren("Fault")) {
                wi.addFault(well, samples.get(num(x, "smp_id")), Boundary.getBnd(num(x, "bnd")), dbl0(x, "throw_dist"), str(x, "label"));
                dataTypes.add(DataType.FAULTS.getCode());
            }
            // a line of its composite standard from the first to the last node, then the nodes between
            List<Element> nodes = ie.getChildren("LOCNode");
            // With two or more nodes, the line is made from the last and first nodes, and their
            // boundaries are set on the line's nodes 0 and 1. The nodes in between are then added.
            // Four nodes give a line made from nodes 1 and 4, after which nodes 2 and 3 are added.
            // The standard is taken from the first node's std_id.
            if (nodes.size() > 1) {
                Element first = nodes.get(0);
                Element last = nodes.get(nodes.size() - 1);
                wi.addLOC(well, fileStds.get(num(first, "std_id")), dbl0(last, "csu"), dbl0(last, "depth"), dbl0(first, "csu"),
                        dbl0(first, "depth"));
                wi.updateLOCNodeBnd(wi.getLOC().getNode(0), Boundary.getBnd(num(first, "bnd")), well.getWellID());
                wi.updateLOCNodeBnd(wi.getLOC().getNode(1), Boundary.getBnd(num(last, "bnd")), well.getWellID());
                for (Element x : nodes.subList(1, nodes.size() - 1)) {
                    wi.addLOCNode(num(x, "bnd"), dbl0(x, "depth"), dbl0(x, "csu"), well.getWellID());
                }
                dataTypes.add(DataType.LOC.getCode());
            } else if (nodes.size() == 1) {
                // A single node has no line to belong to, so it is added on its own.
                wi.addLOCNode(num(nodes.get(0), "bnd"), dbl0(nodes.get(0), "depth"), dbl0(nodes.get(0), "csu"), well.getWellID());
                dataTypes.add(DataType.LOC.getCode());
            }
        }
        for (Element x : we.getChildren("Core")) {
            // corenum is read as a string and recovered as a flag. The final null argument is
            // passed to the CoredInterval constructor.
            well.getCores().add(new CoredInterval(dbl0(x, "top_depth"), dbl0(x, "base_depth"), str(x, "corenum"), bool(x, "recovered"), null));
            dataTypes.add(DataType.CORES.getCode());
        }
        for (Element x : we.getChildren("CasingPoint")) {
            well.getCasing().add(new CasingPoint(dbl0(x, "depth"), str(x, "diameter")));
            dataTypes.add(DataType.CASING.getCode());
        }
        for (Element x : we.getChildren("Marker")) {
            well.getMarkers().add(dbl0(x, "depth"), str(x, "name"), colour(x, "colour"));
            dataTypes.add(DataType.MARKERS.getCode());
        }
        // Lithology intervals and qualifiers are read only into workspace wells. For any other
        // well they are ignored.
        if (well instanceof WsWell ws) {
            for (Element x : we.getChildren("LithInterval")) {
                ws.insertLithInterval(new LithInterval(sbdb, dbl0(x, "top_depth"), dbl0(x, "base_depth"), lithology(x)));
                dataTypes.add(DataType.INTLITH.getCode());
            }
            for (Element x : we.getChildren("LithQualifier")) {
                LithQualifier q = new LithQualifier(sbdb, dbl0(x, "top_depth"), lithology(x));
                // A missing alignment defaults to 'L'. xpos is narrowed back to the float it was
                // written as.
                q.setAlignment(x.getAttributeValue("alignment", "L").charAt(0));
                q.setXpos((float) dbl0(x, "xpos"));
                ws.insertLithInterval(q);
                dataTypes.add(DataType.INTLITH.getCode());
            }
        }
        for (Element x : we.getChildren("SampleLithology")) {
            Sample s = samples.get(num(x, "samp_id"));
            // A row whose sample is not in the map is skipped and does not count its data type.
            if (s != null) {
                s.getLithology().addUnit(lithology(x), num(x, "percent"));
                dataTypes.add(DataType.SAMPLE_LITHOLOGY.getCode());
            }
        }
        for (Element x : we.getChildren("Curve")) {
            List<com.stratadata.model3.well.curve.Curve.CurveValue> trace = new ArrayList<>();
            // Splits the text on whitespace into pairs and each pair on its comma. Blank pieces,
            // such as the one from empty text, are skipped.
            for (String v : x.getTextTrim().split("\\s+")) {
                if (!v.isEmpty()) {
                    String[] dv = v.split(",");
                    trace.add(new com.stratadata.model3.well.curve.Curve.CurveValue(Double.parseDouble(dv[0]), Double.parseDouble(dv[1])));
                }
            }
            com.stratadata.model3.well.curve.Curve c = new com.stratadata.model3.well.curve.Curve(0, str(x, "abr"), str(x, "mnem"),
                    str(x, "filename"), str(x, "comments"), x.getAttributeValue("active") == null || bool(x, "active"), trace, null);
            c.setFilter(dbl(x, "filter_min"), dbl(x, "filter_max"));
            well.getCurves().add(c);
            dataTypes.add(DataType.CURVES.getCode());
        }
        for (Element x : we.getChildren("TVD")) {
            // The planned flag picks the list to fill, so the actual and planned surveys each
            // refill their own list.
            TVDList l = well.getTVDlist(bool(x, "planned"));
            l.setHeader(str(x, "header"), num(x, "datum"));
            for (Element t : x.getChildren("Station")) {
                Double inc = dbl(t, "inclination");
                Double az = dbl(t, "azimuth");
                // Inclination and azimuth are narrowed to floats, and a missing one stays null.
                l.add(new TVDepth(dbl0(t, "ddepth"), dbl(t, "tvdepth"), inc == null ? null : inc.floatValue(),
                        az == null ? null : az.floatValue(), dbl(t, "vs"), dbl(t, "north"), dbl(t, "east")));
            }
            dataTypes.add(DataType.TVD.getCode());
        }
    }

    /**
     * Lithologies created while reading, keyed by upper-cased description and shared by every row
     * with that key for the life of this reader.
     */
    private final Map<String, WsLithology> lithologies = new HashMap<>();

    /** The workspace lithology of an element's description, one for each description in the file. */
    private WsLithology lithology(Element x) {
        String descr = x.getAttributeValue("descr", "");
        // Descriptions that differ only in letter case share the object made for the first one
        // read. New lithologies are made with dictionary id 0 and not with the file's lith_id.
        return lithologies.computeIfAbsent(descr.toUpperCase(), k -> new WsLithology(descr, 0));
    }
}
