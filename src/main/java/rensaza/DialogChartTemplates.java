/*
 * Runs a dialog for searching, opening, deleting, merging and comparing chart templates and block
 * templates. Each constructor stores the database, the chart manager and any restrictions, builds
 * the widgets in initComponents, and then init fills the type and project combos, wires the table
 * model and restores remembered state. The constructors that take a list then load that fixed list
 * and hide the search panel. Search asks the chart manager for block infos, chart headers or both,
 * depending on the type combo, and puts the sorted results into the table model. Open turns the
 * selected rows into ChartTemplateBase objects through getSelection, leaves them in the public
 * selection field and disposes the dialog. Static fields carry the last type, the last project,
 * the window size and the advanced toggle across instances, while saveDefaults stores the name
 * filter and the column layout through the database.
 */
package rensaza;

import com.stratadata.model3.user.User;
import com.stratadata.util.DateUtils;
import com.stratadata.util.ui.table.ColumnSortResetHandler;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableRowSorter;

import jsbchart.block.BlockType;
import jsbchart.core.BlockTemplateInfo;
import jsbchart.core.BlockTemplateParent;
import jsbchart.core.ChartManager;
import jsbchart.core.ChartTemplateBase;
import jsbchart.core.TemplateDescr;
import jsbchart.core.TemplateDescrImpl;
import jsbchart.core.process.BlockTemplateMerge;

import rensaza.chart.DialogBlockTemplateCompare;
import rensaza.sbdb.ProjectUtils;
import rensaza.uiutil.TextFieldUtils;
import rensaza.userconnect.DialogSelectAnalyst;
import rensaza.userconnect.SbugsExceptionHandler;
import rensaza.util.BasicMultiStageProcessHandler;
import rensaza.wellheader.DialogSelectWell;

import model3.Lastval;
import model3.SBdb;
import model3.Well;
import model3.project.Project;
import model3.project.WellList;

import util.SBException;
import util.SBPermissionException;

/**
 * Dialog to manage chart and block templates.
 */
public class DialogChartTemplates extends javax.swing.JDialog {
    /**
     * Maximum length of the name search field, passed to buildLimitedLengthTextField when that
     * field is built.
     */
    private static final int NAME_LEN = 150;
    /**
     * Only Open sets this, so Close and Clear leave the type remembered from the last Open; it is
     * later passed back to setSelectedItem on the type combo.
     */
    private static Object lastType = null; // BlockType, CHART_STRING or ALL_STRING
    /**
     * Restored only when the new project combo still contains an equal entry; see
     * initProjectCombo.
     */
    private static Object lastProject = null;
    private static final String CHART_STRING = "Chart";
    private static final String ALL_STRING = "All types";
    public static final String PROJ_ALL = "All";
    public static final String PROJ_GLOBAL = "Global";
    /**
     * Both stay zero until saveDefaults first runs, and init applies them only when both are
     * positive, so the first dialog opens at its packed size.
     */
    private static int WINDOW_WIDTH;
    private static int WINDOW_HEIGHT;

    /**
     * These three models are attached to their combos in initComponents but filled only later, in
     * init and refreshWellLists.
     */
    private final DefaultComboBoxModel typeModel = new DefaultComboBoxModel();
    private final DefaultComboBoxModel projectModel = new DefaultComboBoxModel();
    private final DefaultComboBoxModel wellListModel = new DefaultComboBoxModel();
    private TableModelBlockTemplates model;
    private final ChartManager chartManager;
    private final SBdb sbdb;
    /**
     * Block type to allow selection of, or null for all block types
     */
    private final BlockType restrictToBlockType;
    /**
     * If non-null, chart templates are offered in the type combo.
     */
    private final Boolean charts;
    /**
     * If set, the project combo is limited to the projects of this well
     */
    private final Well well;

    /**
     * Remembers whether advanced search was shown last time.
     */
    private static boolean showingMore = false;
    /**
     * Well chosen in the advanced panel; null means no well filter. Only the chart header search
     * uses it, never the block search.
     */
    private Well advSearchWell;
    /**
     * Null until Open succeeds with at least one row selected, so a caller that reads it after the
     * dialog closes must treat null as cancelled.
     */
    public List<ChartTemplateBase> selection;
    private Box.Filler filler1;
    private javax.swing.JButton jButtonAnalyst;
    private javax.swing.JButton jButtonClearWell;
    private javax.swing.JButton jButtonClose;
    private javax.swing.JButton jButtonCompare;
    private javax.swing.JButton jButtonDelete;
    private javax.swing.JButton jButtonMerge;
    private javax.swing.JButton jButtonOpen;
    private javax.swing.JButton jButtonSearch;
    private javax.swing.JButton jButtonWells;
    private javax.swing.JCheckBox jCheckBoxMultiWell;
    private javax.swing.JCheckBox jCheckBoxSingleWell;
    private javax.swing.JComboBox jComboBoxProject;
    private javax.swing.JComboBox jComboBoxType;
    private javax.swing.JComboBox jComboBoxWellList;
    private javax.swing.JFormattedTextField jFormattedTextFieldDateFrom;
    private javax.swing.JFormattedTextField jFormattedTextFieldDateTo;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JLabel jLabel8;
    private javax.swing.JLabel jLabelWells;
    private javax.swing.JPanel jPanelAdvanced;
    private javax.swing.JPanel jPanelSearch;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTable jTableBlocks;
    private javax.swing.JTextField jTextFieldAnalyst;
    private javax.swing.JTextField jTextFieldName;
    private javax.swing.JTextField jTextFieldWells;
    private javax.swing.JToggleButton jToggleButtonAdv;
    private javax.swing.JToggleButton jToggleButtonClear;

