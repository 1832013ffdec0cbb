/*
 * Shows a read-only table of suggested schemes, one row per entry of matches, and lets the user
 * pick one. The table model reads each row straight from matches, so the list must not change
 * while the dialog is open. The constructor preselects the first row when there is one. OK maps
 * the selected view row back to the model, stores that row's scheme in selection and disposes.
 * Cancel and closing leave selection null.
 */
package rensaza;

import java.awt.Dialog;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.table.AbstractTableModel;

import model3.IGDScheme;

/**
 * Database schemes suggested as the match of a workspace scheme, with how many of its units (and
 * of its nInformal informal names) each one matches. selection is the scheme chosen, null when
 * cancelled.
 */
public class DialogMatchIGDSuggestions extends JDialog {

	/**
	 * Column headers. Their count fixes getColumnCount, and getValueAt sends every column index
	 * past 2 to the last column.
	 */
	private static final String[] TITLES = {"Scheme", "Matching units", "Matching informal names", "Unique informal names"};

	private final List<IGDScheme.MatchSchemes> matches;
	public IGDScheme selection = null;

	public DialogMatchIGDSuggestions(Dialog parent, boolean modal, List<IGDScheme.MatchSchemes> matches, int nInformal) {
		super(parent, modal);
		this.matches = matches;
		initComponents();
		// With nInformal 3 the title reads "Suggested Schemes (3 informal names)"; a count of zero
		// or less adds nothing.
		setTitle("Suggested Schemes" + (nInformal > 0 ? " (" + nInformal + " informal names)" : ""));
		// Preselecting row 0 lets OK work without a click. The guard is needed because
		// setRowSelectionInterval(0, 0) on a table with no rows throws.
		if (!matches.isEmpty())
			jTable.setRowSelectionInterval(0, 0);
	}

	private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonOKActionPerformed
		int row = jTable.getSelectedRow();
		// With no selected row, which is possible when the list is empty, selection stays null and
		// the dialog stays open.
		if (row < 0)
			return;
		// convertRowIndexToModel keeps the pick right if a row sorter is installed; with no sorter
		// it returns the row unchanged.
		selection = matches.get(jTable.convertRowIndexToModel(row)).getScheme();
		dispose();
	}//GEN-LAST:event_jButtonOKActionPerformed

	private void initComponents() {//GEN-BEGIN:initComponents
		jScrollPane = new javax.swing.JScrollPane();
		jTable = new javax.swing.JTable(new AbstractTableModel() {
			public int getRowCount() {
				return matches.size();
			}

			public int getColumnCount() {
				return TITLES.length;
			}

			@Override
			public String getColumnName(int col) {
				return TITLES[col];
			}

			public Object getValueAt(int row, int col) {
				IGDScheme.MatchSchemes m = matches.get(row);
				switch (col) {
					case 0: return m.getScheme().toString();
					case 1: return m.getNMatches();
					case 2: return m.getNInformal();
					default: return m.getnUniqiueInformal();
				}
			}
		});
		jPanelButtons = new javax.swing.JPanel();
		jButtonOK = new javax.swing.JButton();
		jButtonCancel = new javax.swing.JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		jTable.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
		jScrollPane.setViewportView(jTable);
		jScrollPane.setPreferredSize(new java.awt.Dimension(560, 200));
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
