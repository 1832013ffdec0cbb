package rensaza;

import com.stratadata.model3.Discipline;
import com.stratadata.model3.well.analysis.hdr.AbundanceScheme;
import com.stratadata.util.ui.table.ColumnSortResetHandler;
import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Observer;
import java.util.ResourceBundle;
import java.util.logging.Logger;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.table.TableRowSorter;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEditSupport;

import jsbchart.core.ChartProperties;
import rensaza.samplesandinterps.JPanelPdfPreview;
import rensaza.uiutil.icon.IconFactory;
import rensaza.userconnect.SbugsExceptionHandler;
import rensaza.userconnect.SbugsSession;

import model3.AnalystHeader;
import model3.Biocom;
import model3.SBdb;
import model3.Sample;
import model3.Smpdtl;
import model3.TaxonOcc;
import model3.Well;
import model3.taxa.TaxonCompareGenus;
import model3.taxa.TaxonCompareSpecies;
import util.SBException;
import util.exception.StackError;

public class JPanelWell extends javax.swing.JPanel implements Observer {

    private static final String ALL_STRING = "<all>";
    private static final String SELECT_STRING = "<Select>";
    private static final String DEFAULT_COMMENT_TEXT = "Double-click to add a biostratigraphic comment...";
    private static final Logger LOGGER = Logger.getLogger(JPanelWell.class.getName());

    static FrameSamples.TabTitle tabTitlePref = FrameSamples.TabTitle.GLOBAL;

    final FrameSamples parent;
    final Well well;
    private final SBdb sbdb;
    private Discipline discID;
    FrameWellChartsDetached chartsFrameDetached = null;
    char units;
    private String analystString = null;
    private int analyNo = 0;
    boolean hasPrefs = false;
    private Biocom biocom; 
    boolean inStartup = true;
    
    private OverlayWebServer overlayServer = null;

    private final TableModelSamples tableModelSamples = new TableModelSamples(false);
    final TableModelOccurrences tableModelOcc = new TableModelOccurrences();
    final TableModelAnalyses tableModelAnalyses = new TableModelAnalyses();
    final TableModelDocuments tableModelDocuments = new TableModelDocuments();
    private final DefaultComboBoxModel comboModelAnalyst = new DefaultComboBoxModel();
    private final DefaultComboBoxModel comboModelAnalyNo = new DefaultComboBoxModel();
    private final DefaultComboBoxModel comboModelDiscipline = new DefaultComboBoxModel(Discipline.values());
    /**
     * Each edit is added here and the undo and redo tooltips are refreshed at once, so the buttons
     * always describe the next step.
     */
    final UndoManager undoManagerOccs = new UndoManager() {

        @Override
        public void undoableEditHappened(UndoableEditEvent e) {
            JPanelWell.this.undoManagerOccs.addEdit(e.getEdit());
            setUndoTooltips();
        }

    };
    private final UndoableEditSupport undoSupportOccs = new UndoableEditSupport();

    final JPanelWellInterp jPanelInterpretations;
    private final JPanelCharts jPanelCharts;

    private int insertPrevLookback = 0;
    private static String insertPrevButtonLabel;

    private final ResourceBundle resources = ResourceBundle.getBundle("locale/UiText");

    private boolean splitColumnsDisplayed = false;

