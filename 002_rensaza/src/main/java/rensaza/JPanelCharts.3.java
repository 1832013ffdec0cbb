package rensaza;
import java.awt.Component;
import java.awt.Point;
import java.awt.dnd.DragGestureListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.SwingWorker;

import jsbchart.block.BlockProperties;
import jsbchart.block.ChartBlock;
import jsbchart.block.SchemeBlock;
import jsbchart.core.BlockTemplate;
import jsbchart.core.BlockTemplateChildException;
import jsbchart.core.ChartContainer;
import jsbchart.core.ChartTemplate;
import jsbchart.core.TemplatedBlockListener;
import jsbchart.panel.ChartPanel;
import jsbchart.panel.PanelBiocoms;
import jsbchart.panel.PanelBiozones;
import jsbchart.panel.PanelEvents;
import jsbchart.panel.PanelIntLith;
import jsbchart.panel.PanelSQPicks;
import jsbchart.panel.PanelTaxon;
import jsbchart.panel.PanelTaxonGroup;
import jsbchart.panel.PanelWellDepthAge;
import jsbchart.panel.PanelWellVS;
import jsbchart.panel.PanelZones;
import rensaza.userconnect.SbugsExceptionHandler;
import model3.CompositeStandard;
import model3.CompositeStandardEvent;
import model3.IGDScheme;
import model3.LithInterval;
import model3.Lithology;
import model3.SBdb;
import model3.SQPick;
import model3.WellEvent;
import model3.WellInterp;
import util.SBException;
import util.exception.StackError;

