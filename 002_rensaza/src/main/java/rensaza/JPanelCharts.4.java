package rensaza;
import com.stratadata.sblicense.SbugsLicense;
import java.awt.Point;
import java.awt.dnd.DragGestureListener;
import java.io.IOException;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import jsbchart.block.ChartBlock;
import jsbchart.block.WellBlock;
import jsbchart.core.BlockTemplate;
import jsbchart.core.Chart;
import jsbchart.core.ChartContainer;
import jsbchart.core.ChartProperties;
import jsbchart.core.ChartTemplate;
import jsbchart.core.PanelKey;
import jsbchart.core.PanelWellHeader;
import jsbchart.core.TemplatedBlockListener;
import jsbchart.panel.ChartPanel;
import jsbchart.panel.PanelWellDepthAge;

import rensaza.chart.DialogChartProperties;
import rensaza.userconnect.SbugsExceptionHandler;
import rensaza.util.DontAskMeAgainFactory;
import model3.LOC;
import model3.SBdb;
import model3.WellInterp;
import util.SB;
import util.SBException;
import util.exception.StackError;

public class JPanelCharts extends javax.swing.JPanel implements ChartActions, ChartContainer, TemplatedBlockListener, DragGestureListener {
    
    final FrameSamples parent;
    final JPanelWell parentPanel;
    final SBdb sbdb;
    private Point popupPoint = null;
    private boolean askVersion = true;
    private ChartJPanelAHD ahdChartJPanel;
    private JScrollPaneChart jScrollPaneAHD;
    JButton jButtonAHDtoTemplate;
    private JButton jButtonBlockProperties;
    private JButton jButtonEditChartTemplate;
    private JButton jButtonRedo;
    private JButton jButtonSaveTemplateChanges;
    private JButton jButtonTabToBlockTemplate;
    private JButton jButtonTabToChart;
    private JButton jButtonTemplateToAHD;
    private JButton jButtonUndo;
    private JDialog jDialogBlockProperties;
    private JLabel jLabelInfo;
    private JToolBar.Separator jSeparatorSaveDecoupledBlock;
    private JToolBar.Separator jSeparatorUndoRedo;
    private JTabbedPane jTabbedPaneChart;
    private JToggleButton jToggleButtonFreezeHeader;
    private JToggleButton jToggleButtonFreezeRowHeader;
    private JToggleButton jToggleButtonMagnifier;
    private JToggleButton jToggleButtonXHairs;

