/*
 * Shows a well's core images in a two-column table of top and base depth, converted from metres
 * into the well's units for display. Add and Edit open the modal single-image dialog; afterwards
 * the image list is fetched again from the well and the table is refreshed. Delete asks for
 * confirmation, deletes the selected image and commits, rolling back on any failure. The table
 * model reads the shared images field directly, so rows follow the list's order.
 */
package rensaza;

import com.stratadata.util.depth.DepthUnits;
import com.stratadata.util.depth.DepthUtils;

import java.awt.Frame;
import java.sql.SQLException;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;

import model3.CoreImage;
import model3.Well;

import util.SBException;

/**
 * The core images of a well, by depth range: add or edit one (DialogCoreImage), or delete one
 * (committed).
 */
public class DialogCoreImages extends JDialog {

	private static final String[] TITLES = {"Top", "Base"};

	private final Well well;
	/**
	 * The units named by the well, used for the column headings and for depth conversion.
	 */
	private final DepthUnits units;
	/**
	 * Replaced after each add or edit; table row i is images.get(i), since the table has no
	 * sorter.
	 */
	private List<CoreImage> images;

	public DialogCoreImages(Frame parent, boolean modal, Well well) throws SQLException, SBException {
		super(parent, modal);
		this.well = well;
		this.units = DepthUnits.getUnits(well.getWellUnits());
		this.images = well.getCoreImages();
		initComponents();
		setTitle("Core Images : " + well.toString());
	}

	private void edit(CoreImage image) {
		try {
			// Suggests that the next image start where the last listed one ends: with a final base
			// depth of 120.0 the new top defaults to 120.0, and with no images it defaults to 0.0.
			// The value is passed as stored, without the conversion the table applies.
			double defaultTop = images.isEmpty() ? 0.0 : images.get(images.size() - 1).getBaseDepth();
			// A null image means a new one is added.
			DialogCoreImage dialog = new DialogCoreImage(this, true, well.getDataModel(), well, image, units, defaultTop);
			dialog.setLocationRelativeTo(this);
			dialog.setVisible(true);
			// Fetches the list again because the dialog may have added or changed an image.
			images = well.getCoreImages();
			tableModel.fireTableDataChanged();
		} catch (SQLException e) {
			FrameRensaza.showStackError("SQL Error", e, well.getDataModel());
		}
	}

	private void jButtonDeleteActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonDeleteActionPerformed
		int row = jTable.getSelectedRow();
		// With no selection the method returns before asking; otherwise any answer but Yes
		// cancels.
		if (row < 0 || JOptionPane.showConfirmDialog(this, "Delete the selected core image?", getTitle(), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
			return;
		try {
			well.deleteCoreImage(images.get(row));
			// The delete is kept only once committed; any exception, from the delete or from the
			// commit, rolls back.
			well.getDataModel().commit();
			tableModel.fireTableDataChanged();
		} catch (Exception e) {
			well.getDataModel().doRollback();
			FrameRensaza.showStackError("Error deleting core image", e, well.getDataModel());
		}
	}//GEN-LAST:event_jButtonDeleteActionPerformed

	/**
	 * Initialised with the fields, before the constructor body calls initComponents, so the table
	 * receives a live model.
	 */
	private final AbstractTableModel tableModel = new AbstractTableModel() {
		public int getRowCount() {
			// A null list shows as an empty table.
			return images == null ? 0 : images.size();
		}

		public int getColumnCount() {
			return TITLES.length;
		}

		@Override
		public String getColumnName(int col) {
			// Appends the units' abbreviation in brackets to the heading.
			return TITLES[col] + " (" + units.getAbr() + ")";
		}

		public Object getValueAt(int row, int col) {
			CoreImage ci = images.get(row);
			// Column 0 shows the top depth and column 1 the base, each converted from metres into
			// the well's units.
			return DepthUtils.convFromM(col == 0 ? ci.getTopDepth() : ci.getBaseDepth(), units);
		}
	};

	private void initComponents() {//GEN-BEGIN:initComponents
		jScrollPane = new javax.swing.JScrollPane();
		jTable = new javax.swing.JTable(tableModel);
		jPanelButtons = new javax.swing.JPanel();
		jButtonAdd = new javax.swing.JButton();
		jButtonEdit = new javax.swing.JButton();
		jButtonDelete = new javax.swing.JButton();
		jButtonClose = new javax.swing.JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		jScrollPane.setViewportView(jTable);
		jScrollPane.setPreferredSize(new java.awt.Dimension(300, 250));
		getContentPane().add(jScrollPane, java.awt.BorderLayout.CENTER);
		jButtonAdd.setText("Add...");
		jButtonAdd.addActionListener(evt -> edit(null));
		jButtonEdit.setText("Edit...");
		jButtonEdit.addActionListener(evt -> {
			// Edit with no row selected does nothing.
			if (jTable.getSelectedRow() >= 0)
				edit(images.get(jTable.getSelectedRow()));
		});
		jButtonDelete.setText("Delete");
		jButtonDelete.addActionListener(this::jButtonDeleteActionPerformed);
		jButtonClose.setText("Close");
		jButtonClose.addActionListener(evt -> dispose());
		jPanelButtons.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));
		jPanelButtons.add(jButtonAdd);
		jPanelButtons.add(jButtonEdit);
		jPanelButtons.add(jButtonDelete);
		jPanelButtons.add(jButtonClose);
		getContentPane().add(jPanelButtons, java.awt.BorderLayout.SOUTH);
		pack();
	}//GEN-END:initComponents

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JButton jButtonAdd;
	private javax.swing.JButton jButtonClose;
	private javax.swing.JButton jButtonDelete;
	private javax.swing.JButton jButtonEdit;
	private javax.swing.JPanel jPanelButtons;
	private javax.swing.JScrollPane jScrollPane;
	private javax.swing.JTable jTable;
	// End of variables declaration//GEN-END:variables
}
