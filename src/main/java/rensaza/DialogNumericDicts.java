/*
 * Lists the numeric code dictionaries from the database and lets the user add or delete them. Each
 * entry shows its name and how many codes it holds. Add and Delete each make one SBdb call,
 * commit, and then rebuild the whole list from the database, so names, counts and order always
 * come from there and not from local edits. If any step fails, the transaction is rolled back and
 * the error is reported through FrameRensaza.showStackError.
 */
package rensaza;

import java.awt.Frame;
import java.sql.SQLException;
import java.util.Map;

import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

import model3.SBdb;

/**
 * The numeric taxon code dictionaries: add and delete them (with their codes). Each change is
 * committed.
 */
public class DialogNumericDicts extends JDialog {

	private final SBdb sbdb;
	/**
	 * The JList created in initComponents is built on this model, so clearing and refilling it in
	 * loadList updates what is shown with no further wiring.
	 */
	private final DefaultListModel<DictItem> model = new DefaultListModel<>();

	public DialogNumericDicts(Frame parent, boolean modal, SBdb sbdb) throws SQLException {
		super(parent, modal);
		this.sbdb = sbdb;
		initComponents();
		setTitle("Numeric Code Dictionaries");
		loadList();
	}

	private void loadList() throws SQLException {
		model.clear();
		// Makes one extra count query per dictionary and keeps the map key as the item's code,
		// which Delete uses later; for example, key 3 holding 120 codes shows as "Name (120
		// codes)". The order follows the iteration order of the map that getSIPMDicts returns.
		for (Map.Entry<Integer, String> e : sbdb.getSIPMDicts().entrySet())
			model.addElement(new DictItem(e.getKey(), e.getValue() + " (" + sbdb.getSipmDictEntryCount(e.getKey()) + " codes)"));
	}

	private void jButtonAddActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonAddActionPerformed
		String name = JOptionPane.showInputDialog(this, "Dictionary name:", getTitle(), JOptionPane.QUESTION_MESSAGE);
		// The input box returns null when cancelled, and blank or whitespace-only names are
		// ignored without a message; the name is stored trimmed.
		if (name == null || name.trim().isEmpty())
			return;
		try {
			sbdb.addSipmDict(name.trim());
			// Commit runs only after a successful add, and loadList is inside the same try, so a
			// failure while reloading is reported by the same handler.
			sbdb.commit();
			loadList();
		} catch (SQLException | util.SBException e) {
			// Discards whatever the failed call left in the open transaction before the error is
			// shown.
			sbdb.doRollback();
			FrameRensaza.showStackError("SQL Error", e, sbdb);
		}
	}//GEN-LAST:event_jButtonAddActionPerformed

	private void jButtonDeleteActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonDeleteActionPerformed
		DictItem item = jListDicts.getSelectedValue();
		// With nothing selected the button does nothing and shows no message.
		if (item == null)
			return;
		// Any answer but Yes, including closing the confirmation box, cancels the delete.
		if (JOptionPane.showConfirmDialog(this, "Delete " + item + " and all its codes?", getTitle(), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
			return;
		try {
			// Deletes by the numeric key kept in the item; this path also catches
			// SBPermissionException, which the add path does not.
			sbdb.deleteSipmDict(item.code);
			sbdb.commit();
			loadList();
		} catch (SQLException | util.SBException | util.SBPermissionException e) {
			sbdb.doRollback();
			FrameRensaza.showStackError("SQL Error", e, sbdb);
		}
	}//GEN-LAST:event_jButtonDeleteActionPerformed

	private void initComponents() {//GEN-BEGIN:initComponents
		jScrollPane = new javax.swing.JScrollPane();
		jListDicts = new javax.swing.JList<>(model);
		jPanelButtons = new javax.swing.JPanel();
		jButtonAdd = new javax.swing.JButton();
		jButtonDelete = new javax.swing.JButton();
		jButtonClose = new javax.swing.JButton();

		// Nothing is read back from this dialog, because every change has already been committed
		// when it is closed.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		jScrollPane.setViewportView(jListDicts);
		jScrollPane.setPreferredSize(new java.awt.Dimension(320, 200));
		getContentPane().add(jScrollPane, java.awt.BorderLayout.CENTER);
		jButtonAdd.setText("Add...");
		jButtonAdd.addActionListener(this::jButtonAddActionPerformed);
		jButtonDelete.setText("Delete");
		jButtonDelete.addActionListener(this::jButtonDeleteActionPerformed);
		jButtonClose.setText("Close");
		jButtonClose.addActionListener(evt -> dispose());
		jPanelButtons.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));
		jPanelButtons.add(jButtonAdd);
		jPanelButtons.add(jButtonDelete);
		jPanelButtons.add(jButtonClose);
		getContentPane().add(jPanelButtons, java.awt.BorderLayout.SOUTH);
		pack();
	}//GEN-END:initComponents

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JButton jButtonAdd;
	private javax.swing.JButton jButtonClose;
	private javax.swing.JButton jButtonDelete;
	private javax.swing.JList<DictItem> jListDicts;
	private javax.swing.JPanel jPanelButtons;
	private javax.swing.JScrollPane jScrollPane;
	// End of variables declaration//GEN-END:variables
}
