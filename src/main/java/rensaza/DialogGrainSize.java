/*
 * Edits a well's grain size log, a list of depth and grain size pairs, in a table. The constructor
 * loads the list from the database, so an SQLException there means no dialog is built. The table
 * model holds the same GrainSizeList object, so Add, Delete and Read change that list directly,
 * mark it dirty and refresh the table. Depths in the list are in metres, and a file's depths are
 * converted from the display units. Save stores the list and commits. Cancel only disposes, so
 * nothing is written.
 */
package rensaza;

import com.stratadata.util.depth.DepthUtils;

import java.awt.Dialog;
import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import model3.GrainSizeDepth;
import model3.GrainSizeList;
import model3.SBdb;
import model3.Well;

import rensaza.lithography.GrainSizeDepthProcessor;

import util.gridreader.GridReaderException;
import util.gridreader.TableData;
import util.gridreader.TableReader;

/**
 * The grain size log of a well (depth and grain size pairs): add, edit, delete, read from a file,
 * and store on Save (committed).
 */
public class DialogGrainSize extends JDialog {

	private final SBdb db;
	private final GrainSizeList grainSize;
	/**
	 * Gets the shared list and the units in the constructor, after the components exist.
	 */
	private final TableModelGrainSize model = new TableModelGrainSize();

	public DialogGrainSize(Dialog parent, boolean modal, SBdb db, Well well, char units) throws SQLException {
		super(parent, modal);
		this.db = db;
		this.grainSize = new GrainSizeList(db, well.getWellID());
		// Loaded before any component is built, so a load failure leaves no half-made dialog.
		grainSize.load();
		initComponents();
		setTitle("Grain Size : " + well.toString());
		model.grainSize = grainSize;
		model.units = units;
		// The model is given its list and units before it is attached, so the table's first paint
		// has data.
		jTable.setModel(model);
	}

	private void jButtonSaveActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonSaveActionPerformed
		// Ends an edit in progress so the value being typed reaches the list before it is stored;
		// otherwise that last edit would be lost.
		if (jTable.isEditing())
			jTable.getCellEditor().stopCellEditing();
		try {
			grainSize.store();
			// Commits only after store succeeds. On failure the rollback undoes a partial store,
			// and the dialog stays open for another try.
			db.commit();
			dispose();
		} catch (SQLException e) {
			db.doRollback();
			FrameRensaza.showStackError("SQL Error", e, db);
		}
	}//GEN-LAST:event_jButtonSaveActionPerformed

	/**
	 * Replaces the list with the depth and grain size pairs of a CSV/text or XLS file (first row
	 * titles, then depth in the shown units and grain size), filtered for a grain size log.
	 */
	private void jButtonReadActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonReadActionPerformed
		JFileChooser chooser = new JFileChooser();
		if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
			return;
		try {
			TableData data = new TableReader().readTableData(chooser.getSelectedFile());
			List<GrainSizeDepth> read = new GrainSizeDepthProcessor().buildGrainSizeList(data);
			// Converts each file depth from the display units named by model.units into metres,
			// the unit the list keeps.
			for (GrainSizeDepth g : read)
				g.setDepth(DepthUtils.convToM(g.getDepth(), model.units));
			// The list is cleared only after the file has been read and parsed, so any exception
			// above leaves the existing rows untouched.
			grainSize.getList().clear();
			grainSize.getList().addAll(read);
			grainSize.setDirty();
			model.fireTableDataChanged();
		} catch (IndexOutOfBoundsException e) {
			JOptionPane.showMessageDialog(this, "No depth and grain size values in the file", getTitle(), JOptionPane.WARNING_MESSAGE);
		} catch (IOException | GridReaderException e) {
			FrameRensaza.showStackError("Error reading file", e, db);
		}
	}//GEN-LAST:event_jButtonReadActionPerformed

	private void initComponents() {//GEN-BEGIN:initComponents
		jScrollPane = new javax.swing.JScrollPane();
		jTable = new javax.swing.JTable();
		jPanelButtons = new javax.swing.JPanel();
		jButtonAdd = new javax.swing.JButton();
		jButtonDelete = new javax.swing.JButton();
		jButtonRead = new javax.swing.JButton();
		jButtonSave = new javax.swing.JButton();
		jButtonCancel = new javax.swing.JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		jScrollPane.setViewportView(jTable);
		jScrollPane.setPreferredSize(new java.awt.Dimension(300, 300));
		getContentPane().add(jScrollPane, java.awt.BorderLayout.CENTER);
		jButtonAdd.setText("Add");
		jButtonAdd.addActionListener(evt -> {
			// A new row starts at depth 0 and grain size 0 and is then edited in the table.
			grainSize.getList().add(new GrainSizeDepth(0.0, 0.0f));
			grainSize.setDirty();
			model.fireTableDataChanged();
		});
		jButtonDelete.setText("Delete");
		jButtonDelete.addActionListener(evt -> {
			// The selected table row is used directly as the list index. With no selection it is
			// -1, and nothing is removed.
			int row = jTable.getSelectedRow();
			if (row >= 0) {
				grainSize.getList().remove(row);
				grainSize.setDirty();
				model.fireTableDataChanged();
			}
		});
		jButtonRead.setText("Read...");
		jButtonRead.addActionListener(this::jButtonReadActionPerformed);
		jButtonSave.setText("Save");
		jButtonSave.addActionListener(this::jButtonSaveActionPerformed);
		jButtonCancel.setText("Cancel");
		jButtonCancel.addActionListener(evt -> dispose());
		jPanelButtons.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));
		jPanelButtons.add(jButtonAdd);
		jPanelButtons.add(jButtonDelete);
		jPanelButtons.add(jButtonRead);
		jPanelButtons.add(jButtonSave);
		jPanelButtons.add(jButtonCancel);
		getContentPane().add(jPanelButtons, java.awt.BorderLayout.SOUTH);
		pack();
	}//GEN-END:initComponents

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JButton jButtonAdd;
	private javax.swing.JButton jButtonCancel;
	private javax.swing.JButton jButtonDelete;
	private javax.swing.JButton jButtonRead;
	private javax.swing.JButton jButtonSave;
	private javax.swing.JPanel jPanelButtons;
	private javax.swing.JScrollPane jScrollPane;
	private javax.swing.JTable jTable;
	// End of variables declaration//GEN-END:variables
}
