/*
 * Wraps the caller's TableModel in a single-selection table. In select mode, OK or a double-click
 * on a selected row stores the model index of the selected view row, sets ok and disposes; OK with
 * nothing selected does nothing. Without select, OK is hidden, Cancel becomes Close and isOK stays
 * false. Callers may preselect a row with setSelectedRow before showing the dialog and reach the
 * table through getTable.
 */
package rensaza;

import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableModel;

/**
 * Shows a table model in a dialog. With select true a row is picked and handed back
 * (getSelectedRow after isOK); otherwise the table is shown for information with a Close button.
 */
public class DialogTable extends JDialog {

	/**
	 * Set only by the OK handler, so it is false after Cancel, Close or the close box.
	 */
	private boolean ok = false;
	/**
	 * A model index, not a view index; stays -1 unless ok is true.
	 */
	private int selectedRow = -1;
	private final boolean select;

	public DialogTable(Window parent, boolean modal, TableModel model, String title, boolean select) {
		// true maps to APPLICATION_MODAL, which blocks every window of the application, and false
		// to MODELESS.
		super(parent, modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
		this.select = select;
		initComponents();
		setTitle(title);
		jTable.setModel(model);
		jTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		if (!select) {
			jButtonOK.setVisible(false);
			jButtonCancel.setText("Close");
		}
		// Enter presses OK in select mode and Close otherwise.
		getRootPane().setDefaultButton(select ? jButtonOK : jButtonCancel);
	}

	public JTable getTable() {
		return jTable;
	}

	/**
	 * Takes a view row; a row outside 0 to getRowCount() - 1 is ignored, and a valid one is
	 * scrolled into view.
	 */
	public void setSelectedRow(int row) {
		if (row >= 0 && row < jTable.getRowCount()) {
			jTable.setRowSelectionInterval(row, row);
			jTable.scrollRectToVisible(jTable.getCellRect(row, 0, true));
		}
	}

	/** The model row chosen, or -1. */
	public int getSelectedRow() {
		return selectedRow;
	}

	public boolean isOK() {
		return ok;
	}

	private void initComponents() {//GEN-BEGIN:initComponents
		jScrollPane = new javax.swing.JScrollPane();
		jTable = new javax.swing.JTable();
		jButtonOK = new javax.swing.JButton();
		jButtonCancel = new javax.swing.JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		jTable.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(java.awt.event.MouseEvent evt) {
				// The first click of a double-click has already selected the row; the select test
				// keeps a double-click from closing the information-only dialog.
				if (select && evt.getClickCount() > 1 && jTable.getSelectedRow() >= 0)
					jButtonOKActionPerformed(null);
			}
		});
		jScrollPane.setViewportView(jTable);
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonOKActionPerformed(evt);
			}
		});
		jButtonCancel.setText("Cancel");
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				dispose();
			}
		});

		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
					.addComponent(jScrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 520, Short.MAX_VALUE)
					.addGroup(layout.createSequentialGroup()
						.addComponent(jButtonOK)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(jButtonCancel)))
				.addContainerGap())
		);
		// Gives both buttons the same width.
		layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {jButtonCancel, jButtonOK});
		layout.setVerticalGroup(
			layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addComponent(jScrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 320, Short.MAX_VALUE)
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
					.addComponent(jButtonOK)
					.addComponent(jButtonCancel))
				.addContainerGap())
		);
		pack();
	}//GEN-END:initComponents

	private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonOKActionPerformed
		int row = jTable.getSelectedRow();
		// With no row selected the dialog stays open.
		if (row < 0)
			return;
		// Converts to the model index so a sorter or filter set through getTable still yields the
		// right row: sorted view row 0 may be model row 5.
		selectedRow = jTable.convertRowIndexToModel(row);
		ok = true;
		dispose();
	}//GEN-LAST:event_jButtonOKActionPerformed

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JButton jButtonCancel;
	private javax.swing.JButton jButtonOK;
	private javax.swing.JScrollPane jScrollPane;
	private javax.swing.JTable jTable;
	// End of variables declaration//GEN-END:variables
}
