/*
 * Runs drag and drop for the chart window: templates dragged from a tree are wrapped for transfer,
 * and drops onto the selected chart tab add a panel, one or more blocks, or a correlation.
 * canImport and importData examine only the first data flavor offered, matching it against four
 * JVM-local flavors built in the constructor. A drop is accepted only when the chart's template
 * can be written. A block drop gathers the user's choice in a dialog, builds the blocks in a
 * SwingWorker, then loads chart data and scrolls right once that work is done; panel and
 * correlation drops finish within importData.
 */
package rensaza;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.TransferHandler;

import jsbchart.block.BlockType;
import jsbchart.block.ChartBlock;
import jsbchart.block.ChartBlockBase;
import jsbchart.block.SchemeBlock;
import jsbchart.block.WellBlock;
import jsbchart.core.BlockTemplate;
import jsbchart.core.BlockTemplateInfo;
import jsbchart.core.CaptionTemplate;
import jsbchart.core.Chart;
import jsbchart.core.ChartFactory;
import jsbchart.core.ChartManager;
import jsbchart.core.ChartTemplate;
import jsbchart.core.ChartTemplateBase;
import jsbchart.core.PanelOcc;
import jsbchart.core.PanelTemplate;
import jsbchart.core.WellBlockOrder;
import jsbchart.correlation.CorrStdOcc;
import jsbchart.correlation.CorrTemplateOcc;
import jsbchart.correlation.Correlation;
import jsbchart.correlation.CorrelationStandard;
import jsbchart.correlation.CorrelationTemplate;
import jsbchart.correlation.CorrelationType;
import jsbchart.panel.ChartPanel;
import jsbchart.panel.PanelFactory;
import jsbchart.panel.PanelType;
import jsbchart.panel.PanelZonesProperties;

import rensaza.chart.component.JScrollPaneChartBase;

import model3.DataType;
import model3.IGDIntervalZone;
import model3.IGDScheme;
import model3.Lastval;
import model3.SBdb;
import model3.Well;
import model3.project.Project;
import model3.project.WellList;

import org.apache.commons.lang3.StringUtils;

import util.SBException;

/** Handles Drag/Drop for the chart */
public class SBChartTransferHandler extends TransferHandler 
{
    /**
     * Local-object MIME types naming each template class; DataFlavor loads the named class when it
     * is built, which is why the constructor handles ClassNotFoundException.
     */
    static final String paneltemplateMimeType = DataFlavor.javaJVMLocalObjectMimeType + ";class=jsbchart.core.PanelTemplate";
    static final String blocktemplateMimeType = DataFlavor.javaJVMLocalObjectMimeType + ";class=jsbchart.core.BlockTemplate";
    static final String corrtemplateMimeType = DataFlavor.javaJVMLocalObjectMimeType + ";class=jsbchart.correlation.CorrelationTemplate";
    static final String corrStdMimeType = DataFlavor.javaJVMLocalObjectMimeType + ";class=jsbchart.correlation.CorrelationStandard";
    private final DataFlavor panelFlavour;
    private final DataFlavor blockFlavour;
    private final DataFlavor corrFlavour;
    private final DataFlavor corrStdFlavour;
    final SBdb sbdb;
    /**
     * Resolves tree nodes into templates and creates local panel templates during a drop.
     */
    private final ChartManager chartManager;    
    final FrameChart parent;
    SBChartTransferHandler(final FrameChart parent, SBdb sbdb, ChartManager chartManager) throws SBException {
        super();
        this.parent = parent;
        this.sbdb = sbdb;
        this.chartManager = chartManager;
        try {
            this.panelFlavour = new DataFlavor(paneltemplateMimeType);
            this.blockFlavour = new DataFlavor(blocktemplateMimeType);
            this.corrFlavour = new DataFlavor(corrtemplateMimeType);
            this.corrStdFlavour = new DataFlavor(corrStdMimeType);
        } catch (ClassNotFoundException e) {
            // Wrapped so that building the handler fails with the program's own exception type
            // when a template class cannot be loaded.
            throw new SBException("Error initialising transfer handler: " + e.getMessage());
        }        
    }
    
