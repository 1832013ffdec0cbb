/*
 * Shows the stored log header defaults in a sortable, read-only table and lets the user add, edit
 * or delete them. The constructors build the widgets first, then init fills the shared
 * model.logDefs array from the database. Add and Delete refill that array through refreshModel,
 * while Edit only redraws the rows. Row selections are view indexes and are mapped through the row
 * sorter before they index the array. Delete removes only definitions with no imported curves,
 * commits once, and rolls back on SQL or SBException errors.
 */
package rensaza;

import com.stratadata.util.ui.HelpUtils;
import com.stratadata.util.ui.table.ColumnSortResetHandler;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.sql.SQLException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableRowSorter;

import rensaza.table.ColourRenderer;

import model3.LogDef;
import model3.SBRestrictable;
import model3.SBdb;

import util.SB;
import util.SBException;
import util.SBPermissionException;
import util.exception.StackError;

public class DialogLogDefs extends JDialog {

	private final SBdb		db;

	/**
	 * The widgets are built before db is assigned, but init reads db, so the assignment has to
	 * stay between the two calls.
	 */
	public DialogLogDefs(Frame parent, boolean modal, SBdb db) throws SQLException {
		super(parent, modal);
		initComponents();
		this.db = db;
		init();
	}

	/**
	 * Same order as the Frame constructor, for a dialog owned by another dialog.
	 */
	public DialogLogDefs(JDialog parent, boolean modal, SBdb db) throws SQLException {
		super(parent, modal);
		initComponents();
		this.db = db;
		init();
	}

	/**
	 * Loads one LogDef per abbreviation with a separate getLogDef call, in ascending String order,
	 * so "GR" sorts before "DT" is false and "DT" comes first. Only Delete is disabled without
	 * write permission; Add and Edit stay enabled. Enter presses Close.
	 */
	private void init() throws SQLException {
		this.setTitle("Wireline Log Header Defaults");
		model.setupTable(jTableLogdef);
		List<String> abrs = db.getLogDefAbrs();
		// Sorts the list returned by getLogDefAbrs in place, case-sensitively, so upper-case
		// abbreviations come before lower-case ones.
		Collections.sort(abrs);
		model.logDefs = new LogDef[abrs.size()];
		int i = 0;
		for (String abr : abrs) {
			model.logDefs[i++] = db.getLogDef(abr);
		}
		// Once a sorter is set, view row numbers can differ from model rows, which is why the Edit
		// and Delete handlers call convertRowIndexToModel.
		jTableLogdef.setRowSorter(new TableRowSorter(model));
		new ColumnSortResetHandler(jTableLogdef).attach();
		model.fireTableDataChanged();
		if (!SBRestrictable.canWrite(db)) {
			jButtonDelete.setEnabled(false);
		}
		this.getRootPane().setDefaultButton(jButtonClose);
	}

	private static class TableModelLogdef extends AbstractTableModel {

		/**
		 * Stays null until init runs. While it is null the table has zero rows and every cell
		 * reads as an empty string.
		 */
		LogDef[]							logDefs	= null;

		/**
		 * colTitle and colWidth are parallel arrays read by the same index in setupTable, so they
		 * must keep the same length and order as the cases in getValueAt and getColumnClass.
		 */
		static String[]						colTitle	= { "Abr", "Title", "Units", "Minval", "Maxval", "Log scale?", "Background", "Line Colour", "Trace style", "Pen Style", "Pen width", "Wrap" };
		static int[]						colWidth	= { 10, 50, 30, 20, 20, 15, 10, 10, 20, 20, 20, 10 };

		@Override
		public int getColumnCount() {
			return colTitle.length;
		}

		@Override
		public int getRowCount() {
			if (logDefs == null) {
				return 0;
			}
			return logDefs.length;
		}

		@Override
		public Object getValueAt(int row, int col) {
			if (logDefs == null) {
				return "";
			}
			LogDef logDef = logDefs[row];
			// Column 0 shows the LogDef's toString rather than a getter.
			switch (col) {
				case 0:
					return logDef.toString();
				case 1:
					return logDef.getTitle();
				case 2:
					return logDef.getUnits();
				case 3:
					return logDef.getMinval();
				case 4:
					return logDef.getMaxval();
				case 5:
					return logDef.isAsLog();
				case 6:
					return logDef.getBackColour();
				case 7:
					return logDef.getLineColour();
				case 8:
					// The stored trace and pen style values are used as indexes into LogDef's name
					// arrays, so each must lie within that array's bounds.
					return LogDef.traceStyles[logDef.getTraceStyle()];
				case 9:
					return LogDef.penStyles[logDef.getPenStyle()];
				case 10:
					return logDef.getPenWidth();
				case 11:
					return logDef.getWrapTrace();
			}
			return "";
		}