    /**
     * Unrestricted form: every block type is offered, the Chart entry is offered, and the project
     * combo lists all projects.
     */
    public DialogChartTemplates(java.awt.Frame parent, boolean modal, SBdb sbdb, ChartManager chartManager) {
        super(parent, modal);
        this.chartManager = chartManager;
        this.sbdb = sbdb;
        this.restrictToBlockType = null;
        this.charts = Boolean.TRUE;
        this.well = null;
        this.model = new TableModelBlockTemplates(sbdb);
        initComponents();
        init();
    }

    /**
     * A null charts argument drops the Chart entry from the type combo; a FALSE value keeps it but
     * turns on the boolean flag that searchChartHeaders receives.
     */
    public DialogChartTemplates(java.awt.Frame parent, boolean modal, SBdb sbdb, ChartManager chartManager, BlockType restrictBlockType,
                                Boolean charts, Well well) {
        super(parent, modal);
        this.chartManager = chartManager;
        this.sbdb = sbdb;
        this.restrictToBlockType = restrictBlockType;
        this.charts = charts;
        this.well = well;
        this.model = new TableModelBlockTemplates(sbdb);
        initComponents();
        init();
    }

    public DialogChartTemplates(java.awt.Dialog parent, boolean modal, SBdb sbdb, ChartManager chartManager,
                                BlockType restrictBlockType, Boolean charts, Well well) {
        super(parent, modal);
        this.chartManager = chartManager;
        this.sbdb = sbdb;
        this.restrictToBlockType = restrictBlockType;
        this.charts = charts;
        this.well = well;
        this.model = new TableModelBlockTemplates(sbdb);
        initComponents();
        init();
    }

    /**
     * Used to preview a list of templates.
     *
     * @param parent          the parent frame
     * @param modal           whether the dialog is modal
     * @param sbdb            the sb database object
     * @param chartManager    the chart manager
     * @param templates       the templates to show, in the given order
     */
    public DialogChartTemplates(java.awt.Frame parent, boolean modal, SBdb sbdb, ChartManager chartManager, List<ChartTemplateBase> templates) {
        super(parent, modal);
        this.chartManager = chartManager;
        this.sbdb = sbdb;
        this.restrictToBlockType = null;
        this.charts = Boolean.TRUE;
        this.well = null;
        this.model = new TableModelBlockTemplates(sbdb);
        initComponents();
        init();
        // Must follow init(), which fills the combos while the search panel is still visible; this
        // call then hides the panel for preview use.
        init(templates);
    }

    /**
     * Used to preview a list of templates.
     *
     * @param parent          the parent dialog
     * @param modal           whether the dialog is modal
     * @param sbdb            the sb database object
     * @param chartManager    the chart manager
     * @param templates       the templates to show, in the given order
     */
    public DialogChartTemplates(java.awt.Dialog parent, boolean modal, SBdb sbdb, ChartManager chartManager, List<ChartTemplateBase> templates) {
        super(parent, modal);
        this.chartManager = chartManager;
        this.sbdb = sbdb;
        this.restrictToBlockType = null;
        this.charts = Boolean.TRUE;
        this.well = null;
        this.model = new TableModelBlockTemplates(sbdb);
        initComponents();
        init();
        init(templates);
    }

    private void init() {
        // In every constructor shown, the panel is still visible at this point, so the combos are
        // filled even for a preview dialog.
        if (jPanelSearch.isVisible()) {
            initTypeCombo();
            initProjectCombo();
        }
        model.setupTable(jTableBlocks, sbdb);
        // With a sorter installed, view rows and model rows can differ, which is why getSelection
        // converts each selected index before reading the model.
        jTableBlocks.setRowSorter(new TableRowSorter<>(model));
        new ColumnSortResetHandler(jTableBlocks).attach();
        setTitle("Template Manager");
        getRootPane().setDefaultButton(jButtonOpen);
        // Only a SCHEME restriction, or a WELL restriction with charts null, limits the table to
        // one row; every other case allows multiple selection, which Merge and Compare need.
        if (this.restrictToBlockType == BlockType.SCHEME || (this.restrictToBlockType == BlockType.WELL && charts == null)) {
            // only one scheme (or well template without charts) may be picked
            jTableBlocks.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        } else {
            jTableBlocks.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        }
        // Overrides the true value set in initComponents with the static flag, so the advanced
        // panel opens as it was left when saveDefaults last succeeded.
        jToggleButtonAdv.setSelected(showingMore);
        enableMore();
        TextFieldUtils.initSBDateFormatter(jFormattedTextFieldDateTo, null);
        TextFieldUtils.initSBDateFormatter(jFormattedTextFieldDateFrom, null);
        // Must run after initTypeCombo has chosen the type, so the well controls start enabled or
        // disabled to match that type.
        enableAdvCharts();
        // This is the same key saveDefaults writes; when it is missing or empty, the name field
        // keeps the "%" text set in initComponents.
        String defaults = Lastval.tryGetString(sbdb, "TEMPLSRCH");
        if (defaults != null && !defaults.isEmpty()) {
            jTextFieldName.setText(defaults);
        }
        // The preferred size only takes effect through the pack() that follows it.
        if (WINDOW_HEIGHT > 0 && WINDOW_WIDTH > 0) {
            setPreferredSize(new Dimension(WINDOW_WIDTH, WINDOW_HEIGHT));
            pack();
        }
    }

