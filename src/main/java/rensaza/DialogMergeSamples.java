/*
 * Merges two samples of one well after the user picks which one to keep, using two grouped radio
 * buttons. OK passes the kept sample first and the other second to Well.mergeSamples. It then
 * commits, notifies the well's observers and sets the flag that isOK reads. On any failure it
 * rolls back, shows the error and stays open.
 */
package rensaza;

import java.awt.Window;

import javax.swing.JDialog;

import model3.SBdb;
import model3.Sample;
import model3.Well;

/**
 * Merges two samples of a well: the user picks the sample whose type and label are kept; it takes
 * the depth range of both and the other's analyses, and the other is deleted. Committed on OK.
 */
public class DialogMergeSamples extends JDialog {

	private final SBdb db;
	private final Well well;
	private final Sample sample1;
	private final Sample sample2;
	/**
	 * Stays false after Cancel, closing the window, or a failed merge.
	 */
	private boolean ok = false;

	public DialogMergeSamples(Window parent, boolean modal, SBdb db, char units, Well well, Sample sample1, Sample sample2) {
		super(parent, modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
		this.db = db;
		this.well = well;
		this.sample1 = sample1;
		this.sample2 = sample2;
		initComponents();
		setTitle("Merge Samples : " + well.toString());
		// The labels use the caller's units character, so the sample depths read in the caller's
		// units.
		jRadioButton1.setText("Keep " + sample1.toString(units));
		jRadioButton2.setText("Keep " + sample2.toString(units));
		// Preselecting the first sample means OK always has a choice, and the ButtonGroup then
		// keeps exactly one button selected.
		jRadioButton1.setSelected(true);
	}

	public boolean isOK() {
		return ok;
	}

	private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonOKActionPerformed
		try {
			// The kept sample is always the first argument; choosing the second button swaps the
			// argument order, not the samples themselves.
			if (jRadioButton1.isSelected())
				well.mergeSamples(sample1, sample2);
			else
				well.mergeSamples(sample2, sample1);
			// Observers are told only after the commit, so they see stored data; a failed merge
			// never notifies them.
			db.commit();
			well.notifyObservers();
			ok = true;
			dispose();
		} catch (Exception e) {
			db.doRollback();
			FrameRensaza.showStackError("Error merging samples", e, db);
		}
	}//GEN-LAST:event_jButtonOKActionPerformed

	private void initComponents() {//GEN-BEGIN:initComponents
		buttonGroup = new javax.swing.ButtonGroup();
		jPanelFields = new javax.swing.JPanel();
		jRadioButton1 = new javax.swing.JRadioButton();
		jRadioButton2 = new javax.swing.JRadioButton();
		jPanelButtons = new javax.swing.JPanel();
		jButtonOK = new javax.swing.JButton();
		jButtonCancel = new javax.swing.JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		buttonGroup.add(jRadioButton1);
		buttonGroup.add(jRadioButton2);
		jPanelFields.setLayout(new java.awt.GridLayout(0, 1, 4, 4));
		jPanelFields.setBorder(javax.swing.BorderFactory.createEmptyBorder(8, 8, 8, 8));
		jPanelFields.add(new javax.swing.JLabel("The samples are merged into one covering both depths."));
		jPanelFields.add(jRadioButton1);
		jPanelFields.add(jRadioButton2);
		getContentPane().add(jPanelFields, java.awt.BorderLayout.CENTER);
		jButtonOK.setText("Merge");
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
	private javax.swing.ButtonGroup buttonGroup;
	private javax.swing.JButton jButtonCancel;
	private javax.swing.JButton jButtonOK;
	private javax.swing.JPanel jPanelButtons;
	private javax.swing.JPanel jPanelFields;
	private javax.swing.JRadioButton jRadioButton1;
	private javax.swing.JRadioButton jRadioButton2;
	// End of variables declaration//GEN-END:variables
}
