/*
 * Builds a selection of wells plus discipline, analyst and optional group-set filters, and returns
 * it through public fields. The well list is backed by a DefaultListModel that the add and remove
 * buttons edit directly, with duplicates skipped on add. Each combo holds a placeholder string
 * followed by real objects, and the OK handler turns a placeholder into '\0', 0 or null. Users and
 * group sets are loaded from the database in the constructor, and the set row is shown only when
 * chooseSet is true. Nothing is written; callers read the fields after isOK.
 */
package rensaza;

import com.stratadata.model3.Discipline;
import com.stratadata.model3.user.Userdef;

import java.awt.Frame;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

import model3.SBdb;
import model3.TxGroupSet;
import model3.Well;

import rensaza.wellheader.DialogSelectWell;

/**
 * Chooses wells, a discipline and an analyst whose taxa are wanted (and, when asked for, a group
 * set whose members are left out). The caller reads wells, discID ('\0' = all disciplines),
 * analyst (user ID, 0 = all analysts) and set after isOK.
 */
public class DialogWellDisc extends JDialog {

	/**
	 * Public result flag; true only after OK with at least one well listed.
	 */
	public boolean isOK = false;
	/**
	 * Replaced by a new list on OK, so a list the caller took earlier is not changed.
	 */
	public List<Well> wells = new ArrayList<>();
	/**
	 * '\0' stands for all disciplines; otherwise it holds the char of the chosen Discipline.
	 */
	public char discID = '\0';
	public int analyst = 0;
	public TxGroupSet set = null;

	private final SBdb sbdb;
	/**
	 * Backs the well list; as a field initialiser it exists before initComponents builds the JList
	 * on it.
	 */
	private final DefaultListModel<Well> wellModel = new DefaultListModel<>();

	public DialogWellDisc(Frame parent, boolean modal, SBdb sbdb, Well well, boolean chooseSet) {
		super(parent, modal);
		this.sbdb = sbdb;
		initComponents();
		setTitle("Select Wells");
		if (well != null)
			wellModel.addElement(well);
		// Each combo starts with a placeholder string, which is why the combos are typed as
		// Object.
		jComboBoxDisc.addItem("<All>");
		for (Discipline d : Discipline.values())
			jComboBoxDisc.addItem(d);
		jComboBoxAnalyst.addItem("<All>");
		jComboBoxSet.addItem("<None>");
		// A database error is reported and the dialog stays usable with the placeholders; if
		// loading users fails, the sets are not loaded either.
		try {
			for (Userdef u : sbdb.getUsers())
				jComboBoxAnalyst.addItem(u);
			// Sets are queried only when they can be chosen; otherwise the combo keeps just its
			// placeholder.
			if (chooseSet)
				for (TxGroupSet s : sbdb.getTxGroupSetsSorted())
					jComboBoxSet.addItem(s);
		} catch (SQLException e) {
			FrameRensaza.showStackError("SQL Error", e, sbdb);
		}
		jLabelSet.setVisible(chooseSet);
		jComboBoxSet.setVisible(chooseSet);
		// pack runs after the set row is hidden or shown, so the size is worked out with the final
		// contents.
		pack();
	}

