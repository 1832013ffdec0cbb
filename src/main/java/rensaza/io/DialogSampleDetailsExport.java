/*
 * Collects the settings for exporting the samples of a list of wells to a spreadsheet or CSV file:
 * the output path, depth units, whether to add analysis data for one interpretation version,
 * whether to skip LOG samples, and the CSV options. The constructor builds the components and then
 * seeds them in a fixed order, because later steps read state set by earlier ones: the warnings
 * read the combo selection and the analysis checkbox. Ok saves the chosen path to user preferences
 * and passes true to setIsOK; Cancel passes false. Both only hide the dialog, so the caller reads
 * the public getters afterwards. Toggling the analysis checkbox rebuilds the warnings, and the
 * dialog's minimum height grows or shrinks with the warnings panel.
 */
package rensaza.io;

import com.stratadata.model3.well.sample.SampleType;
import com.stratadata.util.depth.DepthUnits;
import com.stratadata.util.io.FileChooserUtils;
import com.stratadata.util.ui.SBDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileNameExtensionFilter;

import rensaza.uiutil.ComboboxItem;
import rensaza.uiutil.JPanelWarnings;
import rensaza.util.UserPrefsHelper;

import model3.InterpHdr;
import model3.SBdb;
import model3.Sample;
import model3.Well;
import model3.WellInterp;

import org.apache.commons.lang3.StringUtils;

import util.FilePathUtils;
import util.SBException;
import util.gridwriter.CSVExportOptions;

/**
 * Allows exporting sample (and analysis) data to file (xls or csv).
 *
 */
public class DialogSampleDetailsExport extends SBDialog {

    private static String TITLE = "Sample Details Export";
    private static String DEFAULT_FILE_NAME = "samples";
    /**
     * Minimum dialog height while the warnings panel is shown; it is also the value initComponents
     * sets.
     */
    private static int DIALOG_MIN_HEIGHT = 404;
    /**
     * Height taken off the dialog when the warnings panel is hidden, giving a minimum of 404 - 132
     * = 272.
     */
    private static int WARNIGN_PANEL_HEIGHT = 132;
    /**
     * Filters offered by the save chooser in this order, so the modern Excel format comes first.
     */
    private static FileNameExtensionFilter[] supportedFileTypes = new FileNameExtensionFilter[]{FileChooserUtils.EXCEL_FILTER, FileChooserUtils.CSV_FILTER, FileChooserUtils.LEGACY_EXCEL_FILTER};

    /**
     * Built from the database handle; it reads and stores the last sample details file, which
     * seeds the default path and the browse start location.
     */
    private final UserPrefsHelper prefs;
    /**
     * Wells passed in as the selection; used by the warnings and by the suggested file name.
     */
    private List<Well> wells;

    private static Logger log = Logger.getLogger(DialogSampleDetailsExport.class.getName());
    private ButtonGroup buttonGroupUnits;
    private JButton jButtonCancel;
    private JButton jButtonFileBrowse;
    private JButton jButtonOk;
    private JCheckBox jCheckBoxIgnoreLogSamples;
    private JCheckBox jCheckBoxIncludeAnalysis;
    private JComboBox<ComboboxItem<InterpHdr>> jComboBoxInterpVersions;
    private JLabel jLabel1;
    private JLabel jLabel3;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JPanel jPanel5;
    private JPanel jPanel6;
    private JPanel jPanel7;
    private JPanel jPanel8;
    private JPanelCSVOptions jPanelCSVOptions;
    private JPanelWarnings jPanelWarnings;
    private JPanel jPanelWarningsContainer;
    private JRadioButton jRadioButtonFeet;
    private JRadioButton jRadioButtonMeters;
    private JTextField jTextFieldFilePath;

