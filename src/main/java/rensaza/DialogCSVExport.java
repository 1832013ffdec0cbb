/*
 * Swing dialog that collects export options for one well's sample analyses and writes them as a
 * grid file through GridWriter. init fills the combo boxes from db and restores the last options
 * from the pipe-separated CSVOPT string. A chain of handlers (data to export, output format, data
 * columns, Include panel) then keeps radio buttons and checkboxes consistent, unticking any option
 * that becomes disabled. On Save the well's taxon list is filtered by category, group or group set
 * and by the analyses in use, then sorted and handed with the percentage basis to an
 * OccurrenceCollator. A GridBuilderAnalysis lays the collected data out as sample columns, taxa
 * columns or occurrence rows; options are saved and db committed only after the file has been
 * written.
 */
package rensaza;

import com.stratadata.model3.Discipline;
import com.stratadata.model3.taxon.Category;
import com.stratadata.model3.well.sample.SampleType;
import com.stratadata.util.io.FileChooserUtils;

import java.awt.Component;
import java.awt.Cursor;
import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.ListCellRenderer;

import rensaza.io.analysis.GridBuilderAnalysis;
import rensaza.io.analysis.OccurrenceCollator;
import rensaza.io.analysis.OccurrenceCollection;
import rensaza.list.CategoryListCellRenderer;
import rensaza.uiutil.FileOverwriteCheck;
import rensaza.userconnect.SbugsExceptionHandler;
import rensaza.util.UserPrefsHelper;

import model3.Lastval;
import model3.SBdb;
import model3.Sample;
import model3.Smpdtl;
import model3.SynonymScheme;
import model3.Taxon;
import model3.TxGroup;
import model3.TxGroupSet;
import model3.Well;

import util.FilePathUtils;
import util.SBException;
import util.gridwriter.CSVExportOptions;
import util.gridwriter.GridSheet;
import util.gridwriter.GridWriter;
import util.gridwriter.IGridBuilder;

/**
 * Holds the well, discipline and analyst context passed in by the caller. Every export option
 * lives in the Swing components themselves, so each helper below reads component state directly at
 * the moment it runs rather than from a separate options object.
 */
public class DialogCSVExport extends javax.swing.JDialog {

    /**
     * Database handle used to load synonym schemes, groups, sets and categories, to read and write
     * the saved options, and committed after a successful export.
     */
    private final SBdb db;
    /**
     * Well whose taxon list, samples and analyses are exported; its name also becomes the
     * spreadsheet sheet name and the first header line.
     */
    private final Well well;
    /**
     * Passed unchanged to the OccurrenceCollator before collation.
     */
    private final char units;
    /**
     * May be null: hasMultipleSuiteNos and includeAnalysis then accept analyses of every
     * discipline, and the percentage heading reads 'All Disciplines'.
     */
    private final Discipline discID;
    /**
     * A zero for either value means no restriction in includeAnalysis; both are also passed to
     * Well.fillTaxonList whenever a taxon list is built.
     */
    private final int analystID, analyNo;
    /**
     * Analyses chosen by the caller; null means no explicit selection, and filterTaxaFromSamples
     * then leaves the taxon list unfiltered. The same list goes to every OccurrenceCollator
     * collect call.
     */
    private final List<Smpdtl> selectedAnalyses;
    /**
     * Display texts of the sort combo. sortTaxaList, saveDefaults and loadDefaults compare the
     * selected item with these by equals, while the stored codes (STA, SFD, SLD) are independent
     * of the texts, so changing a text does not break saved options.
     */
    private static final String SORTFDO_STRING = "First Downhole Occurrence";
    private static final String SORTLDO_STRING = "Last Downhole Occurrence";
    private static final String SORTALPHA_STRING = "Alphabetic";
    /**
     * Stores the two core-correction checkbox choices, kept apart from the CSVOPT string and read
     * back by setCorrectionCheckboxDefaults.
     */
    private UserPrefsHelper prefs;
    /**
     * Renderer captured in init before any swap to categoryRenderer, so group and group-set lists
     * can switch back to plain rendering.
     */
    private ListCellRenderer defaultComboRenderer;
    /**
     * Shared by both the data combo and the percent-basis combo whenever they list Category
     * objects.
     */
    private final CategoryListCellRenderer categoryRenderer = new CategoryListCellRenderer();

    /**
     * Fields must be assigned and prefs created before initComponents and init run, because init
     * reads db, well and prefs while filling and restoring controls. Throws SQLException when
     * reading the saved options fails.
     */
    public DialogCSVExport(java.awt.Frame parent, boolean modal, SBdb db,
            List<Smpdtl> selectedAnalyses, Well well,
            char units, Discipline discID, int analystID, int analyNo,
            String filename) throws SQLException {
        super(parent, modal);
        this.db = db;
        this.well = well;
        this.units = units;
        this.discID = discID;
        this.analyNo = analyNo;
        this.analystID = analystID;
        this.selectedAnalyses = selectedAnalyses;

        this.prefs = new UserPrefsHelper(db);

        initComponents();
        init(filename);
    }

    /**
     * Order matters: the default renderer is captured before the combos are cleared; loadDefaults
     * runs after the sort and synonym combos are filled so saved items can be matched;
     * enableSampleCorrectionCheckboxes precedes setCorrectionCheckboxDefaults so preferences tick
     * only enabled boxes; outputFileChanged runs last so enabling reflects the file extension
     * after loadDefaults has set checkboxes.
     */
    private void init(String filename) throws SQLException {
        setTitle("Analyses File Export Options");

        jTextFieldFileName.setText(filename);
        this.getRootPane().setDefaultButton(jButtonSave);

        jComboBoxPercentWhich.removeAllItems();
        defaultComboRenderer = jComboBoxWhichData.getRenderer();
        jComboBoxWhichData.removeAllItems(); //for categories, groups or group sets
        jComboBoxSort.removeAllItems();
        // Alphabetic is added first, so it is the selected item unless loadDefaults chooses
        // another sort.
        jComboBoxSort.addItem(SORTALPHA_STRING);
        jComboBoxSort.addItem(SORTFDO_STRING);
        jComboBoxSort.addItem(SORTLDO_STRING);

        jComboBoxSynonymScheme.removeAllItems();
        // A failure loading schemes disables the scheme combo and is only printed; the dialog
        // still opens, and getSynSchID returns 0 if no scheme was added.
        try {
            for (SynonymScheme s : db.getSynSchemes()) {
                jComboBoxSynonymScheme.addItem(s);
            }
        } catch (Exception e) {
            jComboBoxSynonymScheme.setEnabled(false);
            e.printStackTrace();
        }
        // Restores controls from the saved CSVOPT string first; the CSV delimiter panel then
        // applies its own defaults independently of that string.
        loadDefaults();
        jPanelCSVOptions1.setDefaults();
        enableSampleCorrectionCheckboxes();
        setCorrectionCheckboxDefaults();

        outputFileChanged();
    }

    /**
     * Example: for 'out.csv' the delimiter panel is enabled and qualifier comments are ruled out;
     * for 'out.xlsx' the panel is disabled and the comments checkbox is enabled only if Qualifiers
     * is ticked. The extension comparison ignores case.
     */
    private void outputFileChanged() {
        boolean isCSVFile = FilePathUtils.getFileExtension(jTextFieldFileName.getText())
                .equalsIgnoreCase("csv");
        jPanelCSVOptions1.setEnabled(isCSVFile);
        jCheckBoxQualifiersAsComments.setEnabled(!isCSVFile);
        // Runs after the plain setEnabled above so the final state also depends on the Qualifiers
        // checkbox, and a box that ends up disabled is unticked.
        updateAddQualifiersAsCommentsCheckboxEnabled();
    }

    /**
     * Refills jComboBoxWhichData for the chosen scope: Discipline leaves it disabled and empty,
     * Group lists groups in their natural order, Group set lists db's sorted sets, Category lists
     * categories. The Group column option is enabled only for Group set scope. It ends by
     * reconciling the column choice, since that option may just have been disabled.
     */
    private void radioButtonDataToExportChanged() {
        jComboBoxWhichData.setEnabled(jRadioButtonDisc.isSelected() == false);
        jRadioButtonByGroup.setEnabled(jRadioButtonSet.isSelected());

        jComboBoxWhichData.removeAllItems();
        // The category renderer is used only when the combo actually holds Category items; any
        // other state restores the captured default renderer.
        jComboBoxWhichData.setRenderer(jComboBoxWhichData.isEnabled()
                && jRadioButtonCategory.isSelected() ? categoryRenderer : defaultComboRenderer);

        if (jComboBoxWhichData.isEnabled()) {
            try {
                if (jRadioButtonGroup.isSelected()) {
                    // Copied into a LinkedList before sorting, so the collection returned by db is
                    // not reordered by Collections.sort.
                    List<TxGroup> groups = new LinkedList<TxGroup>(db.getTxGroups());
                    Collections.sort(groups);

                    for (TxGroup group : groups) {
                        jComboBoxWhichData.addItem(group);
                    }
                } else if (jRadioButtonSet.isSelected()) {
                    for (TxGroupSet set : db.getTxGroupSetsSorted()) {
                        jComboBoxWhichData.addItem(set);
                    }
                } else //Category selected
                {
                    db.getCategoryService().getCategoryList()
                            .stream().forEach(cat -> {
                                jComboBoxWhichData.addItem(cat);
                            });
                }
            } catch (SQLException e) {
                SbugsExceptionHandler.showStackError(e);
            }
        }
        updateDataColumnsSelection();
    }

    /**
     * setPercentOptions must come first: it re-enables Individual taxa, and the richness and
     * reworking check below then disables it again, so swapping the order would leave Individual
     * enabled for those formats. The totals checkbox is enabled only for percentage output.
     */
    private void radioButtonOutputDataFormatChanged() {
        boolean percentSelected = jRadioButtonPercent.isSelected();
        setPercentOptions(percentSelected);

        jCheckBoxShowTotals.setEnabled(percentSelected);

        //Individual taxa not available for richness or reworking
        if (jRadioButtonRichness.isSelected() || jRadioButtonPercentRw.isSelected()) {
            jRadioButtonIndividual.setEnabled(false);
        }

        //Total not available for semi-quantitative output
        jRadioButtonTotal.setEnabled(jRadioButtonSemiQuant.isSelected() == false);

        updateDataColumnsSelection();
    }

    /**
     * Moves a selection off a disabled column option. Trace: scope switched from Group set to
     * Group while Group columns and Richness are chosen: Group is disabled so Individual is
     * selected, Individual is disabled for Richness so Total is selected, and Total stays because
     * Richness is not semi-quantitative. The dependent checkboxes are updated afterwards.
     */
    private void updateDataColumnsSelection() {
        if (jRadioButtonByGroup.isSelected() && !jRadioButtonByGroup.isEnabled()) {
            jRadioButtonByGroup.setSelected(false);
            jRadioButtonIndividual.setSelected(true);
        }
        if (jRadioButtonIndividual.isSelected() && !jRadioButtonIndividual.isEnabled()) {
            jRadioButtonIndividual.setSelected(false);
            jRadioButtonTotal.setSelected(true);
        }
        //If Total is no longer available, fall back to Individual
        if (jRadioButtonTotal.isSelected() && !jRadioButtonTotal.isEnabled() && jRadioButtonIndividual.isEnabled()) {
            jRadioButtonTotal.setSelected(false);
            jRadioButtonIndividual.setSelected(true);
        }
        radioButtonDataColumnsChanged();
    }