    private void closeTab(JScrollPaneChart sPane, boolean force) {
        // force skips the confirmation, so the stored tab settings are deleted without asking.
        if (!force) {
            int opt = JOptionPane.showConfirmDialog(this, "Really close this tab?\nSettings for this tab will be lost.", "Close tab", JOptionPane.YES_NO_OPTION);
            if (opt != JOptionPane.YES_OPTION) {
                return;
            }
        }
        String tableClause;
        if (sPane.getChart().getTemplate() == null) {
            BlockTemplate blockTemplate = sPane.getChart().getBlockSingle().getTemplate();
            // Preferences of an overridden block template are stored under its parent's ID, so the
            // parent ID wins when present; the same rule is used in updateBlockProperties.
            int blockID = (blockTemplate.getParentID() != null) ? blockTemplate.getParentID() : blockTemplate.getID();
            tableClause = sbdb.DBTableName("CHTPREF_BLK") + " WHERE block_id=" + blockID;
        } else {
            int chtID = sPane.getChart().getTemplate().getID();
            tableClause = sbdb.DBTableName("CHTPREF_CHT") + " WHERE chart_id="+  chtID;
        }
        try (Statement stmt = sbdb.getDatabase().createStatement()) {
            // Only this user's row for this well is deleted; other wells and users keep their
            // preferences for the same template.
            String sql = "DELETE FROM " + tableClause + " AND well_id=" + parentPanel.well.getWellID() + " AND user_id=" + sbdb.getUserID();
            stmt.executeUpdate(sbdb.modQuery(sql));
            sbdb.commit();
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
        }
        // The tab is removed even when the DELETE failed, after the error has been shown.
        int index = jTabbedPaneChart.indexOfComponent(sPane);
        if (index > -1) {
            jTabbedPaneChart.removeTabAt(index);
        }
    }
    /**
     * Add a new LOC to the currently selected well/interp
     */
    private void addLOC() {
        try {
            ChartPanel panel = ((JScrollPaneChart) jTabbedPaneChart.getSelectedComponent()).getSelectedPanel(popupPoint);
            // The instanceof test alone also rejects null; a ClassCastException is thrown if the
            // selected tab is not a JScrollPaneChart.
            if (panel == null || !(panel instanceof PanelWellDepthAge)) {
                JOptionPane.showMessageDialog( parent, "No LOC panel selected", parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            PanelWellDepthAge wellPanel = (PanelWellDepthAge) panel;          
            WellInterp wellInterp = parentPanel.well.getInterp(wellPanel.getInterpID((ChartBlock) panel.getBlock()));
            if (wellInterp == null) {
                throw new util.InvalidFieldException("No version/composite standard selected");
            }             
            // Only one Line of Correlation per interpretation is allowed; the user must extend the
            // existing one instead.
            LOC loc = wellInterp.getLOC();
            if (loc != null) {
                throw new util.InvalidFieldException("A Line of Correlation already exists. Extend existing line.");
            }
            // The line is created from the panel's altitude range and the well block's depths: the
            // maximum pairs with the base depth and the minimum with the top depth.
            wellInterp.addLOC(parentPanel.getWell(), wellPanel.getProperties().getCmpStd(), wellPanel.getBlock().getProp().getAltProp().getMax(),
                    ((WellBlock)wellPanel.getBlock()).getBaseDepth(),
                    wellPanel.getBlock().getProp().getAltProp().getMin(),
                    ((WellBlock)wellPanel.getBlock()).getTopDepth());

            sbdb.commit();
            jTabbedPaneChart.getSelectedComponent().repaint();
        } catch (util.InvalidFieldException ife) {
            JOptionPane.showMessageDialog(this, ife.getMessage(), "Add Depth/Age Curve", JOptionPane.WARNING_MESSAGE);  
        } catch (SBException | SQLException ex) {
            SbugsExceptionHandler.showStackError(ex, this);
        }
    }
    
    void printChart() {
        Chart chart = getChart();
        if (chart == null) {
            JOptionPane.showMessageDialog(parent, "No chart selected/created. Use the Chart tab and select chart", parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        ChartExporter.printChart(chart, parent, sbdb, SbugsLicense.isDemoLicense());
    }
    
    private Chart getChart() {
        return ((JScrollPaneChart) jTabbedPaneChart.getSelectedComponent()).getChart();
    }
    
    /**
     * Returns currently selected panel in the current chart tab
     */
    public ChartPanel getSelectedPanel() {
        // Without a recorded popup point no panel can be located, so null is returned rather than
        // guessing.
        if (popupPoint == null) {
            return null;
        }
        try {
            JScrollPaneChart sPane = ((JScrollPaneChart) jTabbedPaneChart.getSelectedComponent());
            return sPane.getSelectedPanel(popupPoint);
        } catch (ClassCastException e) {
            return null;
        }
    }

    @Override
    public void chartProperties() {
        Chart chart = getChart();
        JScrollPaneChart scrollPane = (JScrollPaneChart) jTabbedPaneChart.getSelectedComponent();
        // The AHD tab has its own properties dialog; the rest of this method handles template tabs
        // only.
        if (scrollPane == jScrollPaneAHD) {
            try {
                DialogAHDchart dialog = new DialogAHDchart(parent, true, sbdb, chart.getWellBlock(), 
                        chart.getProperties(), getInterp(), parent.parent.getChartManager());
                dialog.setLocationRelativeTo(parent);
                dialog.setVisible(true);
                if (dialog.isOK()) {
                    ahdChartJPanel.putRemovedPanels(dialog.removedPanels);                    
                    ahdChartJPanel.initChart(false, null);
                    chart.setData();
                    // ahdDepthsSet only ever changes from false to true here; the dialog cannot
                    // clear it.
                    if (ahdChartJPanel.ahdDepthsSet == false && dialog.ahdDepthsSet == true) {
                        ahdChartJPanel.ahdDepthsSet = true;
                    }
                } else if (dialog.resetPanels) {
                    ahdChartJPanel.resetChart();
                }
                scrollPane.refreshView();
                setChartSizeLabel();
            } catch (SQLException sql) {
                FrameRensaza.showStackError("SQL Error", sql, sbdb);
            } catch (SBException | IOException sbe) {
                StackError.showStackError("Error", sbe);
            }
            return;
        }
        try { // BEGIN EVERYTHING ELSE
        // Only single-block tabs can be edited here; multi-block chart templates are edited in the
        // Charts module.
        if (chart.getTemplate() == null) {
            ChartBlock block = chart.getChartBlockSingle();
            DialogChartProperties dialog = new DialogChartProperties(parent, true, 
                    chart.getProperties(), sbdb, 
                    null, false, chart.getTemplate() == null, true, false);
            dialog.setLocationRelativeTo(parent);
            dialog.setVisible(true);
            if (dialog.isOK() && block != null) {
                // The "don't ask again" key is per block template ID, so the answer is remembered
                // separately for each template.
                int opt = DontAskMeAgainFactory.getConfirmOption("CHART_PROPERTIES_FOR_BLOCK_" + block.getTemplate().getID(), parent, JOptionPane.YES_NO_OPTION,
                        "Do you want to apply these changes to other open wells displaying this template?", 
                        "Chart Properties", new int[]{1});
                if (opt == JOptionPane.YES_OPTION) {
                    // Yes pushes the change to other open wells under the parent ID when the
                    // template is overridden; No applies it only to this well's tabs.
                    parent.updateChartProperties(Optional.ofNullable(block.getTemplate().getParentID()).orElse(block.getTemplate().getID()), chart.getProperties());
                } else {
                    try {
                        updateChartProperties(block.getTemplate().getID(), chart.getProperties());
                    } catch (SQLException | SBException | IOException ex) {
                        SbugsExceptionHandler.showStackError(ex, parent);
                    }
                }
            }
        } else {
            JOptionPane.showMessageDialog(this, "Open this template in the Charts module to edit the chart properties.",  
                    "Chart Properties", JOptionPane.INFORMATION_MESSAGE);
        }
        } catch (RuntimeException re) {
            StackError.showStackError("", re);
        } // END EVERYTHING ELSE  
    }
    /**
     * Applies the chart properties to all open tab charts that are based on
     * this block template and saves them
     */
    void updateChartProperties(int blockTemplateID, ChartProperties updatedProperties) throws SQLException, SBException, IOException {
        for (Chart chart : getTemplateTabCharts()) {
            if (chart.getTemplate() == null) {
                ChartBlock block = chart.getChartBlockSingle();
                // A tab matches either its own block template ID or, for an overridden template,
                // its parent ID.
                if (block.getTemplate().getID() == blockTemplateID || (block.getTemplate().getParentID() != null && block.getTemplate().getParentID().equals(blockTemplateID))) {
                    // If this is the same reference, the user hasn't changed anything on the setting dialog, it's just a refresh
                    if (chart.getProperties() != updatedProperties) {
                        // Each chart gets its own copy so later edits in one tab do not change the
                        // properties of other tabs sharing this template.
                        ChartProperties propCopy = new ChartProperties(updatedProperties.getProperties(), updatedProperties.bgSchID);
                        if (updatedProperties.header != null)
                            propCopy.header = new PanelWellHeader(updatedProperties.getHeader(chart.getProperties().header));
                        if (updatedProperties.key != null){
                            propCopy.key = new PanelKey(updatedProperties.getKey());
                        }
                        chart.setProperties(propCopy);                      
                    }
                    // setData and the save run even when nothing changed, so a plain refresh still
                    // rewrites the stored row.
                    chart.setData();
                    ((JScrollPaneChart) jTabbedPaneChart.getSelectedComponent()).refreshView();                        
                    // save
                    String sql = "UPDATE " + sbdb.DBTableName("CHTPREF_BLK") + " set c_prop=" + SB.DBString(chart.getProperties().getProperties()) + 
                            ", header=" + (chart.getProperties().getHeader() == null ? "NULL" : SB.DBString(chart.getProperties().getHeader())) +
                            ", cht_key=" + (chart.getProperties().getKey() == null ? "NULL" : SB.DBString(chart.getProperties().getKey())) +
                            ", sch_id=" + (chart.getProperties().bgSchID > 0 ? chart.getProperties().bgSchID : "NULL") +
                            " WHERE block_id=" + block.getTemplate().getID() + " AND user_id=" + sbdb.getUserID() + " AND well_id=" + parentPanel.well.getWellID();
                    try (Statement stmt = sbdb.getDatabase().createStatement()) {
                        stmt.executeUpdate(sbdb.modQuery(sql));
                        sbdb.commit();
                    }        

                }
                // Runs for every single-block tab, matched or not.
                setChartSizeLabel();
            }
        }
    }
    
    /**
     * Local block properties change
     */
    private void updateBlockProperties() {
        Chart chart = getChart();
        ChartBlock block = null;
        if (chart.getTemplate() != null) {
            int index = 0;
            // index follows both the template's block list and the chart's block list, so the two
            // lists must be in the same order.
            for (Iterator<ChartTemplate.BlockOcc> it = chart.getTemplate().getBlocks().iterator(); it.hasNext(); index++) {
                // Picks the first block occurrence not bound to a fixed well (well ID 0) that is a
                // well block.
                if (it.next().getWellID() == 0 && chart.getBlocks().get(index) instanceof WellBlock) {
                    block = (ChartBlock) chart.getBlocks().get(index);
                    break;
                }
            }
        } else {
            block = chart.getChartBlockSingle();
        }
        // No editable block is treated as impossible: it fails under assertions and is ignored
        // otherwise.
        if (block == null) {
            assert(false);
            return;
        }
        String sql;
        if (chart.getTemplate() == null) {
            // Block-template tabs save to the block preference table under the parent ID when
            // overridden; chart-template tabs save to the chart preference table.
            sql = "UPDATE " + sbdb.DBTableName("CHTPREF_BLK") + " set b_prop=" + SB.DBString(block.getProperties()) + 
                " WHERE block_id=" + (block.getTemplate().getParentID() != null ? block.getTemplate().getParentID() : block.getTemplate().getID()) 
                + " AND user_id=" + sbdb.getUserID() + " AND well_id=" + parentPanel.well.getWellID();
        } else {
            sql = "UPDATE " + sbdb.DBTableName("CHTPREF_CHT") + " set b_prop=" + SB.DBString(block.getProperties()) + 
                " WHERE chart_id=" + chart.getTemplate().getID() 
                + " AND user_id=" + sbdb.getUserID() + " AND well_id=" + parentPanel.well.getWellID();
        }
        try (Statement stmt = sbdb.getDatabase().createStatement()) {
            stmt.executeUpdate(sbdb.modQuery(sql));
            sbdb.commit();
        } catch (SQLException e) {
            SbugsExceptionHandler.showStackError(e, parent);
        }
    }
    
    void hideBlockPropertiesDialog() {
        jDialogBlockProperties.setVisible(false);
    }
    
    private void jButtonChartPropertiesActionPerformed(java.awt.event.ActionEvent evt) {
        chartProperties();
    }

    /**
     * Refreshes the toolbar state for the selected tab.
     */
    void stateChanged() {
        jTabbedPaneChartStateChanged(null);
    }
    
    private void undoRedoVisible(boolean visible) {
        jButtonUndo.setVisible(visible);
        jButtonRedo.setVisible(visible);
        jSeparatorUndoRedo.setVisible(visible);
        // Tooltips are refreshed whenever visibility changes so they match the current undo state.
        setUndoTooltips();
    }
    
    private void jTabbedPaneChartStateChanged(javax.swing.event.ChangeEvent evt) {                                              

        jLabelInfo.setText(null);
        // No toolbar refresh during startup, when the tabs are still being built.
        if (parentPanel.inStartup) {
            return;
        }
        // The user is asked about loading the default version at most once, whatever the answer.
        if (parentPanel.getInterp() == null && askVersion) {
            int opt = JOptionPane.showConfirmDialog(parentPanel, "No version loaded. Do you want to load the default version?", "Version", JOptionPane.YES_NO_OPTION);
            if (opt == JOptionPane.YES_OPTION) {
                parentPanel.selectDefaultVersion();
            }
            askVersion = false;
        }        
        
        if (jTabbedPaneChart.getSelectedComponent() == jScrollPaneAHD) {
            Integer popularScale = null;
            // The most popular scale is only taken when the AHD chart has no blocks yet, i.e. on
            // its first build; it must be read before initChart, which fills the blocks.
            if (jScrollPaneAHD.getChart().getBlocks().isEmpty()) {
                popularScale = getMostPopularScale();
            }
            ahdChartJPanel.initChart(true, null);
            if (popularScale != null) {
                ((ChartBlock) ahdChartJPanel.chart.getBlockSingle()).setScale(popularScale);
            }
        }
        jToggleButtonFreezeHeader.setSelected(((JScrollPaneChart) jTabbedPaneChart.getSelectedComponent()).hasHeader());
        jToggleButtonFreezeRowHeader.setSelected(((JScrollPaneChart) jTabbedPaneChart.getSelectedComponent()).hasRowHeader());
        jToggleButtonXHairs.setSelected(((JScrollPaneChart) jTabbedPaneChart.getSelectedComponent()).showingXHairs());
        jToggleButtonMagnifier.setSelected(((JScrollPaneChart)jTabbedPaneChart.getSelectedComponent()).hasMagnifier());
        jButtonEditChartTemplate.setVisible(jTabbedPaneChart.getSelectedComponent() != jScrollPaneAHD);
        jButtonBlockProperties.setEnabled(jTabbedPaneChart.getSelectedComponent() != jScrollPaneAHD);
        jButtonAHDtoTemplate.setVisible(jTabbedPaneChart.getSelectedComponent() == jScrollPaneAHD);
        jButtonTabToChart.setVisible(jTabbedPaneChart.getSelectedComponent() != jScrollPaneAHD);
        jButtonTemplateToAHD.setVisible(jTabbedPaneChart.getSelectedComponent() == jScrollPaneAHD);
        checkTabToBlockTemplateButtonVisibility();
        checkSelectedTabStatus();
        setChartSizeLabel();
        // An open block properties dialog is reloaded so it shows the newly selected tab.
        if (jDialogBlockProperties.isVisible()) {
            blockProperties();
        }
    }
    
    private void checkSelectedTabStatus() {
        boolean tabIsUnsaved = false;
        JScrollPaneChart scrollPane = (JScrollPaneChart) jTabbedPaneChart.getSelectedComponent();
        if (scrollPane != jScrollPaneAHD) {
            ChartBlock block = scrollPane.getChart().getChartBlockSingle();
            if (block != null && block.hasLocalChanges()) {
                tabIsUnsaved = true;
            }
        }
        jButtonSaveTemplateChanges.setVisible(tabIsUnsaved);
        jSeparatorSaveDecoupledBlock.setVisible(tabIsUnsaved);
        // The tab title is only updated for single-block tabs, whose tab component is assumed to
        // be a TabTitle.
        if (scrollPane != jScrollPaneAHD && scrollPane.getChart().getBlockSingle() != null) {
            TabTitle tabTitle = (TabTitle) jTabbedPaneChart.getTabComponentAt(jTabbedPaneChart.getSelectedIndex());
            // The title is marked unsaved while the block has local changes not yet saved to its
            // template.
            tabTitle.saved = !tabIsUnsaved;
            tabTitle.setTitle(scrollPane.getChart().getBlockSingle().getTemplate());
            jTabbedPaneChart.setTitleAt(jTabbedPaneChart.getSelectedIndex(), scrollPane.getChart().getBlockSingle().getTemplate().getName());
        }
    }
    
    private void checkTabToBlockTemplateButtonVisibility() {
        boolean isOverriddenTab = false;
        if (jTabbedPaneChart.getSelectedComponent() != jScrollPaneAHD) {
            if (((JScrollPaneChart) jTabbedPaneChart.getSelectedComponent()).getChart().getBlockSingle() != null) {
                // A tab whose template has a parent ID is an override of another template, which
                // enables the button to go back to the block template.
                isOverriddenTab = ((JScrollPaneChart) jTabbedPaneChart.getSelectedComponent()).getChart().getBlockSingle().getTemplate().getParentID() != null;
            }
        }
        jButtonTabToBlockTemplate.setVisible(isOverriddenTab);
    }
    
    private Integer getMostPopularScale() {
        HashMap<Integer, Integer> modeScale = new HashMap<>();
        // Tab 0 is skipped, so only tabs from index 1 on are counted; the AHD pane is also
        // excluded by identity in case it sits at a later index.
        for (int i = 1; i < jTabbedPaneChart.getTabCount(); i++) {
            JScrollPaneChart comp = (JScrollPaneChart) jTabbedPaneChart.getComponentAt(i);
            if (comp != jScrollPaneAHD) {
                if (comp.getChart().getTemplate() == null && comp.getChart().getBlockSingle() != null) {
                    // The scale is truncated to int before counting, so 500.4 and 500.9 fall into
                    // the same bucket.
                    int scale =  (int) comp.getChart().getChartBlockSingle().getScale();
                    modeScale.put(scale, modeScale.get(scale) != null ? modeScale.get(scale) + 1 : 1);
                }
            }
        }
        Integer mostPopularScale = null;
        for (Map.Entry<Integer, Integer> e : modeScale.entrySet()) {
            // Ties keep whichever scale the HashMap iterates first, so with two scales of equal
            // count the result is not tied to tab order. Example: scales 500, 500, 1000 give 500;
            // 500, 1000 may give either. Returns null when no single-block tab exists.
            if (mostPopularScale == null || e.getValue() > modeScale.get(mostPopularScale)) {
                mostPopularScale = e.getKey();
            }
        }
        return mostPopularScale;
    }
    
    private List<Chart> getTemplateTabCharts() {
        List<Chart> charts = new LinkedList<>();
        // Tab 0 is skipped, like in getMostPopularScale; the AHD pane is excluded wherever it
        // sits.
        for (int i = 1; i < jTabbedPaneChart.getTabCount(); i++) {
            JScrollPaneChart comp = (JScrollPaneChart) jTabbedPaneChart.getComponentAt(i);
            if (comp != jScrollPaneAHD) {
                charts.add(comp.getChart());
            }
        }
        return charts;
    }

    @Override
    public void zoom(boolean in) {
        JScrollPaneChart scrollPane = (JScrollPaneChart) jTabbedPaneChart.getSelectedComponent();
        scrollPane.zoom(in);
    }
    
    private void jButtonChartZoomInActionPerformed(java.awt.event.ActionEvent evt) {                                                   
        zoom(true);
    }                                                  

    private void jButtonChartZoomOutActionPerformed(java.awt.event.ActionEvent evt) {                                                    
        zoom(false);
    }                                                   

    private void jMenuItemDAAddNodeActionPerformed(java.awt.event.ActionEvent evt) {                                               
        addDeleteLOCNode(true);
    }//GEN-LAST:event_jMenuItemDAAddNodeActionPerformed

    private void jMenuItemDADeleteNodeActionPerformed(java.awt.event.ActionEvent evt) {                                                  
        addDeleteLOCNode(false);
    }//GEN-LAST:event_jMenuItemDADeleteNodeActionPerformed
}
