// Stand-in for the chart engine (jsbchart): keeps the chart, block, panel and correlation templates of a database (read through SBdb), hands them out, searches them and tells its listeners of changes.
package jsbchart.core;

import java.io.File;
import java.io.Writer;
import java.util.logging.Filter;
import java.util.zip.ZipFile;
import jsbchart.panel.PanelFactory;
import jsbchart.panel.PanelTaxonGroupProperties;
import jsbchart.panel.PanelTaxonOcc;
import org.jdom2.Document;
import org.jdom2.Element;

import java.io.IOException;
import util.InvalidFieldException;

import model3.Taxon;

import util.process.ModelProcess;

import java.util.Collection;
import jsbchart.legacy.LegacyChart;

import java.util.Set;
import jsbchart.legacy.LegacyChartType;
import model3.SBEvent;
import model3.TxGroup;

import jsbchart.correlation.CorrelationScope;

import java.sql.SQLException;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;
import jsbchart.block.BlockType;
import jsbchart.block.ChartBlock;
import jsbchart.block.ChartBlockBase;
import jsbchart.block.WellBlock;
import jsbchart.correlation.Correlation;
import jsbchart.tag.ChartTag;
import jsbchart.correlation.CorrelationStandard;
import jsbchart.correlation.CorrelationTemplate;
import jsbchart.correlation.CorrelationType;
import jsbchart.panel.PanelProperties;
import jsbchart.panel.PanelType;
import jsbchart.panel.spatial.ShapeStoreService;
import model3.IGDScheme;
import model3.SBdb;
import util.SBException;
import util.SBPermissionException;

public class ChartManager {


    private static final Logger LOGGER = Logger.getLogger(ChartManager.class.getName());
    private static final Map<SBdb, ChartManager> MANAGERS = new WeakHashMap<>();

    /** Number of correlation standards shown under each correlation type. */
    public static final int CORR_STD_LENGTH = 1;

    /** The correlation standards of each correlation type. */
    public static final Map<CorrelationType, CorrelationStandard[]> corrStds = new EnumMap<>(CorrelationType.class);

    static {
        for (CorrelationType t : CorrelationType.values()) {
            corrStds.put(t, new CorrelationStandard[] {new CorrelationStandard(t, jsbchart.correlation.CorrelationScope.SINGLE)});
        }
    }

    /** Orders templates by name (case-insensitive), then by ID. */
    public static class TemplateComparator implements Comparator<Object> {

        public enum Sort {
            TAXON, CAPTION, ANALYSIS;
        }

        private Sort sort = Sort.CAPTION;

        public void setSort(Sort sort) {
            this.sort = sort;
        }

        public Sort getSort() {
            return sort;
        }

        @Override
        public int compare(Object a, Object b) {
            int c = String.valueOf(a).compareToIgnoreCase(String.valueOf(b));
            if (c == 0 && a instanceof ChartTemplateBase ta && b instanceof ChartTemplateBase tb) {
                c = Integer.compare(ta.getID(), tb.getID());
            }
            return c;
        }
    }

    /** One use of something (a scheme, unit, surface) in a chart: what uses it, of which type, where. */
    public static class ChartOcc {

        public final String what;
        public final String type;
        public final String where;

        public ChartOcc(String what, String type, String where) {
            this.what = what;
            this.type = type;
            this.where = where;
        }

        @Override
        public String toString() {
            return what;
        }
    }

    private final SBdb sbdb;
    private List<ChartTemplate> charts;
    private List<BlockTemplate> blocks;
    private List<PanelTemplate> panels;
    private final List<CorrelationTemplate> corrTemplates = new ArrayList<>();
    private final List<ChartContainer> listeners = new ArrayList<>();
    private final List<WellBlock> panelDefaultListeners = new ArrayList<>();
    private final UndoManager undoManager = new UndoManager();
    private ShapeStoreService shapeStoreService;

    public ChartManager(SBdb sbdb) {
        this.sbdb = sbdb;
        synchronized (MANAGERS) {
            MANAGERS.put(sbdb, this);
        }
    }

    /** The manager last made for a database, or a new one. */
    public static ChartManager forDb(SBdb sbdb) {
        synchronized (MANAGERS) {
            ChartManager cm = MANAGERS.get(sbdb);
            return cm != null ? cm : new ChartManager(sbdb);
        }
    }

    public SBdb getSbdb() {
        return sbdb;
    }

    // ---- loading ----

    /** Makes this the manager of a workspace: its templates are held in memory and not read from the database. */
    public void markWorkspace() {
        if (charts == null) {
            charts = new ArrayList<>();
            blocks = new ArrayList<>();
            panels = new ArrayList<>();
        }
    }

    private void load() {
        if (charts != null) {
            return;
        }
        charts = new ArrayList<>();
        blocks = new ArrayList<>();
        panels = new ArrayList<>();
        if (sbdb == null || !sbdb.isConnected()) {
            return;
        }
        try {
            panels.addAll(sbdb.readPanelTemplates());
            blocks.addAll(sbdb.readBlockTemplates());
            charts.addAll(sbdb.readChartTemplates());
            for (ChartTemplateBase t : charts) {
                t.setDb(sbdb);
            }
            for (ChartTemplateBase t : blocks) {
                t.setDb(sbdb);
            }
            for (ChartTemplateBase t : panels) {
                t.setDb(sbdb);
            }
            for (BlockTemplate b : blocks) {
                if (b.getParentID() != null) {
                    BlockTemplate p = findBlock(b.getParentID());
                    if (p != null) {
                        b.setParentName(p.getName());
                    }
                }
            }
        } catch (SQLException e) {
            LOGGER.log(Level.WARNING, "Chart templates not read", e);
        }
    }

    /** Forgets the templates read so far; they are read again when next asked for. */
    public void refresh() throws SQLException, SBException, IOException {
        charts = null;
        blocks = null;
        panels = null;
    }

    public boolean hasDataLoaded() {
        return charts != null;
    }

    // ---- listeners ----

