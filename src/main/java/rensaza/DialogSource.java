/*
 * Keeps a list model in step with the stored sources by clearing and reloading it when the dialog
 * opens and after every add or delete. Add and Delete each commit at once, so they stand even if
 * the dialog is then cancelled. OK only records the highlighted source. selection is meaningful
 * only when isOK is true.
 */
package rensaza;

import java.awt.Dialog;
import java.sql.SQLException;

import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

import model3.SBdb;
import model3.Source;

/**
 * The data sources under which workspace matches are remembered: pick one (selection, after
 * isOK), add a new one or delete one (committed).
 */
public class DialogSource extends JDialog {

	private final SBdb db;
	private final DefaultListModel<Source> model = new DefaultListModel<>();
	private boolean ok = false;
	public Source selection = null;

	public DialogSource(Dialog parent, boolean modal, SBdb db) throws SQLException {
		super(parent, modal);
		this.db = db;
		initComponents();
		setTitle("Data Sources");
		loadList();
	}

	/**
	 * Clearing first keeps deleted sources out of the list and stops reloads from duplicating
	 * entries. An SQLException propagates, so the constructor fails instead of opening the dialog.
	 */
	private void loadList() throws SQLException {
		model.clear();
		for (Source s : Source.getSources(db))
			model.addElement(s);
	}

	public boolean isOK() {
		return ok;
	}

	private void jButtonAddActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonAddActionPerformed
		String name = JOptionPane.showInputDialog(this, "Source name:", getTitle(), JOptionPane.QUESTION_MESSAGE);
		// A cancelled prompt (null) or a blank name adds nothing. Names are trimmed before being
		// stored.
		if (name == null || name.trim().isEmpty())
			return;
		try {
			Source s = Source.addSource(db, name.trim());
			db.commit();
			loadList();
			// After the reload, the list is asked to highlight the returned source and scroll to
			// it, so OK can pick it right away.
			jListSources.setSelectedValue(s, true);
		} catch (SQLException e) {
			// The transaction is rolled back before the error is shown.
			db.doRollback();
			FrameRensaza.showStackError("SQL Error", e, db);
		}
	}//GEN-LAST:event_jButtonAddActionPerformed

	private void jButtonDeleteActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonDeleteActionPerformed
		Source s = jListSources.getSelectedValue();
		// Nothing happens without a selected source and a Yes answer. The prompt warns that the
		// source's stored matches are deleted along with it.
		if (s == null || JOptionPane.showConfirmDialog(this, "Delete source " + s + " and its stored matches?", getTitle(),
				JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
			return;
		try {
			s.delete(db);
			db.commit();
			loadList();
		} catch (SQLException e) {
			db.doRollback();
			FrameRensaza.showStackError("SQL Error", e, db);
		}
	}//GEN-LAST:event_jButtonDeleteActionPerformed

	private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonOKActionPerformed
		selection = jListSources.getSelectedValue();
		// OK without a selection keeps the dialog open with ok false, though selection is now
		// null.
		if (selection == null)
			return;
		ok = true;
		dispose();
	}//GEN-LAST:event_jButtonOKActionPerformed

	private void initComponents() {//GEN-BEGIN:initComponents
		jScrollPane = new javax.swing.JScrollPane();
		jListSources = new javax.swing.JList<>(model);
		jPanelButtons = new javax.swing.JPanel();
		jButtonAdd = new javax.swing.JButton();
		jButtonDelete = new javax.swing.JButton();
		jButtonOK = new javax.swing.JButton();
		jButtonCancel = new javax.swing.JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		// Single selection means getSelectedValue is the only source the user could mean.
		jListSources.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
		jScrollPane.setViewportView(jListSources);
		jScrollPane.setPreferredSize(new java.awt.Dimension(300, 200));
		getContentPane().add(jScrollPane, java.awt.BorderLayout.CENTER);
		jButtonAdd.setText("Add...");
		jButtonAdd.addActionListener(this::jButtonAddActionPerformed);
		jButtonDelete.setText("Delete");
		jButtonDelete.addActionListener(this::jButtonDeleteActionPerformed);
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(this::jButtonOKActionPerformed);
		jButtonCancel.setText("Cancel");
		jButtonCancel.addActionListener(evt -> dispose());
		jPanelButtons.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));
		jPanelButtons.add(jButtonAdd);
		jPanelButtons.add(jButtonDelete);
		jPanelButtons.add(jButtonOK);
		jPanelButtons.add(jButtonCancel);
		getContentPane().add(jPanelButtons, java.awt.BorderLayout.SOUTH);
		pack();
	}//GEN-END:initComponents

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JButton jButtonAdd;
	private javax.swing.JButton jButtonCancel;
	private javax.swing.JButton jButtonDelete;
	private javax.swing.JButton jButtonOK;
	private javax.swing.JList<Source> jListSources;
	private javax.swing.JPanel jPanelButtons;
	private javax.swing.JScrollPane jScrollPane;
	// End of variables declaration//GEN-END:variables
}
