/*
 * Lets the user match each file lithology to a database lithology through an editable table. The
 * table model reads and writes the WsLithology objects in liths directly, so edits take effect at
 * once, even if the dialog is then cancelled. The constructor fills a combo editor with NONE plus
 * the dictionary list. For each lithology not linked yet, it proposes a link found by description.
 * OK ends any open edit and sets isOK; Cancel only disposes.
 */
package rensaza;

import java.awt.Dialog;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.table.AbstractTableModel;

import model3.Lithdesc;
import model3.Lithology;
import model3.SBdb;
import model3.WsLithology;

/**
 * Matches the lithologies read from a file to the database's lithology dictionary. Each file
 * lithology is first matched by its description; the user can change a match (or clear it) in the
 * table. Unmatched lithologies are left out of the import.
 */
public class DialogMatchLithology extends JDialog {

	private static final String[] TITLES = {"Code", "Description in file", "Database lithology"};
	/**
	 * Shown for a lithology with no link and offered first in the editor.
	 */
	private static final String NONE = "<None>";

	private final List<WsLithology> liths;
	public boolean isOK = false;

	public DialogMatchLithology(Dialog parent, boolean modal, List<WsLithology> liths, SBdb db) {
		super(parent, modal);
		this.liths = liths;
		initComponents();
		setTitle("Match Lithologies");
		JComboBox<Object> combo = new JComboBox<>();
		combo.addItem(NONE);
		try {
			Lithdesc lithdesc = db.getLithdesc();
			for (Lithology l : lithdesc.getList())
				combo.addItem(l);
			// Existing links are kept, so reopening the dialog does not undo choices the user made
			// earlier.
			for (WsLithology ws : liths)
				if (ws.getLink() == null)
					ws.setLink(lithdesc.getLithologyFromDescription(ws.getDescription()));
		} catch (Exception e) {
			// A failure here leaves the combo with the entries added so far and gives the later
			// lithologies no proposed link; the dialog still opens.
			FrameRensaza.showStackError("Error loading lithologies", e, db);
		}
		// Only column 2 is editable (see isCellEditable), so this combo is the only editor the
		// table uses.
		jTable.getColumnModel().getColumn(2).setCellEditor(new DefaultCellEditor(combo));
	}

	private void initComponents() {//GEN-BEGIN:initComponents
		jScrollPane = new javax.swing.JScrollPane();
		jTable = new javax.swing.JTable(new AbstractTableModel() {
			public int getRowCount() {
				return liths.size();
			}

			public int getColumnCount() {
				return TITLES.length;
			}

			@Override
			public String getColumnName(int col) {
				return TITLES[col];
			}

			@Override
			public boolean isCellEditable(int row, int col) {
				return col == 2;
			}

			@Override
			public void setValueAt(Object value, int row, int col) {
				// Any value that is not a Lithology, such as NONE, sets the link to null.
				liths.get(row).setLink(value instanceof Lithology ? (Lithology) value : null);
			}

			public Object getValueAt(int row, int col) {
				WsLithology l = liths.get(row);
				switch (col) {
					case 0: return l.getCode();
					case 1: return l.getDescription();
					default: return l.getLink() != null ? l.getLink() : NONE;
				}
			}
		});
		jPanelButtons = new javax.swing.JPanel();
		jButtonOK = new javax.swing.JButton();
		jButtonCancel = new javax.swing.JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		jTable.setRowHeight(20);
		jScrollPane.setViewportView(jTable);
		jScrollPane.setPreferredSize(new java.awt.Dimension(600, 300));
		getContentPane().add(jScrollPane, java.awt.BorderLayout.CENTER);
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(evt -> {
			// Commits a combo choice that is still being edited; without this, a pick made without
			// leaving the cell would be lost.
			if (jTable.isEditing())
				jTable.getCellEditor().stopCellEditing();
			isOK = true;
			dispose();
		});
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
