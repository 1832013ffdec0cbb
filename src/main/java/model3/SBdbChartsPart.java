/*
 * Moves chart, block and panel templates between Java objects and the chart tables, always through
 * prepared statements on getDatabase(), with every table name passed through DBTableName. Each
 * read first loads the child rows (chart members or block panels) into lists keyed by parent ID.
 * It then reads the parent rows in name order and attaches those lists, and chart correlations and
 * annotations are added afterwards by chart ID. Each insert stores the parent row, takes its
 * generated key, stamps the audit fields with the current user and time, and then writes the child
 * rows numbered by list position; updates delete the child rows and insert them again. The rest
 * answers usage questions (counts, which charts show a well, which panels use a group) and reads
 * the chart scale and print preferences with fallbacks.
 */
package model3;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.awt.Color;
import java.awt.geom.Point2D;
import jsbchart.block.BlockType;
import jsbchart.core.BlockTemplate;
import jsbchart.core.BlockTemplateChild;
import jsbchart.core.ChartProperties;
import jsbchart.core.ChartTemplate;
import jsbchart.core.PanelOcc;
import jsbchart.core.PanelTemplate;
import jsbchart.correlation.CorrStdOcc;
import jsbchart.correlation.CorrTemplateOcc;
import jsbchart.correlation.Correlation;
import jsbchart.correlation.CorrelationScope;
import jsbchart.correlation.CorrelationTemplate;
import jsbchart.correlation.CorrelationType;
import jsbchart.panel.PanelFactory;
import jsbchart.panel.PanelProperties;
import jsbchart.panel.PanelType;
import jsbchart.tag.ChartTag;

/**
 * Layer of SBdb for chart, block and panel templates: their rows in CHART/CHTMBR/CHTCORR/CHTTAG,
 * CHTBLOCK/CHTBLOCKMBR and CHTPANL, read, written and deleted for the ChartManager.
 */
public abstract class SBdbChartsPart extends SBdbInterpsPart {

    /** Tables whose elements can be counted per project, with their ID columns. */
    private static final Set<String> COUNTABLE = Set.of("CHART.chart_id", "CHTBLOCK.block_id", "CHTPANL.panel_id", "CHARTCORR.corrsch_id");

    protected SBdbChartsPart() {
        super();
    }

    /**
     * Passes the other handle up the layers; SBdb(SBdb) calls this to get a second handle on the
     * same database and user.
     */
    protected SBdbChartsPart(SBdb other) {
        super(other);
    }

    /**
     * Any value of zero or below becomes null, so an unset ID is stored as SQL NULL rather than 0:
     * 5 gives 5, while 0 and -1 both give null.
     */
    private static Integer nullIfZero(int i) {
        return i > 0 ? i : null;
    }

    /**
     * Binds an INTEGER column and writes SQL NULL for a null value; ps.setInt alone cannot take
     * null.
     */
    private static void setInt(PreparedStatement ps, int index, Integer value) throws SQLException {
        if (value == null) {
            ps.setNull(index, java.sql.Types.INTEGER);
        } else {
            ps.setInt(index, value);
        }
    }

    /**
     * Returns the first column of the first generated-key row, which is the identity the database
     * gave the row just inserted; it needs a statement prepared with RETURN_GENERATED_KEYS.
     */
    private static int generatedKey(PreparedStatement ps) throws SQLException {
        try (ResultSet keys = ps.getGeneratedKeys()) {
            keys.next();
            return keys.getInt(1);
        }
    }

    // ---- chart templates ----