    /**
     * Taxon-level options (qualifiers, qualifier comments, author, synonymy, species codes,
     * questionable taxa) apply only to Individual columns; Group and Total disable them, and
     * uncheckDisabledIncludeOptions then clears their ticks so no option the user cannot change
     * reaches the export.
     */
    private void radioButtonDataColumnsChanged() {
        boolean individualSelected = jRadioButtonIndividual.isSelected();
        jCheckBoxQual.setEnabled(individualSelected);
        jCheckBoxQualifiersAsComments.setEnabled(individualSelected);
        jCheckBoxUseAuthor.setEnabled(individualSelected);
        jCheckBoxSynonymy.setEnabled(individualSelected);
        jCheckBoxAlphaCodes.setEnabled(individualSelected);
        jCheckBoxSeparateQuestionableTaxa.setEnabled(individualSelected);

        //Group info in titles only applies to individual taxa of a group set
        if (individualSelected) {
            if (jRadioButtonSet.isSelected()) {
                jCheckBoxIncludeGroupInfo.setEnabled(true);
            } else {
                jCheckBoxIncludeGroupInfo.setEnabled(false);
            }
        } else {
            jCheckBoxIncludeGroupInfo.setEnabled(false);
        }
        uncheckDisabledIncludeOptions();
    }

    /**
     * Unchecks every checkbox in the Include panel that is disabled.
     */
    private void uncheckDisabledIncludeOptions() {
        // Only direct children of the Include panel are scanned; a checkbox placed inside a nested
        // sub-panel there would not be cleared.
        for (Component c : jPanel5.getComponents()) {
            if (c instanceof JCheckBox cb) {
                if (!cb.isEnabled() && cb.isSelected()) {
                    cb.setSelected(false);
                }
            }
        }
    }

    /**
     * Add qualifiers as comments needs Qualifiers ticked and a non-CSV file; for example,
     * Qualifiers ticked with 'data.CSV' still disables and unticks it, because the extension check
     * ignores case.
     */
    private void updateAddQualifiersAsCommentsCheckboxEnabled() {
        boolean enabled = jCheckBoxQual.isSelected();
        enabled = enabled && !FilePathUtils.getFileExtension(jTextFieldFileName.getText())
                .equalsIgnoreCase("csv");
        setCheckboxEnabled(jCheckBoxQualifiersAsComments, enabled);
    }

