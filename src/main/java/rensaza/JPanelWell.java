/*
 * A Swing panel that shows one well's data in tabs: samples, analyses (Smpdtl records), the
 * occurrences of one loaded analysis, interpretations, charts and documents. Interpretations and
 * charts live in sub-panels. Loading an analysis through showOccurrences binds it to
 * tableModelOcc.smpdtl, which many occurrence actions then read as the current analysis. Changes
 * run through model calls, then sbdb.commit, then notifyObservers, and undoable edits are posted
 * to undoSupportOccs so they reach undoManagerOccs. The panel observes the well and the loaded
 * analysis, and doUpdate turns those notifications into table refreshes on the event thread. The
 * constructor must call initComponents, then build the sub-panels, then init and refresh, because
 * each step uses what the one before created.
 */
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
import com.stratadata.model3.well.analysis.Situation;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Iterator;
import javax.swing.AbstractAction;
import javax.swing.KeyStroke;
import model3.Taxon;
import model3.WellInterp;
import util.SB;
import util.SBPermissionException;
import util.SbugsCompoundEdit;
import com.stratadata.util.ui.table.TableUtils;
import java.util.Objects;
import java.util.Observable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import model3.SampleLithology;
import com.stratadata.model3.well.WellHeader;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;
import util.table.SbugsTable;
import com.stratadata.model3.image.TaxonImageSet;
import javax.swing.undo.UndoableEdit;
import org.apache.commons.lang3.StringUtils;
import com.stratadata.sblicense.SbugsLicense;
import java.awt.Point;
import java.util.Arrays;
import java.util.logging.Level;
import rensaza.samplesandinterps.EventSelectionController;
import model3.SBEvent;
import util.SBPrivilegeException;
import com.stratadata.model3.image.ImageSet;
import com.stratadata.model3.well.sample.SampleStringFactory;
import com.stratadata.util.io.FileChooserUtils;
import com.stratadata.util.ui.HelpUtils;
import java.io.File;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;
import rensaza.image.DialogImageSet;
import rensaza.samplesandinterps.DialogWellDoc;
import rensaza.uiutil.FileOverwriteCheck;
import rensaza.util.DontAskMeAgainFactory;
import model3.Lastval;
import model3.WellDocument;
import model3.WellDocumentService;
import org.apache.commons.io.FileUtils;
import com.stratadata.model3.event.EventType;
import java.awt.Desktop;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;
import rensaza.imagegallery.DialogTaxonImages;
import rensaza.samplesandinterps.DialogWellDocRefs;
import model3.IGDScheme;
import model3.IGDUnitBase;
import model3.InterpHdr;
import model3.Surface;
import model3.WsWell;
import util.table.TableEventUtils;
import com.stratadata.model3.well.sample.SampleType;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import javax.swing.table.TableCellEditor;
import jsbchart.core.ChartTemplateBase;
import rensaza.samplesandinterps.TabView;

public class JPanelWell extends javax.swing.JPanel implements Observer {

    /**
     * Placeholder that init inserts at index 0 of the discipline combo. While it is the selected
     * item, getDiscipline returns null, which means the analyses list has no discipline filter.
     * The analyst and suite combos get the same literal text from fillAnalystCombo. Their handlers
     * map it to an empty analyst string and to suite number 0, so all three filters read
     * "unfiltered" through this one text.
     */
    private static final String ALL_STRING = "<all>";
    private static final String SELECT_STRING = "<Select>";
    /**
     * Placeholder shown in the comment area when no comment matches the loaded analysis. The same
     * literal is repeated in updateComments, initComponents and the comment-area click and focus
     * handlers. Those handlers compare the area's text against it to tell the placeholder from
     * real comment text, so a change of wording has to be made in every copy. Otherwise the
     * placeholder would be stored as a comment, or a real comment would be mistaken for the
     * placeholder.
     */
    private static final String DEFAULT_COMMENT_TEXT = "Double-click to add a biostratigraphic comment...";
    private static final Logger LOGGER = Logger.getLogger(JPanelWell.class.getName());

    /**
     * Static, so one setting is shared by every instance of this panel. getTabTitle switches on it
     * to choose the well code, the alternative name or the global name as the tab title.
     */
    static FrameSamples.TabTitle tabTitlePref = FrameSamples.TabTitle.GLOBAL;

    final FrameSamples parent;
    final Well well;
    private final SBdb sbdb;
    private Discipline discID;
    /**
     * Frame that holds the charts panel while it is detached, and null while the charts sit in the
     * tab pane. detachChartTab creates it on first use and reuses it on later calls. addChartTab
     * and removeChart set it back to null, so the next detach builds a fresh frame.
     */
    FrameWellChartsDetached chartsFrameDetached = null;
    /**
     * Depth units, kept as 'M' or 'F'. The field starts as the char zero, so the first setUnits
     * call from init passes the change test with either letter and pushes the units into the table
     * models and the interpretations panel.
     */
    char units;
    /**
     * Analyst filter for the analyses list. It is null until fillAnalystCombo runs, then an empty
     * string for no filter (the combo placeholder maps to it) or an analyst name. addAnalysis
     * opens the suite dialog when this is empty, because a header lookup needs an analyst, a
     * discipline and a suite number together. The CSV export turns it into a user id through
     * sbdb.getUserID.
     */
    private String analystString = null;
    /**
     * Suite-number filter for the analyses list; 0 means no suite filter. addAnalysis treats 0
     * like an empty analyst string and opens the suite dialog instead of looking up a header.
     */
    private int analyNo = 0;
    boolean hasPrefs = false;
    /**
     * The comment shown in jTextAreaComment, found by updateComments. The focus-lost handler
     * updates or deletes this object when the user edits the text in place. After an update it
     * replaces the reference with the edited copy the interpretation returns.
     */
    private Biocom biocom;
 
    /**
     * True while init runs from the constructor. setVersion skips parent.setTabVersion while it is
     * true, so a version loaded during startup does not relabel the parent's tab. init sets it to
     * false as its last step.
     */
    boolean inStartup = true;
    
    /**
     * Web overlay server started by openOverlayBrowser. There is one at a time: a new start asks
     * to restart, then closes the old server and clears this field before building another.
     * closeOverlayServer closes it and sets it to null.
     */
    private OverlayWebServer overlayServer = null;

    private final TableModelSamples tableModelSamples = new TableModelSamples(false);
    /**
     * The occurrence model's smpdtl and unsaved fields hold the loaded analysis and its pending
     * builders, which have not been stored yet. Several methods here read and reset those fields
     * directly, for example refreshAnalyses, sampleCopy and showOccurrences. Keep them consistent
     * when the loaded analysis changes.
     */
    final TableModelOccurrences tableModelOcc = new TableModelOccurrences();
    final TableModelAnalyses tableModelAnalyses = new TableModelAnalyses();
    final TableModelDocuments tableModelDocuments = new TableModelDocuments();
    /**
     * Combo models for the analyst and suite filters. fillAnalystCombo rebuilds them, and doUpdate
     * adds an entry when a new analysis header appears. The discipline model starts from the
     * Discipline enum values, and init puts the placeholder at its index 0.
     */
    private final DefaultComboBoxModel comboModelAnalyst = new DefaultComboBoxModel();
    private final DefaultComboBoxModel comboModelAnalyNo = new DefaultComboBoxModel();
    private final DefaultComboBoxModel comboModelDiscipline = new DefaultComboBoxModel(Discipline.values());
    /**
     * The shared undo history for occurrence work. Edits come in from undoSupportOccs, the
     * occurrence table model, the occurrence and comment dialogs, the overlay frame and the
     * overlay server. The override adds the edit and then refreshes the undo and redo tooltips, so
     * the button hints name the newest edit. init caps the history at 50 edits, and
     * showOccurrences discards it when it loads an analysis.
     */
    final UndoManager undoManagerOccs = new UndoManager() {

        @Override
        public void undoableEditHappened(UndoableEditEvent e) {
            JPanelWell.this.undoManagerOccs.addEdit(e.getEdit());
            setUndoTooltips();
        }

    };
    /**
     * Edits made by this panel are posted here. init registers undoManagerOccs as its listener,
     * and that link is what carries them into the shared history. getUndoSupport hands this object
     * to other classes, which post their edits through it.
     */
    private final UndoableEditSupport undoSupportOccs = new UndoableEditSupport();

    final JPanelWellInterp jPanelInterpretations;
    private final JPanelCharts jPanelCharts;

    /**
     * How many earlier qualifying analyses the Ins. prev button has already stepped back. Each
     * press copies from one analysis further up, then adds one. The count goes back to 0 when
     * another analysis is loaded, when navigation moves, and in setSmpdtl.
     */
    private int insertPrevLookback = 0;
    /**
     * The button's own text, captured in init. The lookback suffix such as " (-2)" is appended to
     * this clean text, and resetting the button restores it. Because the field is static, panels
     * share the value.
     */
    private static String insertPrevButtonLabel;

    private final ResourceBundle resources = ResourceBundle.getBundle("locale/UiText");

    /**
     * Whether the coarse, fine and agglutinated columns are currently widened. setSplits restores
     * their widths once when they become visible and leaves them alone on later calls, so widths
     * the user sets are kept while the columns stay shown.
     */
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

    /**
     * Totals sidebar labels, keyed by taxon category mnemonic. updateTotals replaces the whole map
     * each time it rebuilds the sidebar.
     */
    HashMap<String, TotalLabel> totalLabels = new HashMap<>();

    /**
     * One line of the totals sidebar for a taxon category. count sums the numeric counts of the
     * category's occurrences. abnIndex keeps the highest abundance-scheme index seen among
     * occurrences without counts, and stays -1 when there is none. compareTo orders labels by
     * their text, which at sort time is still the bare mnemonic, since updateLabel has not yet
     * appended a value.
     */
    class TotalLabel implements Comparable {

        JLabel label;
        int count;
        int abnIndex = -1;

        TotalLabel(String mnem) {
            label = new JLabel(mnem);
        }

        /**
         * Appends the value after the mnemonic: the summed count when it is positive, otherwise
         * the scheme abbreviation at abnIndex, otherwise "+". For example two FORA occurrences
         * counted 5 and 3 give "FORA: 8". A category with no counts and abnIndex 2 shows the
         * scheme entry at index 2. Because this appends to the existing text, one call per label
         * is expected, and updateTotals creates fresh labels before calling it.
         */
        void updateLabel(AbundanceScheme sch) {
            String text = "";
            if (count > 0) {
                text += count;
            } else if (sch != null && abnIndex > -1) {
                text += sch.getEntry(abnIndex).abr();
            } else {
                text = "+";
            }
            label.setText(label.getText() + ": " + text);
        }

