/*
 * Shows the samples of one well that carry age data for the chosen interpretation, and lets the
 * user add, edit, delete, import and export those ages. setup must run first: it stores the well
 * and depth units, checks write permission and builds the table model. setInterpretationId then
 * loads the rows. Every age change goes through updateSampleAgeInWell, which writes to the well
 * and commits or rolls back. updateTable then re-filters the well's samples and refreshes the
 * model. Selection is restored by sample id so it survives sorting and reloads, and the table
 * model calls back into the panel through setSampleAge.
 */
package rensaza.sampleage;

import com.stratadata.util.depth.DepthUnits;
import com.stratadata.util.io.FileChooserUtils;
import com.stratadata.util.ui.table.ColumnSortResetHandler;
import com.stratadata.util.ui.table.TableUtils;

import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableRowSorter;

import rensaza.FrameRensaza;
import rensaza.TableModelSB;
import rensaza.io.DialogCSVExporOptions;
import rensaza.uiutil.FileOverwriteCheck;
import rensaza.userconnect.SbugsExceptionHandler;
import rensaza.userconnect.SbugsSession;

import model3.Lastval;
import model3.Sample;
import model3.SampleInsertException;
import model3.Well;

import util.AgeFormat;
import util.FilePathUtils;
import util.SBPermissionException;
import util.exception.StackError;
import util.gridwriter.CSVExportOptions;
import util.gridwriter.GridWriter;

public class PanelInterpSampleAge extends JPanel implements ISampleAgeUpdater {

    /**
     * Created in setupTable and null until setup runs, so setUnits, updateTable and the button
     * handlers must not be used before setup.
     */
    private SampleAgeTableModel tableModel;
    /**
     * Depth unit code handed to the table model, the dialogs and DepthUnits.getUnits on export;
     * 'M' until setup or setUnits replaces it.
     */
    private char units = 'M';
    private Well well;
    /**
     * Null means no interpretation has been chosen yet; import, export, add and edit return early
     * while it is null.
     */
    private Integer interpId;
    /**
     * Stays false until setup checks the well, and gates the double-click edit and Delete key as
     * well as the buttons.
     */
    private boolean canWrite = false;
    /**
     * Kept in step with the unit radio buttons; MA matches the Ma button selected in
     * initComponents.
     */
    private AgeFormat ageUnits = AgeFormat.MA;
    /**
     * Lastval key under which the last export path is stored and read back to seed the save
     * dialog.
     */
    public static final String LAST_WINDOWS_SAMPLE_AGE_EXPORT_KEY = "WINSAGEEXP";
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private ButtonGroup buttonGroupAgeUnits;
    private JButton jButtonDelete;
    private JButton jButtonEdit;
    private JButton jButtonExport;
    private JButton jButtonImport;
    private JButton jButtonSampleAdd;
    private JPanel jPanel1;
    private JRadioButton jRadioButtonKaUnits;
    private JRadioButton jRadioButtonMaUnits;
    private JScrollPane jScrollPane1;
    private JSeparator jSeparator1;
    private JTable jTable1;

    /**
     * Only builds the components; the table holds an empty placeholder model until setup installs
     * the real one.
     */
    public PanelInterpSampleAge() {
        initComponents();
    }

    public void setup(Well well, char units) {
        this.units = units;
        this.well = well;
        try {
            // On SQLException the error is shown and canWrite keeps its previous value (false on a
            // first call), so the panel falls back to read-only.
            canWrite = well.canWrite(SbugsSession.getDb(), null);
        } catch (SQLException ex) {
            Logger.getLogger(PanelInterpSampleAge.class.getName()).log(Level.SEVERE, null, ex);
            FrameRensaza.showStackError("SQL Error", ex, well.getDataModel());
        }
        // Must precede the enabling below because tableModel.setEditable needs the model that
        // setupTable creates.
        setupTable();
        jButtonEdit.setEnabled(canWrite);
        jButtonSampleAdd.setEnabled(canWrite);
        jButtonDelete.setEnabled(canWrite);
        jButtonImport.setEnabled(canWrite);
        tableModel.setEditable(canWrite);
        // When the user's privilege bits include 0x4000, export is disabled whatever canWrite
        // says; otherwise the Export button keeps its enabled state.
        if ((SbugsSession.getDb().getUser().getPriv() & 0x4000) > 0) {
            jButtonExport.setEnabled(false);
        }

    }

