/*
 * Find goes through every taxon from the taxon service, loads each by spec ID with sbdb.getTaxon,
 * lists those whose checkOcc(false) returns 0 and selects them all. Delete Selected asks for
 * confirmation, deletes the selected IDs in a single deleteTaxa call and commits, then removes
 * them from the list. Any exception rolls back and reports it, leaving the list unchanged. Nothing
 * is deleted until Find and then Delete have been used.
 */
package rensaza;

import java.awt.Cursor;
import java.awt.Frame;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

import model3.SBdb;
import model3.Taxon;

/**
 * Finds the taxa of the dictionary that have no occurrences in any well and deletes those the
 * user selects (committed).
 */
public class DialogTaxaUnusedDelete extends JDialog {

	private final SBdb sbdb;
	/**
	 * Backs the list and holds only the taxa found by the last Find, minus those deleted since.
	 */
	private final DefaultListModel<Taxon> model = new DefaultListModel<>();

	public DialogTaxaUnusedDelete(Frame parent, boolean modal, SBdb sbdb) {
		super(parent, modal);
		this.sbdb = sbdb;
		initComponents();
		setTitle("Delete Unused Taxa");
	}

	private void jButtonFindActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonFindActionPerformed
		// The finally block restores the cursor even after an error.
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		// Cleared first so a repeated Find does not list a taxon twice.
		model.clear();
		try {
			for (Taxon t : sbdb.getTaxonService().getAllTaxa()) {
				// Taxa that getTaxon returns as null are skipped.
				Taxon dbTaxon = sbdb.getTaxon(t.getSpecID());
				if (dbTaxon != null && dbTaxon.checkOcc(false) == 0)
					model.addElement(dbTaxon);
			}
			// Selects every found taxon, so Delete by default removes them all.
			jListTaxa.setSelectionInterval(0, model.size() - 1);
			jLabelCount.setText(model.size() + " unused taxa");
		} catch (SQLException e) {
			// On error the list keeps whatever was found before the failure and the count label is
			// not updated.
			FrameRensaza.showStackError("SQL Error", e, sbdb);
		} finally {
			setCursor(Cursor.getDefaultCursor());
		}
	}//GEN-LAST:event_jButtonFindActionPerformed

	private void jButtonDeleteActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonDeleteActionPerformed
		List<Taxon> selected = jListTaxa.getSelectedValuesList();
		if (selected.isEmpty())
			return;
		// The question shows how many taxa will be deleted.
		if (JOptionPane.showConfirmDialog(this, "Delete " + selected.size() + " taxa?", getTitle(), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
			return;
		try {
			List<Integer> ids = new ArrayList<>();
			for (Taxon t : selected)
				ids.add(t.getSpecID());
			// All IDs go in one call and one commit, so the list is changed only after the commit
			// succeeds.
			sbdb.getTaxonService().deleteTaxa(ids);
			sbdb.commit();
			for (Taxon t : selected)
				model.removeElement(t);
			jLabelCount.setText(model.size() + " unused taxa");
		} catch (Exception e) {
			sbdb.doRollback();
			FrameRensaza.showStackError("Error deleting taxa", e, sbdb);
		}
	}//GEN-LAST:event_jButtonDeleteActionPerformed

	private void initComponents() {//GEN-BEGIN:initComponents
		jScrollPane = new javax.swing.JScrollPane();
		jListTaxa = new javax.swing.JList<>(model);
		jPanelButtons = new javax.swing.JPanel();
		jLabelCount = new javax.swing.JLabel();
		jButtonFind = new javax.swing.JButton();
		jButtonDelete = new javax.swing.JButton();
		jButtonClose = new javax.swing.JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		jScrollPane.setViewportView(jListTaxa);
		jScrollPane.setPreferredSize(new java.awt.Dimension(380, 300));
		getContentPane().add(jScrollPane, java.awt.BorderLayout.CENTER);
		jButtonFind.setText("Find");
		jButtonFind.addActionListener(this::jButtonFindActionPerformed);
		jButtonDelete.setText("Delete Selected");
		jButtonDelete.addActionListener(this::jButtonDeleteActionPerformed);
		jButtonClose.setText("Close");
		jButtonClose.addActionListener(evt -> dispose());
		jPanelButtons.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));
		jPanelButtons.add(jLabelCount);
		jPanelButtons.add(jButtonFind);
		jPanelButtons.add(jButtonDelete);
		jPanelButtons.add(jButtonClose);
		getContentPane().add(jPanelButtons, java.awt.BorderLayout.SOUTH);
		pack();
	}//GEN-END:initComponents

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JButton jButtonClose;
	private javax.swing.JButton jButtonDelete;
	private javax.swing.JButton jButtonFind;
	private javax.swing.JLabel jLabelCount;
	private javax.swing.JList<Taxon> jListTaxa;
	private javax.swing.JPanel jPanelButtons;
	private javax.swing.JScrollPane jScrollPane;
	// End of variables declaration//GEN-END:variables
}