    /** All chart templates with their blocks, in name order. */
    public List<ChartTemplate> readChartTemplates() throws SQLException {
        // Block occurrences keyed by chart_id; LinkedHashMap keeps the order of the rows, and the
        // query sorts by chart_id and then ord.
        Map<Integer, List<ChartTemplate.BlockOcc>> members = new LinkedHashMap<>();
        String sqlM = "SELECT chart_id, block_id, well_id, wellist_id, interp_id, b_prop, caption FROM " + DBTableName("CHTMBR")
                + " ORDER BY chart_id, ord";
        try (PreparedStatement ps = getDatabase().prepareStatement(sqlM); ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                // Groups each CHTMBR row under its chart, so each chart's list is in stored ord
                // order (0, 1, 2…), the order insertChartMembers wrote it in.
                members.computeIfAbsent(rs.getInt(1), k -> new ArrayList<>()).add(new ChartTemplate.BlockOcc(rs.getInt(2),
                        rs.getInt(3), rs.getInt(4), rs.getInt(5), rs.getString(6), rs.getString(7)));
            }
        }
        List<ChartTemplate> list = new ArrayList<>();
        String sql = "SELECT chart_id, name, descr, proj_id, wellist_id, c_prop, header, cht_key, creator, created, modifier, modified, sch_id FROM "
                + DBTableName("CHART") + " ORDER BY name";
        try (PreparedStatement ps = getDatabase().prepareStatement(sql); ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                // A chart with no CHTMBR rows gets null from members.get, not an empty list, as
                // its blocks.
                ChartTemplate t = new ChartTemplate(rs.getInt(1), rs.getString(2), rs.getString(3), rs.getInt(4), rs.getInt(5),
                        rs.getString(6), rs.getString(7), rs.getString(8), members.get(rs.getInt(1)));
                t.setAudit(rs.getInt(9), rs.getTimestamp(10), rs.getInt(11), rs.getTimestamp(12));
                t.setBgSchID(rs.getInt(13));
                list.add(t);
            }
        }
        // Correlations and tags come last because they are attached by looking up templates that
        // are already in the list.
        readChartCorrelations(list);
        readChartTags(list);
        return list;
    }

    /** Adds the stored correlations (CHTCORR) to their chart templates. */
    private void readChartCorrelations(List<ChartTemplate> charts) throws SQLException {
        // Index by template ID so each CHTCORR row finds its chart in one lookup.
        Map<Integer, ChartTemplate> byID = new LinkedHashMap<>();
        charts.forEach(t -> byID.put(t.getID(), t));
        String sql = "SELECT chart_id, corrsch_id, corr_type, scope, data_types, interp_id, sch_id, hier, max_unconf, use_blk_interp,"
                + " visible_only, ranged, line_colour, line_weight, line_label FROM " + DBTableName("CHTCORR") + " ORDER BY chart_id, ord";
        try (PreparedStatement ps = getDatabase().prepareStatement(sql); ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                ChartTemplate t = byID.get(rs.getInt(1));
                // A row whose chart_id is not among the charts passed in is skipped.
                if (t == null) {
                    continue;
                }
                // Enum.valueOf throws IllegalArgumentException for a stored name that
                // CorrelationType lacks, which ends the whole read.
                CorrelationType type = CorrelationType.valueOf(rs.getString(3));
                List<DataType> dataTypes = new ArrayList<>();
                // data_types holds enum names joined by commas; a NULL column gives none, and
                // empty pieces from doubled or leading commas are skipped, so "a,,b" yields two
                // entries.
                for (String name : rs.getString(5) == null ? new String[0] : rs.getString(5).split(",")) {
                    if (!name.isEmpty()) {
                        dataTypes.add(DataType.valueOf(name));
                    }
                }
                // A positive corrsch_id means the correlation comes from a stored correlation
                // template, built from that ID and its occurrence settings. Otherwise a standard
                // correlation is built from the stored scope, data types, interp, schema and
                // hierarchy columns.
                Correlation c = rs.getInt(2) > 0
                        ? Correlation.createCorrelation(new CorrelationTemplate(rs.getInt(2), "", "", 0, type),
                                new CorrTemplateOcc(rs.getInt(2), rs.getInt(6), rs.getBoolean(10), null, null, rs.getInt(9), rs.getBoolean(11), rs.getBoolean(12)))
                        : Correlation.createCorrelation(new CorrStdOcc(type, CorrelationScope.valueOf(rs.getString(4)), dataTypes, rs.getBoolean(10), null,
                                rs.getInt(6), rs.getInt(7), rs.getInt(8), rs.getInt(9), rs.getBoolean(11), rs.getBoolean(12)), (SBdb) this);
                // The hierarchy is set on both branches here, so the template-based correlation
                // gets it as well.
                c.setHier(rs.getInt(8));
                c.setDefaultLineWeight(rs.getFloat(14));
                // The stored int is taken as ARGB, with hasalpha true, so the alpha that getRGB
                // wrote on insert comes back.
                c.setDefaultLineColour(new Color(rs.getInt(13), true));
                c.setDefaultLineLabel(rs.getBoolean(15));
                t.getCorrelations().add(c);
            }
        }
    }

    /** Adds the stored annotations (CHTTAG) to their chart templates. */
    private void readChartTags(List<ChartTemplate> charts) throws SQLException {
        Map<Integer, ChartTemplate> byID = new LinkedHashMap<>();
        charts.forEach(t -> byID.put(t.getID(), t));
        String sql = "SELECT chart_id, x, y, width, height, text, font_size, target_x, target_y, fill_colour, line_colour, fill_bg, line_weight, ord FROM "
                + DBTableName("CHTTAG") + " ORDER BY chart_id, ord";
        try (PreparedStatement ps = getDatabase().prepareStatement(sql); ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                ChartTemplate t = byID.get(rs.getInt(1));
                if (t == null) {
                    continue;
                }
                ChartTag tag = new ChartTag(rs.getFloat(2), rs.getFloat(3), rs.getFloat(4), rs.getFloat(5), rs.getString(6));
                tag.setFontSize(ChartProperties.FontSizeExtended.valueOf(rs.getString(7)));
                // A NULL target_x reads as 0, so wasNull tells an unset target from one at x = 0;
                // target_y is read only when x is present.
                float targetX = rs.getFloat(8);
                if (!rs.wasNull()) {
                    tag.setTarget(new Point2D.Float(targetX, rs.getFloat(9)));
                }
                tag.getProperties().setFillColour(new Color(rs.getInt(10), true));
                tag.getProperties().setLineColour(new Color(rs.getInt(11), true));
                tag.getProperties().setFillBackground(rs.getBoolean(12));
                tag.getProperties().setLineWeight(rs.getFloat(13));
                tag.setOrder(rs.getInt(14));
                t.getTags().add(tag);
            }
        }
    }

    /** Stores a new chart template and its blocks; the template gets its new ID. */
    public void insertChartTemplate(ChartTemplate t) throws SQLException {
        // One timestamp serves as both created and modified, so a new template has equal audit
        // times.
        Timestamp now = new Timestamp(System.currentTimeMillis());
        String sql = "INSERT INTO " + DBTableName("CHART")
                + " (name, descr, proj_id, wellist_id, c_prop, header, cht_key, creator, created, modifier, modified, sch_id) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
        try (PreparedStatement ps = getDatabase().prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
            ps.setString(1, t.getName());
            ps.setString(2, t.getComments());
            // A project or well list ID of 0 is stored as NULL, meaning none.
            setInt(ps, 3, nullIfZero(t.getProjID()));
            setInt(ps, 4, nullIfZero(t.getWellListID()));
            ps.setString(5, t.getProperties());
            ps.setString(6, t.getHeaderProperties());
            ps.setString(7, t.getKey());
            ps.setInt(8, getUserID());
            ps.setTimestamp(9, now);
            ps.setInt(10, getUserID());
            ps.setTimestamp(11, now);
            setInt(ps, 12, nullIfZero(t.getBgSchID()));
            ps.executeUpdate();
            // The template takes its generated ID here, before the member rows, which need it as
            // chart_id.
            t.setID(generatedKey(ps));
        }
        // The object's audit fields are set to what was just written, without reading the row
        // again.
        t.setAudit(getUserID(), now, getUserID(), now);
        // Writes the block rows, and through insertChartMembers the correlations and tags too.
        insertChartMembers(t);
    }

    /**
     * Inserts every child row of a chart (blocks, then correlations and tags) under t.getID(), so
     * the template must already have its ID.
     */
    private void insertChartMembers(ChartTemplate t) throws SQLException {
        String sql = "INSERT INTO " + DBTableName("CHTMBR")
                + " (chart_id, ord, block_id, well_id, wellist_id, interp_id, b_prop, caption) VALUES (?,?,?,?,?,?,?,?)";
        try (PreparedStatement ps = getDatabase().prepareStatement(sql)) {
            // ord counts from 0 in list order, and the read queries sort by it to restore the same
            // order.
            int ord = 0;
            for (ChartTemplate.BlockOcc occ : t.getBlocks()) {
                ps.setInt(1, t.getID());
                ps.setInt(2, ord++);
                ps.setInt(3, occ.getBlockID());
                setInt(ps, 4, nullIfZero(occ.getWellID()));
                setInt(ps, 5, nullIfZero(occ.getWellListID()));
                setInt(ps, 6, nullIfZero(occ.getInterpID()));
                ps.setString(7, occ.getBProp());
                ps.setString(8, occ.getCaption());
                ps.executeUpdate();
            }
        }
        // Correlations and tags are written after the blocks, under the same chart_id.
        insertChartCorrelations(t);
        insertChartTags(t);
    }

    private void insertChartCorrelations(ChartTemplate t) throws SQLException {
        String sql = "INSERT INTO " + DBTableName("CHTCORR") + " (chart_id, ord, corrsch_id, corr_type, scope, data_types, interp_id, sch_id, hier,"
                + " max_unconf, use_blk_interp, visible_only, ranged, line_colour, line_weight, line_label) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        try (PreparedStatement ps = getDatabase().prepareStatement(sql)) {
            int ord = 0;
            for (Correlation c : t.getCorrelations()) {
                List<String> dataTypes = new ArrayList<>();
                // Each data type is stored by its enum name and joined with commas, the form
                // readChartCorrelations splits again.
                c.getDataTypes().forEach(d -> dataTypes.add(((Enum<?>) d).name()));
                ps.setInt(1, t.getID());
                ps.setInt(2, ord++);
                setInt(ps, 3, nullIfZero(c.getTemplateID()));
                ps.setString(4, c.getCorrType().name());
                ps.setString(5, c.getScope().name());
                ps.setString(6, String.join(",", dataTypes));
                setInt(ps, 7, nullIfZero(c.getInterpID()));
                setInt(ps, 8, nullIfZero(c.getSchID()));
                ps.setInt(9, c.getHier());
                ps.setInt(10, c.getMaxUnconfidence());
                ps.setBoolean(11, c.getUseBlockInterp());
                ps.setBoolean(12, c.getVisibleOnly());
                ps.setBoolean(13, c.getCorrelateRangedIntervals());
                // getRGB packs alpha with the colour, which new Color(int, true) reads back.
                ps.setInt(14, c.getDefaultLineStyle().getColour().getRGB());
                ps.setFloat(15, c.getDefaultLineStyle().getWeight());
                ps.setBoolean(16, c.getDefaultLineStyle().getLabel());
                ps.executeUpdate();
            }
        }
    }

    private void insertChartTags(ChartTemplate t) throws SQLException {
        String sql = "INSERT INTO " + DBTableName("CHTTAG") + " (chart_id, ord, x, y, width, height, text, font_size, target_x, target_y,"
                + " fill_colour, line_colour, fill_bg, line_weight) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        try (PreparedStatement ps = getDatabase().prepareStatement(sql)) {
            int ord = 0;
            for (ChartTag tag : t.getTags()) {
                ps.setInt(1, t.getID());
                ps.setInt(2, ord++);
                ps.setFloat(3, tag.x);
                ps.setFloat(4, tag.y);
                ps.setFloat(5, tag.width);
                ps.setFloat(6, tag.height);
                ps.setString(7, tag.getText());
                ps.setString(8, tag.getFontSize().name());
                // setObject with Types.REAL lets an unset target be written as NULL; readChartTags
                // relies on target_x being NULL then.
                ps.setObject(9, tag.hasTargetSet() ? tag.getTarget().x : null, java.sql.Types.REAL);
                ps.setObject(10, tag.hasTargetSet() ? tag.getTarget().y : null, java.sql.Types.REAL);
                ps.setInt(11, tag.getProperties().getFillColour().getRGB());
                ps.setInt(12, tag.getProperties().getLineColour().getRGB());
                ps.setBoolean(13, tag.getProperties().getFillBackground());
                ps.setFloat(14, tag.getProperties().getLineWeight());
                ps.executeUpdate();
            }
        }
    }

    /** Writes a chart template's description, properties and blocks over its stored ones. */
    public void updateChartTemplate(ChartTemplate t) throws SQLException {
        Timestamp now = new Timestamp(System.currentTimeMillis());
        String sql = "UPDATE " + DBTableName("CHART")
                + " SET name=?, descr=?, proj_id=?, wellist_id=?, c_prop=?, header=?, cht_key=?, modifier=?, modified=?, sch_id=? WHERE chart_id=?";
        try (PreparedStatement ps = getDatabase().prepareStatement(sql)) {
            ps.setString(1, t.getName());
            ps.setString(2, t.getComments());
            setInt(ps, 3, nullIfZero(t.getProjID()));
            setInt(ps, 4, nullIfZero(t.getWellListID()));
            ps.setString(5, t.getProperties());
            ps.setString(6, t.getHeaderProperties());
            ps.setString(7, t.getKey());
            ps.setInt(8, getUserID());
            ps.setTimestamp(9, now);
            setInt(ps, 10, nullIfZero(t.getBgSchID()));
            ps.setInt(11, t.getID());
            ps.executeUpdate();
        }
        // The creator and created time are kept; only the modifier and the modified time change.
        t.setAudit(t.getCreator(), t.getCreated(), getUserID(), now);
        // All members, correlations and tags of the chart are deleted and written again from the
        // object, so entries removed from its lists vanish and ord numbers start again at 0.
        for (String table : new String[] {"CHTMBR", "CHTCORR", "CHTTAG"}) {
            try (PreparedStatement ps = getDatabase().prepareStatement("DELETE FROM " + DBTableName(table) + " WHERE chart_id=?")) {
                ps.setInt(1, t.getID());
                ps.executeUpdate();
            }
        }
        insertChartMembers(t);
    }

    public void deleteChartTemplate(int chartID) throws SQLException {
        // The CHART row is deleted last, after the rows in the other tables that name it by
        // chart_id.
        for (String table : new String[] {"CHTMBR", "CHTCORR", "CHTTAG", "CHTPREF_CHT", "CHART"}) {
            try (PreparedStatement ps = getDatabase().prepareStatement("DELETE FROM " + DBTableName(table) + " WHERE chart_id=?")) {
                ps.setInt(1, chartID);
                ps.executeUpdate();
            }
        }
    }

    // ---- block templates ----

    /** All block templates (children too) with their panels, in name order. */
    public List<BlockTemplate> readBlockTemplates() throws SQLException {
        Map<Integer, List<PanelOcc>> panels = new LinkedHashMap<>();
        String sqlM = "SELECT block_id, panel_id, interp_id, caption, subcaption, cap_orient, sch_id, overplot FROM "
                + DBTableName("CHTBLOCKMBR") + " ORDER BY block_id, ord";
        try (PreparedStatement ps = getDatabase().prepareStatement(sqlM); ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                // getInt returns 0 for NULL, so wasNull keeps a missing interp or schema ID as
                // null in the PanelOcc rather than 0.
                int interp = rs.getInt(3);
                Integer interpID = rs.wasNull() ? null : interp;
                String orient = rs.getString(6);
                int sch = rs.getInt(7);
                Integer schID = rs.wasNull() ? null : sch;
                PanelOcc occ = new PanelOcc(rs.getInt(2), interpID, rs.getString(4), rs.getString(5),
                        orient == null ? null : BlockTemplate.CaptionOrientation.valueOf(orient), schID);
                // Sets property 3 of the occurrence from the overplot column.
                occ.setProperty(3, rs.getBoolean(8));
                panels.computeIfAbsent(rs.getInt(1), k -> new ArrayList<>()).add(occ);
            }
        }
        List<BlockTemplate> list = new ArrayList<>();
        String sql = "SELECT block_id, name, descr, blk_type, proj_id, parent_id, well_id, b_prop, creator, created, modifier, modified FROM "
                + DBTableName("CHTBLOCK") + " ORDER BY name";
        try (PreparedStatement ps = getDatabase().prepareStatement(sql); ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                int id = rs.getInt(1);
                BlockType type = BlockType.valueOf(rs.getString(4));
                int parentID = rs.getInt(6);
                // A positive parent_id makes a child template, which also carries its well ID and
                // parent; otherwise a plain block template is built and well_id is not read.
                BlockTemplate t = parentID > 0
                        ? new BlockTemplateChild(id, rs.getString(2), rs.getString(3), rs.getInt(5), type, rs.getString(8), parentID, rs.getInt(7), panels.get(id))
                        : new BlockTemplate(id, rs.getString(2), rs.getString(3), rs.getInt(5), type, rs.getString(8), panels.get(id));
                t.setAudit(rs.getInt(9), rs.getTimestamp(10), rs.getInt(11), rs.getTimestamp(12));
                list.add(t);
            }
        }
        return list;
    }

    /** Stores a new block template and its panels; the template gets its new ID. */
    public void insertBlockTemplate(BlockTemplate t) throws SQLException {
        Timestamp now = new Timestamp(System.currentTimeMillis());
        String sql = "INSERT INTO " + DBTableName("CHTBLOCK")
                + " (name, descr, blk_type, proj_id, parent_id, well_id, b_prop, creator, created, modifier, modified) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
        try (PreparedStatement ps = getDatabase().prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
            ps.setString(1, t.getName());
            ps.setString(2, t.getComments());
            ps.setString(3, t.getType().name());
            setInt(ps, 4, nullIfZero(t.getProjID()));
            // The parent ID is bound as given, so a null parent is stored as NULL, without
            // nullIfZero.
            setInt(ps, 5, t.getParentID());
            // Only a child template has a well; a plain template, or a child with well 0, stores
            // NULL.
            setInt(ps, 6, t instanceof BlockTemplateChild c ? nullIfZero(c.getWellID()) : null);
            ps.setString(7, t.getProperties());
            ps.setInt(8, getUserID());
            ps.setTimestamp(9, now);
            ps.setInt(10, getUserID());
            ps.setTimestamp(11, now);
            ps.executeUpdate();
            t.setID(generatedKey(ps));
        }
        t.setAudit(getUserID(), now, getUserID(), now);
        // The panel rows need the new block ID, so they are written only after setID.
        updateBlockTemplatePanels(t.getID(), t.getPanels());
    }

    /** Writes a block template's description and properties over its stored ones. */
    public void updateBlockTemplate(BlockTemplate t) throws SQLException {
        // Only the name, description, project and properties are written; the type, parent and
        // well set at insert stay as stored, and panels go through updateBlockTemplatePanels.
        Timestamp now = new Timestamp(System.currentTimeMillis());
        String sql = "UPDATE " + DBTableName("CHTBLOCK") + " SET name=?, descr=?, proj_id=?, b_prop=?, modifier=?, modified=? WHERE block_id=?";
        try (PreparedStatement ps = getDatabase().prepareStatement(sql)) {
            ps.setString(1, t.getName());
            ps.setString(2, t.getComments());
            setInt(ps, 3, nullIfZero(t.getProjID()));
            ps.setString(4, t.getProperties());
            ps.setInt(5, getUserID());
            ps.setTimestamp(6, now);
            ps.setInt(7, t.getID());
            ps.executeUpdate();
        }
        // The creator and created time are kept; only the modifier and the modified time change.
        t.setAudit(t.getCreator(), t.getCreated(), getUserID(), now);
    }

    /** Replaces the stored panels of a block template. */
    public void updateBlockTemplatePanels(int blockID, List<PanelOcc> panels) throws SQLException {
        // All existing panel rows of the block are deleted first, so an empty list leaves the
        // block with no panels.
        try (PreparedStatement ps = getDatabase().prepareStatement("DELETE FROM " + DBTableName("CHTBLOCKMBR") + " WHERE block_id=?")) {
            ps.setInt(1, blockID);
            ps.executeUpdate();
        }
        String sql = "INSERT INTO " + DBTableName("CHTBLOCKMBR")
                + " (block_id, ord, panel_id, interp_id, sch_id, caption, subcaption, cap_orient, overplot) VALUES (?,?,?,?,?,?,?,?,?)";
        try (PreparedStatement ps = getDatabase().prepareStatement(sql)) {
            // Panels are numbered from 0 in list order; readBlockTemplates sorts by this ord.
            int ord = 0;
            for (PanelOcc occ : panels) {
                ps.setInt(1, blockID);
                ps.setInt(2, ord++);
                ps.setInt(3, occ.getPanelID());
                // Null interp and schema IDs are written as NULL; they are not passed through
                // nullIfZero, so a 0 would be stored as 0.
                setInt(ps, 4, occ.getInterpID());
                setInt(ps, 5, occ.getSchID());
                ps.setString(6, occ.getCaption());
                ps.setString(7, occ.getSubCaption());
                ps.setString(8, occ.getCapOrient().name());
                ps.setBoolean(9, occ.isOverplot());
                ps.executeUpdate();
            }
        }
    }

    public void deleteBlockTemplate(int blockID) throws SQLException {
        // Also deletes CHTMBR rows, so the block is dropped from every chart template that holds
        // it; the CHTBLOCK row goes last.
        for (String table : new String[] {"CHTBLOCKMBR", "CHTPANL_BLKMBR", "CHTPREF_BLK", "CHTPREF_SCH", "CHTMBR", "CHTBLOCK"}) {
            try (PreparedStatement ps = getDatabase().prepareStatement("DELETE FROM " + DBTableName(table) + " WHERE block_id=?")) {
                ps.setInt(1, blockID);
                ps.executeUpdate();
            }
        }
    }

    // ---- panel templates ----

    /** All panel templates, in name order. A stored type that is no longer known is skipped. */
    public List<PanelTemplate> readPanelTemplates() throws SQLException {
        List<PanelTemplate> list = new ArrayList<>();
        String sql = "SELECT panel_id, name, descr, pnl_type, proj_id, p_prop, visible, is_default, creator, created, modifier, modified FROM "
                + DBTableName("CHTPANL") + " ORDER BY name";
        try (PreparedStatement ps = getDatabase().prepareStatement(sql); ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                PanelType type;
                // A pnl_type name that PanelType does not have throws IllegalArgumentException,
                // and that row is left out of the list.
                try {
                    type = PanelType.valueOf(rs.getString(4));
                } catch (IllegalArgumentException e) {
                    continue;
                }
                // A properties object of the type's own class is made first, and the stored p_prop
                // text is decoded into it.
                PanelProperties prop = PanelFactory.createProperties(type);
                prop.decode(rs.getString(6));
                PanelTemplate t = new PanelTemplate(rs.getInt(1), rs.getString(2), rs.getString(3), rs.getInt(5), type, prop);
                t.setVisible(rs.getBoolean(7));
                t.setDefaultTemplate(rs.getBoolean(8));
                t.setAudit(rs.getInt(9), rs.getTimestamp(10), rs.getInt(11), rs.getTimestamp(12));
                list.add(t);
            }
        }
        return list;
    }

    /** Stores a new panel template; the template gets its new ID. */
    public void insertPanelTemplate(PanelTemplate t) throws SQLException {
        Timestamp now = new Timestamp(System.currentTimeMillis());
        String sql = "INSERT INTO " + DBTableName("CHTPANL")
                + " (name, descr, pnl_type, proj_id, p_prop, visible, is_default, creator, created, modifier, modified) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
        try (PreparedStatement ps = getDatabase().prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
            ps.setString(1, t.getName());
            ps.setString(2, t.getComments());
            ps.setString(3, t.getType().name());
            setInt(ps, 4, nullIfZero(t.getProjID()));
            // Properties are stored as the text from encode, which readPanelTemplates decodes
            // again.
            ps.setString(5, t.getProperties().encode());
            ps.setBoolean(6, t.isVisible());
            ps.setBoolean(7, t.isDefaultTemplate());
            ps.setInt(8, getUserID());
            ps.setTimestamp(9, now);
            ps.setInt(10, getUserID());
            ps.setTimestamp(11, now);
            ps.executeUpdate();
            t.setID(generatedKey(ps));
        }
        t.setAudit(getUserID(), now, getUserID(), now);
    }

    /** Writes a panel template's description and saved properties over its stored ones. */
    public void updatePanelTemplate(PanelTemplate t) throws SQLException {
        Timestamp now = new Timestamp(System.currentTimeMillis());
        // is_default and pnl_type are not written, so they keep the values set at insert.
        String sql = "UPDATE " + DBTableName("CHTPANL") + " SET name=?, descr=?, proj_id=?, p_prop=?, visible=?, modifier=?, modified=? WHERE panel_id=?";
        try (PreparedStatement ps = getDatabase().prepareStatement(sql)) {
            ps.setString(1, t.getName());
            ps.setString(2, t.getComments());
            setInt(ps, 3, nullIfZero(t.getProjID()));
            ps.setString(4, t.getProperties().encode());
            ps.setBoolean(5, t.isVisible());
            ps.setInt(6, getUserID());
            ps.setTimestamp(7, now);
            ps.setInt(8, t.getID());
            ps.executeUpdate();
        }
        t.setAudit(t.getCreator(), t.getCreated(), getUserID(), now);
    }

    /** Deletes a stored panel template; a workspace's templates are held in memory only, so nothing is deleted there. */
    public void deletePanelTemplate(int panelID) throws SQLException {
        // A handle that is not connected returns at once, so no table is touched.
        if (!isConnected()) {
            return;
        }
        // Rows that name the panel are deleted from each referring table before the CHTPANL row
        // itself.
        for (String table : new String[] {"CHTBLOCKMBR", "CHTPANLMBR", "CHTPANL_BLKMBR", "CHTANALYST", "CHTLOG", "CHTSPECTYPE", "CHTPANL"}) {
            try (PreparedStatement ps = getDatabase().prepareStatement("DELETE FROM " + DBTableName(table) + " WHERE panel_id=?")) {
                ps.setInt(1, panelID);
                ps.executeUpdate();
            }
        }
    }

    // ---- usage ----

    /** Number of a project's elements in a chart table (CHART, CHTBLOCK, CHTPANL or CHARTCORR). */
    public int countChartElements(String table, String idColumn, int projID) throws SQLException {
        // Only the table and column pairs in COUNTABLE are allowed: ("chart", "CHART_ID", 3)
        // becomes "CHART.chart_id" and passes, while any other pair throws before SQL is built,
        // since both names are joined into the query text.
        if (!COUNTABLE.contains(table.toUpperCase() + "." + idColumn.toLowerCase())) {
            throw new IllegalArgumentException("Not a chart element table: " + table);
        }
        // The column goes into the SQL exactly as the caller gave it; only its case was changed
        // for the check above.
        String sql = "SELECT COUNT(" + idColumn + ") FROM " + DBTableName(table.toUpperCase()) + " WHERE proj_id=?";
        try (PreparedStatement ps = getDatabase().prepareStatement(sql)) {
            ps.setInt(1, projID);
            try (ResultSet rs = ps.executeQuery()) {
                // COUNT always gives one row; the 0 is for a result set with no row.
                return rs.next() ? rs.getInt(1) : 0;
            }
        }
    }

    /** IDs of the chart templates that show a well (in the given project, or any when null). */
    public List<Integer> findChartsWithWell(int wellID, Integer projID) throws SQLException {
        // DISTINCT gives each chart once even if it holds the well in several blocks; the project
        // test is added only when projID is given.
        String sql = "SELECT DISTINCT c.chart_id FROM " + DBTableName("CHART") + " c, " + DBTableName("CHTMBR") + " m"
                + " WHERE c.chart_id=m.chart_id AND m.well_id=?" + (projID == null ? "" : " AND c.proj_id=?");
        List<Integer> ids = new ArrayList<>();
        try (PreparedStatement ps = getDatabase().prepareStatement(sql)) {
            ps.setInt(1, wellID);
            // The second parameter exists only with the project test, so it is bound only then.
            if (projID != null) {
                ps.setInt(2, projID);
            }
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    ids.add(rs.getInt(1));
                }
            }
        }
        return ids;
    }

    /** Names of the panel templates whose given column (e.g. envsch_id) holds an ID. */
    public List<String> findPanelTemplatesUsing(String column, int id) throws SQLException {
        // The column name is joined into the query text, so it must be one of these seven;
        // anything else throws.
        if (!Set.of("sch_id", "std_id", "envsch_id", "synsch_id", "grpset_id", "shape_id", "agecurve_id").contains(column)) {
            throw new IllegalArgumentException("Not a panel reference column: " + column);
        }
        List<String> names = new ArrayList<>();
        String sql = "SELECT name FROM " + DBTableName("CHTPANL") + " WHERE " + column + "=? ORDER BY name";
        try (PreparedStatement ps = getDatabase().prepareStatement(sql)) {
            ps.setInt(1, id);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    names.add(rs.getString(1));
                }
            }
        }
        return names;
    }

    // ---- open chart tabs and taxon group use ----

    /** The block and chart tabs users keep open for a well: {template name, user ID}. */
    public List<String[]> findWellTabs(int wellID) throws SQLException {
        List<String[]> tabs = new ArrayList<>();
        // UNION ALL keeps duplicates, so one user's block tab and chart tab for the same well give
        // two entries; both placeholders take the well ID.
        String sql = "SELECT b.name, p.user_id FROM " + DBTableName("CHTPREF_BLK") + " p, " + DBTableName("CHTBLOCK") + " b"
                + " WHERE p.block_id=b.block_id AND p.well_id=? UNION ALL SELECT c.name, p.user_id FROM "
                + DBTableName("CHTPREF_CHT") + " p, " + DBTableName("CHART") + " c WHERE p.chart_id=c.chart_id AND p.well_id=?";
        try (PreparedStatement ps = getDatabase().prepareStatement(sql)) {
            ps.setInt(1, wellID);
            ps.setInt(2, wellID);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    // The user ID is turned into text so each entry fits the String[] pair.
                    tabs.add(new String[] {rs.getString(1), Integer.toString(rs.getInt(2))});
                }
            }
        }
        return tabs;
    }

    /** The wells whose tabs show a block template: {well ID, user ID}. */
    public List<String[]> findBlockTemplateTabs(int blockID) throws SQLException {
        List<String[]> tabs = new ArrayList<>();
        String sql = "SELECT well_id, user_id FROM " + DBTableName("CHTPREF_BLK") + " WHERE block_id=?";
        try (PreparedStatement ps = getDatabase().prepareStatement(sql)) {
            ps.setInt(1, blockID);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    tabs.add(new String[] {Integer.toString(rs.getInt(1)), Integer.toString(rs.getInt(2))});
                }
            }
        }
        return tabs;
    }

    /** Closes every user's chart tabs of a well; returns how many there were. */
    public int deleteWellTabs(int wellID) throws SQLException {
        int n = 0;
        // The sum of the rows deleted from both preference tables is returned; 0 means the well
        // had no open tabs.
        for (String table : new String[] {"CHTPREF_BLK", "CHTPREF_CHT"}) {
            try (PreparedStatement ps = getDatabase().prepareStatement("DELETE FROM " + DBTableName(table) + " WHERE well_id=?")) {
                ps.setInt(1, wellID);
                n += ps.executeUpdate();
            }
        }
        return n;
    }

    /** IDs of the panel templates that show a taxon group (as group, highlight or exclusion). */
    public List<Integer> findPanelTemplatesUsingGroup(int grpID) throws SQLException {
        // DISTINCT gives a panel template once even if it uses the group in several roles or
        // members; the same ID is bound to all three placeholders.
        String sql = "SELECT DISTINCT panel_id FROM " + DBTableName("CHTPANLMBR")
                + " WHERE grp_id=? OR highlight_grp_id=? OR exclude_grp_id=?";
        List<Integer> ids = new ArrayList<>();
        try (PreparedStatement ps = getDatabase().prepareStatement(sql)) {
            ps.setInt(1, grpID);
            ps.setInt(2, grpID);
            ps.setInt(3, grpID);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    ids.add(rs.getInt(1));
                }
            }
        }
        return ids;
    }

    /** IDs of the panel templates that show a taxon group set. */
    public List<Integer> findPanelTemplatesUsingGroupSet(int setID) throws SQLException {
        // Finds templates that name the set on the panel row or on any member row; UNION removes
        // the duplicates.
        String sql = "SELECT panel_id FROM " + DBTableName("CHTPANL") + " WHERE grpset_id=? UNION SELECT panel_id FROM "
                + DBTableName("CHTPANLMBR") + " WHERE grpset_id=?";
        List<Integer> ids = new ArrayList<>();
        try (PreparedStatement ps = getDatabase().prepareStatement(sql)) {
            ps.setInt(1, setID);
            ps.setInt(2, setID);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    ids.add(rs.getInt(1));
                }
            }
        }
        return ids;
    }

    // ---- chart preferences ----

    /** Database preference holding the chart scales offered (comma separated). */
    static final String CHART_SCALES_PREF = "CHARTSCALES";
    /** Per-user last value holding how charts are fitted to printed pages (0 fit, 1 tile, 2 single). */
    static final String CHART_PRINT_LASTVAL = "CHTPRINT";
    /**
     * List.of is immutable, so callers are always given a fresh ArrayList copy of it.
     */
    private static final List<Integer> DEFAULT_SCALES = List.of(200, 500, 1000, 2000, 2500, 5000, 10000, 20000);

    /** The depth scales offered for charts: the database's list, or the usual ones. */
    public List<Integer> getChartScales() {
        // Any SQL or number format failure is logged and the default scales are returned, so this
        // method never throws for those.
        try {
            return readChartScales();
        } catch (SQLException | NumberFormatException e) {
            java.util.logging.Logger.getLogger(SBdbChartsPart.class.getName()).log(java.util.logging.Level.WARNING, "Chart scales not read", e);
            return new ArrayList<>(DEFAULT_SCALES);
        }
    }

    private List<Integer> readChartScales() throws SQLException {
        List<Integer> scales = new ArrayList<>();
        // A NULL preference, or one with only blank pieces, gives the defaults: " 200, ,500" gives
        // [200, 500], and "" gives the eight defaults.
        String pref = getDatabasePref(CHART_SCALES_PREF);
        if (pref != null) {
            for (String p : pref.split(",")) {
                if (!p.isBlank()) {
                    // A piece that is not a whole number throws NumberFormatException;
                    // getChartScales() catches it, but the combo overload does not.
                    scales.add(Integer.valueOf(p.trim()));
                }
            }
        }
        return scales.isEmpty() ? new ArrayList<>(DEFAULT_SCALES) : scales;
    }

    /** Fills a combo model with the chart scales, as text. */
    public void getChartScales(javax.swing.DefaultComboBoxModel<Object> model) throws SQLException {
        // Clears the model before filling it, so it holds only the scales just read, each as text
        // such as "1000".
        model.removeAllElements();
        for (Integer s : readChartScales()) {
            model.addElement(Integer.toString(s));
        }
    }

    /** How charts are fitted to printed pages, as last chosen by the user (0 fit to page, 1 tile, 2 single page). */
    public int decodeChartPrintPrefs() {
        try {
            // Reads the CHTPRINT last value with 0, fit to page, as the fallback; on an SQL error
            // it logs and returns 0 as well.
            return Lastval.getInt((SBdb) this, CHART_PRINT_LASTVAL, 0);
        } catch (SQLException e) {
            java.util.logging.Logger.getLogger(SBdbChartsPart.class.getName()).log(java.util.logging.Level.WARNING, "Chart print preference not read", e);
            return 0;
        }
    }
}
