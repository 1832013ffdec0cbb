/*
 * Loads the code dictionaries into a combo box. On Find, it looks up each typed code in the chosen
 * dictionary to get a taxon ID, then loads that taxon. Codes that are not numbers, are not in the
 * dictionary or give no taxon are collected and reported in one message, but the dialog still
 * closes with the taxa that were found. selection stays null on Cancel or on a database error.
 */
package rensaza;

import java.awt.Frame;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import model3.SBdb;
import model3.Taxon;

/**
 * Finds taxa by their numeric codes in a code dictionary: the user enters codes separated by
 * spaces or commas; selection holds the taxa found (null when cancelled).
 */
public class DialogSelectTaxaCode extends JDialog {

	private final SBdb sbdb;
	public List<Taxon> selection = null;

	public DialogSelectTaxaCode(Frame parent, boolean modal, SBdb sbdb) {
		super(parent, modal);
		this.sbdb = sbdb;
		initComponents();
		setTitle("Find Taxa by Code");
		try {
			for (Map.Entry<Integer, String> e : sbdb.getSIPMDicts().entrySet())
				jComboBoxDict.addItem(new DictItem(e.getKey(), e.getValue()));
		} catch (SQLException e) {
			FrameRensaza.showStackError("SQL Error", e, sbdb);
		}
	}

	private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonOKActionPerformed
		DictItem dict = (DictItem) jComboBoxDict.getSelectedItem();
		// With no dictionary in the box (none was loaded, or the query failed), Find does nothing
		// and the dialog stays open.
		if (dict == null)
			return;
		List<Taxon> found = new ArrayList<>();
		List<String> missing = new ArrayList<>();
		try {
			Map<Integer, Integer> entries = sbdb.getSipmDictEntries(dict.code, false);
			// Tokens are split on any run of whitespace, commas or semicolons. A leading
			// separator, as in ",12", yields an empty first token, and blank input yields one
			// empty token; the check below skips both.
			for (String tok : jTextFieldCodes.getText().trim().split("[\\s,;]+")) {
				if (tok.isEmpty())
					continue;
				Integer specID;
				// A token that is not an integer, such as "x7", is treated like a code that is
				// absent from the dictionary.
				try {
					specID = entries.get(Integer.valueOf(tok));
				} catch (NumberFormatException nfe) {
					specID = null;
				}
				Taxon t = specID != null ? sbdb.getTaxon(specID) : null;
				if (t == null)
					missing.add(tok);
				else if (!found.contains(t))
					found.add(t);
			}
		} catch (SQLException e) {
			FrameRensaza.showStackError("SQL Error", e, sbdb);
			return;
		}
		if (!missing.isEmpty())
			JOptionPane.showMessageDialog(this, "Codes not found: " + String.join(", ", missing), getTitle(), JOptionPane.INFORMATION_MESSAGE);
		// selection can be an empty list here, when every code was missing.
		selection = found;
		dispose();
	}//GEN-LAST:event_jButtonOKActionPerformed

	private void initComponents() {//GEN-BEGIN:initComponents
		jPanelFields = new javax.swing.JPanel();
		jComboBoxDict = new javax.swing.JComboBox<>();
		jTextFieldCodes = new javax.swing.JTextField(30);
		jPanelButtons = new javax.swing.JPanel();
		jButtonOK = new javax.swing.JButton();
		jButtonCancel = new javax.swing.JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		jPanelFields.setLayout(new java.awt.GridLayout(0, 2, 6, 4));
		jPanelFields.setBorder(javax.swing.BorderFactory.createEmptyBorder(8, 8, 8, 8));
		jPanelFields.add(new javax.swing.JLabel("Dictionary:"));
		jPanelFields.add(jComboBoxDict);
		jPanelFields.add(new javax.swing.JLabel("Codes:"));
		jPanelFields.add(jTextFieldCodes);
		getContentPane().add(jPanelFields, java.awt.BorderLayout.CENTER);
		jButtonOK.setText("Find");
		jButtonOK.addActionListener(this::jButtonOKActionPerformed);
		jButtonCancel.setText("Cancel");
		jButtonCancel.addActionListener(evt -> dispose());
		jPanelButtons.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));
		jPanelButtons.add(jButtonOK);
		jPanelButtons.add(jButtonCancel);
		getContentPane().add(jPanelButtons, java.awt.BorderLayout.SOUTH);
		getRootPane().setDefaultButton(jButtonOK);
		pack();
	}//GEN-END:initComponents

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JButton jButtonCancel;
	private javax.swing.JButton jButtonOK;
	private javax.swing.JComboBox<DictItem> jComboBoxDict;
	private javax.swing.JPanel jPanelButtons;
	private javax.swing.JPanel jPanelFields;
	private javax.swing.JTextField jTextFieldCodes;
	// End of variables declaration//GEN-END:variables
}