    /**
     * Copies the caller's templates into a new ArrayList in their given order, so the model does
     * not share the caller's list. The table refresh is fired explicitly, and Merge is hidden
     * while Delete, Compare and Open stay available.
     */
    private void init(List<ChartTemplateBase> templates) {
        model.setTemplates(new ArrayList<>(templates.stream().map(ct -> (ChartTemplateBase) ct).toList()));
        model.fireTableDataChanged();
        jPanelSearch.setVisible(false);
        jButtonMerge.setVisible(false);
    }

    /**
     * Populate the combo for {@link #jComboBoxType}
     */
    private void initTypeCombo() {
        // Chart goes first when offered, so it follows "All types" when that entry is inserted at
        // index 0.
        if (charts != null) {
            typeModel.addElement(CHART_STRING);
        }
        for (BlockType t : BlockType.values()) {
            if (restrictToBlockType == null || restrictToBlockType == t) {
                typeModel.addElement(t);
            }
        }
        // "All types" is added only when there is more than one choice. A SCHEME restriction with
        // charts null gives just [SCHEME]. The same restriction with charts TRUE gives [All types,
        // Chart, SCHEME].
        if (typeModel.getSize() > 1) {
            typeModel.insertElementAt(ALL_STRING, 0);
        }
        // On a combo that cannot be edited, Swing ignores a remembered type that is not in this
        // list, and the model's first-added element stays selected.
        if (lastType != null) {
            jComboBoxType.setSelectedItem(lastType);
        } else {
            jComboBoxType.setSelectedIndex(0); // first entry, "All types" when present
        }
    }

    /**
     * Populate the combo for {@link #jComboBoxProject}
     */
    private void initProjectCombo() {
        // The search maps these two strings to projID values: "All" becomes null, meaning no
        // project filter, and "Global" becomes 0.
        projectModel.addElement(PROJ_ALL);
        projectModel.addElement(PROJ_GLOBAL);
        try {
            // Without a well, every project is loaded through ProjectUtils. With a well, only that
            // well's projects are listed and "All" is removed, so a search is always limited to
            // Global or one of those projects.
            if (well == null) {
                ProjectUtils.loadProjectCombo(sbdb, projectModel, false);
            } else {
                for (Integer i : well.getDataModel().getProjIDs(well)) {
                    projectModel.addElement(sbdb.getProject(i));
                }
                projectModel.removeElement(PROJ_ALL);
            }
        } catch (SQLException sql) {
            SbugsExceptionHandler.showStackError(sql, this);
        }
        // getIndexOf matches by equals, so a project that no longer appears in this combo is not
        // restored and the default choice stays.
        if (lastProject != null && projectModel.getIndexOf(lastProject) > -1) {
            jComboBoxProject.setSelectedItem(lastProject);
        }
    }

    /**
     * Runs on each item-state event from the project combo, for deselection as well as selection,
     * so a single change can rebuild the list twice.
     */
    private void refreshWellLists() {
        Object o = jComboBoxProject.getSelectedItem();
        wellListModel.removeAllElements();
        // Well lists apply only to a real project. For "All" or "Global" the combo is emptied and
        // disabled, its selected item becomes null and the search then sends no well-list filter.
        if (o instanceof Project project) {
            jComboBoxWellList.setEnabled(true);
            // "All" sits first so the default choice means no well-list filter; only a WellList
            // item yields an ID in the search.
            wellListModel.addElement(PROJ_ALL);
            List<WellList> wellLists = sbdb.getWellListService().getWellLists(project.getID());
            wellListModel.addAll(wellLists);
        } else {
            jComboBoxWellList.setEnabled(false);
        }
        jComboBoxWellList.repaint();
    }

