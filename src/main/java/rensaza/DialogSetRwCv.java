/*
 * Applies one situation, chosen from the Situation enum, to every occurrence passed in by
 * rewriting each one through the sample detail while keeping the occurrence's other attributes.
 * The whole batch is committed once at the end. Any exception rolls it back and keeps the dialog
 * open. isOK turns true only after a successful commit.
 */
package rensaza;

import com.stratadata.model3.well.analysis.Situation;

import java.awt.Frame;
import java.util.List;

import javax.swing.JDialog;

import model3.SBdb;
import model3.Smpdtl;
import model3.TaxonOcc;
import model3.Well;

/**
 * Sets the situation (in situ, transported, reworked, caved, contamination) of the selected
 * occurrences of an analysis; written and committed on OK.
 */
public class DialogSetRwCv extends JDialog {

	private final SBdb sbdb;
	private final List<TaxonOcc> occs;
	private final Well well;
	private final Smpdtl smpdtl;
	public boolean isOK = false;

	public DialogSetRwCv(Frame parent, boolean modal, SBdb sbdb, List<TaxonOcc> occs, Well well, Smpdtl smpdtl) {
		super(parent, modal);
		this.sbdb = sbdb;
		this.occs = occs;
		this.well = well;
		this.smpdtl = smpdtl;
		initComponents();
		setTitle("Set Situation : " + occs.size() + " occurrence(s)");
		for (Situation s : Situation.values())
			jComboBoxSituation.addItem(s);
		// The box starts on the first occurrence's situation. With an empty list it keeps the
		// first enum value, and OK then commits without updating anything.
		if (!occs.isEmpty())
			jComboBoxSituation.setSelectedItem(occs.get(0).getSituation());
	}

	private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonOKActionPerformed
		Situation situation = (Situation) jComboBoxSituation.getSelectedItem();
		try {
			for (TaxonOcc occ : occs) {
				// Every argument except the situation is read back from the occurrence itself, so
				// only the situation changes.
				smpdtl.updateOcc(well.getWellID(), occ, situation, occ.getQuestionable(), occ.getSpecType(), occ.isMarker(),
						occ.getCoarse(), occ.getMedium(), occ.getFine(), occ.getSubAbund(), occ.getPreservation(),
						occ.getColour(), occ.getComment(), occ.getImageSetID());
			}
			// The commit sits after the loop, so a failure on any occurrence reaches the rollback
			// before anything from this batch is committed.
			sbdb.commit();
			isOK = true;
			dispose();
		} catch (Exception e) {
			// The rollback comes before the error dialog, and isOK stays false.
			sbdb.doRollback();
			FrameRensaza.showStackError("Error updating occurrences", e, sbdb);
		}
	}//GEN-LAST:event_jButtonOKActionPerformed

	private void initComponents() {//GEN-BEGIN:initComponents
		jPanelFields = new javax.swing.JPanel();
		jComboBoxSituation = new javax.swing.JComboBox<>();
		jPanelButtons = new javax.swing.JPanel();
		jButtonOK = new javax.swing.JButton();
		jButtonCancel = new javax.swing.JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		jPanelFields.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));
		jPanelFields.add(new javax.swing.JLabel("Situation:"));
		jPanelFields.add(jComboBoxSituation);
		getContentPane().add(jPanelFields, java.awt.BorderLayout.CENTER);
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(this::jButtonOKActionPerformed);
		jButtonCancel.setText("Cancel");
		jButtonCancel.addActionListener(evt -> dispose());
		jPanelButtons.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));
		jPanelButtons.add(jButtonOK);
		jPanelButtons.add(jButtonCancel);
		getContentPane().add(jPanelButtons, java.awt.BorderLayout.SOUTH);
		pack();
	}//GEN-END:initComponents

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JButton jButtonCancel;
	private javax.swing.JButton jButtonOK;
	private javax.swing.JComboBox<Situation> jComboBoxSituation;
	private javax.swing.JPanel jPanelButtons;
	private javax.swing.JPanel jPanelFields;
	// End of variables declaration//GEN-END:variables
}
