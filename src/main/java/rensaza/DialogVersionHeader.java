package rensaza;

import java.awt.Dialog;
import java.sql.SQLException;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import model3.InterpHdr;
import model3.SBdb;

import util.InvalidFieldException;

/**
 * Name of an interpretation version: a new version (with a suggested name) or the rename of an
 * existing one. The version is written and committed; interpHdr is the version after isOK.
 */
public class DialogVersionHeader extends JDialog {

	private final SBdb db;
	public boolean isOK = false;
	public InterpHdr interpHdr;

	/** A new version, named description unless the user changes it. */
	public DialogVersionHeader(Dialog parent, boolean modal, SBdb db, String description) throws SQLException, util.SBException {
		super(parent, modal);
		this.db = db;
		initComponents();
		setTitle("Version : Add");
		jTextFieldName.setText(description == null ? "" : description);
	}

	/** Renames an existing version; with no version (null), a new one starts from an empty name. */
	public DialogVersionHeader(Dialog parent, boolean modal, SBdb db, InterpHdr hdr) {
		super(parent, modal);
		this.db = db;
		this.interpHdr = hdr;
		initComponents();
		setTitle(hdr == null ? "Version : Add" : "Version : Edit");
		jTextFieldName.setText(hdr == null ? "" : hdr.getDescription());
	}

	private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonOKActionPerformed
		// Surrounding spaces are removed before the empty check and before saving, so a name of
		// only spaces is refused.
		String name = jTextFieldName.getText().trim();
		if (name.isEmpty()) {
			JOptionPane.showMessageDialog(this, "Enter a name.", getTitle(), JOptionPane.WARNING_MESSAGE);
			return;
		}
		try {
			InterpHdr same = db.getInterp(name);
			// A version with this name is allowed only if it is the very object being renamed.
			// This lets an unchanged name save, but the test is by reference, not by value.
			if (same != null && same != interpHdr) {
				JOptionPane.showMessageDialog(this, "A version of that name already exists.", getTitle(), JOptionPane.WARNING_MESSAGE);
				return;
			}
			// On an add, the new version is kept in interpHdr, which is how the caller gets it
			// after isOK.
			if (interpHdr == null)
				interpHdr = db.addInterp(name, null);
			else
				db.updateInterp(interpHdr, name);
			db.commit();
			// isOK becomes true only after the commit succeeds.
			isOK = true;
			dispose();
		} catch (InvalidFieldException e) {
			// A field error only warns. Nothing is rolled back and the dialog stays open.
			JOptionPane.showMessageDialog(this, e.getMessage(), getTitle(), JOptionPane.WARNING_MESSAGE);
		} catch (SQLException e) {
			// On an SQL failure the work is rolled back before the error is shown. The dialog
			// stays open and isOK stays false.
			db.doRollback();
			FrameRensaza.showStackError("SQL Error", e, db);
		}
	}//GEN-LAST:event_jButtonOKActionPerformed

	private void initComponents() {//GEN-BEGIN:initComponents
		jPanelFields = new javax.swing.JPanel();
		jTextFieldName = new javax.swing.JTextField(30);
		jPanelButtons = new javax.swing.JPanel();
		jButtonOK = new javax.swing.JButton();
		jButtonCancel = new javax.swing.JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		jPanelFields.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));
		jPanelFields.add(new javax.swing.JLabel("Version name:"));
		jPanelFields.add(jTextFieldName);
		getContentPane().add(jPanelFields, java.awt.BorderLayout.CENTER);
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(this::jButtonOKActionPerformed);
		jButtonCancel.setText("Cancel");
		jButtonCancel.addActionListener(evt -> dispose());
		jPanelButtons.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));
		jPanelButtons.add(jButtonOK);
		jPanelButtons.add(jButtonCancel);
		getContentPane().add(jPanelButtons, java.awt.BorderLayout.SOUTH);
		// Enter in the name field presses OK.
		getRootPane().setDefaultButton(jButtonOK);
		pack();
	}//GEN-END:initComponents

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JButton jButtonCancel;
	private javax.swing.JButton jButtonOK;
	private javax.swing.JPanel jPanelButtons;
	private javax.swing.JPanel jPanelFields;
	private javax.swing.JTextField jTextFieldName;
	// End of variables declaration//GEN-END:variables
}
