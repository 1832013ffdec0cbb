/*
 * Edits a palaeoenvironment scheme as a name and a table of classes. The classes are held in four
 * parallel lists (term, colour, comment and original class number), one row per class. Rows can be
 * added or removed, terms and comments edited in the table, and colours chosen by double-clicking
 * the colour cell. OK checks the name and terms, then either adds a new scheme or updates the
 * given one and commits; any failure rolls back, shows a message and leaves the dialog open. For
 * an existing scheme, OK is enabled only when the scheme reports that the user may write it.
 */
package rensaza;

import java.awt.Color;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;

import model3.EnvScheme;
import model3.SBdb;

import util.SBPermissionException;

/**
 * Name and classes (term, colour, comment, in order from shallow to deep) of a palaeoenvironment
 * scheme. A new scheme is added (newScheme) or the scheme given is updated; committed on OK.
 */
public class DialogEnvScheme extends JDialog {

	private static final String[] TITLES = {"Class", "Term", "Colour", "Comment"};

	private final SBdb db;
	private final EnvScheme scheme;
	/**
	 * These four lists are kept the same length, and index i is row i; every add or remove touches
	 * all four together.
	 */
	private final List<String> terms = new ArrayList<>();
	private final List<Color> colours = new ArrayList<>();
	private final List<String> comments = new ArrayList<>();
	/**
	 * Holds the scheme's class number (from 1) for rows loaded from the scheme, or 0 for rows
	 * added here; used to check whether a class is still in use.
	 */
	private final List<Integer> classes = new ArrayList<>();
	/**
	 * Set only after a successful commit.
	 */
	private boolean ok = false;
	/**
	 * The scheme created by OK when no scheme was given; stays null otherwise and on failure.
	 */
	public EnvScheme newScheme = null;

	public DialogEnvScheme(Frame parent, boolean modal, SBdb db, EnvScheme scheme) {
		super(parent, modal);
		this.db = db;
		this.scheme = scheme;
		initComponents();
		setTitle(scheme == null ? "Palaeoenvironment Scheme : Add" : "Palaeoenvironment Scheme : Edit");
		if (scheme != null) {
			jTextFieldName.setText(scheme.getName());
			// Class numbers run from 1 to getNClasses inclusive.
			for (int i = 1; i <= scheme.getNClasses(); i++) {
				terms.add(scheme.getTerm(i));
				colours.add(scheme.getColour(i));
				comments.add(scheme.getComment(i));
				classes.add(i);
			}
			boolean canWrite;
			// A failed permission check leaves OK disabled rather than letting the save fail
			// later.
			try {
				canWrite = scheme.canWrite(db, null);
			} catch (java.sql.SQLException e) {
				canWrite = false;
			}
			jButtonOK.setEnabled(canWrite);
		}
	}

	public boolean isOK() {
		return ok;
	}

