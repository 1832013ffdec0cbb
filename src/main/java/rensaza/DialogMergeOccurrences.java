package rensaza;

import java.awt.Window;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.table.AbstractTableModel;

import model3.CoOccurrence;
import model3.SBdb;
import model3.TaxonOcc;

/**
 * Occurrences of both taxa of a merge in the same analysis: for each one the user keeps the
 * target's or the donor's occurrence, and the other is deleted on OK (not committed: the merge
 * that follows commits).
 */
public class DialogMergeOccurrences extends JDialog {

	private static final String[] TITLES = {"Well", "Sample", "Analysis", "Removed taxon", "Kept taxon", "Keep removed taxon's count"};

	private final SBdb db;
	private final List<CoOccurrence> coOccs;
	private final boolean[] keepDonor;
	private boolean ok = false;

	public DialogMergeOccurrences(Window parent, boolean modal, SBdb db, List<CoOccurrence> coOccs) {
		super(parent, modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
		this.db = db;
		this.coOccs = coOccs;
		this.keepDonor = new boolean[coOccs.size()];
		initComponents();
		setTitle("Merge Occurrences");
	}

	public boolean isOK() {
		return ok;
	}

	private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonOKActionPerformed
		try {
			for (int i = 0; i < coOccs.size(); i++) {
				TaxonOcc toDelete = keepDonor[i] ? coOccs.get(i).target : coOccs.get(i).donor;
				toDelete.delete();
			}
			ok = true;
			dispose();
		} catch (Exception e) {
			FrameRensaza.showStackError("Error deleting occurrences", e, db);
		}
	}//GEN-LAST:event_jButtonOKActionPerformed

	private void initComponents() {//GEN-BEGIN:initComponents
		jScrollPane = new javax.swing.JScrollPane();
		jTable = new javax.swing.JTable(new AbstractTableModel() {
			public int getRowCount() {
				return coOccs.size();
			}

			public int getColumnCount() {
				return TITLES.length;
			}

			@Override
			public String getColumnName(int col) {
				return TITLES[col];
			}

			@Override
			public Class<?> getColumnClass(int col) {
				return col == 5 ? Boolean.class : Object.class;
			}

			@Override
			public boolean isCellEditable(int row, int col) {
				return col == 5;
			}

			@Override
			public void setValueAt(Object value, int row, int col) {
				keepDonor[row] = Boolean.TRUE.equals(value);
			}

			public Object getValueAt(int row, int col) {
				CoOccurrence c = coOccs.get(row);
				switch (col) {
					case 0: return c.donor.getWellID();
					case 1: return c.donor.getSampID();
					case 2: return c.donor.getAnalyID();
					case 3: return c.donor.toAbnString();
					case 4: return c.target.toAbnString();
					default: return keepDonor[row];
				}
			}
		});
		jPanelButtons = new javax.swing.JPanel();
		jButtonOK = new javax.swing.JButton();
		jButtonCancel = new javax.swing.JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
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
	private javax.swing.JPanel jPanelButtons;
	private javax.swing.JScrollPane jScrollPane;
	private javax.swing.JTable jTable;
	// End of variables declaration//GEN-END:variables
}
