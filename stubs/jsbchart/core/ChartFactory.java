// Stand-in for the chart engine (jsbchart): builds charts and blocks from templates (blocks, panels and properties as stored).
package jsbchart.core;


import java.io.IOException;
import java.sql.SQLException;
import java.util.List;
import jsbchart.block.BlockProperties;
import jsbchart.block.ChartBlock;
import jsbchart.block.ChartBlockBase;
import jsbchart.block.LocationBlock;
import jsbchart.block.MapBlock;
import jsbchart.block.MapBlockProperties;
import jsbchart.block.SchemeBlock;
import jsbchart.block.WellBlock;
import jsbchart.correlation.Correlation;
import jsbchart.panel.PanelFactory;
import jsbchart.tag.ChartTag;
import jsbchart.panel.SBPanel;
import model3.SBdb;
import model3.Well;
import util.SBException;

public final class ChartFactory {

    private ChartFactory() {
    }

    /** A block of the template's type with the template's panels; well, well list and properties from the occurrence when given. */
    public static ChartBlockBase<?, ?> createBlock(SBdb sbdb, BlockTemplate template, ChartTemplate.BlockOcc occ) throws SQLException, SBException {
        return createBlock(sbdb, template, occ, ChartManager.forDb(sbdb));
    }

    private static ChartBlockBase<?, ?> createBlock(SBdb sbdb, BlockTemplate template, ChartTemplate.BlockOcc occ, ChartManager cm)
            throws SQLException, SBException {
        String bProp = occ != null && occ.getBProp() != null ? occ.getBProp() : template.getProperties();
        Well well = occ != null && occ.getWellID() > 0 && sbdb != null ? sbdb.getWell(occ.getWellID()) : null;
        ChartBlockBase<?, ?> block = switch (template.getType()) {
            case WELL -> new WellBlock(well, sbdb, new BlockProperties(bProp));
            case SCHEME -> new SchemeBlock(sbdb, template, bProp == null ? null : new BlockProperties(bProp));
            case PROJECT -> new LocationBlock(sbdb);
            case MAP -> new MapBlock(sbdb, template, new MapBlockProperties(bProp));
        };
        block.setTemplate(template);
        if (well != null) {
            block.setWell(well);
        }
        if (occ != null) {
            if (occ.getWellListID() > 0 && sbdb != null) {
                block.setWellList(sbdb.getWellListService().getWellList(occ.getWellListID()));
            }
            block.setInterpID(occ.getInterpID());
        }
        if (block instanceof ChartBlock cb) {
            for (PanelOcc po : template.getPanels()) {
                PanelTemplate pt = cm.findPanel(po.getPanelID());
                if (pt != null) {
                    cb.addPanel((SBPanel) PanelFactory.createPanel(cb, pt, PanelOcc.copy(po)));
                }
            }
        } else if (block instanceof MapBlock map) {
            for (PanelOcc po : template.getPanels()) {
                PanelTemplate pt = cm.findPanel(po.getPanelID());
                if (pt != null) {
                    map.addMember(PanelFactory.createPanel(map, pt, PanelOcc.copy(po)));
                }
            }
        }
        return block;
    }

    /** A block for a chart; it takes the chart's place as owner. */
    public static ChartBlockBase<?, ?> createBlock(SBdb sbdb, BlockTemplate template, ChartTemplate.BlockOcc occ, Chart chart) throws SQLException, SBException {
        ChartBlockBase<?, ?> b = createBlock(sbdb, template, occ);
        b.setChart(chart);
        return b;
    }

    /** A chart of a chart template: its properties, header, key and one block per block occurrence. */
    public static Chart createChart(ChartTemplate template, SBdb sbdb, ChartManager cm) throws SQLException, SBException, IOException {
        return createChart(template, sbdb, cm, null);
    }