        /**
         * Alphabetical order by label text. The cast expects the other object to be a TotalLabel
         * too.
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

        // The widgets have to exist first. The sub-panels and init insert tabs into
        // jTabbedPaneSampleData and configure the tables that are created here.
        initComponents();
        // The interpretation and chart panels are built after the tab pane, so init can insert
        // them at tab indices 3 and 4. That puts them after the Samples, Analyses and Occurrences
        // tabs from initComponents, and pushes the Documents tab to the end.
        jPanelInterpretations = new JPanelWellInterp(parent, this, sbdb, well);
        jPanelCharts = new JPanelCharts(parent, this, sbdb);

        init();
        // refresh loads the samples and analyses and registers this panel as a well observer. It
        // runs last, once the tables, sorters and combos are configured.
        refresh();
    }

    private void init() throws SQLException, SBException {

        // well discipline
        comboModelDiscipline.insertElementAt(ALL_STRING, 0);
        // Selecting the placeholder at index 0 starts the analyses list with no discipline filter.
        // getDiscipline then returns null.
        jComboBoxDiscipline.setSelectedIndex(0);

        // The two booleans come from whether the well has depth shifts and whether its TVD list is
        // empty. setupTable receives them together with the database handle when it configures the
        // samples table.
        tableModelSamples.setupTable(jTableSamples, true, sbdb, !well.hasShifts(), well.getTVDlist(false).getSize() == 0);
        jTableSamples.setRowSorter(new TableRowSorter<>(tableModelSamples));
        // The sort-reset handler is attached after the row sorter is installed on the same table.
        // The occurrence and analyses tables repeat this order below.
        new ColumnSortResetHandler(jTableSamples).attach();

        // undo
        undoManagerOccs.setLimit(50);
        // The capacity of 50 is set just above. UndoManager drops the oldest edits once the limit
        // is passed. Registering the manager as a listener is what routes edits posted on
        // undoSupportOccs into the history.
        undoSupportOccs.addUndoableEditListener(undoManagerOccs);

        //occurrences
        tableModelOcc.setupTable(jTableOccurrences, false, parent.getLogging(), sbdb);
        TableRowSorter occRowSorter = new TableRowSorter<>(tableModelOcc);
        // taxon column sorts by genus, then species
        occRowSorter.setComparator(3, new TaxonCompareGenus(new TaxonCompareSpecies()));
        jTableOccurrences.setRowSorter(occRowSorter);
        new ColumnSortResetHandler(jTableOccurrences).attach();
        
        // In-cell edits from the occurrence table model join the same history as button, click and
        // dialog edits, so one undo stack covers the occurrence view.
        tableModelOcc.undoSupport.addUndoableEditListener(undoManagerOccs);

        // undo toolbar cannot float
        jToolBarOccUndo.setFloatable(false);

        // occurrences of selected sample
        jTableOccurrences.setDragEnabled(true);
        // Drag support plus TaxonTransferHandler let taxa be dragged out of the occurrence table.
        // The occurrence popup menu is also added as a child of the table here.
        jTableOccurrences.setTransferHandler(new TaxonTransferHandler(sbdb, null));
        jTableOccurrences.add(jPopupMenuOcc);

        // analyses
        tableModelAnalyses.setupTable(jTableAnalyses, sbdb);
        jTableAnalyses.setRowSorter(new TableRowSorter<>(tableModelAnalyses));
        new ColumnSortResetHandler(jTableAnalyses).attach();
        // The overlay is updated just once the selection stops adjusting. Dragging across several
        // rows therefore sends one analysis to the overlay, not one per row passed over.
        jTableAnalyses.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent lse) {
                if (!lse.getValueIsAdjusting()) {
                    updateOverlay();
                }
            }
        });
        // The analyses model follows the parent's setting for leaving reworked and caved
        // occurrences out of totals. updateTotExRwCv applies the setting again whenever it
        // changes.
        tableModelAnalyses.setTotExRwCv(parent.getTotExRwCv());

        // interpretations
        jTabbedPaneSampleData.insertTab("Interpretations", IconFactory.getIcon("FrameSamples_IntTab.png"), jPanelInterpretations, null, 3);

        // Interpretations went in at tab index 3 just above, and Charts now go in at index 4.
        // Documents, added fourth by initComponents, moves to index 5. Each of these tab panels is
        // found later by component identity, not by index.
        addChartTab();

        // get units
        setUnits(well.getWellUnits());

        // units selected
        if (units == 'F') {
            // setUnits was called just above with the well's units. Because units started as char
            // zero, that call succeeded for 'M' or 'F'. Any other letter leaves units unset, and
            // this test then falls to the Metres button.
            jRadioButtonFeet.setSelected(true);
        } else {
            jRadioButtonMetres.setSelected(true);
        }

        // document table
        tableModelDocuments.setupTable(jTableDocuments);
        // Loads this well's document rows. The tab pane's focus handler and the document actions
        // reload the table the same way.
        tableModelDocuments.populateTable(well.getWellID(), sbdb);

        // Shows the sample counts by type before the panel is first displayed.
        setSampleLabel();
        // Read after initComponents has set the text, so this is the clean label that lookback
        // suffixes are appended to.
        insertPrevButtonLabel = this.jButtonOccInsertPrev.getText();
        
        initKeyBindings();
        initHiResIcons();
        // Runs while inStartup is still true, so a version selected here does not relabel the
        // parent's tab. The flag is cleared on the next line.
        selectDefaultVersion();
        this.inStartup = false;
    }
    
    /**
     * Replaces the PNG tab and button icons with SVG ones when the session asks for
     * high-resolution icons. It runs after init has inserted the Interpretations and Charts tabs.
     * indexOfComponent returns -1 for a component not yet in the pane, and setIconAt would then be
     * given an invalid index.
     */
    private void initHiResIcons() {

        if (SbugsSession.getSession().useHiResIcons()) {

            // tabs
            jTabbedPaneSampleData.setIconAt(jTabbedPaneSampleData.indexOfComponent(jPanelSamples),     IconFactory.getIcon("FrameSamples_SamplesTab.svg"));
            // Tab icons are found by component, so these lines still work if tab order changes.
            // The analyses icon is requested at size 16, and the buttons below are loaded in the
            // background with their own pixel sizes.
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

    /**
     * Identity tests on the selected component of the tab pane, exposed to other classes in the
     * package.
     */
    boolean occurrencesTabSelected() {
        return jTabbedPaneSampleData.getSelectedComponent() == jPanelOccurences;
    }

    boolean analysesTabSelected() {
        return jTabbedPaneSampleData.getSelectedComponent() == jPanelAnalyses;
    }

    boolean documentsTabSelected() {
        return jTabbedPaneSampleData.getSelectedComponent() == jPanelDocuments;
    }

    /**
     * Exposes the panel's edit support so other classes can post edits into the occurrence
     * history.
     */
    UndoableEditSupport getUndoSupport() {
        return undoSupportOccs;
    }

    /**
     * Returns the analysis in the first selected row of the analyses table, converting the view
     * row to a model index, or null with no selection. This can differ from tableModelOcc.smpdtl,
     * which is the analysis last loaded by showOccurrences.
     */
    Smpdtl getSmpdtl() {

        if (jTableAnalyses.getSelectedRow() >= 0) {
            return tableModelAnalyses.getSmpdtls().get(jTableAnalyses.convertRowIndexToModel(jTableAnalyses.getSelectedRow()));
        } else {
            return null;
        }
    }

    void hideBlockPropertiesDialog() {
        jPanelCharts.hideBlockPropertiesDialog();
    }
    
    /**
     * Discipline char for the current filter. With the placeholder selected getDiscipline gives
     * null, and the char then comes from Discipline.getChar(null). refreshAnalyses passes this
     * char to well.getAnalyses.
     */
    char getDiscID() {
        return Discipline.getChar(getDiscipline());
    }

    /**
     * Non-Discipline items, namely the placeholder string, give null.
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

    /**
     * Moves the selected analyses to another suite. The checks all run before anything changes: a
     * selection, write permission, a single source suite, a chosen target that differs from the
     * source, and no affected sample already holding an analysis in the target. The move then
     * commits one sample at a time. Observers are notified once, through the last sample moved.
     */
    void moveAnalyses() {

        if (jTableAnalyses.getSelectedRowCount() < 1) {
            // Message type 1 is JOptionPane.INFORMATION_MESSAGE, and type 2 further down is
            // WARNING_MESSAGE.
            JOptionPane.showMessageDialog(parent, "Select one"
                    + " or more analyses from the list", parent.getTitle(), 1);
            return;
        }

        try {
            // A write check on the well. When it fails the user sees the well's own denial reason,
            // and a database error during the check also stops the move.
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

        // Suite headers are compared by identity. Selected analyses from two suites stop the move
        // before the suite dialog opens.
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
            // A null selection means the suite dialog was cancelled.
            if (dialog.selection == null) {
                return;
            }
            AnalystHeader newHdr = dialog.selection;

            // Moving into the suite the analyses already belong to is refused as a no-op.
            if (newHdr == hdr) {
                JOptionPane.showMessageDialog(parent, "The selected suite is the same as the selected analyses.", parent.getTitle(), 1);
                return;
            }
            // make sure there isn't a conflict
            for (Smpdtl smpdtl : smpdtls) {
                Sample sample = smpdtl.getSample();

                // The code refuses a move that would leave a sample with two analyses in the
                // target suite. It scans the sample's analyses for the target header and aborts
                // before the first move, so nothing is half moved because of such a conflict.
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
            for (Smpdtl smpdtl : smpdtls) {
                Sample sample = smpdtl.getSample();
                // moveDtl receives both the source and the target header. A commit follows for
                // each sample, so a later failure rolls back just the sample that was in progress.
                sample.moveDtl(well.getWellID(), hdr, newHdr);
                sbdb.commit();
                lastSample = sample;
            }
            // notify observers of the change
            if (lastSample != null) {
                // One notification through the last moved sample. It is skipped when the list was
                // empty.
                lastSample.notifyObservers();
            }

            // The old selection is cleared because the rows it pointed at may now belong to a
            // different suite.
            jTableAnalyses.clearSelection();

        } catch (SQLException | SBException ex) {
            // The rollback covers work since the last commit. Samples already moved and committed
            // stay moved.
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

        // Enum values the switch does not list fall through to the plain well name below.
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

    /**
     * Opens the taxon reassignment dialog for the taxon of one selected occurrence. The view row
     * is converted to a model index and used against getOccurUnsorted of the loaded analysis, so
     * model row positions follow that unsorted list. The selection is cleared after the dialog
     * closes.
     */
    void reassignTaxon() {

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
    /**
     * The chart actions below forward to jPanelCharts. saveChart catches an SBException and shows
     * it in an error dialog instead of passing it on.
     */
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
    
    /**
     * Unlike the other chart forwards, this one lets database, model and IO exceptions reach the
     * caller.
     */
    void updateChartProperties(int blockTemplateID, ChartProperties updatedProperties) 
            throws SQLException, SBException, IOException {
        jPanelCharts.updateChartProperties(blockTemplateID, updatedProperties);
    }


    /**
     * Undo and redo for the key bindings, choosing a target by visible tab. On Charts it runs
     * UndoRedoAction against the charts panel. On Occurrences it uses the occurrence history
     * through UndoOccsAction. On other tabs the keystroke does nothing.
     */
    private class UndoAction extends AbstractAction {

        private boolean undo;

        UndoAction(boolean undo) {
            this.undo = undo;
        }


        @Override
        public void actionPerformed(ActionEvent e) {
            if (jTabbedPaneSampleData.getSelectedComponent() == jPanelCharts) {
                new UndoRedoAction(undo, jPanelCharts).actionPerformed(e);
            } else if (jTabbedPaneSampleData.getSelectedComponent() == jPanelOccurences) {
                new UndoOccsAction(undo).actionPerformed(e);
            }
        }
    }
    /**
     * Merges the selected analyses into the analyses of another suite on the same samples. It
     * follows moveAnalyses, except that the target suite must already have an analysis on each
     * affected sample. That check runs before the first merge, and merges then commit one sample
     * at a time. The merge conflict rules live in Sample.mergeDtl.
     */
    void mergeAnalyses() {
        if (jTableAnalyses.getSelectedRowCount()<1) {
            JOptionPane.showMessageDialog(parent, "Select one or more analyses from the list", parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        try {
            if (well.canWrite(sbdb,null)==false) {
                JOptionPane.showMessageDialog(this, well.getDeniedReason(sbdb,"merge analyses", "well", false), "Move Analyses", JOptionPane.WARNING_MESSAGE);
                return;
            }
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
            return;
        }
        LinkedList<Smpdtl> smpdtls = new LinkedList<>();
        int[] selection=jTableAnalyses.getSelectedRows();
        AnalystHeader hdr=null;
        for (int i:selection) {
            Smpdtl smpdtl=tableModelAnalyses.getSmpdtls().get(jTableAnalyses.convertRowIndexToModel(i));
            if (hdr==null) {
                hdr=smpdtl.getHeader();
            } else if (hdr!=smpdtl.getHeader()) {
                JOptionPane.showMessageDialog(parent, "You must select analyses from the same suite.", parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            smpdtls.add(smpdtl);
        }
        try {
            DialogAnalystHeaders dialog=new DialogAnalystHeaders(parent, true, sbdb, well, true);
            dialog.setLocationRelativeTo(parent);
            dialog.setVisible(true);
            if (dialog.selection==null) return; // user has cancelled
            AnalystHeader newHdr=dialog.selection;
            if (newHdr==hdr) {
                JOptionPane.showMessageDialog(parent, "The selected suite is the same as the selected analyses.", parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            // make sure each sample has both target and current set
            for (Smpdtl smpdtl:smpdtls) {
                // For each selected analysis the loop looks for an analysis in the target suite on
                // the same sample. One miss aborts before anything is merged.
                Sample sample=smpdtl.getSample();
                boolean foundExisting=false;
                for (Smpdtl dtl:sample.getSmpdtls()) {
                    if (dtl.getHeader()==newHdr) {
                        foundExisting=true;
                        break;
                    }
                }
                if (foundExisting==false) {
                    JOptionPane.showMessageDialog(parent, "Can't merge - there is no analysis in target set for sample: "+sample, parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
                    return;                    
                }
            }
            // now do the merges...
            Sample lastSample=null;
            for (Smpdtl smpdtl:smpdtls) {
                Sample sample=smpdtl.getSample();
                // mergeDtl receives the selected analysis object and the target header, where
                // moveDtl receives two headers.
                sample.mergeDtl(well.getWellID(), smpdtl, newHdr);
                sbdb.commit();
                lastSample=sample;
            }
            // One notification through the last merged sample. The selection is then cleared
            // because the merged rows may have gone.
            lastSample.notifyObservers();
            jTableAnalyses.clearSelection();
        } catch (SQLException | SBException ex) {
            sbdb.doRollback();
            StackError.showStackError("Error", ex);
        } 
    }

    /**
     * Merges two adjacent samples through DialogMergeSamples after three checks. Exactly two rows
     * must be selected. The second must come straight after the first in the well's sample list.
     * mergeSampleCheckConflicts must find no conflicting data. For example, with well samples A, B
     * and C, picking A and B passes while A and C is refused as not contiguous.
     */
    void mergeSamples() {
        if (jTableSamples.getSelectedRowCount()!=2) {
            JOptionPane.showMessageDialog(parent, "Select two contiguous samples from the list", parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        int[] selection=jTableSamples.getSelectedRows();
        try {
            // selection holds view rows in ascending view order. They are mapped to model indices
            // before the samples are looked up.
            Sample sample1=tableModelSamples.getSamples().get(jTableSamples.convertRowIndexToModel(selection[0]));
            Sample sample2=tableModelSamples.getSamples().get(jTableSamples.convertRowIndexToModel(selection[1]));
            // confirm contiguous
            if (well.getSamples().indexOf(sample2)!=well.getSamples().indexOf(sample1)+1) {
                JOptionPane.showMessageDialog(parent, "Selected samples are not contiguous in the well. Remove intervening samples if necessary", parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            // disallow merge if it would create conflicting data
            String reason=well.mergeSampleCheckConflicts(sample1.getSampID(),sample2.getSampID());
            if (reason!=null) {
                JOptionPane.showMessageDialog(this, "Cannot merge these samples without creating conflicting data: "
                        +reason+"\nDelete data before proceeding", parent.getTitle(), JOptionPane.WARNING_MESSAGE);
                return;
            }
            DialogMergeSamples dialog=new DialogMergeSamples(parent, true, sbdb, units, well, sample1, sample2);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            // The table selection is cleared when the dialog reports OK, since the two merged rows
            // no longer exist as they were.
            if (dialog.isOK()) {
                jTableSamples.clearSelection();
            }
        } catch (SQLException | SBException|RuntimeException ex) {
            SbugsExceptionHandler.showStackError(ex, null);
        }
        
    }

    /**
     * Merges neighbouring samples of the same type automatically, where one lacks a top or base
     * depth and the other matches it at the remaining depth. After a merge the scan restarts from
     * the beginning with a freshly read sample list. The outer loop stops after a pass with no
     * merge. Each merge commits on its own, and the total is reported at the end.
     */
    void mergeAllSamples() {
        try {     
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            boolean merged=true;
            int nMerged=0;
            // merged is set to true by a merge, which triggers another full pass. A pass without a
            // merge ends the loop.
            while (merged) {
                merged=false;
                List<Sample> samples=well.getSamples();
                for (int i=0; i<samples.size()-1; i++) {
                    Sample sample1=samples.get(i);
                    Sample sample2=samples.get(i+1);
                    // Just pairs of the same sample type are considered. Two shapes qualify:
                    // sample2 has no top while sample1 has one, and their bases are closer than
                    // the fixed tolerance; or sample1 has no base while sample2 has one, and their
                    // tops are closer than it.
                    if (sample1.getType() == sample2.getType()) {
                        if ((sample2.getTopDepth()==null && sample1.getTopDepth()!=null) && (Math.abs(sample1.getBaseDepth().doubleValue()-sample2.getBaseDepth().doubleValue())<0.002899999963119626)) {
                            String reason = well.mergeSampleCheckConflicts(sample1.getSampID(), sample2.getSampID());
                            if (reason==null) {
                                // The argument order to mergeSamples differs between the two
                                // cases. In both cases the notification names the second argument
                                // of the call. A pair that mergeSampleCheckConflicts objects to is
                                // skipped, and the scan goes on to the next pair.
                                well.mergeSamples(sample2, sample1);
                                well.notifyObservers(sample1);
                                well.getDataModel().commit();
                                merged=true;
                                nMerged++;
                                // Breaking ends the pass, so the next pass reads the well's sample
                                // list again after this merge.
                                break;
                            }
                        } else if ((sample1.getBaseDepth()==null && sample2.getBaseDepth()!=null) && (Math.abs(sample1.getTopDepth().doubleValue() - sample2.getTopDepth().doubleValue()) < 0.002899999963119626)) {
                            String reason = well.mergeSampleCheckConflicts(sample1.getSampID(), sample2.getSampID());
                            if (reason == null) {
                                well.mergeSamples(sample1, sample2);
                                well.notifyObservers(sample2);
                                well.getDataModel().commit();
                                merged=true;
                                nMerged++;
                                break;
                            }
                        }
                    }
                }               
            }
            // The final message gives the number of merges made, for example "3 sample(s)
            // merged.", or 0 when nothing qualified.
            JOptionPane.showMessageDialog(parent, nMerged+" sample(s) merged.", "Sample merge", JOptionPane.INFORMATION_MESSAGE);
        } catch (SQLException | SBException | SBPermissionException | RuntimeException ex) {
            SbugsExceptionHandler.showStackError(ex, null);
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }
    }
    
    /**
     * The selected analyses in view order, each mapped through the model list.
     */
    List<Smpdtl> getSelectedSmpdtls() {
        List<Smpdtl> smpdtls = tableModelAnalyses.getSmpdtls();
        List<Smpdtl> selected = new LinkedList<>();
        int[] rows = jTableAnalyses.getSelectedRows();
        for (int row : rows) {
            selected.add(smpdtls.get(jTableAnalyses.convertRowIndexToModel(row)));
        }
        return selected;
    }

    /**
     * Opens the overlay frame for the single selected analysis, or for none when the selection is
     * not exactly one row. The frame is held by the top-level frame reached through parent.parent,
     * which keeps at most one. A second open is refused with a warning. The overlay's undo support
     * joins the occurrence history, so overlay edits can be undone from this panel.
     */
    void openOverlay() {
        try {
            // get the selected Smpdtl
            Smpdtl smpdtl=null;
            if (jTableAnalyses.getSelectedRowCount()==1) {
                smpdtl=tableModelAnalyses.getSmpdtls().get(jTableAnalyses.convertRowIndexToModel(jTableAnalyses.getSelectedRow()));
            }
            if (parent.parent.getFrameOverlay()==null) {
                // get user to select an overlay
                DialogOverlays dialog=new DialogOverlays(parent, parent.parent, true, sbdb, true);
                dialog.setLocationRelativeTo(this);
                dialog.setVisible(true);
                if (dialog.selection==null) return; // cancelled
                // The chosen overlay's data is loaded before the frame is built around it.
                dialog.selection.load();
                FrameOverlay frameOverlay=new FrameOverlay(parent.getParent().getAltGC(), parent.getParent(), sbdb,well, smpdtl, dialog.selection, parent.isCMF(), parent);
                parent.parent.setFrameOverlay(frameOverlay);
                // The frame opens maximised. setOverlayTotaliser then lets the parent sync its
                // totaliser with the new overlay.
                parent.parent.getFrameOverlay().setExtendedState(Frame.MAXIMIZED_BOTH);    
                frameOverlay.getUndoSupport().addUndoableEditListener(undoManagerOccs);
                parent.setOverlayTotaliser();
            } else {
                JOptionPane.showMessageDialog(this, "An overlay is already in use - close before reopening", "Close Overlay", JOptionPane.WARNING_MESSAGE);
            }
        } catch (Exception ex) {
            StackError.showStackError("Error", ex);
        }

    }

    void openOverlayBrowser() {
        try {
            if (overlayServer!=null) {
                int ret = JOptionPane.showConfirmDialog(parent, "An overlay server is already in use - restart?", parent.getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                if (ret !=JOptionPane.YES_OPTION)
                    return;               
                overlayServer.close();
                overlayServer=null;
            }            
            // get user to select an overlay
            DialogOverlays dialog=new DialogOverlays(parent, parent.parent, true, sbdb,true);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (dialog.selection==null) return; // cancelled
            dialog.selection.load();
            
            // get portno and server options
            DialogOverlayWeb dialogWeb=new DialogOverlayWeb(parent, true, sbdb, dialog.selection);
            dialogWeb.setLocationRelativeTo(this);
            dialogWeb.setVisible(true);
            if (dialogWeb.isOk==false) return; // cancelled
            overlayServer=new OverlayWebServer(dialogWeb.portNo,dialogWeb.textSize,dialogWeb.useSounds,sbdb,parent,this, dialog.selection);
            JOptionPane.showMessageDialog(parent, "Server started, use the following address in your browser:\nhttp://" + dialogWeb.myIp + ":" + dialogWeb.portNo, "StrataBugs overlay server", JOptionPane.INFORMATION_MESSAGE);
            // Edits made through the server join the occurrence undo history like the other
            // overlay edits.
            overlayServer.getUndoSupport().addUndoableEditListener(undoManagerOccs);
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(parent, ex.getMessage(), parent.getTitle(), JOptionPane.ERROR_MESSAGE);
            ex.printStackTrace();
        }
    }

    /**
     * Closes and forgets the server. Without a server it does nothing.
     */
    void closeOverlayServer() {
        if (overlayServer==null) return;
        overlayServer.close();
        overlayServer=null;
    }

    /**
     * Sends the first selected analysis to the open overlay frame, or null when nothing is
     * selected. It also registers this panel as a weak observer of that analysis, so changes made
     * through the overlay reach doUpdate. Without an overlay frame it returns at once.
     */
    private void updateOverlay() {
        if (parent.parent.getFrameOverlay()==null) return;
        if (jTableAnalyses.getSelectedRow()>=0) {
            Smpdtl smpdtl=tableModelAnalyses.getSmpdtls().get(jTableAnalyses.convertRowIndexToModel(jTableAnalyses.getSelectedRow()));
            parent.parent.getFrameOverlay().setSmpdtl(well, smpdtl);
            smpdtl.addWeakObserver(this);
        } else {
            parent.parent.getFrameOverlay().setSmpdtl(well, null);
        }
    }

    /**
     * Refreshes the comment area for the loaded analysis. Comments come from the current
     * interpretation for the analysis's discipline. A match needs the same top sample and an
     * analyst equal to the suite's analyst user id, both compared with ==. A match shows black,
     * editable text; otherwise the grey placeholder stays read-only. Without an interpretation the
     * area says none is loaded.
     */
    private void updateComments() {
        // display comments for selected analysis and occurrences type
        String comment="Double-click to add a biostratigraphic comment...";
        Color foreground=Color.GRAY;
        jTextAreaComment.setEditable(false);
        try {
            Smpdtl smpdtl=tableModelOcc.smpdtl;
            WellInterp interp=jPanelInterpretations.getInterp();
            if (interp==null) {
                comment="No interpretation loaded";
            }else if (smpdtl!=null) {
                char occDiscID=smpdtl.getDiscID();
                Iterator<Biocom> it=interp.getComments(occDiscID).iterator();
                // The stored comment reference is reset before the search, so the focus-lost
                // handler works on this analysis's comment or on none.
                biocom=null;
                while (it.hasNext()) {
                    Biocom b=it.next();
                    if (b.getTopSample()==smpdtl.getSample() && b.getAnalyst()==smpdtl.getHeader().getAnalystUsrid()) {
                        biocom=b;
                        break;
                    }
                }
                if (biocom!=null) {
                    comment=biocom.getText();
                    foreground=Color.BLACK;
                    jTextAreaComment.setEditable(true);
                }
            }
        } catch (Exception sb) {
            // Errors are printed, and the area then shows whatever text and colour had been
            // reached.
            sb.printStackTrace();
        }
        jTextAreaComment.setText(comment);
        jTextAreaComment.setForeground(foreground);
    }

    /**
     * Sets one weight on the selected analyses. A cancelled or empty input returns without change.
     * The text is parsed as a float, so "12.5" gives 12.5f. Observers hear once through the last
     * analysis, and a single commit follows the loop. A database or model error rolls back the
     * whole batch.
     */
    void sampleWeight() {
        if (jTableAnalyses.getSelectedRowCount()<1) {
            JOptionPane.showMessageDialog(this, "Select at least one sample analysis.", parent.getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        int[] selection=jTableAnalyses.getSelectedRows();
        String weightString=JOptionPane.showInputDialog(parent, "Enter sample weight for all selected analyses: ");
        if (weightString==null || weightString.length()==0) return;
        try {
            float weight=Float.parseFloat(weightString);
            Smpdtl last=null;
            for (int i=0; i<selection.length;i++) {
                Smpdtl smpdtl=tableModelAnalyses.getSmpdtls().get(jTableAnalyses.convertRowIndexToModel(selection[i]));
                smpdtl.setWeight(sbdb ,well.getWellID(), weight);
                last=smpdtl;
            }
            if (last!=null) {
                last.notifyObservers();
            }
            sbdb.commit();
        } catch (SQLException | SBException ex) {
            sbdb.doRollback();
            FrameRensaza.showStackError("Error", ex, sbdb);
        }
    }

    /**
     * Copies occurrences into the one selected analysis from an analysis the user picks. Pending
     * unsaved rows in the occurrence model are dropped without asking. The target is loaded first
     * so its occurrence count is current, and the dialog is told whether the target has no
     * occurrences. On OK, doSampleCopy runs with the chosen abundance option, flags and taxa list.
     */
    void sampleCopy() {
        if (jTableAnalyses.getSelectedRowCount()!=1) {
            JOptionPane.showMessageDialog(this, "Select a sample analysis to copy into", parent.getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        if (tableModelOcc.unsaved!=null && tableModelOcc.unsaved.isEmpty()==false) {
            tableModelOcc.unsaved=null; // cancel unsaved occurrences
        }
        // get the Smpdtl selected, and prompt user for another to copy from
        Smpdtl smpdtl=tableModelAnalyses.getSmpdtls().get(jTableAnalyses.convertRowIndexToModel(jTableAnalyses.getSelectedRow()));
        try {
            // Load errors are reported, and the method goes on to open the copy dialog.
            smpdtl.load(well.getWellID());            
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
        } catch (SBException sbe) {
            StackError.showStackError("Error", sbe);
        }
        String smpdtlStrg=smpdtl.getSample().toString(units)+" "+smpdtl.getHeader().toString();
        try {
            DialogSampleCopy dialog=new DialogSampleCopy(parent, true, sbdb, well, smpdtl.getDiscID(), smpdtlStrg, smpdtl.getNOccs()==0);
            SB.centreDialog(dialog);
            dialog.setVisible(true);
            if (dialog.isOK) {
                doSampleCopy(dialog.smpdtlFrom, smpdtl, dialog.getKeepAbundance(), dialog.getIgnoreQs(), dialog.getKeepComments(),dialog.getTaxa());
            }
        } catch (SQLException sql) {
            sbdb.doRollback();
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
        }
    }

    /**
     * Does the copy for sampleCopy and for the Ins. prev button. abnOpt decides how abundance is
     * carried: 2 records presence ("+") with zero counts, 3 adds the taxa as unsaved rows in the
     * occurrence model, and 1, 4 or any other value copy the source's abundance and counts. For
     * options other than 3, the inserts are grouped in one compound edit posted after the commit,
     * so one undo reverts the whole copy.
     */
    private void doSampleCopy(Smpdtl smpdtlFrom, Smpdtl smpdtl, int abnOpt, boolean ignoreQ, boolean keepComments, List<Taxon> taxaToCopy) {
        // do the copy from smpdtlFrom to smpdtl
        try {
            // Loads the selected analysis into the occurrence view first, so the unsaved rows for
            // option 3 land in the model of the analysis being shown.
            showOccurrences();
            SbugsCompoundEdit edit = null;
            // No compound edit for option 3: unsaved rows are not stored, so this method posts no
            // undoable edit for them.
            if (abnOpt!=3 /*do now*/) { 
                edit=new SbugsCompoundEdit("copy occurrences");
            }
            // The label lets the duplicate checks inside skip straight to the next source
            // occurrence.
            TB:
            for (TaxonOcc fss:smpdtlFrom.getOccurUnsorted()) {
                // Source occurrences whose taxon is not in the caller's list are skipped.
                if (taxaToCopy.contains(fss.getTaxon())==false) continue;
                if (abnOpt==3 /*add to unsaved*/) {
                    // check for an exactly equivalent occurrence - skip if exists
                    for (TaxonOcc occ:smpdtl.getOccurUnsorted()) {
                        // Duplicate tests for option 3. A stored occurrence of the same taxon
                        // blocks the copy when ignoreQ is set, or when its reworked flag,
                        // questionable flag and spec type also match. For example a stored
                        // non-reworked A stops a copy of non-reworked A, while a reworked source A
                        // still copies unless ignoreQ is set. A pending unsaved row with the same
                        // taxon, questionable flag, situation and spec type also blocks it.
                        if (occ.getTaxon()==fss.getTaxon() && (ignoreQ || 
                            (fss.getReworked()==occ.getReworked() &&
                            fss.getQuestionable()==occ.getQuestionable() &&
                            fss.getSpecType()==occ.getSpecType()))) continue TB;
                    }
                    // check for an unsaved occurrence - duplicate taxon - skip if exists
                    if (tableModelOcc.hasUnsaved(fss.getTaxon(),fss.getQuestionable(),fss.getSituation(),fss.getSpecType())) continue TB;   
                }
                // create new occurrence, and add to smpdtl
                String subj;
                int coarse,medium,fine;
                // Options 1 and 4, and the default, take identical branches here: each copies the
                // source's subjective abundance and its coarse, medium and fine counts.
                switch(abnOpt) {
                    case 2: // present
                    case 3: // unsaved
                        subj="+";
                        coarse=0;
                        medium=0;
                        fine=0;
                        break;
                    case 4: // actual
                        subj=fss.getSubAbund();
                        coarse=fss.getCoarse();
                        medium=fss.getMedium();
                        fine=fss.getFine();
                        break;
                    case 1: // normalised
                    default:
                        subj=fss.getSubAbund();
                        coarse=fss.getCoarse();
                        medium=fss.getMedium();
                        fine=fss.getFine();
                        break;
                }
                // With ignoreQ the source's situation and questionable flag are replaced by in
                // situ and false, and the marker flag is not copied.
                TaxonOcc.Builder builder=new TaxonOcc.Builder(sbdb, fss.getTaxon(), ignoreQ?Situation.INSITU:fss.getSituation(), ignoreQ?false:fss.getQuestionable(), fss.getSpecType());
                if (!ignoreQ) {
                    builder.marker(fss.isMarker());
                }
                // keepComments copies preservation, colour and the occurrence comment. Without it
                // the new occurrence has none of them.
                if (keepComments) {
                    builder.preservation(fss.getPreservation());
                    builder.colour(fss.getColour());
                    builder.comment(fss.getComment());
                }
                // Unsaved builders carry no counts or abundance. The table is refreshed after each
                // one so the new row shows at once.
                if (abnOpt==3 /*add to unsaved*/) {
                    tableModelOcc.addUnsaved(builder);
                    tableModelOcc.fireTableDataChanged();
                } else {
                    builder.count(coarse, medium, fine).subjAbund(subj);
                    // insertOccurrence stores the occurrence and returns its edit, which joins the
                    // compound edit.
                    edit.addEdit(smpdtl.insertOccurrence(builder,well.getWellID()));
                }
            }
            // The commit happens before the compound edit is ended and posted, so the undo history
            // receives the edit once the data is stored.
            sbdb.commit();
            if (edit!=null) {
                edit.end();
                undoSupportOccs.postEdit(edit);
            }
            // The target analysis and the well both notify. The well's notification carries the
            // analysis, which doUpdate uses to refresh the occurrence view.
            smpdtl.notifyObservers();
            well.setDataChanged();
            well.notifyObservers(smpdtl);
        } catch (SQLException sql) {
            sbdb.doRollback();
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
        } catch (SBException sbe) {
            sbdb.doRollback();
            StackError.showStackError("Error", sbe);        
        } catch (RuntimeException re) {
            StackError.showStackError("", re);
        }
    }

    /**
     * Opens the sample generator and, if the user asked for analyses and samples were generated,
     * gives each generated sample a prepared analysis with empty text and zero numbers in one
     * suite. A well with a single suite uses it directly; otherwise the suite dialog chooses, and
     * a cancel stops before anything is added. One commit covers the batch.
     */
    void sampleGenerate() {
        try {
            DialogSampleGenerate dialog = new DialogSampleGenerate(parent, true, sbdb, well, units);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (dialog.addAnalyses==false || dialog.generated.isEmpty()) {
                return;
            }
            // get an analysis suite
            AnalystHeader hdr;
            if (well.getAnalystHeaders().size()==1) {
                hdr=well.getAnalystHeaders().get(0);
            } else {
                DialogAnalystHeaders dialogAnalystHeaders=new DialogAnalystHeaders(parent, true, sbdb, well, true);
                dialogAnalystHeaders.setLocationRelativeTo(parent);
                dialogAnalystHeaders.setVisible(true);
                hdr=dialogAnalystHeaders.selection;
            }
            if (hdr==null) return; // cancelled
            // add the analyses
            int added=0;
            for (Sample sample: dialog.generated) {
                sample.addDtl(well.getWellID(), hdr, Smpdtl.AnalysisType.PREPARED, "", "", "", "", 0f, 0f, 0f, 0f, 0, 0, 0);
                added++;
            }
            // The count reported is the number of generated samples that were given an analysis,
            // for example "12 analyses added".
            if (added>0) {
                sbdb.commit();
                well.setDataChanged();
                well.notifyObservers(Smpdtl.class);
                JOptionPane.showMessageDialog(this, added+" analyses added", "Generate samples", JOptionPane.INFORMATION_MESSAGE);
            }
        } catch (SQLException|SBException sql) {
            FrameRensaza.showStackError("Error", sql, sbdb);
        }
    }

    /**
     * The menu shortcut plus Z undoes, and with Shift it redoes. getMenuShortcutKeyMask gives Ctrl
     * on Windows and Linux and Command on macOS. WHEN_IN_FOCUSED_WINDOW makes the keys work
     * wherever focus is in the window, and UndoAction then chooses the target by visible tab.
     */
    private void initKeyBindings() {
        this.getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), "undo");
        this.getActionMap().put("undo", new UndoAction(true));
        this.getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()|InputEvent.SHIFT_DOWN_MASK), "redo");
        this.getActionMap().put("redo", new UndoAction(false));
    }

    /**
     * Docks the chart panel back as tab index 4, right after Interpretations. Inserting it takes
     * it out of a detached frame's container, since a Swing component has one parent. The frame
     * reference is cleared, so detachChartTab builds a new frame next time.
     */
    void addChartTab() {
        jTabbedPaneSampleData.insertTab("Charts", IconFactory.getIcon("FrameSamples_ChartTab.png"), jPanelCharts, null, 4);
        jPanelCharts.hideBlockPropertiesDialog();
        chartsFrameDetached=null;
    }

    /**
     * Detach the chart tab into its own frame, creating the frame if needed,
     * and show it.
     *
     * @return true if the detached frame was newly created
     */
    boolean detachChartTab() {
        boolean ret = false;
        if (chartsFrameDetached == null) {
            // The chart panel's state is brought up to date and its block properties dialog hidden
            // before the panel moves into the new frame.
            jPanelCharts.stateChanged();
            jPanelCharts.hideBlockPropertiesDialog();
            // Create the new frame
            chartsFrameDetached = new FrameWellChartsDetached(this, jPanelCharts);
            // remove the chart panel altogether
            this.remove(jPanelCharts);
            // true tells the caller that a new frame was made on this call.
            ret = true;
        }
        // Later calls reuse the existing frame, positioning and showing it again.
        chartsFrameDetached.setLocationRelativeTo(this);
        chartsFrameDetached.setVisible(true);
        return ret;
    }
		  
	  /**
	   * Observable notifications can come from any thread, so the work is moved onto the Swing
	   * event thread. On that thread it runs straight away.
	   */
	  @Override
	  public void update(Observable o, Object a) {
		  if (SwingUtilities.isEventDispatchThread()) {
			  doUpdate(o, a);
		  } else {
			  // Final copies are needed because the anonymous Runnable captures the values.
			  final Observable obs = o;
		  final Object arg = a;
			  SwingUtilities.invokeLater(new Runnable() {

				  @Override
				  public void run() {
					  doUpdate(obs, arg);
				  }
			  });
		  }
	  }

    /**
     * Routes notifications by source and argument. From the well, the argument decides.
     * Interpretation changes are ignored here. A header change retitles the tab. A new analysis
     * header extends the filter combos. An analysis refreshes the occurrence view when it is the
     * one loaded on a visible Occurrences tab, and otherwise reloads the analyses list. Samples
     * refresh the sample table, analyses and label, and lithology refreshes the sample table.
     */
    private void doUpdate(Observable obs, Object arg) {
        JPanelWell thisPanel = this;

        if (obs instanceof Well && obs == well) {
            if (arg instanceof WellInterp) {
                // do nothing
            } else if (arg instanceof WellHeader) {
                parent.setWellTabTitle(well);
            } else if (arg instanceof AnalystHeader) {
                AnalystHeader hdr = (AnalystHeader) arg;
                // New suite numbers and analyst names are appended without changing the current
                // selection, so the active filters stay as they are.
                if (comboModelAnalyNo.getIndexOf(hdr.getAnalyNumber()) < 0) {
                    comboModelAnalyNo.addElement(hdr.getAnalyNumber());
                    jComboBoxAnalysisNumber.repaint();
                }
                try {
                    if (comboModelAnalyst.getIndexOf(hdr.getAnalyst()) < 0) {
                        comboModelAnalyst.addElement(hdr.getAnalyst());
                        jComboBoxAnalyst.repaint();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (arg instanceof Smpdtl) {
                // Cached images for the loaded analysis are cleared, so changed thumbnails load
                // again when the table repaints.
                if (jTabbedPaneSampleData.getSelectedComponent() == jPanelOccurences
                        && (Smpdtl) arg == tableModelOcc.smpdtl) {
                    tableModelOcc.clearCachedImagesForCurrentSmpdtl();
                    tableModelOcc.fireTableDataChanged();
                } else {
                    refreshAnalyses();
                }
            } else if (arg instanceof Sample || arg == Sample.class) {
                // Sample changes reach the sample table, the analyses list and the sample-type
                // label.
                tableModelSamples.fireTableDataChanged();
                refreshAnalyses();
                try {
                    setSampleLabel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (arg == model3.SampleLithology.class) {
                // Lithology changes affect just the sample table.
                tableModelSamples.fireTableDataChanged();
            } else {
                // Any other argument, including null or Smpdtl.class, refreshes samples, analyses
                // and the label. The Smpdtl.class notifications sent by the add and delete actions
                // arrive here.
                tableModelSamples.fireTableDataChanged();
                refreshAnalyses();
                try {
                    setSampleLabel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (obs instanceof Smpdtl && obs == tableModelOcc.smpdtl) {
            // Notifications from the loaded analysis refresh the occurrence table, the analyst
            // field, the barren box, the taxa counts and the totals. The analyses table is
            // refreshed too when its tab is showing.
            tableModelOcc.fireTableDataChanged();
            Smpdtl smpdtl = tableModelOcc.smpdtl;
            try {
                jTextFieldAnalyst.setText(smpdtl.getAnalystAbr() + "/" + smpdtl.getHeader().getAnalyNumber());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // setSelected on a checkbox fires no ActionEvent, so syncing it here does not re-enter
            // jCheckBoxBarrenActionPerformed and write to the database.
            if (jCheckBoxBarren.isSelected() != smpdtl.getBarren()) {
                jCheckBoxBarren.setSelected(smpdtl.getBarren());
            }
            setNTaxaText(smpdtl);
            updateTotals();
            if (jTabbedPaneSampleData.getSelectedComponent() == jPanelAnalyses) {
                refreshAnalyses();
            }
        } else if (obs instanceof Sample) {
            // A notification from another observed sample reloads the analyses list.
            refreshAnalyses();
        } else if (obs instanceof WellInterp && obs == jPanelInterpretations.getInterp()
                && arg instanceof Biocom) {
            // Comment changes in the current interpretation refresh the comment area. The
            // focus-lost handler triggers this by notifying the interpretation after an in-place
            // edit.
            updateComments();
        }
    }

	  /**
	   * Uses the analysis selected in the analyses table, not tableModelOcc.smpdtl.
	   */
	  void setNTaxaText() {
		  setNTaxaText(getSmpdtl());
	  }
	  
	  void setNTaxaText(Smpdtl smpdtl) {
		  // A null analysis leaves the labels as they were. The in-situ line appears just when its
		  // count differs from the total occurrence count: 12 taxa with 9 in situ shows "In situ:
		  // 9", while 12 of 12 hides the line. The total honours the parent's reworked and caved
		  // exclusion and adds "/N" when a picklist totaliser is set, as in "Total: 250/300".
		  if (smpdtl != null) {
			  String text = "<html><b>Taxa: </b>" + smpdtl.getNOccs() + "</html>";
			  jLabelNtaxa.setText(text);
              int inSitu;
              if ((inSitu = smpdtl.getNOccs(true)) != smpdtl.getNOccs()) {
                  text = "<html><b>In situ: </b>" + inSitu + "</html>";
                  jLabelNtaxaInSitu.setVisible(true);
                  jLabelNtaxaInSitu.setText(text);
              } else
                  jLabelNtaxaInSitu.setVisible(false);
              text = "<html><b>Total: </b>" + smpdtl.getTotalCount(parent.getTotExRwCv());
              if (parent.getPicklistTotaliser() > 0)
                  text += "/" + parent.getPicklistTotaliser();
              text += "</html>";
              jLabelNtaxaTotal.setText(text);
		  }
	  }
      
      /**
       * Reapplies the parent's reworked and caved exclusion to the taxa text, the totals sidebar
       * and the analyses model after the setting changes.
       */
      void updateTotExRwCv() {
              setNTaxaText();
              updateTotals();
              tableModelAnalyses.setTotExRwCv(parent.getTotExRwCv());
      }
	  
	  /**
	   * Loads the samples and the unfiltered analyses (char 0, a null analyst and suite 0), then
	   * fills the filter combos. It also registers this panel as a well observer, which is why the
	   * constructor calls it once. Load errors are shown, but the tables still fire afterwards so
	   * they draw whatever was loaded.
	   */
	  private void refresh() {
		  well.addObserver(this);
		  setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
		  try {
			  tableModelSamples.setSamples(well, this);
			  tableModelAnalyses.setSmpdtls(well, well.getAnalyses((char)0, null, 0), this);
			  fillAnalystCombo();
		  } catch (Exception e) {
			  StackError.showStackError("Error loading samples", e);
		  }
		  tableModelSamples.fireTableDataChanged();
		  tableModelAnalyses.fireTableDataChanged();
				  try {
					  // The interpretations panel fills its biostratigraphic scheme combo once the
					  // well data is loaded. Its errors are reported separately.
					  jPanelInterpretations.fillBioSchemeCombo();
				  } catch (Exception e) {
					  StackError.showStackError("Error loading samples", e);
				  }
		  setCursor(Cursor.getDefaultCursor());
	  }
	  
	  /**
	   * Applies 'M' or 'F' when it differs from the current units; other characters are ignored.
	   * The sample and analysis models get the units, their column headers are read again through
	   * TableUtils, and both tables refire. The interpretations panel receives the same units.
	   */
	  void setUnits(char units) {
		  if ((units == 'M' && this.units != 'M') || (units == 'F' && this.units != 'F')) {
			  this.units = units;
			  tableModelSamples.setUnits(units);
			  TableUtils.updateTableColumnNames(jTableSamples);
			  tableModelSamples.fireTableDataChanged();
			  tableModelAnalyses.units = units;
			  TableUtils.updateTableColumnNames(jTableAnalyses);
			  tableModelAnalyses.fireTableDataChanged();
			  jPanelInterpretations.setUnits(units);
		  }
	  }
	  
	  /**
	   * Changes the checkbox alone. setSelected fires no ActionEvent, so the barren handler and
	   * its database write do not run.
	   */
	  void setBarren(boolean barren) {
		  jCheckBoxBarren.setSelected(barren);
	  }

	  /**
	   * Rebuilds the analyst and suite combos from the well's analysis headers, with the
	   * placeholder first and duplicates skipped. Selecting index 0 can fire the combo handlers:
	   * the analyst handler maps the placeholder to an empty string, and in the suite handler the
	   * placeholder fails the int cast and becomes 0. The fields are then set directly to no
	   * analyst and suite 0.
	   */
	  private void fillAnalystCombo() throws SQLException, SBException {
		  comboModelAnalyst.removeAllElements();
		  comboModelAnalyst.addElement("<all>");
		  comboModelAnalyNo.removeAllElements();
		  comboModelAnalyNo.addElement("<all>");
		  List<AnalystHeader> hdrs = well.getAnalystHeaders();
		  for (AnalystHeader hdr : hdrs) {
			  if (comboModelAnalyst.getIndexOf(hdr.getAnalyst()) < 0)
				  comboModelAnalyst.addElement(hdr.getAnalyst());
			  if (comboModelAnalyNo.getIndexOf(hdr.getAnalyNumber()) < 0)
				  comboModelAnalyNo.addElement(hdr.getAnalyNumber()); }
		  // updateUI makes the analyst combo refresh its look after the model was rebuilt.
		  jComboBoxAnalyst.updateUI();
		  jComboBoxAnalyst.setSelectedIndex(0);
		  jComboBoxAnalysisNumber.setSelectedIndex(0);
		  analyNo = 0;
		  analystString = "";
	  }
	 	  
	  /**
	   * Adds analyses and returns whether something was added. The target comes from the samples
	   * table when the call comes from the Samples tab or the analyses selection is not exactly
	   * one row. In that case no selected sample opens a chooser, one selected sample is used, and
	   * several are handled in bulk. Otherwise the sample of the selected analysis is used.
	   */
	  boolean addAnalysis(boolean fromSampleTab) {
		  // check user has write permission
		  try {
			  // A permission failure or an error while checking stops the add and returns false.
			  if (!well.canWrite(sbdb, null)) {
				  JOptionPane.showMessageDialog(this, 
						  well.getDeniedReason(sbdb, "add analyses", "well", false),
						  parent.getTitle(), JOptionPane.WARNING_MESSAGE);
				  return false;
			  }
		  } catch (SQLException sql) {
			  FrameRensaza.showStackError("SQL Error", sql, sbdb);
			  return false;
		  }
		  try {
			  Sample sample = null;
			  List<Sample> samples = null;
			  if (fromSampleTab || jTableAnalyses.getSelectedRowCount() != 1) {
				  if (jTableSamples.getSelectedRowCount() < 1) {
					  DialogSelectSample samplesDialog = new DialogSelectSample(parent, true, sbdb, well, null, units);
					  samplesDialog.setLocationRelativeTo(this);
					  samplesDialog.setVisible(true);
					  if (!samplesDialog.isOK())
						  return false;
					  sample = samplesDialog.selection;
				  } else if (jTableSamples.getSelectedRowCount() == 1) {
					  sample = tableModelSamples.getSamples().get(jTableSamples.convertRowIndexToModel(jTableSamples.getSelectedRow()));						
				  } else {
					  // Several selected samples skip DialogAnalysis and get default prepared
					  // analyses further down.
					  samples = new LinkedList<Sample>();
					  int[] selection = jTableSamples.getSelectedRows();
					  for (int index = 0; index < selection.length; index++)
						  samples.add(tableModelSamples.getSamples().get(
								  jTableSamples.convertRowIndexToModel(selection[index])));
				  }
			  } else {
				  Smpdtl smpdtl = tableModelAnalyses.getSmpdtls().get(jTableAnalyses.convertRowIndexToModel(jTableAnalyses.getSelectedRow()));
				  sample = smpdtl.getSample();
			  }
			  AnalystHeader analyHdr;
			  Discipline currentDiscID = getDiscipline();
			  // The filters give the suite when discipline, analyst and suite number are set
			  // together; a gap sends the user to the suite dialog. For example a chosen
			  // discipline with the analyst left at the placeholder gives an empty analystString,
			  // so the dialog opens.
			  if (currentDiscID == null || analystString == null || analystString.length() == 0 || analyNo == 0) {
				  DialogAnalystHeaders dialogAnalystHeaders = new DialogAnalystHeaders(parent, true, sbdb, well, true);
				  dialogAnalystHeaders.setLocationRelativeTo(parent);
				  dialogAnalystHeaders.setVisible(true);
				  if (dialogAnalystHeaders.selection == null)
					  return false;
				  analyHdr = dialogAnalystHeaders.selection;
			  } else {
				  // The lookup uses the analyst name, discipline char and suite number from the
				  // filters.
				  analyHdr = well.getAnalystHeader(analystString, currentDiscID.getChar(), analyNo, true);
			  }
			  // A single sample goes through DialogAnalysis. On OK, the sample and the new
			  // analysis are selected, and the method returns true.
			  if (samples == null) {
				  DialogAnalysis dialog = new DialogAnalysis(parent, true, sbdb, well, sample, null, analyHdr, units);
				  dialog.setLocationRelativeTo(parent);
				  dialog.setVisible(true);
				  if (dialog.isOK) {
					  tableModelSamples.fireTableDataChanged();
					  setSelectedSample(sample);
					  setSelectedAnalysis(sample, dialog.smpdtl);
					  return true;
				  } else {
					  return false;
				  }
			  } else {
				  // don't add analyses for samples that are already analysed
				  for (Sample toAdd : samples) {
					  // Samples that already have an analysis in the suite are skipped. sample
					  // ends as the last one given a new analysis, or stays null. With three
					  // samples selected and one already analysed, two analyses are added and true
					  // is returned.
					  if (toAdd.getAnalysis(analyHdr.getAnalyID()) == null) {
						  toAdd.addDtl(well.getWellID(), analyHdr, Smpdtl.AnalysisType.PREPARED,
								  "", "", "", "", 0.0f, 0.0f, 0.0f, 0.0f, 0, 0, 0);
						  sample = toAdd;
					  }
				  }
				  if (sample == null) {
					  JOptionPane.showMessageDialog(parent,
							  "Analyses already exist - no new analyses added", parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
					  return false;
				  }
				  // One commit for the batch, then observers hear through the last sample and
				  // through the well with Smpdtl.class.
				  sbdb.commit();
				  sample.notifyObservers();
				  well.setDataChanged();
				  well.notifyObservers(Smpdtl.class);
				  tableModelSamples.fireTableDataChanged();
			  }
		  } catch (SQLException | SBException ex) {
			  sbdb.doRollback();
			  FrameRensaza.showStackError("Error adding analyses", ex, sbdb);
			  return false;
		  } catch (RuntimeException re) {
			  StackError.showStackError("", re);
			  return false;
		  }
		  return true;
	  }
	  
	  /**
	   * Edits the single selected analysis in DialogAnalysis, then reselects the analysis the
	   * dialog returns by locating it in the model list.
	   */
	  void editAnalysis() {
		  if (jTableAnalyses.getSelectedRowCount() != 1) {
			  JOptionPane.showMessageDialog(this,
					  "Select one analysis from the list", parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
			  return;
		  }
		  Smpdtl smpdtl = tableModelAnalyses.getSmpdtls().get(jTableAnalyses.convertRowIndexToModel(jTableAnalyses.getSelectedRow()));
		  Sample sample = smpdtl.getSample();
		  try {
			  DialogAnalysis dialog = new DialogAnalysis(parent, true, sbdb, well, sample, smpdtl, smpdtl.getHeader(), units);
			  dialog.setLocationRelativeTo(this);
			  dialog.setVisible(true);
			  int index = jTableAnalyses.convertRowIndexToView(tableModelAnalyses.getSmpdtls().indexOf(dialog.smpdtl));
			  if (index >= 0) {
				  jTableAnalyses.getSelectionModel().setSelectionInterval(index, index);
			  }
		  } catch (SQLException | SBException | RuntimeException ex) {
			  SbugsExceptionHandler.showStackError(ex, null);
		  }
	  }

    WellInterp getInterp() {
        return jPanelInterpretations.getInterp();
    }

    void selectDefaultVersion() {
        jPanelInterpretations.loadDefaultVersion();
    }

    Well getWell() {
        return well;
    }
	/**
	 * Runs the analyses query again with the current discipline char, analyst and suite filters.
	 * The selected analysis is remembered as an object and reselected if it is still listed. If
	 * the loaded occurrence analysis dropped out of the filtered list, it is unloaded and its
	 * unsaved rows are discarded, so the occurrence view does not show an analysis absent from the
	 * list. Errors are printed and otherwise ignored.
	 */
	private void refreshAnalyses() {
          try {
			  Smpdtl selected = null;
			  if (jTableAnalyses.getSelectedRow() >= 0)
				  selected = tableModelAnalyses.getSmpdtls().get(jTableAnalyses.convertRowIndexToModel(jTableAnalyses.getSelectedRow()));
			  tableModelAnalyses.setSmpdtls(well, well.getAnalyses(getDiscID(), analystString, analyNo), this);
			  tableModelAnalyses.fireTableDataChanged();
			  if (tableModelOcc.smpdtl != null && tableModelAnalyses.getSmpdtls().indexOf(tableModelOcc.smpdtl) < 0) {
				  // if analysis currently being edited is no longer in the filtered set then deselect it
				  tableModelOcc.smpdtl = null;
				  tableModelOcc.unsaved = null;
			  }
			  tableModelOcc.fireTableDataChanged();
			  // The count label reads like "42 Analyses" for the filtered list.
			  jLabelnAnalyses.setText(tableModelAnalyses.getSmpdtls().size() + " Analyses");
			  if (selected != null) {
				  int index = tableModelAnalyses.getSmpdtls().indexOf(selected);
				  if (index >= 0)
					  jTableAnalyses.setRowSelectionInterval(jTableAnalyses.convertRowIndexToView(index),
							  jTableAnalyses.convertRowIndexToView(index));
			  }
		  } catch (SQLException | SBException ex) {
			  ex.printStackTrace();
		  }
	  }

	  // model columns 8 to 11 hold the coarse, medium, fine and agglutinated split counts
	  private void setSplits(Smpdtl smpdtl) {
		  // Hides the coarse, fine and agglutinated columns by giving them zero width, unless CMF
		  // mode is on or the analysis has split-count data. The medium column is then titled
		  // "Counts". splitColumnsDisplayed records the hidden state, so the next call that needs
		  // the columns restores them.
		  TableColumnModel columns = jTableOccurrences.getColumnModel();
		  TableColumn coarseCol = columns.getColumn(jTableOccurrences.convertColumnIndexToView(TableModelOccurrences.COL_COARSE));
		  TableColumn mediumCol = columns.getColumn(jTableOccurrences.convertColumnIndexToView(TableModelOccurrences.COL_MEDIUM));
		  TableColumn fineCol = columns.getColumn(jTableOccurrences.convertColumnIndexToView(TableModelOccurrences.COL_FINE));
		  TableColumn aggCol = columns.getColumn(jTableOccurrences.convertColumnIndexToView(TableModelOccurrences.COL_AGG));
		  // A null analysis counts as having no split data, so outside CMF mode the columns are
		  // hidden.
		  if (!parent.isCMF() && (smpdtl == null || !smpdtl.hasSplitCountData())) {
			  coarseCol.setMinWidth(0);
			  coarseCol.setMaxWidth(0);
			  coarseCol.setResizable(false);
			  fineCol.setMinWidth(0);
			  fineCol.setMaxWidth(0);
			  fineCol.setResizable(false);
			  aggCol.setMinWidth(0);
			  aggCol.setMaxWidth(0);
			  aggCol.setResizable(false);
			  mediumCol.setHeaderValue("Counts");
			  splitColumnsDisplayed = false;
		  } else if (!splitColumnsDisplayed) {
			  // Restores the widths once after hiding. The maximum width is copied from the column
			  // at view position 9, the minimum is 15, and the preferred width comes from the
			  // model's defaults. The medium column gets its normal title back.
			  int maxwidth = columns.getColumn(9).getMaxWidth();
			  coarseCol.setMaxWidth(maxwidth);
			  coarseCol.setMinWidth(15);
			  coarseCol.setPreferredWidth(tableModelOcc.getDefaultColumnWidths()[TableModelOccurrences.COL_COARSE]);
			  coarseCol.setResizable(true);
			  fineCol.setMaxWidth(maxwidth);
			  fineCol.setMinWidth(15);
			  fineCol.setPreferredWidth(tableModelOcc.getDefaultColumnWidths()[TableModelOccurrences.COL_FINE]);
			  fineCol.setResizable(true);
			  aggCol.setMinWidth(15);
			  aggCol.setMaxWidth(maxwidth);
			  aggCol.setPreferredWidth(tableModelOcc.getDefaultColumnWidths()[TableModelOccurrences.COL_AGG]);
			  aggCol.setResizable(true);
			  mediumCol.setHeaderValue(TableModelOccurrences.columnTitles[TableModelOccurrences.COL_MEDIUM]);
			  splitColumnsDisplayed = true;
		  }
	  }

    /**
     * Loads the analysis selected in the analyses table, or the first row if nothing is selected,
     * into the occurrence view and switches to the Occurrences tab. It returns false if the user
     * keeps the unsaved rows of another analysis or loading fails, and true otherwise. With no
     * analyses it clears the view and returns true. Loading also resets the Ins. prev state, the
     * undo history, the picklist messages and the comment.
     */
    private boolean showOccurrences() {
        if (tableModelAnalyses.getRowCount() > 0) {
            int row = jTableAnalyses.getSelectedRow();
            if (row < 0) {
                row = 0;
                jTableAnalyses.setRowSelectionInterval(row, row);
            }
            Smpdtl smpdtl = tableModelAnalyses.getSmpdtls().get(jTableAnalyses.convertRowIndexToModel(row));
            // Leaving the loaded analysis would discard its unsaved rows, so the user confirms
            // first. No keeps the old analysis loaded, returns false, and callers such as nextOcc
            // move the selection back.
            if (tableModelOcc.smpdtl != null && smpdtl != tableModelOcc.smpdtl) {
                // check to see if there are unsaved occurrences, ask user if they want to continue
                // and lose unsaved occurrences
                if (tableModelOcc.unsaved != null && !tableModelOcc.unsaved.isEmpty()) {
                    String msg = "You will lose all unsaved occurrences in analysis '"
                            + tableModelOcc.smpdtl.getSample().toString(well.getWellUnits(), true, false) + " "
                            + tableModelOcc.smpdtl.getHeader() + " "
                            + SBdb.getDiscAbr(tableModelOcc.smpdtl.getDiscID()) + "'\nContinue?";
                    if (JOptionPane.showConfirmDialog(parent, msg, parent.getTitle(), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                        return false;
                    } else {
                        tableModelOcc.unsaved = null;
                    }
                }
                // Switching to another analysis restarts the Ins. prev lookback from the nearest
                // qualifying analysis.
                jButtonOccInsertPrev.setText(insertPrevButtonLabel);
                insertPrevLookback = 0;
            }
            try {
                // The analysis loads its occurrences for this well before the header fields and
                // model read them.
                smpdtl.load(well.getWellID());
                jTextFieldDiscipline.setText(SBdb.getDiscAbr(smpdtl.getDiscID()));
                jTextFieldSample.setText(smpdtl.getSample().toString(units));
                jTextFieldAnalyst.setText(smpdtl.getAnalystAbr() + "/" + smpdtl.getHeader().getAnalyNumber());
                jCheckBoxBarren.setSelected(smpdtl.getBarren());
                // From here the occurrence model is bound to this analysis and well. Many actions
                // later read tableModelOcc.smpdtl as the loaded analysis.
                tableModelOcc.smpdtl = smpdtl;
                tableModelOcc.well = this.well;
                setSplits(smpdtl);
                tableModelOcc.fireTableDataChanged();
                // Selecting the tab fires the tab pane's change listener, which stops cell editing
                // and hides the chart properties dialog.
                jTabbedPaneSampleData.setSelectedComponent(jPanelOccurences);
                setNTaxaText(smpdtl);
                updateTotals();
                // A weak observer on the analysis routes its changes to doUpdate, which refreshes
                // this view.
                smpdtl.addWeakObserver(this);
                // The picklists pick up the suite's abundance scheme and clear their total-reached
                // message for the new analysis.
                for (JPanelPicklist picklist : parent.getPicklists()) {
                    picklist.setAbnScheme();
                    picklist.resetSampleTotalMessage();
                }
                parent.setOverlayTotaliser();
                updateComments();
                // The undo history is cleared because its edits belong to the analysis shown
                // before.
                undoManagerOccs.discardAllEdits();
                setUndoTooltips();
                // Users restricted to one discipline lose the comment, edit, event and delete
                // buttons on analyses from other disciplines.
                boolean enableOccButtons = true;
                if (sbdb.restrictedToDiscID(smpdtl.getDiscID()))
                    enableOccButtons = false;
                jButtonOccComment.setEnabled(enableOccButtons);
                jButtonOccEdit.setEnabled(enableOccButtons);
                jButtonOccEvent.setEnabled(enableOccButtons);
                jButtonDeleteOccurences.setEnabled(enableOccButtons);
                return true;
            } catch (SQLException ex) {
                FrameRensaza.showStackError("SQL Error", ex, sbdb);
            } catch (SBException ex) {
                StackError.showStackError("Error", ex);
            }
        } else {
            // With no analyses in the filtered list, the header fields show "No analyses", the
            // model is unbound, and the first picklist's total message is reset.
            jTextFieldDiscipline.setText("");
            jTextFieldSample.setText("No analyses");
            jTextFieldAnalyst.setText("");
            jLabelNtaxa.setText("");
            jCheckBoxBarren.setSelected(false);
            tableModelOcc.smpdtl = null;
            tableModelOcc.fireTableDataChanged();
            setNTaxaText(null);
            JPanelPicklist picklist = parent.getPicklists().get(0);
            if (picklist != null) {
                picklist.resetSampleTotalMessage();
            }
            return true;
        }
        // Reached when loading threw after the error was shown.
        return false;
    }
   // End of variables declaration//GEN-END:variables



   private void initComponents() {

      // Builds the widgets and GroupLayout layouts for the four built-in tabs: Samples, Analyses,
      // Occurrences and Documents, added in that order. The listeners here pass events to the
      // private handler methods below. The table models set here are configured later by init,
      // which also adds row sorters and inserts the Interpretations and Charts tabs.
      buttonGroupDepthUnits = new ButtonGroup();
      buttonGroup1 = new ButtonGroup();
      buttonGroup2 = new ButtonGroup();
      buttonGroupViewer = new ButtonGroup();
      jPopupMenuOcc = new JPopupMenu();
      jMenuItemOccEdit = new JMenuItem();
      jMenuItemOccDelete = new JMenuItem();
      jMenuItemOccImage = new JMenuItem();
      jMenuItemOccBiostratComment = new JMenuItem();
      jMenuItemOccSetCvRe = new JMenuItem();
      jMenuItem1 = new JMenuItem();
      jPopupMenuSamples = new JPopupMenu();
      jMenuItemSamplesEdit = new JMenuItem();
      jMenuItemSamplesDelete = new JMenuItem();
      jMenuItemAnalyses = new JMenuItem();
      jPopupMenuAnalyses = new JPopupMenu();
      jMenuItemAnalyEdit = new JMenuItem();
      jMenuItemDelete = new JMenuItem();
      jMenuItemAnalyEditOcc = new JMenuItem();
      jMenuItemAnalyEvent = new JMenuItem();
      jTabbedPaneSampleData = new JTabbedPane();
      jPanelSamples = new JPanel();
      jButtonAddSample = new JButton();
      jButtonEditSample = new JButton();
      jButtonDeleteSamples = new JButton();
      jScrollPaneSamples = new JScrollPane();
      jTableSamples = new JTable();
      jButtonAddSampleSmpdtl = new JButton();
      jPanel2 = new JPanel();
      jRadioButtonMetres = new JRadioButton();
      jRadioButtonFeet = new JRadioButton();
      jLabelSamples = new JLabel();
      jSeparator4 = new JSeparator();
      jSeparator5 = new JSeparator();
      jButtonSaveSamples = new JButton();
      jButtonEditSelection = new JButton();
      jPanelAnalyses = new JPanel();
      jScrollPaneAnalyses = new JScrollPane();
      jTableAnalyses = new JTable();
      jLabel1 = new JLabel();
      jComboBoxDiscipline = new JComboBox<>();
      jLabel2 = new JLabel();
      jComboBoxAnalyst = new JComboBox<>();
      jButtonAnalystHeader = new JButton();
      jButtonAddSmpdtl = new JButton();
      jButtonEditSmpdtl = new JButton();
      jButtonDeleteSmpdtl = new JButton();
      jLabel7 = new JLabel();
      jComboBoxAnalysisNumber = new JComboBox<>();
      jButtonShowAll = new JButton();
      jSeparator2 = new JSeparator();
      jButtonSaveAsAnalyses = new JButton();
      jLabelnAnalyses = new JLabel();
      jButtonAnalysesImages = new JButton();
      jPanelOccurences = new JPanel();
      jTextFieldSample = new JTextField();
      jButtonNext = new JButton();
      jButtonPrevious = new JButton();
      jCheckBoxBarren = new JCheckBox();
      jTextFieldAnalyst = new JTextField();
      jTextFieldDiscipline = new JTextField();
      jLabel5 = new JLabel();
      jLabel6 = new JLabel();
      jLabel3 = new JLabel();
      jSeparator1 = new JSeparator();
      jButtonDeleteOccurences = new JButton();
      jButtonOccEvent = new JButton();
      jButtonOccEdit = new JButton();
      jButtonOccComment = new JButton();
      jSplitPane1 = new JSplitPane();
      jScrollPaneOccurences = new JScrollPane();
      // The occurrence table is an SbugsTable, not a plain JTable.
      jTableOccurrences = new SbugsTable();
      jScrollPane1 = new JScrollPane();
      jTextAreaComment = new JTextArea();
      jPanelTotals = new JPanel();
      // This GridLayout is replaced by the GroupLayout set further down. updateTotals switches
      // back to a one-column GridLayout before appending its category labels.
      jPanelTotals.setLayout(new GridLayout(0, 1, 0, 3));
      jLabelNtaxa = new JLabel();
      jLabelNtaxaTotal = new JLabel();
      jLabelNtaxaInSitu = new JLabel();
      jSeparator6 = new JSeparator();
      jToolBarOccUndo = new JToolBar();
      jButtonOccUndo = new JButton();
      jButtonOccRedo = new JButton();
      jButtonOccInsertPrev = new JButton();
      jButtonSetRwCv = new JButton();
      jButtonTaxonImage = new JButton();
      jPanelDocuments = new JPanel();
      jButtonAddDoc = new JButton();
      jPanel1 = new JPanel();
      jRadioButtonInternal = new JRadioButton();
      jRadioButtonExternal = new JRadioButton();
      jButtonDeleteDoc = new JButton();
      jScrollPane2 = new JScrollPane();
      jTableDocuments = new JTable();
      jButtonShowDoc = new JButton();
      jButtonDocRefs = new JButton();
      jPanelPdfPreview = new JPanelPdfPreview();
      jButtonWriteDoc = new JButton();

      // The occurrence popup items call the same handlers as the matching buttons.
      jMenuItemOccEdit.setText( "Edit..." );
      jMenuItemOccEdit.addActionListener( new ActionListener() {
         @Override
         public void actionPerformed( ActionEvent evt ) {
            jMenuItemOccEditActionPerformed( evt );
         }
      } );
      jPopupMenuOcc.add( jMenuItemOccEdit );

      jMenuItemOccDelete.setText( "Delete" );
      jMenuItemOccDelete.addActionListener( new ActionListener() {
         @Override
         public void actionPerformed( ActionEvent evt ) {
            jMenuItemOccDeleteActionPerformed( evt );
         }
      } );
      jPopupMenuOcc.add( jMenuItemOccDelete );

      jMenuItemOccImage.setText( "Add/edit images..." );
      jMenuItemOccImage.addActionListener( new ActionListener() {
         @Override
         public void actionPerformed( ActionEvent evt ) {
            jMenuItemOccImageActionPerformed( evt );
         }
      } );
      jPopupMenuOcc.add( jMenuItemOccImage );

      jMenuItemOccBiostratComment.setText( "Biostratigraphic comment..." );
      jMenuItemOccBiostratComment.addActionListener( new ActionListener() {
         @Override
         public void actionPerformed( ActionEvent evt ) {
            jMenuItemOccBiostratCommentActionPerformed( evt );
         }
      } );
      jPopupMenuOcc.add( jMenuItemOccBiostratComment );

      jMenuItemOccSetCvRe.setText( "Set Rw/Cv..." );
      jMenuItemOccSetCvRe.addActionListener( new ActionListener() {
         @Override
         public void actionPerformed( ActionEvent evt ) {
            jMenuItemOccSetCvReActionPerformed( evt );
         }
      } );
      jPopupMenuOcc.add( jMenuItemOccSetCvRe );

      jMenuItem1.setText( "jMenuItem1" );

      jMenuItemSamplesEdit.setText( "Edit..." );
      jMenuItemSamplesEdit.addActionListener( new ActionListener() {
         @Override
         public void actionPerformed( ActionEvent evt ) {
            jMenuItemSamplesEditActionPerformed( evt );
         }
      } );
      jPopupMenuSamples.add( jMenuItemSamplesEdit );

      jMenuItemSamplesDelete.setText( "Delete" );
      jMenuItemSamplesDelete.addActionListener( new ActionListener() {
         @Override
         public void actionPerformed( ActionEvent evt ) {
            jMenuItemSamplesDeleteActionPerformed( evt );
         }
      } );
      jPopupMenuSamples.add( jMenuItemSamplesDelete );

      jMenuItemAnalyses.setText( "Analyses..." );
      jMenuItemAnalyses.addActionListener( new ActionListener() {
         @Override
         public void actionPerformed( ActionEvent evt ) {
            jMenuItemAnalysesActionPerformed( evt );
         }
      } );
      jPopupMenuSamples.add( jMenuItemAnalyses );

      jMenuItemAnalyEdit.setText( "Edit..." );
      jMenuItemAnalyEdit.addActionListener( new ActionListener() {
         @Override
         public void actionPerformed( ActionEvent evt ) {
            jMenuItemAnalyEditActionPerformed( evt );
         }
      } );
      jPopupMenuAnalyses.add( jMenuItemAnalyEdit );

      jMenuItemDelete.setText( "Delete" );
      jMenuItemDelete.addActionListener( new ActionListener() {
         @Override
         public void actionPerformed( ActionEvent evt ) {
            jMenuItemDeleteActionPerformed( evt );
         }
      } );
      jPopupMenuAnalyses.add( jMenuItemDelete );

      jMenuItemAnalyEditOcc.setText( "Edit taxon occurrence..." );
      jMenuItemAnalyEditOcc.addActionListener( new ActionListener() {
         @Override
         public void actionPerformed( ActionEvent evt ) {
            jMenuItemAnalyEditOccActionPerformed( evt );
         }
      } );
      jPopupMenuAnalyses.add( jMenuItemAnalyEditOcc );

      jMenuItemAnalyEvent.setText( "Add event for taxon..." );
      jMenuItemAnalyEvent.addActionListener( new ActionListener() {
         @Override
         public void actionPerformed( ActionEvent evt ) {
            jMenuItemAnalyEventActionPerformed( evt );
         }
      } );
      jPopupMenuAnalyses.add( jMenuItemAnalyEvent );

      jTabbedPaneSampleData.setMinimumSize( new Dimension( 550, 600 ) );
      jTabbedPaneSampleData.setPreferredSize( new Dimension( 300, 100 ) );
      // A tab change runs the licence check and the chart bookkeeping in
      // jTabbedPaneSampleDataStateChanged.
      jTabbedPaneSampleData.addChangeListener( new ChangeListener() {
         @Override
         public void stateChanged( ChangeEvent evt ) {
            jTabbedPaneSampleDataStateChanged( evt );
         }
      } );
      // When the tab pane gains focus the documents list is reloaded from the database.
      jTabbedPaneSampleData.addFocusListener( new FocusAdapter() {
         @Override
         public void focusGained( FocusEvent evt ) {
            jTabbedPaneSampleDataFocusGained( evt );
         }
      } );
      // A click while the Occurrences tab is showing loads the selected analysis into it.
      jTabbedPaneSampleData.addMouseListener( new MouseAdapter() {
         @Override
         public void mouseClicked( MouseEvent evt ) {
            jTabbedPaneSampleDataMouseClicked( evt );
         }
      } );

      // ==========================================================
      // ======  Samples tab
      // ==========================================================
      jButtonAddSample.setText( "Add..." );
      jButtonAddSample.setToolTipText( "Add a new sample" );
      jButtonAddSample.addActionListener( new ActionListener() {
         @Override
         public void actionPerformed( ActionEvent evt ) {
            jButtonAddSampleActionPerformed( evt );
         }
      } );

      jButtonEditSample.setText( "Edit..." );
      jButtonEditSample.setToolTipText( "Edit selected sample" );
      jButtonEditSample.addActionListener( new ActionListener() {
         @Override
         public void actionPerformed( ActionEvent evt ) {
            jButtonEditSampleActionPerformed( evt );
         }
      } );

      jButtonDeleteSamples.setText( "Delete" );
      // The DEL shortcut named in the tooltip is handled by jTableSamplesKeyPressed.
      jButtonDeleteSamples.setToolTipText( "<html>Delete selected sample(s)<br>\n[DEL]" );
      jButtonDeleteSamples.addActionListener( new ActionListener() {
         @Override
         public void actionPerformed( ActionEvent evt ) {
            jButtonDeleteSamplesActionPerformed( evt );
         }
      } );

      jTableSamples.setModel( tableModelSamples );
      jTableSamples.setAutoResizeMode( javax.swing.JTable.AUTO_RESIZE_NEXT_COLUMN );
      // Samples table events: a double-click opens the matching dialog, press and release drive
      // the popup menu, and the Delete key removes samples.
      jTableSamples.addMouseListener( new MouseAdapter() {
         @Override
         public void mouseClicked( MouseEvent evt ) {
            jTableSamplesMouseClicked( evt );
         }

         @Override
         public void mousePressed( MouseEvent evt ) {
            jTableSamplesMousePressed( evt );
         }

         @Override
         public void mouseReleased( MouseEvent evt ) {
            jTableSamplesMouseReleased( evt );
         }
      } );
      jTableSamples.addKeyListener( new KeyAdapter() {
         @Override
         public void keyPressed( KeyEvent evt ) {
            jTableSamplesKeyPressed( evt );
         }
      } );
      jScrollPaneSamples.setViewportView( jTableSamples );

      jButtonAddSampleSmpdtl.setText( "Add Analysis..." );
      jButtonAddSampleSmpdtl.setToolTipText( "Create analysis for selected sample(s)" );
      jButtonAddSampleSmpdtl.setMargin( new Insets( 2, 8, 2, 8 ) );
      jButtonAddSampleSmpdtl.addActionListener( new ActionListener() {
         @Override
         public void actionPerformed( ActionEvent evt ) {
            jButtonAddSampleSmpdtlActionPerformed( evt );
         }
      } );

      // The Units box holds the Metres and Feet radio buttons, which share a button group so one
      // is selected at a time.
      jPanel2.setBorder( BorderFactory.createTitledBorder( null, "Units", TitledBorder.DEFAULT_JUSTIFICATION,
            TitledBorder.DEFAULT_POSITION, UIManager.getFont( "TitledBorder.font" ), UIManager.getColor( "TitledBorder.titleColor" ) ) );

      buttonGroupDepthUnits.add( jRadioButtonMetres );
      jRadioButtonMetres.setText( "Metres" );
      jRadioButtonMetres.addActionListener( new ActionListener() {
         @Override
         public void actionPerformed( ActionEvent evt ) {
            jRadioButtonMetresActionPerformed( evt );
         }
      } );

      buttonGroupDepthUnits.add( jRadioButtonFeet );
      jRadioButtonFeet.setText( "Feet" );
      jRadioButtonFeet.addActionListener( new ActionListener() {
         @Override
         public void actionPerformed( ActionEvent evt ) {
            jRadioButtonFeetActionPerformed( evt );
         }
      } );

      GroupLayout jPanel2Layout = new GroupLayout( jPanel2 );
      jPanel2.setLayout( jPanel2Layout );
      jPanel2Layout.setHorizontalGroup(
         jPanel2Layout.createParallelGroup( GroupLayout.LEADING )
            .add( jPanel2Layout.createSequentialGroup()
               .addContainerGap()
               .add( jPanel2Layout.createParallelGroup( GroupLayout.LEADING )
                  .add( jRadioButtonMetres )
                  .add( jRadioButtonFeet ) )
               .addContainerGap( GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE ) ) );
      jPanel2Layout.setVerticalGroup(
         jPanel2Layout.createParallelGroup( GroupLayout.LEADING )
            .add( jPanel2Layout.createSequentialGroup()
               .add( jRadioButtonMetres )
               .addPreferredGap( LayoutStyle.RELATED )
               .add( jRadioButtonFeet )
               .addContainerGap( GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE ) ) );

      // Clears the bold bit from the label's font style and keeps the rest of the style.
      jLabelSamples.setFont( jLabelSamples.getFont().deriveFont( jLabelSamples.getFont().getStyle() & ~Font.BOLD ) );
      jLabelSamples.setText("Samples");

      jButtonSaveSamples.setText("Save as...");
      jButtonSaveSamples.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent evt) {
            jButtonSaveSamplesActionPerformed(evt);
         }
      });

      jButtonEditSelection.setText("Edit selection...");
      jButtonEditSelection.setToolTipText("Edit the currently selected samples");
      jButtonEditSelection.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent evt) {
            jButtonEditSelectionActionPerformed(evt);
         }
      });

      GroupLayout jPanelSamplesLayout = new GroupLayout( jPanelSamples );
      jPanelSamples.setLayout( jPanelSamplesLayout );
      jPanelSamplesLayout.setHorizontalGroup(
         jPanelSamplesLayout.createParallelGroup( GroupLayout.LEADING )
            .add( jPanelSamplesLayout.createSequentialGroup()
               .addContainerGap()
               .add( jPanelSamplesLayout.createParallelGroup( GroupLayout.LEADING, false )
                  .add( jSeparator5)
                  .add( jButtonDeleteSamples, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE )
                  .add( jButtonEditSample, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE )
                  .add( jButtonAddSample, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE )
                  .add( jLabelSamples )
                  .add( jSeparator4 )
                  .add( jButtonSaveSamples, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE )
                  .add( jButtonAddSampleSmpdtl, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE )
                  .add(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                  .add(jButtonEditSelection, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
               .addPreferredGap(LayoutStyle.UNRELATED)
               .add(jScrollPaneSamples, GroupLayout.DEFAULT_SIZE, 685, Short.MAX_VALUE)
            )
      );
      jPanelSamplesLayout.setVerticalGroup(
         jPanelSamplesLayout.createParallelGroup( GroupLayout.LEADING )
            .add( jPanelSamplesLayout.createSequentialGroup()
               .addContainerGap()
               .add( jPanelSamplesLayout.createParallelGroup( GroupLayout.LEADING )
                  .add( jScrollPaneSamples )
                  .add( jPanelSamplesLayout.createSequentialGroup()
                     .add( jButtonAddSample )
                     .addPreferredGap( LayoutStyle.RELATED )
                     .add( jButtonEditSample )
                     .addPreferredGap( LayoutStyle.RELATED )
                     .add( jButtonDeleteSamples )
                     .addPreferredGap( LayoutStyle.RELATED )
                     .add( jButtonEditSelection )
                     .addPreferredGap(LayoutStyle.UNRELATED)
                     .add( jSeparator4, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE )
                     .addPreferredGap(LayoutStyle.RELATED)
                     .add( jButtonAddSampleSmpdtl )
                     .addPreferredGap(LayoutStyle.UNRELATED)
                     .add( jSeparator5, GroupLayout.PREFERRED_SIZE, 11, GroupLayout.PREFERRED_SIZE )
                     .addPreferredGap(LayoutStyle.RELATED)
                     .add( jButtonSaveSamples )
                     .add( 28, 28, 28 )
                     .add( jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE )
                     .addPreferredGap( LayoutStyle.RELATED, 271, Short.MAX_VALUE )
                     .add( jLabelSamples ) ) )
               .addContainerGap() )
      );

      // Samples becomes tab 0.
      jTabbedPaneSampleData.addTab( "Samples", new ImageIcon( getClass().getResource( "/resources/icon/FrameSamples_SamplesTab.png" ) ), jPanelSamples ); // NOI18N



      // ==========================================================
      // ======  Analyses tab
      // ==========================================================
      jTableAnalyses.setModel( tableModelAnalyses );
      jTableAnalyses.setAutoResizeMode( javax.swing.JTable.AUTO_RESIZE_NEXT_COLUMN );
      // Analyses table events: a double-click loads occurrences, press and release open the popup,
      // and the Delete key removes analyses.
      jTableAnalyses.addMouseListener( new MouseAdapter() {
         @Override
         public void mouseClicked( MouseEvent evt ) {
            jTableAnalysesMouseClicked( evt );
         }

         @Override
         public void mousePressed( MouseEvent evt ) {
            jTableAnalysesMousePressed( evt );
         }

         @Override
         public void mouseReleased( MouseEvent evt ) {
            jTableAnalysesMouseReleased( evt );
         }
      } );
      jTableAnalyses.addKeyListener( new KeyAdapter() {
         @Override
         public void keyPressed( KeyEvent evt ) {
            jTableAnalysesKeyPressed( evt );
         }
      } );

      jScrollPaneAnalyses.setViewportView( jTableAnalyses );

      jLabel1.setForeground( new Color( 51, 102, 204 ) );
      jLabel1.setText( "Discipline:" );

      // The discipline, analyst and suite combos share one pattern: their handlers run
      // refreshAnalyses when the chosen filter changes.
      jComboBoxDiscipline.setModel( comboModelDiscipline );
      jComboBoxDiscipline.putClientProperty( "JComboBox.isPopDown", Boolean.TRUE );
      jComboBoxDiscipline.addActionListener( new ActionListener() {
         @Override
         public void actionPerformed( ActionEvent evt ) {
            jComboBoxDisciplineActionPerformed( evt );
         }
      } );

      jLabel2.setForeground( new Color( 51, 102, 204 ) );
      jLabel2.setText( "Analyst:" );

      jComboBoxAnalyst.setModel( comboModelAnalyst );
      jComboBoxAnalyst.putClientProperty( "JComboBox.isPopDown", Boolean.TRUE );
      jComboBoxAnalyst.addActionListener( new ActionListener() {
         @Override
         public void actionPerformed( ActionEvent evt ) {
            jComboBoxAnalystActionPerformed( evt );
         }
      } );

      jButtonAnalystHeader.setText( "..." );
      jButtonAnalystHeader.setToolTipText( "View analyst suites" );
      jButtonAnalystHeader.putClientProperty( "JComponent.sizeVariant", "small" );
      jButtonAnalystHeader.addActionListener( new ActionListener() {
         @Override
         public void actionPerformed( ActionEvent evt ) {
            jButtonAnalystHeaderActionPerformed( evt );
         }
      } );

      jButtonAddSmpdtl.setText( "Add..." );
      jButtonAddSmpdtl.setToolTipText( "Add new analysis for selected sample" );
      jButtonAddSmpdtl.addActionListener( new ActionListener() {
         @Override
         public void actionPerformed( ActionEvent evt ) {
            jButtonAddSmpdtlActionPerformed( evt );
         }
      } );

      jButtonEditSmpdtl.setText( "Edit..." );
      jButtonEditSmpdtl.setToolTipText( "Edit selected analysis" );
      jButtonEditSmpdtl.addActionListener( new ActionListener() {
         @Override
         public void actionPerformed( ActionEvent evt ) {
            jButtonEditSmpdtlActionPerformed( evt );
         }
      } );

      jButtonDeleteSmpdtl.setText( "Delete" );
      jButtonDeleteSmpdtl.addActionListener( new ActionListener() {
         @Override
         public void actionPerformed( ActionEvent evt ) {
            jButtonDeleteSmpdtlActionPerformed( evt );
         }
      } );

      jLabel7.setForeground( new Color( 51, 102, 204 ) );
      jLabel7.setText( "Suite:" );

      jComboBoxAnalysisNumber.setModel( comboModelAnalyNo );
      jComboBoxAnalysisNumber.putClientProperty( "JComboBox.isPopDown", Boolean.TRUE );
      jComboBoxAnalysisNumber.addActionListener( new ActionListener() {
         @Override
         public void actionPerformed( ActionEvent evt ) {
            jComboBoxAnalysisNumberActionPerformed( evt );
         }
      } );

      jButtonShowAll.setText( "Show all" );
      jButtonShowAll.setToolTipText( "Show all disciplines, analysts and suites" );
      jButtonShowAll.addActionListener( new ActionListener() {
         @Override
         public void actionPerformed( ActionEvent evt ) {
            jButtonShowAllActionPerformed( evt );
         }
      } );

      jButtonSaveAsAnalyses.setText( "Save as..." );
      // The tooltip names both output forms; the handler picks one from the chosen file's
      // extension.
      jButtonSaveAsAnalyses.setToolTipText("Save the list (or selected) analyses as a CSV/SBG file");
      jButtonSaveAsAnalyses.addActionListener( new ActionListener() {
         @Override
         public void actionPerformed( ActionEvent evt ) {
            jButtonSaveAsAnalysesActionPerformed( evt );
         }
      } );

      // The analyses count label is bold; refreshAnalyses replaces its text with the count.
      jLabelnAnalyses.setFont( jLabelnAnalyses.getFont().deriveFont( jLabelnAnalyses.getFont().getStyle() | Font.BOLD ) );
      jLabelnAnalyses.setText( "Analyses" );

      jButtonAnalysesImages.setIcon( new ImageIcon( getClass().getResource( "/resources/icon/cameraSmall.png" ) ) ); // NOI18N
      jButtonAnalysesImages.setText( "Images" );
      jButtonAnalysesImages.addActionListener( new ActionListener() {
         @Override
         public void actionPerformed( ActionEvent evt ) {
            jButtonAnalysesImagesActionPerformed( evt );
         }
      } );

      GroupLayout jPanelAnalysesLayout = new GroupLayout( jPanelAnalyses );
      jPanelAnalyses.setLayout( jPanelAnalysesLayout );
      jPanelAnalysesLayout.setHorizontalGroup(
         jPanelAnalysesLayout.createParallelGroup( GroupLayout.LEADING )
            .add( jPanelAnalysesLayout.createSequentialGroup()
               .addContainerGap()
               .add( jPanelAnalysesLayout.createParallelGroup( GroupLayout.LEADING )
                  .add( jPanelAnalysesLayout.createSequentialGroup()
                     .add( jPanelAnalysesLayout.createParallelGroup( GroupLayout.LEADING, false )
                        .add( jButtonAddSmpdtl, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE )
                        .add( jLabelnAnalyses )
                        .add( jButtonAnalysesImages, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE )
                        .add( jButtonSaveAsAnalyses, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add( jSeparator2 )
                        .add( jButtonDeleteSmpdtl, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE )
                        .add( jButtonEditSmpdtl, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE ) )
                     .addPreferredGap( LayoutStyle.RELATED )
                     .add( jScrollPaneAnalyses ) )
                  .add( jPanelAnalysesLayout.createSequentialGroup()
                     .add( jLabel1 )
                     .addPreferredGap( LayoutStyle.RELATED )
                     .add( jComboBoxDiscipline, GroupLayout.PREFERRED_SIZE, 128, GroupLayout.PREFERRED_SIZE )
                     .add( 7, 7, 7 )
                     .add( jLabel2 )
                     .addPreferredGap( LayoutStyle.RELATED )
                     .add( jComboBoxAnalyst, GroupLayout.PREFERRED_SIZE, 83, GroupLayout.PREFERRED_SIZE )
                     .add( 12, 12, 12 )
                     .add( jLabel7 )
                     .addPreferredGap( LayoutStyle.RELATED )
                     .add( jComboBoxAnalysisNumber, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE )
                     .addPreferredGap( LayoutStyle.RELATED )
                     .add( jButtonAnalystHeader, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE )
                     .addPreferredGap( LayoutStyle.RELATED )
                     .add( jButtonShowAll )
                     .add( 0, 256, Short.MAX_VALUE ) ) )
               .addContainerGap() )
      );
      jPanelAnalysesLayout.setVerticalGroup(
         jPanelAnalysesLayout.createParallelGroup( GroupLayout.LEADING )
            .add( jPanelAnalysesLayout.createSequentialGroup()
               .addContainerGap()
               .add( jPanelAnalysesLayout.createParallelGroup( GroupLayout.BASELINE )
                  .add( jLabel1 )
                  .add( jComboBoxDiscipline, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE )
                  .add( jLabel2 )
                  .add( jComboBoxAnalyst, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE )
                  .add( jComboBoxAnalysisNumber, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE )
                  .add( jButtonAnalystHeader )
                  .add( jButtonShowAll )
                  .add( jLabel7 ) )
               .add( 13, 13, 13 )
               .add( jPanelAnalysesLayout.createParallelGroup( GroupLayout.LEADING )
                  .add( jPanelAnalysesLayout.createSequentialGroup()
                     .add( jButtonAddSmpdtl )
                     .add( 4, 4, 4 )
                     .add( jButtonEditSmpdtl )
                     .addPreferredGap( LayoutStyle.RELATED )
                     .add( jButtonDeleteSmpdtl )
                     .addPreferredGap( LayoutStyle.UNRELATED )
                     .add( jSeparator2, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE )
                     .addPreferredGap( LayoutStyle.RELATED )
                     .add( jButtonSaveAsAnalyses )
                     .addPreferredGap( LayoutStyle.RELATED )
                     .add( jButtonAnalysesImages )
                     .addPreferredGap( LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE )
                     .add( jLabelnAnalyses )
                     .addContainerGap() )
                  .add( jScrollPaneAnalyses, GroupLayout.DEFAULT_SIZE, 574, Short.MAX_VALUE ) )
            )
      );

      // Analyses becomes tab 1.
      jTabbedPaneSampleData.addTab( "Analyses", new ImageIcon( getClass().getResource( "/resources/frameicon/16Samples.png" ) ), jPanelAnalyses ); // NOI18N



      // ==========================================================
      // ======  Occurrences tab
      // ==========================================================
      jTextFieldSample.setBackground(new Color(255, 255, 204));
      // The field is disabled so it cannot be typed in, and its disabled text colour is black so
      // it still reads like a normal field.
      jTextFieldSample.setDisabledTextColor(new Color(0, 0, 0));
      jTextFieldSample.setEnabled(false);
      jTextFieldSample.addFocusListener(new FocusAdapter() {
         @Override
         public void focusGained(FocusEvent evt) {
            jTextFieldSampleFocusGained(evt);
         }
      });

      jButtonNext.setText("Next");
      jButtonNext.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent evt) {
            jButtonNextActionPerformed(evt);
         }
      });
      jButtonNext.addKeyListener(new KeyAdapter() {
         @Override
         public void keyPressed(KeyEvent evt) {
            jButtonNextKeyPressed(evt);
         }
      });

      jButtonPrevious.setText("Previous");
      jButtonPrevious.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent evt) {
            jButtonPreviousActionPerformed(evt);
         }
      });
      jButtonPrevious.addKeyListener(new KeyAdapter() {
         @Override
         public void keyPressed(KeyEvent evt) {
            jButtonPreviousKeyPressed(evt);
         }
      });

      jCheckBoxBarren.setText("Barren");
      jCheckBoxBarren.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
      jCheckBoxBarren.setMargin(new Insets(0, 0, 0, 0));
      jCheckBoxBarren.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent evt) {
            jCheckBoxBarrenActionPerformed(evt);
         }
      });

      // The analyst and discipline fields are display-only, set by showOccurrences and doUpdate.
      jTextFieldAnalyst.setEditable(false);
      jTextFieldAnalyst.setBackground(new Color(255, 255, 204));
      jTextFieldAnalyst.setDisabledTextColor(new Color(0, 0, 0));
      jTextFieldAnalyst.setEnabled(false);

      jTextFieldDiscipline.setEditable(false);
      jTextFieldDiscipline.setBackground(new Color(255, 255, 204));
      jTextFieldDiscipline.setDisabledTextColor(new Color(0, 0, 0));
      jTextFieldDiscipline.setEnabled(false);

      jLabel5.setText("Discipline:");

      jLabel6.setText("Analysis suite:");

      jLabel3.setHorizontalAlignment(SwingConstants.TRAILING);
      jLabel3.setText("Sample: ");

      jButtonDeleteOccurences.setText("Delete");
      jButtonDeleteOccurences.setPreferredSize(new Dimension(73, 23));
      jButtonDeleteOccurences.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent evt) {
            jButtonDeleteOccurencesActionPerformed(evt);
         }
      });

      jButtonOccEvent.setText("Event...");
      jButtonOccEvent.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent evt) {
            jButtonOccEventActionPerformed(evt);
         }
      });

      jButtonOccEdit.setText("Edit...");
      jButtonOccEdit.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent evt) {
            jButtonOccEditActionPerformed(evt);
         }
      });

      jButtonOccComment.setText("Comment...");
      jButtonOccComment.setToolTipText("<html>Add selected occurrences to<br> Biostratigraphic comment at this depth</html>");
      jButtonOccComment.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent evt) {
            jButtonOccCommentActionPerformed(evt);
         }
      });

      jSplitPane1.setBorder(null);
      jSplitPane1.setOrientation(JSplitPane.VERTICAL_SPLIT);
      // A resize weight of 1.0 gives extra height to the occurrence table on top and leaves the
      // comment area at its own size.
      jSplitPane1.setResizeWeight(1.0);

      jTableOccurrences.setModel(tableModelOcc);
      // Auto-resizing all columns is the non-scrolling mode. isOccurrencesTableScroll and
      // setOccurrencesTableScroll switch between it and AUTO_RESIZE_OFF.
      jTableOccurrences.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
      jTableOccurrences.addMouseListener(new MouseAdapter() {
         @Override
         public void mouseClicked(MouseEvent evt) {
            jTableOccurrencesMouseClicked(evt);
         }

         @Override
         public void mousePressed(MouseEvent evt) {
            jTableOccurrencesMousePressed(evt);
         }

         @Override
         public void mouseReleased(MouseEvent evt) {
            jTableOccurrencesMouseReleased(evt);
         }
      });
      jTableOccurrences.addKeyListener(new KeyAdapter() {
         @Override
         public void keyPressed(KeyEvent evt) {
            jTableOccurrencesKeyPressed(evt);
         }
      });
      jScrollPaneOccurences.setViewportView(jTableOccurrences);

      jSplitPane1.setTopComponent(jScrollPaneOccurences);

      jTextAreaComment.setEditable(false);
      jTextAreaComment.setColumns(20);
      jTextAreaComment.setFont(jTextAreaComment.getFont());
      jTextAreaComment.setForeground(Color.GRAY);
      jTextAreaComment.setLineWrap(true);
      jTextAreaComment.setRows(5);
      // The same placeholder literal as DEFAULT_COMMENT_TEXT. The click and focus handlers compare
      // the area's text against it.
      jTextAreaComment.setText("Double-click to add a biostratigraphic comment...");
      jTextAreaComment.setToolTipText("Biostratigraphic comments");
      jTextAreaComment.setWrapStyleWord(true);
      // Losing focus stores in-place comment edits. A double-click on the placeholder opens the
      // comment dialog.
      jTextAreaComment.addFocusListener(new FocusAdapter() {
         @Override
         public void focusLost(FocusEvent evt) {
            jTextAreaCommentFocusLost(evt);
         }
      });
      jTextAreaComment.addMouseListener(new MouseAdapter() {
         @Override
         public void mouseClicked(MouseEvent evt) {
            jTextAreaCommentMouseClicked(evt);
         }
      });
      jScrollPane1.setViewportView(jTextAreaComment);

      // In a vertical split the right component sits at the bottom.
      jSplitPane1.setRightComponent(jScrollPane1);

      jPanelTotals.setBorder(BorderFactory.createTitledBorder("Totals"));

      // The Totals panel starts with four fixed components: the taxa, total and in-situ labels and
      // a separator. updateTotals keeps the first four and replaces the rest.
      GroupLayout jPanelTotalsLayout = new GroupLayout(jPanelTotals);
      jPanelTotals.setLayout(jPanelTotalsLayout);
      jPanelTotalsLayout.setHorizontalGroup(
         jPanelTotalsLayout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanelTotalsLayout.createSequentialGroup()
               .addContainerGap()
               .add(jPanelTotalsLayout.createParallelGroup(GroupLayout.LEADING, false )
                  .add(jLabelNtaxaTotal, GroupLayout.DEFAULT_SIZE, 57, Short.MAX_VALUE)
                  .add(jLabelNtaxa, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                  .add(jLabelNtaxaInSitu, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                  .add(jSeparator6)
               )
               .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            )
      );

      // Linking the three labels' sizes keeps them the same width, and below the same height.
      jPanelTotalsLayout.linkSize(new Component[] {jLabelNtaxa, jLabelNtaxaInSitu, jLabelNtaxaTotal }, GroupLayout.HORIZONTAL);

      jPanelTotalsLayout.setVerticalGroup(
         jPanelTotalsLayout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanelTotalsLayout.createSequentialGroup()
               .add(jLabelNtaxa, GroupLayout.PREFERRED_SIZE, 16, GroupLayout.PREFERRED_SIZE)
               .addPreferredGap(LayoutStyle.RELATED)
               .add(jLabelNtaxaTotal, GroupLayout.PREFERRED_SIZE, 13, GroupLayout.PREFERRED_SIZE)
               .addPreferredGap(LayoutStyle.RELATED)
               .add(jLabelNtaxaInSitu, GroupLayout.PREFERRED_SIZE, 13, GroupLayout.PREFERRED_SIZE)
               .add(18,18,18)
               .add(jSeparator6,GroupLayout.PREFERRED_SIZE,3,GroupLayout.PREFERRED_SIZE)
               .addContainerGap(23, Short.MAX_VALUE)
            )
      );

      jPanelTotalsLayout.linkSize(new Component[] {jLabelNtaxa, jLabelNtaxaInSitu, jLabelNtaxaTotal }, GroupLayout.VERTICAL);

      jToolBarOccUndo.setRollover(true);

      // The undo and redo buttons sit in a toolbar that init makes non-floating. Their tooltips
      // come from setUndoTooltips.
      jButtonOccUndo.setIcon(new ImageIcon(getClass().getResource("/resources/icon/undo24.png")));
      jButtonOccUndo.setHorizontalTextPosition(SwingConstants.CENTER);
      jButtonOccUndo.setVerticalTextPosition(SwingConstants.BOTTOM);
      jButtonOccUndo.addActionListener(new ActionListener() {

         @Override
         public void actionPerformed(ActionEvent evt) {
            jButtonOccUndoActionPerformed(evt);
         }
      });
      jToolBarOccUndo.add(jButtonOccUndo);

      jButtonOccRedo.setIcon(new ImageIcon(getClass().getResource("/resources/icon/redo24.png")));
      jButtonOccRedo.setHorizontalTextPosition(SwingConstants.CENTER);
      jButtonOccRedo.setVerticalTextPosition(SwingConstants.BOTTOM);
      jButtonOccRedo.addActionListener(new ActionListener() {

         @Override
         public void actionPerformed(ActionEvent evt) {
            jButtonOccRedoActionPerformed(evt);
         }
      });
      jToolBarOccUndo.add(jButtonOccRedo);

      jButtonOccInsertPrev.setText("Ins. prev");
      // The tooltip describes jButtonOccInsertPrevActionPerformed, which copies taxa as unsaved
      // rows.
      jButtonOccInsertPrev.setToolTipText("Add all taxa from previous analysis as unsaved occurrences");
      jButtonOccInsertPrev.setMargin(new Insets(2, 8, 2, 8));
      jButtonOccInsertPrev.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent evt) {
            jButtonOccInsertPrevActionPerformed(evt);
         }
      });

      jButtonSetRwCv.setText("Set Rw/Cv...");
      jButtonSetRwCv.setToolTipText("Set selected occurrence(s) to Reworked and/or Caved");
      jButtonSetRwCv.setMargin(new Insets(2, 8, 2, 8));
      jButtonSetRwCv.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent evt) {
            jButtonSetRwCvActionPerformed(evt);
         }
      });

      jButtonTaxonImage.setIcon(new ImageIcon(getClass().getResource("/resources/icon/cameraSmall.png")));
      jButtonTaxonImage.setText("Image");
      jButtonTaxonImage.setToolTipText("Display image(s) of selected taxon");
      jButtonTaxonImage.setIconTextGap(8);
      jButtonTaxonImage.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent evt) {
            jButtonTaxonImageActionPerformed(evt);
         }
      });

