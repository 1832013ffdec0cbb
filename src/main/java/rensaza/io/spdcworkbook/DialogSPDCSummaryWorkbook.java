/*
 * Presents a modal options dialog for exporting an interpretation summary workbook and holds the
 * user's choices for the caller to read afterwards. The choices are an output folder, legacy .xls
 * and colour flags, core-corrected depth flags for core and cutting samples, one or two
 * chronostratigraphy columns, and a set of biozone schemes. The constructor builds the components,
 * restores the four checkbox states from static fields filled by the last OK in this JVM, and
 * fills the list with the given schemes. It then re-selects the schemes whose IDs were stored
 * through Lastval under "SPDCBZSCH", or every scheme if nothing is stored. OK checks the folder,
 * saves the checkbox states and scheme IDs, marks the dialog OK and hides it, while Cancel only
 * marks it not OK and hides it.
 */
package rensaza.io.spdcworkbook;

import com.stratadata.util.ui.SBDialog;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

import model3.IGDScheme;
import model3.Lastval;
import model3.SBdb;

import org.apache.commons.lang3.StringUtils;

import util.exception.StackError;

public class DialogSPDCSummaryWorkbook extends SBDialog {

    /**
     * Starting folder for the folder chooser when the text field does not name an existing
     * directory; it stays null unless setDefaultDirectory is called, and new File(null) throws
     * NullPointerException, so it must be set before the folder button is used with no valid
     * folder typed.
     */
    private String defaultDirectory = null;

    /**
     * These four flags are static, so they carry the last accepted checkbox states to every later
     * instance; they stay null until the first OK, which leaves the layout's own defaults in place
     * (colours on, the other three off).
     */
    private static Boolean useColours;
    private static Boolean useLegacyXLS;
    private static Boolean coreCorr;
    private static Boolean cuCorr;

    /**
     * Raw model holding IGDScheme objects even though the list is typed for String; it is created
     * by the field initializer before the constructor body runs, which initComponents needs
     * because it installs this model on the list.
     */
    DefaultListModel model = new DefaultListModel();
    /**
     * Connection used only to read and write the remembered scheme IDs; it is assigned after
     * initComponents, so nothing inside initComponents may use it.
     */
    SBdb db;

    /**
     * Throws SQLException when the remembered scheme IDs cannot be read, before the dialog is ever
     * shown.
     */
    public DialogSPDCSummaryWorkbook(java.awt.Frame parent, boolean modal, SBdb db, List<IGDScheme> schemes) throws SQLException {
        super(parent, modal);
        initComponents();
        this.db = db;

        this.setTitle("Interpretation Summary Export Options");

        // The cast works only because initComponents installs a GroupLayout on the content pane;
        // linking the sizes gives OK and Cancel the same width.
        GroupLayout layout = (GroupLayout) this.getContentPane().getLayout();
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[]{jButtonOK, jButtonCancel});

        // Make the Enter key default to 'OK'
        this.getRootPane().setDefaultButton(jButtonOK);
        // Must run after initComponents, because it overwrites the generated checkbox defaults
        // with the remembered ones.
        this.setDefaults();

        // Schemes are added in list order, so model index i holds schemes.get(i); the re-selection
        // loop below relies on this to turn a matching list position into a selection index.
        for (IGDScheme scheme : schemes) {
            model.addElement(scheme);
        }
        jListBiozones.repaint();

