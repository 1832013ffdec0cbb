/*
 * Builds and keeps up to date the chart for one well: a chart with a single WellBlock whose panels
 * follow the fixed order of panelTypes. initChart either creates that block, with AHD-specific
 * chart settings and a panel for each type that has data, or, on an existing block, updates the
 * interpretation ID and, in AUTO_UPDATE mode, appends panels for types that now have data.
 * addPanel decides each type using hasData and skips types already present or buffered by
 * putRemovedPanels. resetChart removes the blocks and runs initChart again so every panel is
 * re-imported.
 */
package rensaza;

import java.awt.Color;
import java.awt.Cursor;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import jsbchart.block.BlockProperties;
import jsbchart.block.ChartBlock;
import jsbchart.block.ChartBlockBase;
import jsbchart.block.WellBlock;
import jsbchart.core.Chart;
import jsbchart.core.ChartManager;
import jsbchart.core.PanelOcc;
import jsbchart.core.PanelTemplate;
import jsbchart.panel.PanelFactory;
import jsbchart.panel.PanelType;
import jsbchart.panel.SBPanel;

import model3.IGDScheme;
import model3.Well;
import model3.WellInterp;

import util.SBException;
import util.SBPermissionException;

/**
 * AHD chart of a well.
 * Used for viewing and editing of a whole well (AHD's box).
 */
public class ChartJPanelAHD extends InteractiveChartJPanel {

    private static final Logger LOGGER = Logger.getLogger(ChartJPanelAHD.class.getName());

    boolean ahdChartPropertiesDecoded = false;
    boolean ahdDepthsSet = false;

    /**
     * The mode of auto updating of the chart.
     */
    public static enum AHDupdateMode{
        /**
         * Auto-update of the chart.
         */
        AUTO_UPDATE,
        /**
         * No auto-updating.
         */
        NO_UPDATE
    };

    /**
     * With AUTO_UPDATE, initChart(true, ...) on an existing block appends panels for newly
     * available data; NO_UPDATE leaves the existing panels unchanged.
     */
    private AHDupdateMode updateMode = AHDupdateMode.AUTO_UPDATE;
    /**
     * Stored together with the update mode and handed back by getCopiedBlockTemplate; resetChart
     * sets it to 0.
     */
    private int copiedBlockTemplate;

    public ChartJPanelAHD(JPanelCharts parent) {
        super(new Chart(), parent, null, null);
    }