    /** Templates are dragged from the tree; a copy or a move tells importData how to take a panel template. */
    @Override
    public int getSourceActions(JComponent c) {
        return COPY_OR_MOVE;
    }

    @Override
    protected Transferable createTransferable(JComponent c) {
        // Only drags from a tree produce data; any other source, or a selection of another type,
        // returns null and no drag starts.
        if (c instanceof JTree) {
            JTree tree = (JTree) c;
            Object o = tree.getLastSelectedPathComponent();
            // Tree nodes may hold info records or panel types instead of templates, so they are
            // resolved first; only the resolved objects can pass the type check below.
            if (o instanceof BlockTemplateInfo)
                o = chartManager.getBlockTemplateFromInfo((BlockTemplateInfo)o);
            if (o instanceof PanelType)
                o = chartManager.getDefaultPanelTemplate((PanelType)o);
            if (o instanceof PanelTemplate || o instanceof BlockTemplate || o instanceof CorrelationTemplate || o instanceof CorrelationStandard)
                return new SBChartTransfer(o);
        } 
        return null;
    }
        
    @Override
    public boolean canImport(final TransferHandler.TransferSupport info) {
        
         // A panel needs a selected chart tab that is in some mode and whose template can be
         // written.
         if (info.getDataFlavors()[0].equals(panelFlavour)) {
            FrameChart.JScrollPaneChartTemplate scrollPane = getScrollPane(info);         
            if (scrollPane != null && scrollPane.getMode() != null) {
                ChartTemplateBase template = scrollPane.getTemplate();
                try {
                    if (template != null && template.canWrite(sbdb, null))    
                        return true;
                    else return false;
                } catch (SQLException e) {
                    // A database error while checking write rights rejects the drop instead of
                    // failing.
                    Logger.getLogger(SBChartTransferHandler.class.getName()).log(Level.WARNING, "Error loading template", e);
                    return false;
                }
            }    
        } 
        
        //now check that the importer is an actual chart, i.e. data is not just floating around somewhere in space
        else if (info.getDataFlavors()[0].equals(blockFlavour) || info.getDataFlavors()[0].equals(corrFlavour) || info.getDataFlavors()[0].equals(corrStdFlavour)) {
            // Blocks and correlations need a chart behind the selected tab, and that chart's
            // template must be writable.
            Chart chart = getChart(info);
            if (chart != null) {
                try {
                    if (chart.getTemplate().canWrite(sbdb, null)) 
                        return true; 
                    else return false;
                } catch (SQLException ex) {
                    ex.printStackTrace();
                    return false;
                }
            }

        }
        return false;
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean importData(final TransferHandler.TransferSupport info) {           
        try {
            //importing panel template objects from template tree, i.e. adding new panel into chart
            if (info.getDataFlavors()[0].equals(panelFlavour)) { 
                final FrameChart.JScrollPaneChartTemplate scrollPane = getScrollPane(info);
                // Panels go into the block the scroll pane marks as active; with no active block
                // there is nowhere to put the panel.
                ChartBlockBase block = scrollPane.getActiveBlock();
                if (block == null) {
                    System.out.println("block was null");
                    return false;
                }
                PanelTemplate temp = (PanelTemplate) info.getTransferable().getTransferData(panelFlavour);
                if (!(block instanceof SchemeBlock)) {
                    // Outside scheme blocks, moving a shared template (project ID 0) or copying a
                    // project template creates a new local template in the block's project,
                    // described as Local to <short description> block template [T] when the
                    // block's template is named T; any other drop uses the dragged template
                    // itself.
                    if ((info.getDropAction() != TransferHandler.COPY && temp.getProjID() == 0) || (info.getDropAction() == TransferHandler.COPY && temp.getProjID() > 0)) {
                        String descr = "Local to " + block.getBlockType().getShortDescr() + " block template [" + block.getTemplate().getName() +"]";
                        temp = chartManager.addPanelTemplate("", descr, block.getTemplate().getProjID(), temp, false);
                    }
                }
                PanelOcc occ = null;
                if (PanelType.isBiozonePanel(temp.getType())) {  
                    // Biozone panels need a scheme. The list holds the schemes of the template's
                    // discipline, sorted, with a for-each text entry inserted first after sorting
                    // so it stays at the top.
                    ArrayList l = new ArrayList(sbdb.getBiozoneSchemes(((PanelZonesProperties)temp.getProperties()).getDisc()));
                    Collections.sort(l); 
                    l.add(0, ((PanelZonesProperties)temp.getEditableProp()).getForEachString(false));
                    DialogList dialog = new DialogList(parent, true, "Select Biozone Scheme", null, l, true, false);
                    dialog.setLocationRelativeTo(getScrollPane(info));
                    dialog.setVisible(true);
                    if (dialog.getSelection() == null)
                        return false;
                    // Picking the text entry gives scheme ID 0 and picking a scheme gives its own
                    // ID; the value is stored as occurrence property 5. Closing the dialog without
                    // a pick cancels the drop.
                    int schID;
                    if (dialog.getSelection() instanceof String)
                        schID = 0;
                    else schID = ((IGDScheme)dialog.getSelection()).getID();
                    occ = new PanelOcc(temp.getID());
                    occ.setProperty(5, schID);
                }
                ChartPanel panel = PanelFactory.createPanel(block, temp, occ);
                // A template that is being edited passes its unsaved properties to the new panel.
                if (temp.isEditing())
                    panel.setProperties(temp.getEditableProp());
                if (panel.getPanelType().captionPreference) {
                    //see if a preferred caption has been stored for the panel type
                    String preferredCaption = Lastval.getString(sbdb, "CAP_" + panel.getPanelType().ordinal());
                    panel.setPanelOccProperty(0, CaptionTemplate.getDisplayString(preferredCaption));
                    String preferredCaptionOrientationString = Lastval.getString(sbdb, "CAPOR_" + panel.getPanelType().ordinal());
                    if (!StringUtils.isBlank(preferredCaptionOrientationString) && panel.getPanelType().allowCaptionOrientationChange) {
                        // A stored string that names no constant makes valueOf throw, and the
                        // outer catch then turns the drop into a false result.
                        BlockTemplate.CaptionOrientation preferredCaptionOrientation = BlockTemplate.CaptionOrientation.valueOf(preferredCaptionOrientationString);                       
                        panel.setPanelOccProperty(2, preferredCaptionOrientation);
                    }
                }                    
                block.addMember(panel);
                // A scheme block on a chart with no template takes its template properties once
                // the panel is added.
                if (block instanceof SchemeBlock && scrollPane.getChart().getTemplate() == null)
                    ((SchemeBlock)block).setTemplateProperties();
                // Listeners hear of the new panel before the view is rebuilt and repainted.
                parent.fireChartComponentAdded(panel);
                block.notifyListeners();
                getScrollPane(info).refreshView();
                getScrollPane(info).repaint();
                return true;
            } 
            
            //adding a new block to the end of chart
            else if (info.getDataFlavors()[0].equals(blockFlavour)) { 
                final Chart chart = getChart(info);
                if (chart == null)
                    return false;
                final BlockTemplate templ = (BlockTemplate) info.getTransferable().getTransferData(blockFlavour);
                final JScrollPaneChartBase scrollPane = getScrollPane(info);
                final Object o;
                final WellBlockOrder order; //optional ordering of WB blocks
                //project or map selection
                DialogChartBlockImport dialog;
                Project chartProject;
                WellList chartDefaultWellList;
                // Well, project and map templates need the user to pick what to show. The dialog
                // starts from the chart template's project and default well list when those IDs
                // are positive, and cancelling ends the drop.
                switch (templ.getType()) {
                    case WELL:
                    case PROJECT:
                    case MAP:
                        chartProject = (chart.getTemplate().getProjID() > 0)?sbdb.getProject(chart.getTemplate().getProjID()):null;
                        chartDefaultWellList = (chart.getTemplate().getWellListID() > 0)?sbdb.getWellListService().getWellList(chart.getTemplate().getWellListID()):null;
                        dialog = new DialogChartBlockImport(
                                parent, true, sbdb, templ.getType(), chartProject, chartDefaultWellList, true);
                        dialog.setLocationRelativeTo(scrollPane);
                        dialog.setVisible(true);
                        if (!dialog.isOK())
                            return false;
                        o = dialog.getObject(templ.getType());
                        order = dialog.getOrder();
                        break;
                    default:
                        // Other block types need no selection, so the worker builds one block from
                        // a null occurrence.
                        o = null;
                        order = null;
                }
                // A well template with nothing picked makes a block without a well, which is
                // refused if the chart already holds a well block without a well.
                if (templ.getType() == BlockType.WELL && o == null) {
                    for (ChartBlockBase b : chart.getBlocks()) {
                        if (b instanceof WellBlock)
                            if (b.getWell() == null) {
                                JOptionPane.showMessageDialog(parent, "Chart can only contain one template block.", "Add Block", JOptionPane.WARNING_MESSAGE);
                                return false;
                            }
                    }
                }
                //W1 or W1, W2, W3
                SwingWorker worker = new SwingWorker<Void, Object>() {
                    @Override
                    protected Void doInBackground() throws Exception 
                    {    
                        // The selection is published so that process can show it in the status
                        // label while the blocks are built.
                        publish(o);
                        //create block occurrences
                        List<ChartTemplate.BlockOcc> blockOccs = new LinkedList<>();
                        // A list yields one occurrence per well, and a one-well list gets the same
                        // form of occurrence. A well list yields one occurrence that carries the
                        // list's ID in place of a well ID.
                        if (o instanceof List) {
                            List list = (List) o;
                            if (list.size() == 1) {
                                Well well = (Well) list.get(0);
                                blockOccs.add(new ChartTemplate.BlockOcc(templ.getID(), well.getWellID(), 0, 0, null, null));
                            }
                            else 
                                list.forEach(w -> blockOccs.add(new ChartTemplate.BlockOcc(templ.getID(), ((Well)w).getWellID(), 0, 0, null, null) ));
                        } else if (o instanceof WellList) {
                            WellList wellList = (WellList)o;
                            blockOccs.add(new ChartTemplate.BlockOcc(templ.getID(), 0, wellList.getID(), 0, null, null));
                        } else 
                            blockOccs.add(null);
                        //create blocks
                        List<ChartBlockBase> blocks = new LinkedList<>();
                        // A block that fails to build is logged and skipped, so the chart gets
                        // only the blocks that succeed. Example: three wells with one failure add
                        // two blocks.
                        blockOccs.forEach(occ -> {
                            try {
                                blocks.add(ChartFactory.createBlock(sbdb, templ, occ, chart));
                            } catch (SBException | SQLException | RuntimeException e) {
                                Logger.getLogger(SBChartTransferHandler.class.getName()).log(Level.WARNING, "Error adding block: {0}", e.getMessage());
                            }
                        });
                        //order list if necessary
                        if (order != null)
                            WellBlockOrder.sortList(blocks, order);
                        //add to chart
                        blocks.forEach(block -> chart.addBlock(block));
                        // Listeners get the block itself when exactly one was added, and the
                        // template otherwise.
                        parent.fireChartComponentAdded(blocks.size()==1?blocks.get(0):templ);
                        return null;
                    }
                    
                    @Override
                    protected void process(List<Object> chunks) {
                        // Several publishes can arrive as one chunk list, so only the latest is
                        // shown.
                        parent.setProcessLabel("Processing: " + chunks.get(chunks.size()-1) + "...");
                    }
                    
                    @Override
                    public void done() {
                        // done runs on the event thread after the background work, so chart data
                        // is loaded only once all blocks are in; a failure leaves its message in
                        // the label.
                        parent.setProcessLabel("Setting chart data...");
                        try {
                            //set the data
                            chart.setData();
                            parent.setProcessLabel(null);
                        } catch (Exception e) {
                            parent.setProcessLabel(e.getMessage());
                        }
                        getScrollPane(info).refreshView();
                        getScrollPane(info).repaint();
                        // Queued with invokeLater so the scroll runs after the refresh and repaint
                        // requested above, once the view has its new width.
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override public void run() { 
                                //scroll to the end/right
                                getScrollPane(info).scrollMaxRight();
                            }
                        });
                    }

                };
                worker.execute();
                // Returns before the worker finishes, so the drop counts as accepted even if every
                // block later fails.
                return true;                
            }
            
            //adding a new correlation
            else if (info.getDataFlavors()[0].equals(corrFlavour) || info.getDataFlavors()[0].equals(corrStdFlavour)) { 
                final Chart chart = getChart(info);
                if (chart == null)
                    return false;
                Correlation corr = null;
                // Read with the first flavor, so the object is either a correlation template or a
                // correlation standard.
                Object o = info.getTransferable().getTransferData(info.getDataFlavors()[0]);
                if (o instanceof CorrelationTemplate) {
                    CorrelationTemplate templ = (CorrelationTemplate) o;
                    corr = Correlation.createCorrelation(templ, new CorrTemplateOcc(templ.getID(), 0, false, null, null, 100, true, false));
                } else { //create from standard
                    CorrelationStandard std = (CorrelationStandard)o;
                    int hier = 0;
                    int schID = 0;
                    int interpID = 0;
                    //get interpretation ID
                    if (CorrelationType.isUnitType(std.type)) {
                        java.util.HashSet<Integer> interpIDs = new HashSet<>();
                        for (ChartBlockBase block : chart.getBlocks())
                            interpIDs.add(block.getInterpID());
                        // A single interpretation ID shared by every block is used directly.
                        // Otherwise the user picks a version from the wells of the blocks, and
                        // with no wells the ID stays 0.
                        if (interpIDs.size() == 1) //only one interp - use that one
                            interpID = (Integer)interpIDs.toArray()[0];
                        else { //get from available wells
                            List<Well> wells = new LinkedList<>();
                            for (ChartBlockBase block : chart.getBlocks())
                                if (block.getWell() != null)
                                    wells.add(block.getWell());
                            if (!wells.isEmpty()) {
                                DialogSelectVersion dialog = new DialogSelectVersion(parent, true, sbdb, wells);
                                dialog.setLocationRelativeTo(getScrollPane(info));
                                dialog.setVisible(true);
                                if (dialog.selection == null || dialog.selection.isEmpty())
                                    return false;
                                interpID = dialog.selection.get(0).getInterpID();
                            }
                        }

                        //scheme & hier depends on data
                        int igdType = DataType.getIGDType(std.type.getDataType());
                        // No scheme stops the drop, more than one makes the user choose, and
                        // exactly one is taken as it is.
                        HashSet<IGDScheme> schemes = chart.getIGDSchemes(igdType, interpID, false, sbdb);                      
                        if (schemes.isEmpty()) {
                            JOptionPane.showMessageDialog(parent, "No schemes available in this version",
                                    "Correlation", JOptionPane.WARNING_MESSAGE);
                            return false;
                        } else if (schemes.size() > 1) { //more than 1 schemes available - select
                            DialogList<IGDScheme> dList = new DialogList<>(parent, true, "Select Scheme", null, new ArrayList(schemes), true, false);
                            dList.setLocationRelativeTo(getScrollPane(info));
                            dList.setVisible(true);
                            if (dList.getSelection() == null)
                                return false;
                            schID = dList.getSelection().getID();
                        } else //only one available
                            schID = ((IGDScheme)schemes.toArray()[0]).getID();
                        //ask for hierarchy level
                        java.util.List<String> hiers = Arrays.asList(IGDIntervalZone.getHierNames(igdType));
                        DialogList<String> dList2 = new DialogList<>(parent, true, "Select Hierarchy Level", null, hiers, true, false);
                        dList2.setLocationRelativeTo(getScrollPane(info));
                        dList2.setVisible(true);
                        if (dList2.getSelection() == null)
                            return false;
                        // The chosen hierarchy name is turned back into its number for the IGD
                        // type.
                        hier = IGDIntervalZone.getHierNumber(igdType, dList2.getSelection(), true);
                    }
                    //get data types
                    EnumSet typeSet = CorrelationType.getDataTypes(std.type);
                    Object[] types = typeSet.toArray();
                    boolean[] checks = new boolean[types.length];
                    for (int i=0;i<checks.length;i++)
                        checks[i] = true;
                    // Every data type starts checked; the checks array is handed to the dialog and
                    // read back afterwards, and unchecked types are removed from the set before
                    // the correlation is built. Cancelling leaves corr null, so the drop returns
                    // false.
                    DialogCheckList dialog = new DialogCheckList(parent, true, "Data types", types, checks);
                    dialog.setLocationRelativeTo(getScrollPane(info));
                    dialog.setVisible(true);
                    if (dialog.isOK() ) {
                        //drop the data types that were unchecked
                        for (int i=0;i<checks.length;i++) {
                            if (!checks[i])
                                typeSet.remove(types[i]);
                        }
                        corr = Correlation.createCorrelation(new CorrStdOcc(std.type, std.scope, typeSet, false, null, interpID, schID, hier, 100, true, false), sbdb);
                    }
                }
                if (corr == null)
                    return false;
                else if (!chart.hasCorrelation(corr)) {
                    chart.addCorrelation(corr);
                    // Only the new correlation's data is loaded, not the data of the whole chart.
                    chart.setData(corr);
                    parent.fireChartComponentAdded(corr);
                } else {
                    JOptionPane.showMessageDialog(parent, "Chart already has this template", "Apply Correlation", JOptionPane.WARNING_MESSAGE);
                    return false;                   
                }
            }
            else
                return false;
        } catch (Exception e) {
            // Any failure during the drop, such as a bad cast or a transfer error, is printed and
            // reported as a refused drop.
            e.printStackTrace();
            return false;
        }
        return false;
    }
        
    private Chart getChart(final TransferHandler.TransferSupport info) {
        // Null when the drop target is not the chart tab pane or its selected tab is not a chart.
        JScrollPaneChartBase scrollPane = getScrollPane(info);
        if (scrollPane != null)              
            return scrollPane.getChart();
        else
            return null;
    }
    
    final FrameChart.JScrollPaneChartTemplate getScrollPane(final TransferHandler.TransferSupport info) {
        // Reads the selected tab on every call, so each call returns the chart shown at that
        // moment.
        if (info.getComponent() instanceof FrameChart.JTabbedPaneChart) {
            FrameChart.JTabbedPaneChart tPane = (FrameChart.JTabbedPaneChart)info.getComponent();
            if (tPane.getSelectedComponent() instanceof FrameChart.JScrollPaneChartTemplate)
                return (FrameChart.JScrollPaneChartTemplate)tPane.getSelectedComponent();
        }
        return null;
    }
    
    /**
     * Returns the chart's block only when there is exactly one, cast to ChartBlock; otherwise
     * null.
     */
    private ChartBlock getSingleChartBlock(final TransferHandler.TransferSupport info) {
        final Chart chart = getChart(info);
        if (chart != null) {
            if (chart.getBlocks().size() == 1)
                return (ChartBlock)chart.getBlocks().get(0);
        }
        return null;
    }
}
