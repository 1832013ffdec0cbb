package rensaza;
import javax.swing.GroupLayout;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import jsbchart.core.ChartContainer;
import jsbchart.core.TemplatedBlockListener;
import rensaza.chart.properties.BlockPropertiesTableModel;
import rensaza.chart.properties.PropertiesTable;
import model3.WellInterp;

/**
 * Swing panel that hosts the chart tabs, their toolbars and the right-click popup menu, and acts
 * as the chart container and block listener for them.
 */
public class JPanelCharts extends javax.swing.JPanel implements ChartActions, ChartContainer, TemplatedBlockListener, java.awt.dnd.DragGestureListener {
    private final BlockPropertiesTableModel bpModel;

    private javax.swing.JButton jButtonAHDpanelDelete;
    private javax.swing.JButton jButtonAHDpanelLeft;
    private javax.swing.JButton jButtonAHDpanelRight;
    javax.swing.JButton jButtonAHDtoTemplate;
    private javax.swing.JButton jButtonBlockProperties;
    private javax.swing.JButton jButtonChartProperties;
    private javax.swing.JButton jButtonChartZoomIn;
    private javax.swing.JButton jButtonChartZoomOut;
    private javax.swing.JButton jButtonEditChartTemplate;
    private javax.swing.JButton jButtonOpenChart;
    private javax.swing.JButton jButtonRedo;
    private javax.swing.JButton jButtonSaveTemplateChanges;
    private javax.swing.JButton jButtonTabToBlockTemplate;
    private javax.swing.JButton jButtonTabToChart;
    private javax.swing.JButton jButtonTemplateToAHD;
    private javax.swing.JButton jButtonUndo;
    private javax.swing.JComboBox<WellInterp> jComboBoxVersion;
    private javax.swing.JDialog jDialogBlockProperties;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabelInfo;
    private javax.swing.JMenu jMenuBnd;
    private javax.swing.JMenuItem jMenuItemAHDAddComment;
    private javax.swing.JMenuItem jMenuItemAHDAddSample;
    private javax.swing.JMenuItem jMenuItemAHDAnalysis;
    private javax.swing.JMenuItem jMenuItemAHDCopyText;
    private javax.swing.JMenuItem jMenuItemAHDDeleteObject;
    private javax.swing.JMenuItem jMenuItemAHDEventEdit;
    private javax.swing.JMenuItem jMenuItemAHDEventPick;
    private javax.swing.JMenuItem jMenuItemAHDLithFill;
    private javax.swing.JMenuItem jMenuItemAHDLithPalette;
    private javax.swing.JMenuItem jMenuItemAHDLithUpdate;
    private javax.swing.JMenuItem jMenuItemAHDPanelProperties;
    private javax.swing.JMenuItem jMenuItemAHDPanelPropertiesReset;
    private javax.swing.JMenuItem jMenuItemAHDPanelSaveAsTemplate;
    private javax.swing.JMenuItem jMenuItemAHDPanelSelectTemplate;
    private javax.swing.JMenuItem jMenuItemAHDSavePanelTaxon;
    private javax.swing.JMenuItem jMenuItemAHDSurfaceUsage;
    private javax.swing.JMenuItem jMenuItemAHDsnap;
    private javax.swing.JMenuItem jMenuItemAHDtoolbar;
    private javax.swing.JMenuItem jMenuItemConfident;
    private javax.swing.JMenuItem jMenuItemDAAddLOC;
    private javax.swing.JMenuItem jMenuItemDAAddNode;
    private javax.swing.JMenuItem jMenuItemDAAddWellEvent;
    private javax.swing.JMenuItem jMenuItemDADeleteNode;
    private javax.swing.JMenuItem jMenuItemDADeriveLOC;
    private javax.swing.JMenuItem jMenuItemDADeriveStrat;
    private javax.swing.JMenuItem jMenuItemDAEditEvent;
    private javax.swing.JMenuItem jMenuItemDAEventUsage;
    private javax.swing.JMenuItem jMenuItemDAGoToAnalysis;
    private javax.swing.JMenuItem jMenuItemDAMigrateComposite;
    private javax.swing.JMenuItem jMenuItemDASnapNode;
    private javax.swing.JMenuItem jMenuItemDepthAgeAddToComposite;
    private javax.swing.JMenuItem jMenuItemLOCFault;
    private javax.swing.JMenuItem jMenuItemLOCPoss;
    private javax.swing.JMenuItem jMenuItemLOCProb;
    private javax.swing.JMenuItem jMenuItemLOCQFault;
    private javax.swing.JMenuItem jMenuItemLOCQuncf;
    private javax.swing.JMenuItem jMenuItemLOCRFault;
    private javax.swing.JMenuItem jMenuItemLOCUncf;
    private javax.swing.JMenuItem jMenuItemVSAddPoint;
    private javax.swing.JMenuItem jMenuItemVSClearProjection;
    private javax.swing.JMenuItem jMenuItemVSExtendUnit;
    private javax.swing.JMenuItem jMenuItemVSProjectPath;
    private javax.swing.JPopupMenu jPopupMenuAHD;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JToolBar.Separator jSeparator3;
    private javax.swing.JToolBar.Separator jSeparator5;
    private javax.swing.JPopupMenu.Separator jSeparatorAHD;
    private javax.swing.JPopupMenu.Separator jSeparatorAHDmove;
    private javax.swing.JPopupMenu.Separator jSeparatorDA1;
    private javax.swing.JPopupMenu.Separator jSeparatorDA2;
    private javax.swing.JPopupMenu.Separator jSeparatorDA3;
    private javax.swing.JPopupMenu.Separator jSeparatorDepthAgeAddToComposite;
    private javax.swing.JPopupMenu.Separator jSeparatorPanelProperties;
    private javax.swing.JToolBar.Separator jSeparatorSaveDecoupledBlock;
    private javax.swing.JToolBar.Separator jSeparatorUndoRedo;
    private javax.swing.JPopupMenu.Separator jSeparatorVS;
    private javax.swing.JTabbedPane jTabbedPaneChart;
    private javax.swing.JTable jTableBlockProperties;
    private javax.swing.JToggleButton jToggleButtonFreezeHeader;
    private javax.swing.JToggleButton jToggleButtonFreezeRowHeader;
    private javax.swing.JToggleButton jToggleButtonMagnifier;
    private javax.swing.JToggleButton jToggleButtonXHairs;
    private javax.swing.JToolBar jToolBarAHD;
    private javax.swing.JToolBar jToolBarChartInfo;
    private javax.swing.JToolBar jToolBarMain;