		@Override
		public Class getColumnClass(int c) {
			// These classes let the sorter compare numbers and booleans by value and pick the
			// renderer for each column. Color columns use the ColourRenderer that setupTable
			// registers.
			switch (c) {
				case 0:
				case 1:
				case 2:
				case 8:
				case 9:
					return String.class;
				case 3:
				case 4:
				case 10:
					return Float.class;
				case 5:
				case 11:
					return Boolean.class;
				case 6:
				case 7:
					return Color.class;
			}
			return Object.class;
		}

		@Override
		public boolean isCellEditable(int row, int col) {
			switch (col) {
			}
			return false;
		}

		/**
		 * Expects the table's columns to exist already. They are created when initComponents calls
		 * setModel, so this must run after initComponents.
		 */
		public void setupTable(JTable jTableLogdef) {
			SB.setTableHeaderBold(jTableLogdef);
			for (int col = 0; col < colTitle.length; col++) {
				jTableLogdef.getColumnModel().getColumn(col).setHeaderValue(colTitle[col]);
				jTableLogdef.getColumnModel().getColumn(col).setPreferredWidth(colWidth[col]);
			}
			jTableLogdef.setDefaultRenderer(Color.class, new ColourRenderer(false));
		}

	}

	/**
	 * Field initialisers run before the constructor body, so the model is ready when
	 * initComponents passes it to setModel.
	 */
	private final TableModelLogdef	model		= new TableModelLogdef();

