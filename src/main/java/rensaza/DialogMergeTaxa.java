/*
 * Merges the listed taxa into the one selected in the table, one donor at a time, inside a single
 * transaction. The constructor wraps each taxon in a TaxonCount holding its checkOcc(false) result
 * and can preselect a given target. For each donor, Merge updates the charts and then calls
 * db.mergeTaxa. When that call throws an SBException carrying data, the co-occurrences are
 * resolved in a nested modal DialogMergeOccurrences and the merge is tried again. All database
 * work commits once at the end, or rolls back on any failure.
 */
package rensaza;

import java.awt.Window;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import jsbchart.core.ChartManager;

import model3.SBdb;
import model3.Taxon;

import util.SBException;

/**
 * Merges several taxa into one: the user picks the taxon to keep; the occurrences, events, groups,
 * synonymy and chart uses of the others move to it and they are deleted. Occurrences of both in
 * the same analysis are resolved first in DialogMergeOccurrences. All is committed at once.
 */
public class DialogMergeTaxa extends JDialog {

	private final SBdb db;
	private final ChartManager chartManager;
	private final MergeTaxonTableModel model = new MergeTaxonTableModel();
	private boolean ok = false;

	public DialogMergeTaxa(Window parent, boolean modal, SBdb db, List<Taxon> taxa, ChartManager chartManager) throws SQLException {
		// Same as the full constructor, with no target preselected.
		this(parent, modal, db, taxa, null, chartManager);
	}

	public DialogMergeTaxa(Window parent, boolean modal, SBdb db, List<Taxon> taxa, Taxon target, ChartManager chartManager) throws SQLException {
		super(parent, modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
		this.db = db;
		this.chartManager = chartManager;
		initComponents();
		setTitle("Merge Taxa");
		model.taxa = new ArrayList<>();
		for (Taxon t : taxa)
			model.taxa.add(new TaxonCount(t, t.checkOcc(false), MergeTaxonTableModel.SPEC_TYPE_DEFAULT));
		jTableMerge.setModel(model);
		model.setupTable(jTableMerge, db);
		// indexOf returns -1 for a target not in the list, which leaves the table unselected;
		// table rows follow the order of taxa.
		int row = target != null ? taxa.indexOf(target) : -1;
		if (row >= 0)
			jTableMerge.setRowSelectionInterval(row, row);
	}

	public boolean isOK() {
		return ok;
	}

	private void jButtonMergeActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonMergeActionPerformed
		// Exactly one row must be selected. The table allows only single selection, so this check
		// mainly catches the case where no row is selected.
		if (jTableMerge.getSelectedRowCount() != 1) {
			JOptionPane.showMessageDialog(this, "Select the taxon to keep.", getTitle(), JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		Taxon target = model.taxa.get(jTableMerge.getSelectedRow()).taxon;
		if (JOptionPane.showConfirmDialog(this, "Merge the other taxa into " + target.toString(true, false) + "?\nThey will be deleted.",
				getTitle(), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
			return;
		try {
			for (TaxonCount tc : model.taxa) {
				Taxon donor = tc.taxon;
				if (donor == target)
					continue;
				chartManager.mergeTaxa(donor, target, null);
				try {
					db.mergeTaxa(donor, target, -1, 0);
				} catch (SBException ex) {
					// The data are the co-occurrences to resolve before the merge can go on.
					if (ex.getData() == null)
						throw ex;
					// An SBException without data is rethrown as a plain failure. Otherwise the
					// nested modal dialog deletes one occurrence of each pair without committing,
					// so its deletions join this transaction.
					DialogMergeOccurrences dialog = new DialogMergeOccurrences(this, true, db, (List) ex.getData());
					dialog.setLocationRelativeTo(this);
					dialog.setVisible(true);
					// Cancelling the occurrence dialog aborts the whole merge: the thrown
					// exception reaches the outer catch, which rolls back every donor merged so
					// far.
					if (!dialog.isOK())
						throw new SBException("Merger Cancelled");
					// The merge is retried once; if it fails again, the exception goes to the
					// outer catch.
					db.mergeTaxa(donor, target, -1, 0);
				}
			}
			// A single commit runs after every donor is merged, so for the database the merge of
			// all taxa succeeds or fails as a whole.
			db.commit();
			ok = true;
			dispose();
		} catch (Exception e) {
			db.doRollback();
			FrameRensaza.showStackError("Error merging taxa", e, db);
		}
	}//GEN-LAST:event_jButtonMergeActionPerformed

	private void initComponents() {//GEN-BEGIN:initComponents
		jLabelInfo = new javax.swing.JLabel();
		jScrollPane = new javax.swing.JScrollPane();
		jTableMerge = new javax.swing.JTable();
		jPanelButtons = new javax.swing.JPanel();
		jButtonMerge = new javax.swing.JButton();
		jButtonCancel = new javax.swing.JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		jLabelInfo.setText("Select the taxon to keep:");
		jLabelInfo.setBorder(javax.swing.BorderFactory.createEmptyBorder(6, 6, 6, 6));
		getContentPane().add(jLabelInfo, java.awt.BorderLayout.NORTH);
		jTableMerge.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
		jScrollPane.setViewportView(jTableMerge);
		jScrollPane.setPreferredSize(new java.awt.Dimension(600, 200));
		getContentPane().add(jScrollPane, java.awt.BorderLayout.CENTER);
		jButtonMerge.setText("Merge");
		jButtonMerge.addActionListener(this::jButtonMergeActionPerformed);
		jButtonCancel.setText("Cancel");
		jButtonCancel.addActionListener(evt -> dispose());
		jPanelButtons.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));
		jPanelButtons.add(jButtonMerge);
		jPanelButtons.add(jButtonCancel);
		getContentPane().add(jPanelButtons, java.awt.BorderLayout.SOUTH);
		pack();
	}//GEN-END:initComponents

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JButton jButtonCancel;
	private javax.swing.JButton jButtonMerge;
	private javax.swing.JLabel jLabelInfo;
	private javax.swing.JPanel jPanelButtons;
	private javax.swing.JScrollPane jScrollPane;
	private javax.swing.JTable jTableMerge;
	// End of variables declaration//GEN-END:variables
}