    /**
     * initComponents must run first because every later call touches its components.
     * setupDefaultPath comes before updateCSVExportOptionsEnabled, which reads the path text.
     * setpuInterpComboBox and updateAnalysisCheckbox come before updateWarnings, which reads the
     * selected version and the checkbox.
     */
    public DialogSampleDetailsExport(Frame parent, boolean modal, SBdb db, char initialUnits, List<Well> select, InterpHdr selectedInterp, Set<InterpHdr> loadedInterps) {
        super(parent, modal);
        prefs = new UserPrefsHelper(db);
        this.setTitle(TITLE);
        this.wells = select;
        initComponents();
        setInitialUnits(initialUnits);
        setupDefaultPath();
        updateCSVExportOptionsEnabled();
        setpuInterpComboBox(selectedInterp, loadedInterps);
        updateAnalysisCheckbox(loadedInterps);
        updateWarnings();
    }

    /**
     * Disables generation of stratigraphy and interpolation data unless at least
     * one version is loaded.
     *
     * @param loadedInterps Loaded interpretations.
     */
    private void updateAnalysisCheckbox(Set<InterpHdr> loadedInterps) {
        // With no loaded version the analysis option is both unticked and locked. Otherwise it
        // defaults to ticked and can be changed.
        if (loadedInterps.isEmpty()) {
            jCheckBoxIncludeAnalysis.setEnabled(false);
            jComboBoxInterpVersions.setEnabled(false);
            jCheckBoxIncludeAnalysis.setSelected(false);
        } else {
            jCheckBoxIncludeAnalysis.setEnabled(true);
            jComboBoxInterpVersions.setEnabled(true);
            jCheckBoxIncludeAnalysis.setSelected(true);
        }
    }

    /**
     * Rebuilds the warnings list and shows or hides the warnings panel,
     * resizing the dialog accordingly.
     */
    private void updateWarnings() {
        // Cleared first because this runs again on each checkbox toggle, and stale entries would
        // otherwise pile up.
        jPanelWarnings.clearWarnings();
        if (wells != null) {
            // The try wraps the whole loop, so one failing well stops the check for the rest and
            // adds a single generic warning with the exception message.
            try {
                for (Well well : wells) {
                    if (well.getSamples().isEmpty()) {
                        // The message is a format pattern with the well name passed as its
                        // argument, not a string built by concatenation.
                        jPanelWarnings.addWarning("The well %s has no samples loaded.", well.getWellName());
                    }
                }
            } catch (Exception e) {
                log.log(Level.WARNING, "Error reading well data", e);
                jPanelWarnings.addWarning("Error reading well data. " + e.getMessage());
            }
        }
        // A null id means the combo holds only the "No Version Loaded" placeholder.
        if (getSelectedInterpId() == null) {
            jPanelWarnings.addWarning("No interpretation version loaded, additional analysis output will be unavailable.");
        } else if (getIncludeAnalysisData()) {
            // Each well has its own try, so a failure is logged and the remaining wells are still
            // checked. Failures add no warning line.
            for (Well well : wells) {
                try {
                    if (!checkStratigraphyDataPresent(well, getSelectedInterpId())) {
                        jPanelWarnings.addWarning("No stratigraphy data found for well %s", well.getWellName());
                    }
                } catch (Exception ex) {
                    log.log(Level.SEVERE, "Exception occurred while checking stratigraphy data for well " + well.getWellName() + "(" + well.getWellID() + ")", ex);
                }
            }
        }
        // With warnings the minimum is 412 x 404; without them it is 412 x 272.
        if (jPanelWarnings.hasWarnings()) {
            this.setMinimumSize(new Dimension(412, DIALOG_MIN_HEIGHT));
            jPanelWarningsContainer.setVisible(true);
        } else {
            this.setMinimumSize(new Dimension(412, DIALOG_MIN_HEIGHT - WARNIGN_PANEL_HEIGHT));
            // The dialog shrinks only when the panel was visible, so repeated calls with no
            // warnings do not shrink it again and again. After the height is reduced by 132, pack
            // recomputes the layout.
            if (jPanelWarningsContainer.isVisible()) {
                jPanelWarningsContainer.setVisible(false);
                setSize(getWidth(), getHeight() - WARNIGN_PANEL_HEIGHT);
                pack();
            }
        }
    }