	/** This method is called from within the constructor to
	 * initialise the form.
	 */
	private void initComponents() {
		jScrollPane1 = new javax.swing.JScrollPane();
		jTableLogdef = new javax.swing.JTable();
		jButtonAdd = new javax.swing.JButton();
		jButtonClose = new javax.swing.JButton();
		jButtonEdit = new javax.swing.JButton();
		jButtonDelete = new javax.swing.JButton();
		jButtonHelp = new javax.swing.JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setMinimumSize(new java.awt.Dimension(600, 250));

		jTableLogdef.setModel(model);
		jTableLogdef.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(java.awt.event.MouseEvent evt) {
				jTableLogdefMouseClicked(evt);
			}
		});
		jScrollPane1.setViewportView(jTableLogdef);

		jButtonAdd.setText("Add...");
		jButtonAdd.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonAddActionPerformed(evt);
			}
		});

		jButtonClose.setText("Close");
		jButtonClose.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonCloseActionPerformed(evt);
			}
		});

		jButtonEdit.setText("Edit...");
		jButtonEdit.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonEditActionPerformed(evt);
			}
		});

		jButtonDelete.setText("Delete");
		jButtonDelete.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonDeleteActionPerformed(evt);
			}
		});

		jButtonHelp.setText("Help");
		jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonHelpActionPerformed(evt);
			}
		});

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 654, Short.MAX_VALUE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false).addComponent(jButtonAdd, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(jButtonClose, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(jButtonEdit, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(jButtonDelete, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(jButtonHelp, 0, 0, Short.MAX_VALUE)).addContainerGap()));

		// Gives the four linked buttons one common width. Help is outside the link but can still
		// stretch, because its minimum and preferred sizes are 0.
		layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] { jButtonAdd, jButtonClose, jButtonDelete, jButtonEdit });

		layout.setVerticalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addComponent(jButtonAdd).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jButtonEdit).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jButtonDelete).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 197, Short.MAX_VALUE).addComponent(jButtonHelp).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jButtonClose)).addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 330, Short.MAX_VALUE)).addContainerGap()));

		pack();
	}

	private void jButtonCloseActionPerformed(java.awt.event.ActionEvent evt) {
		this.dispose();
	}

	private void jButtonAddActionPerformed(java.awt.event.ActionEvent evt) {
		// A null LogDef tells DialogLogDef to create a new entry.
		DialogLogDef dialog = new DialogLogDef(this, true, null, db);
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
		if (dialog.isOK()) {
			// The list is reloaded in the order db.getLogDefs returns, not in the sorted
			// abbreviation order init uses.
			refreshModel();
			model.fireTableDataChanged();
		}
	}

	/**
	 * Builds the new array before assigning it, so if getLogDefs throws, the old array stays in
	 * place and callers still redraw it.
	 */
	private void refreshModel() {
		try {
			Object[] objArr = db.getLogDefs().toArray();
			model.logDefs = new LogDef[objArr.length];
			for (int i = 0; i < objArr.length; i++) {
				model.logDefs[i] = (LogDef) objArr[i];
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Exactly one selected row is required. Double-clicking a row also comes here.
	 */
	private void jButtonEditActionPerformed(java.awt.event.ActionEvent evt) {
		int[] selection = jTableLogdef.getSelectedRows();
		if (selection.length != 1) {
			JOptionPane.showMessageDialog(this, "Select one row to Edit", getTitle(), JOptionPane.INFORMATION_MESSAGE);
		} else {
			int index = jTableLogdef.convertRowIndexToModel(selection[0]);
			LogDef logDef = model.logDefs[index];
			DialogLogDef dialog = new DialogLogDef(this, true, logDef, db);
			dialog.setLocationRelativeTo(this);
			dialog.setVisible(true);
			// The array is not reloaded; the row is redrawn from the same LogDef instance that was
			// passed to the dialog.
			if (dialog.isOK()) {
				model.fireTableDataChanged();
			}
		}
	}

	private void jButtonDeleteActionPerformed(java.awt.event.ActionEvent evt) {
		final int[] selection = jTableLogdef.getSelectedRows();
		if (selection.length == 0) {
			JOptionPane.showMessageDialog(this, "Select row(s) to delete", getTitle(), JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		LinkedList<LogDef> toDelete = new LinkedList<LogDef>();
		try {
			for (int i = 0; i < selection.length; i++) {
				// Every selected view row is mapped to its model row before the array is read.
				LogDef logDef = model.logDefs[jTableLogdef.convertRowIndexToModel(selection[i])];
				if (logDef.hasCurves()) {
					JOptionPane.showMessageDialog(this, "You cannot delete the definition of: " + logDef.getAbr() + " because there are imported well curves based on this definition.", getTitle(), JOptionPane.WARNING_MESSAGE);
				} else {
					toDelete.add(logDef);
				}
			}
			// If every selected row has curves, each one has already been warned about and nothing
			// is deleted.
			if (toDelete.isEmpty()) {
				return;
			}

			// For example, if three rows are selected and one has curves, the user sees one
			// warning and is then asked "Really delete these 2 entries?".
			if (JOptionPane.showConfirmDialog(this, "Really delete " + (toDelete.size() == 1 ? "this entry?" : "these " + toDelete.size() + " entries?"), getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
				for (LogDef d : toDelete) {
					db.deleteLogdef(d);
				}
				// All deletes share one commit, so a failure partway through is rolled back in the
				// SQL and SBException handlers.
				db.commit();
				refreshModel();
				// The selection is cleared before the redraw because the old view indexes no
				// longer match the reloaded rows.
				jTableLogdef.clearSelection();
				model.fireTableDataChanged();
			}

		} catch (SBPermissionException pe) {
			// A permission failure is reported without a rollback, unlike the SQL and SBException
			// cases.
			JOptionPane.showMessageDialog(this, pe.getMessage(), getTitle(), JOptionPane.WARNING_MESSAGE);
			pe.printStackTrace();
		} catch (SQLException sql) {
			db.doRollback();
			FrameRensaza.showStackError("SQL Error", sql, db);
		} catch (SBException sbe) {
			db.doRollback();
			StackError.showStackError("Error", sbe);
		} catch (RuntimeException re) {
			StackError.showStackError("", re);
		}
	}

	private void jTableLogdefMouseClicked(java.awt.event.MouseEvent evt) {
		if (evt.getClickCount() > 1) {
			// Passing null is harmless because the Edit handler never reads its event.
			jButtonEditActionPerformed(null);
		}
	}

	private void jButtonHelpActionPerformed(ActionEvent evt) {
		// Opens the wireline how-to page in the help system.
		HelpUtils.openHelp("howtowireline.html");
	}

	// Variables declaration - do not modify
	private javax.swing.JButton		jButtonAdd;
	private javax.swing.JButton		jButtonClose;
	private javax.swing.JButton		jButtonDelete;
	private javax.swing.JButton		jButtonEdit;
	private javax.swing.JButton		jButtonHelp;
	private javax.swing.JScrollPane	jScrollPane1;
	/**
	 * Its model is the shared TableModelLogdef instance, and the handlers read its selection.
	 */
	private javax.swing.JTable		jTableLogdef;
	// End of variables declaration

}
