/*
 * Searches unit names across every scheme from the database. Each unit whose toString contains the
 * search text, ignoring case, becomes a read-only row of scheme and unit, and a label shows the
 * count. A search runs from the Search button, from Enter through the default button, and once
 * from the constructor when a starting term is given.
 */
package rensaza;

import java.awt.Dialog;
import java.sql.SQLException;

import javax.swing.JDialog;
import javax.swing.table.DefaultTableModel;

import model3.IGDScheme;
import model3.IGDUnitBase;
import model3.SBdb;

/**
 * Finds the units of all schemes whose name contains the text searched for, and lists them with
 * their scheme.
 */
public class DialogSearchUnit extends JDialog {

	private final SBdb db;
	/**
	 * Cells can't be edited, so the table only displays results.
	 */
	private final DefaultTableModel model = new DefaultTableModel(new String[] {"Scheme", "Unit"}, 0) {
		@Override
		public boolean isCellEditable(int row, int col) {
			return false;
		}
	};

	public DialogSearchUnit(Dialog parent, boolean modal, SBdb db, String searchTerm) {
		super(parent, modal);
		this.db = db;
		initComponents();
		setTitle("Find Unit");
		// A starting term triggers an immediate search. Null leaves the table empty.
		if (searchTerm != null) {
			jTextFieldSearch.setText(searchTerm);
			search();
		}
	}

	private void search() {
		// Rows are cleared first, so each search replaces the previous result.
		model.setRowCount(0);
		// Both sides are lower-cased: "zone" matches "Lower Zone A".
		String term = jTextFieldSearch.getText().trim().toLowerCase();
		if (term.isEmpty())
			return;
		try {
			for (IGDScheme scheme : db.getIGDSchemes())
				for (IGDUnitBase unit : scheme.getUnitBases())
					if (unit.toString().toLowerCase().contains(term))
						model.addRow(new Object[] {scheme.toString(), unit.toString()});
		} catch (SQLException e) {
			// Rows found before the error stay in the table, and the count below still reports
			// them.
			FrameRensaza.showStackError("SQL Error", e, db);
		}
		jLabelCount.setText(model.getRowCount() + " found");
	}

	private void initComponents() {//GEN-BEGIN:initComponents
		jPanelSearch = new javax.swing.JPanel();
		jTextFieldSearch = new javax.swing.JTextField(25);
		jButtonSearch = new javax.swing.JButton();
		jScrollPane = new javax.swing.JScrollPane();
		jTable = new javax.swing.JTable(model);
		jPanelButtons = new javax.swing.JPanel();
		jLabelCount = new javax.swing.JLabel();
		jButtonClose = new javax.swing.JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		jPanelSearch.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));
		jPanelSearch.add(new javax.swing.JLabel("Unit name:"));
		jPanelSearch.add(jTextFieldSearch);
		jButtonSearch.setText("Search");
		jButtonSearch.addActionListener(evt -> search());
		jPanelSearch.add(jButtonSearch);
		getContentPane().add(jPanelSearch, java.awt.BorderLayout.NORTH);
		// Sorting by column header reorders only the view, not the model.
		jTable.setAutoCreateRowSorter(true);
		jScrollPane.setViewportView(jTable);
		jScrollPane.setPreferredSize(new java.awt.Dimension(500, 300));
		getContentPane().add(jScrollPane, java.awt.BorderLayout.CENTER);
		jButtonClose.setText("Close");
		jButtonClose.addActionListener(evt -> dispose());
		jPanelButtons.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));
		jPanelButtons.add(jLabelCount);
		jPanelButtons.add(jButtonClose);
		getContentPane().add(jPanelButtons, java.awt.BorderLayout.SOUTH);
		// Enter anywhere in the dialog runs the search.
		getRootPane().setDefaultButton(jButtonSearch);
		pack();
	}//GEN-END:initComponents

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JButton jButtonClose;
	private javax.swing.JButton jButtonSearch;
	private javax.swing.JLabel jLabelCount;
	private javax.swing.JPanel jPanelButtons;
	private javax.swing.JPanel jPanelSearch;
	private javax.swing.JScrollPane jScrollPane;
	private javax.swing.JTable jTable;
	private javax.swing.JTextField jTextFieldSearch;
	// End of variables declaration//GEN-END:variables
}