    /**
     * Builds a default path from the folder of the last exported file plus the suggested name, and
     * passes along that file's extension. For example, a last file /data/out/x.csv with one well
     * coded W1 gives /data/out/W1_samples with the csv extension handed to
     * appendExtensionIfNeccesary. With no stored file or no parent folder, the field stays empty.
     */
    private void setupDefaultPath() {
        File f = prefs.getLastSampleDetailsFile();
        if (f != null && f.getParent() != null) {
            String defaultName = f.getParent() + File.separator + getSuggestedFileName();
            defaultName = FilePathUtils.appendExtensionIfNeccesary(defaultName, FilePathUtils.getFileExtension(f.getName()));
            jTextFieldFilePath.setText(defaultName);
        }
    }

    /**
     * Exactly one well gives its code plus "_samples". Any other count, including zero, gives
     * "samples".
     */
    private String getSuggestedFileName() {
        if (wells.size() == 1) {
            return wells.get(0).getWellCode() + "_samples";
        }
        return DEFAULT_FILE_NAME;
    }

    /**
     * Only the feet character selects feet; any other character falls back to meters.
     */
    public void setInitialUnits(char initialUnits) {
        if (initialUnits == DepthUnits.F.getChar()) {
            jRadioButtonFeet.setSelected(true);
        } else {
            jRadioButtonMeters.setSelected(true);
        }
    }

    /**
     * Returns user selected units.
     *
     * @return
     */
    public char getSelectedUnits() {
        // The radio buttons share a group, so after setInitialUnits one of them is selected;
        // anything but meters reports feet.
        if (jRadioButtonMeters.isSelected()) {
            return DepthUnits.M.getChar();
        }
        return DepthUnits.F.getChar();
    }

    /**
     * Gets user selected file for export
     *
     * @return A file or null if no file selected.
     */
    public File getOutputFile() {
        // Empty text maps to null, so callers and updateCSVExportOptionsEnabled treat "no path
        // yet" the same way.
        String text = jTextFieldFilePath.getText();
        File f = null;
        if (!StringUtils.isEmpty(text)) {
            f = new File(text);
        }
        return f;
    }

    /**
     * Get options needed if output is CSV.
     *
     * @return Csv export options.
     */
    public CSVExportOptions getCSVSettings() {
        return jPanelCSVOptions.getSelectedOptions();
    }

    /**
     * Returns if analysis data should be included.
     *
     * @return
     */
    public boolean getIncludeAnalysisData() {
        return jCheckBoxIncludeAnalysis.isSelected();
    }

    /**
     * Returns if LOG samples should be ignored.
     *
     * @return
     */
    public boolean getIgnoreLogSamples() {
        return jCheckBoxIgnoreLogSamples.isSelected();
    }

    /**
     * Enables or disables export options based on file type.
     */
    private void updateCSVExportOptionsEnabled() {
        // Without a path the CSV panel keeps whatever state it already has.
        File f = getOutputFile();
        if (f == null) {
            return;
        }
        // An xls or xlsx extension disables the CSV options. Every other path, including csv or no
        // extension, enables them.
        if (FilePathUtils.isFileExtension(f.getPath(), new String[]{"xls", "xlsx"})) {
            jPanelCSVOptions.setEnabled(false);
        } else {
            jPanelCSVOptions.setEnabled(true);
        }
    }

