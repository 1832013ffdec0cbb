/*
 * Editor for a well's core depth shifts, shown in a table over the well's shared CoreShift object.
 * Add and Delete change that object in memory and refresh the table. Save stores it and commits
 * the well's data model. Cancel, or closing the window, reloads it from the database so that
 * unsaved edits are dropped.
 */
package rensaza;

import com.stratadata.model3.well.CoreShift;
import com.stratadata.model3.well.CoreShiftDepth;
import com.stratadata.util.depth.DepthUnits;

import java.awt.Dialog;
import java.sql.SQLException;

import javax.swing.JDialog;

import model3.Well;

/**
 * The core depth shifts of a well (depth and shift applied to core samples below it): add, edit,
 * delete, and store on Save (committed).
 */
public class DialogCoreShifts extends JDialog {

	private final Well well;
	private final CoreShift coreShift;
	/**
	 * The table model reads the rows from the same CoreShift that the buttons change.
	 */
	private final TableModelCoreShift model = new TableModelCoreShift();

	public DialogCoreShifts(Dialog parent, boolean modal, Well well, char units) throws SQLException {
		super(parent, modal);
		this.well = well;
		this.coreShift = well.getCoreShiftObj();
		initComponents();
		setTitle("Core Shifts : " + well.toString());
		// The model's well, units and core shift are set before it is attached to the table.
		model.well = well;
		model.units = DepthUnits.getUnits(units);
		model.coreshift = coreShift;
		jTable.setModel(model);
	}

	private void jButtonSaveActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonSaveActionPerformed
		// Ends any cell edit in progress, so the value being typed reaches the core shift before
		// it is stored.
		if (jTable.isEditing())
			jTable.getCellEditor().stopCellEditing();
		try {
			// The commit happens only after store succeeds. On failure the transaction is rolled
			// back and the dialog stays open.
			coreShift.store();
			well.getDataModel().commit();
			dispose();
		} catch (SQLException e) {
			well.getDataModel().doRollback();
			FrameRensaza.showStackError("SQL Error", e, well.getDataModel());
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
		// The window close is routed through Cancel, so the reload runs there as well.
		addWindowListener(new java.awt.event.WindowAdapter() {
			@Override
			public void windowClosing(java.awt.event.WindowEvent evt) {
				jButtonCancel.doClick();
			}
		});
		jScrollPane.setViewportView(jTable);
		jScrollPane.setPreferredSize(new java.awt.Dimension(300, 250));
		getContentPane().add(jScrollPane, java.awt.BorderLayout.CENTER);
		jButtonAdd.setText("Add");
		jButtonAdd.addActionListener(evt -> {
			// A new row starts at depth 0 with shift 0, and the user edits it in the table.
			coreShift.add(new CoreShiftDepth(0.0, 0.0f));
			model.fireTableDataChanged();
		});
		jButtonDelete.setText("Delete");
		jButtonDelete.addActionListener(evt -> {
			int row = jTable.getSelectedRow();
			// -1 means no row is selected. Table rows are taken to match the core shift's own
			// indices.
			if (row >= 0) {
				coreShift.remove(row);
				model.fireTableDataChanged();
			}
		});
		jButtonSave.setText("Save");
		jButtonSave.addActionListener(this::jButtonSaveActionPerformed);
		jButtonCancel.setText("Cancel");
		jButtonCancel.addActionListener(evt -> {
			try {
				// Reloads the stored shifts into the shared object, dropping the in-memory adds,
				// deletes and edits.
				coreShift.load();
			} catch (SQLException e) {
				FrameRensaza.showStackError("SQL Error", e, well.getDataModel());
			}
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
