/*
 * Lets the user pick a second taxon, then moves the first taxon's occurrences in one well onto it
 * inside a database transaction. The select button opens a taxon picker and reloads the chosen
 * taxon from the database into target. The Reassign button runs the merge. When the merge reports
 * clashing occurrences through the exception's data, a second dialog resolves them before the
 * merge runs again. Only after a commit are the well's observers told and isOK set, so callers
 * read isOK and target once the dialog closes.
 */
package rensaza;

import java.awt.Frame;
import java.sql.SQLException;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import model3.SBdb;
import model3.Taxon;
import model3.Well;

import util.SBException;

/**
 * Reassigns the occurrences of a taxon in one well to another taxon (target). Occurrences of both
 * in the same analysis are resolved in DialogMergeOccurrences. Committed on OK.
 */
public class DialogTaxonReassign extends JDialog {

	private final SBdb db;
	private final int synSchID;
	private final Well well;
	private final Taxon taxon;
	/**
	 * Public result flag; true only after the merge has been committed.
	 */
	public boolean isOK = false;
	/**
	 * The chosen taxon, freshly read by species ID; it stays null until a selection succeeds, and
	 * while null it blocks Reassign.
	 */
	public Taxon target = null;

	public DialogTaxonReassign(Frame parent, boolean modal, SBdb db, int synSchID, Well well, Taxon taxon) throws SQLException {
		super(parent, modal);
		initComponents();
		setTitle("Reassign Taxon");
		this.db = db;
		this.synSchID = synSchID;
		this.well = well;
		this.taxon = taxon;
	}

	public DialogTaxonReassign(JDialog parent, boolean modal, SBdb db, int synSchID, Well well, Taxon taxon) throws SQLException {
		super(parent, modal);
		initComponents();
		setTitle("Reassign Taxon");
		this.db = db;
		this.synSchID = synSchID;
		this.well = well;
		this.taxon = taxon;
	}

	@Override
	public void setVisible(boolean b) {
		// The label is built at show time because initComponents runs before taxon and well are
		// assigned in the constructors.
		if (b)
			jLabelInfo.setText("<html>Reassign the occurrences of <b>" + taxon.toString() + "</b> in " + well.toString() + " to:</html>");
		super.setVisible(b);
	}

	private void jButtonSelectActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonSelectActionPerformed
		DialogSelectTaxa dialog = new DialogSelectTaxa(this, true, db, synSchID, true, taxon);
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
		List<Taxon> list = dialog.getSelectedItems();
		// Only the first selected taxon is used; a null or empty selection leaves target as it
		// was.
		if (list != null && !list.isEmpty()) {
			try {
				// Reloading by species ID gives the database copy rather than the picker's list
				// item.
				target = db.getTaxon(list.get(0).getSpecID());
				jLabelTarget.setText(target.toString());
			} catch (SQLException e) {
				FrameRensaza.showStackError("SQL Error", e, db);
			}
		}
	}//GEN-LAST:event_jButtonSelectActionPerformed

	private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonOKActionPerformed
		// Rejects both no selection and a target with the same species ID as the source, e.g.
		// reassigning taxon 42 to taxon 42.
		if (target == null || target.getSpecID() == taxon.getSpecID()) {
			JOptionPane.showMessageDialog(this, "Select another taxon.", getTitle(), JOptionPane.WARNING_MESSAGE);
			return;
		}
		try {
			try {
				db.mergeTaxa(taxon, target, well.getWellID(), 0);
			} catch (SBException ex) {
				// An SBException without data is an ordinary failure, so it is rethrown to the
				// outer handler, which rolls back.
				if (ex.getData() == null)
					throw ex;
				// The exception's data holds the clashing occurrences as a raw List, which the
				// merge dialog takes.
				DialogMergeOccurrences dialog = new DialogMergeOccurrences(this, true, db, (List) ex.getData());
				dialog.setLocationRelativeTo(this);
				dialog.setVisible(true);
				if (!dialog.isOK()) {
					// Cancelling the conflict dialog rolls back whatever the first merge attempt
					// did and leaves this dialog open.
					db.doRollback();
					return;
				}
				// Once the conflicts are resolved, the same merge is retried; a second failure
				// here goes to the outer handler.
				db.mergeTaxa(taxon, target, well.getWellID(), 0);
			}
			db.commit();
			// The well is marked changed and its observers told only after the commit, so they see
			// saved data.
			well.setDataChanged();
			well.notifyObservers();
			isOK = true;
			dispose();
		} catch (Exception e) {
			db.doRollback();
			FrameRensaza.showStackError("Error reassigning taxon", e, db);
		}
	}//GEN-LAST:event_jButtonOKActionPerformed

	private void initComponents() {//GEN-BEGIN:initComponents
		jPanelFields = new javax.swing.JPanel();
		jLabelInfo = new javax.swing.JLabel();
		jLabelTarget = new javax.swing.JLabel("<None>");
		jButtonSelect = new javax.swing.JButton();
		jPanelButtons = new javax.swing.JPanel();
		jButtonOK = new javax.swing.JButton();
		jButtonCancel = new javax.swing.JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		jPanelFields.setLayout(new java.awt.GridLayout(0, 1, 4, 4));
		jPanelFields.setBorder(javax.swing.BorderFactory.createEmptyBorder(8, 8, 8, 8));
		jPanelFields.add(jLabelInfo);
		jPanelFields.add(jLabelTarget);
		jButtonSelect.setText("Select Taxon...");
		jButtonSelect.addActionListener(this::jButtonSelectActionPerformed);
		jPanelFields.add(jButtonSelect);
		getContentPane().add(jPanelFields, java.awt.BorderLayout.CENTER);
		jButtonOK.setText("Reassign");
		jButtonOK.addActionListener(this::jButtonOKActionPerformed);
		jButtonCancel.setText("Cancel");
		jButtonCancel.addActionListener(evt -> dispose());
		jPanelButtons.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));
		jPanelButtons.add(jButtonOK);
		jPanelButtons.add(jButtonCancel);
		getContentPane().add(jPanelButtons, java.awt.BorderLayout.SOUTH);
		setPreferredSize(new java.awt.Dimension(450, 180));
		pack();
	}//GEN-END:initComponents

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JButton jButtonCancel;
	private javax.swing.JButton jButtonOK;
	private javax.swing.JButton jButtonSelect;
	private javax.swing.JLabel jLabelInfo;
	private javax.swing.JLabel jLabelTarget;
	private javax.swing.JPanel jPanelButtons;
	private javax.swing.JPanel jPanelFields;
	// End of variables declaration//GEN-END:variables
}