    /**
     * Setup the jcombo interpretation selector. Selects the current interpHdr
     * if possible.
     *
     * @param loadedInterps
     */
    private void setpuInterpComboBox(InterpHdr selectedInterp, Set<InterpHdr> loadedInterps) {
        // When nothing is loaded, a placeholder with a null value is added, so the combo always
        // holds at least one item and a selection. getSelectedInterpId depends on this.
        List<ComboboxItem<InterpHdr>> options = new ArrayList<>();
        if (loadedInterps.isEmpty()) {
            options.add(new ComboboxItem<>((InterpHdr) null, "No Version Loaded"));
        } else {
            for (InterpHdr hdr : loadedInterps) {
                options.add(new ComboboxItem<>(hdr, hdr.toString()));
            }
        }
        // A model built from an array selects its first item, which stays selected when no ID
        // matches below.
        jComboBoxInterpVersions.setModel(new DefaultComboBoxModel<>(options.toArray(new ComboboxItem[0])));
        if (selectedInterp != null) {
            // Items are matched by interpretation ID rather than by object, and the loop does not
            // stop early, so the last matching item is the one selected.
            for (int index = 0; index < jComboBoxInterpVersions.getItemCount(); index++) {

                ComboboxItem<InterpHdr> item = jComboBoxInterpVersions.getItemAt(index);
                if (item != null) {
                    InterpHdr hdr = item.getValue();
                    if (hdr != null && hdr.getInterpID() == selectedInterp.getInterpID()) {
                        jComboBoxInterpVersions.setSelectedIndex(index);
                    }
                }
            }
        }
    }

    /**
     * Gets user selected interpretation id, or null if no version is loaded.
     *
     * @return Selected interpretation id, or null.
     */
    public Integer getSelectedInterpId() {
        // The cast and the call on item rely on the combo always having a selected item, which
        // setpuInterpComboBox ensures.
        ComboboxItem<InterpHdr> item = (ComboboxItem<InterpHdr>) jComboBoxInterpVersions.getSelectedItem();
        if (item.getValue() != null) {
            return item.getValue().getInterpID();
        }
        return null;
    }

