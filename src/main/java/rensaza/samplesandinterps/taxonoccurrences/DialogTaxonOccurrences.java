/*
 * Modal dialog that lists every occurrence of one AnalysisTaxonTotal in an editable table and
 * turns the edits into a TaxonOccurrenceChanges. setTotal must be called before the dialog is
 * shown: it scans the occurrences to choose the columns of a new TaxonOccurrencesTableModel, fills
 * one row per occurrence and installs the editors and renderers. The OK button commits any open
 * cell edit, compares the rows with the occurrences in getValue and passes the result to the
 * linked TaxonTotalCellEditor. Cancel hides the dialog without passing anything. The editor and
 * the dialog reference each other through setEditor.
 */
package rensaza.samplesandinterps.taxonoccurrences;

import com.stratadata.util.ui.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

import rensaza.TaxonOccurrenceChanges;
import rensaza.samplesandinterps.TaxonTotalCellEditor;
import rensaza.table.AnalysisTaxonTotal;
import rensaza.table.MarkerRenderer;
import rensaza.table.cell.editor.AllowNullIntegerEditor;
import rensaza.table.cell.renderer.EditableCellRenderer;
import rensaza.uiutil.ComboboxItem;

import model3.TaxonOcc;

public class DialogTaxonOccurrences extends javax.swing.JDialog {
    
    /**
     * Cell editor that receives the result on OK; while it is null, OK only hides the dialog.
     */
    private TaxonTotalCellEditor editor;

    /**
     * Total being edited; replaced on each setTotal call and read again by getValue.
     */
    private AnalysisTaxonTotal total;
    /**
     * Model built for the current total; it is rebuilt on each setTotal call because the column
     * set depends on the occurrences.
     */
    private TaxonOccurrencesTableModel model;
    /**
     * Editor component for the subjective abundance column; setTotal rebuilds its items from the
     * abundance scheme.
     */
    private final JComboBox semiQuantComboBox = new JComboBox();
    private final DefaultComboBoxModel semiQuantModel = new DefaultComboBoxModel();
    
    /**
     * Creates new form DialogTaxonOccurrences
     */
    public DialogTaxonOccurrences(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        
        semiQuantComboBox.setModel(semiQuantModel);
        
        TableUtils.setTableHeaderBold(jTableOccurrences);
    }

