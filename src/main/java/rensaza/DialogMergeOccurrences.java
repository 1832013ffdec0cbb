/*
 * Resolves pairs of occurrences, one pair per CoOccurrence, where both taxa of a merge occur. The
 * table shows the pairs through TableModelMergeOcc, and a selected row marks a pair whose donor
 * occurrence survives. OK deletes the target's occurrence on each selected row and the donor's on
 * each other row, then sets the flag that isOK reads. Nothing is committed or rolled back here, so
 * the deletions stay in the caller's open transaction.
 */
package rensaza;

import java.awt.Window;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.table.TableColumnModel;

import model3.CoOccurrence;
import model3.SBdb;
import model3.TaxonOcc;

/**
 * Occurrences of both taxa of a merge in the same analysis: the user selects the rows where the
 * donor's occurrence is kept; in the others the target's is kept. The other occurrence is deleted
 * on OK (not committed: the merge that follows commits).
 */
public class DialogMergeOccurrences extends JDialog {

	private final SBdb db;
	private final List<CoOccurrence> coOccs;
	private final TableModelMergeOcc model = new TableModelMergeOcc();
	private boolean ok = false;

	public DialogMergeOccurrences(Window parent, boolean modal, SBdb db, List<CoOccurrence> coOccs) {
		super(parent, modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
		this.db = db;
		this.coOccs = coOccs;
		initComponents();
		setTitle("Merge Occurrences");
		// The list is given to the model before the model is installed, so the table never reads
		// the model without its rows.
		model.coOccs = coOccs;
		jTable.setModel(model);
		TableColumnModel columnModel = jTable.getColumnModel();
		// Headers and widths come from the model's static arrays by column index and replace the
		// defaults that setModel created.
		for (int i = 0; i < model.getColumnCount(); i++) {
			columnModel.getColumn(i).setHeaderValue(TableModelMergeOcc.colTitles[i]);
			columnModel.getColumn(i).setPreferredWidth(TableModelMergeOcc.colWidths[i]);
		}
	}

	public boolean isOK() {
		return ok;
	}

	private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonOKActionPerformed
		try {
			for (int i = 0; i < coOccs.size(); i++) {
				// Row i is taken as list index i, which holds while the table has no sorter.
				// Example: with rows 0 and 2 of three selected, the target occurrences of pairs 0
				// and 2 and the donor occurrence of pair 1 are deleted.
				TaxonOcc toDelete = jTable.isRowSelected(i) ? coOccs.get(i).target : coOccs.get(i).donor;
				toDelete.delete();
			}
			ok = true;
			dispose();
		} catch (Exception e) {
			// ok stays false and the dialog stays open, so the user can try again or cancel.
			FrameRensaza.showStackError("Error deleting occurrences", e, db);
		}
	}//GEN-LAST:event_jButtonOKActionPerformed

	private void initComponents() {//GEN-BEGIN:initComponents
		jLabelInfo = new javax.swing.JLabel();
		jScrollPane = new javax.swing.JScrollPane();
		jTable = new javax.swing.JTable();
		jPanelButtons = new javax.swing.JPanel();
		jButtonOK = new javax.swing.JButton();
		jButtonCancel = new javax.swing.JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		jLabelInfo.setText("Select the rows where the donor's occurrence is kept (the others keep the target's):");
		jLabelInfo.setBorder(javax.swing.BorderFactory.createEmptyBorder(6, 6, 6, 6));
		getContentPane().add(jLabelInfo, java.awt.BorderLayout.NORTH);
		jScrollPane.setViewportView(jTable);
		jScrollPane.setPreferredSize(new java.awt.Dimension(650, 250));
		getContentPane().add(jScrollPane, java.awt.BorderLayout.CENTER);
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
	private javax.swing.JButton jButtonCancel;
	private javax.swing.JButton jButtonOK;
	private javax.swing.JLabel jLabelInfo;
	private javax.swing.JPanel jPanelButtons;
	private javax.swing.JScrollPane jScrollPane;
	private javax.swing.JTable jTable;
	// End of variables declaration//GEN-END:variables
}