	private void jButtonAddActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonAddActionPerformed
		terms.add("");
		colours.add(Color.white);
		comments.add("");
		// 0 marks a row that has no class in the database yet.
		classes.add(0);
		tableModel.fireTableDataChanged();
	}//GEN-LAST:event_jButtonAddActionPerformed

	private void jButtonRemoveActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonRemoveActionPerformed
		int row = jTable.getSelectedRow();
		if (row < 0)
			return;
		// Refuses to remove a saved class for which the scheme still counts occurrences; new rows,
		// and rows of a new scheme, skip the check.
		if (scheme != null && classes.get(row) > 0 && scheme.getNoccs(classes.get(row)) > 0) {
			JOptionPane.showMessageDialog(this, "This class is used in wells.", getTitle(), JOptionPane.WARNING_MESSAGE);
			return;
		}
		terms.remove(row);
		colours.remove(row);
		comments.remove(row);
		classes.remove(row);
		// Later rows move up one, so their displayed class number drops by one while their stored
		// class numbers stay as loaded.
		tableModel.fireTableDataChanged();
	}//GEN-LAST:event_jButtonRemoveActionPerformed

	private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonOKActionPerformed
		// Ends an open cell edit first, so its text reaches the lists through setValueAt before
		// they are checked.
		if (jTable.isEditing())
			jTable.getCellEditor().stopCellEditing();
		String name = jTextFieldName.getText().trim();
		// Terms are trimmed when entered, so a term of only spaces counts as empty here.
		if (name.isEmpty() || terms.isEmpty() || terms.contains("")) {
			JOptionPane.showMessageDialog(this, "Enter a name and a term for every class.", getTitle(), JOptionPane.WARNING_MESSAGE);
			return;
		}
		try {
			if (scheme == null) {
				// The saved class order is the row order of the three lists.
				newScheme = db.addEnvScheme(name, terms, colours, comments);
			} else {
				scheme.update(name, terms, colours, comments);
				// Tells the scheme's observers of the change; the commit follows.
				scheme.notifyObservers();
			}
			db.commit();
			ok = true;
			dispose();
		} catch (Exception e) {
			// Rolls back on every failure, including a refused permission, which is shown as a
			// plain warning instead of a stack trace.
			db.doRollback();
			if (e instanceof SBPermissionException)
				JOptionPane.showMessageDialog(this, e.getMessage(), getTitle(), JOptionPane.WARNING_MESSAGE);
			else
				FrameRensaza.showStackError("Error saving scheme", e, db);
		}
	}//GEN-LAST:event_jButtonOKActionPerformed

	private final AbstractTableModel tableModel = new AbstractTableModel() {
		public int getRowCount() {
			return terms.size();
		}

		public int getColumnCount() {
			return TITLES.length;
		}

		@Override
		public String getColumnName(int col) {
			return TITLES[col];
		}

		@Override
		public Class<?> getColumnClass(int col) {
			// Reports Color for the colour column so that the colour renderer set in
			// initComponents draws it.
			return col == 2 ? Color.class : Object.class;
		}

		@Override
		public boolean isCellEditable(int row, int col) {
			// Only term and comment are edited in place; colours change through the chooser.
			return col == 1 || col == 3;
		}

		@Override
		public void setValueAt(Object value, int row, int col) {
			// Only columns 1 and 3 are editable, so anything other than column 1 is a comment.
			if (col == 1)
				terms.set(row, String.valueOf(value).trim());
			else
				comments.set(row, String.valueOf(value));
		}

		public Object getValueAt(int row, int col) {
			switch (col) {
				// Shows the position in the table, not the stored class number.
				case 0: return row + 1;
				case 1: return terms.get(row);
				case 2: return colours.get(row);
				default: return comments.get(row);
			}
		}
	};

	private void initComponents() {//GEN-BEGIN:initComponents
		jPanelName = new javax.swing.JPanel();
		jTextFieldName = new javax.swing.JTextField(25);
		jScrollPane = new javax.swing.JScrollPane();
		jTable = new javax.swing.JTable(tableModel);
		jPanelButtons = new javax.swing.JPanel();
		jButtonAdd = new javax.swing.JButton();
		jButtonRemove = new javax.swing.JButton();
		jButtonOK = new javax.swing.JButton();
		jButtonCancel = new javax.swing.JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		jPanelName.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));
		jPanelName.add(new javax.swing.JLabel("Name:"));
		jPanelName.add(jTextFieldName);
		getContentPane().add(jPanelName, java.awt.BorderLayout.NORTH);
		jTable.setDefaultRenderer(Color.class, new rensaza.table.ColourRenderer(true));
		jTable.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(java.awt.event.MouseEvent evt) {
				int row = jTable.rowAtPoint(evt.getPoint());
				// Only a double click on a row's colour cell opens the chooser.
				if (row >= 0 && jTable.columnAtPoint(evt.getPoint()) == 2 && evt.getClickCount() > 1) {
					Color c = JColorChooser.showDialog(DialogEnvScheme.this, "Class Colour", colours.get(row));
					// A null result means the chooser was cancelled, so the colour stays.
					if (c != null) {
						colours.set(row, c);
						tableModel.fireTableRowsUpdated(row, row);
					}
				}
			}
		});
		jScrollPane.setViewportView(jTable);
		jScrollPane.setPreferredSize(new java.awt.Dimension(500, 250));
		getContentPane().add(jScrollPane, java.awt.BorderLayout.CENTER);
		jButtonAdd.setText("Add Class");
		jButtonAdd.addActionListener(this::jButtonAddActionPerformed);
		jButtonRemove.setText("Remove Class");
		jButtonRemove.addActionListener(this::jButtonRemoveActionPerformed);
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(this::jButtonOKActionPerformed);
		jButtonCancel.setText("Cancel");
		jButtonCancel.addActionListener(evt -> dispose());
		jPanelButtons.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));
		jPanelButtons.add(jButtonAdd);
		jPanelButtons.add(jButtonRemove);
		jPanelButtons.add(jButtonOK);
		jPanelButtons.add(jButtonCancel);
		getContentPane().add(jPanelButtons, java.awt.BorderLayout.SOUTH);
		pack();
	}//GEN-END:initComponents

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JButton jButtonAdd;
	private javax.swing.JButton jButtonCancel;
	private javax.swing.JButton jButtonOK;
	private javax.swing.JButton jButtonRemove;
	private javax.swing.JPanel jPanelButtons;
	private javax.swing.JPanel jPanelName;
	private javax.swing.JScrollPane jScrollPane;
	private javax.swing.JTable jTable;
	private javax.swing.JTextField jTextFieldName;
	// End of variables declaration//GEN-END:variables
}
