/*
 * Collects export options for well interpretation picks and writes them to a grid file, either CSV
 * or a spreadsheet. The constructor stores the database, wells, data types and version set, then
 * builds the widgets. After that, init fills the version and unit combos and restores the saved
 * correction preferences. The OK handler checks the file name and units and configures a
 * GridWriter, adding CSV delimiter, separator and digit options when the name has a CSV extension.
 * It then stores the option ticks as preferences, asks GridBuilderWellInterpSummary for a grid in
 * the chosen format and writes it. Listeners keep dependent controls enabled or disabled as the
 * file, version and correction choices change.
 */
package rensaza;

import com.stratadata.util.depth.DepthUnits;
import com.stratadata.util.io.FileChooserUtils;
import com.stratadata.util.ui.HelpUtils;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import rensaza.io.welldata.GridBuilderWellInterpSummary;
import rensaza.uiutil.ComboboxItem;
import rensaza.uiutil.FileOverwriteCheck;
import rensaza.util.UserPrefsHelper;

import model3.InterpHdr;
import model3.Lastval;
import model3.SBdb;
import model3.Well;
import model3.WsWell;

import org.apache.commons.lang3.StringUtils;

import util.FilePathUtils;
import util.exception.StackError;
import util.gridwriter.CSVExportOptions;
import util.gridwriter.GridWriter;

/**
 * Each instance serves one export. Cancel, closing the window and a successful write all dispose
 * it. A failed write leaves it open so the user can try again with changed options.
 */
public class DialogExportText extends javax.swing.JDialog {

    /**
     * Shared database handle. It supplies the user preference store, the grid builder's data and
     * the author name, and it is committed after each OK so the saved preferences persist.
     */
    SBdb db = null;
    /**
     * Data type codes, passed unchanged to every grid build.
     */
    Set<Integer> dataTypes = null;
    /**
     * Wells to export. init reads them to check unit agreement and database links, and every grid
     * build receives the whole list.
     */
    List<Well> wells = null;
    /**
     * Version to preselect in the combo. It may be null, in which case the combo keeps its first
     * entry.
     */
    InterpHdr interp = null;

    /**
     * Versions offered in the combo. When it holds more than one, this set itself becomes the
     * value of the All entry, which getSelectedInterpIds expands to every version's ID.
     */
    private final Set<InterpHdr> interpVersions;
    /**
     * Preference helper bound to db. It is read in init and in the file chooser handler, and
     * written by the OK handler.
     */
    private final UserPrefsHelper prefs;

    /** Creates new form DialogExportText 
     * @param parent The parent frame.
     * @param modal true if the dialog is modal.
     * @param db The database.
     * @param dataTypes The data types to write.
     * @param wells The set of wells to write.
     * @param interp The interp version to select initially (may be null).
     * @param units The initial units ('D' if the wells use different units).
     * @param interpVersions The interp versions to choose from.
    */

    public DialogExportText(java.awt.Frame parent, boolean modal, SBdb db, Set<Integer> dataTypes, List<Well> wells, InterpHdr interp, char units, Set<InterpHdr> interpVersions) {

        super(parent, modal);

        this.db = db;
        this.dataTypes = dataTypes;
        this.wells = wells;
        this.interp = interp;
        // Must be set before init runs, because init reads the correction preferences from it.
        this.prefs = new UserPrefsHelper(db);
        this.interpVersions = interpVersions;

        // Has to come before init, since init replaces combo models and sets state on widgets that
        // only exist after this call.
        initComponents();

        // The units may be 'D' when the caller found mixed units, and init re-checks the wells in
        // that case.
        init(units);

    }