    /**
     * Creates and initializes the chart, or adds missing panels to an existing one.
     */
    public synchronized void initChart(boolean create, BlockProperties bp){
        // On an empty chart a new block is built from bp, or from defaults when bp is null.
        // Otherwise only the interpretation ID is refreshed, plus the panel top-up when create is
        // true and the mode is AUTO_UPDATE. The info label, the chart size and a repaint follow in
        // both cases.
        LOGGER.config("Setting up AHD Chart...");
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // Once set, it stays true, so chart.setData runs at most once per call, after all panels
        // have been added.
        boolean setData = false; // flag that there has been new data and chart panels has to be refreshed
        try {
            if(chart.getBlocks().isEmpty()){
                // settings for ahd charts
                chart.getProperties().setPanelHeaderHeight(90f);
                chart.getProperties().setPanelCaptionHeight(9f);
                chart.getProperties().margin=3f;
                chart.getProperties().plotBlockCaptions = false;
                WellBlock block;
                Well well = parent.parentPanel.well;
                // resetChart passes the properties of a removed block here; without them the block
                // takes default properties and the ID of the current interpretation, if one is
                // loaded.
                if(bp != null){
                    block = new WellBlock(well, parent.sbdb, bp);
                } else {
                    block = new WellBlock(well, parent.sbdb);
                    if(parent.getInterp() != null) block.setInterpID(parent.getInterp().getHeader().getInterpID());
                    block.setDefaultProperties();
                }
                ChartManager chartManager = parent.parent.getParent().getChartManager();
                // panels in block
                for(PanelType type : panelTypes){
                    addPanel(type, block, chartManager, false);
                }
                chartManager.addPanelDefaultListener(block);
                block.enable();
                chart.addBlock(block);
                setData = true;
            } else { //chart block exists
                // Every block gets the current interpretation's ID, including blocks that get no
                // new panels.
                WellInterp wellInterp = parent.getInterp();
                if(wellInterp != null){
                    for(ChartBlockBase block : chart.getBlocks()){
                        block.setInterpID(wellInterp.getHeader().getInterpID());
                    }
                }
                // addPanel sits before ||, so it runs for every type even after setData is true.
                // Example: if SCALE returns true, CASING is still checked.
                if(create && updateMode == AHDupdateMode.AUTO_UPDATE){ // refresh the chart
                    WellBlock block = (WellBlock) chart.getBlockSingle();
                    assert block != null && block.getWell() == parent.parentPanel.well;
                    ChartManager chartManager = parent.parent.getParent().getChartManager();
                    for(PanelType type : panelTypes){
                        setData = addPanel(type, block, chartManager, true)||setData;
                    }
                }
            }// else !chart.getBlocks().isEmpty()
            // Loads data into the chart, including panels added in this call.
            if(setData){
                // set the data to the block
                chart.setData();
            }
            // Red text and the warning show when no interpretation is loaded, which also means
            // addPanel skipped every interpretation panel.
            if(parent.getInterp() != null){
                parent.setJLabelInfoColour(Color.BLACK);
            } else {
                parent.setJLabelInfoColour(Color.RED);
                parent.setJLabelInfoText("Warning: no version loaded");
            }
            // Only when calcChartSize reports true are the scroll pane (factor 1.25) and the size
            // label updated.
            if (chart.calcChartSize()){
                GUI.setScrollPaneSize(this, getZoom(), 1.25f);
                parent.setChartSizeLabel();
            }
            repaint();
        } catch (Exception e){
            // Any exception stops the rest of the update and is only printed; the finally block
            // still restores the default cursor.
            System.out.println("ERROR: " + e.getMessage());
            e.printStackTrace();
        } finally{
            this.setCursor(Cursor.getDefaultCursor());
        }
    }

   /**
     * Sets the update mode of the chart.
     *
     * @param updateMode
     */
    void setUpdateMode(AHDupdateMode updateMode, int copiedBlockTemplate) {
        this.updateMode = updateMode;
        this.copiedBlockTemplate = copiedBlockTemplate;
    }

    //reset chart - reimport all panels
    void resetChart() {
        // Each chart block is removed and the properties of the last one are kept. initChart then
        // takes its empty-chart branch with those properties, or with defaults when there were no
        // blocks.
        BlockProperties bp = null;
        for(ChartBlock block : chart.getChartBlocks()){
            bp = block.getProp();
            chart.removeBlock(block);
        }
        setUpdateMode(AHDupdateMode.AUTO_UPDATE, 0);
        initChart(true, bp);
    }

    int getCopiedBlockTemplate(){
        return copiedBlockTemplate;
    }

    /**
     * Order in which initChart passes types to addPanel, and so the order in which panels are
     * appended to the block.
     */
    final static PanelType[] panelTypes = {
        PanelType.SCALE,
        PanelType.CASING,
        PanelType.CORES,
        PanelType.COREIMAGES,
        PanelType.WLOG,
        // first zones
        PanelType.CHRONOZONE,
        PanelType.LITHOZONE,
        PanelType.MICROZONE,
        PanelType.NANNOZONE,
        PanelType.PALYZONE,
        PanelType.MACROZONE,
        // after zones
        PanelType.SAMPLES,
        PanelType.INTLITH,
        PanelType.SAMPLELITH,
        PanelType.SQPICK,
        PanelType.EVENT,
        // after events
        PanelType.BIOCOMS,
        PanelType.ENV,
        PanelType.MICRO,
        PanelType.PALY,
        PanelType.NANNO,
        PanelType.MACRO,
        // after bio data
        PanelType.INTCOM, // lithocomment

        PanelType.MARKERS // markers come last
    };