    private ButtonGroup buttonGroup1;
    private ButtonGroup buttonGroup2;
    private ButtonGroup buttonGroupDepthUnits;
    private ButtonGroup buttonGroupViewer;
    private JButton jButtonAddDoc;
    private JButton jButtonAddSample;
    private JButton jButtonAddSampleSmpdtl;
    private JButton jButtonAddSmpdtl;
    private JButton jButtonAnalysesImages;
    private JButton jButtonAnalystHeader;
    private JButton jButtonDeleteDoc;
    private JButton jButtonDeleteOccurences;
    private JButton jButtonDeleteSamples;
    private JButton jButtonDeleteSmpdtl;
    private JButton jButtonDocRefs;
    private JButton jButtonEditSample;
    private JButton jButtonEditSelection;
    private JButton jButtonEditSmpdtl;
    private JButton jButtonNext;
    private JButton jButtonOccComment;
    private JButton jButtonOccEdit;
    private JButton jButtonOccEvent;
    private JButton jButtonOccInsertPrev;
    private JButton jButtonOccRedo;
    private JButton jButtonOccUndo;
    private JButton jButtonPrevious;
    private JButton jButtonSaveAsAnalyses;
    private JButton jButtonSaveSamples;
    private JButton jButtonSetRwCv;
    private JButton jButtonShowAll;
    private JButton jButtonShowDoc;
    private JButton jButtonTaxonImage;
    private JButton jButtonWriteDoc;
    private JCheckBox jCheckBoxBarren;
    private JComboBox jComboBoxAnalysisNumber;
    private JComboBox jComboBoxAnalyst;
    private JComboBox jComboBoxDiscipline;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JLabel jLabelNtaxa;
    private JLabel jLabelNtaxaInSitu;
    private JLabel jLabelNtaxaTotal;
    private JLabel jLabelSamples;
    private JLabel jLabelnAnalyses;
    private JMenuItem jMenuItem1;
    private JMenuItem jMenuItemAnalyEdit;
    private JMenuItem jMenuItemAnalyEditOcc;
    private JMenuItem jMenuItemAnalyEvent;
    private JMenuItem jMenuItemAnalyses;
    private JMenuItem jMenuItemDelete;
    private JMenuItem jMenuItemOccBiostratComment;
    private JMenuItem jMenuItemOccDelete;
    private JMenuItem jMenuItemOccEdit;
    private JMenuItem jMenuItemOccImage;
    private JMenuItem jMenuItemOccSetCvRe;
    private JMenuItem jMenuItemSamplesDelete;
    private JMenuItem jMenuItemSamplesEdit;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanelAnalyses;
    private JPanel jPanelDocuments;
    private JPanel jPanelOccurences;
    private JPanelPdfPreview jPanelPdfPreview;
    private JPanel jPanelSamples;
    private JPanel jPanelTotals;
    private JPopupMenu jPopupMenuAnalyses;
    private JPopupMenu jPopupMenuOcc;
    private JPopupMenu jPopupMenuSamples;
    private JRadioButton jRadioButtonExternal;
    private JRadioButton jRadioButtonFeet;
    private JRadioButton jRadioButtonInternal;
    private JRadioButton jRadioButtonMetres;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JScrollPane jScrollPaneAnalyses;
    private JScrollPane jScrollPaneOccurences;
    private JScrollPane jScrollPaneSamples;
    private JSeparator jSeparator1;
    private JSeparator jSeparator2;
    private JSeparator jSeparator4;
    private JSeparator jSeparator5;
    private JSeparator jSeparator6;
    private JSplitPane jSplitPane1;
    private JTabbedPane jTabbedPaneSampleData;
    private JTable jTableAnalyses;
    private JTable jTableDocuments;
    private JTable jTableOccurrences;
    private JTable jTableSamples;
    private JTextArea jTextAreaComment;
    private JTextField jTextFieldAnalyst;
    private JTextField jTextFieldDiscipline;
    private JTextField jTextFieldSample;
    private JToolBar jToolBarOccUndo;

    HashMap<String, TotalLabel> totalLabels = new HashMap<>();

    /**
     * Summary label for one taxon mnemonic; a positive count is shown as a number, otherwise the
     * abundance abbreviation at abnIndex when a scheme is given, otherwise "+".
     */
    class TotalLabel implements Comparable {

        JLabel label;
        int count;
        int abnIndex = -1;

        TotalLabel(String mnem) {
            label = new JLabel(mnem);
        }

        void updateLabel(AbundanceScheme sch) {
            String text = "";
            if (count > 0) {
                text += count;
            } else if (sch != null && abnIndex > -1) {
                text += sch.getEntry(abnIndex).abr();
            } else {
                text = "+";
            }
            // The value is appended to the current text, so calling this twice on the same label
            // repeats the suffix, e.g. "ABC: 3: 3".
            label.setText(label.getText() + ": " + text);
        }

        /**
         * Ordered by the label's current text, so labels sort by mnemonic plus suffix; the cast
         * fails if compared with anything other than a TotalLabel.
         */
        @Override
        public int compareTo(Object o) {
            return label.getText().compareTo(((TotalLabel) o).label.getText());
        }
    }