    /**
     * Builds a fresh model on each call, with no rows until setInterpretationId loads them. The
     * row sorter is attached after setModel so it wraps this new model.
     */
    private void setupTable() {
        tableModel = new SampleAgeTableModel(this);
        tableModel.setUnits(units);
        jTable1.setModel(tableModel);
        tableModel.setupTable(jTable1, SbugsSession.getDb());
        jTable1.setRowSorter(new TableRowSorter<>(tableModel));
        new ColumnSortResetHandler(jTable1).attach();
    }

    /**
     * Storing the id and reloading at once means callers need no separate refresh.
     */
    public void setInterpretationId(int interpId) {
        this.interpId = interpId;
        updateTable();
    }

    private void updateTable() {
        // interpId is unboxed to int here, so updateTable may only run once setInterpretationId
        // has set it.
        List<Sample> samplesWithAgeData = filterSamples(getWellSamples(), interpId);
        tableModel.setSamples(samplesWithAgeData, interpId);
        tableModel.fireTableDataChanged();
    }

    /**
     * Pushes the new depth units into the model, then re-reads the column names so the headers
     * follow the change before the data is redrawn.
     */
    public void setUnits(char units) {
        this.units = units;
        tableModel.setUnits(units);
        TableUtils.updateTableColumnNames(jTable1);
        tableModel.fireTableDataChanged();
    }

    /**
     * Converts the view row to a model row because sorting can reorder rows. With several rows
     * selected, JTable reports the first one; returns null when nothing is selected.
     */
    private Sample getSelectedSample() {
        if (jTable1.getSelectedRow() >= 0) {
            int row = jTable1.convertRowIndexToModel(jTable1.getSelectedRow());
            return tableModel.getSampleByRowNum(row);
        }
        return null;
    }

    /**
     * Scans model rows for the matching sample id, converts the hit to a view index and selects
     * just that row. If no row has the id, the selection is left unchanged.
     */
    private void setSelectedSample(int sampleId) {
        for (int modelRow = 0; modelRow < tableModel.getRowCount(); modelRow++) {
            if (tableModel.getSampleByRowNum(modelRow).getSampID() == sampleId) {
                int viewRow = jTable1.convertRowIndexToView(modelRow);
                jTable1.setRowSelectionInterval(viewRow, viewRow);
                break;
            }
        }
    }