    public void addChartListener(ChartContainer l) {
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public void removeChartListener(ChartContainer l) {
        listeners.remove(l);
    }

    private List<ChartContainer> listeners() {
        return new ArrayList<>(listeners);
    }

    public void fireWellWillBeDeleted(int wellID) {
        for (ChartContainer l : listeners()) {
            l.wellWillBeDeleted(wellID);
        }
    }

    public void fireTemplateAdded(TemplateDescr t) {
        for (ChartContainer l : listeners()) {
            l.templateAdded(t);
        }
    }

    public void fireTemplateDescrUpdated(TemplateDescr t) {
        for (ChartContainer l : listeners()) {
            l.templateDescrUpdated(t);
        }
    }

    /** A well block that takes the default panel templates, told when they change. */
    public void addPanelDefaultListener(WellBlock block) {
        panelDefaultListeners.add(block);
    }

    // ---- chart templates ----

    public List<ChartTemplate> getCharts(Integer projID) {
        load();
        List<ChartTemplate> l = new ArrayList<>();
        for (ChartTemplate t : charts) {
            if (projID == null || t.getProjID() == projID || t.getProjID() == 0) {
                l.add(t);
            }
        }
        return l;
    }

    public ChartTemplate getChartTemplate(Integer id) throws SQLException {
        return getChartTemplateLoaded(id);
    }

    ChartTemplate getChartTemplateLoaded(Integer id) {
        load();
        for (ChartTemplate t : charts) {
            if (id != null && t.getID() == id) {
                return t;
            }
        }
        return null;
    }

    /** A chart template by ID, read from the database when not yet held. */
    public ChartTemplate getLoadChartTemplate(int id) throws SQLException {
        ChartTemplate t = getChartTemplate(id);
        if (t == null && sbdb != null) {
            for (ChartTemplate c : sbdb.readChartTemplates()) {
                if (c.getID() == id) {
                    charts.add(c);
                    return c;
                }
            }
        }
        return t;
    }

    /** Stores a new chart template and tells the listeners. */
    public void addChartTemplate(ChartTemplate t) throws SQLException, InvalidFieldException, SBPermissionException {
        load();
        if (sbdb != null) {
            sbdb.insertChartTemplate(t);
            t.setDb(sbdb);
        }
        charts.add(t);
        fireTemplateAdded(t);
    }

    /** Stores a chart's blocks, their properties, the chart properties, correlations and annotations in its template. */
    public void updateChartTemplate(Chart chart) throws SQLException, InvalidFieldException, SBPermissionException {
        ChartTemplate t = chart.getTemplate();
        if (t == null) {
            return;
        }
        List<ChartTemplate.BlockOcc> occs = new ArrayList<>();
        for (ChartBlockBase<?, ?> b : chart.getBlockList()) {
            occs.add(new ChartTemplate.BlockOcc(b.getTemplate() == null ? 0 : b.getTemplate().getID(),
                    b.getWell() == null ? 0 : b.getWell().getWellID(), b.getWellListID(), b.getInterpID(), b.getProperties(), null));
        }
        t.getBlocks().clear();
        t.getBlocks().addAll(occs);
        t.setProperties(chart.getProperties().getProperties());
        t.setHeaderProperties(chart.getProperties().getHeader());
        t.setKey(chart.getProperties().getKey());
        t.setBgSchID(chart.getProperties().bgSchID);
        t.getCorrelations().clear();
        for (Correlation c : chart.getCorrelations()) {
            t.getCorrelations().add(c.copy());
        }
        t.getTags().clear();
        for (ChartTag tag : chart.getTags()) {
            t.getTags().add(tag.copy());
        }
        if (sbdb != null && t.getID() > 0) {
            sbdb.updateChartTemplate(t);
        }
        fireTemplateDescrUpdated(t);
    }

    /** The chart templates (as headers) matching a name pattern (% and _ wildcards) and the other filters that are set. */
    public List<TemplateDescrImpl> searchChartHeaders(String name, Integer projID, Integer wellListID, boolean multiWellOnly,
            Date from, Date to, Integer userID, Integer wellID, Boolean multiWell) throws SQLException {
        List<TemplateDescrImpl> l = new ArrayList<>();
        for (ChartTemplate t : searchCharts(name, projID, wellListID, true, from, userID, wellID, multiWell, to)) {
            l.add(new TemplateDescrImpl(t.getID(), t.getName(), t.getComments(), t.getProjID(), t.getWellListID(),
                    t.getnMbrs(), t.getCreator(), t.getCreated(), t.getModifier(), t.getModified()));
        }
        return l;
    }

    /** Chart templates matching a name pattern and the filters that are set (null means any). */
    public List<ChartTemplate> searchCharts(String name, Integer projID, Integer wellListID, boolean includeGlobal,
            Date from, Integer userID, Integer wellID, Boolean multiWell, Date to) {
        load();
        List<ChartTemplate> l = new ArrayList<>();
        for (ChartTemplate t : charts) {
            if (!matches(t.getName(), name)) {
                continue;
            }
            if (projID != null && t.getProjID() != projID && !(includeGlobal && t.getProjID() == 0)) {
                continue;
            }
            if (wellListID != null && t.getWellListID() != wellListID) {
                continue;
            }
            if (userID != null && t.getCreator() != userID && t.getModifier() != userID) {
                continue;
            }
            if (from != null && t.getModified() != null && t.getModified().before(from)) {
                continue;
            }
            if (to != null && t.getModified() != null && t.getModified().after(to)) {
                continue;
            }
            if (wellID != null && t.getBlocks().stream().noneMatch(o -> o.getWellID() == wellID)) {
                continue;
            }
            if (multiWell != null && (t.getBlocks().stream().map(ChartTemplate.BlockOcc::getWellID).distinct().count() > 1) != multiWell) {
                continue;
            }
            l.add(t);
        }
        exactFirst(l, name);
        return l;
    }

    /** The chart templates that use a block template (blockTemplate true) or a correlation template. */
    public List<ChartTemplate> searchCharts(int templateID, boolean blockTemplate) {
        load();
        List<ChartTemplate> l = new ArrayList<>();
        for (ChartTemplate t : charts) {
            if (blockTemplate && t.getBlocks().stream().anyMatch(o -> o.getBlockID() == templateID)) {
                l.add(t);
            }
        }
        return l;
    }

    /** The chart templates of a project (with the global ones) whose name matches. */
    public ChartTemplate[] searchCharts(String name, int projID) {
        return searchCharts(name, projID, null, true, null, null, null, null, null).toArray(new ChartTemplate[0]);
    }

    /** Makes the chart templates that use one block template use another. */
    public void replaceBlockInCharts(int oldBlockID, int newBlockID) throws SQLException {
        load();
        for (ChartTemplate c : charts) {
            boolean changed = false;
            for (int i = 0; i < c.getBlocks().size(); i++) {
                ChartTemplate.BlockOcc o = c.getBlocks().get(i);
                if (o.getBlockID() == oldBlockID) {
                    c.getBlocks().set(i, new ChartTemplate.BlockOcc(newBlockID, o.getWellID(), o.getWellListID(), o.getInterpID(),
                            o.getBProp(), o.getCaption()));
                    changed = true;
                }
            }
            if (changed && sbdb != null) {
                sbdb.updateChartTemplate(c);
            }
        }
    }

    /** IDs of the chart templates that show a well (in a project, or any). */
    public List<Integer> searchChartMember(int wellID, Integer projID) throws SQLException, SBException {
        return sbdb == null ? new ArrayList<>() : sbdb.findChartsWithWell(wellID, projID);
    }

    /** Puts the templates named exactly as asked (ignoring case) first. */
    private static void exactFirst(List<? extends ChartTemplateBase> l, String name) {
        if (name != null) {
            l.sort(Comparator.comparingInt(t -> name.equalsIgnoreCase(t.getName()) ? 0 : 1));
        }
    }

    private static boolean matches(String value, String pattern) {
        if (pattern == null || pattern.isEmpty() || "%".equals(pattern)) {
            return true;
        }
        String regex = ("\\Q" + pattern.toLowerCase() + "\\E").replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q");
        String v = value == null ? "" : value.toLowerCase();
        return pattern.contains("%") || pattern.contains("_") ? v.matches(regex) : v.contains(pattern.toLowerCase());
    }

    // ---- block templates ----

    private BlockTemplate findBlock(int id) {
        load();
        for (BlockTemplate t : blocks) {
            if (t.getID() == id) {
                return t;
            }
        }
        return null;
    }

    /** A parent block template by ID; a child template's ID is refused. */
    public BlockTemplate getBlockTemplate(int id) throws BlockTemplateChildException {
        BlockTemplate t = findBlock(id);
        if (t instanceof BlockTemplateChild) {
            throw new BlockTemplateChildException(id);
        }
        return t;
    }

    public BlockTemplate getBlockTemplate(Integer id) throws BlockTemplateChildException {
        return id == null ? null : getBlockTemplate(id.intValue());
    }

    /** A block template by ID, parent or child. */
    public BlockTemplate getBlockTemplateOrChild(int id) {
        return findBlock(id);
    }

    /** The parent of a child block template. */
    public BlockTemplate getParentBlockTemplate(int childID) {
        BlockTemplate c = findBlock(childID);
        return c == null || c.getParentID() == null ? c : findBlock(c.getParentID());
    }

    /** The child of a parent block template made for a well, or null. */
    public BlockTemplateChild getChildTemplate(int parentID, int wellID) {
        load();
        for (BlockTemplate t : blocks) {
            if (t instanceof BlockTemplateChild c && c.getParentID() == parentID && c.getWellID() == wellID) {
                return c;
            }
        }
        return null;
    }

    public BlockTemplate getBlockTemplateFromInfo(BlockTemplateInfo info) {
        return findBlock(info.getID());
    }

    /** Parent block templates of a type (null for all) in a project (null for all), with the global ones when asked. */
    public List<BlockTemplate> getBlocks(BlockType type, Integer projID, boolean includeGlobal) throws SQLException {
        return blocksOf(type, projID, includeGlobal);
    }

    private List<BlockTemplate> blocksOf(BlockType type, Integer projID, boolean includeGlobal) {
        load();
        List<BlockTemplate> l = new ArrayList<>();
        for (BlockTemplate t : blocks) {
            if (t instanceof BlockTemplateChild || (type != null && t.getType() != type)) {
                continue;
            }
            if (projID == null || t.getProjID() == projID || (includeGlobal && t.getProjID() == 0)) {
                l.add(t);
            }
        }
        return l;
    }

    public List<BlockTemplate> getBlocks(BlockType type, Integer projID, boolean includeGlobal, Comparator<Object> comparator, boolean includeChildren) throws SQLException {
        List<BlockTemplate> l = blocksOf(type, projID, includeGlobal);
        if (includeChildren) {
            for (BlockTemplate t : blocks) {
                if (t instanceof BlockTemplateChild && (type == null || t.getType() == type)) {
                    l.add(t);
                }
            }
        }
        if (comparator != null) {
            l.sort(comparator);
        }
        return l;
    }

    private static BlockTemplateInfo info(BlockTemplate t) {
        return new BlockTemplateInfo(t.getID(), t.getName(), t.getComments(), t.getProjID(), t.getType(), t.getnMbrs(),
                t.getCreator(), t.getCreated(), t.getModifier(), t.getModified());
    }

    public List<BlockTemplateInfo> getBlockInfo(BlockType type, Integer projID, boolean includeGlobal, Comparator<Object> comparator) {
        List<BlockTemplateInfo> l = new ArrayList<>();
        for (BlockTemplate t : blocksOf(type, projID, includeGlobal)) {
            l.add(info(t));
        }
        if (comparator != null) {
            l.sort(comparator);
        }
        return l;
    }

    /** Block templates of a type whose name matches, in a project (with the global ones) and audit range. */
    public List<BlockTemplate> searchBlocks(BlockType type, String name, Integer projID, Date from, Date to, Integer userID) throws SQLException {
        List<BlockTemplate> l = new ArrayList<>();
        for (BlockTemplate t : getBlocks(type, projID, true)) {
            if (!matches(t.getName(), name)) {
                continue;
            }
            if (userID != null && t.getCreator() != userID && t.getModifier() != userID) {
                continue;
            }
            if (from != null && t.getModified() != null && t.getModified().before(from)) {
                continue;
            }
            if (to != null && t.getModified() != null && t.getModified().after(to)) {
                continue;
            }
            l.add(t);
        }
        exactFirst(l, name);
        return l;
    }

    /** The block templates that hold a panel template. */
    public List<BlockTemplate> searchBlocks(int panelID) throws SQLException {
        return blocksWithPanel(panelID);
    }

    private List<BlockTemplate> blocksWithPanel(int panelID) {
        load();
        List<BlockTemplate> l = new ArrayList<>();
        for (BlockTemplate t : blocks) {
            if (t.getPanelIDs().contains(panelID)) {
                l.add(t);
            }
        }
        return l;
    }

    public List<BlockTemplateInfo> searchBlockInfo(BlockType type, String name, Integer projID, LocalDate from, LocalDate to, Integer userID) throws SQLException {
        Date f = from == null ? null : Date.from(from.atStartOfDay(ZoneId.systemDefault()).toInstant());
        Date t = to == null ? null : Date.from(to.plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant());
        List<BlockTemplateInfo> l = new ArrayList<>();
        for (BlockTemplate b : searchBlocks(type, name, projID, f, t, userID)) {
            l.add(info(b));
        }
        return l;
    }

    /** IDs of the parent block templates that have a child for a well. */
    public List<Integer> searchBlockTemplateChildren(int wellID) {
        load();
        List<Integer> l = new ArrayList<>();
        for (BlockTemplate t : blocks) {
            if (t instanceof BlockTemplateChild c && c.getWellID() == wellID && !l.contains(c.getParentID())) {
                l.add(c.getParentID());
            }
        }
        return l;
    }

    /** Stores a new block template and tells the listeners. */
    public void addBlockTemplate(BlockTemplate t) throws SQLException, InvalidFieldException, SBPermissionException, SBException {
        load();
        if (sbdb != null) {
            sbdb.insertBlockTemplate(t);
            t.setDb(sbdb);
        }
        blocks.add(t);
        fireTemplateAdded(t);
    }

    /** Stores a block's panels and properties in its template. */
    public void updateBlockTemplate(ChartBlock block) throws SQLException, SBPermissionException {
        block.updateTemplate(sbdb, true);
        if (block.getTemplate() != null) {
            block.getTemplate().notifyObservers();
            fireTemplateDescrUpdated(block.getTemplate());
        }
    }

    /** A copy of a block template with a new name, description and project, stored. */
    public BlockTemplate copyTemplate(BlockTemplate orig, String name, String comments, int projID) throws SQLException, InvalidFieldException, SBPermissionException, SBException {
        BlockTemplate t = new BlockTemplate(0, name, comments, projID, orig.getType(), orig.getProperties(),
                BlockTemplate.createPanelOccUpdates(orig.getPanels()));
        addBlockTemplate(t);
        return t;
    }

    /** Deletes the child of a parent block template made for a well. */
    public void deleteBlockChild(BlockTemplateParent parent, int wellID) throws SQLException, IOException {
        BlockTemplateChild c = getChildTemplate(parent.getID(), wellID);
        if (c != null) {
            deleteBlock(c, false);
        }
    }

    private void deleteBlock(BlockTemplate t, boolean fromRefresh) throws SQLException {
        for (ChartContainer l : listeners()) {
            l.blockWillBeDeleted(t.getID(), fromRefresh);
        }
        if (sbdb != null) {
            sbdb.deleteBlockTemplate(t.getID());
        }
        blocks.remove(t);
        for (ChartTemplate c : charts) {
            if (c.getBlocks().removeIf(o -> o.getBlockID() == t.getID())) {
                for (ChartContainer l : listeners()) {
                    l.templateWellBlockRemovedFromChart(c.getID());
                }
            }
        }
    }

    // ---- panel templates ----

    public PanelTemplate getPanelTemplate(Integer id) throws SQLException, SBException {
        return findPanel(id);
    }

    /** A panel template by ID, or null. */
    public PanelTemplate findPanel(Integer id) {
        load();
        for (PanelTemplate t : panels) {
            if (id != null && t.getID() == id) {
                return t;
            }
        }
        return null;
    }

    /** Visible panel templates of a type (null for all) in a project (null for all), with the global ones when asked. */
    public List<PanelTemplate> getPanels(PanelType type, Integer projID, boolean includeGlobal) throws SQLException, SBException {
        load();
        List<PanelTemplate> l = new ArrayList<>();
        for (PanelTemplate t : panels) {
            if (!t.isVisible() || (type != null && t.getType() != type)) {
                continue;
            }
            if (projID == null || t.getProjID() == projID || (includeGlobal && t.getProjID() == 0)) {
                l.add(t);
            }
        }
        return l;
    }

    public List<PanelTemplate> getPanels(PanelType type, Integer projID, boolean includeGlobal, Comparator<Object> comparator) throws SQLException, SBException {
        List<PanelTemplate> l = getPanels(type, projID, includeGlobal);
        if (comparator != null) {
            l.sort(comparator);
        }
        return l;
    }

    public List<PanelTemplate> searchPanels(PanelType type, String name, Integer projID) throws SQLException, SBException {
        List<PanelTemplate> l = new ArrayList<>();
        for (PanelTemplate t : getPanels(type, projID, true)) {
            if (matches(t.getName(), name) || matches(t.getComments(), name)) {
                l.add(t);
            }
        }
        return l;
    }

    public PanelTemplate getDefaultPanelTemplate(PanelType type) {
        load();
        PanelTemplate first = null;
        for (PanelTemplate t : panels) {
            if (t.getType() == type) {
                if (t.isDefaultTemplate()) {
                    return t;
                }
                if (first == null) {
                    first = t;
                }
            }
        }
        return first;
    }

    /** Whether the panel template is the only default one of its type. */
    public boolean isUniquelyDefaultPanelTemplate(int panelID) throws SQLException, SBException {
        PanelTemplate p = findPanel(panelID);
        if (p == null || !p.isDefaultTemplate()) {
            return false;
        }
        return panels.stream().filter(t -> t.getType() == p.getType() && t.isDefaultTemplate()).count() == 1;
    }

    /** Stores a new panel template of a type with the given (or default) properties. */
    public PanelTemplate addPanelTemplate(PanelType type, String name, String comments, int projID, PanelProperties prop,
            Object scheme, boolean visible) throws SQLException, SBPermissionException, SBException {
        load();
        PanelTemplate t = new PanelTemplate(0, name, comments, projID, type, prop == null ? null : prop.copy());
        t.setVisible(visible);
        if (scheme instanceof IGDScheme s) {
            t.getProperties().setScheme(s);
        }
        if (sbdb != null) {
            sbdb.insertPanelTemplate(t);
            t.setDb(sbdb);
        }
        panels.add(t);
        return t;
    }

    /** Stores a copy of a panel template under a new name and description. */
    public PanelTemplate addPanelTemplate(String name, String comments, int projID, PanelTemplate from, boolean visible)
            throws SQLException, SBPermissionException, SBException {
        return addPanelTemplate(from.getType(), name, comments, projID, from.getProperties(), null, visible);
    }

    /** Number of block templates that hold a panel template. */
    public int countPanelUsages(int panelID) {
        return blocksWithPanel(panelID).size();
    }

    /** Panel templates of the same type whose properties equal the given ones. */
    public List<PanelTemplate> findSimilar(Object templateOrProperties, Integer projID) throws SQLException, SBException {
        PanelProperties p = templateOrProperties instanceof PanelTemplate t ? t.getProperties() : (PanelProperties) templateOrProperties;
        List<PanelTemplate> l = new ArrayList<>();
        for (PanelTemplate t : getPanels(p.getPanelType(), projID, true)) {
            if (t != templateOrProperties && t.getProperties().equals(p)) {
                l.add(t);
            }
        }
        return l;
    }

    /** Deletes a panel template and takes it out of the block templates. */
    public void deletePanelTemplate(int panelID) throws SQLException, SBException, SBPermissionException {
        load();
        for (ChartContainer l : listeners()) {
            l.panelTemplateWillBeDeleted(panelID);
        }
        if (sbdb != null) {
            sbdb.deletePanelTemplate(panelID);
        }
        panels.removeIf(t -> t.getID() == panelID);
        for (BlockTemplate b : blocks) {
            b.getPanels().removeIf(o -> o.getPanelID() == panelID);
        }
    }

    /** Makes the block templates use the target instead of the other panel templates, which are deleted. */
    public void mergePanels(List<PanelTemplate> toMerge, PanelTemplate target) throws SQLException, SBException, SBPermissionException {
        for (PanelTemplate p : toMerge) {
            if (p == target) {
                continue;
            }
            for (BlockTemplate b : blocksWithPanel(p.getID())) {
                List<PanelOcc> occs = new ArrayList<>();
                for (PanelOcc o : b.getPanels()) {
                    PanelOcc c = PanelOcc.copy(o);
                    if (c.getPanelID() == p.getID()) {
                        c.setPanelID(target.getID());
                    }
                    occs.add(c);
                }
                b.updatePanels(sbdb, occs);
            }
            deletePanelTemplate(p.getID());
        }
        if (sbdb != null) {
            sbdb.commit();
        }
    }

    // ---- correlation templates ----

    public List<CorrelationTemplate> getCorrTemplates(CorrelationType type, Integer projID, boolean includeGlobal) throws SQLException {
        List<CorrelationTemplate> l = new ArrayList<>();
        for (CorrelationTemplate t : corrTemplates) {
            if ((type == null || t.getType() == type)
                    && (projID == null || t.getProjID() == projID || (includeGlobal && t.getProjID() == 0))) {
                l.add(t);
            }
        }
        return l;
    }

    public List<CorrelationTemplate> getCorrTemplates(CorrelationType type, Integer projID, boolean includeGlobal, Comparator<Object> comparator) throws SQLException {
        List<CorrelationTemplate> l = getCorrTemplates(type, projID, includeGlobal);
        if (comparator != null) {
            l.sort(comparator);
        }
        return l;
    }

    public CorrelationTemplate getCorrTemplate(int id) {
        for (CorrelationTemplate t : corrTemplates) {
            if (t.getID() == id) {
                return t;
            }
        }
        return null;
    }

    // ---- deleting ----

    /** Deletes a chart, block, panel or correlation template, after telling the listeners. */
    public void deleteTemplate(ChartTemplateBase t) throws SQLException, SBPermissionException, SBException {
        load();
        if (sbdb != null && !t.canWrite(sbdb, null)) {
            throw new SBPermissionException("You may not delete " + t.getName());
        }
        if (t instanceof ChartTemplate c) {
            for (ChartContainer l : listeners()) {
                l.chartWillBeDeleted(c.getID());
            }
            if (sbdb != null) {
                sbdb.deleteChartTemplate(c.getID());
            }
            charts.remove(c);
        } else if (t instanceof BlockTemplate b) {
            for (BlockTemplate child : new ArrayList<>(blocks)) {
                if (child instanceof BlockTemplateChild && child.getParentID() == b.getID()) {
                    deleteBlock(child, false);
                }
            }
            deleteBlock(b, false);
        } else if (t instanceof PanelTemplate p) {
            deletePanelTemplate(p.getID());
        } else if (t instanceof CorrelationTemplate ct) {
            for (ChartContainer l : listeners()) {
                l.corrTemplateWillBeDeleted(ct.getID());
            }
            corrTemplates.remove(ct);
        }
    }

    /** Number of a project's elements in a chart table, e.g. ("CHART", "chart_id"). */
    public int getnElements(String table, String idColumn, int projID) throws SQLException {
        return sbdb == null ? 0 : sbdb.countChartElements(table, idColumn, projID);
    }

    /** The block and panel templates of a chart template that are still writable, one per line; empty when none is. */
    public String getCanWrite(ChartTemplate t) throws SQLException {
        StringBuilder sb = new StringBuilder();
        for (ChartTemplate.BlockOcc o : t.getBlocks()) {
            BlockTemplate b = findBlock(o.getBlockID());
            if (b == null) {
                continue;
            }
            if (b.canWrite(sbdb, null)) {
                sb.append(b.getName()).append("<br>");
            }
            for (PanelOcc p : b.getPanels()) {
                PanelTemplate pt = findPanel(p.getPanelID());
                if (pt != null && pt.canWrite(sbdb, null)) {
                    sb.append(pt.getName()).append("<br>");
                }
            }
        }
        return sb.toString();
    }

    // ---- undo ----

    public void addEdit(UndoableEdit e) {
        undoManager.addEdit(e);
    }

    public boolean canUndo() {
        return undoManager.canUndo();
    }

    public boolean canRedo() {
        return undoManager.canRedo();
    }

    public void undo() {
        undoManager.undo();
    }

    public void redo() {
        undoManager.redo();
    }

    public String getUndoPresentationName() {
        return undoManager.getUndoPresentationName();
    }

    public String getRedoPresentationName() {
        return undoManager.getRedoPresentationName();
    }

    public synchronized ShapeStoreService getShapeStoreService() {
        if (shapeStoreService == null) {
            shapeStoreService = new ShapeStoreService(sbdb);
        }
        return shapeStoreService;
    }

    /** Uses of an environment scheme in panel templates. */
    public List<ChartOcc> getEnvSchemeUsages(int envSchID) throws SQLException, SBException {
        List<ChartOcc> l = new ArrayList<>();
        if (sbdb != null) {
            for (String name : sbdb.findPanelTemplatesUsing("envsch_id", envSchID)) {
                l.add(new ChartOcc(name, "Panel template", "Palaeoenvironment panel"));
            }
        }
        return l;
    }

    static List<ChartTemplate> sorted(List<ChartTemplate> l) {
        Collections.sort(l, new TemplateComparator());
        return l;
    }

    /** Whether a scheme can be deleted: no panel template or block template panel shows it. */
    public static boolean checkDeleteIGDScheme(SBdb sbdb, int schID) throws SQLException {
        if (!sbdb.findPanelTemplatesUsing("sch_id", schID).isEmpty()) {
            return false;
        }
        for (BlockTemplate b : forDb(sbdb).blocksOf(null, null, true)) {
            for (PanelOcc o : b.getPanels()) {
                if (o.getSchID() != null && o.getSchID() == schID) {
                    return false;
                }
            }
        }
        return true;
    }
    /** Whether a taxon group can be deleted: no panel template shows it. */
    public boolean checkDeleteTxGroup(int grpID) throws SQLException, SBException, SBPermissionException {
        return getTxGroupPanels(grpID).isEmpty();
    }
    /** Whether a taxon group set can be deleted: no panel template shows it. */
    public boolean checkDeleteTxGroupSet(int setID) throws SQLException, SBException, SBPermissionException {
        return getTxGroupSetPanels(setID).isEmpty();
    }
    /** Refuses to delete a project whose block templates are used by other projects' charts. */
    public void checkProjectDelete(int projID) throws InvalidFieldException {
        load();
        List<String> users = new ArrayList<>();
        for (ChartTemplate c : charts) {
            if (c.getProjID() == projID) {
                continue;
            }
            for (ChartTemplate.BlockOcc o : c.getBlocks()) {
                BlockTemplate b = findBlock(o.getBlockID());
                if (b != null && b.getProjID() == projID && !users.contains(c.getName())) {
                    users.add(c.getName());
                }
            }
        }
        if (!users.isEmpty()) {
            throw new InvalidFieldException("Its block templates are used in charts of other projects: " + String.join(", ", users));
        }
    }
    /** Whether a taxon group can move to a project: every panel template showing it is global or in that project. */
    public boolean checkTxGroupProjChange(int grpID, int projID) throws SQLException, SBException, SBPermissionException {
        return getTxGroupPanels(grpID).stream().allMatch(p -> p.getProjID() == 0 || p.getProjID() == projID);
    }
    /** Whether a taxon group set can move to a project: every panel template showing it is global or in that project. */
    public boolean checkTxGroupSetProjChange(int setID, int projID) throws SQLException, SBException, SBPermissionException {
        return getTxGroupSetPanels(setID).stream().allMatch(p -> p.getProjID() == 0 || p.getProjID() == projID);
    }
    /** Refuses to delete a well list that chart templates use. */
    public void checkWellListDelete(int wellListID) throws InvalidFieldException, SQLException {
        load();
        List<String> users = new ArrayList<>();
        for (ChartTemplate c : charts) {
            if (c.getWellListID() == wellListID || c.getBlocks().stream().anyMatch(o -> o.getWellListID() == wellListID)) {
                users.add(c.getName());
            }
        }
        if (!users.isEmpty()) {
            throw new InvalidFieldException("The well list is used in charts: " + String.join(", ", users));
        }
    }
    /** Puts a copy of a panel template into a workspace's manager (in memory, for export). */
    public static void copyToWs(ChartManager from, ChartManager ws, PanelTemplate panel) {
        ws.markWorkspace();
        if (ws.findPanel(panel.getID()) == null) {
            PanelTemplate copy = new PanelTemplate(panel.getID(), panel.getName(), panel.getComments(), panel.getProjID(),
                    panel.getType(), panel.getProperties().copy());
            copy.setVisible(panel.isVisible());
            ws.panels.add(copy);
        }
    }
    /**
     * Puts copies of a chart's template and of its blocks' and panels' templates into a workspace's manager, the
     * blocks' wells into its workspace (linked to the database wells, whose data writeXML writes), and the data types
     * of the blocks' panels into dataTypes.
     */
    public static void copyToWs(ChartManager from, ChartManager ws, Chart chart, Set<Integer> dataTypes) throws SQLException, SBException {
        ws.markWorkspace();
        for (ChartBlockBase<?, ?> b : chart.getBlockList()) {
            if (b.getWell() != null) {
                ws.sbdb.addWellToWorkspace(b.getWell());
            }
            BlockTemplate t = b.getTemplate();
            for (PanelOcc o : t == null || dataTypes == null ? List.<PanelOcc>of() : t.getPanels()) {
                PanelTemplate p = from.findPanel(o.getPanelID());
                if (p != null) {
                    dataTypes.add(p.getType().getDataType().getCode());
                }
            }
            if (t == null || ws.findBlock(t.getID()) != null) {
                continue;
            }
            ws.blocks.add(new BlockTemplate(t.getID(), t.getName(), t.getComments(), t.getProjID(), t.getType(), t.getProperties(),
                    BlockTemplate.createPanelOccUpdates(t.getPanels())));
            for (PanelOcc o : t.getPanels()) {
                PanelTemplate p = from.findPanel(o.getPanelID());
                if (p != null) {
                    copyToWs(from, ws, p);
                }
            }
        }
        ChartTemplate ct = chart.getTemplate();
        if (ct != null && ws.getChartTemplateLoaded(ct.getID()) == null) {
            ws.charts.add(new ChartTemplate(ct.getID(), ct.getName(), ct.getComments(), ct.getProjID(), ct.getWellListID(),
                    ct.getProperties(), ct.getHeaderProperties(), ct.getKey(), ct.getBlocks()));
        }
    }
    /** Deleting the correlation lines that join deleted surfaces: none are stored apart from open charts, so there is nothing to do. */
    public ModelProcess deleteCorrelationLinesLinkedToSurfaces(List<?> surfaces) {
        return noLines();
    }

    private static ModelProcess noLines() {
        return new ModelProcess() {
            @Override
            public void doDatabaseProcess() {
            }

            @Override
            public void doModelProcess() {
            }
        };
    }
    /** Deleting the correlation lines that join deleted units: none are stored apart from open charts. */
    public ModelProcess deleteCorrelationLinesLinkedToUnits(List<?> units) {
        return noLines();
    }
    /** Deletes a project's panel, block and chart templates (the kinds asked for) from the database. */
    public void deleteProjectDB(int projID, Boolean panels, Boolean blocks, Boolean charts, Boolean corr) throws SQLException, InvalidFieldException, SBException, SBPermissionException {
        load();
        if (sbdb == null) {
            return;
        }
        if (Boolean.TRUE.equals(charts)) {
            for (ChartTemplate c : this.charts) {
                if (c.getProjID() == projID) {
                    sbdb.deleteChartTemplate(c.getID());
                }
            }
        }
        if (Boolean.TRUE.equals(blocks)) {
            for (BlockTemplate b : this.blocks) {
                if (b.getProjID() == projID) {
                    sbdb.deleteBlockTemplate(b.getID());
                }
            }
        }
        if (Boolean.TRUE.equals(panels)) {
            for (PanelTemplate p : this.panels) {
                if (p.getProjID() == projID) {
                    sbdb.deletePanelTemplate(p.getID());
                }
            }
        }
    }
    /** Forgets a project's templates of the kinds deleted by deleteProjectDB. */
    public void deleteProjectModel(int projID, Boolean panels, Boolean blocks, Boolean charts, Boolean corr) {
        load();
        if (Boolean.TRUE.equals(charts)) {
            this.charts.removeIf(c -> c.getProjID() == projID);
        }
        if (Boolean.TRUE.equals(blocks)) {
            this.blocks.removeIf(b -> b.getProjID() == projID);
        }
        if (Boolean.TRUE.equals(panels)) {
            this.panels.removeIf(p -> p.getProjID() == projID);
        }
        if (Boolean.TRUE.equals(corr)) {
            corrTemplates.removeIf(c -> c.getProjID() == projID);
        }
    }
    /** Closes every user's chart tabs of a well; returns how many there were. */
    public int deleteTabs(int wellID, int projID) throws SQLException, SBException {
        return sbdb == null ? 0 : sbdb.deleteWellTabs(wellID);
    }
    /**
     * Takes a well out of the chart templates (of a project, or all): blocks drawn for it are removed and
     * charts left without blocks are deleted; its child block templates are deleted.
     *
     * @return the number of well blocks removed and of other charts' blocks kept (in charts that were changed)
     */
    public int[] deleteWell(int wellID, Integer projID) throws SQLException, SBException, SBPermissionException {
        load();
        int removed = 0;
        int kept = 0;
        for (ChartTemplate c : new ArrayList<>(charts)) {
            if (projID != null && c.getProjID() != projID) {
                continue;
            }
            int before = c.getBlocks().size();
            if (c.getBlocks().removeIf(o -> o.getWellID() == wellID)) {
                removed += before - c.getBlocks().size();
                if (c.getBlocks().isEmpty()) {
                    for (ChartContainer l : listeners()) {
                        l.chartWillBeDeleted(c.getID());
                    }
                    if (sbdb != null) {
                        sbdb.deleteChartTemplate(c.getID());
                    }
                    charts.remove(c);
                } else {
                    if (sbdb != null) {
                        sbdb.updateChartTemplate(c);
                    }
                    kept += c.getBlocks().size();
                }
            }
        }
        if (projID == null) {
            for (BlockTemplate b : new ArrayList<>(blocks)) {
                if (b instanceof BlockTemplateChild child && child.getWellID() == wellID) {
                    deleteBlock(child, false);
                }
            }
        }
        return new int[] {removed, kept};
    }
    public Collection<? extends ChartOcc> getIGDUnitUsages(List units) { return new ArrayList<>(); }
    /** Lists (in names) the project's templates of the chosen kinds that the user may not change; true when there are any. */
    public boolean getProjectReadOnlyElements(int projID, List<String> readOnly, Boolean panels, Boolean blocks, Boolean charts, Boolean corr)
            throws SQLException {
        load();
        List<ChartTemplateBase> all = new ArrayList<>();
        if (Boolean.TRUE.equals(charts)) {
            all.addAll(this.charts);
        }
        if (Boolean.TRUE.equals(blocks)) {
            all.addAll(this.blocks);
        }
        if (Boolean.TRUE.equals(panels)) {
            all.addAll(this.panels);
        }
        if (Boolean.TRUE.equals(corr)) {
            all.addAll(corrTemplates);
        }
        for (ChartTemplateBase t : all) {
            if (t.getProjID() == projID && !t.canWrite(sbdb, null)) {
                readOnly.add(t.getTypeDescr() + " '" + t.getName() + "'");
            }
        }
        return !readOnly.isEmpty();
    }
    public List getSurfaceUsages(List surfaces) { return new ArrayList<>(); }
    /** The wells (and users) whose tabs show a block template: {well ID, user ID}. */
    public List<String[]> getTabs(BlockTemplate template) throws SQLException {
        return sbdb == null ? new ArrayList<>() : sbdb.findBlockTemplateTabs(template.getID());
    }
    /** The chart tabs users keep open for a well: {template name, user ID}. */
    public List<String[]> getTabs(int wellID, int projID) throws SQLException, SBException {
        return sbdb == null ? new ArrayList<>() : sbdb.findWellTabs(wellID);
    }
    /** Panel templates that show a taxon group. */
    public List<PanelTemplate> getTxGroupPanels(int grpID) throws SQLException, SBException {
        return panelsByID(sbdb == null ? List.of() : sbdb.findPanelTemplatesUsingGroup(grpID));
    }

    private List<PanelTemplate> panelsByID(List<Integer> ids) {
        List<PanelTemplate> l = new ArrayList<>();
        for (Integer id : ids) {
            PanelTemplate p = findPanel(id);
            if (p != null) {
                l.add(p);
            }
        }
        return l;
    }
    /** Panel templates that show a taxon group set. */
    public List<PanelTemplate> getTxGroupSetPanels(int setID) throws SQLException, SBException {
        return panelsByID(sbdb == null ? List.of() : sbdb.findPanelTemplatesUsingGroupSet(setID));
    }
    /** Taxon groups that no panel template shows. */
    public List<TxGroup> getTxGroupsNotInCharts() throws SQLException {
        List<TxGroup> l = new ArrayList<>();
        if (sbdb != null) {
            for (TxGroup g : sbdb.getTxGroups()) {
                if (sbdb.findPanelTemplatesUsingGroup(g.getID()).isEmpty()) {
                    l.add(g);
                }
            }
        }
        return l;
    }
    /** Whether a chart or block template (of a workspace) shows an interpretation version. */
    public boolean hasInterpOccs(int interpID) {
        load();
        for (ChartTemplate c : charts) {
            if (c.getBlocks().stream().anyMatch(o -> o.getInterpID() == interpID)) {
                return true;
            }
        }
        for (BlockTemplate b : blocks) {
            if (b.getPanels().stream().anyMatch(o -> o.getInterpID() != null && o.getInterpID() == interpID)) {
                return true;
            }
        }
        return false;
    }
    /** Whether a template (of a workspace) shows a scheme, or a panel filters on a taxon, group, set or standard. */
    public boolean hasOccurrences(Object o) {
        load();
        if (o instanceof IGDScheme s) {
            for (BlockTemplate b : blocks) {
                if (b.getPanels().stream().anyMatch(p -> p.getSchID() != null && p.getSchID() == s.getID())) {
                    return true;
                }
            }
        }
        for (PanelTemplate p : panels) {
            if (p.getProperties() instanceof jsbchart.panel.PanelTaxonGroupProperties tp) {
                if (tp.getFilterSet() == o) {
                    return true;
                }
                for (jsbchart.panel.PanelTaxonOcc occ : tp.getInnerPanels()) {
                    if (occ.getFilter() != null && occ.getFilter().equals(o)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    /** After a taxon merge, panels filtered on the donor are filtered on the target. */
    public void mergeTaxa(Taxon donor, Taxon target, Object options) {
        load();
        for (PanelTemplate p : panels) {
            if (p.getProperties() instanceof jsbchart.panel.PanelTaxonGroupProperties tp) {
                for (jsbchart.panel.PanelTaxonOcc occ : tp.getInnerPanels()) {
                    if (occ.getFilter() == donor) {
                        occ.setProperty(1, new jsbchart.panel.PanelTaxonOcc.Filter(target, occ.getIncludeSubCats()));
                    }
                }
            }
        }
    }
    /** Reads the chart templates of a workspace file (written by writeXML) into this manager, in memory. */
    public void parseXMLDocument(org.jdom2.Document doc, java.util.Set<Integer> dataTypes, java.util.zip.ZipFile zip, String path,
            int projID, List<SBException> exceptions) throws SQLException {
        markWorkspace();
        // the workspace database reads its part of the file (users, taxa, wells...) first
        sbdb.parseXMLDocument(doc, dataTypes, zip, path, projID, exceptions);
        org.jdom2.Element root = doc.getRootElement();
        org.jdom2.Element charts = root.getName().equals("Charts") ? root : root.getChild("Charts");
        if (charts == null) {
            return;
        }
        for (org.jdom2.Element e : charts.getChildren("PanelTemplate")) {
            try {
                PanelType type = PanelType.valueOf(e.getAttributeValue("type"));
                PanelProperties prop = jsbchart.panel.PanelFactory.createProperties(type);
                prop.decode(e.getChildText("Properties"));
                panels.add(new PanelTemplate(Integer.parseInt(e.getAttributeValue("id")), e.getAttributeValue("name"),
                        e.getChildText("Comments"), projID, type, prop));
            } catch (IllegalArgumentException ex) {
                exceptions.add(new SBException("Panel template " + e.getAttributeValue("name") + " not read: " + ex.getMessage()));
            }
        }
        for (org.jdom2.Element e : charts.getChildren("BlockTemplate")) {
            try {
                List<PanelOcc> occs = new ArrayList<>();
                for (org.jdom2.Element p : e.getChildren("Panel")) {
                    PanelOcc o = new PanelOcc(Integer.parseInt(p.getAttributeValue("id")));
                    o.setProperty(0, p.getAttributeValue("caption"));
                    occs.add(o);
                }
                blocks.add(new BlockTemplate(Integer.parseInt(e.getAttributeValue("id")), e.getAttributeValue("name"),
                        e.getChildText("Comments"), projID, BlockType.valueOf(e.getAttributeValue("type")), e.getChildText("Properties"), occs));
            } catch (IllegalArgumentException ex) {
                exceptions.add(new SBException("Block template " + e.getAttributeValue("name") + " not read: " + ex.getMessage()));
            }
        }
        for (org.jdom2.Element e : charts.getChildren("ChartTemplate")) {
            try {
                List<ChartTemplate.BlockOcc> occs = new ArrayList<>();
                for (org.jdom2.Element b : e.getChildren("Block")) {
                    occs.add(new ChartTemplate.BlockOcc(Integer.parseInt(b.getAttributeValue("id")),
                            Integer.parseInt(b.getAttributeValue("well", "0")), 0, 0, b.getChildText("Properties"), null));
                }
                this.charts.add(new ChartTemplate(Integer.parseInt(e.getAttributeValue("id")), e.getAttributeValue("name"),
                        e.getChildText("Comments"), projID, 0, e.getChildText("Properties"), e.getChildText("Header"), e.getChildText("Key"), occs));
            } catch (IllegalArgumentException ex) {
                exceptions.add(new SBException("Chart template " + e.getAttributeValue("name") + " not read: " + ex.getMessage()));
            }
        }
    }
    public List<LegacyChart> searchLegacyCharts(String name, String wellName, LegacyChartType type) throws SQLException, SBException { return new ArrayList<>(); }
    /** Forgets correlation lines of an event; none are held apart from open charts. */
    public void unloadEventCorrelationLines(SBEvent event) {
    }
    private static String txt(String s) {
        return s == null ? "" : s;
    }

    /**
     * Writes a workspace manager's chart, block and panel templates as XML; with the wells of its workspace, these
     * go in the document that the database writes of the wells they are linked to (of the data types asked for).
     */
    public static void writeXML(java.io.Writer out, SBdb db, ChartManager ws, List<java.io.File> files, java.util.Set<Integer> dataTypes)
            throws IOException {
        ws.load();
        org.jdom2.Element charts = new org.jdom2.Element("Charts");
        for (PanelTemplate p : ws.panels) {
            org.jdom2.Element e = new org.jdom2.Element("PanelTemplate").setAttribute("id", Integer.toString(p.getID()))
                    .setAttribute("name", String.valueOf(p.getName())).setAttribute("type", p.getType().name());
            e.addContent(new org.jdom2.Element("Comments").setText(txt(p.getComments())));
            e.addContent(new org.jdom2.Element("Properties").setText(txt(p.getProperties().encode())));
            charts.addContent(e);
        }
        for (BlockTemplate b : ws.blocks) {
            org.jdom2.Element e = new org.jdom2.Element("BlockTemplate").setAttribute("id", Integer.toString(b.getID()))
                    .setAttribute("name", String.valueOf(b.getName())).setAttribute("type", b.getType().name());
            e.addContent(new org.jdom2.Element("Comments").setText(txt(b.getComments())));
            e.addContent(new org.jdom2.Element("Properties").setText(txt(b.getProperties())));
            for (PanelOcc o : b.getPanels()) {
                org.jdom2.Element p = new org.jdom2.Element("Panel").setAttribute("id", Integer.toString(o.getPanelID()));
                if (o.getCaption() != null) {
                    p.setAttribute("caption", o.getCaption());
                }
                e.addContent(p);
            }
            charts.addContent(e);
        }
        for (ChartTemplate c : ws.charts) {
            org.jdom2.Element e = new org.jdom2.Element("ChartTemplate").setAttribute("id", Integer.toString(c.getID()))
                    .setAttribute("name", String.valueOf(c.getName()));
            e.addContent(new org.jdom2.Element("Comments").setText(txt(c.getComments())));
            e.addContent(new org.jdom2.Element("Properties").setText(txt(c.getProperties())));
            e.addContent(new org.jdom2.Element("Header").setText(txt(c.getHeaderProperties())));
            e.addContent(new org.jdom2.Element("Key").setText(txt(c.getKey())));
            for (ChartTemplate.BlockOcc o : c.getBlocks()) {
                org.jdom2.Element b = new org.jdom2.Element("Block").setAttribute("id", Integer.toString(o.getBlockID()))
                        .setAttribute("well", Integer.toString(o.getWellID()));
                b.addContent(new org.jdom2.Element("Properties").setText(txt(o.getBProp())));
                e.addContent(b);
            }
            charts.addContent(e);
        }
        List<model3.Well> wells = new ArrayList<>();
        for (java.util.Iterator<model3.Well> it = ws.sbdb.getWellIterator(); it.hasNext();) {
            if (it.next() instanceof model3.WsWell w && w.getLink() != null) {
                wells.add(w.getLink());
            }
        }
        org.jdom2.Element root = charts;
        if (!wells.isEmpty()) {
            java.io.StringWriter sw = new java.io.StringWriter();
            try {
                db.writeXML(sw, dataTypes, db, wells, true);
                root = new org.jdom2.input.SAXBuilder().build(new java.io.StringReader(sw.toString())).detachRootElement();
            } catch (SQLException | org.jdom2.JDOMException e) {
                throw new IOException(e);
            }
            root.addContent(charts);
        }
        new org.jdom2.output.XMLOutputter(org.jdom2.output.Format.getPrettyFormat()).output(new org.jdom2.Document(root), out);
    }

}