    /** As createChart, the blocks drawn for a well having the occurrence's well where their own is unset. */
    public static Chart createChart(ChartTemplate template, SBdb sbdb, ChartManager cm, ChartTemplate.BlockOcc wellOcc) throws SQLException, SBException, IOException {
        ChartProperties cp = new ChartProperties(template.getProperties(), template.getBgSchID());
        if (template.getHeaderProperties() != null) {
            cp.header = new PanelWellHeader(template.getHeaderProperties());
        }
        if (template.getKey() != null) {
            cp.key = new PanelKey(template.getKey());
        }
        Chart chart = new Chart(template, cp);
        for (ChartTemplate.BlockOcc occ : template.getBlocks()) {
            BlockTemplate bt = cm.getBlockTemplateOrChild(occ.getBlockID());
            if (bt == null) {
                continue;
            }
            ChartTemplate.BlockOcc use = occ;
            if (wellOcc != null && occ.getWellID() == 0 && occ.getWellListID() == 0) {
                use = new ChartTemplate.BlockOcc(occ.getBlockID(), wellOcc.getWellID(), wellOcc.getWellListID(),
                        wellOcc.getInterpID(), occ.getBProp(), occ.getCaption());
            }
            ChartBlockBase<?, ?> b = createBlock(sbdb, bt, use, cm);
            b.setChart(chart);
            chart.addBlock(b);
        }
        for (Correlation c : template.getCorrelations()) {
            chart.addCorrelation(c.copy());
        }
        for (ChartTag tag : template.getTags()) {
            chart.addTag(tag.copy());
        }
        return chart;
    }

    /** A one-block chart of a block template, with the given chart properties, header and key. */
    public static Chart createChart(BlockTemplate template, ChartManager cm, SBdb sbdb, String chartProp, String header,
            String key, int schID, ChartTemplate.BlockOcc occ) throws SQLException, SBException, IOException {
        ChartProperties cp = new ChartProperties(chartProp, schID);
        if (header != null) {
            cp.header = new PanelWellHeader(header);
        }
        if (key != null) {
            cp.key = new PanelKey(key);
        }
        Chart chart = new Chart(null, cp);
        chart.addBlock(createBlock(sbdb, template, occ, cm != null ? cm : ChartManager.forDb(sbdb)));
        return chart;
    }

    /** A chart of a block or chart template for one well, with stored block and chart properties. */
    public static Chart createChart(ChartTemplateBase template, ChartManager cm, SBdb sbdb, int wellID, int wellListID, int interpID,
            String blockProp, String chartProp, String header, String key, int schID) throws SQLException, SBException, IOException, UnknownPanelTypeException {
        ChartTemplate.BlockOcc occ = new ChartTemplate.BlockOcc(template.getID(), wellID, wellListID, interpID, blockProp, null);
        if (template instanceof BlockTemplate bt) {
            return createChart(bt, cm, sbdb, chartProp, header, key, schID, occ);
        }
        Chart chart = createChart((ChartTemplate) template, sbdb, cm, occ);
        if (chartProp != null) {
            ChartProperties cp = new ChartProperties(chartProp, schID);
            cp.header = chart.getProperties().header;
            cp.key = chart.getProperties().key;
            chart.setProperties(cp);
        }
        return chart;
    }

    /** Puts the parent template's child for a well in place of the chart's blocks made from the parent for that well; true when one was replaced. */
    public static boolean replaceBlock(Chart chart, BlockTemplate parent, int wellID, SBdb sbdb) throws SQLException, SBException, IOException {
        BlockTemplate child = ChartManager.forDb(sbdb).getChildTemplate(parent.getID(), wellID);
        if (child == null) {
            return false;
        }
        boolean replaced = false;
        @SuppressWarnings("rawtypes")
        List<ChartBlockBase> blocks = chart.getBlocks();
        for (int i = 0; i < blocks.size(); i++) {
            ChartBlockBase<?, ?> b = blocks.get(i);
            if (b.getTemplate() != null && b.getTemplate().getID() == parent.getID()
                    && b.getWell() != null && b.getWell().getWellID() == wellID) {
                blocks.set(i, createBlock(sbdb, child,
                        new ChartTemplate.BlockOcc(child.getID(), wellID, 0, b.getInterpID(), b.getProperties(), null), chart));
                replaced = true;
            }
        }
        if (replaced) {
            chart.setData();
        }
        return replaced;
    }
}