    /**
     * Builds every widget and the GroupLayouts. Each listener only forwards to one of the handler
     * methods below, and no combo has entries yet when this runs.
     */
    private void initComponents() {

        jScrollPane1 = new javax.swing.JScrollPane();
        jTableBlocks = new javax.swing.JTable();
        jButtonClose = new javax.swing.JButton();
        jButtonOpen = new javax.swing.JButton();
        jButtonDelete = new javax.swing.JButton();
        jPanelSearch = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        jComboBoxType = new javax.swing.JComboBox();
        // The field comes from TextFieldUtils with the NAME_LEN cap applied, rather than from a
        // plain constructor.
        jTextFieldName = TextFieldUtils.buildLimitedLengthTextField(NAME_LEN);
        jLabel2 = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        jComboBoxProject = new javax.swing.JComboBox();
        jLabel7 = new javax.swing.JLabel();
        jToggleButtonAdv = new javax.swing.JToggleButton();
        jToggleButtonClear = new javax.swing.JToggleButton();
        jButtonSearch = new javax.swing.JButton();
        jPanelAdvanced = new javax.swing.JPanel();
        jLabel4 = new javax.swing.JLabel();
        jLabel5 = new javax.swing.JLabel();
        jLabel6 = new javax.swing.JLabel();
        jTextFieldAnalyst = new javax.swing.JTextField();
        jButtonAnalyst = new javax.swing.JButton();
        jLabelWells = new javax.swing.JLabel();
        jTextFieldWells = new javax.swing.JTextField();
        jButtonWells = new javax.swing.JButton();
        jCheckBoxSingleWell = new javax.swing.JCheckBox();
        jCheckBoxMultiWell = new javax.swing.JCheckBox();
        jFormattedTextFieldDateFrom = new javax.swing.JFormattedTextField();
        jFormattedTextFieldDateTo = new javax.swing.JFormattedTextField();
        jButtonClearWell = new javax.swing.JButton();
        jComboBoxWellList = new javax.swing.JComboBox<>();
        jLabel8 = new javax.swing.JLabel();
        // An invisible spacer with zero minimum and preferred size and a tall maximum, placed
        // between the search panel and the table.
        filler1 = new javax.swing.Box.Filler(new java.awt.Dimension(0, 0), new java.awt.Dimension(0, 0), new java.awt.Dimension(0, 32767));
        jButtonMerge = new javax.swing.JButton();
        jButtonCompare = new javax.swing.JButton();

        // Closing through the window frame disposes the dialog without calling saveDefaults; only
        // the Close and Open buttons save.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new java.awt.Dimension(540, 450));

        jTableBlocks.setModel(model);
        jTableBlocks.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jTableBlocksMouseClicked(evt);
            }
        });
        jScrollPane1.setViewportView(jTableBlocks);

        jButtonClose.setText("Close");
        jButtonClose.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCloseActionPerformed(evt);
            }
        });

        jButtonOpen.setText("Open...");
        jButtonOpen.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonOpenActionPerformed(evt);
            }
        });

        jButtonDelete.setText("Delete selected");
        jButtonDelete.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonDeleteActionPerformed(evt);
            }
        });

        jLabel1.setText("Type:");

        jComboBoxType.setModel(typeModel);
        jComboBoxType.putClientProperty("JComboBox.isPopDown", Boolean.TRUE);
        jComboBoxType.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBoxTypeActionPerformed(evt);
            }
        });

        // Clear restores this same "%" text, and Search passes the field text unchanged to both
        // chart manager searches.
        jTextFieldName.setText("%");
        jTextFieldName.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                jTextFieldNameFocusGained(evt);
            }
        });

        jLabel2.setText("Name:");

        jLabel3.setText("Project:");

        jComboBoxProject.setMaximumRowCount(30);
        jComboBoxProject.setModel(projectModel);
        jComboBoxProject.putClientProperty("JComboBox.isPopDown", Boolean.TRUE);
        // An item listener also fires on programmatic selection changes, such as those in
        // initProjectCombo and Clear, so the well lists follow every project change.
        jComboBoxProject.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jComboBoxProjectItemStateChanged(evt);
            }
        });

        jLabel7.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabel7.setText("Well:");

        // Only the starting state; init replaces it with the remembered flag.
        jToggleButtonAdv.setSelected(true);
        jToggleButtonAdv.setText("Show more options");
        jToggleButtonAdv.setFocusable(false);
        jToggleButtonAdv.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jToggleButtonAdvActionPerformed(evt);
            }
        });

        jToggleButtonClear.setText("Clear");
        jToggleButtonClear.setToolTipText("Clear search fields");
        jToggleButtonClear.setFocusable(false);
        jToggleButtonClear.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jToggleButtonClearActionPerformed(evt);
            }
        });

        jButtonSearch.setText("Search");
        jButtonSearch.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonSearchActionPerformed(evt);
            }
        });

        jPanelAdvanced.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Advanced Search", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, javax.swing.UIManager.getFont("TitledBorder.font"), javax.swing.UIManager.getColor("TitledBorder.titleColor"))); // NOI18N

        jLabel4.setText("Created or modified between");

        jLabel5.setText("and");

        jLabel6.setText("by:");

        jButtonAnalyst.setText("...");
        jButtonAnalyst.putClientProperty("JComponent.sizeVariant", "small");
        jButtonAnalyst.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonAnalystActionPerformed(evt);
            }
        });

        jLabelWells.setText("Containing well:");

        jTextFieldWells.setEditable(false);

        jButtonWells.setText("...");
        jButtonWells.putClientProperty("JComponent.sizeVariant", "small");
        jButtonWells.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonWellsActionPerformed(evt);
            }
        });

        // Both boxes start ticked, which Search treats as no single-well or multi-well
        // restriction.
        jCheckBoxSingleWell.setSelected(true);
        jCheckBoxSingleWell.setText("Single-well");

        jCheckBoxMultiWell.setSelected(true);
        jCheckBoxMultiWell.setText("Multi-well");

        jFormattedTextFieldDateFrom.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.DateFormatter(new java.text.SimpleDateFormat("dd-MMM-yy"))));
        jFormattedTextFieldDateFrom.setToolTipText("");
        // Only the From field has this listener; see jFormattedTextFieldDateFromFocusLost.
        jFormattedTextFieldDateFrom.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                jFormattedTextFieldDateFromFocusLost(evt);
            }
        });

        jFormattedTextFieldDateTo.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.DateFormatter(new java.text.SimpleDateFormat("dd-MMM-yy"))));

        jButtonClearWell.setText("Clear");
        jButtonClearWell.setMargin(new java.awt.Insets(2, 12, 2, 12));
        jButtonClearWell.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonClearWellActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout jPanelAdvancedLayout = new javax.swing.GroupLayout(jPanelAdvanced);
        jPanelAdvanced.setLayout(jPanelAdvancedLayout);
        jPanelAdvancedLayout.setHorizontalGroup(
            jPanelAdvancedLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelAdvancedLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelAdvancedLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addGroup(jPanelAdvancedLayout.createSequentialGroup()
                        .addComponent(jLabel4)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jFormattedTextFieldDateFrom, javax.swing.GroupLayout.PREFERRED_SIZE, 98, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jLabel5)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jFormattedTextFieldDateTo, javax.swing.GroupLayout.PREFERRED_SIZE, 85, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jLabel6)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jTextFieldAnalyst, javax.swing.GroupLayout.PREFERRED_SIZE, 52, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonAnalyst, javax.swing.GroupLayout.PREFERRED_SIZE, 30, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(jPanelAdvancedLayout.createSequentialGroup()
                        .addComponent(jLabelWells)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanelAdvancedLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(jPanelAdvancedLayout.createSequentialGroup()
                                .addComponent(jCheckBoxSingleWell)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jCheckBoxMultiWell))
                            .addGroup(jPanelAdvancedLayout.createSequentialGroup()
                                .addComponent(jTextFieldWells)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jButtonWells, javax.swing.GroupLayout.PREFERRED_SIZE, 30, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jButtonClearWell)))))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Gives both date fields the same width despite their different preferred sizes in the
        // group.
        jPanelAdvancedLayout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {jFormattedTextFieldDateFrom, jFormattedTextFieldDateTo});

        jPanelAdvancedLayout.setVerticalGroup(
            jPanelAdvancedLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelAdvancedLayout.createSequentialGroup()
                .addContainerGap(12, Short.MAX_VALUE)
                .addGroup(jPanelAdvancedLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel4)
                    .addComponent(jLabel5)
                    .addComponent(jFormattedTextFieldDateFrom, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jFormattedTextFieldDateTo, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel6)
                    .addComponent(jTextFieldAnalyst, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButtonAnalyst))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanelAdvancedLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelWells)
                    .addComponent(jTextFieldWells, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButtonWells)
                    .addComponent(jButtonClearWell))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelAdvancedLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jCheckBoxSingleWell)
                    .addComponent(jCheckBoxMultiWell)))
        );

        jComboBoxWellList.setMaximumRowCount(30);
        jComboBoxWellList.setModel(wellListModel);
        jComboBoxProject.putClientProperty("JComboBox.isPopDown", Boolean.TRUE);

        jLabel8.setText("Well List:");

        javax.swing.GroupLayout jPanelSearchLayout = new javax.swing.GroupLayout(jPanelSearch);
        jPanelSearch.setLayout(jPanelSearchLayout);
        jPanelSearchLayout.setHorizontalGroup(
            jPanelSearchLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelSearchLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelSearchLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanelSearchLayout.createSequentialGroup()
                        .addGap(12, 12, 12)
                        .addComponent(jLabel7, javax.swing.GroupLayout.PREFERRED_SIZE, 37, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jToggleButtonAdv)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jToggleButtonClear)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonSearch))
                    .addGroup(jPanelSearchLayout.createSequentialGroup()
                        .addGroup(jPanelSearchLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(jPanelSearchLayout.createSequentialGroup()
                                .addGap(7, 7, 7)
                                .addGroup(jPanelSearchLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addComponent(jLabel3, javax.swing.GroupLayout.Alignment.TRAILING)
                                    .addComponent(jLabel2, javax.swing.GroupLayout.Alignment.TRAILING)
                                    .addComponent(jLabel1, javax.swing.GroupLayout.Alignment.TRAILING))
                                )
                                .addComponent(jLabel8))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanelSearchLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jTextFieldName)
                            .addComponent(jComboBoxProject, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jComboBoxWellList, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jComboBoxType, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                    .addGroup(jPanelSearchLayout.createSequentialGroup()
                        .addComponent(jPanelAdvanced, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        // Keeps the Search and Clear buttons the same width.
        jPanelSearchLayout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {jButtonSearch, jToggleButtonClear});
        jPanelSearchLayout.setVerticalGroup(
            jPanelSearchLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelSearchLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelSearchLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jComboBoxType, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel1))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelSearchLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel2)
                    .addComponent(jTextFieldName, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelSearchLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jComboBoxProject, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel3))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelSearchLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jComboBoxWellList, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel8))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 13, Short.MAX_VALUE)
                .addGroup(jPanelSearchLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel7)
                    .addComponent(jToggleButtonAdv)
                    .addComponent(jToggleButtonClear)
                    .addComponent(jButtonSearch))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jPanelAdvanced, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
        );

        jButtonMerge.setText("Merge...");
        jButtonMerge.setToolTipText("Merge the selected block templates");
        jButtonMerge.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonMergeActionPerformed(evt);
            }
        });

        jButtonCompare.setText("Compare...");
        jButtonCompare.setToolTipText("Compare selected block templates of the same type");
        jButtonCompare.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCompareActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jPanelSearch, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane1)
                    .addComponent(filler1, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jButtonDelete)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonMerge)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonCompare)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jButtonOpen)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonClose)))
                .addContainerGap())
        );

        // Pairs Close with Open and Compare with Merge so each pair shares a width.
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {jButtonClose, jButtonOpen});
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {jButtonCompare, jButtonMerge});

        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addComponent(jPanelSearch, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(filler1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 294, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonClose)
                    .addComponent(jButtonOpen)
                    .addComponent(jButtonDelete)
                    .addComponent(jButtonMerge)
                    .addComponent(jButtonCompare))
                .addContainerGap())
        );

        pack();
    }

    /**
     * Saves the window and search defaults but leaves selection null and does not update lastType
     * or lastProject.
     */
    private void jButtonCloseActionPerformed(ActionEvent evt) {
        saveDefaults();
        dispose();
    }

    /**
     * Also reached on a table double-click, with a null event. The type and project are remembered
     * before dispose so the next dialog can restore them.
     */
    private void jButtonOpenActionPerformed(ActionEvent evt) {
        if (jTableBlocks.getSelectedRowCount() == 0) {
            JOptionPane.showMessageDialog(this, "Select a template", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        selection = getSelection();
        lastType = jComboBoxType.getSelectedItem();
        lastProject = jComboBoxProject.getSelectedItem();
        saveDefaults();
        dispose();
    }

    /**
     * Maps each selected view row to its model row and turns the TemplateDescr found there into a
     * ChartTemplateBase. Full templates are used as they are, block infos are resolved by the
     * chart manager, and chart headers are loaded by ID. A header that fails to load is reported
     * and skipped, so the list can be shorter than the selected row count. Each call repeats the
     * resolving and loading.
     */
    private List<ChartTemplateBase> getSelection() {
        List<ChartTemplateBase> selected = new LinkedList<>();
        for (Integer i : jTableBlocks.getSelectedRows()) {
            TemplateDescr templateDescr = model.getTemplates().get(jTableBlocks.convertRowIndexToModel(i));
            if (templateDescr instanceof ChartTemplateBase ctb) {
                selected.add(ctb);
            } else if (templateDescr instanceof BlockTemplateInfo info) {
                selected.add(chartManager.getBlockTemplateFromInfo(info));
            } else if (templateDescr instanceof TemplateDescrImpl t) {
                try {
                    selected.add(chartManager.getLoadChartTemplate(t.getId()));
                } catch (SQLException ex) {
                    SbugsExceptionHandler.showStackError("Error loading chart template '" + t.getName() + "'", ex);
                }
            } else {
                // Any other TemplateDescr kind in the model is rejected rather than skipped.
                throw new IllegalStateException();
            }
        }
        return selected;
    }

    private void jButtonSearchActionPerformed(ActionEvent evt) {
        // An end date needs a start date. A start date alone is allowed here, although the From
        // field's focus handler usually fills the end date with today.
        if (jFormattedTextFieldDateTo.getValue() != null && jFormattedTextFieldDateFrom.getValue() == null) {
            JOptionPane.showMessageDialog(this, "Select a start date or clear the end date", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        Integer userID = null;
        // The abbreviation is upper-cased and trimmed before lookup. Any unknown abbreviation
        // stops the search, while an empty field means no analyst filter.
        if (!jTextFieldAnalyst.getText().isEmpty()) {
            userID = sbdb.getUserService().findUserByAbr(jTextFieldAnalyst.getText().toUpperCase().trim())
                                          .map(User::getUserID)
                                          .orElse(null);
            if (userID == null) {
                JOptionPane.showMessageDialog(this, "Unrecognised analyst", getTitle(), JOptionPane.WARNING_MESSAGE);
                return;
            }
        }

        Boolean multiWell = null;
        // Because ^ binds tighter than &&, this reads as advanced-panel-shown and
        // exactly-one-box-ticked. With Multi ticked and Single not ticked, multiWell is TRUE; with
        // both ticked, neither ticked or the panel hidden, it stays null.
        if (jToggleButtonAdv.isSelected() && jCheckBoxMultiWell.isSelected() ^ jCheckBoxSingleWell.isSelected()) {
            multiWell = jCheckBoxMultiWell.isSelected(); // if both or neither selected then null is correct
        }

        try {
            Object o = jComboBoxType.getSelectedItem();
            List<TemplateDescr> l = new LinkedList<>();
            Object pItem = jComboBoxProject.getSelectedItem();
            // Projects map to their ID, and "Global" maps to 0, matched by identity against the
            // same constant the combo holds. "All" leaves the value null.
            Integer projID = null;
            if (pItem instanceof Project project) {
                projID = project.getID();
            } else if (pItem == PROJ_GLOBAL) {
                projID = 0;
            }
            Object wlItem = jComboBoxWellList.getSelectedItem();
            Integer wellListID = null;
            if (wlItem instanceof WellList wellList) {
                wellListID = wellList.getID();
            }
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // Block search runs for a specific block type or for "All types". A constructor
            // restriction overrides the combo's choice, and "All types" without a restriction
            // passes null. This search takes LocalDate bounds and ignores the well list, the well
            // and the single/multi filter.
            if (o instanceof BlockType || o == ALL_STRING) {
                l.addAll(chartManager.searchBlockInfo(restrictToBlockType != null ? restrictToBlockType : o == ALL_STRING ? null : (BlockType)o,
                                                      jTextFieldName.getText(), projID,
                                                      DateUtils.asLocalDate((Date) jFormattedTextFieldDateFrom.getValue()),
                                                      DateUtils.asLocalDate((Date) jFormattedTextFieldDateTo.getValue()), userID));
            }
            // Chart search runs for "Chart" or "All types". Its boolean argument is true only when
            // charts is FALSE, and its dates are passed as Date values.
            if (o == CHART_STRING || o == ALL_STRING) {
                l.addAll(chartManager.searchChartHeaders(jTextFieldName.getText(), projID, wellListID,
                                                         charts != null && !charts, (Date) jFormattedTextFieldDateFrom.getValue(),
                                                         (Date) jFormattedTextFieldDateTo.getValue(), userID,
                                                         advSearchWell != null ? advSearchWell.getWellID() : null, multiWell));
            }
            // Both result lists are merged and sorted by TemplateDescr's natural order before
            // replacing the table contents.
            Collections.sort(l);
            model.setTemplates(l);
            model.fireTableDataChanged();
        } catch (SQLException | RuntimeException e) {
            SbugsExceptionHandler.showStackError("Error from search", e, this);
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Moving the caret to the start leaves the "%" default ready to type after.
     */
    private void jTextFieldNameFocusGained(FocusEvent evt) {
        jTextFieldName.setCaretPosition(0);
    }

    /**
     * Deletes and commits each template on its own, so when one fails the earlier deletions stay
     * committed. A permission or SB error is shown and the loop continues. A SQL error rolls back
     * only the current template. Rows are removed from the model one by one, and the table is
     * refreshed once at the end.
     */
    private void jButtonDeleteActionPerformed(ActionEvent evt) {
        int rowCount = jTableBlocks.getSelectedRowCount();
        if (rowCount == 0) {
            return;
        }
        String msg = "Really delete ";
        if (rowCount == 1) {
            // For one row, the message names the type taken from the resolved template, so this
            // getSelection call loads it before confirmation.
            msg += "this " + getSelection().get(0).getTypeDescr() + "?";
        } else {
            msg += "these " + rowCount + " charts/templates?";
        }
        int opt = JOptionPane.showConfirmDialog(this, msg, getTitle(), JOptionPane.YES_NO_OPTION);
        if (opt != JOptionPane.YES_OPTION) {
            return;
        }
        List<ChartTemplateBase> toKill = getSelection();
        for (ChartTemplateBase template : toKill) {
            try {
                chartManager.deleteTemplate(template);
                model.removeTemplate(template);
                sbdb.commit();
            } catch (SBPermissionException | SBException sbe) {
                JOptionPane.showMessageDialog(this, sbe.getMessage(), getTitle(), JOptionPane.WARNING_MESSAGE);
            } catch (SQLException sql) {
                sbdb.doRollback();
                SbugsExceptionHandler.showStackError(sql, this);
            }
        }
        model.fireTableDataChanged();
    }

    /**
     * A double-click acts like Open, including its check for an empty selection.
     */
    private void jTableBlocksMouseClicked(MouseEvent evt) {
        if (evt.getClickCount() > 1) { //double click
            jButtonOpenActionPerformed(null);
        }
    }

    private void jToggleButtonAdvActionPerformed(ActionEvent evt) {
        enableMore();
    }

    /**
     * When a start date is entered with no end date, the end date becomes the current date and
     * time, which keeps the search's end-without-start check from applying.
     */
    private void jFormattedTextFieldDateFromFocusLost(FocusEvent evt) {
        if (jFormattedTextFieldDateFrom.getValue() != null && jFormattedTextFieldDateTo.getValue() == null) {
            jFormattedTextFieldDateTo.setValue(new java.util.Date());
        }
    }

    /**
     * Only the analyst's abbreviation goes into the text field; Search looks it up again to get
     * the user ID.
     */
    private void jButtonAnalystActionPerformed(ActionEvent evt) {
        try {
            DialogSelectAnalyst dialog = new DialogSelectAnalyst(this, true, sbdb, true);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (dialog.selectedUser != null) {
                jTextFieldAnalyst.setText(dialog.selectedUser.getAbr());
            }
        } catch (SQLException sql) {
            SbugsExceptionHandler.showStackError(sql, this);
        }
    }

    private void jComboBoxTypeActionPerformed(ActionEvent evt) {
        enableAdvCharts();
    }

    /**
     * Only the first well of the picker's selection is kept, and a null selection leaves the
     * current well filter unchanged.
     */
    private void jButtonWellsActionPerformed(ActionEvent evt) {
        DialogSelectWell dialog = new DialogSelectWell(this, true, sbdb, false, null);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
        if (dialog.getSelection() != null) {
            advSearchWell = dialog.getSelection().get(0);
            jTextFieldWells.setText(advSearchWell.getWellName());
        }
    }

    private void jButtonClearWellActionPerformed(ActionEvent evt) {
        advSearchWell = null;
        jTextFieldWells.setText("");
    }

    /**
     * Resets the name, type and project only; the dates, analyst, well and check boxes keep their
     * values. Choosing "All" triggers refreshWellLists through the item listener, and Swing
     * ignores either choice when it is not in its combo, such as "All" when a well is set.
     */
    private void jToggleButtonClearActionPerformed(ActionEvent evt) {
        jTextFieldName.setText("%");
        jTextFieldName.setCaretPosition(0);
        jComboBoxType.setSelectedItem(ALL_STRING);
        jComboBoxProject.setSelectedItem(PROJ_ALL);
    }

    private void jComboBoxProjectItemStateChanged(ItemEvent evt) {
        refreshWellLists();
    }

    /**
     * Needs two or more block templates that share one block type and one project, with global
     * templates (projID 0) accepted beside any project. For project IDs [0, 5, 0, 7], the first
     * leaves projID at 0, the second sets it to 5, the third is skipped as global and the fourth
     * is rejected because 7 differs from 5. For [5, 0, 5] the merge is allowed.
     */
    private void jButtonMergeActionPerformed(ActionEvent evt) {
        int rowCount = jTableBlocks.getSelectedRowCount();
        if (rowCount == 0) {
            return;
        }
        String title = "Merge Block Templates";
        if (rowCount == 1) {
            JOptionPane.showMessageDialog(this, "Select two or more block templates of the same type to merge", title, JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        List<ChartTemplateBase> candidates = getSelection();
        int projID = 0;
        BlockType type = null;
        List<BlockTemplateParent> mergeCandidates = new LinkedList<>();

        for (ChartTemplateBase selection : candidates) {
            if (selection instanceof BlockTemplateParent blockTemplateParent) {
                if (type == null) {
                    type = blockTemplateParent.getType();
                } else if (type != blockTemplateParent.getType()) {
                    JOptionPane.showMessageDialog(this, "Merge candidates must all have the same block type", title, JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
                if (projID == 0) {
                    projID = blockTemplateParent.getProjID();
                } else if (blockTemplateParent.getProjID() != 0 && blockTemplateParent.getProjID() != projID) {
                    JOptionPane.showMessageDialog(this, "Merge candidates must be from the same project or global", title, JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
                mergeCandidates.add(blockTemplateParent);
            } else {
                JOptionPane.showMessageDialog(this,
                                                "You can only merge bock templates", title, JOptionPane.INFORMATION_MESSAGE);
                return;
            }
        }
        // The user picks the template to keep from the candidates; cancelling leaves an empty
        // optional and stops the merge.
        DialogList<BlockTemplateParent> dialog = new DialogList<>(this, true, "Select Block Template To Keep", null,
                                                                  mergeCandidates, true, false, null);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
        if (dialog.getOptionalSelection().isEmpty()) {
            return;
        }
        // The kept template is removed from the candidate list, and the remaining templates are
        // merged into it by BlockTemplateMerge. Only when the process succeeds are the merged-away
        // rows removed from the table; the kept row stays.
        BlockTemplateParent target = dialog.getSelection();
        mergeCandidates.remove(target);
        BlockTemplateMerge process = new BlockTemplateMerge(chartManager, sbdb, target, mergeCandidates);
        BasicMultiStageProcessHandler handler = new BasicMultiStageProcessHandler(process, this, "Merge Block Templates");
        handler.runProcess();
        if (process.succeeded()) {
            model.removeAll(mergeCandidates);
            model.fireTableDataChanged();
        }
    }

    /**
     * Same checks as Merge without the project rule, plus a limit of ten templates. For example,
     * eleven selected templates of one type are refused before the compare dialog opens.
     */
    private void jButtonCompareActionPerformed(ActionEvent evt) {
        int rowCount = jTableBlocks.getSelectedRowCount();
        if (rowCount == 0) {
            return;
        }
        String title = "Compare Block Templates";
        if (rowCount == 1) {
            JOptionPane.showMessageDialog(this, "Select two or more block templates of the same type to compare", title, JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        List<ChartTemplateBase> candidates = getSelection();
        BlockType type = null;
        List<BlockTemplateParent> compareCandidates = new LinkedList<>();

        for (ChartTemplateBase selection : candidates) {
            if (selection instanceof BlockTemplateParent blockTemplateParent) {
                if (type == null) {
                    type = blockTemplateParent.getType();
                } else if (type != blockTemplateParent.getType()) {
                    JOptionPane.showMessageDialog(this, "All blocks must have the same block type", title, JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
                compareCandidates.add(blockTemplateParent);
            } else {
                JOptionPane.showMessageDialog(this,
                                                "You can only compare bock templates", title, JOptionPane.INFORMATION_MESSAGE);
                return;
            }
        }
        if (compareCandidates.size() > 10) {
            JOptionPane.showMessageDialog(this,
                                            "You cannot compare more than 10 blocks at once.", title, JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        DialogBlockTemplateCompare dialog = new DialogBlockTemplateCompare(this, true, chartManager, compareCandidates.toArray(new BlockTemplateParent[0]));
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
    }

    /**
     * Show or hide the advanced search panel to match {@link #jToggleButtonAdv}
     */
    private void enableMore() {
        jPanelAdvanced.setVisible(jToggleButtonAdv.isSelected());
        pack();
        jToggleButtonAdv.setText(jToggleButtonAdv.isSelected() ? "Show fewer options" : "Show more options");
    }

    /**
     * Handle disabling the well option if a block is selected
     */
    private void enableAdvCharts() {
        boolean b = !(jComboBoxType.getSelectedItem() instanceof BlockType);
        jTextFieldWells.setEnabled(b);
        jButtonWells.setEnabled(b);
        jLabelWells.setEnabled(b);
        jCheckBoxMultiWell.setEnabled(b);
        jCheckBoxSingleWell.setEnabled(b);
    }

    /**
     * Saves the window size, search defaults, table columns and showing more options
     */
    private void saveDefaults() {
        Dimension windowSize = getSize();
        WINDOW_WIDTH = windowSize.width;
        WINDOW_HEIGHT = windowSize.height;
        String lastval = jTextFieldName.getText().trim();
        try {
            Lastval.putString(sbdb, "TEMPLSRCH", lastval);
            model.putTableColumnWidths(sbdb, jTableBlocks);
            model.putTableColumnOrder(sbdb, jTableBlocks);
            sbdb.commit();
            showingMore = jToggleButtonAdv.isSelected();
        } catch (SQLException e) {
            System.out.println("Failed to save search defaults for templates dialog");
        }
    }

}