    /**
     * Returns false, adding nothing, when the block already has a panel of this type, when
     * checkRemoved is true and the type is in removedPanels, when there is no interpretation for
     * an interpretation panel, or when hasData is false. Otherwise it appends one panel, or one
     * panel per matching biozone scheme for biozone types, and returns whether anything was added.
     */
    private boolean addPanel(final PanelType panelType, final WellBlock block, ChartManager chartManager, boolean checkRemoved) throws SQLException, SBException, SBPermissionException{
        for(SBPanel panel : block.getPanels()){
            if(panel.getPanelType() == panelType) return false;
        }
        if(checkRemoved && removedPanels.get(panelType) != null) return false; // panel has been removed but buffered
        WellInterp interp = parent.getInterp();
        if(interp == null && panelType.isInterpPanel()) return false;
        // a new panel has to be created and appended
        if(hasData(panelType, block, interp)){
            if(PanelType.isBiozonePanel(panelType)){ //interp panel of class zones
                // one panel per biozone IGD scheme of the panel's discipline
                Iterator<IGDScheme> itS = interp.getIGDSchemes(4).iterator();
                boolean added = false;
                while(itS.hasNext()){
                    IGDScheme scheme = itS.next();
                    if(scheme.getDiscipline() == panelType.getDiscipine()){
                        // The scheme's units are loaded before a panel for it is created.
                        scheme.loadUnits();
                        PanelTemplate defaultPanelTemplate = chartManager.getDefaultPanelTemplate(panelType);
                        // set the IGD scheme to the occ object, so that it can create a panel for that scheme
                        PanelOcc occ = new PanelOcc(defaultPanelTemplate.getID(), null, null, null, null, scheme.getID());
                        block.addPanel((SBPanel) PanelFactory.createPanel(block, defaultPanelTemplate, occ));
                        added = true;
                    }
                }
                return added;
            } else {
                block.addPanel((SBPanel) PanelFactory.createPanel(block, chartManager.getDefaultPanelTemplate(panelType), null));
                return true;
            }
        }
        return false;
    }

    /**
     * SCALE is always true. Well-based types check the well's collections or curve count.
     * Interpretation-based types are false when interp is null, otherwise they ask interp for a
     * numeric code or its events. Types not listed are false.
     */
    static boolean hasData(PanelType panelType, WellBlock block, WellInterp interp) throws SQLException, SBException {
        switch (panelType){
            case SCALE:
                return true;
            case SAMPLES:
                // A null sample list counts as no data.
                return block.getWell().getSamples() != null && !block.getWell().getSamples().isEmpty();
            case MICRO:
            case PALY:
            case NANNO:
            case MACRO:
                return !block.getWell().getAnalyses(panelType.getDiscipine(), null, 0).isEmpty(); 
            case WLOG:
                return block.getWell().getCurveService().getCurveCount() > 0;
            case INTLITH:
                return !block.getWell().getLithIntervals().isEmpty();
            case SAMPLELITH:
                return block.getWell().hasSampleLithology();
            case CASING:
                return !block.getWell().getCasing().getList().isEmpty();
            case MARKERS:
                return !block.getWell().getMarkers().getList().isEmpty();
            case CORES:
                return !block.getWell().getCores().getList().isEmpty();
            case COREIMAGES:
                return !block.getWell().getCoreImages().isEmpty();
            case CHRONOZONE:
                return interp != null && interp.hasData(3);
            case LITHOZONE:
                return interp != null && interp.hasData(2);
            case MICROZONE:
            case PALYZONE:
            case MACROZONE:
            case NANNOZONE:
                return interp != null && interp.hasData(4);
            case SQPICK:
                return interp != null && interp.hasData(21);
            case ENV:
                return interp != null && interp.hasData(5);
            case INTCOM: // lithComment
                return interp != null && interp.hasData(22);
            case BIOCOMS:
                return interp != null && interp.hasData(19); // biozoneComment
            case EVENT:
                return interp != null && !interp.getEvents().isEmpty();
            default:
                return false;
        }
    }
	
    /**
     * Keyed by panel type, so a later panel of the same type replaces the earlier one; addPanel
     * only checks whether a key is present.
     */
    private final HashMap<PanelType,SBPanel> removedPanels = new HashMap<PanelType,SBPanel>();

    void putRemovedPanels(List<SBPanel> panels) {
        // Buffers each given panel under its type so that refreshes in addPanel with checkRemoved
        // true do not add that type again.
        for(SBPanel panel : panels){
            removedPanels.put(panel.getPanelType(), panel);
        }
    }
}
