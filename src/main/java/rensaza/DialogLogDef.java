/*
 * Edits the fields of one log definition, or creates one when none is given, and reports through
 * isOK whether it was saved. The constructor copies an existing definition into the text fields
 * and locks its abbreviation. The OK handler checks the abbreviation and range first, rejects an
 * abbreviation already in the database for a new definition, writes the fields to the object, and
 * stores and commits when a database is present. An SQLException is rolled back and reported, and
 * the dialog stays open.
 */
package rensaza;

import java.awt.Window;
import java.sql.SQLException;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import model3.LogDef;
import model3.SBdb;

/**
 * Edits a wireline log definition: title, units and display range (and the abbreviation of a new
 * one). With a database the definition is stored and committed (a new one is added); without one
 * only the object given is changed.
 */
public class DialogLogDef extends JDialog {

	private final SBdb db;
	/**
	 * Null until OK creates a new definition; from then on it holds the object written to.
	 */
	private LogDef logDef;
	/**
	 * Becomes true only after a successful OK; Cancel and the close box leave it false.
	 */
	private boolean ok = false;

	public DialogLogDef(Window parent, boolean modal, LogDef logDef, SBdb db) {
		super(parent, modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
		this.db = db;
		this.logDef = logDef;
		initComponents();
		// The abbreviation stays editable only for a new definition, since it is the value checked
		// for duplicates.
		setTitle(logDef == null ? "Log Definition : Add" : "Log Definition : Edit");
		if (logDef != null) {
			jTextFieldAbr.setText(logDef.getAbr());
			jTextFieldAbr.setEditable(false);
			jTextFieldTitle.setText(logDef.getTitle());
			jTextFieldUnits.setText(logDef.getUnits());
			// A null bound is shown as an empty field, which parse turns back into null.
			jTextFieldMin.setText(logDef.getMinval() == null ? "" : logDef.getMinval().toString());
			jTextFieldMax.setText(logDef.getMaxval() == null ? "" : logDef.getMaxval().toString());
		}
		getRootPane().setDefaultButton(jButtonOK);
	}

	public boolean isOK() {
		return ok;
	}

	/**
	 * Trims the text: an empty or blank field gives null (no bound), " 2.5 " gives 2.5, and
	 * anything not a float throws NumberFormatException to the caller.
	 */
	private static Float parse(String s) {
		s = s.trim();
		return s.isEmpty() ? null : Float.valueOf(s);
	}

	private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonOKActionPerformed
		String abr = jTextFieldAbr.getText().trim();
		if (abr.isEmpty()) {
			JOptionPane.showMessageDialog(this, "Enter an abbreviation.", getTitle(), JOptionPane.WARNING_MESSAGE);
			return;
		}
		// Both bounds are parsed before any database work, so a bad number changes nothing and
		// keeps the dialog open.
		Float min, max;
		try {
			min = parse(jTextFieldMin.getText());
			max = parse(jTextFieldMax.getText());
		} catch (NumberFormatException e) {
			JOptionPane.showMessageDialog(this, "The range must be numbers.", getTitle(), JOptionPane.WARNING_MESSAGE);
			return;
		}
		try {
			if (logDef == null) {
				// Only checked when adding; an existing definition keeps its abbreviation.
				if (db.getLogDef(abr) != null) {
					JOptionPane.showMessageDialog(this, "A log definition with that abbreviation already exists.", getTitle(), JOptionPane.WARNING_MESSAGE);
					return;
				}
				logDef = new LogDef(db, abr);
			}
			logDef.setTitle(jTextFieldTitle.getText().trim());
			logDef.setUnits(jTextFieldUnits.getText().trim());
			// Both bounds are set in one call, and either may be null.
			logDef.setRange(min, max);
			if (db != null) {
				logDef.store();
				db.commit();
			}
			// Reached only when storing and committing succeeded, or when there is no database.
			ok = true;
			dispose();
		} catch (SQLException e) {
			if (db != null)
				db.doRollback();
			FrameRensaza.showStackError("SQL Error", e, db);
		}
	}//GEN-LAST:event_jButtonOKActionPerformed

	private void initComponents() {//GEN-BEGIN:initComponents
		jPanelFields = new javax.swing.JPanel();
		jTextFieldAbr = new javax.swing.JTextField(10);
		jTextFieldTitle = new javax.swing.JTextField(25);
		jTextFieldUnits = new javax.swing.JTextField(10);
		jTextFieldMin = new javax.swing.JTextField(10);
		jTextFieldMax = new javax.swing.JTextField(10);
		jPanelButtons = new javax.swing.JPanel();
		jButtonOK = new javax.swing.JButton();
		jButtonCancel = new javax.swing.JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		// Zero rows means any number of rows in two columns, so each label sits beside its field.
		jPanelFields.setLayout(new java.awt.GridLayout(0, 2, 6, 4));
		jPanelFields.setBorder(javax.swing.BorderFactory.createEmptyBorder(8, 8, 8, 8));
		jPanelFields.add(new javax.swing.JLabel("Abbreviation:"));
		jPanelFields.add(jTextFieldAbr);
		jPanelFields.add(new javax.swing.JLabel("Title:"));
		jPanelFields.add(jTextFieldTitle);
		jPanelFields.add(new javax.swing.JLabel("Units:"));
		jPanelFields.add(jTextFieldUnits);
		jPanelFields.add(new javax.swing.JLabel("Minimum:"));
		jPanelFields.add(jTextFieldMin);
		jPanelFields.add(new javax.swing.JLabel("Maximum:"));
		jPanelFields.add(jTextFieldMax);
		getContentPane().add(jPanelFields, java.awt.BorderLayout.CENTER);
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(this::jButtonOKActionPerformed);
		jButtonCancel.setText("Cancel");
		// Cancel only disposes, leaving ok false.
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
	private javax.swing.JPanel jPanelButtons;
	private javax.swing.JPanel jPanelFields;
	private javax.swing.JTextField jTextFieldAbr;
	private javax.swing.JTextField jTextFieldMax;
	private javax.swing.JTextField jTextFieldMin;
	private javax.swing.JTextField jTextFieldTitle;
	private javax.swing.JTextField jTextFieldUnits;
	// End of variables declaration//GEN-END:variables
}