    /**
     * Initializes the form components and layout.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jButtonOK = new javax.swing.JButton();
        jButtonCancel = new javax.swing.JButton();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTableOccurrences = new javax.swing.JTable();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Taxon Occurrences");

        jButtonOK.setText("OK");
        jButtonOK.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonOKActionPerformed(evt);
            }
        });

        jButtonCancel.setText("Cancel");
        jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });

        // Placeholder with no columns; setTotal replaces it with the real model.
        jTableOccurrences.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                {},
                {},
                {},
                {}
            },
            new String [] {

            }
        ));
        jScrollPane1.setViewportView(jTableOccurrences);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(jScrollPane1)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(jButtonOK)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonCancel)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 147, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonOK)
                    .addComponent(jButtonCancel))
                .addContainerGap())
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Stopping the open cell edit first writes its pending value into the model; otherwise
     * getValue would miss the last edit.
     */
    private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonOKActionPerformed
        if (jTableOccurrences.isEditing()) {
            jTableOccurrences.getCellEditor().stopCellEditing();
        }
        if (editor != null) {
            editor.setCellEditorValue(getValue());
        }
        // Hiding the modal dialog returns control to the code that showed it, which is the cell
        // editor's deferred task.
        setVisible(false);
    }//GEN-LAST:event_jButtonOKActionPerformed

        /**
         * Committing the open edit still changes the rows, but nothing is passed to the editor, so
         * its value stays null as set when editing began.
         */
        private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonCancelActionPerformed
            if (jTableOccurrences.isEditing()) {
            jTableOccurrences.getCellEditor().stopCellEditing();
        }
        setVisible(false);
        }//GEN-LAST:event_jButtonCancelActionPerformed

    public void setTotal(AnalysisTaxonTotal total) {
        this.total = total;

        int semiquantCount = 0;
        boolean semiquantPresent = false;
        boolean splitFactorsPresent = false;
        // Decides which columns to show. Three occurrences, two with a subjective abundance and
        // one with coarse 5, set both flags to true and give a count of 2 of 3. The model then
        // shows the subjective column plus coarse, medium, fine and total. Only coarse and fine
        // mark split factors; a medium value alone does not.
        for (TaxonOcc occ : total.getOccurences()) {

            // non-zero coarse or fine values mark split factors; a subjective abundance only counts
            // as semi-quantitative when there are no such values
            if (occ.getFine() != 0 || occ.getCoarse() != 0) {
                splitFactorsPresent = true;
            } else if (occ.getSubAbund() != null && !occ.getSubAbund().isEmpty()) {
                semiquantPresent = true;
                semiquantCount++;
            }
        }

        // semiQuantOnly is true only when every occurrence has a subjective abundance and none has
        // a coarse or fine value; an empty list also gives true, since 0 equals 0.
        model = new TaxonOccurrencesTableModel(splitFactorsPresent, semiquantPresent, semiquantCount == total.getOccurences().size());
        jTableOccurrences.setModel(model);

        List<TaxonOccurrencesTableRow> rows = new ArrayList<>();
        for (TaxonOcc occ : total.getOccurences()) {

            String specTypeString = "";
            // A failed spec type lookup is logged and leaves the type text empty rather than
            // stopping the dialog.
            try {
                specTypeString = occ.getSpecTypeString();
            } catch (SQLException ex) {
                Logger.getLogger(DialogTaxonOccurrences.class.getName()).log(Level.WARNING, "Error loading occurrences", ex);
            }

            TaxonOccurrencesTableRow row = new TaxonOccurrencesTableRow(occ.getSituation(), occ.getQuestionable(), occ.isMarker(), occ.getSubAbund(), occ.getCoarse(), occ.getMedium(), occ.getFine(), occ.getSpecType(), specTypeString);
            rows.add(row);
        }

        // Rows and scheme are set after the model is installed in the table, so this fire redraws
        // the table with them.
        model.setRows(rows);
        model.setAbundanceScheme(total.getAbundanceScheme());
        model.fireTableDataChanged();

        // set title
        String title = total.getTaxon().toString()
                + " in "
                + total.getAnalysis().getSample().toString()
                + " "
                + total.getAnalysis().getHeader().getDiscipline().getAbr(true)
                + " "
                + total.getAnalysis().getHeader().toString();
        setTitle(title);

        // set abundance scheme if present
        if (semiquantPresent && total.getAbundanceScheme() != null) {
            semiQuantModel.removeAllElements();
            // The first item's value is null, which the model treats as clearing the subjective
            // abundance; the "+" item and each scheme abbreviation store that text in the row.
            semiQuantModel.addElement(new ComboboxItem((String) null, ""));
            semiQuantModel.addElement(new ComboboxItem("+", "+"));
            total.getAbundanceScheme().getEntries().forEach((se) -> {
                semiQuantModel.addElement(new ComboboxItem(se.abr(), se.entryName()));
            });
            // install the combobox editor on the subjective abundance column:
            if (model.getSubjectiveColumnIndex() > 0) {
                jTableOccurrences.getColumnModel().getColumn(model.getSubjectiveColumnIndex()).setCellEditor(new DefaultCellEditor(semiQuantComboBox));
                jTableOccurrences.getColumnModel().getColumn(model.getSubjectiveColumnIndex()).setCellRenderer(new EditableCellRenderer());
            }
        }
        // Installed on each call for the Integer columns (coarse, medium, fine); the model's
        // setValueAt treats a null value as clearing that count.
        jTableOccurrences.setDefaultEditor(Integer.class, new AllowNullIntegerEditor());
        jTableOccurrences.setDefaultRenderer(Integer.class, new EditableCellRenderer());
        jTableOccurrences.setDefaultRenderer(Boolean.class, new MarkerRenderer());
    }

    /**
     * Collects the deletions and updates made to the occurrences in the table.
     *
     * @return a TaxonOccurrenceChanges instance
     */
    public Object getValue() {
        // Each occurrence is matched to a row by situation, questionable flag and spec type. A
        // deleted row becomes a deletion and a changed row an update, while an unmatched or
        // unchanged occurrence adds nothing. setTotal must have run first, since both total and
        // model are read here.
        TaxonOccurrenceChanges changes = new TaxonOccurrenceChanges();
        for (TaxonOcc occ : total.getOccurences()) {
            TaxonOccurrencesTableRow row = model.getCorrespondingRow(occ);
            if (row == null) {
                continue;
            }
            if (row.isDeleted()) {
                // delete
                changes.addDeletion(occ);
            } else if (row.hasChanged(occ)) {
                changes.addUpdate(row.buildCountUpdate(occ));
            }
        }
        return changes;
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton jButtonCancel;
    private javax.swing.JButton jButtonOK;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTable jTableOccurrences;
    // End of variables declaration//GEN-END:variables

    public void setEditor(TaxonTotalCellEditor editor) {
        this.editor = editor;
    }
}