    private void init(char initialUnits) {

        this.setTitle("Save Text File Options");

        // Each entry pairs a value with a display label. The value is either the whole version set
        // (for All) or a single InterpHdr, so the list is typed to Object.
        List<ComboboxItem<Object>> options = new ArrayList<>();
        // The All entry is only offered when there is a real choice; with one version the combo
        // holds just that version. Example: three versions give four entries, with All at index 0.
        if (interpVersions.size() > 1) {
            options.add(new ComboboxItem<>(interpVersions, "All"));
        }
        for (InterpHdr hdr : interpVersions) {
            options.add(new ComboboxItem<>(hdr, hdr.toString()));
        }
        // A new DefaultComboBoxModel built from a non-empty array selects its first item. So if no
        // match is found below, the All entry (or the lone version) stays chosen.
        this.jComboBoxInterpVersions.setModel(new javax.swing.DefaultComboBoxModel(options.toArray()));
        if (interp != null) {
            // Matches by interp ID rather than by object identity, so a different InterpHdr
            // instance for the same version still gets preselected. The loop does not break, so
            // with duplicate IDs the last match wins. The All entry is passed over because its
            // value is a collection, not an InterpHdr.
            for (int i = 0; i < this.jComboBoxInterpVersions.getItemCount(); i++) {
                ComboboxItem<Object> item = this.jComboBoxInterpVersions.getItemAt(i);
                if (item != null && item.getValue() instanceof InterpHdr) {
                    InterpHdr hdr = (InterpHdr) item.getValue();
                    if (hdr.getInterpID() == interp.getInterpID()) {
                        // JComboBox fires its action listener on setSelectedIndex, so the
                        // version-name checkbox is updated here as well.
                        this.jComboBoxInterpVersions.setSelectedIndex(i);
                    }
                }
            }
        }

        // 'D' marks wells with differing units
        List<ComboboxItem<Character>> unitOptions = new ArrayList<>();
        // A caller-supplied 'D' is checked against the wells themselves. If they all share one
        // unit after all, that unit replaces 'D'. Example: two wells both in 'M' turn 'D' into
        // 'M'.
        if (initialUnits == 'D') {
            initialUnits = getUnitsForAllWells();
        }
        // The units are still mixed, so a blank first entry with a null value is added. Since a
        // new model selects its first item, the combo opens blank, and OK refuses to export until
        // a unit is picked.
        if (initialUnits == 'D') {
            unitOptions.add(new ComboboxItem<Character>(null, ""));
        }
        // Only metres and feet are offered. Each entry stores the unit's character, which getUnits
        // hands to the grid builder.
        unitOptions.add(new ComboboxItem<>(DepthUnits.M.getChar(), DepthUnits.M.getFullName()));
        unitOptions.add(new ComboboxItem<>(DepthUnits.F.getChar(), DepthUnits.F.getFullName()));
        this.jComboBoxUnits.setModel(new javax.swing.DefaultComboBoxModel(unitOptions.toArray()));
        // Preselects the entry whose character equals the wells' unit. If none matches, the first
        // entry, metres, stays selected from the new model.
        if (initialUnits != 'D') {
            for (int i = 0; i < this.jComboBoxUnits.getItemCount(); i++) {
                ComboboxItem<Character> item = this.jComboBoxUnits.getItemAt(i);
                // The stored Character is unboxed for the == comparison, so the null check has to
                // come first.
                if (item != null && item.getValue() != null && item.getValue() == initialUnits) {
                    this.jComboBoxUnits.setSelectedIndex(i);
                    break;
                }
            }
        }
        
        // Format 1 is the default. Because the buttons share a group and one starts selected, one
        // format is always selected from here on, so the OK handler's final else branch means
        // format 6.
        this.jRadioButtonFormat1.setSelected(true);
        
        // Pressing Enter in the dialog triggers OK.
        this.getRootPane().setDefaultButton(jButtonOK);
        
        // Add options for the decimal places to the combo box for CSV files:
        Integer[] array = { 0, 1, 2, 3 };
        // The OK handler uses the chosen value as both the minimum and maximum digit count. The
        // combo stays disabled until the decimal-places checkbox is ticked.
        this.jComboBoxDecimalPlaces.setModel(new javax.swing.DefaultComboBoxModel<>(array));
        
        // Correction options are only offered when at least one well has a database link.
        // Otherwise the correction checkboxes keep their disabled, unticked state from
        // initComponents, OK passes false for them, and the duplicate-depths box keeps its default
        // instead of the saved preference.
        if (areAnyWellsConnectedToDb()) {
            jCheckBoxUseCoreCorrections.setEnabled(true);
            boolean coreCorrections = prefs.getUseCoreSampleCorrections();
            jCheckBoxUseCoreCorrections.setSelected(coreCorrections);
            jCheckBoxUseCuttingCorrections.setEnabled(true);
            boolean cuttingCorrections = prefs.getUseCuttingSampleCorrections();
            jCheckBoxUseCuttingCorrections.setSelected(cuttingCorrections);
            // The saved uncorrected-depths tick is restored first. It is then cleared below when
            // neither correction is on, because that option is only enabled while a correction
            // applies.
            jCheckBoxShowUncorrectedDepths.setSelected(prefs.getUseUncorrectedDepths());
            jCheckBoxDuplicateSingleDepths.setSelected(prefs.getDuplicateDepths());
            // A programmatic setSelected fires no action event. So the rule the correction
            // listeners apply on clicks has to be applied here by hand.
            jCheckBoxShowUncorrectedDepths.setEnabled(coreCorrections || cuttingCorrections);
            jCheckBoxShowUncorrectedDepths.setSelected(jCheckBoxShowUncorrectedDepths.isSelected() && (coreCorrections || cuttingCorrections));
        }

        // Called directly so the version-name checkbox matches the initial combo selection even
        // when no selection event reached the listener.
        onSelectedVersionChanged();

    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        // Creates and lays out the widgets. Combo contents, preselections and the preference-based
        // states are filled in afterwards by init, which replaces the models set here.
        buttonGroupFormat = new javax.swing.ButtonGroup();
        jButtonCancel = new javax.swing.JButton();
        jButtonOK = new javax.swing.JButton();
        jButtonHelp = new javax.swing.JButton();
        jLabel1 = new javax.swing.JLabel();
        jTextFieldFile = new javax.swing.JTextField();
        jButtonSelectFile = new javax.swing.JButton();
        jSeparator1 = new javax.swing.JSeparator();
        jPanel1 = new javax.swing.JPanel();
        jRadioButtonFormat1 = new javax.swing.JRadioButton();
        jRadioButtonFormat2 = new javax.swing.JRadioButton();
        jRadioButtonFormat3 = new javax.swing.JRadioButton();
        jRadioButtonFormat4 = new javax.swing.JRadioButton();
        jRadioButtonFormat5 = new javax.swing.JRadioButton();
        jRadioButtonFormat6 = new javax.swing.JRadioButton();
        jPanel2 = new javax.swing.JPanel();
        jCheckBoxUseCoreCorrections = new javax.swing.JCheckBox();
        jCheckBoxUseCuttingCorrections = new javax.swing.JCheckBox();
        jCheckBoxWriteWellCodes = new javax.swing.JCheckBox();
        jCheckBoxIncludeVersionName = new javax.swing.JCheckBox();
        jCheckBoxDuplicateSingleDepths = new javax.swing.JCheckBox();
        jCheckBoxShowUncorrectedDepths = new javax.swing.JCheckBox();
        jComboBoxInterpVersions = new javax.swing.JComboBox<>();
        jPanelCSVOptions = new javax.swing.JPanel();
        jPanelCSVOptions1 = new rensaza.io.JPanelCSVOptions();
        jCheckBoxDecimalPlaces = new javax.swing.JCheckBox();
        jComboBoxDecimalPlaces = new javax.swing.JComboBox<>();
        jLabel3 = new javax.swing.JLabel();
        jComboBoxUnits = new javax.swing.JComboBox<>();
        jLabel2 = new javax.swing.JLabel();

        // Closing the window disposes it the same way Cancel does, without saving any preference.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        jButtonCancel.setText("Cancel");
        jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });

        jButtonOK.setText("OK");
        jButtonOK.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonOKActionPerformed(evt);
            }
        });

        jButtonHelp.setText("Help");
        jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonHelpActionPerformed(evt);
            }
        });

        jLabel1.setText("File:");

        // Read-only, so the file name can only be set through the chooser button, which also
        // updates the CSV controls.
        jTextFieldFile.setEditable(false);
        jTextFieldFile.setBackground(new java.awt.Color(255, 255, 204));

        jButtonSelectFile.setText("...");
        jButtonSelectFile.setToolTipText("Select a file");
        jButtonSelectFile.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonSelectFileActionPerformed(evt);
            }
        });

        jPanel1.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Format", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, (java.awt.Font)javax.swing.UIManager.getFont("TitledBorder.font"), javax.swing.UIManager.getColor("TitledBorder.titleColor"))); // NOI18N

        // All six format buttons share one group, so only one can be selected at a time. The OK
        // handler tests them in turn.
        buttonGroupFormat.add(jRadioButtonFormat1);
        jRadioButtonFormat1.setText("Top depth only (one column per data type / scheme / hierarchy level)");

        buttonGroupFormat.add(jRadioButtonFormat2);
        jRadioButtonFormat2.setText("Top and base depths (all other data in one column - flat list)");

        buttonGroupFormat.add(jRadioButtonFormat3);
        jRadioButtonFormat3.setText("Well name, zones top/base, depth, type, level, discipline - flat list, 2 lines per interval");

        buttonGroupFormat.add(jRadioButtonFormat4);
        jRadioButtonFormat4.setText("As above but including boundary types");

        buttonGroupFormat.add(jRadioButtonFormat5);
        jRadioButtonFormat5.setText("Top and base depth (one column per data type / scheme / hierarchy level)");

        buttonGroupFormat.add(jRadioButtonFormat6);
        jRadioButtonFormat6.setText("Flat list with data Type and pick Type");

        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jRadioButtonFormat1)
                    .addComponent(jRadioButtonFormat2)
                    .addComponent(jRadioButtonFormat3)
                    .addComponent(jRadioButtonFormat4)
                    .addComponent(jRadioButtonFormat5)
                    .addComponent(jRadioButtonFormat6))
                .addContainerGap(57, Short.MAX_VALUE))
        );

        jPanel1Layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {jRadioButtonFormat1, jRadioButtonFormat2, jRadioButtonFormat3, jRadioButtonFormat4, jRadioButtonFormat5});

        // Display order is 1, 5, 2, 4, 3, 6 rather than numeric. The OK handler maps each button
        // to a builder call by its variable, so reordering here does not change the output.
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addComponent(jRadioButtonFormat1)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jRadioButtonFormat5)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jRadioButtonFormat2)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jRadioButtonFormat4)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jRadioButtonFormat3)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jRadioButtonFormat6))
        );

        jPanel1Layout.linkSize(javax.swing.SwingConstants.VERTICAL, new java.awt.Component[] {jRadioButtonFormat1, jRadioButtonFormat2, jRadioButtonFormat3, jRadioButtonFormat4, jRadioButtonFormat5});

        jPanel2.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Options", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, (java.awt.Font)javax.swing.UIManager.getFont("TitledBorder.font"), javax.swing.UIManager.getColor("TitledBorder.titleColor"))); // NOI18N

        jCheckBoxUseCoreCorrections.setText("Output core-corrected depths for core samples");
        // Both correction boxes start disabled. init enables them only when some well is linked to
        // the database.
        jCheckBoxUseCoreCorrections.setEnabled(false);
        jCheckBoxUseCoreCorrections.setName("jCheckBoxUseCoreCorrections"); // NOI18N
        // Toggling either correction box re-evaluates whether the uncorrected-depths option can be
        // used.
        jCheckBoxUseCoreCorrections.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBoxUseCoreCorrectionsActionPerformed(evt);
            }
        });

        jCheckBoxUseCuttingCorrections.setText("Output core-corrected depths for cutting samples");
        jCheckBoxUseCuttingCorrections.setEnabled(false);
        jCheckBoxUseCuttingCorrections.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBoxUseCuttingCorrectionsActionPerformed(evt);
            }
        });

        jCheckBoxWriteWellCodes.setText("Write well codes");

        jCheckBoxIncludeVersionName.setText("Include version name");

        jCheckBoxDuplicateSingleDepths.setText("Duplicate single depth columns to top & base");

        jCheckBoxShowUncorrectedDepths.setText("Output uncorrected depths as well");
        // Becomes enabled through init or the correction listeners once at least one correction is
        // ticked.
        jCheckBoxShowUncorrectedDepths.setEnabled(false);

        javax.swing.GroupLayout jPanel2Layout = new javax.swing.GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jCheckBoxUseCuttingCorrections, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jCheckBoxUseCoreCorrections, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(jPanel2Layout.createSequentialGroup()
                        .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jCheckBoxWriteWellCodes, javax.swing.GroupLayout.PREFERRED_SIZE, 275, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(jCheckBoxIncludeVersionName)
                            .addComponent(jCheckBoxDuplicateSingleDepths))
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addComponent(jCheckBoxShowUncorrectedDepths, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addComponent(jCheckBoxUseCoreCorrections)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxUseCuttingCorrections, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxShowUncorrectedDepths, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxWriteWellCodes)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxIncludeVersionName)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxDuplicateSingleDepths)
                .addContainerGap())
        );

        // Fires on every selection, including programmatic setSelectedIndex calls, and keeps the
        // version-name checkbox in step with the chosen entry.
        jComboBoxInterpVersions.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBoxInterpVersionsActionPerformed(evt);
            }
        });

        jPanelCSVOptions.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "CSV Options", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, (java.awt.Font)javax.swing.UIManager.getFont("TitledBorder.font"), javax.swing.UIManager.getColor("TitledBorder.titleColor"))); // NOI18N

        jCheckBoxDecimalPlaces.setText("Set number of decimal places to export to");
        jCheckBoxDecimalPlaces.setMargin(new java.awt.Insets(0, 2, 2, 2));
        // Ticking or unticking this box switches the digit combo on or off.
        jCheckBoxDecimalPlaces.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBoxDecimalPlacesActionPerformed(evt);
            }
        });

        // Stays disabled until the decimal-places checkbox is ticked.
        jComboBoxDecimalPlaces.setEnabled(false);

        javax.swing.GroupLayout jPanelCSVOptionsLayout = new javax.swing.GroupLayout(jPanelCSVOptions);
        jPanelCSVOptions.setLayout(jPanelCSVOptionsLayout);
        jPanelCSVOptionsLayout.setHorizontalGroup(
            jPanelCSVOptionsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelCSVOptionsLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelCSVOptionsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanelCSVOptionsLayout.createSequentialGroup()
                        .addComponent(jCheckBoxDecimalPlaces)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jComboBoxDecimalPlaces, javax.swing.GroupLayout.PREFERRED_SIZE, 44, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addComponent(jPanelCSVOptions1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jPanelCSVOptionsLayout.setVerticalGroup(
            jPanelCSVOptionsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelCSVOptionsLayout.createSequentialGroup()
                .addComponent(jPanelCSVOptions1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, Short.MAX_VALUE)
                .addGroup(jPanelCSVOptionsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jCheckBoxDecimalPlaces)
                    .addComponent(jComboBoxDecimalPlaces, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
        );

        jLabel3.setText("Version:");

        jLabel2.setText("Units:");

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(jPanelCSVOptions, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jPanel1, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jSeparator1)
                    .addComponent(jPanel2, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(jButtonOK)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonHelp)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonCancel))
                    .addGroup(javax.swing.GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel3)
                            .addComponent(jLabel1, javax.swing.GroupLayout.Alignment.TRAILING))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jTextFieldFile)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(jComboBoxInterpVersions, javax.swing.GroupLayout.PREFERRED_SIZE, 111, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(jLabel2)))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                            .addComponent(jComboBoxUnits, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jButtonSelectFile, javax.swing.GroupLayout.PREFERRED_SIZE, 33, javax.swing.GroupLayout.PREFERRED_SIZE))))
                .addContainerGap())
        );

        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {jButtonCancel, jButtonHelp, jButtonOK});

        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jTextFieldFile, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButtonSelectFile)
                    .addComponent(jLabel1))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jComboBoxInterpVersions, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel3)
                    .addComponent(jComboBoxUnits, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel2))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jPanel1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanelCSVOptions, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jPanel2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(jSeparator1, javax.swing.GroupLayout.PREFERRED_SIZE, 10, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonCancel)
                    .addComponent(jButtonOK)
                    .addComponent(jButtonHelp))
                .addContainerGap())
        );

        // Sizes the dialog to the layout's preferred sizes.
        pack();
    }

    // </editor-fold>

    private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt) { //GEN-FIRST:event_jButtonCancelActionPerformed
        // Discards every choice; no preference is stored and nothing is written.
        this.dispose();
    }//GEN-LAST:event_jButtonCancelActionPerformed

    private void jButtonHelpActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonHelpActionPerformed
        // Opens this dialog's help page by its file name.
        HelpUtils.openHelp("dialogexporttext.html");
    }//GEN-LAST:event_jButtonHelpActionPerformed

    private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonOKActionPerformed

        // The name is trimmed, so a name made only of spaces counts as blank.
        String fileName = jTextFieldFile.getText().trim();
        if (fileName.isEmpty()) {
            JOptionPane.showMessageDialog(this, "File name blank", this.getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }

        // A null unit means the blank entry shown for wells with mixed units is still selected.
        if (this.getUnits() == null) {
            JOptionPane.showMessageDialog(this, "No unit selected", this.getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        
        // A fresh writer is made on each click, so settings from an earlier failed attempt do not
        // carry over.
        GridWriter gw = new GridWriter();
        File file = new File(fileName);
        
        // Fill naming and other information:
        gw.getXLSOptions().setSheetName("StrataBugs Picks");
        // The spreadsheet options are set on every run. For a CSV target, the CSV options below
        // are added as well.
        gw.getXLSOptions().setAuthorName(db.getUser().getName());

        // Check if overwriting of the file is allowed:
        boolean continueSave = FileOverwriteCheck.checkForGridFileOverwriting(this, this, file, gw);
        // The check may ask the user about an existing file. Declining returns here, leaving the
        // dialog open with its choices intact.
        if (!continueSave) {
            return;
        }
        
        // Output counts as CSV only when the name carries a CSV extension. For any other name, no
        // CSV options are set on the writer.
        boolean csvOutput = FilePathUtils.isFileExtension(fileName, FileChooserUtils.CSV_FILTER.getExtensions());
        if (csvOutput) {
            
            // Get the relevant CSV options for the exporting:
        
            int minDigits = 0;
            // Without the checkbox, the writer gets a range of 0 to 6 digits. With it, the chosen
            // count becomes both bounds. Example: choosing 2 passes a minimum of 2 and a maximum
            // of 2.
            int maxDigits = 6;
            if (jCheckBoxDecimalPlaces.isSelected()) {
                // The combo holds the Integers 0 to 3 and its first item, 0, is selected by
                // default, so the unboxing cast always has a value.
                int selectedDigits = (int) jComboBoxDecimalPlaces.getSelectedItem();
                minDigits = maxDigits = selectedDigits;
            }

            // Set the CSV options such that they can be used by the exporter later:

            CSVExportOptions csvOptions = new CSVExportOptions(jPanelCSVOptions1.getColumnDelimiter(), jPanelCSVOptions1.getDecimalSeparator(), minDigits, maxDigits);
            // The delimiter and decimal separator come from the embedded CSV options panel.
            gw.setCSVOptions(csvOptions);
            
        }

        // Preferences are stored before the grid is built. They are committed at the end even if
        // the export then fails.
        prefs.setUseCoreSampleCorrections(jCheckBoxUseCoreCorrections.isSelected());
        prefs.setUseCuttingSampleCorrections(jCheckBoxUseCuttingCorrections.isSelected());
        prefs.setDuplicateDepths(jCheckBoxDuplicateSingleDepths.isSelected());
        prefs.setUseUncorrectedDepths(jCheckBoxShowUncorrectedDepths.isSelected());

        // The builder receives each option tick, and these flags shape whichever format is built
        // below.
        GridBuilderWellInterpSummary gb = new GridBuilderWellInterpSummary(db);
        gb.setUseCoreSampleCorrections(jCheckBoxUseCoreCorrections.isSelected());
        gb.setUseCuttingSampleCorrections(jCheckBoxUseCuttingCorrections.isSelected());
        gb.setIncludeWellCode(jCheckBoxWriteWellCodes.isSelected());
        gb.setIncludeVersionName(jCheckBoxIncludeVersionName.isSelected());
        gb.setDuplicateSingleDepths(jCheckBoxDuplicateSingleDepths.isSelected());
        gb.setIncludeUncorrectedDepths(jCheckBoxShowUncorrectedDepths.isSelected());

        // Read once, so whichever format branch runs exports the same set of versions.
        Set<Integer> interpIds = getSelectedInterpIds();
        
        try {

            Object[][] grid = null;

            // Formats 1 and 5 share one builder, with the last argument true only for format 5.
            // Formats 2 and 4 share another, with the flag true for format 4, whose label mentions
            // boundary types. Format 3 has its own two-lines-per-interval builder, and the final
            // else covers format 6.
            if (this.jRadioButtonFormat1.isSelected()) {
                grid = gb.buildGridOneColumnPerType(wells, interpIds, this.getUnits(), dataTypes, false);
            } else if (this.jRadioButtonFormat5.isSelected()) {
                grid = gb.buildGridOneColumnPerType(wells, interpIds, this.getUnits(), dataTypes, true);
            } else if (this.jRadioButtonFormat2.isSelected()) {
                grid = gb.buildGridFlat(wells, interpIds, this.getUnits(), dataTypes, false);
            } else if (this.jRadioButtonFormat4.isSelected()) {
                grid = gb.buildGridFlat(wells, interpIds, this.getUnits(), dataTypes, true);
            } else if (this.jRadioButtonFormat3.isSelected()) {
                grid = gb.buildGrid2LinesPerSample(wells, interpIds, this.getUnits(), dataTypes);
            } else {
                grid = gb.buildGridFlatWithExtra(wells, interpIds, this.getUnits(), dataTypes);
            }
            
            // A null grid skips the write, but the message and dispose below still run.
            if (grid != null) {
                gw.write(file, grid);
            }

            // The dialog is disposed only on success. After an error it stays open so the user can
            // change options and retry.
            JOptionPane.showMessageDialog(this, "File written", this.getTitle(), JOptionPane.INFORMATION_MESSAGE);
            this.dispose();

        } catch (Exception ex) {

            // Any exception from building or writing is shown to the user together with its stack,
            // and it is also printed.
            StackError.showStackError("Error writing file: " + ex.getMessage(), ex);
            ex.printStackTrace();

        }

        // Runs whether or not the export succeeded. It remembers the chosen file for the next
        // chooser and commits it together with the option preferences set above.
        try {
            prefs.setLastInterpSummaryFile(file);
            db.commit();
        } catch (SQLException ex) {
            // A failed commit is only logged; the user sees no message.
            Logger.getLogger(Lastval.class.getName()).log(Level.SEVERE, "Error committing user preference.", ex);
        }

    }//GEN-LAST:event_jButtonOKActionPerformed

    /**
     * Turns the combo selection into interp IDs. A single version gives one ID. The All entry's
     * collection gives the ID of every InterpHdr in it, with the HashSet dropping repeats.
     * Example: All over versions with IDs 4 and 7 gives {4, 7}. Any other value yields an empty
     * set.
     */
    private Set<Integer> getSelectedInterpIds() {
        Set<Integer> interpIds = new HashSet<>();
        // Relies on the combo having a selection, which holds whenever the version set passed to
        // the constructor is not empty.
        ComboboxItem<Object> selected = (ComboboxItem) this.jComboBoxInterpVersions.getSelectedItem();
        if (selected.getValue() instanceof InterpHdr) {
            interpIds.add(((InterpHdr) selected.getValue()).getInterpID());
        } else if (selected.getValue() instanceof Collection) {
            @SuppressWarnings("unchecked")
            Collection<?> c = (Collection<?>) selected.getValue();
            for (Object o : c) {
                if (o instanceof InterpHdr) {
                    interpIds.add(((InterpHdr)o).getInterpID());
                }
            }
        }
        return interpIds;
    }
    
    /**
     * Returns true as soon as one well is a WsWell with a non-null link; plain Well instances
     * never count. An empty well list gives false.
     */
    private boolean areAnyWellsConnectedToDb() {
        for (Well w: wells) {
            if (w instanceof WsWell) {
                WsWell wsw = (WsWell)w;
                if (wsw.getLink() != null) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Starts the chooser from the current file, or from the last exported file saved in the
     * preferences when the field is empty.
     */
    private void jButtonSelectFileActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonSelectFileActionPerformed

        String lastFile = jTextFieldFile.getText();
        if (StringUtils.isEmpty(lastFile)) {
            File lastFileFile = prefs.getLastInterpSummaryFile();
            if (lastFileFile != null) {
                lastFile = lastFileFile.getPath();
            }
        }

        // Get the file selected by the user:
        File result = FileChooserUtils.saveAsGridDataDialog(jPanel1, lastFile);
        // A cancelled chooser returns null, leaving the field and the CSV controls unchanged.
        if (result != null) {
            
            jTextFieldFile.setText(result.getPath());
            
            // The test here works by exclusion: any name without an Excel extension counts as CSV.
            // The OK handler instead requires a CSV extension before it applies CSV options.
            boolean isCSVFile = csvFileSelected();
            
            // Set the CSV options to (de)activated as relevant. The choice for the decimals is only available
            // when the CSV options are also themselves activated:
            
            jPanelCSVOptions1.setEnabled(isCSVFile);
            jCheckBoxDecimalPlaces.setEnabled(isCSVFile);
            // When the file is not CSV, the checkbox itself is disabled, so its own listener
            // cannot re-enable the combo.
            jComboBoxDecimalPlaces.setEnabled(isCSVFile && jCheckBoxDecimalPlaces.isSelected());
        }

    }//GEN-LAST:event_jButtonSelectFileActionPerformed

    private void jComboBoxInterpVersionsActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jComboBoxInterpVersionsActionPerformed

        this.onSelectedVersionChanged();

    }//GEN-LAST:event_jComboBoxInterpVersionsActionPerformed

    /**
     * With the All entry selected, the version-name option is forced on and locked. Picking a
     * single version unlocks it but leaves the tick as it was.
     */
    private void onSelectedVersionChanged() {

        ComboboxItem<Object> selected = (ComboboxItem) this.jComboBoxInterpVersions.getSelectedItem();
        if (selected.getLabel() == "All") {
            jCheckBoxIncludeVersionName.setSelected(true);
            jCheckBoxIncludeVersionName.setEnabled(false);
        } else {
            jCheckBoxIncludeVersionName.setEnabled(true);
        }

    }
    
    /**
     * Returns true for every name that matches neither Excel filter's extensions.
     */
    private boolean csvFileSelected() {
        boolean isCSV = !FilePathUtils.isFileExtension(jTextFieldFile.getText(), 
                FileChooserUtils.EXCEL_FILTER.getExtensions()) &&
                !FilePathUtils.isFileExtension(jTextFieldFile.getText(), 
                FileChooserUtils.LEGACY_EXCEL_FILTER.getExtensions());

        return isCSV;
    }
    
    /**
     * Returns the selected unit character, or null for the blank entry offered when wells mix
     * units.
     */
    private Character getUnits() {
        ComboboxItem<Character> item = (ComboboxItem) this.jComboBoxUnits.getSelectedItem();
        return item.getValue();
    }

    /**
     * Takes the first well's unit as the reference and returns 'D' at the first well that differs,
     * so the list must hold at least one well. Example: units M, M, F give 'D'; units M, M give
     * 'M'.
     */
    private char getUnitsForAllWells() {
        char wellUnits = this.wells.get(0).getHeader().getWellUnits();
        for (Well w : wells) {
            char u = w.getHeader().getWellUnits();
            if (u != wellUnits) {
                return 'D';
            }
        }
        return wellUnits;
    }

    /**
     * Only switches the digit combo on or off. The OK handler reads this checkbox itself to decide
     * whether the chosen count applies.
     */
    private void jCheckBoxDecimalPlacesActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jCheckBoxDecimalPlacesActionPerformed
        
        boolean setDps = jCheckBoxDecimalPlaces.isSelected();
        jComboBoxDecimalPlaces.setEnabled(setDps);
        
    }//GEN-LAST:event_jCheckBoxDecimalPlacesActionPerformed

    /**
     * Uncorrected depths can only be requested while some correction is ticked. Only the enabled
     * state changes here, not the tick.
     */
    private void jCheckBoxUseCoreCorrectionsActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jCheckBoxUseCoreCorrectionsActionPerformed
        jCheckBoxShowUncorrectedDepths.setEnabled(jCheckBoxUseCoreCorrections.isSelected() || jCheckBoxUseCuttingCorrections.isSelected());
    }//GEN-LAST:event_jCheckBoxUseCoreCorrectionsActionPerformed

    /**
     * Applies the same rule as the core-correction listener, so either box can switch the option
     * on.
     */
    private void jCheckBoxUseCuttingCorrectionsActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jCheckBoxUseCuttingCorrectionsActionPerformed
        jCheckBoxShowUncorrectedDepths.setEnabled(jCheckBoxUseCoreCorrections.isSelected() || jCheckBoxUseCuttingCorrections.isSelected());
    }//GEN-LAST:event_jCheckBoxUseCuttingCorrectionsActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.ButtonGroup buttonGroupFormat;
    private javax.swing.JButton jButtonCancel;
    private javax.swing.JButton jButtonHelp;
    private javax.swing.JButton jButtonOK;
    private javax.swing.JButton jButtonSelectFile;
    private javax.swing.JCheckBox jCheckBoxDecimalPlaces;
    private javax.swing.JCheckBox jCheckBoxDuplicateSingleDepths;
    private javax.swing.JCheckBox jCheckBoxIncludeVersionName;
    private javax.swing.JCheckBox jCheckBoxShowUncorrectedDepths;
    private javax.swing.JCheckBox jCheckBoxUseCoreCorrections;
    private javax.swing.JCheckBox jCheckBoxUseCuttingCorrections;
    private javax.swing.JCheckBox jCheckBoxWriteWellCodes;
    private javax.swing.JComboBox<Integer> jComboBoxDecimalPlaces;
    /**
     * Items carry either one InterpHdr or the whole version set, the latter for the All entry.
     */
    private javax.swing.JComboBox<ComboboxItem<Object>> jComboBoxInterpVersions;
    /**
     * Items carry a unit character, or null for the blank entry shown when the wells mix units.
     */
    private javax.swing.JComboBox<ComboboxItem<Character>> jComboBoxUnits;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanelCSVOptions;
    /**
     * Embedded panel supplying the column delimiter and decimal separator for CSV output. It is
     * enabled or disabled each time a file is chosen.
     */
    private rensaza.io.JPanelCSVOptions jPanelCSVOptions1;
    /**
     * Format buttons; their numbers do not follow the order in which they are displayed.
     */
    private javax.swing.JRadioButton jRadioButtonFormat1;
    private javax.swing.JRadioButton jRadioButtonFormat2;
    private javax.swing.JRadioButton jRadioButtonFormat3;
    private javax.swing.JRadioButton jRadioButtonFormat4;
    private javax.swing.JRadioButton jRadioButtonFormat5;
    private javax.swing.JRadioButton jRadioButtonFormat6;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JTextField jTextFieldFile;
    // End of variables declaration//GEN-END:variables
}
