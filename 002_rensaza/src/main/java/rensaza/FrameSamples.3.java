package rensaza;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import jsbchart.core.Chart;
import rensaza.util.SBFrame;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class FrameSamples extends SBFrame {
    private ButtonGroup buttonGroupBiocommTaxaOptions;
    private ButtonGroup buttonGroupClick;
    private ButtonGroup buttonGroupMode;
    private ButtonGroup buttonGroupPickMode;
    private ButtonGroup buttonGroupPicklist;
    private ButtonGroup buttonGroupWellTabTitles;
    private final ChartJPanel schemeChartJPanel = new ChartJPanel(new Chart());
    private JTabbedPaneWell jTabbedPaneWell;
    private JButton jButtonEditSchemeChart;
    private JButton jButtonSchemePanelProperites;
    private JButton jButtonSchemeZoomIn;
    private JButton jButtonSchemeZoomOut;
    private JButton jButtonSelectSchemePanel;
    private JCheckBoxMenuItem jCheckBoxMenuItemAutoFlagCvRw;
    private JCheckBoxMenuItem jCheckBoxMenuItemExcludeRwCvTotals;
    private JCheckBoxMenuItem jCheckBoxMenuItemGrainSize;
    private JCheckBoxMenuItem jCheckBoxMenuItemOccSound;
    private JCheckBoxMenuItem jCheckBoxMenuItemOverlayOnTop;
    private JCheckBoxMenuItem jCheckBoxMenuItemPickAuthor;
    private JCheckBoxMenuItem jCheckBoxMenuItemPickCat;
    private JCheckBoxMenuItem jCheckBoxMenuItemPickCode;
    private JCheckBoxMenuItem jCheckBoxMenuItemShowOccPopup;
    private JCheckBoxMenuItem jCheckBoxMenuItemTotaliser;
    private JMenu jMenu2;
    private JMenu jMenu3;
    private JMenu jMenu5;
    private JMenu jMenu6;
    private JMenuBar jMenuBar1;
    private JMenu jMenuFile;
    private JMenu jMenuHelp;
    private JMenuItem jMenuItemAbnSchemes;
    private JMenuItem jMenuItemAnalysesWeight;
    private JMenuItem jMenuItemAnlysesMerge;
    private JMenuItem jMenuItemChartExportSBG;
    private JMenuItem jMenuItemClear;
    private JMenuItem jMenuItemClearSelection;
    private JMenuItem jMenuItemCloseWell;
    private JMenuItem jMenuItemCreateVoiceRecognitionFile;
    private JMenuItem jMenuItemDetachChart;
    private JMenuItem jMenuItemDetachPdf;
    private JMenuItem jMenuItemDetachWell;
    private JMenuItem jMenuItemExit;
    private JMenuItem jMenuItemExportChartHelp;
    private JMenuItem jMenuItemExportHTML;
    private JMenuItem jMenuItemExportRastor;
    private JMenuItem jMenuItemExportVector;
    private JMenuItem jMenuItemHelpAnalyses;
    private JMenuItem jMenuItemHelpHome;
    private JMenuItem jMenuItemHelpInterp;
    private JMenuItem jMenuItemHelpMenu;
    private JMenuItem jMenuItemHelpOccurrences;
    private JMenuItem jMenuItemHelpOverlays;
    private JMenuItem jMenuItemHelpPicklist;
    private JMenuItem jMenuItemHelpSamples;
    private JMenuItem jMenuItemHelpSchemes;
    private JMenuItem jMenuItemHelpchart;
    private JMenuItem jMenuItemInsertGroup;
    private JMenuItem jMenuItemInsertTaxa;
    private JMenuItem jMenuItemInsertWellOutcrop;
    private JMenuItem jMenuItemMultiplier;
    private JMenuItem jMenuItemNewOverlay;
    private JMenuItem jMenuItemNumericCode;
    private JMenuItem jMenuItemOpenOverlay;
    private JMenuItem jMenuItemOpenProject;
    private JMenuItem jMenuItemOpenTemplateAll;
    private JMenuItem jMenuItemOpenWellIInWells;
    private JMenuItem jMenuItemOverlayEdit;
    private JMenuItem jMenuItemOverlayWeb;
    private JMenuItem jMenuItemParseSample;
    private JMenuItem jMenuItemPicklistEdit;
    private JMenuItem jMenuItemPicklistHighlighting;
    private JMenuItem jMenuItemPicklistNew;
    private JMenuItem jMenuItemPicklistRemove;
    private JMenuItem jMenuItemPrintAnalyses;
    private JMenuItem jMenuItemPrintChart;
    private JMenuItem jMenuItemPrintScheme;
    private JMenuItem jMenuItemSampleCopy;
    private JMenuItem jMenuItemSampleGenerate;
    private JMenuItem jMenuItemSampleMerge;
    private JMenuItem jMenuItemSampleMergeAll;
    private JMenuItem jMenuItemSampleMove;
    private JMenuItem jMenuItemSaveAsGroup;
    private JMenuItem jMenuItemSaveAsProject;
    private JMenuItem jMenuItemSelectWell;
    private JMenuItem jMenuItemTableDefaults;
    private JMenuItem jMenuItemTableOptions;

    /**
     * Builds the whole frame: well tabs on the left and the schemes chart on the right of a split
     * pane, plus the menu bar. Every item only forwards its event to a named handler, so behaviour
     * changes belong in those handlers. Defaults are set here with setSelected. The frame is sized
     * by pack() at the end, so every component must be added before that call.
     */
    private void initComponents() {
        buttonGroupPicklist = new ButtonGroup();
        buttonGroupBiocommTaxaOptions = new ButtonGroup();
        buttonGroupMode = new ButtonGroup();
        buttonGroupPickMode = new ButtonGroup();
        buttonGroupWellTabTitles = new ButtonGroup();
        buttonGroupClick = new ButtonGroup();
        jSplitPane1 = new JSplitPane();
        // This local variable hides the field of the same name for the rest of the method. It is
        // typed as JTabbedPane, so only JTabbedPane methods can be called through it here. The
        // field receives the same object through a cast, so both names point to one instance. If
        // the construction is changed to another JTabbedPane subclass, the cast on the next line
        // fails at runtime.
        JTabbedPane jTabbedPaneWell = new JTabbedPaneWell();
        // Keeps the field in step with the local. Handlers that read this.jTabbedPaneWell see the
        // same pane that is placed in the split pane below.
        this.jTabbedPaneWell = (JTabbedPaneWell) jTabbedPaneWell;
        jTabbedPaneSchemes = new javax.swing.JTabbedPane();
        jPanelScheme = new javax.swing.JPanel();
        jScrollPaneSchemeChart = new rensaza.chart.component.JScrollPaneChartBase(schemeChartJPanel);
        jToolBarSchemeChart = new javax.swing.JToolBar();
        jButtonSchemeZoomIn = new javax.swing.JButton();
        jButtonSchemeZoomOut = new javax.swing.JButton();
        jSeparator19 = new javax.swing.JToolBar.Separator();
        jButtonSchemePanelProperites = new javax.swing.JButton();
        jSeparator20 = new javax.swing.JToolBar.Separator();
        jButtonSelectSchemePanel = new javax.swing.JButton();
        jButtonEditSchemeChart = new javax.swing.JButton();
        jMenuBar1 = new javax.swing.JMenuBar();
        jMenuFile = new javax.swing.JMenu();
        jMenuItemSelectWell = new javax.swing.JMenuItem();
        jMenuItemOpenProject = new javax.swing.JMenuItem();
        jSeparator4 = new javax.swing.JPopupMenu.Separator();
        jMenuItemOpenWellIInWells = new javax.swing.JMenuItem();
        jSeparator30 = new javax.swing.JPopupMenu.Separator();
        jMenuItemCloseWell = new javax.swing.JMenuItem();
        jMenuItemDetachWell = new javax.swing.JMenuItem();
        jMenuItemDetachChart = new javax.swing.JMenuItem();
        jMenuItemDetachPdf = new javax.swing.JMenuItem();
        jSeparator27 = new javax.swing.JPopupMenu.Separator();
        jMenuItemSaveAsProject = new javax.swing.JMenuItem();
        jMenuItemOpenTemplateAll = new javax.swing.JMenuItem();
        jSeparator5 = new javax.swing.JPopupMenu.Separator();
        jMenuPrint = new javax.swing.JMenu();
        jMenuItemPrintChart = new javax.swing.JMenuItem();
        jMenuItemPrintScheme = new javax.swing.JMenuItem();
        jMenuItemPrintAnalyses = new javax.swing.JMenuItem();
        jMenu6 = new javax.swing.JMenu();
        jMenuItemExportVector = new javax.swing.JMenuItem();
        jMenuItemExportRastor = new javax.swing.JMenuItem();
        jSeparator26 = new javax.swing.JPopupMenu.Separator();
        jMenuItemChartExportSBG = new javax.swing.JMenuItem();
        jMenuItemExportHTML = new javax.swing.JMenuItem();
        jSeparator21 = new javax.swing.JPopupMenu.Separator();
        jMenuItemExportChartHelp = new javax.swing.JMenuItem();
        jSeparator6 = new javax.swing.JPopupMenu.Separator();
        jMenuOverlay = new javax.swing.JMenu();
        jMenuItemOpenOverlay = new javax.swing.JMenuItem();
        jMenuItemOverlayWeb = new javax.swing.JMenuItem();
        jSeparator29 = new javax.swing.JPopupMenu.Separator();
        jCheckBoxMenuItemOverlayOnTop = new javax.swing.JCheckBoxMenuItem();
        jSeparator2 = new javax.swing.JPopupMenu.Separator();
        jMenuItemNewOverlay = new javax.swing.JMenuItem();
        jMenuItemOverlayEdit = new javax.swing.JMenuItem();
        jMenuItemAbnSchemes = new javax.swing.JMenuItem();
        jMenuItemCreateVoiceRecognitionFile = new javax.swing.JMenuItem();
        jMenuItemParseSample = new javax.swing.JMenuItem();
        jSeparator7 = new javax.swing.JPopupMenu.Separator();
        jMenuItemExit = new javax.swing.JMenuItem();
        jMenuSample = new javax.swing.JMenu();
        jMenu2 = new javax.swing.JMenu();
        jMenuItemSampleCopy = new javax.swing.JMenuItem();
        jMenuItemSampleMove = new javax.swing.JMenuItem();
        jMenuItemAnlysesMerge = new javax.swing.JMenuItem();
        jMenuItemAnalysesWeight = new javax.swing.JMenuItem();
        jMenuItemTaxonReassign = new javax.swing.JMenuItem();
        jSeparator18 = new javax.swing.JPopupMenu.Separator();
        jMenuItemSampleGenerate = new javax.swing.JMenuItem();
        jMenuItemSampleMerge = new javax.swing.JMenuItem();
        jMenuItemSampleMergeAll = new javax.swing.JMenuItem();
        jSeparator17 = new javax.swing.JPopupMenu.Separator();
        jMenu3 = new javax.swing.JMenu();
        jRadioButtonMenuItemBiocomAbrGenus = new javax.swing.JRadioButtonMenuItem();
        jRadioButtonMenuItemBiocomFullName = new javax.swing.JRadioButtonMenuItem();
        jMenuOccurrences = new javax.swing.JMenu();
        jRadioButtonMenuItemLogging = new javax.swing.JRadioButtonMenuItem();
        jRadioButtonMenuItemBrowsing = new javax.swing.JRadioButtonMenuItem();
        jSeparator13 = new javax.swing.JPopupMenu.Separator();
        jRadioButtonMenuItemQuant = new javax.swing.JRadioButtonMenuItem();
        jRadioButtonMenuItemSemiQuant = new javax.swing.JRadioButtonMenuItem();
        jSeparator11 = new javax.swing.JPopupMenu.Separator();
        jCheckBoxMenuItemGrainSize = new javax.swing.JCheckBoxMenuItem();
        jSeparator12 = new javax.swing.JPopupMenu.Separator();
        jCheckBoxMenuItemTotaliser = new javax.swing.JCheckBoxMenuItem();
        jMenuItemMultiplier = new javax.swing.JMenuItem();
        jCheckBoxMenuItemOccSound = new javax.swing.JCheckBoxMenuItem();
        jMenuMultiClick = new javax.swing.JMenu();
        jRadioButtonMenuItemDoubleClick = new javax.swing.JRadioButtonMenuItem();
        jRadioButtonMenuItemContinuousClick = new javax.swing.JRadioButtonMenuItem();
        jCheckBoxMenuItemShowOccPopup = new javax.swing.JCheckBoxMenuItem();
        jCheckBoxMenuItemExcludeRwCvTotals = new javax.swing.JCheckBoxMenuItem();
        jCheckBoxMenuItemAutoFlagCvRw = new javax.swing.JCheckBoxMenuItem();
        jSeparator15 = new javax.swing.JPopupMenu.Separator();
        jMenuItemNumericCode = new javax.swing.JMenuItem();
        jMenuPicklist = new javax.swing.JMenu();
        jMenuPicklistView = new javax.swing.JMenu();
        jRadioButtonMenuItemPickHoriz = new javax.swing.JRadioButtonMenuItem();
        jRadioButtonMenuItemPickVert = new javax.swing.JRadioButtonMenuItem();
        jSeparator16 = new javax.swing.JPopupMenu.Separator();
        jCheckBoxMenuItemPickAuthor = new javax.swing.JCheckBoxMenuItem();
        jCheckBoxMenuItemPickCat = new javax.swing.JCheckBoxMenuItem();
        jCheckBoxMenuItemPickCode = new javax.swing.JCheckBoxMenuItem();
        jSeparator10 = new javax.swing.JPopupMenu.Separator();
        jMenuItemPicklistHighlighting = new javax.swing.JMenuItem();
        jMenuSynonymy = new javax.swing.JMenu();
        jSeparator28 = new javax.swing.JPopupMenu.Separator();
        jMenuItemInsertTaxa = new javax.swing.JMenuItem();
        jMenuItemInsertGroup = new javax.swing.JMenuItem();
        jMenuItemInsertWellOutcrop = new javax.swing.JMenuItem();
        jSeparator8 = new javax.swing.JPopupMenu.Separator();
        jMenuItemPicklistNew = new javax.swing.JMenuItem();
        jMenuItemPicklistEdit = new javax.swing.JMenuItem();
        jMenuItemPicklistRemove = new javax.swing.JMenuItem();
        jSeparator23 = new javax.swing.JPopupMenu.Separator();
        jMenuItemSaveAsGroup = new javax.swing.JMenuItem();
        jSeparator14 = new javax.swing.JPopupMenu.Separator();
        jMenuItemClearSelection = new javax.swing.JMenuItem();
        jMenuItemClear = new javax.swing.JMenuItem();
        jMenuView = new javax.swing.JMenu();
        jMenuItemTableOptions = new javax.swing.JMenuItem();
        jMenuItemTableDefaults = new javax.swing.JMenuItem();
        jSeparator24 = new javax.swing.JPopupMenu.Separator();
        jMenu5 = new javax.swing.JMenu();
        jRadioButtonMenuItemWellNames = new javax.swing.JRadioButtonMenuItem();
        jRadioButtonMenuItemWellCodes = new javax.swing.JRadioButtonMenuItem();
        jRadioButtonMenuItemWellAltNames = new javax.swing.JRadioButtonMenuItem();
        jRadioButtonMenuItemNameGlobal = new javax.swing.JRadioButtonMenuItem();
        jSeparator25 = new javax.swing.JPopupMenu.Separator();
        jMenuItemViewFilteredOccs = new javax.swing.JMenuItem();
        jRadioButtonMenuItemDisplayCuttingCorrections = new javax.swing.JRadioButtonMenuItem();
        jSeparator22 = new javax.swing.JPopupMenu.Separator();
        jMenuItemViewSelectInAllWells = new javax.swing.JMenuItem();
        jMenuHelp = new javax.swing.JMenu();
        jMenuItemHelpHome = new javax.swing.JMenuItem();
        jMenuItemHelpMenu = new javax.swing.JMenuItem();
        jSeparator3 = new javax.swing.JPopupMenu.Separator();
        jMenuItemHelpSamples = new javax.swing.JMenuItem();
        jMenuItemHelpAnalyses = new javax.swing.JMenuItem();
        jMenuItemHelpOccurrences = new javax.swing.JMenuItem();
        jMenuItemHelpInterp = new javax.swing.JMenuItem();
        jMenuItemHelpchart = new javax.swing.JMenuItem();
        jSeparator1 = new javax.swing.JPopupMenu.Separator();
        jMenuItemHelpSchemes = new javax.swing.JMenuItem();
        jMenuItemHelpPicklist = new javax.swing.JMenuItem();
        jSeparator9 = new javax.swing.JPopupMenu.Separator();
        jMenuItemHelpOverlays = new javax.swing.JMenuItem();
        // The window does not close by itself. Closing is left entirely to formWindowClosing, so
        // the frame stays open unless that handler hides or disposes it.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        // The frame minimum is 900 x 720. The two tab minimums are 350 and 385 wide, and with the
        // 15 px divider they need 750 px, so both sides fit side by side at the smallest frame
        // width.
        setMinimumSize(new java.awt.Dimension(900, 720));
        addWindowFocusListener(new java.awt.event.WindowFocusListener() {
            public void windowGainedFocus(java.awt.event.WindowEvent evt) {
                formWindowGainedFocus(evt);
            }
            public void windowLostFocus(java.awt.event.WindowEvent evt) {
                formWindowLostFocus(evt);
            }
        });
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        jSplitPane1.setBorder(null);
        jSplitPane1.setDividerSize(15);
        // The left (well) side takes 80% of any extra width and the right (schemes) side takes
        // 20%. For example, widening the split pane by 100 px gives 80 px to the wells and 20 px
        // to the schemes.
        jSplitPane1.setResizeWeight(0.8);
        // Adds the arrow buttons to the 15 px divider, so either side can be collapsed with one
        // click.
        jSplitPane1.setOneTouchExpandable(true);

        // Together with the right side's minimum width, this limits how far the divider can be
        // dragged before it stops.
        jTabbedPaneWell.setMinimumSize(new java.awt.Dimension(350, 600));
        jTabbedPaneWell.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                jTabbedPaneWellStateChanged(evt);
            }
        });
        jSplitPane1.setLeftComponent(jTabbedPaneWell);
        // The accessible name is set after the pane is placed in the split pane. It identifies
        // this pane to assistive technology, separately from any tab title.
        jTabbedPaneWell.getAccessibleContext().setAccessibleName("well");

        jTabbedPaneSchemes.setMinimumSize(new java.awt.Dimension(385, 600));
        jTabbedPaneSchemes.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                jTabbedPaneSchemesStateChanged(evt);
            }
        });

        jToolBarSchemeChart.setRollover(true);

        // getResource returns null when the path is not on the classpath. Building the icon then
        // fails, so each icon path here must exist in the packaged resources.
        jButtonSchemeZoomIn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/ZoomIn16.png"))); // NOI18N
        jButtonSchemeZoomIn.setToolTipText("Zoom in (CTRL +)");
        // A non-focusable toolbar button does not take keyboard focus when clicked, so focus stays
        // on the component that had it.
        jButtonSchemeZoomIn.setFocusable(false);
        jButtonSchemeZoomIn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonSchemeZoomInActionPerformed(evt);
            }
        });
        jToolBarSchemeChart.add(jButtonSchemeZoomIn);

        jButtonSchemeZoomOut.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/ZoomOut16.png"))); // NOI18N
        jButtonSchemeZoomOut.setToolTipText("Zoom out (CTRL -)");
        jButtonSchemeZoomOut.setFocusable(false);
        jButtonSchemeZoomOut.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonSchemeZoomOutActionPerformed(evt);
            }
        });
        jToolBarSchemeChart.add(jButtonSchemeZoomOut);
        jToolBarSchemeChart.add(jSeparator19);

        jButtonSchemePanelProperites.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/chartProperties16.png"))); // NOI18N
        jButtonSchemePanelProperites.setToolTipText("Change scale, header properties");
        jButtonSchemePanelProperites.setFocusable(false);
        jButtonSchemePanelProperites.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonSchemePanelProperitesActionPerformed(evt);
            }
        });
        jToolBarSchemeChart.add(jButtonSchemePanelProperites);
        jToolBarSchemeChart.add(jSeparator20);

        jButtonSelectSchemePanel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/openTemplate16.png"))); // NOI18N
        jButtonSelectSchemePanel.setToolTipText("Open template...");
        jButtonSelectSchemePanel.setFocusable(false);
        jButtonSelectSchemePanel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonSelectSchemePanelActionPerformed(evt);
            }
        });
        jToolBarSchemeChart.add(jButtonSelectSchemePanel);

        jButtonEditSchemeChart.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/editChart16.png"))); // NOI18N
        jButtonEditSchemeChart.setToolTipText("Edit template in charts module...");
        jButtonEditSchemeChart.setFocusable(false);
        jButtonEditSchemeChart.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jButtonEditSchemeChart.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jButtonEditSchemeChart.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonEditSchemeChartActionPerformed(evt);
            }
        });
        jToolBarSchemeChart.add(jButtonEditSchemeChart);

        GroupLayout jPanelSchemeLayout = new GroupLayout(jPanelScheme);
        jPanelScheme.setLayout(jPanelSchemeLayout);
        // The toolbar has a fixed width of 253 px. The chart scroll pane starts at 736 px and
        // stretches horizontally, with container gaps on both sides.
        jPanelSchemeLayout.setHorizontalGroup(
            jPanelSchemeLayout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanelSchemeLayout.createSequentialGroup()
                .addContainerGap()
                .add(jPanelSchemeLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(jToolBarSchemeChart, GroupLayout.PREFERRED_SIZE, 253, GroupLayout.PREFERRED_SIZE)
                    .add(jScrollPaneSchemeChart, GroupLayout.DEFAULT_SIZE, 736, Short.MAX_VALUE))
                .addContainerGap())
        );
        // The toolbar is fixed at 34 px high. The scroll pane below it absorbs the remaining
        // height, separated by the related-component gap.
        jPanelSchemeLayout.setVerticalGroup(
            jPanelSchemeLayout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanelSchemeLayout.createSequentialGroup()
                .add(jToolBarSchemeChart, GroupLayout.PREFERRED_SIZE, 34, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jScrollPaneSchemeChart, GroupLayout.DEFAULT_SIZE, 886, Short.MAX_VALUE)
                .addContainerGap())
        );

        jTabbedPaneSchemes.addTab("Stratigraphic Schemes", new javax.swing.ImageIcon(getClass().getResource("/resources/icon/FrameSamples_SchemeTab.png")), jPanelScheme); // NOI18N

        jSplitPane1.setRightComponent(jTabbedPaneSchemes);
        jTabbedPaneSchemes.getAccessibleContext().setAccessibleName("Stratigraphic Schemes");

        jMenuFile.setText("File");

        // Key code 79 is KeyEvent.VK_O. getMenuShortcutKeyMask gives the platform menu modifier:
        // Ctrl on Windows and Linux, Command on macOS.
        jMenuItemSelectWell.setAccelerator(javax.swing.KeyStroke.getKeyStroke(79, java.awt.Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        jMenuItemSelectWell.setText("Open well...");
        jMenuItemSelectWell.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemSelectWellActionPerformed(evt);
            }
        });
        jMenuFile.add(jMenuItemSelectWell);

        // The same O key as "Open well", with Shift added. The two accelerators stay distinct only
        // through that modifier.
        jMenuItemOpenProject.setAccelerator(javax.swing.KeyStroke.getKeyStroke(79, java.awt.Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | java.awt.event.InputEvent.SHIFT_DOWN_MASK));
        jMenuItemOpenProject.setText("Open project...");
        jMenuItemOpenProject.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemOpenProjectActionPerformed(evt);
            }
        });
        jMenuFile.add(jMenuItemOpenProject);
        jMenuFile.add(jSeparator4);

        jMenuItemOpenWellIInWells.setText("Open well in wells module ...");
        jMenuItemOpenWellIInWells.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemOpenWellIInWellsActionPerformed(evt);
            }
        });
        jMenuFile.add(jMenuItemOpenWellIInWells);
        jMenuFile.add(jSeparator30);

        jMenuItemCloseWell.setText("Close selected well tab");
        jMenuItemCloseWell.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemCloseWellActionPerformed(evt);
            }
        });
        jMenuFile.add(jMenuItemCloseWell);

        jMenuItemDetachWell.setText("Detach selected well tab");
        jMenuItemDetachWell.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemDetachWellActionPerformed(evt);
            }
        });
        jMenuFile.add(jMenuItemDetachWell);

        jMenuItemDetachChart.setText("Detach selected well chart tab");
        jMenuItemDetachChart.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemDetachChartActionPerformed(evt);
            }
        });
        jMenuFile.add(jMenuItemDetachChart);

        jMenuItemDetachPdf.setText("Detach selected well document preview");
        jMenuItemDetachPdf.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemDetachPdfActionPerformed(evt);
            }
        });
        jMenuFile.add(jMenuItemDetachPdf);
        jMenuFile.add(jSeparator27);

        jMenuItemSaveAsProject.setText("Save open wells as project / well list...");
        jMenuItemSaveAsProject.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemSaveAsProjectActionPerformed(evt);
            }
        });
        jMenuFile.add(jMenuItemSaveAsProject);

        jMenuItemOpenTemplateAll.setText("Open chart template tab for all wells...");
        jMenuItemOpenTemplateAll.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemOpenTemplateAllActionPerformed(evt);
            }
        });
        jMenuFile.add(jMenuItemOpenTemplateAll);
        jMenuFile.add(jSeparator5);

        jMenuPrint.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/print16.png"))); // NOI18N
        jMenuPrint.setText("Print");

        jMenuItemPrintChart.setText("Chart...");
        jMenuItemPrintChart.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemPrintChartActionPerformed(evt);
            }
        });
        jMenuPrint.add(jMenuItemPrintChart);

        jMenuItemPrintScheme.setText("Schemes chart...");
        jMenuItemPrintScheme.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemPrintSchemeActionPerformed(evt);
            }
        });
        jMenuPrint.add(jMenuItemPrintScheme);

        jMenuItemPrintAnalyses.setText("Analyses...");
        jMenuItemPrintAnalyses.setToolTipText("Print sample logging sheets for selected analyses");
        jMenuItemPrintAnalyses.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemPrintAnalysesActionPerformed(evt);
            }
        });
        jMenuPrint.add(jMenuItemPrintAnalyses);

        jMenuFile.add(jMenuPrint);

        jMenu6.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/icon/export16.png"))); // NOI18N
        jMenu6.setText("Export chart");

        jMenuItemExportVector.setText("As PDF/vector image...");
        jMenuItemExportVector.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemExportVectorActionPerformed(evt);
            }
        });
        jMenu6.add(jMenuItemExportVector);

        jMenuItemExportRastor.setText("As bitmap...");
        jMenuItemExportRastor.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemExportRastorActionPerformed(evt);
            }
        });
        jMenu6.add(jMenuItemExportRastor);
        jMenu6.add(jSeparator26);

        jMenuItemChartExportSBG.setText("As StrataBugs file...");
        jMenuItemChartExportSBG.setToolTipText("");
        jMenuItemChartExportSBG.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemChartExportSBGActionPerformed(evt);
            }
        });
        jMenu6.add(jMenuItemChartExportSBG);

        jMenuItemExportHTML.setText("As HTML...");
        jMenuItemExportHTML.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemExportHTMLActionPerformed(evt);
            }
        });
        jMenu6.add(jMenuItemExportHTML);
        jMenu6.add(jSeparator21);

        jMenuItemExportChartHelp.setText("Help...");
        jMenuItemExportChartHelp.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemExportChartHelpActionPerformed(evt);
            }
        });
        jMenu6.add(jMenuItemExportChartHelp);

        jMenuFile.add(jMenu6);
        jMenuFile.add(jSeparator6);

        jMenuOverlay.setText("Overlay");

        // Key code 76 is KeyEvent.VK_L.
        jMenuItemOpenOverlay.setAccelerator(javax.swing.KeyStroke.getKeyStroke(76, java.awt.Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        jMenuItemOpenOverlay.setText("Select...");
        jMenuItemOpenOverlay.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemOpenOverlayActionPerformed(evt);
            }
        });
        jMenuOverlay.add(jMenuItemOpenOverlay);

        jMenuItemOverlayWeb.setText("Select for tablet...");
        jMenuItemOverlayWeb.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemOverlayWebActionPerformed(evt);
            }
        });
        jMenuOverlay.add(jMenuItemOverlayWeb);
        jMenuOverlay.add(jSeparator29);

        jCheckBoxMenuItemOverlayOnTop.setSelected(true);
        jCheckBoxMenuItemOverlayOnTop.setText("Keep window on top");
        jCheckBoxMenuItemOverlayOnTop.setToolTipText("");
        jCheckBoxMenuItemOverlayOnTop.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBoxMenuItemOverlayOnTopActionPerformed(evt);
            }
        });
        jMenuOverlay.add(jCheckBoxMenuItemOverlayOnTop);
        jMenuOverlay.add(jSeparator2);

        jMenuItemNewOverlay.setText("Add...");
        jMenuItemNewOverlay.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemNewOverlayActionPerformed(evt);
            }
        });
        jMenuOverlay.add(jMenuItemNewOverlay);

        jMenuItemOverlayEdit.setText("Edit...");
        jMenuItemOverlayEdit.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemOverlayEditActionPerformed(evt);
            }
        });
        jMenuOverlay.add(jMenuItemOverlayEdit);

        jMenuFile.add(jMenuOverlay);

        jMenuItemAbnSchemes.setText("Abundance Schemes...");
        jMenuItemAbnSchemes.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemAbnSchemesActionPerformed(evt);
            }
        });
        jMenuFile.add(jMenuItemAbnSchemes);

        jMenuItemCreateVoiceRecognitionFile.setText("Create Voice Recognition File...");
        jMenuItemCreateVoiceRecognitionFile.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemCreateVoiceRecognitionFileActionPerformed(evt);
            }
        });
        jMenuFile.add(jMenuItemCreateVoiceRecognitionFile);

        jMenuItemParseSample.setText("Parse Sample");
        jMenuItemParseSample.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemParseSampleActionPerformed(evt);
            }
        });
        jMenuFile.add(jMenuItemParseSample);
        jMenuFile.add(jSeparator7);

        jMenuItemExit.setText("Exit");
        jMenuItemExit.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemExitActionPerformed(evt);
            }
        });
        jMenuFile.add(jMenuItemExit);

        jMenuBar1.add(jMenuFile);

        jMenuSample.setText("Samples");

        jMenu2.setText("Analyses");

        jMenuItemSampleCopy.setText("Copy occurrences from...");
        jMenuItemSampleCopy.setToolTipText("");
        jMenuItemSampleCopy.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemSampleCopyActionPerformed(evt);
            }
        });
        jMenu2.add(jMenuItemSampleCopy);

        jMenuItemSampleMove.setText("Move selected analyses to suite...");
        jMenuItemSampleMove.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemSampleMoveActionPerformed(evt);
            }
        });
        jMenu2.add(jMenuItemSampleMove);

        jMenuItemAnlysesMerge.setText("Merge selected analyses with suite...");
        jMenuItemAnlysesMerge.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemAnlysesMergeActionPerformed(evt);
            }
        });
        jMenu2.add(jMenuItemAnlysesMerge);

        jMenuItemAnalysesWeight.setText("Set sample weight for selection...");
        jMenuItemAnalysesWeight.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemAnalysesWeightActionPerformed(evt);
            }
        });
        jMenu2.add(jMenuItemAnalysesWeight);

        jMenuItemTaxonReassign.setText("Reassign taxon/merge occurrences...");
        jMenuItemTaxonReassign.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemTaxonReassignActionPerformed(evt);
            }
        });
        jMenu2.add(jMenuItemTaxonReassign);

        jMenuSample.add(jMenu2);
        jMenuSample.add(jSeparator18);

        jMenuItemSampleGenerate.setText("Generate sample list...");
        jMenuItemSampleGenerate.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemSampleGenerateActionPerformed(evt);
            }
        });
        jMenuSample.add(jMenuItemSampleGenerate);

        jMenuItemSampleMerge.setText("Merge selected sample pair...");
        jMenuItemSampleMerge.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemSampleMergeActionPerformed(evt);
            }
        });
        jMenuSample.add(jMenuItemSampleMerge);

        jMenuItemSampleMergeAll.setText("Merge ALL single depth samples with equivalent dual depth samples ...");
        jMenuItemSampleMergeAll.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemSampleMergeAllActionPerformed(evt);
            }
        });
        jMenuSample.add(jMenuItemSampleMergeAll);
        jMenuSample.add(jSeparator17);

        jMenu3.setText("Biocomm. taxon name options");

        // Genus abbreviation is the default. Because the two items share a group, selecting "Use
        // full name" clears it.
        buttonGroupBiocommTaxaOptions.add(jRadioButtonMenuItemBiocomAbrGenus);
        jRadioButtonMenuItemBiocomAbrGenus.setSelected(true);
        jRadioButtonMenuItemBiocomAbrGenus.setText("Abbreviate genus");
        jRadioButtonMenuItemBiocomAbrGenus.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonMenuItemBiocomAbrGenusActionPerformed(evt);
            }
        });
        jMenu3.add(jRadioButtonMenuItemBiocomAbrGenus);

        buttonGroupBiocommTaxaOptions.add(jRadioButtonMenuItemBiocomFullName);
        jRadioButtonMenuItemBiocomFullName.setText("Use full name");
        jRadioButtonMenuItemBiocomFullName.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonMenuItemBiocomFullNameActionPerformed(evt);
            }
        });
        jMenu3.add(jRadioButtonMenuItemBiocomFullName);

        jMenuSample.add(jMenu3);

        jMenuBar1.add(jMenuSample);

        jMenuOccurrences.setText("Occurrences");

        // Key code 77 is KeyEvent.VK_M. The browsing item below uses M with Shift. The two items
        // share one group, so each shortcut switches the click mode.
        jRadioButtonMenuItemLogging.setAccelerator(javax.swing.KeyStroke.getKeyStroke(77, java.awt.Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        // Items added to a ButtonGroup are mutually exclusive: selecting one clears the other.
        // Click-to-edit is the item selected at start-up.
        buttonGroupMode.add(jRadioButtonMenuItemLogging);
        jRadioButtonMenuItemLogging.setText("Click-to-count mode");
        jRadioButtonMenuItemLogging.setToolTipText("Click to increment occurrences");
        jRadioButtonMenuItemLogging.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonMenuItemLoggingActionPerformed(evt);
            }
        });
        jMenuOccurrences.add(jRadioButtonMenuItemLogging);

        jRadioButtonMenuItemBrowsing.setAccelerator(javax.swing.KeyStroke.getKeyStroke(77, java.awt.Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | java.awt.event.InputEvent.SHIFT_DOWN_MASK));
        buttonGroupMode.add(jRadioButtonMenuItemBrowsing);
        jRadioButtonMenuItemBrowsing.setSelected(true);
        jRadioButtonMenuItemBrowsing.setText("Click-to-edit mode");
        jRadioButtonMenuItemBrowsing.setToolTipText("Click for Occurrence dialog");
        jRadioButtonMenuItemBrowsing.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonMenuItemBrowsingActionPerformed(evt);
            }
        });
        jMenuOccurrences.add(jRadioButtonMenuItemBrowsing);
        jMenuOccurrences.add(jSeparator13);

        // Key code 81 is KeyEvent.VK_Q. The semi-quantitative item below uses Q with Shift.
        jRadioButtonMenuItemQuant.setAccelerator(javax.swing.KeyStroke.getKeyStroke(81, java.awt.Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        // buttonGroupPicklist holds the Quantitative and Semi-quantitative pair, so exactly one of
        // them is selected, starting with Quantitative.
        buttonGroupPicklist.add(jRadioButtonMenuItemQuant);
        jRadioButtonMenuItemQuant.setSelected(true);
        jRadioButtonMenuItemQuant.setText("Quantitative");
        jRadioButtonMenuItemQuant.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonMenuItemQuantActionPerformed(evt);
            }
        });
        jMenuOccurrences.add(jRadioButtonMenuItemQuant);

        jRadioButtonMenuItemSemiQuant.setAccelerator(javax.swing.KeyStroke.getKeyStroke(81, java.awt.Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | java.awt.event.InputEvent.SHIFT_DOWN_MASK));
        buttonGroupPicklist.add(jRadioButtonMenuItemSemiQuant);
        jRadioButtonMenuItemSemiQuant.setText("Semi-quantitative");
        jRadioButtonMenuItemSemiQuant.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonMenuItemSemiQuantActionPerformed(evt);
            }
        });
        jMenuOccurrences.add(jRadioButtonMenuItemSemiQuant);
        jMenuOccurrences.add(jSeparator11);

        // Key code 70 is KeyEvent.VK_F.
        jCheckBoxMenuItemGrainSize.setAccelerator(javax.swing.KeyStroke.getKeyStroke(70, java.awt.Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        jCheckBoxMenuItemGrainSize.setText("Separate size fractions");
        jCheckBoxMenuItemGrainSize.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBoxMenuItemGrainSizeActionPerformed(evt);
            }
        });
        jMenuOccurrences.add(jCheckBoxMenuItemGrainSize);
        jMenuOccurrences.add(jSeparator12);

        jCheckBoxMenuItemTotaliser.setText("Set count limit");
        jCheckBoxMenuItemTotaliser.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBoxMenuItemTotaliserActionPerformed(evt);
            }
        });
        jMenuOccurrences.add(jCheckBoxMenuItemTotaliser);

        jMenuItemMultiplier.setText("Set count multiplier button");
        // The multiplier item starts disabled. Nothing in this method enables it, so it stays
        // disabled until code elsewhere changes it.
        jMenuItemMultiplier.setEnabled(false);
        jMenuItemMultiplier.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemMultiplierActionPerformed(evt);
            }
        });
        jMenuOccurrences.add(jMenuItemMultiplier);

        jCheckBoxMenuItemOccSound.setText("Play confirmation sounds");
        jCheckBoxMenuItemOccSound.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBoxMenuItemOccSoundActionPerformed(evt);
            }
        });
        jMenuOccurrences.add(jCheckBoxMenuItemOccSound);

        jMenuMultiClick.setText("Multi-click behaviour");

        // Double-click counting is the default. The continuous-click item shares the group, so
        // only one behaviour is active at a time.
        buttonGroupClick.add(jRadioButtonMenuItemDoubleClick);
        jRadioButtonMenuItemDoubleClick.setSelected(true);
        jRadioButtonMenuItemDoubleClick.setText("Double-click to count");
        jRadioButtonMenuItemDoubleClick.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonMenuItemDoubleClickActionPerformed(evt);
            }
        });
        jMenuMultiClick.add(jRadioButtonMenuItemDoubleClick);

        buttonGroupClick.add(jRadioButtonMenuItemContinuousClick);
        jRadioButtonMenuItemContinuousClick.setText("Continuous click");
        jRadioButtonMenuItemContinuousClick.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonMenuItemContinuousClickActionPerformed(evt);
            }
        });
        jMenuMultiClick.add(jRadioButtonMenuItemContinuousClick);

        jMenuOccurrences.add(jMenuMultiClick);

        jCheckBoxMenuItemShowOccPopup.setText("Enable pop-up menu");
        jCheckBoxMenuItemShowOccPopup.setToolTipText("If this is selected, to decrement counts use Ctrl-Click");
        jCheckBoxMenuItemShowOccPopup.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBoxMenuItemShowOccPopupActionPerformed(evt);
            }
        });
        jMenuOccurrences.add(jCheckBoxMenuItemShowOccPopup);

        jCheckBoxMenuItemExcludeRwCvTotals.setText("Exclude Rw/Cv from displayed totals");
        jCheckBoxMenuItemExcludeRwCvTotals.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBoxMenuItemExcludeRwCvTotalsActionPerformed(evt);
            }
        });
        jMenuOccurrences.add(jCheckBoxMenuItemExcludeRwCvTotals);

        jCheckBoxMenuItemAutoFlagCvRw.setText("Automatically flag caved/reworked \"taxa\"");
        jCheckBoxMenuItemAutoFlagCvRw.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBoxMenuItemAutoFlagCvRwActionPerformed(evt);
            }
        });
        jMenuOccurrences.add(jCheckBoxMenuItemAutoFlagCvRw);
        jMenuOccurrences.add(jSeparator15);

        jMenuItemNumericCode.setText("Input logging sheet...");
        jMenuItemNumericCode.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemNumericCodeActionPerformed(evt);
            }
        });
        jMenuOccurrences.add(jMenuItemNumericCode);

        jMenuBar1.add(jMenuOccurrences);

        jMenuPicklist.setText("Picklist");

        jMenuPicklistView.setText("View");

        // Picklist layout choice. The single-column item is selected at start-up.
        buttonGroupPickMode.add(jRadioButtonMenuItemPickHoriz);
        jRadioButtonMenuItemPickHoriz.setText("Multiple columns");
        jRadioButtonMenuItemPickHoriz.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonMenuItemPickHorizActionPerformed(evt);
            }
        });
        jMenuPicklistView.add(jRadioButtonMenuItemPickHoriz);

        buttonGroupPickMode.add(jRadioButtonMenuItemPickVert);
        jRadioButtonMenuItemPickVert.setSelected(true);
        jRadioButtonMenuItemPickVert.setText("Single column");
        jRadioButtonMenuItemPickVert.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonMenuItemPickVertActionPerformed(evt);
            }
        });
        jMenuPicklistView.add(jRadioButtonMenuItemPickVert);
        jMenuPicklistView.add(jSeparator16);

        jCheckBoxMenuItemPickAuthor.setSelected(true);
        jCheckBoxMenuItemPickAuthor.setText("Include author in taxon names");
        jCheckBoxMenuItemPickAuthor.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBoxMenuItemPickAuthorActionPerformed(evt);
            }
        });
        jMenuPicklistView.add(jCheckBoxMenuItemPickAuthor);

        jCheckBoxMenuItemPickCat.setSelected(true);
        jCheckBoxMenuItemPickCat.setText("Include category in taxon names");
        jCheckBoxMenuItemPickCat.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBoxMenuItemPickCatActionPerformed(evt);
            }
        });
        jMenuPicklistView.add(jCheckBoxMenuItemPickCat);

        jCheckBoxMenuItemPickCode.setSelected(true);
        jCheckBoxMenuItemPickCode.setText("Include code in taxon names");
        jCheckBoxMenuItemPickCode.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBoxMenuItemPickCodeActionPerformed(evt);
            }
        });
        jMenuPicklistView.add(jCheckBoxMenuItemPickCode);

        jMenuPicklist.add(jMenuPicklistView);
        jMenuPicklist.add(jSeparator10);

        jMenuItemPicklistHighlighting.setText("Highlighting...");
        jMenuItemPicklistHighlighting.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemPicklistHighlightingActionPerformed(evt);
            }
        });
        jMenuPicklist.add(jMenuItemPicklistHighlighting);

        jMenuSynonymy.setText("Synonymy");
        jMenuPicklist.add(jMenuSynonymy);
        jMenuPicklist.add(jSeparator28);

        jMenuItemInsertTaxa.setText("Insert taxa...");
        jMenuItemInsertTaxa.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemInsertTaxaActionPerformed(evt);
            }
        });
        jMenuPicklist.add(jMenuItemInsertTaxa);

        jMenuItemInsertGroup.setText("Insert group...");
        jMenuItemInsertGroup.setToolTipText("Save this list as a text file");
        jMenuItemInsertGroup.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemInsertGroupActionPerformed(evt);
            }
        });
        jMenuPicklist.add(jMenuItemInsertGroup);

        jMenuItemInsertWellOutcrop.setText("Insert well/outcrop...");
        jMenuItemInsertWellOutcrop.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemInsertWellOutcropActionPerformed(evt);
            }
        });
        jMenuPicklist.add(jMenuItemInsertWellOutcrop);
        jMenuPicklist.add(jSeparator8);

        jMenuItemPicklistNew.setText("Add new...");
        jMenuItemPicklistNew.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemPicklistNewActionPerformed(evt);
            }
        });
        jMenuPicklist.add(jMenuItemPicklistNew);

        jMenuItemPicklistEdit.setText("Edit title...");
        jMenuItemPicklistEdit.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemPicklistEditActionPerformed(evt);
            }
        });
        jMenuPicklist.add(jMenuItemPicklistEdit);

        jMenuItemPicklistRemove.setText("Remove selected");
        jMenuItemPicklistRemove.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemPicklistRemoveActionPerformed(evt);
            }
        });
        jMenuPicklist.add(jMenuItemPicklistRemove);
        jMenuPicklist.add(jSeparator23);

        jMenuItemSaveAsGroup.setText("Save as group...");
        jMenuItemSaveAsGroup.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemSaveAsGroupActionPerformed(evt);
            }
        });
        jMenuPicklist.add(jMenuItemSaveAsGroup);
        jMenuPicklist.add(jSeparator14);

        jMenuItemClearSelection.setText("Clear selection");
        jMenuItemClearSelection.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemClearSelectionActionPerformed(evt);
            }
        });
        jMenuPicklist.add(jMenuItemClearSelection);

        jMenuItemClear.setText("Clear");
        jMenuItemClear.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemClearActionPerformed(evt);
            }
        });
        jMenuPicklist.add(jMenuItemClear);

        jMenuBar1.add(jMenuPicklist);

        jMenuView.setText("View");

        jMenuItemTableOptions.setText("Table options...");
        jMenuItemTableOptions.setToolTipText("Options for all instances of selected table");
        jMenuItemTableOptions.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemTableOptionsActionPerformed(evt);
            }
        });
        jMenuView.add(jMenuItemTableOptions);

        jMenuItemTableDefaults.setText("Restore table defaults");
        jMenuItemTableDefaults.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemTableDefaultsActionPerformed(evt);
            }
        });
        jMenuView.add(jMenuItemTableDefaults);
        jMenuView.add(jSeparator24);

        jMenu5.setText("Well tab titles");

        // Well names are the default tab-title source. All four title options share one group, so
        // exactly one is selected.
        buttonGroupWellTabTitles.add(jRadioButtonMenuItemWellNames);
        jRadioButtonMenuItemWellNames.setSelected(true);
        jRadioButtonMenuItemWellNames.setText("Well names");
        jRadioButtonMenuItemWellNames.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonMenuItemWellNamesActionPerformed(evt);
            }
        });
        jMenu5.add(jRadioButtonMenuItemWellNames);

        buttonGroupWellTabTitles.add(jRadioButtonMenuItemWellCodes);
        jRadioButtonMenuItemWellCodes.setText("Well codes");
        jRadioButtonMenuItemWellCodes.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonMenuItemWellCodesActionPerformed(evt);
            }
        });
        jMenu5.add(jRadioButtonMenuItemWellCodes);

        buttonGroupWellTabTitles.add(jRadioButtonMenuItemWellAltNames);
        jRadioButtonMenuItemWellAltNames.setText("Alternate well names (if set)");
        jRadioButtonMenuItemWellAltNames.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonMenuItemWellAltNamesActionPerformed(evt);
            }
        });
        jMenu5.add(jRadioButtonMenuItemWellAltNames);

        buttonGroupWellTabTitles.add(jRadioButtonMenuItemNameGlobal);
        jRadioButtonMenuItemNameGlobal.setText("Use Control Panel option");
        jRadioButtonMenuItemNameGlobal.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonMenuItemNameGlobalActionPerformed(evt);
            }
        });
        jMenu5.add(jRadioButtonMenuItemNameGlobal);

        jMenuView.add(jMenu5);
        jMenuView.add(jSeparator25);

        jMenuItemViewFilteredOccs.setText("Filtered occurrences...");
        jMenuItemViewFilteredOccs.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemViewFilteredOccsActionPerformed(evt);
            }
        });
        jMenuView.add(jMenuItemViewFilteredOccs);

        // This radio item belongs to no ButtonGroup. It therefore behaves as an independent
        // toggle, and clicking it again deselects it. It starts selected.
        jRadioButtonMenuItemDisplayCuttingCorrections.setSelected(true);
        jRadioButtonMenuItemDisplayCuttingCorrections.setText("Display core corrections for cuttings");
        jRadioButtonMenuItemDisplayCuttingCorrections.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonMenuItemDisplayCuttingCorrectionsActionPerformed(evt);
            }
        });
        jMenuView.add(jRadioButtonMenuItemDisplayCuttingCorrections);
        jMenuView.add(jSeparator22);

        jMenuItemViewSelectInAllWells.setText("Select this tab for all open wells");
        jMenuItemViewSelectInAllWells.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemViewSelectInAllWellsActionPerformed(evt);
            }
        });
        jMenuView.add(jMenuItemViewSelectInAllWells);

        jMenuBar1.add(jMenuView);

        jMenuHelp.setText("Help");

        jMenuItemHelpHome.setText("Samples & Interpretations help...");
        jMenuItemHelpHome.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemHelpHomeActionPerformed(evt);
            }
        });
        jMenuHelp.add(jMenuItemHelpHome);

        jMenuItemHelpMenu.setText("Menus...");
        jMenuItemHelpMenu.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemHelpMenuActionPerformed(evt);
            }
        });
        jMenuHelp.add(jMenuItemHelpMenu);
        jMenuHelp.add(jSeparator3);

        jMenuItemHelpSamples.setText("Samples tab...");
        jMenuItemHelpSamples.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemHelpSamplesActionPerformed(evt);
            }
        });
        jMenuHelp.add(jMenuItemHelpSamples);

        jMenuItemHelpAnalyses.setText("Analyses tab...");
        jMenuItemHelpAnalyses.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemHelpAnalysesActionPerformed(evt);
            }
        });
        jMenuHelp.add(jMenuItemHelpAnalyses);

        jMenuItemHelpOccurrences.setText("Occurrences tab...");
        jMenuItemHelpOccurrences.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemHelpOccurrencesActionPerformed(evt);
            }
        });
        jMenuHelp.add(jMenuItemHelpOccurrences);

        jMenuItemHelpInterp.setText("Interpretations tab...");
        jMenuItemHelpInterp.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemHelpInterpActionPerformed(evt);
            }
        });
        jMenuHelp.add(jMenuItemHelpInterp);

        jMenuItemHelpchart.setText("Charts tab...");
        jMenuItemHelpchart.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemHelpchartActionPerformed(evt);
            }
        });
        jMenuHelp.add(jMenuItemHelpchart);
        jMenuHelp.add(jSeparator1);

        jMenuItemHelpSchemes.setText("Stratigraphic schemes...");
        jMenuItemHelpSchemes.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemHelpSchemesActionPerformed(evt);
            }
        });
        jMenuHelp.add(jMenuItemHelpSchemes);

        jMenuItemHelpPicklist.setText("Picklist...");
        jMenuItemHelpPicklist.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemHelpPicklistActionPerformed(evt);
            }
        });
        jMenuHelp.add(jMenuItemHelpPicklist);
        jMenuHelp.add(jSeparator9);

        jMenuItemHelpOverlays.setText("Overlays...");
        jMenuItemHelpOverlays.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemHelpOverlaysActionPerformed(evt);
            }
        });
        jMenuHelp.add(jMenuItemHelpOverlays);

        jMenuBar1.add(jMenuHelp);

        setJMenuBar(jMenuBar1);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The split pane fills the content pane. 1441 is only the preferred width, and
        // Short.MAX_VALUE lets it grow with the frame.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(jSplitPane1, GroupLayout.DEFAULT_SIZE, 1441, Short.MAX_VALUE)
        );
        // With no size arguments, the split pane uses its own size limits vertically, aligned to
        // the trailing edge.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, jSplitPane1)
        );
        // Passes the same components that were set earlier. JSplitPane replaces the existing
        // component on each side, so the arrangement stays the same.
        jSplitPane1.setRightComponent(jTabbedPaneSchemes);
        jSplitPane1.setLeftComponent(jTabbedPaneWell);
        // Sizes the frame from the preferred sizes, including the menu bar set above, so it must
        // stay after all add and layout calls.
        pack();
    }
}