	private void jButtonAddActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonAddActionPerformed
		DialogSelectWell dialog = new DialogSelectWell(this, true, sbdb, true, null);
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
		// A null selection, as when the picker is cancelled, adds nothing.
		if (dialog.getSelection() != null) {
			for (Well w : dialog.getSelection())
				if (!wellModel.contains(w))
					wellModel.addElement(w);
		}
	}//GEN-LAST:event_jButtonAddActionPerformed

	private void jButtonRemoveActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonRemoveActionPerformed
		// The selected values are collected into a list first, so removing from the model inside
		// the loop does not disturb the iteration.
		for (Well w : jListWells.getSelectedValuesList())
			wellModel.removeElement(w);
	}//GEN-LAST:event_jButtonRemoveActionPerformed

	private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonOKActionPerformed
		if (wellModel.isEmpty()) {
			JOptionPane.showMessageDialog(this, "Add at least one well.", getTitle(), JOptionPane.WARNING_MESSAGE);
			return;
		}
		wells = new ArrayList<>();
		// Copies in list order; wells added as A then B give [A, B].
		for (int i = 0; i < wellModel.size(); i++)
			wells.add(wellModel.get(i));
		Object disc = jComboBoxDisc.getSelectedItem();
		// The placeholder is not a Discipline, so it maps to '\0'.
		discID = disc instanceof Discipline ? ((Discipline) disc).getChar() : '\0';
		Object user = jComboBoxAnalyst.getSelectedItem();
		// User ID 0 stands for all analysts.
		analyst = user instanceof Userdef ? ((Userdef) user).getUsrID() : 0;
		Object s = jComboBoxSet.getSelectedItem();
		// With chooseSet false only the placeholder is in the combo, so set is always null.
		set = s instanceof TxGroupSet ? (TxGroupSet) s : null;
		isOK = true;
		dispose();
	}//GEN-LAST:event_jButtonOKActionPerformed

	private void initComponents() {//GEN-BEGIN:initComponents
		jScrollPane = new javax.swing.JScrollPane();
		jListWells = new javax.swing.JList<>(wellModel);
		jPanelOptions = new javax.swing.JPanel();
		jButtonAdd = new javax.swing.JButton();
		jButtonRemove = new javax.swing.JButton();
		jComboBoxDisc = new javax.swing.JComboBox<>();
		jComboBoxAnalyst = new javax.swing.JComboBox<>();
		jLabelSet = new javax.swing.JLabel();
		jComboBoxSet = new javax.swing.JComboBox<>();
		jPanelButtons = new javax.swing.JPanel();
		jButtonOK = new javax.swing.JButton();
		jButtonCancel = new javax.swing.JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		jScrollPane.setViewportView(jListWells);
		jScrollPane.setPreferredSize(new java.awt.Dimension(260, 200));
		getContentPane().add(jScrollPane, java.awt.BorderLayout.CENTER);
		jPanelOptions.setLayout(new java.awt.GridLayout(0, 2, 6, 4));
		jPanelOptions.setBorder(javax.swing.BorderFactory.createEmptyBorder(6, 6, 6, 6));
		jButtonAdd.setText("Add Wells...");
		jButtonAdd.addActionListener(this::jButtonAddActionPerformed);
		jButtonRemove.setText("Remove");
		jButtonRemove.addActionListener(this::jButtonRemoveActionPerformed);
		jPanelOptions.add(jButtonAdd);
		jPanelOptions.add(jButtonRemove);
		jPanelOptions.add(new javax.swing.JLabel("Discipline:"));
		jPanelOptions.add(jComboBoxDisc);
		jPanelOptions.add(new javax.swing.JLabel("Analyst:"));
		jPanelOptions.add(jComboBoxAnalyst);
		jLabelSet.setText("Exclude group set:");
		jPanelOptions.add(jLabelSet);
		jPanelOptions.add(jComboBoxSet);
		getContentPane().add(jPanelOptions, java.awt.BorderLayout.NORTH);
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
	private javax.swing.JButton jButtonAdd;
	private javax.swing.JButton jButtonCancel;
	private javax.swing.JButton jButtonOK;
	private javax.swing.JButton jButtonRemove;
	private javax.swing.JComboBox<Object> jComboBoxAnalyst;
	private javax.swing.JComboBox<Object> jComboBoxDisc;
	private javax.swing.JComboBox<Object> jComboBoxSet;
	private javax.swing.JLabel jLabelSet;
	private javax.swing.JList<Well> jListWells;
	private javax.swing.JPanel jPanelButtons;
	private javax.swing.JPanel jPanelOptions;
	private javax.swing.JScrollPane jScrollPane;
	// End of variables declaration//GEN-END:variables
}
