/*
 * Builds one check box per column title of the first TablePair's model, ticked when that column's
 * width is above 0 or when the model has no widths, and preselects the first table's auto-resize
 * mode. On OK, for every pair that has widths, it writes 0 for each unticked column and a default
 * width for each ticked column at 0, then calls setupColumns and sets the chosen resize mode.
 * Cancel disposes without touching any table. The list must hold at least one pair.
 */
package rensaza;

import java.awt.Frame;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JTable;

/**
 * Shows or hides the columns of a well table (a hidden column has width 0) and sets its resize
 * mode; the change is applied to the same table of every open well.
 */
public class DialogTableOptions extends JDialog {

	/**
	 * The index order matches JTable's AUTO_RESIZE_OFF (0) to AUTO_RESIZE_ALL_COLUMNS (4), so the
	 * selected index is used directly as the mode and the first table's mode directly as the
	 * index.
	 */
	private static final String[] RESIZE_NAMES = {"Off", "Next column", "Subsequent columns", "Last column", "All columns"};
	/**
	 * Used when a column's default width is 0 or less.
	 */
	private static final int DEFAULT_WIDTH = 75;

	private final List<TablePair> tables;
	private final JCheckBox[] boxes;

	public DialogTableOptions(Frame parent, boolean modal, List<TablePair> tables) {
		super(parent, modal);
		this.tables = tables;
		initComponents();
		setTitle("Table Options");
		// The first pair alone decides the titles and the initial ticks.
		TablePair first = tables.get(0);
		String[] titles = first.model.getColumnTitles();
		int[] widths = first.model.getColumnWidths();
		boxes = new JCheckBox[titles.length];
		for (int i = 0; i < titles.length; i++) {
			// An untitled column is labelled by its 1-based position, so the third shows "(3)".
			boxes[i] = new JCheckBox(titles[i].isEmpty() ? "(" + (i + 1) + ")" : titles[i], widths == null || widths[i] > 0);
			jPanelColumns.add(boxes[i]);
		}
		jComboBoxResize.setSelectedIndex(first.table.getAutoResizeMode());
		pack();
	}

	private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonOKActionPerformed
		for (TablePair pair : tables) {
			int[] widths = pair.model.getColumnWidths();
			int[] defaults = pair.model.getDefaultColumnWidths();
			// A pair whose model has no widths is skipped entirely, including its resize mode.
			if (widths == null)
				continue;
			// Bounded by both lengths, so a pair with fewer columns than the first has only those
			// columns changed.
			for (int i = 0; i < boxes.length && i < widths.length; i++) {
				// Unticked columns get width 0; a ticked column at 0 gets its default width, or 75
				// when that default is 0 or less; ticked columns already visible keep their width.
				if (!boxes[i].isSelected())
					widths[i] = 0;
				else if (widths[i] == 0)
					widths[i] = defaults[i] > 0 ? defaults[i] : DEFAULT_WIDTH;
			}
			// Called after the widths are written so the table takes up the new values.
			pair.model.setupColumns(pair.table);
			JTable table = pair.table;
			table.setAutoResizeMode(jComboBoxResize.getSelectedIndex());
		}
		dispose();
	}//GEN-LAST:event_jButtonOKActionPerformed

	private void initComponents() {//GEN-BEGIN:initComponents
		jScrollPane = new javax.swing.JScrollPane();
		jPanelColumns = new javax.swing.JPanel();
		jComboBoxResize = new javax.swing.JComboBox<>(RESIZE_NAMES);
		jPanelButtons = new javax.swing.JPanel();
		jButtonOK = new javax.swing.JButton();
		jButtonCancel = new javax.swing.JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		jPanelColumns.setLayout(new javax.swing.BoxLayout(jPanelColumns, javax.swing.BoxLayout.Y_AXIS));
		jScrollPane.setViewportView(jPanelColumns);
		jScrollPane.setBorder(javax.swing.BorderFactory.createTitledBorder("Visible columns"));
		jScrollPane.setPreferredSize(new java.awt.Dimension(260, 320));
		getContentPane().add(jScrollPane, java.awt.BorderLayout.CENTER);
		javax.swing.JPanel jPanelResize = new javax.swing.JPanel(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));
		jPanelResize.add(new javax.swing.JLabel("Auto resize:"));
		jPanelResize.add(jComboBoxResize);
		getContentPane().add(jPanelResize, java.awt.BorderLayout.NORTH);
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
	private javax.swing.JComboBox<String> jComboBoxResize;
	private javax.swing.JPanel jPanelButtons;
	private javax.swing.JPanel jPanelColumns;
	private javax.swing.JScrollPane jScrollPane;
	// End of variables declaration//GEN-END:variables
}