        // With no stored IDs every scheme is selected; stored IDs that match none of the given
        // schemes leave the list with nothing selected rather than everything.
        int[] prevSelection = this.getPreviousSchemeIDs();
        if (prevSelection == null) {
            jListBiozones.setSelectionInterval(0, model.getSize() - 1);
        } else {
            // Each stored ID is compared with every scheme, so IDs of schemes missing from this
            // call are skipped. Example: stored "3|7" with scheme IDs [7, 5, 3] selects indexes 2
            // and 0.
            for (int i : prevSelection) {
                for (int schemeIndex = 0; schemeIndex < schemes.size(); schemeIndex++) {
                    if (schemes.get(schemeIndex).getID() == i) {
                        jListBiozones.addSelectionInterval(schemeIndex, schemeIndex);
                    }
                }
            }
        }

    }

    /**
     * Returns null for a missing or empty stored value, which the constructor reads as "select
     * all". StringUtils.split merges adjacent separators and drops empty tokens, so "3||7" gives
     * [3, 7]. A non-numeric token makes Integer.parseInt throw NumberFormatException, which is not
     * caught here and leaves the constructor.
     */
    private int[] getPreviousSchemeIDs() throws SQLException {
        String schemeIDs = Lastval.getString(db, "SPDCBZSCH");
        if (schemeIDs == null || schemeIDs.isEmpty()) {
            return null;
        }
        String[] IDs = StringUtils.split(schemeIDs, '|');
        int[] intIDs = new int[IDs.length];
        int i = 0;
        for (String s : IDs) {
            intIDs[i++] = Integer.parseInt(s);
        }
        return intIDs;
    }

    /**
     * Joins the scheme IDs with '|' and puts no separator before the first one, so IDs 3 and 7
     * become "3|7". If the selection is empty, the loop never runs and null is passed to
     * Lastval.putString.
     */
    private void putPreviousSchemeIDs(List<IGDScheme> selectedSchemes) throws SQLException {
        String IDs = null;
        for (IGDScheme scheme : selectedSchemes) {
            if (IDs == null) {
                IDs = "";
            } else {
                IDs += "|";
            }
            IDs += scheme.getID();
        }
        Lastval.putString(db, "SPDCBZSCH", IDs);
    }

    /**
     * The null checks are needed because the static Boolean fields are null before the first OK,
     * and unboxing null into setSelected would throw NullPointerException.
     */
    private void setDefaults() {
        if (useColours != null) {
            jCheckBoxColours.setSelected(useColours);
        }
        if (useLegacyXLS != null) {
            jCheckBoxLegacyExcel.setSelected(useLegacyXLS);
        }
        if (coreCorr != null) {
            jCheckBoxCoreCorrections.setSelected(coreCorr);
        }
        if (cuCorr != null) {
            jCheckBoxCuttingCorrections.setSelected(cuCorr);
        }
    }

    /**
     * Called only from the OK handler, so Cancel or closing the window never changes the
     * remembered checkbox states.
     */
    private void getDefaults() {
        useColours = jCheckBoxColours.isSelected();
        useLegacyXLS = jCheckBoxLegacyExcel.isSelected();
        coreCorr = jCheckBoxCoreCorrections.isSelected();
        cuCorr = jCheckBoxCuttingCorrections.isSelected();
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        // Layout built by the form designer; the constructor's linkSize call and the
        // DefaultListModel assignment depend on the GroupLayout and model installed here.
        jLabel1 = new javax.swing.JLabel();
        buttonGroup1 = new javax.swing.ButtonGroup();
        jLabel2 = new javax.swing.JLabel();
        jTextFieldOutputFolderPath = new javax.swing.JTextField();
        jButtonFolderSelect = new javax.swing.JButton();
        jPanelExportOptions = new javax.swing.JPanel();
        jCheckBoxLegacyExcel = new javax.swing.JCheckBox();
        jCheckBoxColours = new javax.swing.JCheckBox();
        jPanelCorrectionOptions = new javax.swing.JPanel();
        jCheckBoxCoreCorrections = new javax.swing.JCheckBox();
        jCheckBoxCuttingCorrections = new javax.swing.JCheckBox();
        jButtonCancel = new javax.swing.JButton();
        jButtonOK = new javax.swing.JButton();
        jPanel1 = new javax.swing.JPanel();
        jRadioButton1column = new javax.swing.JRadioButton();
        jRadioButton2column = new javax.swing.JRadioButton();
        jPanel2 = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        // Declared as JList<String>, but it displays IGDScheme objects from the raw model, so each
        // row shows whatever the scheme's toString returns.
        jListBiozones = new javax.swing.JList<String>();

        jLabel1.setText("jLabel1");

        // Closing from the title bar disposes the window without running either button handler, so
        // the checkbox states and scheme IDs are not stored on that path.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        jLabel2.setText("Folder :");

        jTextFieldOutputFolderPath.setBackground(new java.awt.Color(255, 255, 204));

        jButtonFolderSelect.setText("...");
        jButtonFolderSelect.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonFolderSelectActionPerformed(evt);
            }
        });

        jPanelExportOptions.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Export Options", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, javax.swing.UIManager.getDefaults().getFont("TitledBorder.font"), javax.swing.UIManager.getDefaults().getColor("TitledBorder.titleColor"))); // NOI18N

        jCheckBoxLegacyExcel.setText("Output legacy .xls files");

        // Colours start selected; setDefaults later replaces this once a value has been
        // remembered.
        jCheckBoxColours.setSelected(true);
        jCheckBoxColours.setText("Use scheme colours for cell colour");

        javax.swing.GroupLayout jPanelExportOptionsLayout = new javax.swing.GroupLayout(jPanelExportOptions);
        jPanelExportOptions.setLayout(jPanelExportOptionsLayout);
        jPanelExportOptionsLayout.setHorizontalGroup(
            jPanelExportOptionsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelExportOptionsLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelExportOptionsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jCheckBoxLegacyExcel)
                    .addComponent(jCheckBoxColours))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jPanelExportOptionsLayout.setVerticalGroup(
            jPanelExportOptionsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelExportOptionsLayout.createSequentialGroup()
                .addComponent(jCheckBoxLegacyExcel)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxColours))
        );

        jPanelCorrectionOptions.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Correction Options", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, javax.swing.UIManager.getDefaults().getFont("TitledBorder.font"), javax.swing.UIManager.getDefaults().getColor("TitledBorder.titleColor"))); // NOI18N

        jCheckBoxCoreCorrections.setText("Output core-corrected depths for core samples");

        jCheckBoxCuttingCorrections.setText("Output core-corrected depths for cutting samples");

        javax.swing.GroupLayout jPanelCorrectionOptionsLayout = new javax.swing.GroupLayout(jPanelCorrectionOptions);
        jPanelCorrectionOptions.setLayout(jPanelCorrectionOptionsLayout);
        jPanelCorrectionOptionsLayout.setHorizontalGroup(
            jPanelCorrectionOptionsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelCorrectionOptionsLayout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addGroup(jPanelCorrectionOptionsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jCheckBoxCuttingCorrections)
                    .addComponent(jCheckBoxCoreCorrections))
                .addContainerGap(147, Short.MAX_VALUE))
        );
        jPanelCorrectionOptionsLayout.setVerticalGroup(
            jPanelCorrectionOptionsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelCorrectionOptionsLayout.createSequentialGroup()
                .addGap(0, 0, Short.MAX_VALUE)
                .addComponent(jCheckBoxCoreCorrections)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCheckBoxCuttingCorrections))
        );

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

        jPanel1.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Chronostratigraphy columns", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, javax.swing.UIManager.getDefaults().getFont("TitledBorder.font"), javax.swing.UIManager.getDefaults().getColor("TitledBorder.titleColor"))); // NOI18N

        // The button group makes the two column choices mutually exclusive. The choice is not
        // among the remembered defaults, so each new dialog starts at two columns.
        buttonGroup1.add(jRadioButton1column);
        jRadioButton1column.setText("1 Column");

        buttonGroup1.add(jRadioButton2column);
        jRadioButton2column.setSelected(true);
        jRadioButton2column.setText("2 Columns");

        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jRadioButton1column)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jRadioButton2column)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jRadioButton1column)
                    .addComponent(jRadioButton2column))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jPanel2.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Biozone schemes", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, javax.swing.UIManager.getDefaults().getFont("TitledBorder.font"), javax.swing.UIManager.getDefaults().getColor("TitledBorder.titleColor"))); // NOI18N

        // Uses the model field, which already holds the list entries only after the constructor
        // adds them; the list starts empty until then.
        jListBiozones.setModel(model);
        jScrollPane1.setViewportView(jListBiozones);

        javax.swing.GroupLayout jPanel2Layout = new javax.swing.GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane1)
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane1)
                .addContainerGap())
        );

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(jPanel2, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jPanelExportOptions, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(javax.swing.GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                        .addComponent(jLabel2)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jTextFieldOutputFolderPath)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonFolderSelect))
                    .addComponent(jPanelCorrectionOptions, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(jButtonOK)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonCancel)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel2)
                    .addComponent(jTextFieldOutputFolderPath, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButtonFolderSelect))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanelExportOptions, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanelCorrectionOptions, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel2, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonCancel)
                    .addComponent(jButtonOK))
                .addContainerGap())
        );

        // Sizes the dialog to the preferred sizes of the layout above; the list panel then
        // stretches vertically when the dialog is resized.
        pack();
    }// </editor-fold>
    
    /**
     * Opens the chooser at the folder currently typed if it is an existing directory, otherwise at
     * defaultDirectory, and accepts only directories.
     */
    private void jButtonFolderSelectActionPerformed(ActionEvent evt) {
        File lastFolder = this.getOutputFolder();
        if (lastFolder == null) {
            lastFolder = new File(defaultDirectory);
        }
        JFileChooser fileChooser = new JFileChooser(lastFolder);
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        int opt = fileChooser.showSaveDialog(this);
        // Only CANCEL_OPTION returns early; any other result reaches setOutputFolder, which
        // ignores a null selected file and keeps the current text.
        if (opt == JFileChooser.CANCEL_OPTION) {
            return;
        }
        this.setOutputFolder(fileChooser.getSelectedFile());
    }

    /**
     * A missing or invalid folder shows a warning and leaves the dialog open so the user can fix
     * it. Otherwise the checkbox states are stored before the scheme IDs are written; if that
     * write throws SQLException, the states are already saved but the dialog stays open with isOK
     * unchanged.
     */
    private void jButtonOKActionPerformed(ActionEvent evt) {
        if (this.getOutputFolder() == null) {
            JOptionPane.showMessageDialog(this, "No output folder selected, please select a folder.", getTitle(), JOptionPane.WARNING_MESSAGE);
        } else {
            try {
                this.getDefaults();
                // Stores the current selection so the next dialog opened against this database
                // starts with the same schemes selected.
                this.putPreviousSchemeIDs(getSelectedSchemes());
                this.setIsOK(true);
                this.setVisible(false);
            }
            catch (SQLException ex) {
                StackError.showStackError(ex);
            }
        }
    }

    /**
     * Hides the dialog without saving the checkbox states or scheme IDs, so the next dialog opens
     * with the previously accepted values.
     */
    private void jButtonCancelActionPerformed(ActionEvent evt) {
        this.setIsOK(false);
        this.setVisible(false);
    }

    /**
     * Reads the text field on every call, so a hand-typed path counts. It returns null for empty
     * text or for a path that is not an existing directory, such as a file or a deleted folder.
     */
    public File getOutputFolder() {
        String text = jTextFieldOutputFolderPath.getText();
        File f = null;
        if (!StringUtils.isEmpty(text)) {
            f = new File(text);
            if (!f.isDirectory()) {
                f = null;
            }
        }
        return f;
    }

    /**
     * Like the other option getters, this reads the live checkbox state, so after Cancel it
     * returns whatever was ticked at that moment and not the remembered value.
     */
    public boolean getUseLegacyExcelOutput() {
        return jCheckBoxLegacyExcel.isSelected();
    }

    public boolean getCoreSampleCorrection() {
        return jCheckBoxCoreCorrections.isSelected();
    }

    public boolean getCuttingSampleCorrection() {
        return jCheckBoxCuttingCorrections.isSelected();
    }

    public boolean getUseColours() {
        return jCheckBoxColours.isSelected();
    }

    /**
     * Sets the folder the chooser starts from when the text field holds no valid directory.
     */
    public void setDefaultDirectory(String defaultDirectory) {
        this.defaultDirectory = defaultDirectory;
    }

    /**
     * A null folder leaves the current path text unchanged rather than clearing it.
     */
    public void setOutputFolder(File folder) {
        if (folder != null) {
            jTextFieldOutputFolderPath.setText(folder.getPath());
        }
    }

    /**
     * JList returns selected indices in ascending order, so the schemes come back in list order,
     * not click order. Each entry is cast back to IGDScheme from the raw model, and an empty
     * selection gives an empty list.
     */
    public List<IGDScheme> getSelectedSchemes() {
        List<IGDScheme> selectedSchemes = new LinkedList<>();
        int[] selected = jListBiozones.getSelectedIndices();
        for (int i : selected) {
            selectedSchemes.add((IGDScheme) model.getElementAt(i));
        }
        return selectedSchemes;
    }

    /**
     * True only when the one-column button is selected; the button group and its default make two
     * columns the alternative.
     */
    public boolean isSingleChronoStratColumn() {
        return jRadioButton1column.isSelected();
    }

    // Variables declaration - do not modify                     
    private javax.swing.ButtonGroup buttonGroup1;
    private javax.swing.JButton jButtonCancel;
    private javax.swing.JButton jButtonFolderSelect;
    private javax.swing.JButton jButtonOK;
    private javax.swing.JCheckBox jCheckBoxColours;
    private javax.swing.JCheckBox jCheckBoxCoreCorrections;
    private javax.swing.JCheckBox jCheckBoxCuttingCorrections;
    private javax.swing.JCheckBox jCheckBoxLegacyExcel;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    /**
     * Typed for String, but its model holds IGDScheme elements, which getSelectedSchemes casts
     * back to IGDScheme.
     */
    private javax.swing.JList<String> jListBiozones;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanelCorrectionOptions;
    private javax.swing.JPanel jPanelExportOptions;
    private javax.swing.JRadioButton jRadioButton1column;
    private javax.swing.JRadioButton jRadioButton2column;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTextField jTextFieldOutputFolderPath;
    // End of variables declaration                   

}
