/*
 * Shows an import's planned sample creations and age updates in one table, with a count line above
 * it, and records in isOK whether the user pressed Import. The constructor fills the table and
 * summary from the two record lists; the buttons only set the flag and hide the dialog, leaving
 * the import itself to the caller.
 */
package rensaza.sampleage;

import com.stratadata.util.depth.DepthUnits;

import java.awt.Dialog;
import java.util.List;

import javax.swing.JDialog;

import util.AgeFormat;

/**
 * Lists the samples to be created and the sample ages to be updated by an import, for the user to
 * confirm. isOK is true when the user chose to import.
 */
public class DialogSampleAgeImportConfirm extends JDialog {

    /**
     * Read by the caller once the dialog is hidden; it stays false until Import is pressed.
     */
    public boolean isOK = false;

    public DialogSampleAgeImportConfirm(Dialog parent, boolean modal, List<SampleAgeCreationRecord> creationRecords,
            List<SampleAgeUpdateRecord> updateRecords, DepthUnits units, AgeFormat ageUnits) {
        super(parent, modal);
        initComponents();
        // Both lists and both unit settings go to one table model, so creations and updates share
        // the table.
        jTableUpdates.setModel(new SampleUpdatesTableModel(creationRecords, updateRecords, units, ageUnits));
        // With 3 creation and 5 update records the label reads "3 sample(s) will be created, 5
        // sample age(s) will be updated."
        jLabelSummary.setText(creationRecords.size() + " sample(s) will be created, "
                + updateRecords.size() + " sample age(s) will be updated.");
        setTitle("Confirm Sample Age Import");
    }

    private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {
        // Hiding ends the modal show call, handing control and the flag back to the caller.
        isOK = true;
        setVisible(false);
    }

    private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt) {
        // Cancel sets the flag false even if an earlier Import had set it.
        isOK = false;
        setVisible(false);
    }

    private void initComponents() {
        jLabelSummary = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTableUpdates = new javax.swing.JTable();
        jButtonOK = new javax.swing.JButton();
        jButtonCancel = new javax.swing.JButton();

        // Closing the window hides it without changing isOK.
        setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
        jScrollPane1.setViewportView(jTableUpdates);

        // The confirm button is labelled Import rather than OK.
        jButtonOK.setText("Import");
        jButtonOK.addActionListener(evt -> jButtonOKActionPerformed(evt));
        jButtonCancel.setText("Cancel");
        jButtonCancel.addActionListener(evt -> jButtonCancelActionPerformed(evt));

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The table column stretches with the dialog; the buttons stay right-aligned below it.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jLabelSummary)
                    .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 600, Short.MAX_VALUE)
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(jButtonOK)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonCancel)))
                .addContainerGap())
        );
        // Import and Cancel share one width.
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {jButtonCancel, jButtonOK});
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabelSummary)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonOK)
                    .addComponent(jButtonCancel))
                .addContainerGap())
        );
    }

    private javax.swing.JLabel jLabelSummary;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTable jTableUpdates;
    private javax.swing.JButton jButtonOK;
    private javax.swing.JButton jButtonCancel;
}