      GroupLayout jPanelOccurencesLayout = new GroupLayout(jPanelOccurences);
      jPanelOccurences.setLayout(jPanelOccurencesLayout);
      jPanelOccurencesLayout.setHorizontalGroup(
         jPanelOccurencesLayout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanelOccurencesLayout.createSequentialGroup()
               .addContainerGap()
               .add(jPanelOccurencesLayout.createParallelGroup(GroupLayout.LEADING)
                  .add(jSeparator1, GroupLayout.DEFAULT_SIZE, 792, Short.MAX_VALUE)
                  .add(jPanelOccurencesLayout.createSequentialGroup()
                     .add(jPanelOccurencesLayout.createParallelGroup(GroupLayout.TRAILING)
                        .add(jLabel5)
                        .add(jLabel6)
                     )
                     .addPreferredGap(LayoutStyle.RELATED)
                     .add(jPanelOccurencesLayout.createParallelGroup(GroupLayout.LEADING, false)
                        .add(jTextFieldAnalyst)
                        .add(jTextFieldDiscipline, GroupLayout.DEFAULT_SIZE, 69, Short.MAX_VALUE)
                     )
                     .addPreferredGap(LayoutStyle.UNRELATED)
                     .add(jLabel3)
                     .addPreferredGap(LayoutStyle.RELATED)
                     .add(jPanelOccurencesLayout.createParallelGroup(GroupLayout.LEADING, false)
                        .add(jPanelOccurencesLayout.createSequentialGroup()
                           .add(jButtonPrevious, GroupLayout.PREFERRED_SIZE, 86, GroupLayout.PREFERRED_SIZE)
                           .addPreferredGap(LayoutStyle.RELATED)
                           .add(jButtonNext, GroupLayout.PREFERRED_SIZE, 78, GroupLayout.PREFERRED_SIZE)
                        )
                        .add(jTextFieldSample)
                     )
                     .add(18,18,18)
                     .add(jCheckBoxBarren)
                     .add(0, 0, Short.MAX_VALUE)
                  )
                  .add(jPanelOccurencesLayout.createSequentialGroup()
                     .add(jPanelOccurencesLayout.createParallelGroup(GroupLayout.LEADING, false)
                        .add(jButtonOccEdit, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(jButtonDeleteOccurences, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(jButtonOccEvent, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(jButtonOccComment, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(jButtonOccInsertPrev, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(jButtonSetRwCv, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(jPanelTotals, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(2, jButtonTaxonImage, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(jToolBarOccUndo, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                     )
                     .addPreferredGap(LayoutStyle.RELATED)
                     .add(jSplitPane1, GroupLayout.DEFAULT_SIZE, 709, Short.MAX_VALUE)
                  )
               )
               .addContainerGap()
            )
      );

      // Next and Previous share one width.
      jPanelOccurencesLayout.linkSize(new Component[] {jButtonNext, jButtonPrevious }, GroupLayout.HORIZONTAL);

      jPanelOccurencesLayout.setVerticalGroup(
         jPanelOccurencesLayout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanelOccurencesLayout.createSequentialGroup()
               .addContainerGap()
               .add(jPanelOccurencesLayout.createParallelGroup(GroupLayout.BASELINE)
                  .add(jTextFieldDiscipline, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                  .add(jTextFieldSample, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                  .add(jLabel3)
                  .add(jLabel5)
                  .add(jCheckBoxBarren, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
               )
               .addPreferredGap(LayoutStyle.RELATED)
               .add(jPanelOccurencesLayout.createParallelGroup(GroupLayout.BASELINE)
                  .add(jLabel6)
                  .add(jTextFieldAnalyst, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                  .add(jButtonPrevious)
                  .add(jButtonNext)
               )
               .add(15, 15, 15)
               .add(jSeparator1, GroupLayout.PREFERRED_SIZE, 8, GroupLayout.PREFERRED_SIZE)
               .addPreferredGap(LayoutStyle.RELATED)
               .add(jPanelOccurencesLayout.createParallelGroup(GroupLayout.LEADING)
                  .add(jPanelOccurencesLayout.createSequentialGroup()
                     .add(jToolBarOccUndo,GroupLayout.PREFERRED_SIZE,25,GroupLayout.PREFERRED_SIZE)
                     .addPreferredGap(LayoutStyle.UNRELATED)
                     .add(jButtonOccEdit)
                     .addPreferredGap(LayoutStyle.RELATED)
                     .add(jButtonDeleteOccurences, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                     .addPreferredGap(LayoutStyle.RELATED)
                     .add(jButtonOccEvent)
                     .addPreferredGap(LayoutStyle.RELATED)
                     .add(jButtonOccComment)
                     .addPreferredGap(LayoutStyle.RELATED)
                     .add(jButtonOccInsertPrev)
                     .addPreferredGap(LayoutStyle.RELATED)
                     .add(jButtonSetRwCv)
                     .addPreferredGap(LayoutStyle.RELATED)
                     .add(jButtonTaxonImage)
                     .add(32,32,32)
                     .add(jPanelTotals, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                     .add(0, 141, Short.MAX_VALUE)
                  )
                  .add(jSplitPane1)
               )
            )
      );

      // Occurrences becomes tab 2. init later inserts Interpretations at 3 and Charts at 4.
      jTabbedPaneSampleData.addTab("Occurrences",
            new ImageIcon(getClass().getResource("/resources/icon/FrameSamples_OccTab.png")),
            jPanelOccurences);



      // ==========================================================
      // ======  Documents
      // ==========================================================
      jButtonAddDoc.setText("Add...");
      jButtonAddDoc.setToolTipText("Import a new document associated with this well");
      jButtonAddDoc.setMaximumSize(new Dimension(133, 29));
      jButtonAddDoc.setMinimumSize(new Dimension(133, 29));
      jButtonAddDoc.setPreferredSize(new Dimension(133, 29));
      jButtonAddDoc.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent evt) {
            jButtonAddDocActionPerformed(evt);
         }
      });

      jPanel1.setBorder(BorderFactory.createTitledBorder("Viewer"));

      buttonGroupViewer.add(jRadioButtonInternal);
      // The internal viewer is the default. openWellDocument uses the desktop application when
      // External is chosen or the file is not a PDF.
      jRadioButtonInternal.setSelected(true);
      jRadioButtonInternal.setText("Internal");

      buttonGroupViewer.add(jRadioButtonExternal);
      jRadioButtonExternal.setText("External");

      GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
      jPanel1.setLayout(jPanel1Layout);
      jPanel1Layout.setHorizontalGroup(
         jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
               .addContainerGap()
               .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                  .add(jRadioButtonExternal)
                  .add(jRadioButtonInternal))
               .addContainerGap(24, Short.MAX_VALUE))
      );
      jPanel1Layout.setVerticalGroup(
         jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
               .addContainerGap()
               .add(jRadioButtonExternal)
               .addPreferredGap(LayoutStyle.RELATED)
               .add(jRadioButtonInternal)
               .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
      );

      jButtonDeleteDoc.setText("Delete");
      jButtonDeleteDoc.setToolTipText("Delete the selected document from the database");
      jButtonDeleteDoc.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent evt) {
            jButtonDeleteDocActionPerformed(evt);
         }
      });

      // A double-click opens the document. No row sorter is set on this table, so view rows equal
      // model rows.
      jTableDocuments.setModel(tableModelDocuments);
      jTableDocuments.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
      jTableDocuments.addMouseListener(new MouseAdapter() {
         @Override
         public void mouseClicked(MouseEvent evt) {
            jTableDocumentsMouseClicked(evt);
         }
      });
      jScrollPane2.setViewportView(jTableDocuments);

      jButtonShowDoc.setText("Show");
      jButtonShowDoc.setToolTipText("Show selected document in viewer");
      jButtonShowDoc.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent evt) {
            jButtonShowDocActionPerformed(evt);
         }
      });

      jButtonDocRefs.setText("Wells...");
      jButtonDocRefs.setToolTipText("Associate the selected document with other wells");
      jButtonDocRefs.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent evt) {
            jButtonDocRefsActionPerformed(evt);
         }
      });

      jButtonWriteDoc.setText("Write...");
      jButtonWriteDoc.setToolTipText("Write the document out to a file");
      jButtonWriteDoc.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent evt) {
            jButtonWriteDocActionPerformed(evt);
         }
      });

      GroupLayout jPanelDocumentsLayout = new GroupLayout(jPanelDocuments);
      jPanelDocuments.setLayout(jPanelDocumentsLayout);
      jPanelDocumentsLayout.setHorizontalGroup(
         jPanelDocumentsLayout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanelDocumentsLayout.createSequentialGroup()
               .addContainerGap()
               .add(jPanelDocumentsLayout.createParallelGroup(GroupLayout.LEADING)
                  .add(jPanelPdfPreview, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                  .add(jPanelDocumentsLayout.createSequentialGroup()
                     .add(jPanelDocumentsLayout.createParallelGroup(GroupLayout.LEADING, false)
                        .add(jButtonDocRefs, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(jButtonAddDoc, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                        .add(jButtonDeleteDoc, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(jButtonShowDoc, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(jButtonWriteDoc, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                     .addPreferredGap(LayoutStyle.RELATED)
                     .add(jScrollPane2, GroupLayout.DEFAULT_SIZE, 616, Short.MAX_VALUE)
                     .addPreferredGap(LayoutStyle.RELATED)
                     .add(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
               .addContainerGap())
      );
      jPanelDocumentsLayout.setVerticalGroup(
         jPanelDocumentsLayout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanelDocumentsLayout.createSequentialGroup()
               .addContainerGap()
               .add(jPanelDocumentsLayout.createParallelGroup(GroupLayout.LEADING, false)
                  .add(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                  .add(jPanelDocumentsLayout.createSequentialGroup()
                     .add(jButtonAddDoc, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                     .addPreferredGap(LayoutStyle.RELATED)
                     .add(jButtonDocRefs)
                     .addPreferredGap(LayoutStyle.RELATED)
                     .add(jButtonDeleteDoc)
                     .addPreferredGap(LayoutStyle.RELATED)
                     .add(jButtonWriteDoc)
                     .addPreferredGap(LayoutStyle.RELATED)
                     .add(jButtonShowDoc))
                  .add(jScrollPane2, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE))
               .addPreferredGap(LayoutStyle.UNRELATED)
               .add(jPanelPdfPreview, GroupLayout.DEFAULT_SIZE, 450, Short.MAX_VALUE)
               .addContainerGap()
            )
      );

      jPanelDocumentsLayout.linkSize(new Component[] {jButtonAddDoc, jButtonDeleteDoc, jButtonShowDoc }, GroupLayout.VERTICAL);

      jTabbedPaneSampleData.addTab("Documents",
            new ImageIcon(getClass().getResource("/resources/icon/documents.png")),
            jPanelDocuments);



      // ==========================================================
      // ======  JPanelWell layout
      // ==========================================================
      GroupLayout layout = new GroupLayout(this);
      this.setLayout(layout);
      layout.setHorizontalGroup(
         layout.createParallelGroup( GroupLayout.LEADING )
            .add( jTabbedPaneSampleData, GroupLayout.DEFAULT_SIZE, 817, Short.MAX_VALUE )
      );
      layout.setVerticalGroup(
         layout.createParallelGroup( GroupLayout.LEADING )
            .add( jTabbedPaneSampleData, GroupLayout.DEFAULT_SIZE, 647, Short.MAX_VALUE )
      );

      jTabbedPaneSampleData.getAccessibleContext().setAccessibleName("Documents");

   }

    /**
     * Adds a sample through DialogSample and selects it on OK. If the dialog also asked for an
     * analysis, a single suite is used directly, or one is chosen in the suite dialog; cancelling
     * that adds no analysis. The new analysis is committed and announced through the well with
     * Smpdtl.class. setSmpdtl then selects it and loads it into the occurrence view.
     */
    private void jButtonAddSampleActionPerformed(ActionEvent evt) {
        DialogSample dialog = new DialogSample(parent, true, sbdb,
                well, units, null, true);
        dialog.setVisible(true);
        if (dialog.isOK()) {
            try {
                // Select new sample
                setSelectedSample(dialog.sample);
                // Add analysis, if requested
                if (dialog.addAnalysis()) {
                    AnalystHeader hdr;
                    // A well with one suite needs no dialog, since there is just one choice.
                    if (well.getAnalystHeaders().size() == 1) {
                        hdr = well.getAnalystHeaders().get(0);
                    } else {
                        DialogAnalystHeaders dialogAnalystHeaders
                                = new DialogAnalystHeaders(
                                parent, true, sbdb, well, true);
                        dialogAnalystHeaders.setLocationRelativeTo(parent);
                        dialogAnalystHeaders.setVisible(true);
                        hdr = dialogAnalystHeaders.selection;
                    }
                    if (hdr != null) {
                        Smpdtl smpdtl = dialog.sample.addDtl(
                                well.getWellID(), hdr,
                                Smpdtl.AnalysisType.PREPARED, "", "", "",
                                "", 0, 0, 0, 0, 0, 0, 0);
                        sbdb.commit();
                        // Select new smpdtl
                        well.setDataChanged();
                        well.notifyObservers(Smpdtl.class);
                        // setSmpdtl resets the filters and shows the new analysis's occurrences.
                        setSmpdtl(smpdtl);
                    }
                }
            } catch (Exception e) {
                StackError.showStackError("Error adding sample: ", e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Edits the single selected sample in DialogSample. On OK the table refreshes and the edited
     * sample is selected again by its new model position.
     */
    private void jButtonEditSampleActionPerformed(ActionEvent evt) {
        if (jTableSamples.getSelectedRowCount() != 1) {
            JOptionPane.showMessageDialog(parent, "Select one sample to edit", parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        try {
            Sample sample = tableModelSamples.getSamples().get(
                    jTableSamples.convertRowIndexToModel(
                            jTableSamples.getSelectedRow()));
            DialogSample dialog = new DialogSample(parent, true, sbdb,
                    well, units, sample, false);
            dialog.setVisible(true);
            if (dialog.isOK()) {
                // The selection is cleared before the data-changed event, since sorted rows may
                // change position after the edit.
                jTableSamples.clearSelection();
                tableModelSamples.fireTableDataChanged();
                // Reselect the edited sample in the (possibly sorted) table
                int modelIndex = tableModelSamples.getSamples().indexOf(dialog.sample);
                int index = modelIndex < 0 ? -1 : jTableSamples.convertRowIndexToView(modelIndex);
                if (index >= 0) {
                    jTableSamples.getSelectionModel().setSelectionInterval(index, index);
                }
            }
        } catch (Exception e) {
            StackError.showStackError("Error", e);
        }
    }

    /**
     * Deletes the selected samples after these checks: write permission, a non-empty selection,
     * and no sample with interpreted data, whose data type is named. The confirmation counts the
     * analyses deleted with them, so two samples with 3 and 1 analyses add "4 analyses will also
     * be deleted." Deletion is announced through the first sample and then committed. Permission
     * and argument errors show as warnings without a rollback.
     */
    private void jButtonDeleteSamplesActionPerformed(ActionEvent evt) {
        try {
            if (!well.canWrite(sbdb, null)) {
                JOptionPane.showMessageDialog(this, well.getDeniedReason(sbdb, "well", false), parent.getTitle(), JOptionPane.WARNING_MESSAGE);
                return;
            }
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
            return;
        }
        int selected[] = jTableSamples.getSelectedRows();
        if (selected.length == 0) {
            JOptionPane.showMessageDialog(parent, "No samples selected", parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        LinkedList<Sample> samples = new LinkedList<>();
        try {
            for (int i : selected) {
                // Model rows are looked up in the well's own sample list.
                samples.add(well.getSamples().get(
                        jTableSamples.convertRowIndexToModel(i)));
            }
            // Make sure none of the samples have IG data
            for (Sample sample : samples) {
                int p;
                // hasSampleIGD returns 0 when there is no interpreted data, otherwise an index
                // into SBdb.dTypeNames used in the message.
                if ((p = well.hasSampleIGD(sample)) != 0) {
                    String msg = "Can't delete sample '"
                            + sample.toString(units) + "'"
                            + " because of associated interpreted data, which should be deleted first.\nData type: " + SBdb.dTypeNames[p];
                    JOptionPane.showMessageDialog(parent, msg, parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
            }
            if (samples.isEmpty()) {
                return;
            }
            // Confirm deletions
            String msg = "Really delete "
                    + (samples.size() > 1
                    ? "these " + samples.size() + " samples?"
                    : "this sample?");
            int analyses = 0;
            for (Sample s : samples) {
                analyses += s.getSmpdtls().size();
            }
            // Report analyses that will be deleted with the samples
            if (analyses > 0) {
                // The singular or plural wording follows the count, for example "1 analysis" or "4
                // analyses".
                msg += ("\n" + analyses
                        + (analyses == 1 ? " analysis" : " analyses")
                        + " will also be deleted.");
            }
            if (JOptionPane.showConfirmDialog(parent, msg,
                    parent.getTitle(), JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
                return;
            }
            well.deleteSamples(samples);
            well.setDataChanged();
            // The notification carries the first deleted sample, which doUpdate handles through
            // its Sample branch.
            well.notifyObservers(samples.get(0));
            sbdb.commit();
        } catch (IllegalArgumentException pe) {
            JOptionPane.showMessageDialog(this, pe.getMessage(), parent.getTitle(), JOptionPane.WARNING_MESSAGE);
        } catch (SBPermissionException pe) {
            JOptionPane.showMessageDialog(this, pe.getMessage(), parent.getTitle(), JOptionPane.WARNING_MESSAGE);
        } catch (SQLException | util.SBException e) {
            sbdb.doRollback();
            FrameRensaza.showStackError("SQL Error", e, sbdb);
        }
    }

    /**
     * Double-click handling by model column: the lithology column opens the lithology dialog, the
     * analysis-count column jumps to that sample's analyses, and other columns edit the sample.
     */
    private void jTableSamplesMouseClicked(MouseEvent evt) {
        if (evt.getClickCount() > 1) {
            int col = jTableSamples.getColumnModel().getColumn(
                    jTableSamples.getSelectedColumn()).getModelIndex();
            int row = jTableSamples.getSelectedRow();
            Sample sample;
            try {
                sample = tableModelSamples.getSamples().get(
                        jTableSamples.convertRowIndexToModel(
                                row));
            } catch (Exception e) {
                StackError.showStackError("Error", e);
                return;
            }
            // A successful lithology edit refreshes the samples table, since the lithology column
            // reads from the sample.
            if (col == TableModelSamples.COLLITH && sample != null) {
                try {
                    DialogSampleLithology dialog
                            = new DialogSampleLithology(parent, true,
                                    sbdb, well, sample);
                    dialog.setLocationRelativeTo(jScrollPaneSamples);
                    dialog.setVisible(true);
                    if (dialog.isOK()) {
                        tableModelSamples.fireTableDataChanged();
                    }
                } catch (Exception e) {
                    StackError.showStackError("Error", e);
                }
            } else if (col == TableModelSamples.COL_NANALY && sample != null) {
                // Double-click on analysis column
                selectAnalyses(sample);
            } else {
                jButtonEditSampleActionPerformed(null);
            }
        }
    }

    /**
     * Selects the sample's rows in the analyses table and switches to that tab. With no analyses
     * it runs the add-analysis action and stops if there is still none, leaving the tab unchanged.
     * Analyses outside the current filter are not in the model list, so they are not selected.
     * Rows that map to view index -1 are skipped.
     */
    private void selectAnalyses(Sample sample) {
        // Select analyses for sample
        if (sample.getSmpdtls().isEmpty()) {
            jButtonAddSmpdtlActionPerformed(null);
            if (sample.getSmpdtls().isEmpty()) {
                return;
            }
        } else {
            List<Smpdtl> smpdtls = tableModelAnalyses.getSmpdtls();
            boolean first = true;
            for (int i = 0; i < smpdtls.size(); i++) {
                Smpdtl smpdtl = smpdtls.get(i);
                if (smpdtl.getSample() == sample) {
                    int index = jTableAnalyses.convertRowIndexToView(i);
                    if (index < 0) {
                        continue;
                    }
                    // The first match replaces the selection, and later matches extend it.
                    if (first) {
                        jTableAnalyses.setRowSelectionInterval(index, index);
                        first = false;
                    } else {
                        jTableAnalyses.addRowSelectionInterval(index, index);
                    }
                }
            }
        }
        jTabbedPaneSampleData.setSelectedComponent(jPanelAnalyses);
    }

    /**
     * The Analyses tab is shown when addAnalysis reports success.
     */
    private void jButtonAddSampleSmpdtlActionPerformed(ActionEvent evt) {
        if (addAnalysis(true)) {
            jTabbedPaneSampleData.setSelectedComponent(jPanelAnalyses);
        }
    }

    /**
     * A double-click loads the analysis into the occurrence view, sends it to the overlay and
     * updates the picklist highlighting. Single clicks are passed to this panel's own
     * processMouseEvent.
     */
    private void jTableAnalysesMouseClicked(MouseEvent evt) {
        if (evt.getClickCount() > 1) {
            // Double-click on analysis
            showOccurrences();
            updateOverlay();
            setPicklistHighlighting(getSmpdtl());
        } else {
            super.processMouseEvent(evt);
        }
    }

    /**
     * Refreshes when the discipline changes; the placeholder maps to null. The discID field kept
     * here is also passed to the CSV export dialog.
     */
    private void jComboBoxDisciplineActionPerformed(ActionEvent evt) {
        Object o = jComboBoxDiscipline.getSelectedItem();
        Discipline d;
        if (o instanceof Discipline) {
            d = (Discipline) o;
        } else {
            d = null;
        }
        if (d != discID) {
            discID = d;
            refreshAnalyses();
        }
    }

    /**
     * The placeholder maps to an empty analyst. A null item, as while the model is being emptied,
     * is ignored.
     */
    private void jComboBoxAnalystActionPerformed(ActionEvent evt) {

        String tempAnalyst = (String) jComboBoxAnalyst.getSelectedItem();

        if ("<all>".equals(tempAnalyst)) {
            tempAnalyst = "";
        }
        if (tempAnalyst != null) {
            if (!tempAnalyst.equals(analystString)) {
                try {
                    analystString = tempAnalyst;
                    refreshAnalyses();
                } catch (Exception e) {
                    JOptionPane.showMessageDialog(parent, "Error getting analyst", parent.getTitle(), JOptionPane.ERROR_MESSAGE);
                }
            }
        }
    }

    /**
     * Opens the suite dialog for browsing, with false as its last argument where the selection
     * calls pass true.
     */
    private void jButtonAnalystHeaderActionPerformed(ActionEvent evt) {
        try {
            DialogAnalystHeaders dialog = new DialogAnalystHeaders(parent, true, sbdb, well, false);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
        } catch (Exception e) {
            StackError.showStackError("Error creating dialog", e);
        }
    }

    private void jButtonAddSmpdtlActionPerformed(ActionEvent evt) {
        addAnalysis(false);
    }

    private void jButtonEditSmpdtlActionPerformed(ActionEvent evt) {
        editAnalysis();
    }

    /**
     * Deletes the selected analyses after a confirmation. It commits after each analysis, writes
     * one audit entry with the count, then clears the selection, refreshes the list and notifies
     * the well.
     */
    private void jButtonDeleteSmpdtlActionPerformed(ActionEvent evt) {
        if (jTableAnalyses.getSelectedRowCount() < 1) {
            JOptionPane.showMessageDialog(parent, "Select one or more analyses from the list", parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        try {
            if (!well.canWrite(sbdb, null)) {
                JOptionPane.showMessageDialog(this, well.getDeniedReason(sbdb, "delete analyses", "well", false), "Delete Analyses", JOptionPane.WARNING_MESSAGE);
                return;
            }
        } catch (SQLException sql) {
            SbugsExceptionHandler.showStackError(sql, parent);
        }
        LinkedList<Smpdtl> smpdtlsToDelete = new LinkedList<>();
        // Direct selection models are not supported for sorter
        int selection[] = jTableAnalyses.getSelectedRows();
        // View rows are mapped to model indices before the analyses are collected.
        for (int i : selection) {
            Smpdtl smpdtl = tableModelAnalyses.getSmpdtls().get(
                    jTableAnalyses.convertRowIndexToModel(i));
            smpdtlsToDelete.add(smpdtl);
        }
        String msg;
        try {
            // Counts the analyses per analyst abbreviation for the message. Two from AB and one
            // from CD give "Really delete these 3 analyses from: AB (2), CD (1)?". The order of
            // the listing follows HashMap key order, which is not fixed.
            HashMap<String, Integer> analyMap = new HashMap<>();
            for (Smpdtl smpdtl : smpdtlsToDelete) {
                if (analyMap.get(smpdtl.getAnalystAbr()) == null) {
                    analyMap.put(smpdtl.getAnalystAbr(), 1);
                } else {
                    analyMap.put(smpdtl.getAnalystAbr(), analyMap.get(smpdtl.getAnalystAbr()) + 1);
                }
            }
            if (smpdtlsToDelete.size() == 1) {
                msg = "Really delete this analysis?";
            } else {
                msg = "Really delete these " + smpdtlsToDelete.size() + " analyses from: ";
                msg += StringUtils.join(analyMap.keySet().stream()
                        .map(analyst -> analyst + " (" + analyMap.get(analyst) + ")")
                        .toList(), ", ") + "?";
            }
            // Report taxon image sets associated with occurrences to be deleted
            msg += getOccImageDeleteConfirmMessage(smpdtlsToDelete.stream().flatMap(smpdtl -> smpdtl.getOccurUnsorted().stream()).toList());
            if (JOptionPane.showConfirmDialog(parent, msg,
                    parent.getTitle(), JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
                return;
            }
            // The wait cursor stays until the finally block restores the default.
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            Sample lastSample = null;
            for (Smpdtl smpdtl : smpdtlsToDelete) {
                // The sample is fetched from the well by ID, then its analysis is deleted by suite
                // ID and object.
                Sample sample = well.getSample(smpdtl.getSample().getSampID());
                sample.deleteDtl(well.getWellID(), smpdtl.getHeader().getAnalyID(), smpdtl);
                sbdb.commit();
                lastSample = sample;
            }
            // One audit line records the count, the well's name and its ID.
            sbdb.updateAuditTrail("ANALYSES",
                    new String[]{
                        "DELETE " + smpdtlsToDelete.size() + " from " + well.toString() + " [" + well.getWellID() + "]"
                    });
            lastSample.notifyObservers();
            jTableAnalyses.clearSelection();
            refreshAnalyses();
            well.setDataChanged();
            well.notifyObservers(Smpdtl.class);
        } catch (SQLException | util.SBException | RuntimeException ex) {
            SbugsExceptionHandler.showStackError(ex, null);
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Builds the image part of a delete confirmation. Occurrences with an image set ID above 0 are
     * looked up. Non-type sets count towards deletion together with their images, and type sets
     * towards retention. Two non-type sets with 3 and 1 images plus one type set give "2 image
     * sets (4 images) will also be deleted." and "1 type image sets will be retained.", each on a
     * new line. With none it returns an empty string.
     */
    private String getOccImageDeleteConfirmMessage(List<TaxonOcc> occsToDelete) {
        String msg = "";
        int nImageSetsToDelete = 0;
        int nImagesToDelete = 0;
        int nTypeImageSetsToRetain = 0;
        for (TaxonOcc occ : occsToDelete) {
            if (occ.getImageSetID() > 0) {
                TaxonImageSet imageSet = sbdb.getTaxonImageService().getTaxonImageSet(occ.getImageSetID());
                if (!imageSet.isType()) {
                    nImageSetsToDelete++;
                    nImagesToDelete += imageSet.getImageRecords(sbdb.getImageRecordService()).size();
                } else {
                    nTypeImageSetsToRetain++;
                }
            }
        }
        if (nImageSetsToDelete > 0) {
            msg += "\n" + nImageSetsToDelete + " image set" + (nImageSetsToDelete > 1 ? "s (" : " (") + nImagesToDelete + " image" + (nImagesToDelete > 1 ? "s)" : ")") + " will also be deleted.";
        }
        if (nTypeImageSetsToRetain > 0) {
            msg += "\n" + nTypeImageSetsToRetain + " type image sets will be retained.";
        }
        return msg;
    }

    /**
     * Reads the suite number by casting the selected item to int. The placeholder string throws
     * ClassCastException, and a null item throws on unboxing. Both are swallowed and leave 0,
     * which means no suite filter.
     */
    private void jComboBoxAnalysisNumberActionPerformed(ActionEvent evt) {

        int tempNo = 0;

        try {
            tempNo = (int) jComboBoxAnalysisNumber.getSelectedItem();
        } catch (Exception e) {
            ;
        }

        if (tempNo != analyNo) {
            try {
                analyNo = tempNo;
                refreshAnalyses();
            } catch (Exception e) {
                JOptionPane.showMessageDialog(parent, "Error getting analyst", parent.getTitle(), JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Selects the whole sample text when the field gains focus.
     */
    private void jTextFieldSampleFocusGained(FocusEvent evt) {
        jTextFieldSample.setSelectionStart(0);
        jTextFieldSample.setSelectionEnd(jTextFieldSample.getText().length());
    }

    /**
     * Navigation errors, such as running past the end of the list, arrive as SBException and are
     * shown as warnings.
     */
    private void jButtonNextActionPerformed(ActionEvent evt) {
        try {
            nextOcc(true);
        } catch (SBException se) {
            JOptionPane.showMessageDialog(parent, se.getMessage(), parent.getTitle(), JOptionPane.WARNING_MESSAGE);
        }
    }

    private void jButtonPreviousActionPerformed(ActionEvent evt) {
        try {
            nextOcc(false);
        } catch (SBException se) {
            JOptionPane.showMessageDialog(parent, se.getMessage(), parent.getTitle(), JOptionPane.WARNING_MESSAGE);
        }
    }

    /**
     * Selects next/previous sample when next/previous button pressed
     *
     * @param forward true if next
     * @throws util.SBException trapped and displayed in parent frame
     */
    void nextOcc(boolean forward)
            throws util.SBException {
        // Stop editing
        stopCellEditor();
        // Moves the analyses selection by one view row and loads that analysis; from row 4,
        // forward goes to row 5. With no selection it throws the "Make a selection" message.
        int selectedRow = jTableAnalyses.getSelectedRow();
        if (selectedRow < 0) {
            throw new SBException("Make a selection from list of Analyses");
        }
        if (forward) {
            selectedRow++;
        } else {
            selectedRow--;
        }
        try {
            // Range check: the row sorter installed in init throws for a view row outside the
            // table, such as -1 or the row count. That becomes the "no next/previous sample"
            // message, and the selection is not changed.
            jTableAnalyses.convertRowIndexToModel(selectedRow);
        } catch (Exception e) {
            throw new SBException("There is no " + (forward ? "next" : "previous")
                    + " sample in selected data set");
        }
        jTableAnalyses.getSelectionModel().setSelectionInterval(selectedRow, selectedRow);
        // Display occurrences
        if (!showOccurrences()) {
            // showOccurrences returned false, as when the user keeps unsaved rows, so the
            // selection goes back to the row the loaded analysis came from.
            if (forward) {
                selectedRow--;
                jTableAnalyses.getSelectionModel().setSelectionInterval(selectedRow, selectedRow);
            } else {
                selectedRow++;
                jTableAnalyses.getSelectionModel().setSelectionInterval(selectedRow, selectedRow);
            }
        }
        // Update comments
        updateComments();
        // The overlay follows the new selection. The totals sidebar and the Ins. prev state are
        // reset for it.
        updateOverlay();
        // Update totals
        updateTotals();
        // Reset insert previous
        jButtonOccInsertPrev.setText(insertPrevButtonLabel);
        insertPrevLookback = 0;
        // Show current smpdtl as picked(s) on any associated picklists
        for (JPanelPicklist picklist : parent.getPicklists()) {
            // The picklists restore their picked state, then highlighting is worked out again from
            // the analyses above the current row.
            picklist.restorePicklist();
        }
        setPicklistHighlighting(tableModelAnalyses.getSmpdtls().get(jTableAnalyses.convertRowIndexToModel(selectedRow)));
    }

    /**
     * The Barren checkbox handler. It starts from the current analysis, as its first comment says,
     * and writes the change through the analysis.
     */
    private void jCheckBoxBarrenActionPerformed(ActionEvent evt) {
        // Applies a change of the Barren checkbox to the current analysis
        Smpdtl smpdtl = tableModelOcc.smpdtl;
        // With no analysis loaded, the box is unticked and nothing is stored.
        if (smpdtl == null) {
            jCheckBoxBarren.setSelected(false);
            return;
        }
        boolean clearOcc = false;
        if (jCheckBoxBarren.isSelected() != smpdtl.getBarren()) {
            // Turning barren on for an analysis with occurrences asks whether to clear them. The
            // Yes, No and Cancel options map to return values 0, 1 and 2, matching YES_OPTION,
            // NO_OPTION and CANCEL_OPTION. Cancel unticks the box and stops, Yes clears the
            // occurrences, No keeps them. The message shows the in-situ count, and No is the
            // default button.
            if (!smpdtl.getBarren() && smpdtl.getNOccs() > 0) {
                int nInSitu = smpdtl.getNOccs(true);
                String[] options = {resources.getString("button.yes"), resources.getString("button.no"), resources.getString("button.cancel")};
                int opt = JOptionPane.showOptionDialog(parent, "Clear occurrences (" + nInSitu + " in-situ)?", parent.getTitle(), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[1]);
                if (opt == JOptionPane.CANCEL_OPTION) {
                    jCheckBoxBarren.setSelected(false);
                    return;
                } else if (opt == JOptionPane.YES_OPTION) {
                    clearOcc = true;
                }
            }
            try {
                // setBarren may return null. A non-null edit joins the occurrence history.
                UndoableEdit e = smpdtl.setBarren(well.getWellID(),
                        jCheckBoxBarren.isSelected(), clearOcc);
                if (e != null) {
                    undoSupportOccs.postEdit(e);
                }
                // The well and the analysis notify before the commit, so the views refresh from
                // the updated objects.
                well.setDataChanged();
                well.notifyObservers(smpdtl);
                smpdtl.notifyObservers();
                sbdb.commit();
            } catch (SQLException | util.SBException ex) {
                sbdb.doRollback();
                FrameRensaza.showStackError("Error setting barren flag", ex, sbdb);
                // After a failure the box is reset from the analysis's stored flag, so it does not
                // show a change that was rolled back.
                jCheckBoxBarren.setSelected(smpdtl.getBarren());
                return;
            }
        }
    }

    /**
     * Delete selected occurrences.
     * @param evt
     */
    private void jButtonDeleteOccurencesActionPerformed(ActionEvent evt) {
        // Editing stops first, so a half-typed cell value is committed before the rows are read.
        stopCellEditor();
        if (jTableOccurrences.getSelectedRowCount() == 0) {
            JOptionPane.showMessageDialog(parent, "No occurrences selected.",parent.getTitle(),JOptionPane.WARNING_MESSAGE);
            return;
        }

        try {
            if (!well.canWrite(sbdb, null)) {
                JOptionPane.showMessageDialog(this, well.getDeniedReason(sbdb,"delete occurrences","well",false), "Delete Occurrences", JOptionPane.WARNING_MESSAGE);
                return;
            }
        } catch (SQLException sql) {
            SbugsExceptionHandler.showStackError(sql);
            return;
        }

        int[] selection = jTableOccurrences.getSelectedRows();
        for (int i : selection) {
            // Unsaved rows cannot be deleted here. One in the selection beeps and aborts the
            // delete.
            if (!tableModelOcc.getSaved(jTableOccurrences.convertRowIndexToModel(i))) {
                getToolkit().beep();
                return;
            }
        }

        Smpdtl smpdtl = tableModelOcc.smpdtl;
        // Ask for deletion
        String msg = "Really delete "
                + (selection.length > 1 ? "these " + selection.length + " " : "this ")
                + "occurrence" + (selection.length > 1 ? "s?" : "?");

        // Model indices are resolved through getOccur on the loaded analysis, giving the
        // occurrences in selection order.
        final List<TaxonOcc> occsToDelete = Arrays.stream(selection)
                .map(jTableOccurrences::convertRowIndexToModel)
                .mapToObj(index -> smpdtl.getOccur(index))
                .toList();
        String imageDeleteConfirmMessage = getOccImageDeleteConfirmMessage(occsToDelete);
        // The undo warning is added just when image sets are involved.
        if (!imageDeleteConfirmMessage.isEmpty()) {
            imageDeleteConfirmMessage += "\nImage sets may not be restored by undo actions.";
        }
        msg += imageDeleteConfirmMessage;

        try {
            int opt = JOptionPane.showConfirmDialog(parent, msg, parent.getTitle(),
                    JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (opt != JOptionPane.YES_OPTION) {
                return;
            }

            // deleteOccs returns the undoable edit, which is posted before the commit. The well
            // notifies observers after success, carrying the analysis.
            undoSupportOccs.postEdit(smpdtl.deleteOccs(well.getWellID(), occsToDelete));
            sbdb.commit();
            well.setDataChanged();
        } catch (SBPrivilegeException ex) {
            JOptionPane.showMessageDialog(parent, ex.getMessage(), parent.getTitle(),JOptionPane.WARNING_MESSAGE);
            return;
        } catch (SQLException | SBException | RuntimeException ex) {
            SbugsExceptionHandler.showStackError(ex, parent);
            return;
        }
        well.notifyObservers(smpdtl);
        jTableOccurrences.clearSelection();
    }

    /**
     * Create a well event that has this taxon's FAD/LAD.
     * @param evt
     */
    private void jButtonOccEventActionPerformed(ActionEvent evt) {

        // Creates a well event from the taxon of one selected saved occurrence. It needs a
        // selection, a saved row and a loaded interpretation. The analysis comes from the analyses
        // table's selection, and the taxon from that analysis's unsorted occurrence list at the
        // row's model index.
        stopCellEditor();

        if (jTableOccurrences.getSelectedRowCount() == 0) {
            JOptionPane.showMessageDialog(parent, "Select an occurrence to create a well event from",
                    parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        int selection = jTableOccurrences.getSelectedRow();
        if (!tableModelOcc.getSaved(jTableOccurrences.convertRowIndexToModel(selection))) {
            JOptionPane.showMessageDialog(parent, "Cannot create event for unsaved occurrence",
                    parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        WellInterp interp = getInterp();
        if (interp == null) {
            JOptionPane.showMessageDialog(parent, "Select a version", parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        if (selection < 0) {
            JOptionPane.showMessageDialog(parent, "Select an occurrence", parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        Smpdtl smpdtl = tableModelAnalyses.getSmpdtls().get(jTableAnalyses.convertRowIndexToModel(jTableAnalyses.getSelectedRow()));
        if (smpdtl == null) {
            return;
        }

        Taxon taxon = smpdtl.getOccurUnsorted().get(jTableOccurrences.convertRowIndexToModel(selection)).getTaxon();

        // Create and show dialog, set event
        Point dialog_location = jButtonOccEvent.getLocationOnScreen();
        // The event chooser and the event dialog open 25 pixels right of and below the Event
        // button's screen position.
        dialog_location.translate(25, 25);
        EventSelectionController evController = new EventSelectionController(sbdb, parent, dialog_location);
        // A null event means the chooser was cancelled.
        SBEvent event = evController.selectEvent(taxon);
        if (event == null) {
            // Cancelled from selection dialog
            return;
        }

        try {
            DialogWellEvent dialog = new DialogWellEvent(parent, true, sbdb,
                    well, interp, units, null, smpdtl.getSample(), event, null);
            // The dialog is preset with the analysis's discipline and analyst abbreviation.
            dialog.setSmpdtl(smpdtl.getDiscID(), smpdtl.getAnalystAbr());
            dialog.setLocation(dialog_location);
            dialog.setVisible(true);
        } catch (SQLException | SBException | RuntimeException e) {
            SbugsExceptionHandler.showDialogStackError(e, parent);
        }
    }

    /**
     * jTableOccurrences mouse event: add or subtract an unsaved occurrence, abundance, or popup menu
     * @param evt
     */
    private void jTableOccurrencesMouseClicked(MouseEvent evt) {
        // In multi-click mode a double or longer click acts; otherwise the count must be exactly
        // 2. The row's object is a TaxonOcc when stored and a TaxonOcc.Builder when unsaved, and
        // the branches below cast to match.
        if (parent.isMultiClick() && evt.getClickCount() > 1 || !parent.isMultiClick() && evt.getClickCount() == 2) {
            try {
                int selectedRow = jTableOccurrences.getSelectedRow();
                if (selectedRow < 0) {
                    return;
                }
                Object o = tableModelOcc.getOcc( jTableOccurrences.convertRowIndexToModel(selectedRow));
                if (o == null) {
                    return;
                }
                // saved records which of the two object kinds this row holds.
                boolean saved = true; // State may be modified
                if (!tableModelOcc.getSaved(jTableOccurrences.convertRowIndexToModel(selectedRow))) {
                    saved = false; // State may be modified
                }
                // A double-click in model column 2 shows images instead of editing.
                if (jTableOccurrences.convertColumnIndexToModel(jTableOccurrences.getSelectedColumn()) == 2) {
                    jButtonTaxonImageActionPerformed(null); // Will show all images if multiple rows selected
                    return;
                }
                // Increment abundance by event origin
                if (parent.getLogging()) {
                    // In logging mode, clicks become abundance changes. Without write permission
                    // the click does nothing.
                    if (!well.canWrite(sbdb, null)) {
                        return;
                    }
                    // Fig out what to increment
                    TaxonOcc newFss = null;
                    if (parent.isNumeric()) {
                        // Numeric abundances
                        if (parent.getPicklistTotaliser() > 0) {
                            // A picklist totaliser caps counting. With a totaliser of 300 and 300
                            // already counted, the click beeps, may show "Total count reached"
                            // once, and changes nothing.
                            int total = tableModelOcc.smpdtl.getTotalCount();

                            if (total >= parent.getPicklistTotaliser()) {
                                getToolkit().beep();
                                // Show total message if required
                                if (JPanelPicklist.getSampleTotalMessage()) {
                                    JOptionPane.showMessageDialog(this, "Total count reached", "Samples", JOptionPane.INFORMATION_MESSAGE);
                                    JPanelPicklist.setSampleTotalMessage();
                                }
                                return;
                            }
                        }
                        // Size fraction 2 adds to the general count. A selected picklist can
                        // choose another fraction; for unsaved rows 1 adds to coarse and 3 to
                        // fine, while other values add nothing.
                        int sizeFraction = 2; // Only choose size fraction if slide is selected
                        JPanelPicklist picklistPanel = parent.getSelectedPicklist(null);
                        if (picklistPanel != null) {
                            sizeFraction = picklistPanel.getSelectedSizeFraction();
                        }
                        if (!saved) {
                            // Insert unsaved occurrence
                            TaxonOcc.Builder occBuilder = (TaxonOcc.Builder) o;
                            // The builder leaves the unsaved list and becomes a stored occurrence.
                            // A left click also gives it its first count.
                            tableModelOcc.unsaved.remove(occBuilder);
                            // Increment abundance (if not popup menu)
                            if (evt.getButton() == MouseEvent.BUTTON1) {
                                switch (sizeFraction) {
                                    case 1 -> occBuilder.coarse(1);
                                    case 2 -> occBuilder.count(1);
                                    case 3 -> occBuilder.fine(1);
                                }
                            }
                            Smpdtl.OccAddDelete edit = tableModelOcc.smpdtl.insertOccurrence(occBuilder, well.getWellID());
                            newFss = edit.getOccurrence();
                            undoSupportOccs.postEdit(edit);
                        } else {
                            int increment;
                            // With the popup enabled, Alt or Ctrl turns the click into a
                            // decrement. Otherwise a non-left button decrements.
                            if (parent.showOccPopup) {
                                increment = evt.isAltDown() || evt.isControlDown() ? -1 : 1;
                            } else {
                                increment = evt.getButton() == MouseEvent.BUTTON1 ? 1 : -1;
                            }
                            TaxonOcc fss = (TaxonOcc) o;
                            if (increment == -1) {
                                // Decrements stop at a presence-only "+" value and, for size
                                // fraction 0, at a zero medium count.
                                if (fss.getSubAbund(true).equals("+") || (sizeFraction == 0 && fss.getMedium() == 0)) {
                                    getToolkit().beep();
                                    return;
                                }
                            }
                            // The final true marks a numeric step. The subjective branch below
                            // passes false and size fraction 0.
                            undoSupportOccs.postEdit(tableModelOcc.smpdtl.incrementOcc(well.getWellID(),
                                    tableModelOcc.smpdtl.getSample().getSampID(), fss, sizeFraction, increment, true));
                        }
                    } else {
                        // Subjective abundance
                        AbundanceScheme abundanceScheme = sbdb.getAbundanceSchemeService()
                                .findAbundanceScheme(tableModelOcc.smpdtl.getHeader().getAbnSchID())
                                .orElse(null);
                        // Subjective abundance uses the suite's abundance scheme, found by its
                        // scheme ID. It may be absent.
                        if (!saved) {
                            // Insert (with new default abundance if any)
                            TaxonOcc.Builder occBuilder = (TaxonOcc.Builder) o;
                            tableModelOcc.unsaved.remove(occBuilder);
                            // A newly stored unsaved row gets the scheme's first entry as its
                            // abundance when a scheme exists.
                            if (abundanceScheme != null) {
                                String defaultAbundance = abundanceScheme.getEntry(0).abr();
                                occBuilder.subjAbund(defaultAbundance);
                            }
                            Smpdtl.OccAddDelete addition = tableModelOcc.smpdtl.insertOccurrence(
                                    (TaxonOcc.Builder) o, well.getWellID());
                            undoSupportOccs.postEdit(addition);
                            newFss = addition.getOccurrence();
                            // Set selection to modified row
                            int select = jTableOccurrences.convertRowIndexToModel(tableModelOcc.smpdtl.getOccurUnsorted().indexOf(newFss));
                            // The new occurrence's row is selected.
                            jTableOccurrences.setRowSelectionInterval(select, select);
                        } else {
                            TaxonOcc fss = (TaxonOcc) o;
                            // Make sure an abundance scheme has been set
                            if (abundanceScheme == null) {
                                // Stored rows need a scheme before stepping semi-quantitative
                                // abundance, and rows that already have counts need consent to
                                // lose them.
                                JOptionPane.showMessageDialog(parent,
                                        "You must set an abundance scheme for this analyst suite\n"
                                                + "before recording semi-quantitative data.",
                                        "Edit abundance", JOptionPane.WARNING_MESSAGE);
                                return;
                            }
                            // If previous quantitative data has been recorded then warn user re deletion
                            if (fss.getTotalCount() > 0) {
                                if (JOptionPane.showConfirmDialog(parent,
                                        "You can't mix semi-quantitative and quantitative abundance.\n"
                                                + "Delete quantitative data?",
                                        "Edit abundance", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                                    return;
                                }
                            }
                            // A non-left click on an empty or "+" abundance cannot step down. A
                            // left click beeps when the scheme cannot step higher.
                            if (evt.getButton() != MouseEvent.BUTTON1 && (fss.getSubAbund().isEmpty() || fss.getSubAbund(true).equals("+"))) {
                                getToolkit().beep();
                                return;
                            }
                            if (evt.getButton() == MouseEvent.BUTTON1 && !abundanceScheme.canIncrementSubjAbund(fss.getSubAbund())) {
                                getToolkit().beep();
                                return;
                            }
                            undoSupportOccs.postEdit(tableModelOcc.smpdtl.incrementOcc(well.getWellID(),
                                    tableModelOcc.smpdtl.getSample().getSampID(), fss, 0, (evt.getButton() == MouseEvent.BUTTON1 ? 1 : -1), false));
                        }
                    }
                    // One commit per click, then the analysis notifies so doUpdate refreshes
                    // totals. The changed row is found in the analysis again and selected.
                    sbdb.commit();
                    // Mark indicates change to occurrence
                    tableModelOcc.smpdtl.notifyObservers();
                    // Get the updated object because it has a primary keys.
                    if (!saved && newFss != null) {
                        int select = jTableOccurrences.convertRowIndexToView(tableModelOcc.smpdtl.getIndexOfOccur(newFss));
                        jTableOccurrences.setRowSelectionInterval(select, select);
                    } else {
                        int select = jTableOccurrences.convertRowIndexToView(tableModelOcc.smpdtl.getIndexOfOccur((TaxonOcc) o));
                        jTableOccurrences.setRowSelectionInterval(select, select);
                    }
                    // The parent decides whether a sound plays after each logged change.
                    if (parent.playOccSounds()) {
                        parent.playOccSound();
                    }
                    return;
                }
                // Not in logging mode - edit
                if (!saved) {
                    // Outside logging mode a double-click edits a stored row in the dialog.
                    // Unsaved rows cannot be edited there.
                    System.out.println("Didn't edit unsaved occ");
                    return;
                }
                editOccurrence((TaxonOcc) o);
            } catch (SQLException | SBException e) {
                sbdb.doRollback();
                FrameRensaza.showStackError("Error", e, sbdb);
            } catch (RuntimeException re) {
                StackError.showStackError("", re);
            }
        } else if (evt.isShiftDown() || evt.isControlDown()) {
            // Let the standard Swing combined selection policy happen (ctrl or shift selection)
        } else {
            // Single click selection
            int row = jTableOccurrences.rowAtPoint(evt.getPoint());
            // A plain click selects the row under the pointer, replacing the selection and keeping
            // the current column.
            if (row < 0) {
                return;
            }
            jTableOccurrences.changeSelection(row, jTableOccurrences.getSelectedColumn(), false, false);
        }
    }

    /**
     * Edit an occurrence in dialog.
     * @param fss Occurrence to edit
     */
    private void editOccurrence(TaxonOcc fss) throws SQLException, SBException {

        // Commits a pending cell edit, then opens DialogOccurrence for the loaded analysis with
        // Situation.INSITU and the parent's CMF setting. The dialog's undo support joins the
        // occurrence history. After the dialog closes, the cached image for the occurrence's image
        // set is cleared so a changed thumbnail reloads.
        stopCellEditor();
        DialogOccurrence dialog = new DialogOccurrence(
                parent, true, sbdb, parent.getSynSchID(), well, tableModelOcc.smpdtl, fss, null, Situation.INSITU,
                false, false, parent.isCMF());
        dialog.setLocationRelativeTo(jScrollPaneOccurences);
        dialog.undoSupport.addUndoableEditListener(undoManagerOccs);
        dialog.setVisible(true);
        tableModelOcc.clearCachedImage(fss.getImageSetID());
    }

    private void jTabbedPaneSampleDataMouseClicked(MouseEvent evt) {
        // A click while Occurrences is showing loads the selected analysis. If the user keeps
        // unsaved rows of another analysis, the Analyses tab is shown instead.
        if (jTabbedPaneSampleData.getSelectedComponent() == jPanelOccurences) {
            if (!showOccurrences()) {
                jTabbedPaneSampleData.setSelectedComponent(jPanelAnalyses);
            }
            updateOverlay();
        }
    }

    private void jTabbedPaneSampleDataStateChanged(ChangeEvent evt) {

        // A failed licence check on a tab change ends the parent through exit(false).
        if (!SbugsLicense.checkRLMlicense()) {
            JOptionPane.showMessageDialog(parent, "StrataBugs licence no longer available.", "StrataBugs", JOptionPane.ERROR_MESSAGE);
            parent.exit(false);
            return;
        }
        // A pending occurrence cell edit is committed before the view changes.
        stopCellEditor();

        // Showing Charts refreshes the chart panel and starts its hints. Leaving it hides the
        // block properties dialog.
        if (jTabbedPaneSampleData.getSelectedComponent() == jPanelCharts) {
            jPanelCharts.stateChanged();
            jPanelCharts.initHintSequence();
        } else if (jPanelCharts != null) {
            jPanelCharts.hideBlockPropertiesDialog();
            WellInterp interp = parent.getWellPanel().getInterp();
            if (interp == null){
            }
        }
    }

    /**
     * The radio handlers change units just when they differ from the current ones.
     */
    private void jRadioButtonMetresActionPerformed(java.awt.event.ActionEvent evt) {
        if (units != 'M') {
            setUnits('M');
        }
    }

    private void jRadioButtonFeetActionPerformed(java.awt.event.ActionEvent evt) {
        if (units != 'F') {
            setUnits('F');
        }
    }

    /**
     * Edit an occurrence
     * @param evt
     */
    private void jButtonOccEditActionPerformed(java.awt.event.ActionEvent evt) {
        // Edits one stored occurrence. No selection returns quietly, several selected rows give a
        // message, and an unsaved row beeps.
        try {
            int selectedRow = jTableOccurrences.getSelectedRow();
            if (selectedRow < 0) {
                return;
            }
            if (jTableOccurrences.getSelectedRowCount() != 1) {
                JOptionPane.showMessageDialog(parent, "Select one row in the table.", parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            if (!tableModelOcc.getSaved(jTableOccurrences.convertRowIndexToModel(selectedRow))) {
                getToolkit().beep();
                return;
            }
            TaxonOcc fss = tableModelOcc.smpdtl.getOccur(jTableOccurrences.convertRowIndexToModel(selectedRow));
            if (fss != null) {
                editOccurrence(fss);
            }
        } catch (SQLException | SBException sql) {
            sbdb.doRollback();
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
        }
    }

    /**
     * Delete key pressed in jTableSamples, delete samples.
     * @param evt
     */
    private void jTableSamplesKeyPressed(KeyEvent evt) {
        // The Delete key in a table runs the matching delete action.
        if (evt.getKeyCode() == KeyEvent.VK_DELETE) {
            jButtonDeleteSamplesActionPerformed(null);
        }

    }

    /**
     * Delete key pressed in jTableAnalyses, delete analysis.
     * @param evt
     */
    private void jTableAnalysesKeyPressed(KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_DELETE) {
            jButtonDeleteSmpdtlActionPerformed(null);
        }
    }

    /**
     * Delete key pressed in jTableOccurrences, delete occurrences
     * @param evt
     */
    private void jTableOccurrencesKeyPressed(KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_DELETE) {
            jButtonDeleteOccurencesActionPerformed(null);
        }
    }

    /**
     * Show and edit a biocom for the top sample.
     * @param evt
     */
    private void jButtonOccCommentActionPerformed(java.awt.event.ActionEvent evt) {
        editBiocomOcc(true);
    }

    /**
     * Opens the comment dialog for the selected analysis's top sample in the current
     * interpretation. Users restricted to another discipline get a warning. An existing comment
     * with the same top sample, analyst user id and discipline is edited; otherwise a new one is
     * preset with the analyst and discipline. With useSelection the dialog starts with a
     * comma-separated list of the selected stored taxa, such as "Genus a, Genus b".
     */
    private void editBiocomOcc(boolean useSelection) {

        stopCellEditor();

        WellInterp interp = getInterp();
        if (interp == null) {
            JOptionPane.showMessageDialog(parent, "No version selected", parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        if (jTableAnalyses.getSelectedRowCount() == 0) {
            JOptionPane.showMessageDialog(this, "No analysis selected!", parent.getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }

        try {
            Smpdtl smpdtl = tableModelAnalyses.getSmpdtls().get(jTableAnalyses.convertRowIndexToModel(jTableAnalyses.getSelectedRow()));
            if (smpdtl != null) {
                // The privilege exception is caught below and shown as a warning.
                if (sbdb.restrictedToDiscID(smpdtl.getDiscID())) {
                    throw new SBPrivilegeException("You can only add/edit data within " + sbdb.getUser().getDiscipline());
                }
                // Get the comment from this discipline, analyst and interpretation, for the top sample
                Iterator<Biocom> it = interp.getComments().iterator();
                // Unlike updateComments, which filters comments by discipline first, this search
                // reads the interpretation's full comment list and tests the discipline inside the
                // loop.
                Biocom comment = null;
                while (it.hasNext()) {
                    Biocom b = it.next();
                    if (b.getTopSample() == smpdtl.getSample() &&
                            b.getAnalyst() == smpdtl.getHeader().getAnalystUsrid() &&
                            b.getDiscID() == smpdtl.getHeader().getDiscID()) {
                        comment = b;
                        break;
                    }
                }
                DialogBiocom dialog;
                if (comment != null) {
                    // Edit existing biostrat comment
                    dialog = new DialogBiocom(parent, true, sbdb, well, interp, units, comment, null, null);
                } else {
                    // New biostrat comment
                    dialog = new DialogBiocom(parent, true, sbdb, well, interp, units,
                            null, smpdtl.getSample(), null);
                    dialog.setAnalyst(smpdtl.getAnalystAbr());
                    dialog.setDiscipline(Discipline.getDisc(smpdtl.getDiscID()));
                }
                // Edits made in the dialog can be undone from the occurrence history.
                dialog.undoSupport.addUndoableEditListener(undoManagerOccs);
                // Initialise with the selected taxa
                if (useSelection) {
                    // The parent decides whether taxa are written in abbreviated form.
                    boolean abr = parent.isAbrBiocom();
                    String text = "";
                    int[] selection = jTableOccurrences.getSelectedRows();
                    for (int i = 0; i < selection.length; i++) {
                        // Unsaved rows are skipped. A null occurrence is logged with its indices
                        // instead of stopping the dialog.
                        if (tableModelOcc.getSaved(jTableOccurrences.convertRowIndexToModel(selection[i]))) {
                            TaxonOcc occ = smpdtl.getOccur(jTableOccurrences.convertRowIndexToModel(selection[i]));
                            if (occ==null)
                              LOGGER.log(Level.WARNING,"Null TaxonOcc pointer in jtableOcc index: "+ jTableOccurrences.convertRowIndexToModel(selection[i]) +
                                      " selection[i]: "+ selection[i]+", i="+i);    
                            else {
                              Taxon taxon = occ.getTaxon();
                              if (text.length() > 0) {
                                  text += ", ";
                              }
                              text += taxon.toGenString(abr,false /*showDiscipline*/);
                            }
                        }
                    }
                    dialog.addText(text);
                }
                // The dialog opens at the Comment button's screen position.
                dialog.setLocation(jButtonOccComment.getLocationOnScreen());
                dialog.setVisible(true);
                if (dialog.isOK() && useSelection) {
                    jTableOccurrences.clearSelection(); // Clears text, must clear after creation!
                }
                // The comment area refreshes whether or not the dialog saved.
                updateComments();
            }
        } catch (SBPrivilegeException e) {
            JOptionPane.showMessageDialog(parent, e.getMessage(), parent.getTitle(), JOptionPane.WARNING_MESSAGE);
            e.printStackTrace(); // Stack trace output
        } catch (Exception e) {
            StackError.showStackError("Error opening dialog", e);
        }
    }

    /**
     * Show the biocom view when in comment pane in edit mode.
     * @param evt
     */
    private void jTextAreaCommentMouseClicked(MouseEvent evt) {
        // A double-click opens the dialog just while the placeholder is showing. A real comment is
        // edited in place.
        if (evt.getClickCount() > 1 && jTextAreaComment.getText().equals("Double-click to add a biostratigraphic comment...")) {
            stopCellEditor();
            editBiocomOcc(true);
        }
    }

    /**
     * Mouse focus lost on jTextAreaComment, if modified update biocom for in place modification.
     * or new comment if not exists.
     * @param evt
     */
    private void jTextAreaCommentFocusLost(FocusEvent evt) {
        // Stores in-place edits of the displayed comment when focus leaves. The text is trimmed
        // first, so " Rich fauna " against a stored "Rich fauna" counts as unchanged. The
        // placeholder is ignored. Empty text deletes the comment, and other text updates it
        // through a builder. The change is posted for undo and committed; a failed write rolls
        // back and reloads the area.
        String comment = jTextAreaComment.getText().trim();
        if (comment.equals("Double-click to add a biostratigraphic comment...")) {
            return;
        }
        if (biocom != null) {
            // Users restricted to another discipline get a message and nothing is written.
            if (sbdb.restrictedToDiscID(biocom.getDiscID())) {
                JOptionPane.showMessageDialog(parent, "You can only add/edit data within " + sbdb.getUser().getDiscipline());
                return;
            }
            if (!biocom.getText().equals(comment)) {
                try {
                    if (comment.isEmpty()) {
                        // In place comment deletion
                        undoSupportOccs.postEdit(getInterp().deleteBiocom(biocom, well.getWellID()));
                        // After a deletion no comment is held until updateComments finds one
                        // again.
                        biocom = null;
                    } else {
                        Biocom.Builder builder = new Biocom.Builder(sbdb, biocom.getDiscipline(),
                                biocom.getAnalyst(), biocom.getTopSample(), comment);
                        WellInterp.BiocomEdit edit = getInterp().updateBiocom(biocom, builder, well.getWellID());
                        // The interpretation returns an edited copy, which replaces the held
                        // reference so the next edit compares against it.
                        biocom = edit.getBiocom();
                        // Ensure updated data to comments in the well panel
                        getInterp().notifyObservers(biocom);
                        undoSupportOccs.postEdit(edit);
                    }
                    sbdb.commit();
                } catch (SQLException | SBException ex) {
                    sbdb.doRollback();
                    FrameRensaza.showStackError("Error updating comment", ex, sbdb);
                    updateComments(); // For restore existing
                }
            }
        } else {
            // The area was editable with no comment held; the event is printed and ignored.
            System.out.println("Biocom null in focus lost!");
        }
    }

    private void jButtonShowAllActionPerformed(java.awt.event.ActionEvent evt) {
        // Resetting the three filter combos fires their handlers, so the list can refresh up to
        // three times.
        jComboBoxDiscipline.setSelectedIndex(0);
        jComboBoxAnalyst.setSelectedIndex(0);
        jComboBoxAnalysisNumber.setSelectedIndex(0);
    }

    /**
     * Seek selection from analyses table or use all if no selections present
     *
     * @return the chosen analyses in table order
     */
    private List<model3.Smpdtl> getSelectedSmpdtlsOrAll() {
        // If rows are selected the user may limit the list to them. Answering No, or having no
        // selection, takes the rows visible in the table. Both lists follow view order, so 5 rows
        // with 2 selected and No gives 5.
        List<model3.Smpdtl> selection = new LinkedList<>();
        if (jTableAnalyses.getSelectedRowCount() > 0) {
            int opt = JOptionPane.showConfirmDialog(this, "Restrict to the selected " + jTableAnalyses.getSelectedRowCount() + " analyses only?", parent.getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (opt == JOptionPane.YES_OPTION) {
                int[] selected = jTableAnalyses.getSelectedRows();
                for (int i = 0; i < selected.length; i++) {
                    selection.add(
                            tableModelAnalyses.getSmpdtls().get(
                                    jTableAnalyses.convertRowIndexToModel(selected[i])
                            )
                    );
                }
            }
        }
        if (selection.isEmpty()) {
            for (int i = 0; i < jTableAnalyses.getRowCount(); i++) {
                selection.add(
                        tableModelAnalyses.getSmpdtls().get(
                                jTableAnalyses.convertRowIndexToModel(i)
                        )
                );
            }
        }
        return selection;
    }

    /**
     * Export the selected (or all) analyses; if none of them is analysed yet,
     * offer to create a directory structure for importing annotation files
     */
    private void jButtonSaveAsAnalysesActionPerformed(java.awt.event.ActionEvent evt) {

        // When this bit of the user's privilege mask is set, export is refused with the message
        // shown.
        if ((sbdb.getUser().getPriv() & 0x4000) > 0) {
            JOptionPane.showMessageDialog(this, "You are not allowed to export data.\n(See config | Personnel for privilege options)", parent.getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }

        try {

            List<model3.Smpdtl> selection = getSelectedSmpdtlsOrAll();

            if (selection.isEmpty()) {
                JOptionPane.showMessageDialog(this, "No analyses to export", parent.getTitle(), JOptionPane.WARNING_MESSAGE);
                return;
            }

            // noneMatch gives true when no analysis in the list has been analysed. An empty list
            // was already turned away above.
            boolean allPrepared = selection.stream()
                    .noneMatch(smpdtl -> smpdtl.isAnalysed());
            if (allPrepared) {
                String[] options = new String[3];
                options[0] = resources.getString("button.yes");
                options[1] = resources.getString("button.no");
                options[2] = resources.getString("button.help");
                String message
                        = "Export prepared analyses to directory structure for importing annotation files?";
                // Option indices 0, 1 and 2 are Yes, No and Help. Help comes back as CANCEL_OPTION
                // and opens the help page.
                int opt = JOptionPane.showOptionDialog(this, message, "Export Analyses",
                        JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
                if (opt == JOptionPane.CANCEL_OPTION) {
                    HelpUtils.openHelp("organiser_import_annotations.html");
                    return;
                }
                if (opt == JOptionPane.YES_OPTION) {
                    JFileChooser fc = new JFileChooser();
                    fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                    int result = fc.showSaveDialog(parent);
                    if (result == JFileChooser.APPROVE_OPTION) {
                        File wellDir;
                        String parentDir = fc.getSelectedFile().getPath();
                        // A chosen directory whose path ends with the well code is used as it is.
                        // Otherwise a subfolder named by the code is used beneath it.
                        if (parentDir.endsWith(well.getWellCode())) {
                        wellDir = fc.getSelectedFile();
                        }
                        else {
                          wellDir = new File(parentDir + File.separator + well.getWellCode());
                        }                        
                        for (model3.Smpdtl dtl : selection) {
                            // Folder names join with "_" the sample depth string, the depth unit
                            // abbreviation, the sample type, the discipline char, the analyst and
                            // the suite number. mkdirs creates missing parent folders.
                            String dirName = StringUtils.joinWith("_",
                                    SampleStringFactory.toString(dtl.getSample(), well.getHeader().getDepthUnits(), false, false, false, false, null, null),
                                    well.getHeader().getDepthUnits().getAbr(), dtl.getSample().getType(), dtl.getHeader().getDiscipline().getChar(), dtl.getHeader().getAnalyst(), dtl.getHeader().getAnalyNumber());
                            File dtlDir = new File(wellDir, dirName);
                            dtlDir.mkdirs();
                        }
                        JOptionPane.showMessageDialog(this, "Directories created. Use Organiser to import.");
                    }
                    // Yes ends the export once the folders are made. No falls through to the file
                    // export below.
                    return;
                }

            }

            // The distinct disciplines, in first-seen order, build the file name suffix. Well W1
            // with disciplines abbreviated FOR and PAL gives "W1_for_pal" before it is passed on.
            List<Discipline> discs = new LinkedList<>();
            for (model3.Smpdtl smpdtl : selection) {
                if (!discs.contains(smpdtl.getDiscipline())) {
                    discs.add(smpdtl.getDiscipline());
                }
            }

            // The last export path for this well seeds the file chooser.
            String lastFile = model3.Lastval.tryGetString(sbdb, well.getWellID(), "SMPDTL");

            String suffix = "";

            for (Discipline disc : discs) {
                suffix += "_" + disc.getAbr(false).toLowerCase();
            }

            File file = FileChooserUtils.saveAsDialogWithFilters(
                    this,
                    lastFile,
                    SB.makeFileName(well.getWellCode() + suffix),
                    new FileNameExtensionFilter[]{
                        FileChooserUtils.SBG_FILTER,
                        FileChooserUtils.EXCEL_FILTER,
                        FileChooserUtils.CSV_FILTER,
                        FileChooserUtils.LEGACY_EXCEL_FILTER
                    });
            if (file == null) {
                return;
            }
            // The extension is the text after the last dot. With no dot, lastIndexOf gives -1, so
            // the whole name is used and the CSV/Excel path is taken.
            String extension = file.getName().substring(file.getName().lastIndexOf(".") + 1);

            if (extension.equalsIgnoreCase("sbg")) {
                // For SBG, the path is remembered just when the overwrite check passes, and the
                // export follows.
                if (FileOverwriteCheck.checkForFileOverwrite(file, parent)) {
                    model3.Lastval.tryPutString(sbdb, well.getWellID(), "SMPDTL", file.getPath());
                    exportSmpdtlXML(file, selection);

                }
            } else {

                // Other formats go to DialogCSVExport with the current filters: discipline, the
                // analyst's user id and the suite number.
                DialogCSVExport dialog = new DialogCSVExport(
                        parent, true, sbdb, selection, well, units, discID, sbdb.getUserID(analystString),
                        analyNo, file.getPath());
                dialog.setLocationRelativeTo(this);
                dialog.setVisible(true);
            }
        } catch (java.sql.SQLException | util.SBException e) {
            util.exception.StackError.showStackError("Error writing file", e);
            sbdb.doRollback();
        } finally {
            this.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.DEFAULT_CURSOR));
        }
    }

    /**
     * Export the selected samples, or all samples in the table
     */
    private void jButtonSaveSamplesActionPerformed(java.awt.event.ActionEvent evt) {
        // Export of samples uses the same privilege bit as export of analyses.
        if ((sbdb.getUser().getPriv() & 0x4000) > 0) {
            JOptionPane.showMessageDialog(this, "You are not allowed to export data.\n(See config | Personnel for privilege options)", parent.getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }

        List<model3.Sample> selection = null;
        try {

            if (jTableSamples.getSelectedRowCount() > 0) {
                int opt = JOptionPane.showConfirmDialog(this, "Restrict output to the selected " + jTableSamples.getSelectedRowCount() + " samples only?", parent.getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                if (opt == JOptionPane.YES_OPTION) {
                    selection = new LinkedList<>();
                    int[] selected = jTableSamples.getSelectedRows();
                    for (int i = 0; i < selected.length; i++) {
                        selection.add(tableModelSamples.getSamples().get(jTableSamples.convertRowIndexToModel(selected[i])));
                    }
                }
            }

            // No, or no selection, exports the visible rows in view order.
            if (selection == null) {
                selection = new LinkedList<>();
                for (int i = 0; i < jTableSamples.getRowCount(); i++) {
                    selection.add(tableModelSamples.getSamples().get(jTableSamples.convertRowIndexToModel(i)));
                }
            }

            if (selection.isEmpty()) {
                JOptionPane.showMessageDialog(this, "No samples to export", parent.getTitle(), JOptionPane.WARNING_MESSAGE);
                return;
            }

            // The last path read here seeds the chooser. This method does not store a new one.
            String lastFile = model3.Lastval.tryGetString(sbdb, well.getWellID(), "SMPRPT");

            File file = FileChooserUtils.saveAsDialogWithFilters(
                    this,
                    lastFile,
                    SB.makeFileName(well.getWellCode() + "_samples"),
                    new FileNameExtensionFilter[]{
                        FileChooserUtils.EXCEL_FILTER,
                        FileChooserUtils.CSV_FILTER
                    });

            if (file == null) {
                return;
            }
            DialogSampleReport dialog = new DialogSampleReport(
                    parent, true, well, file.getPath(), sbdb, selection);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
        } catch (java.sql.SQLException | util.SBException | RuntimeException e) {
            SbugsExceptionHandler.showStackError(e, null);
        }
    }

    private void jButtonOccUndoActionPerformed(java.awt.event.ActionEvent evt) {
        undoRedoOccs(true);
    }

    private void jButtonOccRedoActionPerformed(java.awt.event.ActionEvent evt) {
        undoRedoOccs(false);
    }

    /**
     * Copies the taxa of an earlier analysis into the selected one as unsaved rows. It walks up
     * the analyses table from the selected row, counting analyses of the same discipline that are
     * analysed and not barren, and skips insertPrevLookback of them. With qualifying rows 7, 5 and
     * 2 above row 8, the first press uses row 7 and labels "Ins. prev (-1)"; the second uses row 5
     * with "(-2)".
     */
    private void jButtonOccInsertPrevActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            // Without write permission the button does nothing.
            if (!well.canWrite(sbdb, null)) {
                return;
            }
        } catch (java.sql.SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
            return;
        }

        int selectedRow = jTableAnalyses.getSelectedRow();
        if (selectedRow < 0) {
            JOptionPane.showMessageDialog(this, "No analysis", "Copy", JOptionPane.WARNING_MESSAGE);
            return;
        }
        model3.Smpdtl smpdtl = tableModelAnalyses.getSmpdtls().get(jTableAnalyses.convertRowIndexToModel(selectedRow));
        model3.Smpdtl prevDtl = null;
        int lookback = this.insertPrevLookback;
        while (prevDtl == null && selectedRow > 0) {
            selectedRow--;
            model3.Smpdtl candidate = tableModelAnalyses.getSmpdtls().get(jTableAnalyses.convertRowIndexToModel(selectedRow));
            // The candidate must share the discipline, be analysed and not be barren. Other rows
            // are passed over without using up the lookback.
            if (candidate.getHeader().getDiscipline() == smpdtl.getHeader().getDiscipline() && candidate.isAnalysed() && !candidate.getBarren()) {
                if (lookback == 0) {
                    prevDtl = candidate;
                }
                lookback--;
            }
        }
        // Running out of rows before the lookback is used up gives the "No previous analysis"
        // warning, and the counter stays where it was.
        if (prevDtl == null) {
            JOptionPane.showMessageDialog(this, "No previous analysis in " + smpdtl.getHeader().getDiscipline().getAbr(true), "copy", JOptionPane.WARNING_MESSAGE);
            return;
        }

        java.util.List<model3.Taxon> list = new java.util.ArrayList<>();
        for (model3.TaxonOcc occ : prevDtl.getOccurUnsorted()) {
            list.add(occ.getTaxon());
        }

        // Option 3 adds unsaved rows, keeps the questionable flags and does not copy comments.
        // Every taxon of the earlier analysis is offered.
        doSampleCopy(prevDtl, smpdtl, 3, false, false, list);

        // The counter and label advance after a copy, so the next press reaches one analysis
        // further back.
        insertPrevLookback++;
        jButtonOccInsertPrev.setText(insertPrevButtonLabel + " (-" + insertPrevLookback + ")");
    }

    /**
     * Batch-edits the selected samples in DialogEditSamples. An empty selection gives a message
     * instead.
     */
    private void jButtonEditSelectionActionPerformed(java.awt.event.ActionEvent evt) {
        List<model3.Sample> samples = new LinkedList<>();
        int[] selection = jTableSamples.getSelectedRows();
        try {

            for (int index = 0; index < selection.length; index++) {
                samples.add(tableModelSamples.getSamples().get(jTableSamples.convertRowIndexToModel(selection[index])));
            }

            if (samples.isEmpty()) {
                JOptionPane.showMessageDialog(parent, "No sample(s) selected", "Sample Edit", JOptionPane.INFORMATION_MESSAGE);
                return;
            }

            DialogEditSamples dialog = new DialogEditSamples(parent, true, sbdb, this.well, this.units, samples);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
        } catch (java.sql.SQLException | SBException sqle) {
            FrameRensaza.showStackError(sqle.getMessage(), sqle, sbdb);
            sqle.printStackTrace();
        }
    }

    private void jButtonSetRwCvActionPerformed(java.awt.event.ActionEvent evt) {
        setCvRw();
    }
                                           

    /**
     * Sets reworked and caved on the selected stored rows through DialogSetRwCv. An unsaved row in
     * the selection beeps and aborts, and observers are told on OK.
     */
    private void setCvRw(){
            if (this.jTableOccurrences.getSelectedRowCount() < 1) {
            JOptionPane.showMessageDialog(parent, "Select one or more rows from the table.", parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // make sure all rows are saved
        int[] selectedRows = this.jTableOccurrences.getSelectedRows();
        for (int selectedRow : selectedRows) {
            if (!tableModelOcc.getSaved(jTableOccurrences.convertRowIndexToModel(selectedRow))) {
                this.getToolkit().beep();
                return;
            }
        }

        java.util.List<TaxonOcc> list = new java.util.LinkedList<>();
        for (int selectedRow : selectedRows) {
            TaxonOcc fss = tableModelOcc.smpdtl.getOccur(jTableOccurrences.convertRowIndexToModel(selectedRow));
            if (fss != null) {
                list.add(fss);
            }
        }
        DialogSetRwCv dialog = new DialogSetRwCv(
                parent, true, sbdb, list, this.well, tableModelOcc.smpdtl);
        dialog.setLocationRelativeTo(this.jButtonSetRwCv);
        dialog.setVisible(true);
        if (dialog.isOK) {
            tableModelOcc.smpdtl.notifyObservers();
            well.setDataChanged();
            well.notifyObservers(tableModelOcc.smpdtl);
        }
        
    }

    private void jButtonNextKeyPressed(java.awt.event.KeyEvent evt) {
        // Insert (155) or I inserts the picklist taxon
        if (evt.getKeyCode() == KeyEvent.VK_INSERT || evt.getKeyCode() == KeyEvent.VK_I) {
            insertPicklistTaxon(false);
        } else // # (520) or Q inserts it as questionable
        {
            if (evt.getKeyCode() == KeyEvent.VK_NUMBER_SIGN || evt.getKeyCode() == KeyEvent.VK_Q) {
                insertPicklistTaxon(true);
            } else if (evt.getKeyCode() == KeyEvent.VK_LEFT) {// go to previous button on left arrow
            jButtonPrevious.requestFocusInWindow();                               
            } else if (evt.getKeyCode() == KeyEvent.VK_UP) {
                jButtonPreviousActionPerformed(null);                               
            }else if (evt.getKeyCode() == KeyEvent.VK_DOWN) {
                jButtonNextActionPerformed(null);                               
            }
            else if (evt.getKeyCode() == KeyEvent.VK_DELETE) { // Delete existing occurences
                jButtonDeleteOccurencesActionPerformed(null);                               
            }
        }

    }

    /**
     * The same keys as the Next handler, except that Right moves focus to Next.
     */
    private void jButtonPreviousKeyPressed(java.awt.event.KeyEvent evt) {
        // Insert (155) or I inserts the picklist taxon
        if (evt.getKeyCode() == KeyEvent.VK_INSERT || evt.getKeyCode() == KeyEvent.VK_I) {
            insertPicklistTaxon(false);
        } else // # (520) or Q inserts it as questionable
        {
            if (evt.getKeyCode() == KeyEvent.VK_NUMBER_SIGN || evt.getKeyCode() == KeyEvent.VK_Q) {
                insertPicklistTaxon(true);
            } else if (evt.getKeyCode() == KeyEvent.VK_RIGHT ){
                jButtonNext.requestFocusInWindow();
            }
            else if (evt.getKeyCode() == KeyEvent.VK_UP) {
                jButtonPreviousActionPerformed(null);                               
            }else if (evt.getKeyCode() == KeyEvent.VK_DOWN) {
                jButtonNextActionPerformed(null);                               
            }
            else if (evt.getKeyCode() == KeyEvent.VK_DELETE) { // Delete existing occurences
                jButtonDeleteOccurencesActionPerformed(null);                               
            }
        }

    }

    

    /**
     * Opens the image set dialog for one stored occurrence, starting a new set when it has none.
     * On OK the occurrence is linked to the chosen set using the selected analysis and sample IDs,
     * and its cached image is cleared. If the taxon has no type image, the user may make this set
     * its type; a result of 0 means yes.
     */
    private void jButtonTaxonImageActionPerformed(java.awt.event.ActionEvent evt) {
        int selectedRow = jTableOccurrences.getSelectedRow();
        if (selectedRow < 0 || jTableOccurrences.getSelectedRowCount() != 1) {
        JOptionPane.showMessageDialog(parent, "Select one row in the table.", parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        if (!tableModelOcc.getSaved(jTableOccurrences.convertRowIndexToModel(selectedRow))) {
            this.getToolkit().beep();
            return;
        }
        TaxonOcc fss = tableModelOcc.smpdtl.getOccur(jTableOccurrences.convertRowIndexToModel(selectedRow));
        ImageSet imageSet = null;
        if (fss.getImageSetID() > 0) {
            imageSet = new ImageSet(fss.getImageSetID());
        }

        try {
            // The dialog is editable just when the user can write to the well.
            DialogImageSet dialog = new DialogImageSet(parent, true, sbdb, imageSet, well.canWrite(sbdb, null));
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (dialog.isOK()) {
                fss.updateImageSet(well.getWellID(), getSmpdtl().getAnalyID(), getSmpdtl().getSample().getSampID(), dialog.getImageSetID());
                tableModelOcc.clearCachedImage(dialog.getImageSetID());
                // check if image is type
                if (dialog.getImageSetID() > 0 && !sbdb.getTaxonImageService().hasTypeImage(fss.getTaxon().getSpecID())) {
                    int setAsType = DontAskMeAgainFactory.getConfirmOption("TAXONOCCTYPE", parent, 0,
                            "There is no type reference image for this taxon. Use this image?", fss.getTaxon().toString(false),
                            new int[]{1});
                    if (setAsType == 0) {
                        sbdb.getTaxonImageService().setTaxonImageSetType(fss.getTaxon().getSpecID(),
                                new TaxonImageSet(dialog.getImageSetID(), fss.getTaxon().getSpecID(), false), true);
                    }
                }
            }
        } catch (java.sql.SQLException | RuntimeException e) {
            SbugsExceptionHandler.showStackError(e, parent);

        }
    }

    /**
     * Imports a PDF as a well document. Files larger than 20,000,000 bytes need confirmation;
     * byteCountToDisplaySize rounds down in 1024-based units, so 25,000,000 bytes shows as "23
     * MB". The user names the document and may attach an interpretation, with "None" giving a null
     * ID. The documents table reloads afterwards whatever the outcome.
     */
    private void jButtonAddDocActionPerformed(java.awt.event.ActionEvent evt) {
        final String PREF_STRING = "WELLDOC";
        File file = FileChooserUtils.chooseReadableFile(this,
                new FileNameExtensionFilter("PDF", "pdf"),
                new File(Lastval.tryGetString(sbdb, PREF_STRING)));

        if (file == null) {
            return;
        }

        long size;

        // check file size >20Mb
        try {
            // The size is read from the file system before anything is loaded. A read error stops
            // the import.
            size = java.nio.file.Files.size(file.toPath());

        } catch (java.io.IOException ioe) {
            SbugsExceptionHandler.showStackError("Error reading file", ioe);
            return;
        }

        if (size > 20000000) {
            int opt = JOptionPane.showConfirmDialog(
                    parent,
                    "This is a large file (" + FileUtils.byteCountToDisplaySize(size) + "). Large documents may cause performance issues.\nAre you sure you want to continue?",
                    "Import Well Document",
                    JOptionPane.YES_NO_OPTION);
            if (opt != JOptionPane.YES_OPTION) {
                return;
            }
        }

        DialogWellDoc dialog = new DialogWellDoc(parent, true);
        dialog.setDocName(file.getName());

        // New interp selection
        javax.swing.JComboBox jComboBoxVersion = dialog.getInterpCombo();
        // The interpretation list is rebuilt with "None" first, followed by this well's versions,
        // and "None" is preselected.
        jComboBoxVersion.removeAllItems();
        jComboBoxVersion.addItem("None");
        for (Iterator<model3.WellInterp> interpIt = well.getInterpIterator();
                interpIt.hasNext();) {
            jComboBoxVersion.addItem(interpIt.next());
        }

        jComboBoxVersion.setSelectedIndex(0);

        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);

        if (!dialog.isOK()) {
            return;
        }

        String docName = dialog.getDocName();
        Integer interpID = null;

        Object ver = dialog.getVersion();
        if (ver instanceof WellInterp) {
            WellInterp interp = (WellInterp) ver;
            interpID = interp.getInterpId();
        }
        try {

            java.io.FileInputStream fis = new java.io.FileInputStream(file);
            // available() of 0 is treated as an empty file.
            if (fis.available() == 0) {
                JOptionPane.showMessageDialog(this, "File is empty!", "Problem Reading File", JOptionPane.WARNING_MESSAGE);
                return;
            }

            (new WellDocumentService(sbdb))
                    .storeDocument(well.getID(),
                            interpID,
                            docName,
                            file.toString(),
                            fis);
            // The stored document is committed. The original path is passed as text along with the
            // stream.
            sbdb.commit();

        } catch (java.io.FileNotFoundException ex) {
            JOptionPane.showMessageDialog(parent, "File not found: " + file.toString());
        } catch (java.sql.SQLException ex) {
            SbugsExceptionHandler.showStackError("Failed to write PDF to the database", ex, parent);
        } catch (java.io.IOException ex) {
            SbugsExceptionHandler.showStackError("Error reading file", ex, parent);
        }
        tableModelDocuments.populateTable(well.getWellID(), sbdb);
        tableModelDocuments.fireTableDataChanged();

    }

    /**
     * Writes the row's document to a temporary file. Errors are shown and null is returned. The
     * row index is used as it is, since the documents table has no row sorter.
     */
    private java.io.File getWellDocumentContentAtRow(int row) {
        WellDocument doc = tableModelDocuments.getDocumentAt(row);
        try {
            return doc.getTempPDF(new WellDocumentService(sbdb));
        } catch (java.sql.SQLException | java.io.IOException ex) {
            SbugsExceptionHandler.showStackError("Error reading document content", ex, parent);
            return null;
        }
    }

    /**
     * Opens the preview in its own frame. null from createDetachedViewer means nothing is being
     * previewed.
     */
    public void documentPreviewDetach() {

        javax.swing.JFrame frame = jPanelPdfPreview.createDetachedViewer(getWell().getWellName());
        if (frame == null) {
            JOptionPane.showMessageDialog(this, "No document preview to show",
                    "Document Viewer", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        frame.setVisible(true);
    }

    private void jTableDocumentsMouseClicked(java.awt.event.MouseEvent evt) {
        if (evt.getClickCount() > 1) {
            openWellDocument();
        }
    }

    /**
     * Opens the selected row in the document table.
     */
    private void openWellDocument() {
        // Shows one selected document. PDFs go to the internal preview unless External is
        // selected. Other files, and PDFs with External, open through Desktop, with a message if
        // no application handles the type.
        if (this.jTableDocuments.getSelectedRowCount() != 1) {
            JOptionPane.showMessageDialog(this, "Select a single document to show from the table", "Document Viewer", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        int row = this.jTableDocuments.getSelectedRow();

        File tempFile = this.getWellDocumentContentAtRow(row);
        if (tempFile == null) {
            return;  //exit without displaying
        }

        String fileName = tempFile.toPath().toString();

        if (fileName.toLowerCase().endsWith(".pdf") && !this.jRadioButtonExternal.isSelected()) {
            this.jPanelPdfPreview.displayPdf(tempFile, this.tableModelDocuments.getDocumentAt(row).getDescr());
        }else {
            try {
                Desktop.getDesktop().open(tempFile);
            } catch (IOException ex) {
                JOptionPane.showMessageDialog(this, "Unable to find a suitable viewer associated with the file type.\n(Try writing the file out and opening it.)",
                        "Document Viewer", JOptionPane.INFORMATION_MESSAGE);
                ex.printStackTrace();
            }
        }
    }

    /**
     * Deletes the selected documents one at a time, with a confirmation and a commit for each. A
     * document whose primary well is another well stops the loop with a pointer to that well's
     * tab, and so does answering No. Documents deleted before that point stay deleted.
     */
    private void jButtonDeleteDocActionPerformed(java.awt.event.ActionEvent evt) {
        int[] rows = this.jTableDocuments.getSelectedRows();
        if (rows.length == 0) {
            JOptionPane.showMessageDialog(this, "No rows selected", "Delete Documents", JOptionPane.WARNING_MESSAGE);
            return;
        }
        try {
            //for the selected rows
            for (int row : rows) {
                WellDocument doc = this.tableModelDocuments.getDocumentAt(row);
                if (doc.getPrimaryWellID() != this.well.getWellID()) {
                    JOptionPane.showMessageDialog(this, "Use the " + doc.getPrimaryWellName() + " tab to delete this document", "Delete Document", JOptionPane.WARNING_MESSAGE);
                    return;
                }
                if (JOptionPane.showConfirmDialog(this, "Delete document '" + doc.getDescr() + "' from database?", "Delete Document", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
                    return;
                }
                new WellDocumentService(sbdb).deleteDocument(doc.getDocID());
                this.sbdb.commit();
            }
        } catch (SQLException ex) {
            SbugsExceptionHandler.showStackError("Error deleting document", ex, this.parent);
        }

        // After the loop the preview is cleared and the table reloaded from the database.
        this.jPanelPdfPreview.clearDisplay();
        this.tableModelDocuments.populateTable(this.well.getWellID(), this.sbdb);
        this.tableModelDocuments.fireTableDataChanged();
    }

    private void jButtonShowDocActionPerformed(java.awt.event.ActionEvent evt) {
        this.openWellDocument();
    }

    /**
     * Edits which wells reference one document. The document's primary well must be this well. On
     * OK the chosen wells' IDs are stored as a set and committed.
     */
    private void jButtonDocRefsActionPerformed(java.awt.event.ActionEvent evt) {
        if (this.jTableDocuments.getSelectedRowCount() != 1) {
            JOptionPane.showMessageDialog(this, "Select a single row to edit", "Update well associations", JOptionPane.WARNING_MESSAGE);
            return;
        }
        // get doc to edit
        WellDocument doc = this.tableModelDocuments.getDocumentAt(this.jTableDocuments.getSelectedRow());
        if (doc.getPrimaryWellID() != this.well.getWellID()) {
            JOptionPane.showMessageDialog(this, "Use the " + doc.getPrimaryWellName() + " tab to update this document's associated wells", "Update well associations", JOptionPane.WARNING_MESSAGE);
            return;
        }
        // open dialog to pick the references
        WellDocumentService docService = new WellDocumentService(this.sbdb);
        DialogWellDocRefs dialog;
        try {
            dialog = new DialogWellDocRefs(this.parent, true, doc, docService, this.sbdb.getWellService(), this.sbdb);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
        } catch (SQLException sql) {
            SbugsExceptionHandler.showDialogStackError(sql, this.parent);
            return;
        }
        if (dialog.isOK()) {
            List<Well> refs = dialog.getWells();
            // Collecting into a set drops duplicate well IDs.
            Set<Integer> wellIDs = refs.stream().map(Well::getWellID).collect(Collectors.toSet());
            try {
                docService.storeReferences(doc.getDocID(), wellIDs);
                this.sbdb.commit();
            } catch (SQLException sql) {
                SbugsExceptionHandler.showStackError("Error storing references", sql, this.parent);
            }
        }
    }

    /**
     * Focus on the tab pane reloads the document list from the database.
     */
    private void jTabbedPaneSampleDataFocusGained(java.awt.event.FocusEvent evt) {
        this.tableModelDocuments.populateTable(this.well.getWellID(), this.sbdb);
        this.tableModelDocuments.fireTableDataChanged();
    }

    private void jMenuItemOccEditActionPerformed(java.awt.event.ActionEvent evt) {
        jButtonOccEditActionPerformed(evt);
    }

    private void jMenuItemOccDeleteActionPerformed(java.awt.event.ActionEvent evt) {
        jButtonDeleteOccurencesActionPerformed(evt);
    }

    private void jMenuItemOccImageActionPerformed(java.awt.event.ActionEvent evt) {
        jButtonTaxonImageActionPerformed(evt);
    }

    /**
     * Press and release both go to the popup helper, covering platforms whose popup trigger
     * arrives with either event. The occurrence popup also depends on the parent's popup setting.
     */
    private void jTableOccurrencesMousePressed(java.awt.event.MouseEvent evt) {
        if (this.parent.showOccPopup) {
            TableEventUtils.setRowSelectionPopup(this.jTableOccurrences, evt, this.jPopupMenuOcc);
        }
    }

    private void jTableOccurrencesMouseReleased(java.awt.event.MouseEvent evt) {
        if (this.parent.showOccPopup) {
            TableEventUtils.setRowSelectionPopup(this.jTableOccurrences, evt, this.jPopupMenuOcc);
        }
    }

    private void jMenuItemOccBiostratCommentActionPerformed(java.awt.event.ActionEvent evt) {
        jButtonOccCommentActionPerformed(evt);
    }

    /**
     * The samples and analyses tables hand their presses and releases to the same helper without a
     * setting check.
     */
    private void jTableSamplesMousePressed(java.awt.event.MouseEvent evt) {
        TableEventUtils.setRowSelectionPopup(this.jTableSamples, evt, this.jPopupMenuSamples);
    }

    private void jTableSamplesMouseReleased(java.awt.event.MouseEvent evt) {
        TableEventUtils.setRowSelectionPopup(this.jTableSamples, evt, this.jPopupMenuSamples);
    }

    private void jMenuItemSamplesEditActionPerformed(java.awt.event.ActionEvent evt) {
        jButtonEditSampleActionPerformed(evt);
    }

    private void jMenuItemSamplesDeleteActionPerformed(java.awt.event.ActionEvent evt) {
        jButtonDeleteSamplesActionPerformed(evt);
    }

    private void jTableAnalysesMousePressed(java.awt.event.MouseEvent evt) {
        TableEventUtils.setRowSelectionPopup(this.jTableAnalyses, evt, this.jPopupMenuAnalyses);
    }

    private void jTableAnalysesMouseReleased(java.awt.event.MouseEvent evt) {
        TableEventUtils.setRowSelectionPopup(this.jTableAnalyses, evt, this.jPopupMenuAnalyses);
    }

    private void jMenuItemAnalyEditActionPerformed(java.awt.event.ActionEvent evt) {
        jButtonEditSmpdtlActionPerformed(evt);
    }

    private void jMenuItemDeleteActionPerformed(java.awt.event.ActionEvent evt) {
        jButtonDeleteSmpdtlActionPerformed(evt);
    }

    /**
     * Popup item that jumps to the analyses of the selected sample. Errors are logged.
     */
    private void jMenuItemAnalysesActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            Sample sample = this.tableModelSamples.getSamples().get(this.jTableSamples.convertRowIndexToModel(this.jTableSamples.getSelectedRow()));
            if (sample != null) {
                this.selectAnalyses(sample);
            }
        } catch (SQLException sbe) {
            LOGGER.log(Level.WARNING, "Error selecting sample", sbe);
        } catch (SBException ex) {
            LOGGER.log(Level.WARNING, "Error selecting sample", ex);
        }
    }

    private void jMenuItemOccSetCvReActionPerformed(java.awt.event.ActionEvent evt) {
        this.setCvRw();
    }

    /**
     * Edits the occurrence of the analyses model's current taxon in the clicked analysis.
     * Occurrences are loaded first if no analysis is loaded. Exactly one match is edited and the
     * analyses table refreshes. Several matches give one message, and no match another.
     */
    private void jMenuItemAnalyEditOccActionPerformed(java.awt.event.ActionEvent evt) {
        Smpdtl smpdtl = this.tableModelAnalyses.getSmpdtls().get(this.jTableAnalyses.convertRowIndexToModel(this.jTableAnalyses.getSelectedRow()));
        if (smpdtl == null) {
            return;
        }
        if (this.tableModelAnalyses.getCurrentTaxon() != null) {
            //if we don't have current occurrences
            if (this.tableModelOcc.smpdtl == null) {
                this.showOccurrences();
            }
            //while our table model might not have the occurrence (i.e. different smpdtl) we only want to edit it if it shows in the analysis table
            List<TaxonOcc> list = this.tableModelAnalyses.getOccurrencesForTaxon(this.tableModelAnalyses.getCurrentTaxon(), smpdtl);
            if (list.size() > 1) {
                JOptionPane.showMessageDialog(this, "There is more than one occurrence of this taxon in this sample.", "Samples", JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            if (!list.isEmpty()) {      //edit
                try {
                    this.editOccurrence(list.get(0));
                    this.tableModelAnalyses.fireTableDataChanged();
                } catch (SQLException | SBException sql) {
                    this.sbdb.doRollback();
                    FrameRensaza.showStackError("SQL Error", sql, this.sbdb);
                }

            } else {
                JOptionPane.showMessageDialog(this, "No occurrence to edit for selected taxon.", "Samples", JOptionPane.INFORMATION_MESSAGE);
            }
        } else {
            JOptionPane.showMessageDialog(this, "No taxon selected in picklist.", "Samples", JOptionPane.INFORMATION_MESSAGE);
        }

    }

    /**
     * Adds a well event for the current taxon at the clicked analysis's sample. The event chooser
     * uses the parent's synonym scheme. checkEventPicked lets the user back out when the event is
     * already picked.
     */
    private void jMenuItemAnalyEventActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            Smpdtl smpdtl = this.tableModelAnalyses.getSmpdtls().get(this.jTableAnalyses.convertRowIndexToModel(this.jTableAnalyses.getSelectedRow()));
            if (smpdtl == null) {
                return;
            }
            if (this.tableModelAnalyses.getCurrentTaxon() == null) {
                JOptionPane.showMessageDialog(this, "No taxon selected in picklist.", "Samples", JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            // let the user pick an event for the current taxon
            Taxon taxon = this.tableModelAnalyses.getCurrentTaxon();
            SBEvent event = new EventSelectionController(this.sbdb, this.parent, null)
                    .setSynSchId(this.parent.getSynSchID())
                    .selectEvent(taxon);
            if (event == null || !this.checkEventPicked(event)) {
                return;
            }
            Sample sample = smpdtl.getSample();
            DialogWellEvent dialog = new DialogWellEvent(this.parent, true, this.sbdb, this.well, this.getInterp(), this.well.getWellUnits(), null, sample, event, null);
            dialog.setLocationRelativeTo(this.parent);
            dialog.setSmpdtl(smpdtl.getDiscID(), smpdtl.getAnalystAbr());
            dialog.setVisible(true);
        } catch (SQLException | SBException | RuntimeException e) {
            SbugsExceptionHandler.showStackError(e, this.parent);
        }
    }

    /**
     * Image gallery for the selected or visible analyses. If the user picks an analysis in the
     * gallery, it becomes the selected analysis and is loaded into the occurrence view.
     */
    private void jButtonAnalysesImagesActionPerformed(java.awt.event.ActionEvent evt) {
        List<Smpdtl> smpdtls = this.getSelectedSmpdtlsOrAll();
        if (smpdtls.isEmpty()) {
            return;
        }
        // images for multiple analyses
        // display the gallery
        DialogTaxonImages dialog = DialogTaxonImages.imageGalleryDialogForAnalyses(this.parent, smpdtls, this.sbdb);
        dialog.setLocationRelativeTo(this.parent);
        // enable analysis selection
        dialog.enableAnalysisSelection();
        dialog.setVisible(true); //block..
        if (dialog.getSelectedAnalysis() != null) {
            DialogTaxonImages.SelectedAnalysis selectedAnalysis = dialog.getSelectedAnalysis();
            //set selected analysis to that shown by the image
            this.setSelectedAnalysis(null, selectedAnalysis.smpdtl());
            this.showOccurrences();
        }
    }

    /**
     * Writes a stored document to a file the user chooses. The suggested name is the stored path
     * after its first separator, so "docs/report.pdf" gives "report.pdf". The type filter is the
     * text after the last dot. With no stored path, no name is suggested and the type is empty.
     */
    private void jButtonWriteDocActionPerformed(java.awt.event.ActionEvent evt) {
        if (this.jTableDocuments.getSelectedRowCount() != 1) {
            JOptionPane.showMessageDialog(this, "Select a single document from the table", "Document Viewer", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        int row = this.jTableDocuments.getSelectedRow();
        WellDocument doc = this.tableModelDocuments.getDocumentAt(row);
        try {
            File tempfile = doc.getTempPDF(new WellDocumentService(this.sbdb));
            if (tempfile == null) {
                return;
            }
            String filepath = doc.getPath();
            String fileName = null;
            String fileType = "";
            if (!StringUtils.isEmpty(filepath)) {
                if (filepath.contains(File.separator)) {
                    fileName = filepath.substring(filepath.indexOf(File.separator) + 1);
                } else {
                    fileName = filepath;
                }
                fileType = fileName.substring(fileName.lastIndexOf(".") + 1);
            }

            File file = FileChooserUtils.chooseFileToWrite(this.sbdb, this.parent, "DOCFILE", new String[]{fileType}, new String[]{"Image or document files"}, fileName);
            if (file == null) {
                return;
            }
            // The temporary copy is written to the chosen file and the path is reported.
            FileUtils.copyFile(tempfile, file);
            JOptionPane.showMessageDialog(this, "File written: " + file.getPath(), "Samples", JOptionPane.INFORMATION_MESSAGE);

        } catch (SQLException | IOException ex) {
            SbugsExceptionHandler.showStackError("Error reading document content", ex, this.parent);
        }

    }

    //=====================================================================
    // the following deal with interpretation/event
    //=====================================================================
    /** if there are existing picks, get user permission to pick
     *
     * @param event the event to pick
     * @return false if the user declined to continue
     */
    private boolean checkEventPicked(SBEvent event) {
        // checkEventPicked returns null when nothing conflicts, and picking goes on. Otherwise the
        // user confirms.
        String msg = this.getInterp().checkEventPicked(event);
        if (msg != null && JOptionPane.showConfirmDialog(this.parent, msg + "\nContinue?\n", "Pick Event", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
            return false;
        }
        return true;
    }

    /**
     * Inserts the current taxon through the first picklist, passing isQuestionable on.
     */
    private void insertPicklistTaxon(boolean isQuestionable) {
        JPanelPicklist picklist = this.parent.getPicklists().get(0);
        if (picklist != null) {
            picklist.addToSample(true, isQuestionable);
        }
    }

    /**
     * Undo or redo on the occurrence history, used by UndoAction for the Occurrences tab.
     */
    private class UndoOccsAction extends AbstractAction {

        private boolean undo;

        public UndoOccsAction(boolean undo) {
            this.undo = undo;
        }

        @Override
		public void actionPerformed(ActionEvent e) {
            if (undo) {
                JPanelWell.this.undoRedoOccs(true);
            } else {
                JPanelWell.this.undoRedoOccs(false);
            }
        }
    }

    /**
     * Commits a pending cell edit, and beeps if there is nothing to undo or redo. It then applies
     * the step, refreshes the table and notifies the loaded analysis, so doUpdate refreshes totals
     * and counts. Finally it updates the tooltips.
     */
    private void undoRedoOccs(boolean undo) {
        this.stopCellEditor();
        if (!(undo && this.undoManagerOccs.canUndo() || !undo && this.undoManagerOccs.canRedo())) {
            this.getToolkit().beep();
            return;
        }
        //do it
        if (undo) {
            this.undoManagerOccs.undo();
        } else {
            this.undoManagerOccs.redo();
        }
        this.tableModelOcc.fireTableDataChanged();
        //signal observers of the analysis
        if (this.tableModelOcc.smpdtl != null) {
            this.tableModelOcc.smpdtl.notifyObservers();
        }
        setUndoTooltips();
    }

    //sets tooltips displaying the current operation and ctrl/command + z keys
    private void setUndoTooltips() {
        // Tooltips join UndoManager's presentation names with the shortcut, as in "... (Ctrl +
        // Z)". On Mac the Command symbol replaces Ctrl.
        String modifier = "Ctrl";
        if (FrameRensaza.isMacPlatform()) {
            char appleCmd = '\u2318';  //command key symbol
            modifier = "" + appleCmd;
        }
        jButtonOccUndo.setToolTipText(
                undoManagerOccs.getUndoPresentationName() + " (" + modifier + " + Z)");
        jButtonOccRedo.setToolTipText(
                undoManagerOccs.getRedoPresentationName() + " (" + modifier + " + Shift + Z)");
    }

    /**
     * Exports analyses as an SBG file through a workspace copy of the database holding this well.
     * With a synonym scheme active the user confirms, and No aborts. The creator and modifier
     * users are added to the workspace when their IDs are positive and missing. The fixed set of
     * data types is written by SbugsIO.saveSBGfile.
     */
    private void exportSmpdtlXML(File file, List<Smpdtl> dtls) throws SQLException, SBException {
        //prepare to export analyses by creating a workspace and adding the well
        SBdb ws = new SBdb(this.sbdb);
        WsWell wsWell = ws.addWellToWorkspace(this.well);
        if (this.parent.getSynSchID() > 0) {
            int opt = JOptionPane.showConfirmDialog(this, "Continue to export data using selected synonym scheme?", this.parent.getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (opt == JOptionPane.NO_OPTION) {
                return;
            }
        }
        wsWell.fillAnalyses(dtls, true, this.parent.getSynSchID());
        if (ws.getUser(this.well.getHeader().getModifier()) == null && this.well.getHeader().getModifier() > 0) {
            ws.fillUser(this.sbdb, this.well.getHeader().getModifier());
        }
        if (ws.getUser(this.well.getHeader().getCreator()) == null && this.well.getHeader().getCreator() > 0) {
            ws.fillUser(this.sbdb, this.well.getHeader().getCreator());
        }
        // data types to write
        Set<Integer> dTypes = new HashSet<Integer>();
        // The set of data type codes passed to the writer.
        dTypes.add(6);
        dTypes.add(2);
        dTypes.add(4);
        dTypes.add(8);

        try {
            //write out the workspace
            SbugsIO.saveSBGfile(this.sbdb, null, ws, file, this.parent, dTypes, false);
        } catch (SBPermissionException pe) {
            JOptionPane.showMessageDialog(this, pe.getMessage(), "Export Analyses", JOptionPane.WARNING_MESSAGE);
        } catch (IOException e) {
            StackError.showStackError("Error writing file", e);
        }
    }

    //=====================================================================
    // the following provide package visibility for naviagation within FrameSamples
    //=====================================================================
    /**
     * Gets the first selected sample, or null if none is selected.
     */
    Sample getSelectedSample() throws SQLException, SBException {
        // The first selected row in view order.
        Sample sample = null;
        if (this.jTableSamples.getSelectedRowCount() > 0) {
            sample = this.tableModelSamples.getSamples().get(this.jTableSamples.convertRowIndexToModel(this.jTableSamples.getSelectedRows()[0]));
        }
        return sample;
    }

    /**
     * The same lookup as getSelectedSample: the first selected view row.
     */
    Sample getSelectedTopSample() throws SQLException, SBException {
        Sample sample = null;
        if (jTableSamples.getSelectedRowCount() > 0) {
            sample = tableModelSamples.getSamples().get(jTableSamples.convertRowIndexToModel(jTableSamples.getSelectedRows()[0]));
        }
        return sample;
    }

    /**
     * The last selected view row. With rows 3 to 7 selected it returns row 7's sample, while the
     * top lookup returns row 3's.
     */
    Sample getSelectedBaseSample() throws SQLException, SBException {
        Sample sample = null;
        if (jTableSamples.getSelectedRowCount() > 0) {
            sample = tableModelSamples.getSamples().get(jTableSamples.convertRowIndexToModel(jTableSamples.getSelectedRows()[jTableSamples.getSelectedRowCount() - 1]));
        }
        return sample;
    }

    void clearSampleSelection() {
        this.jTableSamples.clearSelection();
    }

    /**
     * Points the samples table at an interpretation and names it in the comment tooltip.
     */
    void setSamplesInterp(WellInterp wellInterp) throws SQLException, SBException {
        this.tableModelSamples.setInterp(this.well, wellInterp, this.sbdb);
        this.jTableSamples.setToolTipText(null);
        this.jTextAreaComment.setToolTipText("Biostratigraphic Comments - " + wellInterp.getHeader().toString());
    }

    /**
     * Applies an interpretation version across the panel. A version that no longer exists makes
     * getInterp throw, and the method returns quietly. The samples are refilled, the charts and
     * interpretations panel are synced unless one of them started the change, and the parent's
     * scheme chart version follows. The parent's tab label changes just after startup.
     */
    void setVersion(WellInterp wellInterp, Object caller) throws SQLException, SBException {
        //could be deleted version
        try {
            this.well.getInterp(wellInterp.getInterpId());
        } catch (SBException sbe) {
            return;
        }
        //refill the samples table
        this.setSamplesInterp(wellInterp);
        //notify charts unless the change came from the charts' own version listener
        if (this.jPanelCharts != null && !(caller instanceof JPanelCharts.JPanelChartsVersionItemListener)) {
            this.jPanelCharts.setInterp(wellInterp);
        }
        //sync the interpretations panel unless it was the caller
        if (this.jPanelInterpretations != null && caller != jPanelInterpretations) {
            this.jPanelInterpretations.setVersion(wellInterp.getHeader(), true);
        }
        //notify parent frame
        this.parent.setSchemeChartVersion(well, wellInterp.getHeader().getInterpID());

        // set interpretation display name in parent (if not being initialized)
        if (!inStartup) {
            this.parent.setTabVersion(this, wellInterp.getHeader());
        }
    }

    void fillChartInterpCombo(WellInterp wellInterp) {
        if (this.jPanelCharts != null) {
            this.jPanelCharts.fillInterpCombo(this.well, wellInterp);
        }
    }

    void setVersion(InterpHdr header) throws SQLException, SBException {
        this.jPanelInterpretations.setVersion(header, false);
    }

    /**
     * Zone, event and sequence pick additions go to the interpretations panel.
     */
    void addZone(int igdType, IGDUnitBase unit, IGDScheme scheme) {
        this.jPanelInterpretations.addZone(igdType, unit, scheme);
    }

    void addEvent(SBEvent event, EventType evType) {
        this.jPanelInterpretations.addEvent(event, evType);
    }

    void addSQPick(Surface surface) {
        this.jPanelInterpretations.addSQPick(surface);
    }

    /**
     * Selects a sample and scrolls to it. A sample not in the table model is ignored.
     */
    void setSelectedSample(Sample sample) throws SQLException, SBException {
        int index;
        index = this.tableModelSamples.getSamples().indexOf(sample);
        if (index >= 0) {
            index = this.jTableSamples.convertRowIndexToView(index);
            this.jTableSamples.setRowSelectionInterval(index, index);
            this.jTableSamples.scrollRectToVisible(
                    this.jTableSamples.getCellRect(index, 0, true));
        }
    }

    /**
     * Clears highlight counts on the parent's picklists and repaints them.
     */
    void clearPicklistHighlighting() {
        for (final JPanelPicklist picklist : parent.getPicklists()) {
            picklist.highlightMap.clear();
            picklist.repaint();
        }
    }

    /**
     * Highlights in each picklist the taxa that occur most often in the preceding analyses
     * of the same discipline.
     *
     * @param smpdtl the current analysis, or null for the one selected in the analyses table
     */
    void setPicklistHighlighting(Smpdtl smpdtl) {
        if (parent.picklistHighlighting == null) {
            return;
        } else if (smpdtl == null) {
            if (jTableAnalyses.getSelectedRow() < 0) {
                return;
            }
            smpdtl = tableModelAnalyses.getSmpdtls().get(jTableAnalyses.convertRowIndexToModel(jTableAnalyses.getSelectedRow()));
        }
        // Counts taxon occurrences over up to nSamples earlier analyses of the same discipline, in
        // model-list order. It then sets a threshold that marks the top nTaxa, or nTaxa percent of
        // the distinct taxa. Without highlighting settings in the parent the method returns at
        // once.
        int sampleLookBack = parent.picklistHighlighting.nSamples;
        int mostPopularCutoff = parent.picklistHighlighting.nTaxa;
        boolean mostPoularPercent = parent.picklistHighlighting.isPercent;
        List<Smpdtl> list = tableModelAnalyses.getSmpdtls();
        int ind = list.indexOf(smpdtl);
        List<JPanelPicklist> picklists = parent.getPicklists();
        // The loop runs while the analysis has entries before it. An analysis at index 0, or
        // missing from the list, leaves the picklists untouched.
        for (Iterator<JPanelPicklist> it = picklists.iterator();
                ind > 0 && it.hasNext();
                ind = list.indexOf(smpdtl)) {
            int nAnalyses = sampleLookBack;
            JPanelPicklist picklist = it.next();
            picklist.highlightMap.clear();
            while (ind > 0 && nAnalyses > 0) {
                ind--;
                if (list.get(ind).getDiscID() == smpdtl.getDiscID()) {
                    Smpdtl s = list.get(ind);
                    for (TaxonOcc occ : s.getOccurUnsorted()) {
                        int nOcc = 0;
                        if (picklist.highlightMap.containsKey(occ.getTaxon().getSpecID())) {
                            nOcc = picklist.highlightMap.get(occ.getTaxon().getSpecID());
                        }
                        picklist.highlightMap.put(occ.getTaxon().getSpecID(), ++nOcc);
                    }
                    nAnalyses--;
                }
            } // while

            int mostPopular = mostPopularCutoff;
            if (mostPoularPercent) {
                // Percent mode turns the cutoff into a taxa count, so 40 percent of 5 taxa gives
                // 2.
                mostPopular = (int) (picklist.highlightMap.size() * (mostPopularCutoff / 100.));
            }
            // get the cutoff number
            if (picklist.highlightMap.size() > 0 && mostPopular > 0) {
                // The threshold is the count at sorted position size minus cutoff: counts 1, 1, 2,
                // 3, 5 with cutoff 2 give 3. A cutoff that reaches the map size gives 0, and an
                // empty map or a zero cutoff gives -1.
                List<Integer> values = new LinkedList<>(picklist.highlightMap.values());
                Collections.sort(values);
                if (values.size() > mostPopular) {
                    picklist.highlightThreshold = values.get(values.size() - mostPopular);
                } else {
                    picklist.highlightThreshold = 0;
                }
            } else {
                picklist.highlightThreshold = -1;
            }
            picklist.repaintList();
        } // for

    }

    /**
     * Selects an analysis and scrolls to it. When it is not in the filtered list and a sample is
     * given, the sample's last analysis is tried instead.
     */
    void setSelectedAnalysis(Sample sample, Smpdtl smpdtl) {
        if (smpdtl != null) {
            int index = tableModelAnalyses.getSmpdtls().indexOf(smpdtl);
            if (index >= 0) {
                // The model index found by indexOf is passed through convertRowIndexToView and
                // then used as a view row for the selection.
                index = jTableAnalyses.convertRowIndexToView(index);
                jTableAnalyses.setRowSelectionInterval(index, index);
                jTableAnalyses.scrollRectToVisible(jTableAnalyses.getCellRect(index, 0, true));
                return;
            }
        }

        if (sample != null) {
            smpdtl = sample.getSmpdtls().get(sample.getSmpdtls().size() - 1);

            if (smpdtl != null) {
                int index = tableModelAnalyses.getSmpdtls().indexOf(smpdtl);
                if (index >= 0) {
                    index = jTableAnalyses.convertRowIndexToView(index);
                    jTableAnalyses.setRowSelectionInterval(index, index);
                    jTableAnalyses.scrollRectToVisible(jTableAnalyses.getCellRect(index, 0, true));
                }
            }
        }
    }

    /**
     * Scroll mode is any auto-resize mode other than resizing all columns. AUTO_RESIZE_OFF lets
     * the scroll pane show a horizontal scroll bar.
     */
    boolean isOccurrencesTableScroll() {
        return jTableOccurrences.getAutoResizeMode() != JTable.AUTO_RESIZE_ALL_COLUMNS;
    }

    void setOccurrencesTableScroll(boolean scroll) {
        if (scroll) {
            jTableOccurrences.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        } else {
            jTableOccurrences.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        }
    }

    /**
     * Applies column visibility for the loaded analysis and the model's split setting again. The
     * table refires just when Occurrences is showing.
     */
    void setCMF(boolean cMF) {
        Smpdtl smpdtl = tableModelOcc.smpdtl;
        setSplits(smpdtl);
        tableModelOcc.setSplits(jTableOccurrences, cMF);
        if (jTabbedPaneSampleData.getSelectedComponent() == jPanelOccurences) {
            tableModelOcc.fireTableDataChanged();
        }
    }

    /**
     * Selects the given analysis and shows its occurrences.
     * @param smpdtl
     */
    void setSmpdtl(Smpdtl smpdtl) {
        // The selection is set before the filters reset, and refreshAnalyses keeps it by object.
        // If the analysis was filtered out, nothing is selected and showOccurrences falls back to
        // row 0.
        setSelectedAnalysis(null, smpdtl);
        jButtonShowAllActionPerformed(null);
        showOccurrences();
        updateOverlay();
        insertPrevLookback = 0;
        jButtonOccInsertPrev.setText(insertPrevButtonLabel);
        setPicklistHighlighting(smpdtl);
    }

    /**
     * Return occurrences table for the current analysis
     */
    JTable getOccTable() {
        return jTableOccurrences;
    }

    /**
     * Hides and forgets the detached chart frame. The chart tab is not added back here.
     */
    void removeChart() {
        if (chartsFrameDetached != null) {
            chartsFrameDetached.setVisible(false);
            chartsFrameDetached = null;
        }
    }

    /**
     * Shows the number of samples of each sample type and the total in the samples label.
     * @throws SQLException
     * @throws SBException
     */
    void setSampleLabel() throws SQLException, SBException {
        // Counts samples per SampleType by enum position and lists the non-zero types above the
        // total. 7 of one type and 3 of another give "<b>7</b> X<br><b>3</b> Y<br><b>10</b>
        // Samples", with X and Y being the types' short names.
        List<Sample> samples = well.getSamples();
        int nSampleType[] = new int[SampleType.values().length];
        for (Sample sample : samples) {
            int i = 0;
            for (SampleType type : SampleType.values()) {
                if (sample.getType() == type) {
                    nSampleType[i]++;
                    break;
                }
                i++;
            }
        }
        final StringBuffer types = new StringBuffer("<html>");

        int i = 0;
        for (SampleType type : SampleType.values()) {
            if (nSampleType[i] > 0) {
                types.append("<b>");
                types.append(nSampleType[i]);
                types.append("</b> ");
                types.append(type.getShortName());
                types.append("<br>");
            }
            i++;
        }

        types.append("<b>");
        types.append(samples.size());
        types.append("</b> Samples</html>");
        jLabelSamples.setText(types.toString());
    }

    /**
     * Selects one occurrence if it belongs to the loaded analysis, and scrolls to it.
     */
    void setSelectedTaxonOcc(TaxonOcc occ) {
        if (occ == null || tableModelOcc.smpdtl == null || tableModelOcc.smpdtl.getIndexOfOccur(occ) < 0) {
            return;
        }
        int index = jTableOccurrences.convertRowIndexToView(tableModelOcc.smpdtl.getIndexOfOccur(occ));
        jTableOccurrences.getSelectionModel().setSelectionInterval(index, index);
        jTableOccurrences.scrollRectToVisible(jTableOccurrences.getCellRect(index, 0, true));
    }

    /**
     * Selects the rows of all occurrences of the given taxon
     * @param taxon
     */
    void setSelectedTaxon(Taxon taxon) {
        // Selects the rows whose occurrence has this taxon, compared by identity, and scrolls to
        // the first. If the taxon is absent the selection is left empty.
        if (taxon == null) {
            return;
        }
        ArrayList<Integer> indexes = new ArrayList<>();

        for (TaxonOcc occ : tableModelOcc.smpdtl.getOccurUnsorted()) {
            if (occ.getTaxon() == taxon) {
                indexes.add(jTableOccurrences.convertRowIndexToView(tableModelOcc.smpdtl.getIndexOfOccur(occ)));
            }
        }
        jTableOccurrences.getSelectionModel().clearSelection();
        if (!indexes.isEmpty()) {
            for (int index : indexes) {
                jTableOccurrences.getSelectionModel().addSelectionInterval(index, index);
            }
            jTableOccurrences.scrollRectToVisible(jTableOccurrences.getCellRect(indexes.get(0), 0, true));
        }
    }

    /**
     * Commits a cell edit in progress. stopCellEditing may refuse an invalid value, and editing
     * then continues.
     */
    void stopCellEditor() {
        TableCellEditor editor = jTableOccurrences.getCellEditor();
        if (editor != null) {
            editor.stopCellEditing();
        }
    }

    boolean addChartTemplateTab(ChartTemplateBase templ, String chartProp, String hdrProp, String keyProp, int schID)
            throws SQLException {
        return jPanelCharts.addChartTemplateTab(templ, chartProp, hdrProp, keyProp, schID);
    }

    /**
     * Re-calculates and displays the total counts for the sidebar in the occurrences view.
     */
    void updateTotals() {
        // Removes the components after the first four, the fixed labels and separator, then builds
        // the category totals again for the analysis selected in the analyses table. Reworked and
        // caved occurrences are skipped when the parent excludes them. FORA counts of 5 and 3 plus
        // PALY with subjective abundance at scheme indices 1 and 2 give "FORA: 8", and PALY shows
        // the abbreviation at index 2.
        for (int i = jPanelTotals.getComponentCount() - 1; i > 3; i--) {
            jPanelTotals.remove(i);
        }
        totalLabels = new HashMap<>();

        jPanelTotals.setLayout(new GridLayout(0, 1, 0, 3));
        if (getSmpdtl() != null) {
            AbundanceScheme scheme = null;

            scheme = sbdb.getAbundanceSchemeService().findAbundanceScheme(getSmpdtl().getHeader().getAbnSchID()).orElse(null);

            for (TaxonOcc occ : getSmpdtl().getOccurSorted()) {
                if (parent.getTotExRwCv()) {
                    if (occ.getCaved() || occ.getReworked()) {
                        continue; // dont count cave or rework occs
                    }
                }
                String mnem = occ.getTaxon().getCatMnem();
                if (totalLabels.get(mnem) == null) {
                    totalLabels.put(mnem, new TotalLabel(mnem));
                }
                int count = occ.getTotalCount();
                if (count > 0) {
                    totalLabels.get(mnem).count += count;
                } else {
                    String abn = occ.getSubAbund(true);
                    if (scheme != null) {
                        // The highest scheme index seen wins. An abundance unknown to the scheme
                        // may yield a lower index and leave the current value.
                        totalLabels.get(mnem).abnIndex = Math.max(scheme.getIndex(abn), totalLabels.get(mnem).abnIndex); // note abnIndex is init to -1
                    } else {
                        totalLabels.get(mnem).abnIndex = -1;
                    }
                }
            }

            LinkedList<TotalLabel> values = new LinkedList<>(totalLabels.values());
            // Sorting by mnemonic gives a stable alphabetical order in the sidebar.
            Collections.sort(values);

            for (TotalLabel label : values) {
                label.updateLabel(scheme);
                jPanelTotals.add(label.label);
                label.label.setVisible(true);
            }
        }
        jPanelTotals.revalidate();
        jPanelTotals.repaint();
    }

    /**
     * Stores column widths and order for the three tables and the interpretations panel, then
     * commits once.
     */
    void putTableColumnWidths() {
        HashMap<JTable, TableModelSB> tables = new HashMap<>();
        tables.put(jTableOccurrences, tableModelOcc);
        tables.put(jTableAnalyses, tableModelAnalyses);
        tables.put(jTableSamples, tableModelSamples);

        try {
            for (Map.Entry<JTable, TableModelSB> entry : tables.entrySet()) {
                entry.getValue().putTableColumnWidths(sbdb, entry.getKey());
                entry.getValue().putTableColumnOrder(sbdb, entry.getKey());
            }
            jPanelInterpretations.putTableColumnWidthsAndOrder();
            sbdb.commit();
        } catch (SQLException sql) {
            SbugsExceptionHandler.showStackError(sql);
        }
    }

    /**
     * Model of the table on the visible tab. Interpretation tabs delegate, and other tabs give
     * null.
     */
    TableModelSB getSelectedTable() {
        Component c = jTabbedPaneSampleData.getSelectedComponent();
        if (c == jPanelSamples) {
            return tableModelSamples;
        } else if (c == jPanelAnalyses) {
            return tableModelAnalyses;
        } else if (c == jPanelOccurences) {
            return tableModelOcc;
        } else if (c instanceof JPanelWellInterp) {
            return ((JPanelWellInterp) c).getSelectedTable();
        }
        return null;
    }

    /**
     * Pairs a model with its JTable. Models not built here are passed to the interpretations
     * panel.
     */
    LinkedList<TablePair> getTablePair(TableModelSB model) {
        LinkedList<TablePair> tables = new LinkedList<>();
        if (model instanceof TableModelOccurrences) {
            tables.add(new TablePair(tableModelOcc, jTableOccurrences));
        } else if (model instanceof TableModelSamples) {
            tables.add(new TablePair(tableModelSamples, jTableSamples));
        } else if (model instanceof TableModelAnalyses) {
            tables.add(new TablePair(tableModelAnalyses, jTableAnalyses));
        } else // table models for interps
        {
            tables.addAll(jPanelInterpretations.getTablePair(model));
        }
        return tables;
    }

    void removeTab(ChartTemplateBase templ) {
        jPanelCharts.removeTab(templ);
    }

    /**
     * @param value the displayCuttingCorrections to set
     */
    public void setDisplayCuttingCorrections(boolean value) {
        tableModelSamples.setDisplayCuttingCorrections(value);
        if (jPanelInterpretations != null) {
            jPanelInterpretations.setDisplayCuttingCorrections(value);
        }
    }

    /**
     * Terminates the charts panel.
     */
    public void terminate() {
        jPanelCharts.terminate();
    }

    /**
     * Returns a TabView object that represents the current selected tab.
     * @return the TabView for the selected tab.
     */
    public TabView getCurrentView() {
        // Describes the visible tab so it can be saved and restored later. Without a current
        // interpretation it falls back to version 0, and returns null if that fails.
        Component c = jTabbedPaneSampleData.getSelectedComponent();
        
        WellInterp wellInterp = getInterp();
        if (wellInterp == null) {
            try {
                wellInterp = well.getInterp(0);
            } catch (SBException ex) {
                System.out.println("Error fetching interp: " + ex.getMessage());
                return null;
            }
        }
        
        if (c == jPanelSamples) {
            return TabView.createSamplesTabView();
        }
        if (c == jPanelAnalyses) {
            return TabView.createAnalysesTabView(getDiscipline(), analystString, analyNo);
        }
        if (c == jPanelOccurences) {
            return TabView.createOccurrencesTabView(getDiscipline(), analystString, analyNo);
        }
        if (c instanceof JPanelWellInterp) {
            return TabView.createInterpsTabView(wellInterp.getHeader().getInterpID(),
                    jPanelInterpretations.getSelectedTabDataType());
        }
        if (c == jPanelCharts) {
            return TabView.createChartsTabView(wellInterp.getHeader().getInterpID(),
                    jPanelCharts.getSelectedBlockTemplateID(),
                    jPanelCharts.getSelectedChartTemplateID());
        }
        if (c == jPanelDocuments) {
            return TabView.createDocumentsTabView(wellInterp.getHeader().getInterpID());
        }
        return null;
    }

    /**
     * Applies a TabView object, selecting the tab it describes.
     * @param view the TabView to apply.
     */
    public void applyView(TabView view) {
        // Restores a saved view. For Analyses and Occurrences it sets the filters, which refresh
        // the list through the combo handlers, before switching tab. For Interpretations and
        // Charts it loads the saved version first and then selects the tab.
        switch (view.getTabType()) {

            case ANALYSES:
            case OCCURRENCES:
                jComboBoxDiscipline.setSelectedItem(view.getDisc() != null
                        ? view.getDisc() : "<all>");

                jComboBoxAnalyst.setSelectedItem(view.getAnalyst() != null
                        ? view.getAnalyst() : "<all>");

                jComboBoxAnalysisNumber.setSelectedItem(view.getSuiteNo());

                switch (view.getTabType()) {
                    case ANALYSES:
                        jTabbedPaneSampleData.setSelectedComponent(jPanelAnalyses);
                        break;
                    // Falling through into default after OCCURRENCES has no further effect.
                    case OCCURRENCES:
                        jTabbedPaneSampleData.setSelectedComponent(jPanelOccurences);
                    default:
                        break;
                }
                break;

            case INTERPS:
            case CHARTS:
                try {
                jPanelInterpretations.
                        setVersion(sbdb.getInterp(view.getInterpID()),
                        true);
                } catch (SQLException sqlex) {
                    SbugsExceptionHandler.showStackError(sqlex);
                    return;
                }
                switch (view.getTabType()) {
                    case INTERPS:
                        jPanelInterpretations.setSelectedTab(view.getInterpsTabDataType());
                        jTabbedPaneSampleData.setSelectedComponent(jPanelInterpretations);
                        break;
                    case CHARTS:
                        if (view.getBlockTemplateID() != null) {
                            jPanelCharts.selectTemplateTab(view.getBlockTemplateID(),
                                    view.getChartTemplateID());
                        }
                        jTabbedPaneSampleData.setSelectedComponent(jPanelCharts);
                    default:
                        break;
                }
                break;
                
            case SAMPLES:
                jTabbedPaneSampleData.setSelectedComponent(jPanelSamples);
                break;
                
            default:
                break;
        }
    }

}