    /**
     * Creates new form JPanelWell
     *
     * @param parent
     * @param sbdb
     * @param well
     * @throws SQLException
     * @throws SBException 
     */
    @SuppressWarnings("LeakingThisInConstructor")
    public JPanelWell(FrameSamples parent, SBdb sbdb,
            Well well) throws SQLException, SBException {

        this.parent = parent;
        this.well = well;
        this.sbdb = sbdb;

        // Components must exist before the interpretation and chart panels are built and before
        // init() fills them, since init() inserts those panels as tabs.
        initComponents();
        jPanelInterpretations = new JPanelWellInterp(parent, this, sbdb, well);
        jPanelCharts = new JPanelCharts(parent, this, sbdb);

        init();
        refresh();
    }

    private void init() throws SQLException, SBException {

        // well discipline
        comboModelDiscipline.insertElementAt(ALL_STRING, 0);
        // Index 0 is the inserted "<all>" entry, so no single discipline is selected at start;
        // getDiscipline() then returns null.
        jComboBoxDiscipline.setSelectedIndex(0);

        // Shift and TVD columns are set from the well: the flags are true when the well has no
        // shifts and when its TVD list is empty.
        tableModelSamples.setupTable(jTableSamples, true, sbdb, !well.hasShifts(), well.getTVDlist(false).getSize() == 0);
        jTableSamples.setRowSorter(new TableRowSorter<>(tableModelSamples));
        new ColumnSortResetHandler(jTableSamples).attach();

        // undo
        undoManagerOccs.setLimit(50);
        undoSupportOccs.addUndoableEditListener(undoManagerOccs);

        //occurrences
        tableModelOcc.setupTable(jTableOccurrences, false, parent.getLogging(), sbdb);
        TableRowSorter occRowSorter = new TableRowSorter<>(tableModelOcc);
        // taxon column sorts by genus, then species
        occRowSorter.setComparator(3, new TaxonCompareGenus(new TaxonCompareSpecies()));
        jTableOccurrences.setRowSorter(occRowSorter);
        new ColumnSortResetHandler(jTableOccurrences).attach();
        
        // Edits from the occurrence model and from undoSupportOccs both feed the same manager, so
        // one undo history covers both.
        tableModelOcc.undoSupport.addUndoableEditListener(undoManagerOccs);

        // undo toolbar cannot float
        jToolBarOccUndo.setFloatable(false);

        // occurrences of selected sample
        jTableOccurrences.setDragEnabled(true);
        jTableOccurrences.setTransferHandler(new TaxonTransferHandler(sbdb, null));
        jTableOccurrences.add(jPopupMenuOcc);

        // analyses
        tableModelAnalyses.setupTable(jTableAnalyses, sbdb);
        jTableAnalyses.setRowSorter(new TableRowSorter<>(tableModelAnalyses));
        new ColumnSortResetHandler(jTableAnalyses).attach();
        jTableAnalyses.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent lse) {
                // Waiting for the selection to settle keeps a drag across rows from rebuilding the
                // overlay on every intermediate row.
                if (!lse.getValueIsAdjusting()) {
                    updateOverlay();
                }
            }
        });
        tableModelAnalyses.setTotExRwCv(parent.getTotExRwCv());

        // interpretations
        jTabbedPaneSampleData.insertTab("Interpretations", IconFactory.getIcon("FrameSamples_IntTab.png"), jPanelInterpretations, null, 3);

        addChartTab();

        // get units
        setUnits(well.getWellUnits());

        // units selected
        if (units == 'F') {
            jRadioButtonFeet.setSelected(true);
        } else {
            jRadioButtonMetres.setSelected(true);
        }

        // document table
        tableModelDocuments.setupTable(jTableDocuments);
        tableModelDocuments.populateTable(well.getWellID(), sbdb);

        setSampleLabel();
        // The static field keeps the button's designed text, shared by every open well panel.
        insertPrevButtonLabel = this.jButtonOccInsertPrev.getText();
        
        initKeyBindings();
        initHiResIcons();
        // Marks the end of setup; cleared only after every model and listener above has been
        // configured.
        this.inStartup = false;
    }
    
    private void initHiResIcons() {

        // Tab icons are looked up by component, so they stay correct whatever index each tab ends
        // up at.
        if (SbugsSession.getSession().useHiResIcons()) {

            // tabs
            jTabbedPaneSampleData.setIconAt(jTabbedPaneSampleData.indexOfComponent(jPanelSamples),     IconFactory.getIcon("FrameSamples_SamplesTab.svg"));
            jTabbedPaneSampleData.setIconAt(jTabbedPaneSampleData.indexOfComponent(jPanelAnalyses),    IconFactory.getIcon("FrameRensaza_jButtonSamples.svg", 16));
            jTabbedPaneSampleData.setIconAt(jTabbedPaneSampleData.indexOfComponent(jPanelOccurences),  IconFactory.getIcon("FrameSamples_OccTab.svg"));
            jTabbedPaneSampleData.setIconAt(jTabbedPaneSampleData.indexOfComponent(jPanelInterpretations), IconFactory.getIcon("FrameSamples_IntTab.svg"));
            jTabbedPaneSampleData.setIconAt(jTabbedPaneSampleData.indexOfComponent(jPanelCharts),      IconFactory.getIcon("FrameSamples_ChartTab.svg"));
            jTabbedPaneSampleData.setIconAt(jTabbedPaneSampleData.indexOfComponent(jPanelDocuments),   IconFactory.getIcon("documents.svg"));


            // set some button icons in background
            IconFactory.setButtonIconsInBackground(List.of(
                new IconFactory.ButtonIconInfo(jButtonOccUndo, "undo.svg", 24),
                new IconFactory.ButtonIconInfo(jButtonOccRedo, "redo.svg", 24),
                new IconFactory.ButtonIconInfo(jButtonTaxonImage, "camera.svg", 24),
                new IconFactory.ButtonIconInfo(jButtonAnalysesImages, "camera.svg", 16)));

        }
    }

    boolean occurrencesTabSelected() {
        return jTabbedPaneSampleData.getSelectedComponent() == jPanelOccurences;
    }

    boolean analysesTabSelected() {
        return jTabbedPaneSampleData.getSelectedComponent() == jPanelAnalyses;
    }

    boolean documentsTabSelected() {
        return jTabbedPaneSampleData.getSelectedComponent() == jPanelDocuments;
    }

    UndoableEditSupport getUndoSupport() {
        return undoSupportOccs;
    }

    Smpdtl getSmpdtl() {

        // The selected view row is converted to a model row so that sorting does not return the
        // wrong analysis; with no selection the result is null.
        if (jTableAnalyses.getSelectedRow() >= 0) {
            return tableModelAnalyses.getSmpdtls().get(jTableAnalyses.convertRowIndexToModel(jTableAnalyses.getSelectedRow()));
        } else {
            return null;
        }
    }

    void hideBlockPropertiesDialog() {
        jPanelCharts.hideBlockPropertiesDialog();
    }
    
    char getDiscID() {
        return Discipline.getChar(getDiscipline());
    }

    /**
     * Returns null while "<all>" is selected, since only real Discipline entries pass the type
     * check.
     */
    Discipline getDiscipline() {
        Object o = jComboBoxDiscipline.getSelectedItem();
        Discipline d;
        if (o instanceof Discipline)
            d = (Discipline)o;
        else
            d = null;
        return d;
    }

    void moveAnalyses() {

        // Message type 1 is JOptionPane.INFORMATION_MESSAGE; type 2 used below is WARNING_MESSAGE.
        if (jTableAnalyses.getSelectedRowCount() < 1) {
            JOptionPane.showMessageDialog(parent, "Select one"
                    + " or more analyses from the list", parent.getTitle(), 1);
            return;
        }

        try {
            // The null passed to canWrite is a second argument whose meaning is not shown here;
            // the check runs before any selection is gathered so a denied user sees the reason
            // instead of the suite dialog.
            if (!well.canWrite(sbdb, null)) {
                JOptionPane.showMessageDialog(this,
                        well.getDeniedReason(sbdb, "move analyses", "well", false),
                        "Move Analyses", 2);
                return;
            }
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
            return;
        }

        LinkedList<Smpdtl> smpdtls = new LinkedList<>();
        int[] selection = jTableAnalyses.getSelectedRows();
        AnalystHeader hdr = null;

        // Headers are compared by identity, not equals, so two header objects for the same suite
        // would be treated as different suites; every selected analysis must share the first one's
        // header.
        for (int i : selection) {
            Smpdtl smpdtl = tableModelAnalyses.getSmpdtls().get(jTableAnalyses.convertRowIndexToModel(i));
            if (hdr == null) {
                hdr = smpdtl.getHeader();
            } else if (hdr != smpdtl.getHeader()) {
                JOptionPane.showMessageDialog(parent, "You must select analyses from the same suite.", parent.getTitle(), 1);
                return;
            }
            smpdtls.add(smpdtl);
        }
        try {

            DialogAnalystHeaders dialog = new DialogAnalystHeaders(parent, true, sbdb, well, true);
            dialog.setLocationRelativeTo(parent);
            dialog.setVisible(true);
            // A null selection means the dialog was closed without choosing a suite, so nothing is
            // moved.
            if (dialog.selection == null) {
                return;
            }
            AnalystHeader newHdr = dialog.selection;

            // Moving into the suite the analyses already belong to would be a no-op, so it is
            // refused with a message.
            if (newHdr == hdr) {
                JOptionPane.showMessageDialog(parent, "The selected suite is the same as the selected analyses.", parent.getTitle(), 1);
                return;
            }
            // make sure there isn't a conflict
            for (Smpdtl smpdtl : smpdtls) {
                Sample sample = smpdtl.getSample();

                for (Smpdtl dtl : sample.getSmpdtls()) {
                    if (dtl.getHeader() == newHdr) {
                        JOptionPane.showMessageDialog(parent,
                                "Can't move - already analysis in target set for sample: " + sample,
                                parent.getTitle(), 1);
                        return;
                    }
                }
            }

            // transfer the data
            Sample lastSample = null;
            // Each sample is committed on its own, so a failure partway leaves earlier samples
            // already moved; the rollback in the catch only undoes the sample that failed.
            for (Smpdtl smpdtl : smpdtls) {
                Sample sample = smpdtl.getSample();
                sample.moveDtl(well.getWellID(), hdr, newHdr);
                sbdb.commit();
                lastSample = sample;
            }
            // notify observers of the change
            if (lastSample != null) {
                lastSample.notifyObservers();
            }

            jTableAnalyses.clearSelection();

        } catch (SQLException | SBException ex) {
            sbdb.doRollback();
            StackError.showStackError("Error", ex);
        } catch (RuntimeException re) {
            StackError.showStackError("", re);
        }

    }

    /**
     * @return the tab title chosen by tabTitlePref
     */
    public String getTabTitle() {

        // Falls back to the plain well name when the preference matches none of the listed cases.
        switch (JPanelWell.tabTitlePref) {
            case CODE:
                return well.getWellCode();
            case ALT:
                return well.getHeader().getWellAltName(true);
            case GLOBAL:
                return well.getHeader().getWellNameString();
        }
        return well.getWellName();
    }

    void reassignTaxon() {

        // Exactly one row must be selected; the view index is converted to the model index of the
        // unsorted occurrence list.
        if (jTableOccurrences.getSelectedRowCount() != 1) {
            JOptionPane.showMessageDialog(parent, "Select one occurrence from the list on the occurrences tab.", parent.getTitle(), 1);
            return;
        }

        TaxonOcc occ = tableModelOcc.smpdtl.
                getOccurUnsorted().get(jTableOccurrences.convertRowIndexToModel(jTableOccurrences.getSelectedRow()));
        if (occ == null) {
            JOptionPane.showMessageDialog(parent, "No occurrence selected.", parent.getTitle(), 1);
            return;
        } else {
            try {
                DialogTaxonReassign dialog
                        = new DialogTaxonReassign(parent, true, sbdb, parent.getSynSchID(), well, occ.getTaxon());

                dialog.setLocationRelativeTo(parent);
                dialog.setVisible(true);

                jTableOccurrences.clearSelection();

            } catch (SQLException | RuntimeException ex) {
                SbugsExceptionHandler.showStackError(ex, null);
            }
        }
    }
    void printChart() {
        jPanelCharts.printChart();
    }
    void saveChart(boolean vector){
        try {
            jPanelCharts.saveChart(vector);
        } catch (SBException sbe) {
            StackError.showStackError("Error", sbe);
        }
    }
    
    void exportChartHTML() {
        jPanelCharts.writeHTMLChart();
    }

    void exportChartSBG() {
        jPanelCharts.writeSBGChart();
    }
    
    void updateChartProperties(int blockTemplateID, ChartProperties updatedProperties) 
            throws SQLException, SBException, IOException {
        jPanelCharts.updateChartProperties(blockTemplateID, updatedProperties);
    }

}
