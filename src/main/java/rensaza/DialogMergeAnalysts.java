/*
 * Moves every reference to one user over to a chosen user and then deletes the first user's row,
 * all in one transaction. The constructor offers every user except the donor as a target. OK asks
 * for confirmation, runs one parameterised UPDATE for each table and column pair in USER_COLUMNS,
 * then the DELETE, and commits. Any SQLException rolls everything back and shows the error,
 * leaving completed false and the dialog open.
 */
package rensaza;

import com.stratadata.model3.user.Userdef;

import java.awt.Dialog;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

import model3.SBdb;

/**
 * Merges an analyst (user) into another: the analysis suites, well events, comments and audit
 * fields of the user are given to the chosen user, and the user is deleted. completed is set
 * after the commit (the caller then reconnects).
 */
public class DialogMergeAnalysts extends JDialog {

	/** Table and column pairs holding a user ID. */
	private static final String[][] USER_COLUMNS = {
		{"ANALY_HDR", "usrid"}, {"EVENTS", "analyst"}, {"BCMMNTS", "analyst"},
		{"WELLS", "creator"}, {"WELLS", "modifier"}, {"SAMPLES", "creator"}, {"SAMPLES", "modifier"},
		{"SMPDTL", "creator"}, {"SMPDTL", "modifier"}, {"WELLDOC", "creator"},
		{"IGD_SCH", "creator"}, {"IGD_SCH", "modifier"}, {"IGD", "creator"}, {"IGD", "modifier"},
		{"IGD_LSTRAT", "creator"}, {"IGD_LSTRAT", "modifier"}, {"IGD_ENV", "creator"}, {"IGD_ENV", "modifier"},
		{"SQPICK", "creator"}, {"SQPICK", "modifier"}, {"CMPSTD", "creator"}, {"CMPSTD", "modifier"},
		{"CHART", "creator"}, {"CHART", "modifier"}, {"CHTBLOCK", "creator"}, {"CHTBLOCK", "modifier"},
		{"CHTPANL", "creator"}, {"CHTPANL", "modifier"}, {"PROJECT", "creator"}};

	private final SBdb sbdb;
	private final Userdef donor;
	public boolean completed = false;

	public DialogMergeAnalysts(Dialog parent, boolean modal, SBdb sbdb, List<Userdef> users, Userdef donor) {
		super(parent, modal);
		this.sbdb = sbdb;
		this.donor = donor;
		initComponents();
		setTitle("Merge " + donor + " Into");
		DefaultComboBoxModel<Userdef> model = new DefaultComboBoxModel<>();
		// The donor is left out of the targets so a user cannot be merged into itself. With no
		// other users the combo is empty, the selected item is null, and OK does nothing.
		for (Userdef u : users)
			if (u.getUsrID() != donor.getUsrID())
				model.addElement(u);
		jComboBoxTarget.setModel(model);
	}

	private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonOKActionPerformed
		Userdef target = (Userdef) jComboBoxTarget.getSelectedItem();
		if (target == null)
			return;
		if (JOptionPane.showConfirmDialog(this, "Give all data of " + donor + " to " + target + " and delete " + donor + "?",
				getTitle(), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
			return;
		try {
			// Only the user IDs are bound; table and column names come from the fixed USER_COLUMNS
			// array, with the table name passed through DBTableName. Example: the pair {"WELLS",
			// "creator"} gives UPDATE on the WELLS table name SET creator=? WHERE creator=?, bound
			// with the target's ID and then the donor's.
			for (String[] tc : USER_COLUMNS) {
				String sql = "UPDATE " + sbdb.DBTableName(tc[0]) + " SET " + tc[1] + "=? WHERE " + tc[1] + "=?";
				try (PreparedStatement ps = sbdb.getDatabase().prepareStatement(sql)) {
					ps.setInt(1, target.getUsrID());
					ps.setInt(2, donor.getUsrID());
					ps.executeUpdate();
				}
			}
			// The user row is deleted only after all references have been moved, within the same
			// uncommitted transaction.
			String sql = "DELETE FROM " + sbdb.DBTableName("USERDEF") + " WHERE user_id=?";
			try (PreparedStatement ps = sbdb.getDatabase().prepareStatement(sql)) {
				ps.setInt(1, donor.getUsrID());
				ps.executeUpdate();
			}
			// The commit comes last, so a failure in any statement rolls back both the updates and
			// the delete.
			sbdb.commit();
			completed = true;
			dispose();
		} catch (SQLException e) {
			sbdb.doRollback();
			FrameRensaza.showStackError("Error merging analysts", e, sbdb);
		}
	}//GEN-LAST:event_jButtonOKActionPerformed

	private void initComponents() {//GEN-BEGIN:initComponents
		jPanelFields = new javax.swing.JPanel();
		jComboBoxTarget = new javax.swing.JComboBox<>();
		jPanelButtons = new javax.swing.JPanel();
		jButtonOK = new javax.swing.JButton();
		jButtonCancel = new javax.swing.JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		jPanelFields.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));
		jPanelFields.add(new javax.swing.JLabel("Merge into analyst:"));
		jPanelFields.add(jComboBoxTarget);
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
	private javax.swing.JButton jButtonCancel;
	private javax.swing.JButton jButtonOK;
	private javax.swing.JComboBox<Userdef> jComboBoxTarget;
	private javax.swing.JPanel jPanelButtons;
	private javax.swing.JPanel jPanelFields;
	// End of variables declaration//GEN-END:variables
}