public class JPanelCharts extends JPanel
                          implements ChartActions, ChartContainer,
                          TemplatedBlockListener, DragGestureListener {
    final FrameSamples parent;
    final JPanelWell parentPanel;
    final SBdb sbdb;

    private Point popupPoint = null;
    private ChartJPanelAHD ahdChartJPanel;
    private JScrollPaneChart jScrollPaneAHD;

    private static final Logger LOGGER = Logger.getLogger(JPanelCharts.class.getName());

    private JComboBox<WellInterp> jComboBoxVersion;
    private JMenu jMenuBnd;
    private JMenuItem jMenuItemAHDAddComment;
    private JMenuItem jMenuItemAHDAddSample;
    private JMenuItem jMenuItemAHDAnalysis;
    private JMenuItem jMenuItemAHDCopyText;
    private JMenuItem jMenuItemAHDDeleteObject;
    private JMenuItem jMenuItemAHDEventEdit;
    private JMenuItem jMenuItemAHDEventPick;
    private JMenuItem jMenuItemAHDLithFill;
    private JMenuItem jMenuItemAHDLithPalette;
    private JMenuItem jMenuItemAHDLithUpdate;
    private JMenuItem jMenuItemAHDPanelProperties;
    private JMenuItem jMenuItemAHDPanelPropertiesReset;
    private JMenuItem jMenuItemAHDPanelSaveAsTemplate;
    private JMenuItem jMenuItemAHDPanelSelectTemplate;
    private JMenuItem jMenuItemAHDSavePanelTaxon;
    private JMenuItem jMenuItemAHDSurfaceUsage;
    private JMenuItem jMenuItemAHDtoolbar;
    private JMenuItem jMenuItemDAAddLOC;
    private JMenuItem jMenuItemDAAddNode;
    private JMenuItem jMenuItemDAAddWellEvent;
    private JMenuItem jMenuItemDADeleteNode;
    private JMenuItem jMenuItemDADeriveLOC;
    private JMenuItem jMenuItemDADeriveStrat;
    private JMenuItem jMenuItemDAEditEvent;
    private JMenuItem jMenuItemDAEventUsage;
    private JMenuItem jMenuItemDAGoToAnalysis;
    private JMenuItem jMenuItemDAMigrateComposite;
    private JMenuItem jMenuItemDASnapNode;
    private JMenuItem jMenuItemDepthAgeAddToComposite;
    private JMenuItem jMenuItemVSAddPoint;
    private JMenuItem jMenuItemVSClearProjection;
    private JMenuItem jMenuItemVSExtendUnit;
    private JMenuItem jMenuItemVSProjectPath;
    private JPopupMenu jPopupMenuAHD;
    private JPopupMenu.Separator jSeparatorAHD;
    private JPopupMenu.Separator jSeparatorAHDmove;
    private JPopupMenu.Separator jSeparatorDA1;
    private JPopupMenu.Separator jSeparatorDA2;
    private JPopupMenu.Separator jSeparatorDA3;
    private JPopupMenu.Separator jSeparatorDepthAgeAddToComposite;
    private JPopupMenu.Separator jSeparatorPanelProperties;
    private JPopupMenu.Separator jSeparatorVS;
    private JTabbedPane jTabbedPaneChart;


    /**
     * Builds the fixed "Untemplated" tab at index 0, then adds one tab for each saved block
     * template and chart template row for this user and well. The untemplated tab is selected at
     * the end, whatever was added after it.
     */
    private void setupCharts() {
        ahdChartJPanel = new ChartJPanelAHD(this);
        InteractiveChartJPanel chartHeader = new InteractiveChartJPanel(
                                    ahdChartJPanel.chart, this,
                                    ahdChartJPanel.getUndoManager(),
                                    ahdChartJPanel.getUndoSupport());
        jScrollPaneAHD = new JScrollPaneChart(ahdChartJPanel, chartHeader);


        jScrollPaneAHD.setBorder(null);
        jTabbedPaneChart.insertTab("Untemplated", null, jScrollPaneAHD,
                "Untemplated chart", 0);
        jScrollPaneAHD.registerDragRecognizer(this);
        /**
         * Count how often each scale occurs among the loaded tabs
         */
        HashMap<Integer,Integer> modeScale = new HashMap<>();

        String sql =
              "SELECT block_id,b_prop,c_prop,header,cht_key,sch_id FROM "
            + sbdb.DBTableName("CHTPREF_BLK")
            + " WHERE user_id=" + sbdb.getUserID()
            + " AND well_id=" + parentPanel.well.getWellID();
        // Both queries share this one statement, which try-with-resources closes at the end.
        // Running the second query on it closes the first ResultSet, so the block loop must finish
        // before the chart query starts.
        try (Statement stmt = sbdb.getDatabase().createStatement()) {
            ResultSet rs = stmt.executeQuery(sbdb.modQuery(sql));

            while (rs.next()) {
                int blockID = rs.getInt("block_id");
                BlockTemplate templ;
                // If the id refers to a child template, the parent template is loaded in its
                // place. The row's own properties are still applied to that parent.
                try {
                    templ = parent.parent.getChartManager()
                            .getBlockTemplate(blockID);

                } catch (BlockTemplateChildException ex) {
                    LOGGER.log(Level.WARNING,
                            "Caught BlockTemplateChildException (id:{0}) - "
                            + "loading parent instead", ex.getChildTemplateID());
                    templ = parent.parent.getChartManager()
                            .getParentBlockTemplate(blockID);
                }
                String bProp = rs.getString("b_prop");
                String cProp = rs.getString("c_prop");
                String hProp = rs.getString("header");
                String kProp = rs.getString("cht_key");
                int schID = rs.getInt("sch_id");

                // Rows whose template cannot be resolved are skipped silently, and no tab is added
                // for them.
                if (templ != null) {
                    JScrollPaneChart scrollChart = addChartTemplateTab(templ,
                        bProp, cProp, hProp, kProp, schID, false, null);
                    // For block rows, the scale is counted only when a tab was actually created.
                    if (scrollChart != null) {
                        BlockProperties bp = new BlockProperties(bProp);
                        int scale = (int)bp.getScale(0);
                        modeScale.put(scale,
                            modeScale.get(scale) != null ?
                                modeScale.get(scale) + 1 : 1);
                    }
                }
            }

            sql =
                "SELECT chart_id,b_prop FROM "
                + sbdb.DBTableName("CHTPREF_CHT")
                + " WHERE user_id=" + sbdb.getUserID()
                + " AND well_id=" + parentPanel.well.getWellID();
            rs = stmt.executeQuery(sbdb.modQuery(sql));
            while (rs.next()) {
                ChartTemplate templ = parent.parent.getChartManager()
                        .getLoadChartTemplate(rs.getInt("chart_id"));
                String bProp = rs.getString("b_prop");

                // For chart rows, the scale is counted whenever the template resolves, without
                // checking the result of addChartTemplateTab.
                if (templ != null) {
                    addChartTemplateTab(templ, bProp, "", null,
                            null, 0, false, null);
                    BlockProperties bp = new BlockProperties(bProp);
                    int scale = (int)bp.getScale(0);
                    modeScale.put(scale,
                        modeScale.get(scale) != null ?
                            modeScale.get(scale) + 1 : 1);
                }
            }

        } catch (SQLException sqle) {
            SbugsExceptionHandler.showStackError("SQL Error", sqle);
        }

        jTabbedPaneChart.setSelectedIndex(0);
    }

    WellInterp getInterp() { return parentPanel.getInterp(); }

    public char getUnits() { return parentPanel.units; }

    JFrame getParentFrame() { return parent.getParentFrame(this); }

    /**
     * Works on the panel under the last popup point, so it relies on showPopup having set
     * popupPoint. The steps are: pick a scheme, pick a composite standard, confirm replacing any
     * existing curve, then derive and commit. Cancelling any dialog ends the method with nothing
     * changed.
     */
    private void deriveLOC() {
        ChartPanel chartPanel = ((JScrollPaneChart)jTabbedPaneChart
                .getSelectedComponent()).getSelectedPanel(popupPoint);
        if (chartPanel != null && chartPanel instanceof PanelWellDepthAge) {
            String msgTitle = "Derive Depth/Age Curve";
            final PanelWellDepthAge panel = (PanelWellDepthAge)chartPanel;
            try {
                WellInterp wellInterp = parentPanel.well
                    .getInterp(panel.getInterpID(panel.getBlock()));

                if (wellInterp == null) {
                    JOptionPane.showMessageDialog(parent, "No version selected",
                            parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
                    return;
                }

                IGDScheme scheme = panel.getProperties().getScheme();
                if (scheme != null) {
                    int opt = JOptionPane.showConfirmDialog(this,
                            "Use the panel's scheme: '"
                                    + scheme + "'?", msgTitle, JOptionPane.YES_NO_OPTION);

                    // Only an explicit "No" drops the panel's scheme. Closing the dialog keeps it.
                    if (opt == JOptionPane.NO_OPTION) {
                        scheme = null;
                    }
                }
                if (scheme == null) {
                    /**
                     * Get IGD Scheme
                     */
                    DialogSelectIGDType dialog = new DialogSelectIGDType(parent,
                            true, false, false,true, false);
                    dialog.setLocationRelativeTo(parent);
                    dialog.setVisible(true);
                    if (!dialog.isOK()) return;
                    // For this type no scheme list is offered, and scheme stays null when it
                    // reaches deriveLOC.
                    if (dialog.igdType != 20) {
                        List<IGDScheme> igdSchemes =
                                wellInterp.getIGDSchemes(dialog.igdType);
                        // The list is sorted so the selection dialog shows the schemes in their
                        // natural order.
                        Collections.sort(igdSchemes);
                        if (igdSchemes.isEmpty()) {
                            JOptionPane.showMessageDialog(this,
                                "There are no intervals of this type in the current version.",
                                msgTitle, JOptionPane.WARNING_MESSAGE);
                            return;
                        }
                        // A single matching scheme is used directly, without asking.
                        if (igdSchemes.size() == 1) {
                            scheme = igdSchemes.get(0);
                        } else {
                            DialogList<IGDScheme> listDialog = new
                                DialogList<>(parent, true,
                                        "Select Scheme", null, igdSchemes,
                                        true, false);
                            listDialog.setLocationRelativeTo(parent);
                            listDialog.setVisible(true);
                            if (listDialog.getSelection() == null) {
                                return;
                            }
                            scheme = listDialog.getSelection();
                        }
                        if (scheme == null) return;
                    }
                }
                /**
                 * Get CmpStd
                 */
                CompositeStandard cmpStd = panel.getProperties().getCmpStd();
                if (cmpStd == null) {
                    DialogSelectCmpStd dialog = new DialogSelectCmpStd(parent,
                            true, sbdb, true);
                    dialog.setLocationRelativeTo(this);
                    dialog.setVisible(true);
                    if (dialog.selection == null) return;
                    cmpStd = dialog.selection;
                    // Events are loaded only for a standard picked here. A standard taken from the
                    // panel properties is used as it is.
                    cmpStd.loadEvents();
                }

                // The user is asked to confirm only when the existing curve has nodes. A curve
                // with no nodes is deleted without asking before the new one is derived.
                if (wellInterp.getLOC() != null) {
                    if (!wellInterp.getLOC().getNodes().isEmpty()) {
                        if (JOptionPane.showConfirmDialog(parent,
                          "Delete current Depth/Age curve?",  parent.getTitle(),
                          JOptionPane.YES_NO_OPTION, JOptionPane
                          .QUESTION_MESSAGE) != JOptionPane.YES_OPTION)
                            return;
                    }
                    wellInterp.deleteLOC(parentPanel.well.getWellID());
                }
                wellInterp.deriveLOC(scheme, parentPanel.well, cmpStd);

                // The delete and the derive are committed together. If either throws an
                // SQLException, both are rolled back.
                sbdb.commit();
                jTabbedPaneChart.getSelectedComponent().repaint();
            } catch (SQLException e) {
                sbdb.doRollback();
                FrameRensaza.showStackError("Error creating LOC", e, sbdb);
            } catch (SBException sbe) {
                StackError.showStackError("Error creating LOC", sbe);
            } catch (RuntimeException re) {
                StackError.showStackError("", re);
            }
            return;
        }
        JOptionPane.showMessageDialog(parent, "No Depth/Age panel selected", parent.getTitle(),
          JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Select the given version in the version combo box, adding it if it is
     * not listed yet
     */
     void setInterp(WellInterp wellInterp) {
        /**
         * Do nothing if the interp arg isn't valid
         */
        boolean found = false;
        // Membership is tested by identity, not equals, before the argument is validated.
        for (int i = 0; i < jComboBoxVersion.getModel().getSize(); i++)
            if (jComboBoxVersion.getModel().getElementAt(i) == wellInterp) {
                found = true;
                break;
            }
        try {
            if (wellInterp == null) return;
            // This test only matters for null, which the line above already returns on.
            if (!(wellInterp instanceof WellInterp)) return;
            // The version is accepted only if the well returns this same instance for its id. A
            // stale copy with the same id is ignored.
            if (parentPanel.getWell().getInterp(wellInterp.getInterpId())
                    != wellInterp) return;
        } catch (SBException sbe) {
            // A version the well fails to resolve is dropped from the combo box and is not
            // selected.
            jComboBoxVersion.removeItem(wellInterp);
            return;
        }

        if (!found) jComboBoxVersion.addItem(wellInterp);

        jComboBoxVersion.setSelectedItem(wellInterp);
    }

    /**
    * reset the charts to the given version in the background
    * @param interpID
    * @throws SQLException
    * @throws SBException
    */
    private void setChartVersion(final int interpID) throws SQLException, SBException {
        // The reload runs on a SwingWorker thread, so this method returns before the charts are
        // updated. The declared exceptions are never thrown from here.
        SwingWorker<Object,Object> task = new SwingWorker<Object,Object>(){

            @Override
            protected Object doInBackground() {
                // The untemplated chart is reinitialised rather than given the interp id.
                if (ahdChartJPanel.chart != null) {
                    ahdChartJPanel.initChart(true, null);
                }
                for (Component comp : jTabbedPaneChart.getComponents()) {
                  if (comp instanceof JScrollPaneChart) {
                    JScrollPaneChart scrollPaneChart = (JScrollPaneChart)comp;
                    if (scrollPaneChart.getView() instanceof InteractiveChartJPanel) {
                      final InteractiveChartJPanel iChartJPanel =
                              (InteractiveChartJPanel)scrollPaneChart.getView();
                      // Each tab is handled separately, so one tab that fails to load its version
                      // does not stop the remaining tabs.
                      try {
                        iChartJPanel.setVersion(interpID);
                      } catch (SQLException | SBException | RuntimeException e) {
                          SbugsExceptionHandler.showStackError(e, parent);
                      } 
                    }
                  }
                }
                return null;
            }
        };
        task.execute();
    }

    void showPopup(MouseEvent evt) {
        if (!evt.isPopupTrigger()) {
            return;
        }

        // The click point is kept so that menu actions such as deriveLOC can find the panel the
        // menu was opened on.
        popupPoint = evt.getPoint();

        JScrollPaneChart scrollPane =
                (JScrollPaneChart) jTabbedPaneChart.getSelectedComponent();
        ChartPanel panel = scrollPane.getSelectedPanel(evt);
        // Clicks outside any panel show no menu.
        if (panel == null) return;
        Object obj = scrollPane.getObject(evt);

        // Adding a sample is offered only when the block uses the MD scale type.
        jMenuItemAHDAddSample.setVisible(((ChartBlock)panel.getBlock()).getProp().getScaleType()
                == BlockProperties.ScaleType.MD);

        // Set visible the jMenuItemAHDEventPick if PanelTaxonGroup is clicked
        boolean isTaxonPanel = panel instanceof PanelTaxonGroup;
        jMenuItemAHDEventPick.setVisible(isTaxonPanel && obj instanceof PanelTaxon.PanelTaxonObject);
        jMenuItemAHDEventEdit.setVisible(isTaxonPanel && obj instanceof PanelTaxon.PanelTaxonObject);
        jMenuItemAHDAddComment.setVisible(isTaxonPanel && obj instanceof PanelTaxon.PanelTaxonObject);
        jMenuItemAHDAnalysis.setVisible(isTaxonPanel && obj instanceof PanelTaxon.PanelTaxonObject
                && ((PanelTaxon.PanelTaxonObject)obj).getSmpdtl() != null);
        jMenuItemAHDSavePanelTaxon.setVisible(isTaxonPanel);

        // Set visible the jMenuItemAHDDeleteObject if LithInterval or Biocom is clicked
        boolean delete = (obj != null) &&
            (panel instanceof PanelIntLith || panel instanceof PanelBiocoms);
        if (delete) {
            String objString = "Delete '" + obj + "'";
            // Long labels are cut to 30 characters and the quote is closed again. For example, a
            // 40-character label becomes its first 30 characters, trimmed, followed by "...'".
            if (objString.length() > 30)
                objString = objString.substring(0,30).trim() + "...'";
            jMenuItemAHDDeleteObject.setText(objString);
        }
        jMenuItemAHDDeleteObject.setVisible(delete);

        // Set visible the jMenuItemAHDCopyText if object is Biocom, Event, Zone or Biozone
        boolean copyText = (obj != null) &&
            (panel instanceof PanelBiocoms || panel instanceof PanelEvents
                    || panel instanceof PanelZones || panel instanceof PanelBiozones);
        jMenuItemAHDCopyText.setVisible(copyText);

        // Set up for lithology palette
        jMenuItemAHDLithPalette.setVisible((panel instanceof PanelIntLith) &&
            (parent.getLithPalette() == null));

        // Determine which lithology to use, if any
        jMenuItemAHDLithFill.setVisible((panel instanceof PanelIntLith) &&
                (parent.getLithPalette() != null) &&
                (getSelectedLithology() != null) && !getSelectedLithology().isQual());
        // The update item is shown only over a lith interval while a non-qualitative lithology is
        // selected in the palette. The palette may be absent, in which case the selection is null.
        if ( panel instanceof PanelIntLith && obj instanceof LithInterval &&
             getSelectedLithology() != null && getSelectedLithology() != null &&
             !getSelectedLithology().isQual()) {
            jMenuItemAHDLithUpdate.setText("Change lithology to " +
                getSelectedLithology());
            jMenuItemAHDLithUpdate.setVisible(true);
        } else
            jMenuItemAHDLithUpdate.setVisible(false);

        // Get visibility of DepthAge panel popup menu items
        // Only show DA popup items if the panel is interactive and not over a scheme block
        boolean showDA = (panel instanceof PanelWellDepthAge) &&
                ((PanelWellDepthAge)panel).interactive() && !(obj instanceof SchemeBlock);
        jMenuItemDAAddNode.setVisible(showDA);
        jMenuItemDADeleteNode.setVisible(showDA);
        jMenuItemDASnapNode.setVisible(showDA);
        jMenuBnd.setVisible(showDA);
        if (showDA) {
            // A node counts as hit only when it is near the click, scaled by the current zoom.
            // Node-specific actions are disabled when no node is hit, but they stay visible.
            Point2D.Float pInPanel = scrollPane.getPointInPanel(popupPoint);
            boolean onNode = ((PanelWellDepthAge) panel)
                .getLOCorigin(pInPanel.x, pInPanel.y, scrollPane.getZoom())
                != null;
            jMenuBnd.setEnabled(onNode);
            jMenuItemDADeleteNode.setEnabled(onNode);
            jMenuItemDASnapNode.setEnabled(onNode);
            jMenuItemDAAddNode.setText( onNode
                ? "Edit node" : "Add node at current position");
        }
        jSeparatorDA1.setVisible(showDA);
        jMenuItemDAAddLOC.setVisible(showDA);
        jMenuItemDADeriveStrat.setVisible(showDA);
        jMenuItemDADeriveLOC.setVisible(showDA);
        jSeparatorDA2.setVisible(showDA);
        jMenuItemDAEditEvent.setVisible(showDA);
        // The event items stay visible for every depth/age panel and are enabled only for the
        // matching object type.
        jMenuItemDAEditEvent.setEnabled(obj instanceof WellEvent);
        jMenuItemDAMigrateComposite.setVisible(showDA);
        jMenuItemDAMigrateComposite.setEnabled(obj instanceof WellEvent);
        jMenuItemDAEventUsage.setVisible(showDA);
        jMenuItemDAEventUsage.setEnabled(obj instanceof WellEvent ||
            obj instanceof CompositeStandardEvent);
        jMenuItemDAAddWellEvent.setVisible(showDA);
        jMenuItemDAAddWellEvent.setEnabled
            (obj instanceof CompositeStandardEvent);
        jMenuItemDAGoToAnalysis.setVisible(showDA);
        jMenuItemDAGoToAnalysis.setEnabled(obj instanceof CompositeStandardEvent
                || obj instanceof WellEvent);
        jMenuItemDepthAgeAddToComposite.setVisible(showDA);
        jMenuItemDepthAgeAddToComposite.setEnabled(obj instanceof WellEvent);
        jSeparatorDA3.setVisible(showDA);

        //Set add event to composite prop visible only if PanelEvents and a WellEvent
        jMenuItemDepthAgeAddToComposite.setVisible((panel instanceof PanelEvents) && (obj instanceof WellEvent));
        jSeparatorDepthAgeAddToComposite.setVisible((panel instanceof PanelEvents) && (obj instanceof WellEvent));

        //Set VS Panel menu items visible when a PanelWellVS is selected
        boolean isVsPanel = panel instanceof PanelWellVS;
        jMenuItemVSProjectPath.setVisible(isVsPanel);
        // Projection items need an existing predicted point on the VS panel.
        jMenuItemVSClearProjection.setVisible(isVsPanel && ((PanelWellVS)panel).getPredictPoint() != null);
        jMenuItemVSAddPoint.setVisible(isVsPanel && ((PanelWellVS)panel).getPredictPoint() != null);
        // The extend-unit item is always hidden.
        jMenuItemVSExtendUnit.setVisible(false);
        jSeparatorVS.setVisible(isVsPanel);

        //Show surface usage when an SQPick in a PanelSQPicks is selected
        if (panel instanceof PanelSQPicks && obj instanceof SQPick) {
            jMenuItemAHDSurfaceUsage.setVisible(true);
        } else {
            jMenuItemAHDSurfaceUsage.setVisible(false);
        }

        // Panel properties
        boolean isStandardChart = scrollPane == jScrollPaneAHD;
        try {
            // This is a reference comparison. Properties count as changed whenever the panel holds
            // a different object from its template's, even if the values are equal.
            boolean propertiesChanged = panel.getProperties() !=
                    parent.parent.getChartManager()
                    .getPanelTemplate(panel.getTemplateID()).getProperties();
            jMenuItemAHDPanelPropertiesReset.setVisible(propertiesChanged);
            jMenuItemAHDPanelSaveAsTemplate.setVisible(isStandardChart && propertiesChanged);

        } catch (SQLException | SBException sql) {
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
        }

        jSeparatorAHD.setVisible(isStandardChart);
        jSeparatorAHDmove.setVisible(isStandardChart);
        jMenuItemAHDtoolbar.setVisible(isStandardChart);
        jMenuItemAHDPanelSelectTemplate.setVisible(isStandardChart);

        // Only show the panel properties menu item if AHD or there is only one block in this panel
        boolean panelPropertiesVisible = isStandardChart ||
                scrollPane.getChart().getBlockSingle() != null;
        jMenuItemAHDPanelProperties.setVisible(panelPropertiesVisible);
        jSeparatorPanelProperties.setVisible(panelPropertiesVisible);

        jPopupMenuAHD.show(evt.getComponent(), evt.getX(), evt.getY());

    }

    /**
     * Returns null when no lithology palette is open.
     */
    private Lithology getSelectedLithology() {
        if (parent.getLithPalette() != null)
            return parent.getLithPalette().getSelectedLithology();
        return null;
    }

}