    /**
     * Builds every component, wires each action listener to its handler method and lays out the
     * panel. Creation order does not matter, but the add() order sets the order of items in the
     * popup menu and toolbars.
     */
    private void initComponents() {

        jPopupMenuAHD = new javax.swing.JPopupMenu();
        jMenuItemAHDEventPick = new javax.swing.JMenuItem();
        jMenuItemAHDEventEdit = new javax.swing.JMenuItem();
        jMenuItemAHDAddComment = new javax.swing.JMenuItem();
        jMenuItemAHDAnalysis = new javax.swing.JMenuItem();
        jMenuItemAHDSurfaceUsage = new javax.swing.JMenuItem();
        jMenuItemAHDSavePanelTaxon = new javax.swing.JMenuItem();
        jMenuItemAHDDeleteObject = new javax.swing.JMenuItem();
        jMenuItemAHDCopyText = new javax.swing.JMenuItem();
        jMenuItemAHDLithUpdate = new javax.swing.JMenuItem();
        jMenuItemAHDLithFill = new javax.swing.JMenuItem();
        jMenuItemAHDLithPalette = new javax.swing.JMenuItem();
        jMenuItemDAAddNode = new javax.swing.JMenuItem();
        jMenuItemDADeleteNode = new javax.swing.JMenuItem();
        jMenuItemDASnapNode = new javax.swing.JMenuItem();
        jMenuBnd = new javax.swing.JMenu();
        jMenuItemLOCPoss = new javax.swing.JMenuItem();
        jMenuItemLOCProb = new javax.swing.JMenuItem();
        jMenuItemConfident = new javax.swing.JMenuItem();
        jMenuItemLOCUncf = new javax.swing.JMenuItem();
        jMenuItemLOCQuncf = new javax.swing.JMenuItem();
        jMenuItemLOCFault = new javax.swing.JMenuItem();
        jMenuItemLOCQFault = new javax.swing.JMenuItem();
        jMenuItemLOCRFault = new javax.swing.JMenuItem();
        jSeparatorDA1 = new javax.swing.JPopupMenu.Separator();
        jMenuItemDAAddLOC = new javax.swing.JMenuItem();
        jMenuItemDADeriveLOC = new javax.swing.JMenuItem();
        jMenuItemDADeriveStrat = new javax.swing.JMenuItem();
        jSeparatorDA2 = new javax.swing.JPopupMenu.Separator();
        jMenuItemDAAddWellEvent = new javax.swing.JMenuItem();
        jMenuItemDAEditEvent = new javax.swing.JMenuItem();
        jMenuItemDAGoToAnalysis = new javax.swing.JMenuItem();
        jMenuItemDAEventUsage = new javax.swing.JMenuItem();
        jMenuItemDAMigrateComposite = new javax.swing.JMenuItem();
        jSeparatorDA3 = new javax.swing.JPopupMenu.Separator();
        jMenuItemDepthAgeAddToComposite = new javax.swing.JMenuItem();
        jSeparatorDepthAgeAddToComposite = new javax.swing.JPopupMenu.Separator();
        jMenuItemVSProjectPath = new javax.swing.JMenuItem();
        jMenuItemVSClearProjection = new javax.swing.JMenuItem();
        jMenuItemVSAddPoint = new javax.swing.JMenuItem();
        jMenuItemVSExtendUnit = new javax.swing.JMenuItem();
        jSeparatorVS = new javax.swing.JPopupMenu.Separator();
        jMenuItemAHDAddSample = new javax.swing.JMenuItem();
        jMenuItemAHDsnap = new javax.swing.JMenuItem();
        jSeparatorAHD = new javax.swing.JPopupMenu.Separator();
        jMenuItemAHDtoolbar = new javax.swing.JMenuItem();
        jSeparatorAHDmove = new javax.swing.JPopupMenu.Separator();
        jMenuItemAHDPanelSelectTemplate = new javax.swing.JMenuItem();
        jMenuItemAHDPanelPropertiesReset = new javax.swing.JMenuItem();
        jMenuItemAHDPanelSaveAsTemplate = new javax.swing.JMenuItem();
        jSeparatorPanelProperties = new javax.swing.JPopupMenu.Separator();
        jMenuItemAHDPanelProperties = new javax.swing.JMenuItem();
        jDialogBlockProperties = new javax.swing.JDialog();
        jScrollPane1 = new javax.swing.JScrollPane();
        // Declared as a plain JTable but built as a PropertiesTable, so behaviour added by that
        // subclass applies to the block properties dialog.
        jTableBlockProperties = new PropertiesTable();
        jToolBarAHD = new javax.swing.JToolBar();
        jButtonAHDpanelLeft = new javax.swing.JButton();
        jButtonAHDpanelRight = new javax.swing.JButton();
        jButtonAHDpanelDelete = new javax.swing.JButton();
        jTabbedPaneChart = new javax.swing.JTabbedPane();
        jToolBarChartInfo = new javax.swing.JToolBar();
        jLabelInfo = new javax.swing.JLabel();
        jToolBarMain = new javax.swing.JToolBar();
        jButtonChartZoomIn = new javax.swing.JButton();
        jButtonChartZoomOut = new javax.swing.JButton();
        jToggleButtonFreezeRowHeader = new javax.swing.JToggleButton();
        jToggleButtonFreezeHeader = new javax.swing.JToggleButton();
        jToggleButtonXHairs = new javax.swing.JToggleButton();
        jToggleButtonMagnifier = new javax.swing.JToggleButton();
        jSeparator3 = new javax.swing.JToolBar.Separator();
        jButtonChartProperties = new javax.swing.JButton();
        jButtonBlockProperties = new javax.swing.JButton();
        jSeparatorUndoRedo = new javax.swing.JToolBar.Separator();
        jButtonUndo = new javax.swing.JButton();
        jButtonRedo = new javax.swing.JButton();
        jSeparator5 = new javax.swing.JToolBar.Separator();
        jButtonOpenChart = new javax.swing.JButton();
        jButtonTemplateToAHD = new javax.swing.JButton();
        jButtonAHDtoTemplate = new javax.swing.JButton();
        jButtonTabToChart = new javax.swing.JButton();
        jButtonTabToBlockTemplate = new javax.swing.JButton();
        jButtonEditChartTemplate = new javax.swing.JButton();
        jSeparatorSaveDecoupledBlock = new javax.swing.JToolBar.Separator();
        jButtonSaveTemplateChanges = new javax.swing.JButton();
        jComboBoxVersion = new javax.swing.JComboBox<>();
        jLabel2 = new javax.swing.JLabel();

        // Every popup item below goes into jPopupMenuAHD in this order; separators sit between
        // groups, so moving an item also moves it across those group boundaries.
        jMenuItemAHDEventPick.setText("Pick event at cursor position...");
        jMenuItemAHDEventPick.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemAHDEventPickActionPerformed(evt);
            }
        });
        jPopupMenuAHD.add(jMenuItemAHDEventPick);

        jMenuItemAHDEventEdit.setText("Edit event");
        jMenuItemAHDEventEdit.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemAHDEventEditActionPerformed(evt);
            }
        });
        jPopupMenuAHD.add(jMenuItemAHDEventEdit);

        jMenuItemAHDAddComment.setText("Add/edit comment at cursor position...");
        jMenuItemAHDAddComment.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemAHDAddCommentActionPerformed(evt);
            }
        });
        jPopupMenuAHD.add(jMenuItemAHDAddComment);

        jMenuItemAHDAnalysis.setText("Go to analysis...");
        jMenuItemAHDAnalysis.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemAHDAnalysisActionPerformed(evt);
            }
        });
        jPopupMenuAHD.add(jMenuItemAHDAnalysis);

        jMenuItemAHDSurfaceUsage.setText("Surface usage...");
        jMenuItemAHDSurfaceUsage.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemAHDSurfaceUsageActionPerformed(evt);
            }
        });
        jPopupMenuAHD.add(jMenuItemAHDSurfaceUsage);

        jMenuItemAHDSavePanelTaxon.setText("Save panel data...");
        jMenuItemAHDSavePanelTaxon.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemAHDSavePanelTaxonActionPerformed(evt);
            }
        });
        jPopupMenuAHD.add(jMenuItemAHDSavePanelTaxon);

        jMenuItemAHDDeleteObject.setText("Delete");
        jMenuItemAHDDeleteObject.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemAHDDeleteObjectActionPerformed(evt);
            }
        });
        jPopupMenuAHD.add(jMenuItemAHDDeleteObject);

        jMenuItemAHDCopyText.setText("Copy text");
        jMenuItemAHDCopyText.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemAHDCopyTextActionPerformed(evt);
            }
        });
        jPopupMenuAHD.add(jMenuItemAHDCopyText);

        jMenuItemAHDLithUpdate.setText("Change lithology to");
        jMenuItemAHDLithUpdate.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemAHDLithUpdateActionPerformed(evt);
            }
        });
        jPopupMenuAHD.add(jMenuItemAHDLithUpdate);

        jMenuItemAHDLithFill.setText("Fill lithology");
        jMenuItemAHDLithFill.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemAHDLithFillActionPerformed(evt);
            }
        });
        jPopupMenuAHD.add(jMenuItemAHDLithFill);

        jMenuItemAHDLithPalette.setText("Show lithology palette");
        jMenuItemAHDLithPalette.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemAHDLithPaletteActionPerformed(evt);
            }
        });
        jPopupMenuAHD.add(jMenuItemAHDLithPalette);

        jMenuItemDAAddNode.setText("Add node at current position");
        jMenuItemDAAddNode.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemDAAddNodeActionPerformed(evt);
            }
        });
        jPopupMenuAHD.add(jMenuItemDAAddNode);

        jMenuItemDADeleteNode.setText("Delete node at current position");
        jMenuItemDADeleteNode.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemDADeleteNodeActionPerformed(evt);
            }
        });
        jPopupMenuAHD.add(jMenuItemDADeleteNode);

        jMenuItemDASnapNode.setText("Snap node to event ...");
        jMenuItemDASnapNode.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemDASnapNodeActionPerformed(evt);
            }
        });
        jPopupMenuAHD.add(jMenuItemDASnapNode);

        // Submenu grouping the line-type choices; it is added to the popup only after all eight of
        // its items are attached.
        jMenuBnd.setText("Change line to");

        jMenuItemLOCPoss.setText("Possible");
        jMenuItemLOCPoss.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemLOCPossActionPerformed(evt);
            }
        });
        jMenuBnd.add(jMenuItemLOCPoss);

        jMenuItemLOCProb.setText("Probable");
        jMenuItemLOCProb.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemLOCProbActionPerformed(evt);
            }
        });
        jMenuBnd.add(jMenuItemLOCProb);

        jMenuItemConfident.setText("Confident");
        jMenuItemConfident.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemConfidentActionPerformed(evt);
            }
        });
        jMenuBnd.add(jMenuItemConfident);

        jMenuItemLOCUncf.setText("Unconformity");
        jMenuItemLOCUncf.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemLOCUncfActionPerformed(evt);
            }
        });
        jMenuBnd.add(jMenuItemLOCUncf);

        jMenuItemLOCQuncf.setText("?Unconformity");
        jMenuItemLOCQuncf.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemLOCQuncfActionPerformed(evt);
            }
        });
        jMenuBnd.add(jMenuItemLOCQuncf);

        jMenuItemLOCFault.setText("Fault");
        jMenuItemLOCFault.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemLOCFaultActionPerformed(evt);
            }
        });
        jMenuBnd.add(jMenuItemLOCFault);

        jMenuItemLOCQFault.setText("?Fault");
        jMenuItemLOCQFault.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemLOCQFaultActionPerformed(evt);
            }
        });
        jMenuBnd.add(jMenuItemLOCQFault);

        jMenuItemLOCRFault.setText("Reverse Fault");
        jMenuItemLOCRFault.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemLOCRFaultActionPerformed(evt);
            }
        });
        jMenuBnd.add(jMenuItemLOCRFault);

        jPopupMenuAHD.add(jMenuBnd);
        jPopupMenuAHD.add(jSeparatorDA1);

        jMenuItemDAAddLOC.setText("Add new depth/age curve");
        // The action command is set explicitly, so a handler reading evt.getActionCommand() sees
        // "Add Straight LOC" rather than the menu text.
        jMenuItemDAAddLOC.setActionCommand("Add Straight LOC");
        jMenuItemDAAddLOC.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemDAAddLOCActionPerformed(evt);
            }
        });
        jPopupMenuAHD.add(jMenuItemDAAddLOC);

        jMenuItemDADeriveLOC.setText("Derive depth/age curve from stratigraphy/events");
        jMenuItemDADeriveLOC.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemDADeriveLOCActionPerformed(evt);
            }
        });
        jPopupMenuAHD.add(jMenuItemDADeriveLOC);

        jMenuItemDADeriveStrat.setText("Create zones/intervals/picks from depth/age curve");
        jMenuItemDADeriveStrat.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemDADeriveStratActionPerformed(evt);
            }
        });
        jPopupMenuAHD.add(jMenuItemDADeriveStrat);

        jPopupMenuAHD.add(jSeparatorDA2);

        jMenuItemDAAddWellEvent.setText("Pick well event");
        // These event items start disabled; they stay greyed out until code elsewhere enables
        // them.
        jMenuItemDAAddWellEvent.setEnabled(false);
        jMenuItemDAAddWellEvent.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemDAAddWellEventActionPerformed(evt);
            }
        });
        jPopupMenuAHD.add(jMenuItemDAAddWellEvent);

        jMenuItemDAEditEvent.setText("Edit well event");
        jMenuItemDAEditEvent.setEnabled(false);
        jMenuItemDAEditEvent.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemDAEditEventActionPerformed(evt);
            }
        });
        jPopupMenuAHD.add(jMenuItemDAEditEvent);

        jMenuItemDAGoToAnalysis.setText("Go to occurrence...");
        jMenuItemDAGoToAnalysis.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemDAGoToAnalysisActionPerformed(evt);
            }
        });
        jPopupMenuAHD.add(jMenuItemDAGoToAnalysis);

        jMenuItemDAEventUsage.setText("Event usage...");
        jMenuItemDAEventUsage.setEnabled(false);
        jMenuItemDAEventUsage.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemDAEventUsageActionPerformed(evt);
            }
        });
        jPopupMenuAHD.add(jMenuItemDAEventUsage);

        jMenuItemDAMigrateComposite.setText("Extend event age in composite to curve age");
        jMenuItemDAMigrateComposite.setEnabled(false);
        jMenuItemDAMigrateComposite.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemDAMigrateCompositeActionPerformed(evt);
            }
        });
        jPopupMenuAHD.add(jMenuItemDAMigrateComposite);

        jPopupMenuAHD.add(jSeparatorDA3);

        jMenuItemDepthAgeAddToComposite.setText("Add event to composite");
        jMenuItemDepthAgeAddToComposite.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemDepthAgeAddToCompositeActionPerformed(evt);
            }
        });
        jPopupMenuAHD.add(jMenuItemDepthAgeAddToComposite);

        jPopupMenuAHD.add(jSeparatorDepthAgeAddToComposite);

        jMenuItemVSProjectPath.setText("Project path to here");
        jMenuItemVSProjectPath.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemVSProjectPathActionPerformed(evt);
            }
        });
        jPopupMenuAHD.add(jMenuItemVSProjectPath);

        jMenuItemVSClearProjection.setText("Clear projection");
        jMenuItemVSClearProjection.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemVSClearProjectionActionPerformed(evt);
            }
        });
        jPopupMenuAHD.add(jMenuItemVSClearProjection);

        jMenuItemVSAddPoint.setText("Add this point to deviation survey");
        jMenuItemVSAddPoint.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemVSAddPointActionPerformed(evt);
            }
        });
        jPopupMenuAHD.add(jMenuItemVSAddPoint);

        // This item gets no action listener here, so choosing it does nothing unless a listener is
        // attached elsewhere.
        jMenuItemVSExtendUnit.setText("Extend unit to this sample");
        jPopupMenuAHD.add(jMenuItemVSExtendUnit);

        jPopupMenuAHD.add(jSeparatorVS);

        jMenuItemAHDAddSample.setText("Add sample at current cursor position");
        jMenuItemAHDAddSample.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemAHDAddSampleActionPerformed(evt);
            }
        });
        jPopupMenuAHD.add(jMenuItemAHDAddSample);

        jMenuItemAHDsnap.setText("Snap block depth to panel contents");
        jMenuItemAHDsnap.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemAHDsnapActionPerformed(evt);
            }
        });
        jPopupMenuAHD.add(jMenuItemAHDsnap);

        jPopupMenuAHD.add(jSeparatorAHD);

        // The placeholder text and missing listener mean this item's label and behaviour have to
        // be supplied elsewhere.
        jMenuItemAHDtoolbar.setText("jMenuItem1");
        jPopupMenuAHD.add(jMenuItemAHDtoolbar);

        jPopupMenuAHD.add(jSeparatorAHDmove);

        jMenuItemAHDPanelSelectTemplate.setText("Select panel template...");
        jMenuItemAHDPanelSelectTemplate.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemAHDPanelSelectTemplateActionPerformed(evt);
            }
        });
        jPopupMenuAHD.add(jMenuItemAHDPanelSelectTemplate);

        jMenuItemAHDPanelPropertiesReset.setText("Restore default panel template");
        jMenuItemAHDPanelPropertiesReset.setToolTipText("");
        jMenuItemAHDPanelPropertiesReset.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemAHDPanelPropertiesResetActionPerformed(evt);
            }
        });
        jPopupMenuAHD.add(jMenuItemAHDPanelPropertiesReset);

        jMenuItemAHDPanelSaveAsTemplate.setText("Save local panel properties as new panel template...");
        jMenuItemAHDPanelSaveAsTemplate.setToolTipText("");
        jMenuItemAHDPanelSaveAsTemplate.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemAHDPanelSaveAsTemplateActionPerformed(evt);
            }
        });
        jPopupMenuAHD.add(jMenuItemAHDPanelSaveAsTemplate);

        jPopupMenuAHD.add(jSeparatorPanelProperties);

        jMenuItemAHDPanelProperties.setText("Panel properties...");
        jMenuItemAHDPanelProperties.setToolTipText("");
        jMenuItemAHDPanelProperties.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemAHDPanelPropertiesActionPerformed(evt);
            }
        });
        jPopupMenuAHD.add(jMenuItemAHDPanelProperties);

        jDialogBlockProperties.setTitle("Block Properties");
        // Keeps the properties dialog above the chart window, so it stays visible while the user
        // works in the chart.
        jDialogBlockProperties.setAlwaysOnTop(true);
        jDialogBlockProperties.setIconImage(null);

        // bpModel is final and must already be assigned when initComponents runs, so the
        // constructor has to set it first; otherwise the table is given a null model.
        jTableBlockProperties.setModel(bpModel);
        jScrollPane1.setViewportView(jTableBlockProperties);


        GroupLayout jDialogBlockPropertiesLayout = new GroupLayout(jDialogBlockProperties.getContentPane());
        jDialogBlockProperties.getContentPane().setLayout(jDialogBlockPropertiesLayout);
        // The scroll pane fills the dialog in both directions; 300 and 292 are only preferred
        // sizes, and Short.MAX_VALUE lets it grow with the dialog.
        jDialogBlockPropertiesLayout.setHorizontalGroup(jDialogBlockPropertiesLayout.createParallelGroup(
                GroupLayout.Alignment.LEADING
        ).addComponent(
                jScrollPane1,
                GroupLayout.DEFAULT_SIZE,
                300,
                Short.MAX_VALUE
        ));

        jDialogBlockPropertiesLayout.setVerticalGroup(jDialogBlockPropertiesLayout.createParallelGroup(
                GroupLayout.Alignment.LEADING
        ).addComponent(
                jScrollPane1,
                GroupLayout.DEFAULT_SIZE,
                292,
                Short.MAX_VALUE
        ));

        jToolBarAHD.setRollover(true);

        // getResource returns null for a missing file, and new ImageIcon((URL) null) throws, so
        // every icon path here must exist on the classpath or the panel fails to build.
        jButtonAHDpanelLeft.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/movePanelLeft.png"))); // NOI18N
        jButtonAHDpanelLeft.setToolTipText("Move panel left");
        // Toolbar buttons are made non-focusable so that clicking them does not take keyboard
        // focus away from the chart.
        jButtonAHDpanelLeft.setFocusable(false);
        jButtonAHDpanelLeft.setHorizontalTextPosition(SwingConstants.CENTER);
        jButtonAHDpanelLeft.setVerticalTextPosition(SwingConstants.BOTTOM);
        jButtonAHDpanelLeft.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonAHDpanelLeftActionPerformed(evt);
            }
        });
        jToolBarAHD.add(jButtonAHDpanelLeft);

        jButtonAHDpanelRight.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/movePanelRight.png"))); // NOI18N
        jButtonAHDpanelRight.setFocusable(false);
        jButtonAHDpanelRight.setHorizontalTextPosition(SwingConstants.CENTER);
        jButtonAHDpanelRight.setVerticalTextPosition(SwingConstants.BOTTOM);
        jButtonAHDpanelRight.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonAHDpanelRightActionPerformed(evt);
            }
        });
        jToolBarAHD.add(jButtonAHDpanelRight);

        jButtonAHDpanelDelete.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/removePanel.png"))); // NOI18N
        jButtonAHDpanelDelete.setFocusable(false);
        jButtonAHDpanelDelete.setHorizontalTextPosition(SwingConstants.CENTER);
        jButtonAHDpanelDelete.setVerticalTextPosition(SwingConstants.BOTTOM);
        jButtonAHDpanelDelete.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonAHDpanelDeleteActionPerformed(evt);
            }
        });
        jToolBarAHD.add(jButtonAHDpanelDelete);

        // Scroll layout keeps the tabs in a single row however many charts are open, instead of
        // wrapping them onto extra rows.
        jTabbedPaneChart.setTabLayoutPolicy(javax.swing.JTabbedPane.SCROLL_TAB_LAYOUT);
        // Fires each time the selected tab changes, including programmatic selection, so the
        // handler runs when tabs are added or removed as well as on user clicks.
        jTabbedPaneChart.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                jTabbedPaneChartStateChanged(evt);
            }
        });

        jToolBarChartInfo.setBorderPainted(false);

        // Placeholder text; it gives the label a non-zero preferred height before real info text
        // is set.
        jLabelInfo.setText("~~~~~~~~~~~");
        jToolBarChartInfo.add(jLabelInfo);

        jToolBarMain.setRollover(true);

        // The tooltips name keyboard shortcuts, but they are only text; the key bindings are not
        // set up here.
        jButtonChartZoomIn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/ZoomIn24.png"))); // NOI18N
        jButtonChartZoomIn.setToolTipText("Zoom in (CTRL +)");
        jButtonChartZoomIn.setFocusable(false);
        jButtonChartZoomIn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonChartZoomInActionPerformed(evt);
            }
        });
        jToolBarMain.add(jButtonChartZoomIn);

        jButtonChartZoomOut.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/ZoomOut24.png"))); // NOI18N
        jButtonChartZoomOut.setToolTipText("Zoom out (CTRL -)");
        jButtonChartZoomOut.setFocusable(false);
        jButtonChartZoomOut.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonChartZoomOutActionPerformed(evt);
            }
        });
        jToolBarMain.add(jButtonChartZoomOut);

        jToggleButtonFreezeRowHeader.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/FrameSamples_FreezeVPanes.png"))); // NOI18N
        jToggleButtonFreezeRowHeader.setToolTipText("Toggle freeze vertical header");
        jToggleButtonFreezeRowHeader.setFocusable(false);
        jToggleButtonFreezeRowHeader.setHorizontalTextPosition(SwingConstants.CENTER);
        jToggleButtonFreezeRowHeader.setVerticalTextPosition(SwingConstants.BOTTOM);
        jToggleButtonFreezeRowHeader.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jToggleButtonFreezeRowHeaderActionPerformed(evt);
            }
        });
        jToolBarMain.add(jToggleButtonFreezeRowHeader);

        jToggleButtonFreezeHeader.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/FrameSamples_FreezePanes.png"))); // NOI18N
        jToggleButtonFreezeHeader.setToolTipText("Toggle freeze horizontal header");
        jToggleButtonFreezeHeader.setFocusable(false);
        jToggleButtonFreezeHeader.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jToggleButtonFreezeHeaderActionPerformed(evt);
            }
        });
        jToolBarMain.add(jToggleButtonFreezeHeader);

        jToggleButtonXHairs.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/FrameSamples_xHair.png"))); // NOI18N
        jToggleButtonXHairs.setToolTipText("Toggle cross-hair");
        jToggleButtonXHairs.setFocusable(false);
        jToggleButtonXHairs.setHorizontalTextPosition(SwingConstants.CENTER);
        jToggleButtonXHairs.setVerticalTextPosition(SwingConstants.BOTTOM);
        jToggleButtonXHairs.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jToggleButtonXHairsActionPerformed(evt);
            }
        });
        jToolBarMain.add(jToggleButtonXHairs);

        jToggleButtonMagnifier.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/magnifier.png"))); // NOI18N
        // The tooltip only mentions the Q key; no binding for it is made here.
        jToggleButtonMagnifier.setToolTipText("Toggle magnifier (hold down Q)");
        jToggleButtonMagnifier.setFocusable(false);
        jToggleButtonMagnifier.setHorizontalTextPosition(SwingConstants.CENTER);
        jToggleButtonMagnifier.setVerticalTextPosition(SwingConstants.BOTTOM);
        jToggleButtonMagnifier.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jToggleButtonMagnifierActionPerformed(evt);
            }
        });
        jToolBarMain.add(jToggleButtonMagnifier);
        jToolBarMain.add(jSeparator3);

        jButtonChartProperties.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/FrameSamples_ChartProperties.png"))); // NOI18N
        jButtonChartProperties.setToolTipText("Block Layout Properties");
        jButtonChartProperties.setFocusable(false);
        jButtonChartProperties.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonChartPropertiesActionPerformed(evt);
            }
        });
        jToolBarMain.add(jButtonChartProperties);

        jButtonBlockProperties.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/FrameSamples_BlockProperties.png"))); // NOI18N
        jButtonBlockProperties.setToolTipText("Block Properties");
        jButtonBlockProperties.setFocusable(false);
        jButtonBlockProperties.setHorizontalTextPosition(SwingConstants.CENTER);
        jButtonBlockProperties.setVerticalTextPosition(SwingConstants.BOTTOM);
        jButtonBlockProperties.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonBlockPropertiesActionPerformed(evt);
            }
        });
        jToolBarMain.add(jButtonBlockProperties);
        jToolBarMain.add(jSeparatorUndoRedo);

        jButtonUndo.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/undo24.png"))); // NOI18N
        // getUndoTooltip(true) is called twice here; when it returns null the tooltip is just
        // "Undo " with no shortcut hint. It is evaluated only once, at build time, so later undo
        // changes are not reflected unless the tooltip is set again elsewhere.
        jButtonUndo.setToolTipText("Undo " + ((getUndoTooltip(true) != null) ? getUndoTooltip(true) + " (CTRL+Z)" : ""));
        jButtonUndo.setFocusable(false);
        jButtonUndo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonUndoActionPerformed(evt);
            }
        });
        jToolBarMain.add(jButtonUndo);

        jButtonRedo.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/redo24.png"))); // NOI18N
        // Unlike the undo tooltip there is no null check, so a null result shows up as the literal
        // text "Redo null (CTRL + SHIFT + Z)".
        jButtonRedo.setToolTipText("Redo " + getUndoTooltip(false) + " (CTRL + SHIFT + Z)");
        jButtonRedo.setFocusable(false);
        jButtonRedo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonRedoActionPerformed(evt);
            }
        });
        jToolBarMain.add(jButtonRedo);
        jToolBarMain.add(jSeparator5);

        jButtonOpenChart.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/openTemplate24.png"))); // NOI18N
        jButtonOpenChart.setToolTipText("Open template tab...");
        jButtonOpenChart.setFocusable(false);
        jButtonOpenChart.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonOpenChartActionPerformed(evt);
            }
        });
        jToolBarMain.add(jButtonOpenChart);

        jButtonTemplateToAHD.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/FrameSamples_TemplateToAHD.png"))); // NOI18N
        jButtonTemplateToAHD.setToolTipText("Load template into Untemplated tab (for editing)...");
        jButtonTemplateToAHD.setFocusable(false);
        jButtonTemplateToAHD.setHorizontalTextPosition(SwingConstants.CENTER);
        jButtonTemplateToAHD.setVerticalTextPosition(SwingConstants.BOTTOM);
        jButtonTemplateToAHD.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonTemplateToAHDActionPerformed(evt);
            }
        });
        jToolBarMain.add(jButtonTemplateToAHD);

        jButtonAHDtoTemplate.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/FrameSamples_SaveTemplate.png"))); // NOI18N
        jButtonAHDtoTemplate.setToolTipText("Save Untemplated tab to well block template...");
        jButtonAHDtoTemplate.setFocusable(false);
        jButtonAHDtoTemplate.setHorizontalTextPosition(SwingConstants.CENTER);
        jButtonAHDtoTemplate.setVerticalTextPosition(SwingConstants.BOTTOM);
        jButtonAHDtoTemplate.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonAHDtoTemplateActionPerformed(evt);
            }
        });
        jToolBarMain.add(jButtonAHDtoTemplate);

        // Uses the same icon as the AHD-to-template button, so the two look alike and only their
        // tooltips set them apart.
        jButtonTabToChart.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/FrameSamples_SaveTemplate.png"))); // NOI18N
        jButtonTabToChart.setToolTipText("Save a named chart based on this tab...");
        jButtonTabToChart.setFocusable(false);
        jButtonTabToChart.setHorizontalTextPosition(SwingConstants.CENTER);
        jButtonTabToChart.setVerticalTextPosition(SwingConstants.BOTTOM);
        jButtonTabToChart.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonTabToChartActionPerformed(evt);
            }
        });
        jToolBarMain.add(jButtonTabToChart);

        jButtonTabToBlockTemplate.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/FrameSamples_SaveOverrideAsTemplate.png"))); // NOI18N
        jButtonTabToBlockTemplate.setToolTipText("Save override as new block template...");
        jButtonTabToBlockTemplate.setFocusable(false);
        jButtonTabToBlockTemplate.setHorizontalTextPosition(SwingConstants.CENTER);
        jButtonTabToBlockTemplate.setVerticalTextPosition(SwingConstants.BOTTOM);
        jButtonTabToBlockTemplate.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonTabToBlockTemplateActionPerformed(evt);
            }
        });
        jToolBarMain.add(jButtonTabToBlockTemplate);

        jButtonEditChartTemplate.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/FrameSamples_EditTemplate.png"))); // NOI18N
        jButtonEditChartTemplate.setToolTipText("Edit template in Charts module...");
        jButtonEditChartTemplate.setFocusable(false);
        jButtonEditChartTemplate.setHorizontalTextPosition(SwingConstants.CENTER);
        jButtonEditChartTemplate.setVerticalTextPosition(SwingConstants.BOTTOM);
        jButtonEditChartTemplate.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonEditChartTemplateActionPerformed(evt);
            }
        });
        jToolBarMain.add(jButtonEditChartTemplate);
        jToolBarMain.add(jSeparatorSaveDecoupledBlock);

        jButtonSaveTemplateChanges.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/save24.png"))); // NOI18N
        jButtonSaveTemplateChanges.setToolTipText("Save changes to template");
        jButtonSaveTemplateChanges.setFocusable(false);
        jButtonSaveTemplateChanges.setHorizontalTextPosition(SwingConstants.CENTER);
        // A separate rollover icon is set only for the save button; the other buttons rely on the
        // toolbar's rollover border for hover feedback.
        jButtonSaveTemplateChanges.setRolloverIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/save24rollover.png"))); // NOI18N
        jButtonSaveTemplateChanges.setVerticalTextPosition(SwingConstants.BOTTOM);
        jButtonSaveTemplateChanges.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonSaveTemplateChangesActionPerformed(evt);
            }
        });
        jToolBarMain.add(jButtonSaveTemplateChanges);

        // Up to 30 entries show before the version drop-down starts scrolling.
        jComboBoxVersion.setMaximumRowCount(30);
        jComboBoxVersion.setFocusable(false);

        jLabel2.setText("Version:");

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // Horizontally the info bar, the toolbar row and the tab pane share one column between
        // container gaps. The flexible gap pushes the label and the fixed 166-pixel version combo
        // to the right edge.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                        .addContainerGap()
                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                .addComponent(jToolBarChartInfo, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .addGroup(layout.createSequentialGroup()
                                                        .addComponent(jToolBarMain, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                        .addComponent(jLabel2)
                                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                        .addComponent(jComboBoxVersion, GroupLayout.PREFERRED_SIZE, 166, GroupLayout.PREFERRED_SIZE))
                                                .addComponent(jTabbedPaneChart))
                                        .addContainerGap()
                        )
        );
        // Vertically the toolbar and version row come first, then a fixed 7-pixel gap, then the
        // tab pane, which takes all spare height (preferred 591), and the info bar pinned to 20
        // pixels at the bottom.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                                .addComponent(jToolBarMain, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                        .addComponent(jComboBoxVersion, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(jLabel2)))
                                        .addGap(7, 7, 7)
                                        .addComponent(jTabbedPaneChart, GroupLayout.DEFAULT_SIZE, 591, Short.MAX_VALUE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(jToolBarChartInfo, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
        );
    }

}