    /**
     * The dialog is modal, so setVisible blocks until it closes. Returns null on cancel, which
     * makes the export stop.
     */
    private CSVExportOptions showCSVOptionsDialog() {
        DialogCSVExporOptions dlg = new DialogCSVExporOptions((JFrame) this.getRootPane().getParent(), true);
        dlg.pack();
        dlg.setLocationRelativeTo(this);
        dlg.setVisible(true);
        if(!dlg.isOK()) return null;
        CSVExportOptions options = dlg.getExportOptions();
        dlg.dispose();
        return options;
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        buttonGroupAgeUnits = new ButtonGroup();
        jButtonSampleAdd = new JButton();
        jButtonEdit = new JButton();
        jButtonDelete = new JButton();
        jButtonImport = new JButton();
        jButtonExport = new JButton();
        jScrollPane1 = new JScrollPane();
        jTable1 = new JTable();
        jSeparator1 = new JSeparator();
        jPanel1 = new JPanel();
        jRadioButtonMaUnits = new JRadioButton();
        jRadioButtonKaUnits = new JRadioButton();

        jButtonSampleAdd.setText("Add ...");
        jButtonSampleAdd.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonSampleAddActionPerformed(evt);
            }
        });

        jButtonEdit.setText("Edit ...");
        jButtonEdit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonEditActionPerformed(evt);
            }
        });

        jButtonDelete.setText("Delete");
        jButtonDelete.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonDeleteActionPerformed(evt);
            }
        });

        jButtonImport.setText("Read ...");
        jButtonImport.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonImportActionPerformed(evt);
            }
        });

        jButtonExport.setText("Save as ...");
        jButtonExport.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonExportActionPerformed(evt);
            }
        });

        jTable1.setModel(new DefaultTableModel(
            new Object [][] {
                {},
                {},
                {},
                {}
            },
            new String [] {

            }
        ));
        jTable1.setRowHeight(20);
        jTable1.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                jTable1MouseClicked(evt);
            }
        });
        jTable1.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jTable1KeyPressed(evt);
            }
        });
        jScrollPane1.setViewportView(jTable1);

        jPanel1.setBorder(BorderFactory.createTitledBorder(null, "Units", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, UIManager.getFont("TitledBorder.font"), UIManager.getColor("TitledBorder.titleColor")));

        buttonGroupAgeUnits.add(jRadioButtonMaUnits);
        jRadioButtonMaUnits.setSelected(true);
        jRadioButtonMaUnits.setText("Ma");
        jRadioButtonMaUnits.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jRadioButtonMaUnitsActionPerformed(evt);
            }
        });

        buttonGroupAgeUnits.add(jRadioButtonKaUnits);
        jRadioButtonKaUnits.setText("Ka");
        jRadioButtonKaUnits.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jRadioButtonKaUnitsActionPerformed(evt);
            }
        });

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jRadioButtonMaUnits)
                    .addComponent(jRadioButtonKaUnits))
                .addGap(0, 0, Short.MAX_VALUE))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addComponent(jRadioButtonMaUnits)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jRadioButtonKaUnits)
                .addContainerGap(18, Short.MAX_VALUE))
        );

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addComponent(jButtonSampleAdd, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jButtonImport, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jButtonExport, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jButtonEdit, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jButtonDelete, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jSeparator1)
                    .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 496, Short.MAX_VALUE)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 329, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jButtonSampleAdd)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonEdit)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonDelete)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                        .addGap(1, 1, 1)
                        .addComponent(jButtonImport)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonExport)
                        .addGap(34, 34, 34)
                        .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
    }// </editor-fold>//GEN-END:initComponents

    /**
     * The import dialog gets all the well's samples, not only those with ages, so imported rows
     * can be matched against any existing sample.
     */
    private void jButtonImportActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonImportActionPerformed
        if(interpId == null) return;
        DialogSampleAgeImport dlg
                = new DialogSampleAgeImport(
                        (JFrame)this.getRootPane().getParent(),
                        true,
                        this.getWellSamples(),
                        this.units,
                        this.ageUnits,
                        SbugsSession.getDb());
        dlg.setLocationRelativeTo(this);
        dlg.pack();
        dlg.setVisible(true);
        if(dlg.isOK() && dlg.getUpdateRecords()!=null) {
            // Each creation record first gets a sample, created or reused, and then has its age
            // written. A failure on one record is shown and the loop moves on to the next.
            for(SampleAgeCreationRecord record : dlg.getCreationRecords()){
                try {
                    Sample sample = createSampleInWell(record.getSampleToCreate());
                    // ageBelow is passed as null because import records carry only age, the two
                    // errors and the ratio.
                    this.updateSampleAgeInWell(sample,record.getAge(),null,record.getPositiveError(),record.getNegativeError(),record.getIsotopeRatio());
                } catch (SampleInsertException | SQLException | SBPermissionException ex) {
                    FrameRensaza.showStackError("Error inserting a new sample for the imported sample age.", ex, SbugsSession.getDb());
                }                
            }
            // Update records point at samples already in the well, so only their ages are written.
            for(SampleAgeUpdateRecord record : dlg.getUpdateRecords()){
                this.updateSampleAgeInWell(record.getSapmleToUpdate(),record.getAge(),null,record.getPositiveError(),record.getNegativeError(),record.getIsotopeRatio());
            }
            // The table is rebuilt once after all records rather than after each one.
            this.updateTable();
        }
        dlg.dispose();
        
    }//GEN-LAST:event_jButtonImportActionPerformed

    /**
     * Unlike import and export, a missing interpretation is reported to the user here rather than
     * ignored.
     */
    private void jButtonSampleAddActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonSampleAddActionPerformed
        if(interpId==null) {
            JOptionPane.showMessageDialog(this.getParent(),"No version selected");
            return;
        }
        DialogSampleAgeAdd dlg = new DialogSampleAgeAdd((JFrame)this.getRootPane().getParent(),
                true,
                SbugsSession.getDb(),
                well,
                this.units,
                interpId,
                this.ageUnits);
        dlg.pack();
        dlg.setLocationRelativeTo(this);
        dlg.setVisible(true);

        if (dlg.isOK()) {
            // After OK the age is stored, the rows are reloaded, and the new sample is reselected
            // by id so it stays highlighted after sorting.
            this.updateSampleAgeInWell(dlg.getSample(),dlg.getAge(),null,dlg.getErrorPlus(),dlg.getErrorMinus(),dlg.getRatio());
            updateTable();
            setSelectedSample(dlg.getSample().getSampID());
        }
        dlg.dispose();
    }//GEN-LAST:event_jButtonSampleAddActionPerformed

    private void jButtonEditActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonEditActionPerformed
        showEditSampleAgeDialog();
    }//GEN-LAST:event_jButtonEditActionPerformed

    /**
     * Shared by the Edit button and a double-click on the table; does nothing when no
     * interpretation is set.
     */
    public void showEditSampleAgeDialog() throws HeadlessException {
        if (interpId != null) {
            Sample selectedSample = getSelectedSample();
            if (selectedSample == null) {
                JOptionPane.showMessageDialog(this, "No sample selected.", "Edit Sample Ages", JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            DialogSampleAgeEdit dlg
                    = new DialogSampleAgeEdit(
                            (JFrame) this.getRootPane().getParent(),
                            true,
                            this.well,
                            selectedSample,
                            interpId,
                            this.ageUnits);
            dlg.pack();
            dlg.setLocationRelativeTo(this);
            dlg.setVisible(true);
            if (dlg.isOK()) {
                // The edit dialog also supplies ageBelow, which the add and import paths leave
                // null.
                updateSampleAgeInWell(selectedSample,dlg.getAge(),dlg.getAgeBelow(),dlg.getErrorPlus(),dlg.getErrorMinus(),dlg.getRatio());
                tableModel.fireTableDataChanged();
                updateTable();
                // updateTable rebuilds the rows, so the edited sample is found again by id and
                // reselected.
                this.setSelectedSample(selectedSample.getSampID());
            }
        }
    }

    private void jButtonDeleteActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonDeleteActionPerformed
        deleteSelectedSample();
    }//GEN-LAST:event_jButtonDeleteActionPerformed

    /**
     * Works on every selected row. The prompt counts them, e.g. three rows give "Really delete
     * these 3 sample ages?" and one row the singular text.
     */
    private void deleteSelectedSample() throws HeadlessException {
        int[] modelRows = TableUtils.getSelectedModelRows(jTable1);
        if (modelRows.length == 0) {
            JOptionPane.showMessageDialog(this, "No sample selected.", "Delete Sample Ages", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        String confirmText = "Really delete this sample age?";
        if (modelRows.length > 1) {
            confirmText = "Really delete these " + modelRows.length + " sample ages?";
        }
        int response = JOptionPane.showConfirmDialog(this, confirmText, "Delete Sample Ages", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (response != JOptionPane.YES_OPTION) {
            return;
        }
        // The model rows are resolved before the loop, and updateTable runs only after it, so this
        // code does not rebuild rows between iterations.
        for (int row : modelRows) {
            Sample s = tableModel.getSampleByRowNum(row);
            // Passing null for every value clears this sample's age data for the current
            // interpretation.
            updateSampleAgeInWell(s, null, null, null, null, null);
        }
        updateTable();
    }

    /**
     * Returns quietly without an interpretation and warns when the table has no rows to write.
     */
    private void jButtonExportActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonExportActionPerformed
        if(interpId == null) return;
        if (tableModel.getRowCount() == 0) {
            JOptionPane.showMessageDialog(this, "No data to save", "Save sample ages", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // The last saved path, if stored, seeds the file chooser together with the well name.
        String lastExport = Lastval.tryGetString(SbugsSession.getDb(), LAST_WINDOWS_SAMPLE_AGE_EXPORT_KEY);
        File f = FileChooserUtils.saveAsGridDataDialog(this, lastExport, well.getWellName());
        if (f != null) {
            GridWriter gw = new GridWriter();
            gw.getXLSOptions().setSheetName(well.getWellName());
            gw.getXLSOptions().setAuthorName(SbugsSession.getDb().getUser().getName());
            // Any extension other than xls or xlsx is written as CSV and needs CSV options first:
            // "ages.txt" opens the options dialog, "ages.xlsx" skips it, and cancelling aborts.
            if (!(FilePathUtils.isFileExtension(f.getPath(), new String[]{"xls", "xlsx"}))) {
                CSVExportOptions options = this.showCSVOptionsDialog();
                if(options == null) return;
                gw.setCSVOptions(options);
            }
            // A false result from the overwrite check aborts the export without writing.
            if (!FileOverwriteCheck.checkForGridFileOverwriting(
                    (JFrame) this.getRootPane().getParent(),
                    this,
                    f,
                    gw)) {
                return;
            }
            // Rows come from the model's full sample list, not the sorted view, and are formatted
            // with the current depth and age units.
            Object[][] data = new TextExporterSampleAge().getSampleAgeData(tableModel.getSamples(), this.interpId, DepthUnits.getUnits(units), ageUnits);
            try {
                gw.write(f, data);
                JOptionPane.showMessageDialog(this, "The file " + f.getName() + " was written successfully.", "Export complete", JOptionPane.INFORMATION_MESSAGE);
                // The path is stored for next time only after the write has succeeded.
                Lastval.tryPutString(SbugsSession.getDb(), LAST_WINDOWS_SAMPLE_AGE_EXPORT_KEY, f.getPath());
            } catch (IOException ex) {
                StackError.showStackError("An error occurred while writing to " + f.getName(), ex);
            }
        }
    }//GEN-LAST:event_jButtonExportActionPerformed

    /**
     * Only a double-click on a writable panel opens the editor; single clicks just select.
     */
    private void jTable1MouseClicked(MouseEvent evt) {//GEN-FIRST:event_jTable1MouseClicked
        if (evt.getClickCount() > 1 && canWrite) {
            showEditSampleAgeDialog();
        }
    }//GEN-LAST:event_jTable1MouseClicked

    /**
     * The Delete key follows the same write-permission gate as the double-click.
     */
    private void jTable1KeyPressed(KeyEvent evt) {//GEN-FIRST:event_jTable1KeyPressed
        if (evt.getKeyCode() == KeyEvent.VK_DELETE && canWrite) {
            deleteSelectedSample();
        }
    }//GEN-LAST:event_jTable1KeyPressed

    /**
     * Both unit buttons share updateSampleAgeUnits, which reads the radio state rather than the
     * event.
     */
    private void jRadioButtonKaUnitsActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jRadioButtonKaUnitsActionPerformed
        updateSampleAgeUnits();
    }//GEN-LAST:event_jRadioButtonKaUnitsActionPerformed

    private void jRadioButtonMaUnitsActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jRadioButtonMaUnitsActionPerformed
        updateSampleAgeUnits();
    }//GEN-LAST:event_jRadioButtonMaUnitsActionPerformed

    @Override
    public void setSampleAge(Sample s, Double age, Double ageBelow, Float errorPlus, Float errorMinus,Double ratio) {
        if (s == null) {
            return;
        }
        if (age == null) {
            //Ask the user to verify the deletion
            int response = JOptionPane.showConfirmDialog(
                    this,
                    "Remove this sample from the table?",
                    "Delete Sample Age",
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE
            );
            if (response != JOptionPane.YES_OPTION) {
                return;
            }
            //set al the values to null
            age = null;
            ageBelow = null;
            errorPlus = null;
            errorMinus = null;
            ratio = null;
        }
        updateSampleAgeInWell(s, age, ageBelow, errorPlus, errorMinus,ratio);
        // Reloads the rows while keeping the current selection.
        sampleAgesChanged();
    }
    
    /**
     * Single write path for ages. The well change is committed, and observers are notified only on
     * success. On a permission or SQL error the data model is rolled back and the error shown. The
     * table is not refreshed here; callers do that.
     */
    private void updateSampleAgeInWell(Sample s, Double age, Double ageBelow, Float errorPlus, Float errorMinus,Double ratio){
        try {
            well.setSampleAge(s, interpId, age, ageBelow, errorPlus, errorMinus,ratio);
            well.getDataModel().commit();
            s.notifyObservers();
        } catch (SBPermissionException | SQLException ex) {
            well.getDataModel().doRollback();
            Logger.getLogger(PanelInterpSampleAge.class.getName()).log(Level.SEVERE, null, ex);
            StackError.showStackError("An error occurred while updating the sample age.", ex);
        }    
    }

    /**
     * The changed flag skips rework when the already active unit is clicked. For example, with MA
     * active and Ka selected, the first test fails because Ma is not selected, and the second
     * switches to KA.
     */
    private void updateSampleAgeUnits() {
        boolean changed = false;
        if (ageUnits != AgeFormat.MA && jRadioButtonMaUnits.isSelected()) {
            this.ageUnits = AgeFormat.MA;
            changed = true;
        }
        if (ageUnits != AgeFormat.KA && jRadioButtonKaUnits.isSelected()) {
            this.ageUnits = AgeFormat.KA;
            changed = true;
        }
        if(changed) {
            this.tableModel.setAgeUnits(ageUnits);
            TableUtils.updateTableColumnNames(this.jTable1);
            // The age cell editors are rebuilt after the unit switch so that editing matches the
            // new units.
            tableModel.buildAgeCellEditors(this.jTable1);
            tableModel.fireTableDataChanged();
        }
    }

    /**
     * Keeps the well's sample order and drops samples without age data for this interpretation.
     */
    private List<Sample> filterSamples(List<Sample> samples, int interpId) {
        List<Sample> rows = new ArrayList<>();
        for (Sample sample : samples) {
            if (sample.hasAgeData(interpId)) {
                rows.add(sample);
            }
        }
        return rows;
    }

    /**
     * On SQLException the error is shown and an empty list is returned, so the table shows no rows
     * instead of the exception spreading.
     */
    private List<Sample> getWellSamples() {
        List<Sample> samples = new ArrayList<>();
        try {
            samples = well.getSamples();
        } catch (SQLException ex) {
            Logger.getLogger(PanelInterpSampleAge.class.getName()).log(Level.SEVERE, null, ex);
            SbugsExceptionHandler.showStackError("Error retriving well samples", ex);
        }
        return samples;
    }

    /**
     * Captures the selected sample before updateTable replaces the rows, then reselects it by id
     * if it is still listed.
     */
    public void sampleAgesChanged() {
        Sample s = getSelectedSample();
        updateTable();
        if (s != null) {
            this.setSelectedSample(s.getSampID());
        }
    } 
    
    /**
     * The builder carries top and base depth, label and type. If the well already has a matching
     * sample, that one is returned with no insert or commit. Otherwise the sample is added,
     * observers are notified and the session is committed. Exceptions reach the import loop.
     */
    private Sample createSampleInWell(SampleCreationRequest sampleToCreate) throws SampleInsertException, SQLException, SBPermissionException {
        Sample.Builder builder = new Sample.Builder();
        builder.topDepth(sampleToCreate.getTopDepth());
        builder.baseDepth(sampleToCreate.getBaseDepth());
        builder.label(sampleToCreate.getLabel());
        builder.type(sampleToCreate.getType());
        Sample existingSample = well.getSample(builder);
        if(existingSample != null) return existingSample;        
        Sample sample = well.addSample(builder, 0,null);
        well.notifyObservers(sample);
        SbugsSession.getDb().commit();
        return sample;
    }
    
    /**
     * Exposes the table model, which is null before setup.
     */
    public TableModelSB getTableModel(){
        return tableModel;
    }
    
    public JTable getTable(){
        return jTable1;
    }
}