    /**
     * Builds the component tree and GroupLayouts and wires each radio button, checkbox and button
     * to the handler methods below. Placeholder combo models set here are replaced in init, and no
     * component here has an initial selection, so enabling rules take effect only once init and
     * loadDefaults run.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

    // The five button groups make each radio set mutually exclusive. Save refuses to run while the
    // data, column, row or format group has no selection, and checks the percent-basis group only
    // when Quantitative % is chosen.
    buttonGroupData = new javax.swing.ButtonGroup();
    buttonGroupCols = new javax.swing.ButtonGroup();
    buttonGroupRowPref = new javax.swing.ButtonGroup();
    buttonGroupFormat = new javax.swing.ButtonGroup();
    buttonGroupQuant = new javax.swing.ButtonGroup();
    jLabel1 = new javax.swing.JLabel();
    jTextFieldFileName = new javax.swing.JTextField();
    jButtonSelectFile = new javax.swing.JButton();
    jPanel1 = new javax.swing.JPanel();
    jRadioButtonDisc = new javax.swing.JRadioButton();
    jRadioButtonCategory = new javax.swing.JRadioButton();
    jComboBoxWhichData = new javax.swing.JComboBox();
    jRadioButtonGroup = new javax.swing.JRadioButton();
    jRadioButtonSet = new javax.swing.JRadioButton();
    jCheckBoxSubCategories = new javax.swing.JCheckBox();
    jCheckBoxPrepared = new javax.swing.JCheckBox();
    jPanel2 = new javax.swing.JPanel();
    jRadioButtonIndividual = new javax.swing.JRadioButton();
    jRadioButtonByGroup = new javax.swing.JRadioButton();
    jRadioButtonTotal = new javax.swing.JRadioButton();
    jPanel3 = new javax.swing.JPanel();
    jRadioButtonSampleRows = new javax.swing.JRadioButton();
    jRadioButtonRowTaxa = new javax.swing.JRadioButton();
    jRadioButtonOccurrenceRows = new javax.swing.JRadioButton();
    jCheckBoxCombineAnalyses = new javax.swing.JCheckBox();
    jPanel4 = new javax.swing.JPanel();
    jRadioButtonQuant = new javax.swing.JRadioButton();
    jRadioButtonPercent = new javax.swing.JRadioButton();
    jRadioButtonSemiQuant = new javax.swing.JRadioButton();
    jRadioButtonRichness = new javax.swing.JRadioButton();
    jLabel2 = new javax.swing.JLabel();
    jComboBoxSort = new javax.swing.JComboBox();
    jPanel6 = new javax.swing.JPanel();
    jRadioButtonPercentDisc = new javax.swing.JRadioButton();
    jRadioButtonPercentCategory = new javax.swing.JRadioButton();
    jRadioButtonPercentGroup = new javax.swing.JRadioButton();
    jRadioButtonPercentSet = new javax.swing.JRadioButton();
    jComboBoxPercentWhich = new javax.swing.JComboBox();
    jRadioButtonPercentRw = new javax.swing.JRadioButton();
    jButtonCancel = new javax.swing.JButton();
    jButtonSave = new javax.swing.JButton();
    jButtonHelp = new javax.swing.JButton();
    jPanel5 = new javax.swing.JPanel();
    jCheckBoxUseAuthor = new javax.swing.JCheckBox();
    jCheckBoxShowTotals = new javax.swing.JCheckBox();
    jCheckBoxIncludeGroupInfo = new javax.swing.JCheckBox();
    jCheckBoxQual = new javax.swing.JCheckBox();
    jCheckBoxDepthRange = new javax.swing.JCheckBox();
    jCheckBoxTextLabel = new javax.swing.JCheckBox();
    jCheckBoxAnalyst = new javax.swing.JCheckBox();
    jCheckBoxSampleType = new javax.swing.JCheckBox();
    jCheckBoxAnalyStatus = new javax.swing.JCheckBox();
    jCheckBoxAlphaCodes = new javax.swing.JCheckBox();
    jCheckBoxSynonymy = new javax.swing.JCheckBox();
    jLabel3 = new javax.swing.JLabel();
    jComboBoxSynonymScheme = new javax.swing.JComboBox();
    jCheckBoxQualifiersAsComments = new javax.swing.JCheckBox();
    jCheckBoxSeparateQuestionableTaxa = new javax.swing.JCheckBox();
    jPanel7 = new javax.swing.JPanel();
    jPanelCSVOptions1 = new rensaza.io.JPanelCSVOptions();
    jPanel8 = new javax.swing.JPanel();
    jCheckBoxUseCoreCorrections = new javax.swing.JCheckBox();
    jCheckBoxUseCuttingCorrections = new javax.swing.JCheckBox();

    // Closing the window disposes the dialog, as the Close button does, without saving options.
    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

    jLabel1.setText("File:");

    // The path cannot be typed; it changes only through the file chooser button, which also
    // re-runs outputFileChanged.
    jTextFieldFileName.setEditable(false);
    jTextFieldFileName.setBackground(new java.awt.Color(255, 255, 204));

    jButtonSelectFile.setText("...");
    jButtonSelectFile.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        jButtonSelectFileActionPerformed(evt);
      }
    });

    jPanel1.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Data to export", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, javax.swing.UIManager.getFont("TitledBorder.font"), javax.swing.UIManager.getColor("TitledBorder.titleColor"))); // NOI18N
    jPanel1.setFont(jPanel1.getFont());

    // Discipline scope exports every taxon of the discipline, since Save skips scope filtering for
    // it.
    buttonGroupData.add(jRadioButtonDisc);
    jRadioButtonDisc.setText("Discipline");
    jRadioButtonDisc.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        jRadioButtonDiscActionPerformed(evt);
      }
    });

    buttonGroupData.add(jRadioButtonCategory);
    jRadioButtonCategory.setText("Category:");
    jRadioButtonCategory.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        jRadioButtonCategoryActionPerformed(evt);
      }
    });

    // Placeholder items; init clears them and radioButtonDataToExportChanged refills the combo for
    // the chosen scope.
    jComboBoxWhichData.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));

    buttonGroupData.add(jRadioButtonGroup);
    jRadioButtonGroup.setText("Group:");
    jRadioButtonGroup.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        jRadioButtonGroupActionPerformed(evt);
      }
    });

    buttonGroupData.add(jRadioButtonSet);
    jRadioButtonSet.setText("Group set:");
    jRadioButtonSet.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        jRadioButtonSetActionPerformed(evt);
      }
    });

    // Read only at Save time for Category scope, where it switches filterTaxa from exact to prefix
    // mnemonic matching.
    jCheckBoxSubCategories.setText("Include sub-category taxa");

    // Passed inverted to the collator as its hide-prepared flag and also consulted by
    // includeAnalysis.
    jCheckBoxPrepared.setText("Include 'Prepared' analyses");

    org.jdesktop.layout.GroupLayout jPanel1Layout = new org.jdesktop.layout.GroupLayout(jPanel1);
    jPanel1.setLayout(jPanel1Layout);
    jPanel1Layout.setHorizontalGroup(
      jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
      .add(jPanel1Layout.createSequentialGroup()
        .addContainerGap()
        .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
          .add(jRadioButtonDisc)
          .add(jPanel1Layout.createSequentialGroup()
            .add(jRadioButtonGroup)
            .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
            .add(jRadioButtonSet)
            .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
            .add(jRadioButtonCategory))
          .add(jPanel1Layout.createSequentialGroup()
            .add(21, 21, 21)
            .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
              .add(jCheckBoxSubCategories, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 184, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
              .add(jComboBoxWhichData, 0, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
          .add(jCheckBoxPrepared))
        .add(29, 29, 29))
    );
    jPanel1Layout.setVerticalGroup(
      jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
      .add(jPanel1Layout.createSequentialGroup()
        .addContainerGap()
        .add(jRadioButtonDisc)
        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
        .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
          .add(jRadioButtonGroup)
          .add(jRadioButtonSet)
          .add(jRadioButtonCategory))
        .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
        .add(jComboBoxWhichData, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
        .add(jCheckBoxSubCategories, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 30, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        .add(jCheckBoxPrepared)
        .addContainerGap())
    );

    jPanel2.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Data columns", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, javax.swing.UIManager.getFont("TitledBorder.font"), javax.swing.UIManager.getColor("TitledBorder.titleColor"))); // NOI18N
    jPanel2.setFont(jPanel2.getFont());

    // Column choice: Individual taxa, Group (needs Group set scope) or Total (not for
    // semi-quantitative output); updateDataColumnsSelection moves off whichever becomes disabled.
    buttonGroupCols.add(jRadioButtonIndividual);
    jRadioButtonIndividual.setText("Individual taxa");
    jRadioButtonIndividual.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        jRadioButtonIndividualActionPerformed(evt);
      }
    });

    buttonGroupCols.add(jRadioButtonByGroup);
    jRadioButtonByGroup.setText("Group");
    jRadioButtonByGroup.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        jRadioButtonByGroupActionPerformed(evt);
      }
    });

    buttonGroupCols.add(jRadioButtonTotal);
    jRadioButtonTotal.setText("Total");
    jRadioButtonTotal.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        jRadioButtonTotalActionPerformed(evt);
      }
    });

    org.jdesktop.layout.GroupLayout jPanel2Layout = new org.jdesktop.layout.GroupLayout(jPanel2);
    jPanel2.setLayout(jPanel2Layout);
    jPanel2Layout.setHorizontalGroup(
      jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
      .add(jPanel2Layout.createSequentialGroup()
        .addContainerGap()
        .add(jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
          .add(jRadioButtonIndividual)
          .add(jRadioButtonByGroup)
          .add(jRadioButtonTotal))
        .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
    );
    jPanel2Layout.setVerticalGroup(
      jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
      .add(jPanel2Layout.createSequentialGroup()
        .add(jRadioButtonIndividual)
        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
        .add(jRadioButtonByGroup)
        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
        .add(jRadioButtonTotal)
        .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
    );

    jPanel3.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Column and row preference", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, javax.swing.UIManager.getFont("TitledBorder.font"), javax.swing.UIManager.getColor("TitledBorder.titleColor"))); // NOI18N
    jPanel3.setFont(jPanel3.getFont());

    // The row layout decides which GridBuilderAnalysis build method Save calls.
    buttonGroupRowPref.add(jRadioButtonSampleRows);
    jRadioButtonSampleRows.setText("Matrix - samples are columns");

    buttonGroupRowPref.add(jRadioButtonRowTaxa);
    jRadioButtonRowTaxa.setText("Matrix - taxa/titles are columns");
    // An ItemListener, unlike the ActionListeners elsewhere, also fires on programmatic
    // setSelected and on deselection, so restoring options or picking another layout updates the
    // Combine analyses checkbox.
    jRadioButtonRowTaxa.addItemListener(new java.awt.event.ItemListener() {
      public void itemStateChanged(java.awt.event.ItemEvent evt) {
        jRadioButtonRowTaxaItemStateChanged(evt);
      }
    });

    buttonGroupRowPref.add(jRadioButtonOccurrenceRows);
    jRadioButtonOccurrenceRows.setText("Occurrences on separate rows");

    // Its enabled state follows the taxa-columns layout through the item listener above.
    jCheckBoxCombineAnalyses.setText("Combine sample analyses on same rows");

    org.jdesktop.layout.GroupLayout jPanel3Layout = new org.jdesktop.layout.GroupLayout(jPanel3);
    jPanel3.setLayout(jPanel3Layout);
    jPanel3Layout.setHorizontalGroup(
      jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
      .add(jPanel3Layout.createSequentialGroup()
        .addContainerGap()
        .add(jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
          .add(jRadioButtonOccurrenceRows)
          .add(jRadioButtonRowTaxa)
          .add(jRadioButtonSampleRows)
          .add(jCheckBoxCombineAnalyses))
        .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
    );
    jPanel3Layout.setVerticalGroup(
      jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
      .add(jPanel3Layout.createSequentialGroup()
        .add(jRadioButtonRowTaxa)
        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
        .add(jCheckBoxCombineAnalyses)
        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        .add(jRadioButtonSampleRows)
        .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
        .add(jRadioButtonOccurrenceRows)
        .addContainerGap())
    );

    jPanel4.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Output data format", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, javax.swing.UIManager.getFont("TitledBorder.font"), javax.swing.UIManager.getColor("TitledBorder.titleColor"))); // NOI18N
    jPanel4.setFont(jPanel4.getFont());

    // Five output formats, counting % Reworking which joins this group further down; every format
    // radio routes to radioButtonOutputDataFormatChanged.
    buttonGroupFormat.add(jRadioButtonQuant);
    jRadioButtonQuant.setText("Quantitative - absolute abundance");
    jRadioButtonQuant.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        jRadioButtonQuantActionPerformed(evt);
      }
    });

    buttonGroupFormat.add(jRadioButtonPercent);
    jRadioButtonPercent.setText("Quantitative - % of:");
    jRadioButtonPercent.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        jRadioButtonPercentActionPerformed(evt);
      }
    });

    buttonGroupFormat.add(jRadioButtonSemiQuant);
    jRadioButtonSemiQuant.setText("Semi-quantitative");
    jRadioButtonSemiQuant.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        jRadioButtonSemiQuantActionPerformed(evt);
      }
    });

    buttonGroupFormat.add(jRadioButtonRichness);
    jRadioButtonRichness.setText("Richness");
    jRadioButtonRichness.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        jRadioButtonRichnessActionPerformed(evt);
      }
    });

    jLabel2.setText("Sort order:");

    // Placeholder; init replaces it with the three sort strings.
    jComboBoxSort.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "First DownHole Occurrence", "Last Downhole Occurrence" }));

    // This bordered panel groups the percentage-basis controls inside the format panel;
    // setPercentOptions enables them only for Quantitative %.
    jPanel6.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(204, 204, 204)));

    // Percentage basis: Discipline needs no combo item, while Category, Group and Group set each
    // refill jComboBoxPercentWhich through their own handler.
    buttonGroupQuant.add(jRadioButtonPercentDisc);
    jRadioButtonPercentDisc.setText("Discipline");
    jRadioButtonPercentDisc.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        jRadioButtonPercentDiscActionPerformed(evt);
      }
    });

    buttonGroupQuant.add(jRadioButtonPercentCategory);
    jRadioButtonPercentCategory.setText("Category:");
    jRadioButtonPercentCategory.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        jRadioButtonPercentCategoryActionPerformed(evt);
      }
    });

    buttonGroupQuant.add(jRadioButtonPercentGroup);
    jRadioButtonPercentGroup.setText("Group:");
    jRadioButtonPercentGroup.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        jRadioButtonPercentGroupActionPerformed(evt);
      }
    });

    buttonGroupQuant.add(jRadioButtonPercentSet);
    jRadioButtonPercentSet.setText("Group set:");
    jRadioButtonPercentSet.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        jRadioButtonPercentSetActionPerformed(evt);
      }
    });

    jComboBoxPercentWhich.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));

    org.jdesktop.layout.GroupLayout jPanel6Layout = new org.jdesktop.layout.GroupLayout(jPanel6);
    jPanel6.setLayout(jPanel6Layout);
    jPanel6Layout.setHorizontalGroup(
      jPanel6Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
      .add(jPanel6Layout.createSequentialGroup()
        .addContainerGap()
        .add(jPanel6Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
          .add(jRadioButtonPercentDisc)
          .add(jPanel6Layout.createSequentialGroup()
            .add(jRadioButtonPercentGroup)
            .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
            .add(jRadioButtonPercentSet)
            .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
            .add(jRadioButtonPercentCategory)))
        .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
      .add(org.jdesktop.layout.GroupLayout.TRAILING, jPanel6Layout.createSequentialGroup()
        .add(19, 19, 19)
        .add(jComboBoxPercentWhich, 0, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        .add(18, 18, 18))
    );
    jPanel6Layout.setVerticalGroup(
      jPanel6Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
      .add(jPanel6Layout.createSequentialGroup()
        .add(4, 4, 4)
        .add(jRadioButtonPercentDisc)
        .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
        .add(jPanel6Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
          .add(jRadioButtonPercentGroup)
          .add(jRadioButtonPercentCategory)
          .add(jRadioButtonPercentSet))
        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
        .add(jComboBoxPercentWhich, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
        .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
    );

    // Added to buttonGroupFormat, not buttonGroupQuant, so it is an output format even though it
    // is laid out below the percent-basis panel.
    buttonGroupFormat.add(jRadioButtonPercentRw);
    jRadioButtonPercentRw.setText("% Reworking");
    jRadioButtonPercentRw.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        jRadioButtonPercentRwActionPerformed(evt);
      }
    });

    org.jdesktop.layout.GroupLayout jPanel4Layout = new org.jdesktop.layout.GroupLayout(jPanel4);
    jPanel4.setLayout(jPanel4Layout);
    jPanel4Layout.setHorizontalGroup(
      jPanel4Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
      .add(jPanel4Layout.createSequentialGroup()
        .addContainerGap()
        .add(jPanel4Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
          .add(jRadioButtonQuant)
          .add(jRadioButtonPercent)
          .add(jRadioButtonSemiQuant)
          .add(jComboBoxSort, 0, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
          .add(jLabel2)
          .add(jRadioButtonRichness)
          .add(jRadioButtonPercentRw)
          .add(org.jdesktop.layout.GroupLayout.TRAILING, jPanel6, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        .addContainerGap())
    );
    jPanel4Layout.setVerticalGroup(
      jPanel4Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
      .add(jPanel4Layout.createSequentialGroup()
        .addContainerGap()
        .add(jRadioButtonQuant)
        .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
        .add(jRadioButtonPercent)
        .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
        .add(jPanel6, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
        .add(18, 18, 18)
        .add(jRadioButtonSemiQuant)
        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
        .add(jRadioButtonRichness)
        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
        .add(jRadioButtonPercentRw)
        .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
        .add(jLabel2)
        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
        .add(jComboBoxSort, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
        .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
    );

    // Labelled Close; it only disposes the dialog, so the options are not saved.
    jButtonCancel.setText("Close");
    jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        jButtonCancelActionPerformed(evt);
      }
    });

    // Made the root pane's default button in init, so pressing Enter triggers Save.
    jButtonSave.setText("Save");
    jButtonSave.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        jButtonSaveActionPerformed(evt);
      }
    });

    jButtonHelp.setText("Help");
    jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        jButtonHelpActionPerformed(evt);
      }
    });

    // Include panel: each checkbox placed directly in it is unticked by
    // uncheckDisabledIncludeOptions whenever it is disabled.
    jPanel5.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Include", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, javax.swing.UIManager.getFont("TitledBorder.font"), javax.swing.UIManager.getColor("TitledBorder.titleColor"))); // NOI18N
    jPanel5.setFont(jPanel5.getFont());

    jCheckBoxUseAuthor.setText("Author and year in taxon name");

    jCheckBoxShowTotals.setText("Total count column when outputting % data");

    jCheckBoxIncludeGroupInfo.setText("Group and set name in titles");

    // Toggling it re-evaluates whether Add qualifiers as comments may stay enabled.
    jCheckBoxQual.setText("Qualifiers (Rw, Cv, ?)");
    jCheckBoxQual.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        jCheckBoxQualActionPerformed(evt);
      }
    });

    jCheckBoxDepthRange.setText("Sample depth range");

    jCheckBoxTextLabel.setText("Sample label");

    jCheckBoxAnalyst.setText("Analyst");

    jCheckBoxSampleType.setText("Sample type");

    jCheckBoxAnalyStatus.setText("Sample status (Prepared/Barren/Analysed)");

    jCheckBoxAlphaCodes.setText("Species codes");

    jCheckBoxSynonymy.setText("Switch synonyms to preferred terms");

    jLabel3.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
    jLabel3.setText("Synonym Scheme:");

    // Placeholder; init replaces it with db's synonym schemes.
    jComboBoxSynonymScheme.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
    jComboBoxSynonymScheme.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        jComboBoxSynonymSchemeActionPerformed(evt);
      }
    });

    jCheckBoxQualifiersAsComments.setText("Add qualifiers as comments");

    jCheckBoxSeparateQuestionableTaxa.setText("Separate Questionable Taxa");

    org.jdesktop.layout.GroupLayout jPanel5Layout = new org.jdesktop.layout.GroupLayout(jPanel5);
    jPanel5.setLayout(jPanel5Layout);
    jPanel5Layout.setHorizontalGroup(
      jPanel5Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
      .add(jPanel5Layout.createSequentialGroup()
        .addContainerGap()
        .add(jPanel5Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
          .add(jPanel5Layout.createSequentialGroup()
            .add(21, 21, 21)
            .add(jCheckBoxQualifiersAsComments))
          .add(jPanel5Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
            .add(jCheckBoxShowTotals, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(jCheckBoxUseAuthor, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(jCheckBoxIncludeGroupInfo, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(jCheckBoxAlphaCodes, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(jCheckBoxQual, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(jCheckBoxDepthRange, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(jCheckBoxTextLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(jCheckBoxSampleType, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(jCheckBoxAnalyst, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(jCheckBoxAnalyStatus, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(jCheckBoxSynonymy, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, jCheckBoxSeparateQuestionableTaxa, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
          .add(jPanel5Layout.createSequentialGroup()
            .add(jLabel3)
            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
            .add(jComboBoxSynonymScheme, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 150, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
        .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
    );
    jPanel5Layout.setVerticalGroup(
      jPanel5Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
      .add(jPanel5Layout.createSequentialGroup()
        .add(jCheckBoxUseAuthor)
        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
        .add(jCheckBoxSynonymy)
        .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
        .add(jPanel5Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
          .add(jComboBoxSynonymScheme, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
          .add(jLabel3))
        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
        .add(jCheckBoxAlphaCodes)
        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
        .add(jCheckBoxShowTotals)
        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
        .add(jCheckBoxIncludeGroupInfo)
        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
        .add(jCheckBoxQual)
        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
        .add(jCheckBoxQualifiersAsComments)
        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
        .add(jCheckBoxDepthRange)
        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
        .add(jCheckBoxTextLabel)
        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
        .add(jCheckBoxSampleType)
        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
        .add(jCheckBoxAnalyst)
        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
        .add(jCheckBoxAnalyStatus)
        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        .add(jCheckBoxSeparateQuestionableTaxa))
    );

    // Hosts the CSV delimiter panel, which outputFileChanged enables only for .csv output.
    jPanel7.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Delimiters", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, javax.swing.UIManager.getFont("TitledBorder.font"), javax.swing.UIManager.getColor("TitledBorder.titleColor"))); // NOI18N
    jPanel7.setFont(jPanel7.getFont());

    org.jdesktop.layout.GroupLayout jPanel7Layout = new org.jdesktop.layout.GroupLayout(jPanel7);
    jPanel7.setLayout(jPanel7Layout);
    jPanel7Layout.setHorizontalGroup(
      jPanel7Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
      .add(org.jdesktop.layout.GroupLayout.TRAILING, jPanel7Layout.createSequentialGroup()
        .add(jPanelCSVOptions1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
        .add(0, 0, Short.MAX_VALUE))
    );
    jPanel7Layout.setVerticalGroup(
      jPanel7Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
      .add(jPanel7Layout.createSequentialGroup()
        .add(jPanelCSVOptions1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
        .add(0, 0, Short.MAX_VALUE))
    );

    // These checkboxes take their defaults from prefs, not the CSVOPT string, and each is enabled
    // only if the well has samples of that type.
    jPanel8.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Core-corrected depth", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, javax.swing.UIManager.getFont("TitledBorder.font"), javax.swing.UIManager.getColor("TitledBorder.titleColor"))); // NOI18N

    jCheckBoxUseCoreCorrections.setText("Output core-corrected depths for core samples");

    jCheckBoxUseCuttingCorrections.setText("Output core-corrected depths for cutting samples");

    org.jdesktop.layout.GroupLayout jPanel8Layout = new org.jdesktop.layout.GroupLayout(jPanel8);
    jPanel8.setLayout(jPanel8Layout);
    jPanel8Layout.setHorizontalGroup(
      jPanel8Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
      .add(jPanel8Layout.createSequentialGroup()
        .addContainerGap()
        .add(jPanel8Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
          .add(jCheckBoxUseCoreCorrections)
          .add(jCheckBoxUseCuttingCorrections))
        .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
    );
    jPanel8Layout.setVerticalGroup(
      jPanel8Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
      .add(jPanel8Layout.createSequentialGroup()
        .add(jCheckBoxUseCoreCorrections)
        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
        .add(jCheckBoxUseCuttingCorrections)
        .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
    );

    org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
    getContentPane().setLayout(layout);
    layout.setHorizontalGroup(
      layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
      .add(layout.createSequentialGroup()
        .addContainerGap()
        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
          .add(layout.createSequentialGroup()
            .add(jLabel1)
            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
            .add(jTextFieldFileName, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 1, Short.MAX_VALUE)
            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
            .add(jButtonSelectFile, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 30, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
          .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
            .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
              .add(jPanel1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
              .add(jPanel4, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
              .add(jPanel8, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
            .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
              .add(jPanel5, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
              .add(layout.createSequentialGroup()
                .add(0, 0, Short.MAX_VALUE)
                .add(jButtonSave)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jButtonHelp)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jButtonCancel))
              .add(jPanel3, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
              .add(org.jdesktop.layout.GroupLayout.LEADING, layout.createSequentialGroup()
                .add(jPanel2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jPanel7, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))))
        .addContainerGap())
    );

    // Save, Help and Close share one width.
    layout.linkSize(new java.awt.Component[] {jButtonCancel, jButtonHelp, jButtonSave}, org.jdesktop.layout.GroupLayout.HORIZONTAL);

    layout.setVerticalGroup(
      layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
      .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
        .addContainerGap()
        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
          .add(jLabel1)
          .add(jTextFieldFileName, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
          .add(jButtonSelectFile))
        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
          .add(layout.createSequentialGroup()
            .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
              .add(jPanel2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 103, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
              .add(jPanel7, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
            .add(jPanel3, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
            .add(jPanel5, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
          .add(layout.createSequentialGroup()
            .add(jPanel1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
            .add(jPanel4, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
            .add(jPanel8, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
          .add(jButtonCancel)
          .add(jButtonHelp)
          .add(jButtonSave))
        .addContainerGap())
    );

    // Sizes the dialog to the preferred sizes of the layout above; init later changes combo
    // contents without packing again.
    pack();
  }// </editor-fold>//GEN-END:initComponents

    /**
     * Opens the help page for this dialog through the main frame.
     */
    private void jButtonHelpActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonHelpActionPerformed
        FrameRensaza.openHelp("dialogcsvexportoptions.html");
    }//GEN-LAST:event_jButtonHelpActionPerformed

    /**
     * The four scope radios delegate to one refill routine, so every scope change rebuilds the
     * data combo and reconciles the column options.
     */
    private void jRadioButtonDiscActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jRadioButtonDiscActionPerformed
        radioButtonDataToExportChanged();
    }//GEN-LAST:event_jRadioButtonDiscActionPerformed

    private void jRadioButtonGroupActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jRadioButtonGroupActionPerformed
        radioButtonDataToExportChanged();
    }//GEN-LAST:event_jRadioButtonGroupActionPerformed

    private void jRadioButtonSetActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jRadioButtonSetActionPerformed
        radioButtonDataToExportChanged();
    }//GEN-LAST:event_jRadioButtonSetActionPerformed

    private void jRadioButtonCategoryActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jRadioButtonCategoryActionPerformed
        radioButtonDataToExportChanged();
    }//GEN-LAST:event_jRadioButtonCategoryActionPerformed

    /**
     * A discipline basis needs no item, so the combo is emptied and disabled, and saveDefaults
     * then stores '---' for the percent item.
     */
    private void jRadioButtonPercentDiscActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jRadioButtonPercentDiscActionPerformed
        jComboBoxPercentWhich.removeAllItems();
        jComboBoxPercentWhich.setEnabled(false);
    }//GEN-LAST:event_jRadioButtonPercentDiscActionPerformed

    /**
     * Only RuntimeException is caught here; the error is shown to the user and the combo may stay
     * partly filled.
     */
    private void jRadioButtonPercentCategoryActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jRadioButtonPercentCategoryActionPerformed
        jComboBoxPercentWhich.removeAllItems();
        jComboBoxPercentWhich.setEnabled(true);
        jComboBoxPercentWhich.setRenderer(categoryRenderer);
        try {
            db.getCategoryService().getCategoryList()
                    .forEach(cat -> {
                        jComboBoxPercentWhich.addItem(cat);
                    });
        } catch (RuntimeException e) {
            SbugsExceptionHandler.showStackError(e);
        }
    }//GEN-LAST:event_jRadioButtonPercentCategoryActionPerformed

    /**
     * Groups are copied and sorted by natural order, as in the data-scope combo, so both lists
     * present groups in the same order.
     */
    private void jRadioButtonPercentGroupActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jRadioButtonPercentGroupActionPerformed
        try {
            jComboBoxPercentWhich.removeAllItems();
            jComboBoxPercentWhich.setEnabled(true);
            jComboBoxPercentWhich.setRenderer(defaultComboRenderer);

            List<TxGroup> groups = new LinkedList<TxGroup>(db.getTxGroups());
            Collections.sort(groups);

            for (TxGroup group : groups) {
                jComboBoxPercentWhich.addItem(group);
            }
        } catch (SQLException sql) {
            SbugsExceptionHandler.showStackError(sql);
        }
    }//GEN-LAST:event_jRadioButtonPercentGroupActionPerformed

    /**
     * Sets arrive already sorted from db; the default renderer replaces any category renderer left
     * from an earlier basis choice.
     */
    private void jRadioButtonPercentSetActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jRadioButtonPercentSetActionPerformed
        try {
            jComboBoxPercentWhich.removeAllItems();
            jComboBoxPercentWhich.setEnabled(true);
            jComboBoxPercentWhich.setRenderer(defaultComboRenderer);

            for (TxGroupSet set : db.getTxGroupSetsSorted()) {
                this.jComboBoxPercentWhich.addItem(set);
            }
        } catch (SQLException sql) {
            SbugsExceptionHandler.showStackError(sql);
        }
    }//GEN-LAST:event_jRadioButtonPercentSetActionPerformed

    /**
     * All five format radios share radioButtonOutputDataFormatChanged, so format enabling rules
     * live in one place.
     */
    private void jRadioButtonPercentActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jRadioButtonPercentActionPerformed
        radioButtonOutputDataFormatChanged();
    }//GEN-LAST:event_jRadioButtonPercentActionPerformed

    private void jRadioButtonRichnessActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jRadioButtonRichnessActionPerformed
        radioButtonOutputDataFormatChanged();
    }//GEN-LAST:event_jRadioButtonRichnessActionPerformed

    /**
     * Column radios update the dependent checkboxes directly without the fallback step, since
     * Swing lets a user click only an enabled button.
     */
    private void jRadioButtonByGroupActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jRadioButtonByGroupActionPerformed
        radioButtonDataColumnsChanged();
    }//GEN-LAST:event_jRadioButtonByGroupActionPerformed

    private void jRadioButtonIndividualActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jRadioButtonIndividualActionPerformed
        radioButtonDataColumnsChanged();
    }//GEN-LAST:event_jRadioButtonIndividualActionPerformed

    private void jRadioButtonSemiQuantActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jRadioButtonSemiQuantActionPerformed
        radioButtonOutputDataFormatChanged();
    }//GEN-LAST:event_jRadioButtonSemiQuantActionPerformed

    private void jRadioButtonQuantActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jRadioButtonQuantActionPerformed
        radioButtonOutputDataFormatChanged();
    }//GEN-LAST:event_jRadioButtonQuantActionPerformed

    /**
     * Checks that each required radio group has a selection, then builds the taxon list, the
     * percentage basis and the writer, asks about overwriting, collates, lays out and writes the
     * grid. Any IO, SB, SQL or runtime failure is shown in a dialog and the options are then
     * neither saved nor committed.
     */
    private void jButtonSaveActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonSaveActionPerformed
        //If there is a problem advise the user and cease further processing
        if (buttonGroupData.getSelection() == null) {
            JOptionPane.showMessageDialog(this, "Select discipline/category/group/group set", "Warning", JOptionPane.WARNING_MESSAGE);
            return;
        }
        if (buttonGroupCols.getSelection() == null) {
            JOptionPane.showMessageDialog(this, "Select individual/total", "Warning", JOptionPane.WARNING_MESSAGE);
            return;
        }
        if (buttonGroupRowPref.getSelection() == null) {
            JOptionPane.showMessageDialog(this, "Select which order you prefer for the output file, row/columns/occurrences", "Warning", JOptionPane.WARNING_MESSAGE);
            return;
        }
        if (buttonGroupFormat.getSelection() == null) {
            JOptionPane.showMessageDialog(this, "Select absolute/percentage/semi-quantitative/diversity option", "Warning", JOptionPane.WARNING_MESSAGE);
            return;
        }
        // The percentage basis is required only when Quantitative % is the format.
        if (jRadioButtonPercent.isSelected() && buttonGroupQuant.getSelection() == null) {
            JOptionPane.showMessageDialog(this, "Select option for basis for calculating percentage", "Warning", JOptionPane.WARNING_MESSAGE);
            return;
        }
        String filePath = jTextFieldFileName.getText();
        // Set before the long work; each return after this point still passes through the finally
        // block that restores the default cursor.
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        try {
            /*
             Get category, group or group set
             */
            String catMnem = null;
            TxGroup group = null;
            TxGroupSet set = null;
            // At most one of catMnem, group and set is assigned, matching the scope radio;
            // Discipline leaves all three null, which also means no scope line in the header.
            if (jRadioButtonGroup.isSelected()) {
                group = (TxGroup) jComboBoxWhichData.getSelectedItem();
            } else if (jRadioButtonCategory.isSelected()) {
                Category category = (Category) jComboBoxWhichData.getSelectedItem();
                // A null category gives an empty mnemonic rather than null, so the Category
                // branches of filterTaxa and addHeaderRow are still taken.
                catMnem = category != null ? ((Category) jComboBoxWhichData.getSelectedItem()).getMnemonic() : "";
            } else if (jRadioButtonSet.isSelected()) {
                set = (TxGroupSet) jComboBoxWhichData.getSelectedItem();
                set.getGroups();
            }
            //Build taxon list
            HashMap<Integer, Taxon> taxaMap = new HashMap<>();
            // fillTaxonList fills a map keyed by Integer, so each key contributes one taxon; the
            // map's values become the working list that the filters shrink.
            well.fillTaxonList(taxaMap, Discipline.getChar(discID), analystID, analyNo);
            List<Taxon> taxa = new LinkedList<Taxon>(taxaMap.values());
            // Sub-category matching follows the checkbox here, whereas the percent basis in
            // getTaxaForPercentageTotal always includes sub-categories.
            if (!jRadioButtonDisc.isSelected()) {
                filterTaxa(taxa, group, catMnem, set, jCheckBoxSubCategories.isSelected());
            }
            // Drops taxa that occur in none of the selected analyses; a null selection keeps the
            // list as it is.
            filterTaxaFromSamples(taxa);
            //Get the taxa forming the basis of percentage totals
            List totalTaxa = getTaxaForPercentageTotal();
            // Sorted after filtering, so only the taxa that survive are ordered.
            sortTaxaList(taxa);

            //Set up the grid writer
            CSVExportOptions csvOpts = jPanelCSVOptions1.getSelectedOptions();
            // Minimum and maximum fraction digits are both 2; these same options later build the
            // grid builder's number format.
            csvOpts.setMaxFractionalDigits(2);
            csvOpts.setMinFractionalDigits(2);
            GridWriter gw = new GridWriter();
            gw.setCSVOptions(csvOpts);

            File file = new File(filePath);
            gw.getXLSOptions().setSheetName(well.getWellName());
            gw.getXLSOptions().setAuthorName(db.getUser().getName());
            gw.getXLSOptions().setAutoSizeColumns(false);
            gw.getXLSOptions().setEnableBufferedOutput(true);

            // A false result means the export should not proceed, for example when overwriting is
            // declined; the return still resets the cursor and saves nothing.
            if (FileOverwriteCheck.checkForGridFileOverwriting(this, this, file, gw) == false) {
                return;
            }

            //Data is collated and output
            long buildstart = System.currentTimeMillis();
            GridSheet gb = new GridSheet();
            // Header lines go into the sheet before any data is built.
            addHeaderRow(gb, well, catMnem, group, set);
            OccurrenceCollator collator = setupOccurrenceCollator();
            OccurrenceCollection data;
            // The column choice picks the collation: Group uses the chosen set and the percentage
            // basis rather than the filtered taxa, passing the scheme ID only when synonymy is
            // ticked (0 otherwise); Total uses the filtered taxa with the aggregate title;
            // Individual uses the filtered taxa plus the set for group information.
            if (jRadioButtonByGroup.isSelected()) {
                data = collator
                        .collectAndGroupOccurrenceData(well, selectedAnalyses, db, set, totalTaxa,
                                jCheckBoxSynonymy.isSelected() ? getSynSchID() : 0);
            } else if (jRadioButtonTotal.isSelected()) {
                data = collator.collectTotalOccurrenceData(well, selectedAnalyses, db,
                        getAggregateTitle(), taxa, totalTaxa);
            } else {
                data = collator.collectOccurrenceData(well, selectedAnalyses, db, taxa,
                        totalTaxa, set, jCheckBoxSynonymy.isSelected() ? getSynSchID() : 0);
            }
            GridBuilderAnalysis gba = setupAnalysisGridBuilder(csvOpts);
            // Sample columns and occurrence rows are tested explicitly; any other state builds
            // taxa as columns, which in practice is the taxa-columns choice because a row layout
            // is required.
            if (jRadioButtonSampleRows.isSelected()) {
                gba.buildGridWithAnalysisColumns(gb, data);
            } else if (jRadioButtonOccurrenceRows.isSelected()) {
                gba.buildGridWithIndividualRows(gb, data);
            } else {
                gba.buildGridWithTaxaColumns(gb, data);
            }

            // Checked after the grid is built because the column count is only known then; for
            // example, 300 taxa as columns in an .xls file stops here with a warning and nothing
            // is written.
            if (FilePathUtils.isFileExtension(filePath, FileChooserUtils.LEGACY_EXCEL_FILTER.getExtensions())
                    && gb.countColumns() > 255) {
                JOptionPane.showMessageDialog(this,
                        "The output you have selected has more than 255 columns, this number of columns is not supported by legacy Excel files (.xls files).\r\n"
                        + "Please try selecting another file output format.", "Column limit warning", JOptionPane.WARNING_MESSAGE);
                this.setCursor(Cursor.getDefaultCursor());
                return;
            }
            // The whole sheet is handed to the writer in one call as an object array.
            gw.write(file, gb.getObjectArray());
            long buildend = System.currentTimeMillis();
            Logger.getLogger(DialogCSVExport.class.getName()).log(Level.INFO,
                    "{0} written in {1}ms.",
                    new Object[]{file.getName(), buildend - buildstart});

            // Options are saved only after a successful write and the commit follows, so a failed
            // or cancelled export never calls saveDefaults.
            saveDefaults();
            db.commit();
            JOptionPane.showMessageDialog(this,
                    "File '" + file.getName() + "' saved.",
                    this.getTitle(), JOptionPane.INFORMATION_MESSAGE);

        } catch (IOException | SBException | java.sql.SQLException | RuntimeException ex) {
            SbugsExceptionHandler.showStackError(ex, this);
        } finally {
            this.setCursor(Cursor.getDefaultCursor());
        }
    }//GEN-LAST:event_jButtonSaveActionPerformed

    /**
     * Reloads the full discipline taxon list instead of reusing the scope-filtered one, so the
     * percentage basis can differ from the exported taxa, for example one group's taxa as a
     * percentage of the whole discipline. Any format other than Quantitative % returns an empty
     * list.
     */
    private List getTaxaForPercentageTotal() throws SBException, SQLException {
        List totalTaxa = new LinkedList();
        TxGroup percentGroup = null;
        String percentCatMnem = null;
        TxGroupSet percentSet = null;

        if (jRadioButtonPercent.isSelected()) {
            HashMap<Integer, Taxon> totalTaxaMap = new HashMap<>();
            well.fillTaxonList(totalTaxaMap, Discipline.getChar(discID), analystID, analyNo);
            totalTaxa = new LinkedList<Taxon>(totalTaxaMap.values());

            if (jRadioButtonPercentGroup.isSelected()) {
                percentGroup = (TxGroup) jComboBoxPercentWhich.getSelectedItem();
            } else if (jRadioButtonPercentCategory.isSelected()) {
                percentCatMnem = ((Category) jComboBoxPercentWhich.getSelectedItem()).getMnemonic();
            } else if (jRadioButtonPercentSet.isSelected()) {
                percentSet = (TxGroupSet) jComboBoxPercentWhich.getSelectedItem();
            }
            // A discipline basis keeps the whole list; the other bases filter it with
            // includeSubCat fixed to true.
            if (!jRadioButtonPercentDisc.isSelected()) {
                filterTaxa(totalTaxa, percentGroup, percentCatMnem, percentSet, true);
            }
        }
        return totalTaxa;
    }

    /**
     * Copies the collation options from the controls into a new collator. The synonym scheme
     * object is set only when synonymy is ticked, otherwise null, matching the 0 scheme ID that
     * Save passes to the collect methods in that case. hasMultipleSuiteNos walks every sample of
     * the well during this setup.
     */
    private OccurrenceCollator setupOccurrenceCollator() throws SBException, SQLException {
        OccurrenceCollator collator = new OccurrenceCollator();
        collator.setUnits(units);
        collator.setUseAuthorInTaxaTiles(jCheckBoxUseAuthor.isSelected());
        collator.setUseCoreSampleCorrections(jCheckBoxUseCoreCorrections.isSelected());
        collator.setUseCuttingSampleCorrections(jCheckBoxUseCuttingCorrections.isSelected());
        collator.setCombineSampleAnalysis(jCheckBoxCombineAnalyses.isSelected());
        collator.setHasMultipleSuiteNos(hasMultipleSuiteNos());
        collator.setSeparateQuestionableTaxa(jCheckBoxSeparateQuestionableTaxa.isSelected());
        // The checkbox asks to include prepared analyses, so its value is inverted for the hide
        // flag.
        collator.setHidePreparedAnalysis(!jCheckBoxPrepared.isSelected());

        if (jCheckBoxSynonymy.isSelected()) {
            collator.setSynonymScheme((SynonymScheme) this.jComboBoxSynonymScheme.getSelectedItem());
        } else {
            collator.setSynonymScheme(null);
        }
        return collator;
    }

    /**
     * Transfers the Include checkboxes and the output format to a new GridBuilderAnalysis. Because
     * disabled checkboxes were unticked earlier, options that do not apply to the current column
     * choice arrive here as false.
     */
    private GridBuilderAnalysis setupAnalysisGridBuilder(CSVExportOptions csvOpts) {
        GridBuilderAnalysis gba = new GridBuilderAnalysis();
        /*
         * Various columns selected to export
         */
        gba.setIncludeSampleType(jCheckBoxSampleType.isSelected());
        gba.setIncludeSampleLabel(jCheckBoxTextLabel.isSelected());
        gba.setIncludeAnalyst(jCheckBoxAnalyst.isSelected());
        gba.setIncludeSampleSatatus(jCheckBoxAnalyStatus.isSelected());
        gba.setIncludeDepthRange(jCheckBoxDepthRange.isSelected());
        gba.setIncludeTaxaSpeciesCodes(jCheckBoxAlphaCodes.isSelected());
        gba.setIncludeTotalsWithPercentage(jCheckBoxShowTotals.isSelected());
        gba.setIncludeGroupInfo(jCheckBoxIncludeGroupInfo.isSelected());
        gba.setShowQualifiers(jCheckBoxQual.isSelected());
        gba.setQualifiersAsComments(jCheckBoxQualifiersAsComments.isSelected());

        //output data format
        if (jRadioButtonQuant.isSelected()) {
            gba.setOutputData(GridBuilderAnalysis.OutputData.AbsoluteAbundance);
        } else if (jRadioButtonPercent.isSelected()) {
            gba.setOutputData(GridBuilderAnalysis.OutputData.Percentage);
        } else if (jRadioButtonSemiQuant.isSelected()) {
            gba.setOutputData(GridBuilderAnalysis.OutputData.SemiQuantative);
        } else if (jRadioButtonRichness.isSelected()) {
            gba.setOutputData(GridBuilderAnalysis.OutputData.Richness);
        } else if (jRadioButtonPercentRw.isSelected()) {
            gba.setOutputData(GridBuilderAnalysis.OutputData.PercentReworking);
        }

        /*
         * Include zero values in output. True if output is aggregate to any extent
         */
        boolean individualTaxaOutput = jRadioButtonIndividual.isSelected();
        // Example: an individual-taxa matrix leaves zero cells out, while Group or Total output
        // writes them.
        gba.setIncludeZeroValuesInOutput(!individualTaxaOutput);

        /*
         * Include category information if the output is aggregated
         */
        gba.setIncludeCategory(!individualTaxaOutput);

        /*
         * Rotate header text when individual taxa are columns
         */
        gba.setRotateHeaderText(individualTaxaOutput && jRadioButtonRowTaxa.isSelected());

        /*
         * Include category unless output is in occurrence rows
         */
        gba.setIncludeCategory(!jRadioButtonOccurrenceRows.isSelected());

        // The number format comes from the same CSV options given to the writer, so grid values
        // follow the two-decimal setting chosen above.
        gba.setNumberFormat(csvOpts.buildNumberFormat());

        return gba;
    }

    /**
     * Title for the single Total column: Quantitative and Semi-quantitative both give 'Count', and
     * percent, richness and reworking each have their own. Only the Total collation uses it.
     */
    private String getAggregateTitle() {
        String aggTitle = "Count";
        if (jRadioButtonPercent.isSelected()) {
            aggTitle = "Percent";
        } else if (jRadioButtonRichness.isSelected()) {
            aggTitle = "Diversity";
        } else if (jRadioButtonPercentRw.isSelected()) {
            aggTitle = "% Reworking";
        }
        return aggTitle;
    }

    /**
     * Genus order is applied first and is the final order for Alphabetic; first and last downhole
     * occurrence then re-sort it with well.sortTaxonList, passing 0 for first and 1 for last. The
     * selected sort item is expected to be one of the three strings added in init.
     */
    private void sortTaxaList(List<Taxon> taxa) throws java.sql.SQLException, SBException {
        /*
         //Sort the taxa into genus/species order
         */
        Taxon.sort(taxa, Taxon.SortOrder.SORT_GENUS);

        /*
         //sort taxa by first or last downhole occurrence
         */
        System.out.println("Sorting: " + jComboBoxSort.getSelectedItem());
        if (jComboBoxSort.getSelectedItem().equals(SORTFDO_STRING)) {
            well.sortTaxonList(taxa, discID, 0);
        } else if (jComboBoxSort.getSelectedItem().equals(SORTLDO_STRING)) {
            well.sortTaxonList(taxa, discID, 1);
        }
    }

    /**
     * Opens a save dialog seeded with the current path and its base name; a cancelled chooser
     * returns null and leaves the path and the enabled states as they were.
     */
    private void jButtonSelectFileActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonSelectFileActionPerformed
        String filePath = this.jTextFieldFileName.getText();
        File file = FileChooserUtils
                .saveAsGridDataDialog(this, filePath, FilePathUtils.extractFileNameWithoutExtension(filePath));
        if (file != null) {
            jTextFieldFileName.setText(file.getPath());
            outputFileChanged();
        }
    }//GEN-LAST:event_jButtonSelectFileActionPerformed

    private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonCancelActionPerformed
        this.dispose();
    }//GEN-LAST:event_jButtonCancelActionPerformed

    private void jRadioButtonPercentRwActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jRadioButtonPercentRwActionPerformed
        radioButtonOutputDataFormatChanged();
    }//GEN-LAST:event_jRadioButtonPercentRwActionPerformed

    /**
     * Combine analyses is enabled only while taxa are columns.
     */
    private void jRadioButtonRowTaxaItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_jRadioButtonRowTaxaItemStateChanged
        this.jCheckBoxCombineAnalyses.setEnabled(jRadioButtonRowTaxa.isSelected());
    }//GEN-LAST:event_jRadioButtonRowTaxaItemStateChanged

    private void jComboBoxSynonymSchemeActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jComboBoxSynonymSchemeActionPerformed
        SynonymScheme scheme = (SynonymScheme) jComboBoxSynonymScheme.getSelectedItem();
    }//GEN-LAST:event_jComboBoxSynonymSchemeActionPerformed

    private void jRadioButtonTotalActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jRadioButtonTotalActionPerformed
        radioButtonDataColumnsChanged();
    }//GEN-LAST:event_jRadioButtonTotalActionPerformed

    private void jCheckBoxQualActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jCheckBoxQualActionPerformed
        updateAddQualifiersAsCommentsCheckboxEnabled();
    }//GEN-LAST:event_jCheckBoxQualActionPerformed

    /**
     * Serialises the dialog into one pipe-separated string stored under CSVOPT, in the token order
     * loadDefaults reads back. Example head for Discipline scope, Individual columns, Quantitative
     * format and no percent basis chosen: 'DIS|---|IND|QNT|---|---|' followed by four true/false
     * flags and a sort code. The file path goes to a separate Lastval entry and the correction
     * choices to prefs.
     */
    void saveDefaults() throws java.sql.SQLException {
        String defString = "";

        if (jRadioButtonDisc.isSelected()) {
            defString += "DIS";
        } else if (jRadioButtonCategory.isSelected()) {
            defString += "CAT";
        } else if (jRadioButtonGroup.isSelected()) {
            defString += "GRP";
        } else if (jRadioButtonSet.isSelected()) {
            defString += "SET";
        } else {
            defString += "---";
        }
        defString += "|";

        // Saved by the item's toString text; loadDefaults finds the item again by comparing
        // toString values.
        if (jComboBoxWhichData.getSelectedItem() != null) {
            defString += "" + jComboBoxWhichData.getSelectedItem();
        } else {
            defString += "---";
        }
        defString += "|";

        if (jRadioButtonIndividual.isSelected()) {
            defString += "IND";
        } else if (jRadioButtonByGroup.isSelected()) {
            defString += "GRP";
        } else if (jRadioButtonTotal.isSelected()) {
            defString += "TOT";
        } else {
            defString += "---";
        }
        defString += "|";

        if (jRadioButtonQuant.isSelected()) {
            defString += "QNT";
        } else if (jRadioButtonSemiQuant.isSelected()) {
            defString += "SQT";
        } else if (jRadioButtonRichness.isSelected()) {
            defString += "DIV";
        } else if (jRadioButtonPercentRw.isSelected()) {
            defString += "PRW";
        } else if (jRadioButtonPercent.isSelected()) {
            defString += "PCT";
        } else {
            defString += "---";
        }
        defString += "|";

        if (jRadioButtonPercentDisc.isSelected()) {
            defString += "PDS";
        } else if (jRadioButtonPercentCategory.isSelected()) {
            defString += "PCA";
        } else if (jRadioButtonPercentGroup.isSelected()) {
            defString += "PGP";
        } else if (jRadioButtonPercentSet.isSelected()) {
            defString += "PST";
        } else {
            defString += "---";
        }
        defString += "|";

        if (jComboBoxPercentWhich.getSelectedItem() != null) {
            defString += "" + jComboBoxPercentWhich.getSelectedItem();
        } else {
            defString += "---";
        }
        defString += "|";

        defString += jCheckBoxUseAuthor.isSelected() + "|";
        defString += jCheckBoxShowTotals.isSelected() + "|";
        defString += jCheckBoxQual.isSelected() + "|";
        defString += jCheckBoxIncludeGroupInfo.isSelected() + "|";

        String sort = (String) jComboBoxSort.getSelectedItem();
        if (sort != null) {
            if (sort.equals(SORTALPHA_STRING)) {
                defString += "STA";
            } else if (sort.equals(SORTFDO_STRING)) {
                defString += "SFD";
            } else if (sort.equals(SORTLDO_STRING)) {
                defString += "SLD";
            }
        } else {
            defString += "|";
        }
        defString += "|";
        defString += jCheckBoxDepthRange.isSelected() + "|";
        defString += jCheckBoxTextLabel.isSelected() + "|";
        defString += jCheckBoxAnalyst.isSelected() + "|";
        defString += jCheckBoxSampleType.isSelected() + "|";
        // This extra delimiter produces an empty field, which StringTokenizer skips on load, so
        // loadDefaults reads the row layout code directly after the sample type flag.
        defString += "|";
        if (jRadioButtonSampleRows.isSelected()) {
            defString += "RWS";
        } else if (jRadioButtonRowTaxa.isSelected()) {
            defString += "RWT";
        } else if (jRadioButtonOccurrenceRows.isSelected()) {
            defString += "RWO";
        } else {
            defString += "---";
        }
        defString += "|";

        defString += jCheckBoxPrepared.isSelected() + "|";
        defString += jCheckBoxAnalyStatus.isSelected() + "|";
        defString += jCheckBoxAlphaCodes.isSelected() + "|";
        defString += jCheckBoxCombineAnalyses.isSelected() + "|";
        defString += jCheckBoxSynonymy.isSelected() + "|";
        // The scheme ID is 0 when the scheme combo has no selection.
        defString += getSynSchID() + "|";
        defString += jCheckBoxSeparateQuestionableTaxa.isSelected() + "|";
        defString += jCheckBoxQualifiersAsComments.isSelected() + "|";

        Lastval.putString(db, "CSVOPT", defString);
        Lastval.putString(db, "WINSMPDTL", "UNXSMPDTL", jTextFieldFileName.getText());
        // Correction choices go to the user preferences rather than the options string, and
        // setCorrectionCheckboxDefaults reads them back in init.
        prefs.setUseCoreSampleCorrections(jCheckBoxUseCoreCorrections.isSelected());
        prefs.setUseCuttingSampleCorrections(jCheckBoxUseCuttingCorrections.isSelected());
    }

    /**
     * Returns the selected scheme's ID, or 0 when the combo has no selection. Save and filterTaxa
     * use it only while synonymy is ticked and pass 0 themselves otherwise, whereas saveDefaults
     * stores it regardless.
     */
    int getSynSchID() {
        if (this.jComboBoxSynonymScheme.getSelectedItem() != null) {
            SynonymScheme scheme = (SynonymScheme) this.jComboBoxSynonymScheme.getSelectedItem();
            if (scheme != null) {
                return scheme.getSchID();
            }
        }
        return 0;
    }

    /**
     * Restores controls from the CSVOPT string in saveDefaults' order. The first fifteen tokens,
     * through the sample type flag, are read unconditionally; a missing one throws
     * NoSuchElementException, which is caught and printed, keeping what was already applied and
     * skipping the rest, including the final format reconciliation. Later tokens are each read
     * only if present. An absent or empty string leaves every control untouched.
     */
    void loadDefaults() throws java.sql.SQLException {

        String defString = Lastval.getString(db, "CSVOPT");
        if (defString != null && defString.length() > 0) {
            StringTokenizer tokens = new StringTokenizer(defString, "|");

            try {
                String tok = tokens.nextToken();
                // An unrecognised scope token, such as '---', falls back to Discipline.
                if (tok.equals("CAT")) {
                    jRadioButtonCategory.setSelected(true);
                } else if (tok.equals("GRP")) {
                    jRadioButtonGroup.setSelected(true);
                } else if (tok.equals("SET")) {
                    jRadioButtonSet.setSelected(true);
                } else {
                    jRadioButtonDisc.setSelected(true);
                }
                // setSelected fires no ActionEvent, so the refill is called directly; the combo
                // must hold its items before the saved item can be matched below.
                radioButtonDataToExportChanged();

                tok = tokens.nextToken();
                if (tok.equals("---") == false) {
                    int itemCount = jComboBoxWhichData.getItemCount();

                    for (int i = 0; i < itemCount; i++) {
                        // Matching compares toString text; when no item matches, the combo keeps
                        // the first item it received when it was filled.
                        if (jComboBoxWhichData.getItemAt(i).toString().equals(tok)) {
                            jComboBoxWhichData.setSelectedIndex(i);
                            break;
                        }
                    }
                }
                tok = tokens.nextToken();
                // An unrecognised column token leaves the column group as it was.
                if (tok.equals("IND")) {
                    jRadioButtonIndividual.setSelected(true);
                } else if (tok.equals("GRP")) {
                    jRadioButtonByGroup.setSelected(true);
                } else if (tok.equals("TOT")) {
                    jRadioButtonTotal.setSelected(true);
                }

                tok = tokens.nextToken();
                if (tok.equals("QNT")) {
                    jRadioButtonQuant.setSelected(true);
                } else if (tok.equals("SQT")) {
                    jRadioButtonSemiQuant.setSelected(true);
                } else if (tok.equals("DIV")) {
                    jRadioButtonRichness.setSelected(true);
                } else if (tok.equals("PRW")) {
                    jRadioButtonPercentRw.setSelected(true);
                } else if (tok.equals("PCT")) {
                    jRadioButtonPercent.setSelected(true);
                } else if (tok.equals("SQT")) {
                    jRadioButtonSemiQuant.setSelected(true);
                }

                tok = tokens.nextToken();
                // Each basis handler is invoked by hand, again because setSelected fires no
                // ActionEvent, so jComboBoxPercentWhich is filled before its saved item is
                // matched.
                if (tok.equals("PDS")) {
                    jRadioButtonPercentDisc.setSelected(true);
                    this.jRadioButtonPercentDiscActionPerformed(null);
                } else if (tok.equals("PCA")) {
                    jRadioButtonPercentCategory.setSelected(true);
                    this.jRadioButtonPercentCategoryActionPerformed(null);
                } else if (tok.equals("PGP")) {
                    jRadioButtonPercentGroup.setSelected(true);
                    this.jRadioButtonPercentGroupActionPerformed(null);
                } else if (tok.equals("PST")) {
                    jRadioButtonPercentSet.setSelected(true);
                    this.jRadioButtonPercentSetActionPerformed(null);
                }

                tok = tokens.nextToken();
                if (tok.equals("---") == false) {
                    int itemCount = jComboBoxPercentWhich.getItemCount();
                    for (int i = 0; i < itemCount; i++) {
                        if (jComboBoxPercentWhich.getItemAt(i).toString().equals(tok)) {
                            jComboBoxPercentWhich.setSelectedIndex(i);
                            break;
                        }
                    }
                }

                tok = tokens.nextToken();
                // Boolean.valueOf gives true only for 'true' in any letter case, so every other
                // text unticks the box.
                jCheckBoxUseAuthor.setSelected(Boolean.valueOf(tok));
                tok = tokens.nextToken();
                jCheckBoxShowTotals.setSelected(Boolean.valueOf(tok));
                tok = tokens.nextToken();
                jCheckBoxQual.setSelected(Boolean.valueOf(tok));
                tok = tokens.nextToken();
                jCheckBoxIncludeGroupInfo.setSelected(Boolean.valueOf(tok));
                tok = tokens.nextToken();
                // Sort codes map back to the display strings, which setSelectedItem finds by
                // equals.
                if (tok.equals("STA")) {
                    jComboBoxSort.setSelectedItem(SORTALPHA_STRING);
                } else if (tok.equals("SFD")) {
                    jComboBoxSort.setSelectedItem(SORTFDO_STRING);
                } else if (tok.equals("SLD")) {
                    jComboBoxSort.setSelectedItem(SORTLDO_STRING);
                }

                tok = tokens.nextToken();
                jCheckBoxDepthRange.setSelected(Boolean.valueOf(tok));
                tok = tokens.nextToken();
                jCheckBoxTextLabel.setSelected(Boolean.valueOf(tok));
                tok = tokens.nextToken();
                jCheckBoxAnalyst.setSelected(Boolean.valueOf(tok));
                tok = tokens.nextToken();
                jCheckBoxSampleType.setSelected(Boolean.valueOf(tok));

                /*
                 * The following tokens may be missing from older saved
                 * options, so check before reading each one
                 */
                if (tokens.hasMoreTokens()) {
                    tok = tokens.nextToken();
                    if (tok.equals("RWS")) {
                        jRadioButtonSampleRows.setSelected(true);
                    } else if (tok.equals("RWT")) {
                        jRadioButtonRowTaxa.setSelected(true);
                    } else if (tok.equals("RWO")) {
                        jRadioButtonOccurrenceRows.setSelected(true);
                    }
                }
                if (tokens.hasMoreTokens()) {
                    tok = tokens.nextToken();
                    jCheckBoxPrepared.setSelected(Boolean.valueOf(tok));
                }
                if (tokens.hasMoreTokens()) {
                    tok = tokens.nextToken();
                    jCheckBoxAnalyStatus.setSelected(Boolean.valueOf(tok));
                }
                if (tokens.hasMoreTokens()) {
                    tok = tokens.nextToken();
                    jCheckBoxAlphaCodes.setSelected(Boolean.valueOf(tok));
                }
                if (tokens.hasMoreTokens()) {
                    tok = tokens.nextToken();
                    jCheckBoxCombineAnalyses.setSelected(Boolean.valueOf(tok));
                }
                if (tokens.hasMoreTokens()) {
                    tok = tokens.nextToken();
                    jCheckBoxSynonymy.setSelected(Boolean.valueOf(tok));
                }
                if (tokens.hasMoreTokens()) {
                    tok = tokens.nextToken();
                    // A non-numeric ID throws NumberFormatException, caught below like a missing
                    // token; a returned scheme not equal to any combo item leaves the selection
                    // unchanged.
                    jComboBoxSynonymScheme.setSelectedItem(db.getSynSch(Integer.valueOf(tok)));
                }

                if (tokens.hasMoreTokens()) {
                    tok = tokens.nextToken();
                    jCheckBoxSeparateQuestionableTaxa.setSelected(Boolean.valueOf(tok));
                }
                if (tokens.hasMoreTokens()) {
                    tok = tokens.nextToken();
                    jCheckBoxQualifiersAsComments.setSelected(Boolean.valueOf(tok));
                }
                // Runs last so the restored format's enabling rules and column fallbacks act on
                // all restored selections at once.
                radioButtonOutputDataFormatChanged();

            } catch (NoSuchElementException | NumberFormatException ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * Enables or disables the four basis radios and the basis combo together. The re-enabling of
     * Individual taxa is undone by its caller for richness and reworking, so this method alone
     * does not decide Individual's final state.
     */
    void setPercentOptions(boolean enabled) {
        jRadioButtonPercentCategory.setEnabled(enabled);
        jRadioButtonPercentSet.setEnabled(enabled);
        jRadioButtonPercentDisc.setEnabled(enabled);
        jRadioButtonPercentGroup.setEnabled(enabled);
        jComboBoxPercentWhich.setEnabled(enabled);

        //Individual taxa and group options are re-enabled regardless of percent
        jRadioButtonIndividual.setEnabled(true);
        jRadioButtonGroup.setEnabled(true);
    }

    /**
     * Works out if there are analyses with different suite numbers.
     */
    private boolean hasMultipleSuiteNos() throws java.sql.SQLException, SBException {
        Iterator en = well.getSamples().iterator();
        // Stays null until the first matching analysis fixes the reference number.
        Integer analyNumber = null;

        while (en.hasNext()) {
            Sample sample = (Sample) en.next();
            for (int i = 0; i < sample.getSmpdtls().size(); i++) {
                Smpdtl smpdtl = sample.getSmpdtls().get(i);

                if (discID == null || smpdtl.getDiscID() == discID.getChar()) {
                    if (analyNumber == null) {
                        analyNumber = smpdtl.getAnalyNo();
                    } else if (analyNumber != smpdtl.getAnalyNo()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Removes taxa that are not in the category, group or group set.
     */
    void filterTaxa(List taxa, TxGroup group, String catMnem, TxGroupSet set, boolean includeSubCat)
            throws java.sql.SQLException, SBException {
        Iterator it = taxa.iterator();

        if (set != null) {
            set.getGroups();
        }

        while (it.hasNext()) {
            Taxon taxon = (Taxon) it.next();
            boolean keep = false;

            //Do we have a Category?
            if (catMnem != null) {
                if (includeSubCat && taxon.getCatMnem().startsWith(catMnem)) {
                    keep = true;
                } else if (includeSubCat == false && taxon.getCatMnem().equals(catMnem)) {
                    keep = true;
                }
            } //Is it in a Group?
            else if (group != null && group.isMember(taxon.getSpecID(), this.jCheckBoxSynonymy.isSelected() ? getSynSchID() : 0)) {
                keep = true;
            } //Is it in a GroupSet?
            else if (set != null && set.isMember(taxon.getSpecID(), this.jCheckBoxSynonymy.isSelected() ? getSynSchID() : 0)) {
                keep = true;
            }

            if (keep == false) {
                it.remove();
            }
        }
    }

    /*
     //remove taxa from taxa list that are not in any selected analyses
     */
    void filterTaxaFromSamples(List taxa) throws java.sql.SQLException, SBException {
        if (selectedAnalyses == null) {
            return;
        }

        Iterator it = taxa.iterator();

        while (it.hasNext()) {
            Taxon taxon = (Taxon) it.next();
            boolean keep = false;
            SAMPLES:
            for (Sample sample : well.getSamples()) {
                for (Object item : sample.getSmpdtls()) {
                    Smpdtl smpdtl = (Smpdtl) item;
                    if (includeAnalysis(smpdtl)) {
                        if (smpdtl.hasSpecies(taxon.getSpecID())) {
                            keep = true;
                            break SAMPLES;
                        }
                    }
                }
            }
            if (keep == false) {
                it.remove();
            }
        }
    }

    /**
     * With a caller selection, membership in that list is the only test, using its contains.
     * Without one, the analysis must match discipline, analyst and analysis number, where null or
     * 0 accepts any value, and must then be included as prepared, be barren or be analysed.
     * Example: analyst 0, analyNo 3, Prepared unticked: a non-barren, unanalysed analysis numbered
     * 3 is rejected.
     */
    private boolean includeAnalysis(Smpdtl smpdtl) {
        /*
         The sample must be selected by user
         */
        if (selectedAnalyses != null) {
            return selectedAnalyses.contains(smpdtl);
        } else {
            /*
             The discipline of the analysis must match the current discipline
             */
            if (discID == null || smpdtl.getDiscID() == discID.getChar()) {
                /*
                 The analyst of the analysis must match
                 */
                if (analystID == 0 || smpdtl.getHeader().getAnalystUsrid() == analystID) {
                    /*
                     The analysis number must match
                     */
                    if (analyNo == 0 || smpdtl.getAnalyNo() == analyNo) {
                        if (jCheckBoxPrepared.isSelected()) {
                            return true;
                        }
                        if (smpdtl.getBarren() == true) {
                            return true;
                        }
                        if (smpdtl.isAnalysed() == true) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Disable the core and cutting sample checkboxes if there are no samples
     * of that type in the well.
     */
    private void enableSampleCorrectionCheckboxes() {
        // The scan stops once both sample types have been found; on a database error both boxes
        // are enabled so the corrections remain selectable.
        boolean coreSamplesFound = false;
        boolean cuttingSamplesFound = false;
        try {
            for (Sample sample : well.getSamples()) {
                if (sample.getType() == SampleType.CO) {
                    coreSamplesFound = true;
                } else if (sample.getType() == SampleType.CU) {
                    cuttingSamplesFound = true;
                }
                if (coreSamplesFound && cuttingSamplesFound) {
                    break;
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(DialogCSVExport.class.getName()).log(Level.SEVERE, null, ex);
            coreSamplesFound = true;
            cuttingSamplesFound = true;
        }
        jCheckBoxUseCoreCorrections.setEnabled(coreSamplesFound);
        jCheckBoxUseCuttingCorrections.setEnabled(cuttingSamplesFound);
    }

    /**
     * Preferences are applied only to enabled boxes, so a well without core samples keeps the core
     * box unticked whatever the stored preference.
     */
    private void setCorrectionCheckboxDefaults() {
        if (jCheckBoxUseCoreCorrections.isEnabled()) {
            jCheckBoxUseCoreCorrections.setSelected(prefs.getUseCoreSampleCorrections());
        }
        if (jCheckBoxUseCuttingCorrections.isEnabled()) {
            jCheckBoxUseCuttingCorrections.setSelected(prefs.getUseCuttingSampleCorrections());
        }
    }

    /**
     * Disabling also unticks, so an option the user cannot change is never passed on as true.
     */
    private void setCheckboxEnabled(JCheckBox cbx, boolean enabled) {
        cbx.setEnabled(enabled);
        if (!enabled && cbx.isSelected()) {
            cbx.setSelected(false);
        }
    }

    /**
     * Appends one single-cell array per heading line: the well name, then the scope (category
     * mnemonic, group name or set name) when one is chosen, then a format line for percent,
     * richness or reworking, and finally calls addRow. Example: Group scope with Quantitative
     * output gives the well line and 'Group: ' plus the group name. Group and set percent bases
     * print the objects' toString text.
     */
    private void addHeaderRow(IGridBuilder gb, Well well, String catMnem, TxGroup group, TxGroupSet set) {
        gb.append(new Object[]{"Sample data for well: " + well.getWellName()});
        if (catMnem != null) {
            gb.append(new Object[]{"Category " + catMnem});
        } else if (group != null) {
            gb.append(new Object[]{"Group: " + group.getName()});
        } else if (set != null) {
            gb.append(new Object[]{"Group Set: " + set.getName()});
        }
        if (this.jRadioButtonPercent.isSelected()) {
            String percentHeading = "Percentage of taxa within/against ";
            if (jRadioButtonPercentDisc.isSelected()) {
                percentHeading += discID == null ? "All Disciplines" : discID.getNoun();
            } else if (jRadioButtonPercentGroup.isSelected()) {
                percentHeading += (TxGroup) this.jComboBoxPercentWhich.getSelectedItem();
            } else if (jRadioButtonPercentCategory.isSelected()) {
                percentHeading += ((Category) this.jComboBoxPercentWhich.getSelectedItem()).getMnemonic();
            } else if (jRadioButtonPercentSet.isSelected()) {
                percentHeading += (TxGroupSet) this.jComboBoxPercentWhich.getSelectedItem();
            }
            gb.append(new Object[]{percentHeading});
        } else if (this.jRadioButtonRichness.isSelected()) {
            gb.append(new Object[]{"Diversity"});
        } else if (this.jRadioButtonPercentRw.isSelected()) {
            gb.append(new Object[]{"% Reworking"});
        }
        gb.addRow();
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.ButtonGroup buttonGroupCols;
    /**
     * Scope radios; Save stops with a warning while none is selected.
     */
    private javax.swing.ButtonGroup buttonGroupData;
    /**
     * Output format radios, including % Reworking; Save requires one.
     */
    private javax.swing.ButtonGroup buttonGroupFormat;
    /**
     * Percentage-basis radios; required only when the format is Quantitative %.
     */
    private javax.swing.ButtonGroup buttonGroupQuant;
    /**
     * Row layout radios; Save requires one before exporting.
     */
    private javax.swing.ButtonGroup buttonGroupRowPref;
    private javax.swing.JButton jButtonCancel;
    private javax.swing.JButton jButtonHelp;
    /**
     * Default button of the root pane, set in init.
     */
    private javax.swing.JButton jButtonSave;
    private javax.swing.JButton jButtonSelectFile;
    private javax.swing.JCheckBox jCheckBoxAlphaCodes;
    private javax.swing.JCheckBox jCheckBoxAnalyStatus;
    private javax.swing.JCheckBox jCheckBoxAnalyst;
    private javax.swing.JCheckBox jCheckBoxCombineAnalyses;
    private javax.swing.JCheckBox jCheckBoxDepthRange;
    private javax.swing.JCheckBox jCheckBoxIncludeGroupInfo;
    /**
     * Read both by includeAnalysis and, inverted, by the collator.
     */
    private javax.swing.JCheckBox jCheckBoxPrepared;
    private javax.swing.JCheckBox jCheckBoxQual;
    private javax.swing.JCheckBox jCheckBoxQualifiersAsComments;
    private javax.swing.JCheckBox jCheckBoxSampleType;
    private javax.swing.JCheckBox jCheckBoxSeparateQuestionableTaxa;
    private javax.swing.JCheckBox jCheckBoxShowTotals;
    /**
     * Chooses prefix rather than exact mnemonic matching for the Category scope.
     */
    private javax.swing.JCheckBox jCheckBoxSubCategories;
    /**
     * Decides whether a synonym scheme ID or 0 is used in membership tests and collation.
     */
    private javax.swing.JCheckBox jCheckBoxSynonymy;
    private javax.swing.JCheckBox jCheckBoxTextLabel;
    private javax.swing.JCheckBox jCheckBoxUseAuthor;
    private javax.swing.JCheckBox jCheckBoxUseCoreCorrections;
    private javax.swing.JCheckBox jCheckBoxUseCuttingCorrections;
    /**
     * Holds categories, groups or sets for the percentage basis, filled by the basis handlers and
     * empty for the discipline basis.
     */
    private javax.swing.JComboBox jComboBoxPercentWhich;
    /**
     * Holds the three sort strings; its selection is saved as a short code.
     */
    private javax.swing.JComboBox jComboBoxSort;
    /**
     * Holds db's synonym schemes; disabled if loading them failed.
     */
    private javax.swing.JComboBox jComboBoxSynonymScheme;
    /**
     * Holds categories, groups or sets for the export scope, refilled on each scope change.
     */
    private javax.swing.JComboBox jComboBoxWhichData;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel4;
    /**
     * The Include panel scanned by uncheckDisabledIncludeOptions.
     */
    private javax.swing.JPanel jPanel5;
    private javax.swing.JPanel jPanel6;
    private javax.swing.JPanel jPanel7;
    private javax.swing.JPanel jPanel8;
    /**
     * Supplies the CSV export options used by both the writer and the grid builder's number
     * format.
     */
    private rensaza.io.JPanelCSVOptions jPanelCSVOptions1;
    private javax.swing.JRadioButton jRadioButtonByGroup;
    private javax.swing.JRadioButton jRadioButtonCategory;
    private javax.swing.JRadioButton jRadioButtonDisc;
    private javax.swing.JRadioButton jRadioButtonGroup;
    private javax.swing.JRadioButton jRadioButtonIndividual;
    private javax.swing.JRadioButton jRadioButtonOccurrenceRows;
    private javax.swing.JRadioButton jRadioButtonPercent;
    private javax.swing.JRadioButton jRadioButtonPercentCategory;
    private javax.swing.JRadioButton jRadioButtonPercentDisc;
    private javax.swing.JRadioButton jRadioButtonPercentGroup;
    private javax.swing.JRadioButton jRadioButtonPercentRw;
    private javax.swing.JRadioButton jRadioButtonPercentSet;
    private javax.swing.JRadioButton jRadioButtonQuant;
    private javax.swing.JRadioButton jRadioButtonRichness;
    /**
     * The only radio with an ItemListener; its state drives the Combine analyses checkbox.
     */
    private javax.swing.JRadioButton jRadioButtonRowTaxa;
    private javax.swing.JRadioButton jRadioButtonSampleRows;
    private javax.swing.JRadioButton jRadioButtonSemiQuant;
    private javax.swing.JRadioButton jRadioButtonSet;
    private javax.swing.JRadioButton jRadioButtonTotal;
    /**
     * Read-only path field; its extension decides CSV enabling and the legacy Excel column check.
     */
    private javax.swing.JTextField jTextFieldFileName;
    // End of variables declaration//GEN-END:variables

}