    /**
     * Returns if there is any stratigraphy data available for the supplied well
     * in the selected interpretation version.
     *
     * @param w The well to check.
     * @param selectedInterpId The selected interpretation id.
     * @return True if any stratigraphy data found for selected well interp,
     * false otherwise.
     * @throws SBException When occurs an error accessing samples.
     * @throws SQLException When occurs an error retrieving the well
     * interpretation.
     */
    private boolean checkStratigraphyDataPresent(Well w, Integer selectedInterpId) throws SBException, SQLException {
        // A null id returns false at once without touching the well's data.
        if (selectedInterpId == null) {
            return false;
        }
        // A well with no interpretation for this id counts as having no stratigraphy.
        WellInterp interp = w.getInterp(selectedInterpId);
        if (interp != null) {
            for (Sample s : w.getSamples()) {
                // When the "Ignore LOG samples" box is ticked, LOG samples cannot satisfy the
                // check. That box has no listener, so changing it does not refresh the warnings.
                if (s.getType() == SampleType.LOG && getIgnoreLogSamples()) {
                    continue;
                }
                String stratigraphy = s.getStratigraphy(interp, false);
                // The first sample with a non-empty stratigraphy string ends the scan with true.
                if (!StringUtils.isEmpty(stratigraphy)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Stacks the rows vertically inside jPanel7: file path, Options, Units, CSV options, Warnings
     * and the button bar. All component fields are created here, so nothing else may run before
     * it.
     */
    private void initComponents() {

        buttonGroupUnits = new ButtonGroup();
        jPanel7 = new JPanel();
        jPanel6 = new JPanel();
        jLabel1 = new JLabel();
        jTextFieldFilePath = new JTextField();
        jPanel8 = new JPanel();
        jButtonFileBrowse = new JButton();
        jPanel1 = new JPanel();
        jPanel4 = new JPanel();
        jCheckBoxIncludeAnalysis = new JCheckBox();
        jLabel3 = new JLabel();
        jComboBoxInterpVersions = new JComboBox<>();
        jCheckBoxIgnoreLogSamples = new JCheckBox();
        jPanel2 = new JPanel();
        jRadioButtonMeters = new JRadioButton();
        jRadioButtonFeet = new JRadioButton();
        jPanel3 = new JPanel();
        jPanelCSVOptions = new JPanelCSVOptions();
        jPanelWarningsContainer = new JPanel();
        jPanelWarnings = new JPanelWarnings();
        jPanel5 = new JPanel();
        jButtonOk = new JButton();
        jButtonCancel = new JButton();

        setMinimumSize(new Dimension(412, 404));

        getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));

        jPanel7.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        jPanel7.setLayout(new BoxLayout(jPanel7, BoxLayout.PAGE_AXIS));

        jPanel6.setBorder(BorderFactory.createEmptyBorder(0, 0, 2, 0));
        jPanel6.setLayout(new BoxLayout(jPanel6, BoxLayout.LINE_AXIS));

        jLabel1.setText("File :");
        jLabel1.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 4));
        jPanel6.add(jLabel1);

        // The path field is read-only, so it changes only through setupDefaultPath or the browse
        // button. This keeps the CSV option state in step with it.
        jTextFieldFilePath.setEditable(false);
        jTextFieldFilePath.setBackground(new Color(255, 255, 204));
        jTextFieldFilePath.setMaximumSize(new Dimension(Integer.MAX_VALUE, 23));
        jTextFieldFilePath.setMinimumSize(new Dimension(6, 23));
        jPanel6.add(jTextFieldFilePath);

        // jPanel8 is a fixed 4-pixel spacer between the path field and the browse button.
        jPanel8.setMaximumSize(new Dimension(4, 10));
        jPanel8.setMinimumSize(new Dimension(4, 10));
        jPanel8.setPreferredSize(new Dimension(4, 10));

        GroupLayout jPanel8Layout = new GroupLayout(jPanel8);
        jPanel8.setLayout(jPanel8Layout);
        jPanel8Layout.setHorizontalGroup(
                jPanel8Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 4, Short.MAX_VALUE)
        );
        jPanel8Layout.setVerticalGroup(
                jPanel8Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 10, Short.MAX_VALUE)
        );

        jPanel6.add(jPanel8);

        jButtonFileBrowse.setText("...");
        jButtonFileBrowse.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonFileBrowseActionPerformed(evt);
            }
        });
        jPanel6.add(jButtonFileBrowse);

        jPanel7.add(jPanel6);

        jPanel1.setBorder(BorderFactory.createTitledBorder(null, "Options", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, UIManager.getFont("TitledBorder.font"), UIManager.getColor("TitledBorder.titleColor"))); // NOI18N
        jPanel1.setLayout(new BoxLayout(jPanel1, BoxLayout.PAGE_AXIS));

        jPanel4.setAlignmentX(0.0F);
        jPanel4.setLayout(new BoxLayout(jPanel4, BoxLayout.LINE_AXIS));

        jCheckBoxIncludeAnalysis.setText("Include sample analysis information");
        jCheckBoxIncludeAnalysis.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jCheckBoxIncludeAnalysisActionPerformed(evt);
            }
        });
        jPanel4.add(jCheckBoxIncludeAnalysis);

        jLabel3.setText("Version : ");
        jLabel3.setBorder(BorderFactory.createEmptyBorder(1, 10, 1, 1));
        jPanel4.add(jLabel3);

        jPanel4.add(jComboBoxInterpVersions);

        jPanel1.add(jPanel4);

        jCheckBoxIgnoreLogSamples.setText("Ignore LOG samples");
        jCheckBoxIgnoreLogSamples.setAlignmentX(-0.5F);
        jPanel1.add(jCheckBoxIgnoreLogSamples);

        jPanel7.add(jPanel1);

        jPanel2.setBorder(BorderFactory.createTitledBorder(null, "Units", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, UIManager.getFont("TitledBorder.font"), UIManager.getColor("TitledBorder.titleColor"))); // NOI18N
        jPanel2.setMaximumSize(new Dimension(32767, 46));
        jPanel2.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));

        // Both radio buttons are in one group, so selecting one clears the other.
        buttonGroupUnits.add(jRadioButtonMeters);
        jRadioButtonMeters.setText("Meters");
        jPanel2.add(jRadioButtonMeters);

        buttonGroupUnits.add(jRadioButtonFeet);
        jRadioButtonFeet.setText("Feet");
        jPanel2.add(jRadioButtonFeet);

        jPanel7.add(jPanel2);

        jPanel3.setBorder(BorderFactory.createTitledBorder(null, "CSV Export Options", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, UIManager.getFont("TitledBorder.font"), UIManager.getColor("TitledBorder.titleColor"))); // NOI18N
        jPanel3.setMaximumSize(new Dimension(Integer.MAX_VALUE, 50));
        jPanel3.setMinimumSize(new Dimension(212, 50));
        jPanel3.setName(""); // NOI18N
        jPanel3.setPreferredSize(new Dimension(212, 50));
        jPanel3.setLayout(new BorderLayout());
        jPanel3.add(jPanelCSVOptions, BorderLayout.CENTER);

        jPanel7.add(jPanel3);

        jPanelWarningsContainer.setBorder(BorderFactory.createTitledBorder(null, "Warnings", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, UIManager.getFont("TitledBorder.font"), UIManager.getColor("TitledBorder.titleColor"))); // NOI18N
        jPanelWarningsContainer.setLayout(new BorderLayout());
        jPanelWarningsContainer.add(jPanelWarnings, BorderLayout.CENTER);

        jPanel7.add(jPanelWarningsContainer);

        jButtonOk.setText("Ok");
        jButtonOk.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonOkActionPerformed(evt);
            }
        });

        jButtonCancel.setText("Cancel");
        jButtonCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });

        // The stretchable leading gap pushes Ok and Cancel to the right edge.
        GroupLayout jPanel5Layout = new GroupLayout(jPanel5);
        jPanel5.setLayout(jPanel5Layout);
        jPanel5Layout.setHorizontalGroup(
                jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(GroupLayout.Alignment.TRAILING, jPanel5Layout.createSequentialGroup()
                                .addGap(0, 333, Short.MAX_VALUE)
                                .addComponent(jButtonOk)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jButtonCancel))
        );
        jPanel5Layout.setVerticalGroup(
                jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(GroupLayout.Alignment.TRAILING, jPanel5Layout.createSequentialGroup()
                                .addGap(0, 0, Short.MAX_VALUE)
                                .addGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jButtonCancel)
                                        .addComponent(jButtonOk)))
        );

        jPanel7.add(jPanel5);

        getContentPane().add(jPanel7);

        // pack sizes the dialog to its preferred size before the constructor seeds values and
        // updateWarnings may resize it.
        pack();
    }


    /**
     * The chooser starts from the current path when there is one and suggests its base name
     * without extension. Otherwise it starts from the stored last file and suggests
     * getSuggestedFileName.
     */
    private void jButtonFileBrowseActionPerformed(ActionEvent evt) {
        File lastFile = getOutputFile();
        String suggestedName;
        if (lastFile == null) {
            if (prefs.getLastSampleDetailsFile() != null) {
                lastFile = prefs.getLastSampleDetailsFile();
            }
            suggestedName = getSuggestedFileName();
        } else {
            suggestedName = FilePathUtils.extractFileNameWithoutExtension(lastFile.getName());
        }
        File f = FileChooserUtils.saveAsDialogWithFilters(this, lastFile != null ? lastFile.getPath() : null, suggestedName, supportedFileTypes);
        // A cancelled chooser returns null and leaves the field and the CSV options unchanged. A
        // chosen file updates both.
        if (f != null) {
            jTextFieldFilePath.setText(f.getPath());
            updateCSVExportOptionsEnabled();
        }
    }


    private void jButtonOkActionPerformed(ActionEvent evt) {
        // The field's current text is saved so the next dialog can take its default folder and
        // extension from it.
        prefs.setLastSampleDetailsFile(new File(jTextFieldFilePath.getText()));
        setIsOK(true);
        // The dialog is hidden rather than disposed so the caller can still read the chosen
        // settings.
        setVisible(false);
    }


    private void jButtonCancelActionPerformed(ActionEvent evt) {
        // Cancel leaves the stored preferences untouched.
        setIsOK(false);
        setVisible(false);
    }


    /**
     * Ticking or unticking analysis reruns the stratigraphy checks, so their warnings appear or
     * vanish and the dialog resizes.
     */
    private void jCheckBoxIncludeAnalysisActionPerformed(ActionEvent evt) {
        updateWarnings();
    }

}
