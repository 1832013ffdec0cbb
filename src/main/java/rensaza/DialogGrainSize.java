package rensaza;

import java.awt.Dialog;
import java.sql.SQLException;

import javax.swing.JDialog;

import model3.GrainSizeDepth;
import model3.GrainSizeList;
import model3.SBdb;
import model3.Well;

/**
 * The grain size log of a well (depth and grain size pairs): add, edit, delete, and store on Save
 * (committed).
 */
public class DialogGrainSize extends JDialog {

	private final SBdb db;
	private final GrainSizeList grainSize;
	private final TableModelGrainSize model = new TableModelGrainSize();

	public DialogGrainSize(Dialog parent, boolean modal, SBdb db, Well well, char units) throws SQLException {
		super(parent, modal);
		this.db = db;
		this.grainSize = new GrainSizeList(db, well.getWellID());
		grainSize.load();
		initComponents();
		setTitle("Grain Size : " + well.toString());
		model.grainSize = grainSize;
		model.units = units;
		jTable.setModel(model);
	}

	private void jButtonSaveActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonSaveActionPerformed
		if (jTable.isEditing())
			jTable.getCellEditor().stopCellEditing();
		try {
			grainSize.store();
			db.commit();
			dispose();
		} catch (SQLException e) {
			db.doRollback();
			FrameRensaza.showStackError("SQL Error", e, db);
		}
	}//GEN-LAST:event_jButtonSaveActionPerformed

	private void initComponents() {//GEN-BEGIN:initComponents
		jScrollPane = new javax.swing.JScrollPane();
		jTable = new javax.swing.JTable();
		jPanelButtons = new javax.swing.JPanel();
		jButtonAdd = new javax.swing.JButton();
		jButtonDelete = new javax.swing.JButton();
		jButtonSave = new javax.swing.JButton();
		jButtonCancel = new javax.swing.JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		jScrollPane.setViewportView(jTable);
		jScrollPane.setPreferredSize(new java.awt.Dimension(300, 300));
		getContentPane().add(jScrollPane, java.awt.BorderLayout.CENTER);
		jButtonAdd.setText("Add");
		jButtonAdd.addActionListener(evt -> {
			grainSize.getList().add(new GrainSizeDepth(0.0, 0.0f));
			grainSize.setDirty();
			model.fireTableDataChanged();
		});
		jButtonDelete.setText("Delete");
		jButtonDelete.addActionListener(evt -> {
			int row = jTable.getSelectedRow();
			if (row >= 0) {
				grainSize.getList().remove(row);
				grainSize.setDirty();
				model.fireTableDataChanged();
			}
		});
		jButtonSave.setText("Save");
		jButtonSave.addActionListener(this::jButtonSaveActionPerformed);
		jButtonCancel.setText("Cancel");
		jButtonCancel.addActionListener(evt -> dispose());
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
