/*
 * Loads a well's depth and TWT pairs into a two-column table, converting each depth from metres
 * with DepthUtils.convFromM in the given units, and lets rows be added, deleted and edited. Save
 * replaces the stored pairs of the well: it deletes every WELLTWT row of the well id, inserts each
 * complete table row with its depth converted back by convToM, and commits. An SQLException rolls
 * everything back and reports it, leaving the dialog open. Cancel asks before discarding.
 */
package rensaza;

import com.stratadata.util.depth.DepthUtils;

import java.awt.Frame;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableModel;

import model3.SBdb;
import model3.Well;

/**
 * The depth to two-way time (TWT) pairs of a well, shown and edited in the well's depth units and
 * stored in metres and milliseconds on Save (committed).
 */
public class DialogTWT extends JDialog {

	private final Well well;
	/**
	 * Passed to DepthUtils in both directions so that saving reverses loading; only 'F' changes
	 * the column label, to feet.
	 */
	private final char units;
	private final DefaultTableModel model;

	public DialogTWT(Frame parent, boolean modal, Well well, char units) throws SQLException {
		super(parent, modal);
		this.well = well;
		this.units = units;
		model = new DefaultTableModel(new String[] {"Depth (" + (units == 'F' ? "ft" : "m") + ")", "TWT (ms)"}, 0) {
			@Override
			public Class<?> getColumnClass(int col) {
				// Declaring Double for both columns gives numeric editors, so edited cells hold
				// Numbers, which the Save cast relies on.
				return Double.class;
			}
		};
		initComponents();
		setTitle("Time-Depth : " + well.toString());
		// A null list leaves the table empty.
		List<double[]> list = well.getTWTlist();
		if (list != null)
			for (double[] p : list)
				model.addRow(new Object[] {DepthUtils.convFromM(p[0], units), p[1]});
	}

	private void jButtonSaveActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonSaveActionPerformed
		// Ends a running edit so the value being typed reaches the model before it is read;
		// without this the last edit would be lost.
		if (jTable.isEditing())
			jTable.getCellEditor().stopCellEditing();
		SBdb sbdb = well.getDataModel();
		try {
			// Deleting all pairs first means rows removed from the table are also removed from the
			// database; nothing is final until the commit below.
			try (PreparedStatement ps = sbdb.getDatabase().prepareStatement("DELETE FROM " + sbdb.DBTableName("WELLTWT") + " WHERE well_id=?")) {
				ps.setInt(1, well.getWellID());
				ps.executeUpdate();
			}
			try (PreparedStatement ps = sbdb.getDatabase().prepareStatement("INSERT INTO " + sbdb.DBTableName("WELLTWT") + " (well_id, depth, twt) VALUES (?,?,?)")) {
				for (int row = 0; row < model.getRowCount(); row++) {
					Object d = model.getValueAt(row, 0);
					Object t = model.getValueAt(row, 1);
					// Rows with an empty cell, such as fresh ones from Add Row, are skipped rather
					// than saved.
					if (d == null || t == null)
						continue;
					ps.setInt(1, well.getWellID());
					ps.setDouble(2, DepthUtils.convToM(((Number) d).doubleValue(), units));
					ps.setDouble(3, ((Number) t).doubleValue());
					ps.executeUpdate();
				}
			}
			sbdb.commit();
			dispose();
		} catch (SQLException e) {
			// The rollback also undoes the delete, so a failed save leaves the stored pairs as
			// they were.
			sbdb.doRollback();
			FrameRensaza.showStackError("SQL Error", e, sbdb);
		}
	}//GEN-LAST:event_jButtonSaveActionPerformed

	private void initComponents() {//GEN-BEGIN:initComponents
		jScrollPane = new javax.swing.JScrollPane();
		jTable = new javax.swing.JTable(model);
		jPanelButtons = new javax.swing.JPanel();
		jButtonAdd = new javax.swing.JButton();
		jButtonDelete = new javax.swing.JButton();
		jButtonSave = new javax.swing.JButton();
		jButtonCancel = new javax.swing.JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		jScrollPane.setViewportView(jTable);
		jScrollPane.setPreferredSize(new java.awt.Dimension(300, 300));
		getContentPane().add(jScrollPane, java.awt.BorderLayout.CENTER);
		jButtonAdd.setText("Add Row");
		jButtonAdd.addActionListener(evt -> model.addRow(new Object[] {null, null}));
		jButtonDelete.setText("Delete Rows");
		jButtonDelete.addActionListener(evt -> {
			int[] rows = jTable.getSelectedRows();
			// Removes from the highest index down so earlier removals do not shift the rest: with
			// rows 1 and 3 selected, row 3 goes first, then row 1.
			for (int i = rows.length - 1; i >= 0; i--)
				model.removeRow(rows[i]);
		});
		jButtonSave.setText("Save");
		jButtonSave.addActionListener(this::jButtonSaveActionPerformed);
		jButtonCancel.setText("Cancel");
		jButtonCancel.addActionListener(evt -> {
			// Closing the window disposes without this question.
			if (JOptionPane.showConfirmDialog(this, "Discard changes?", getTitle(), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
				dispose();
		});
		jPanelButtons.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));
		jPanelButtons.add(jButtonAdd);
		jPanelButtons.add(jButtonDelete);
		jPanelButtons.add(jButtonSave);
		jPanelButtons.add(jButtonCancel);
		getContentPane().add(jPanelButtons, java.awt.BorderLayout.SOUTH);
		pack();
	}//GEN-END:initComponents

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JButton jButtonAdd;
	private javax.swing.JButton jButtonCancel;
	private javax.swing.JButton jButtonDelete;
	private javax.swing.JButton jButtonSave;
	private javax.swing.JPanel jPanelButtons;
	private javax.swing.JScrollPane jScrollPane;
	private javax.swing.JTable jTable;
	// End of variables declaration//GEN-END:variables
}
