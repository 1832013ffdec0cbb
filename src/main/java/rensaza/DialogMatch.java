/*
 * Provides the shared window for matching workspace rows to database rows: a sortable table over a
 * model supplied by a subclass, with a row of action buttons. Subclasses call a constructor, then
 * init with their table model, title and one listener per button, where a null listener hides that
 * button. Selections are read through getSeletedRows in model indices, and subclasses call
 * refreshSorter after changing their data. OK and Cancel route to the overridable OK and cancel
 * methods.
 */
package rensaza;

import com.stratadata.util.ui.SBDialog;

import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableRowSorter;

/**
 * Base of the workspace-to-database match dialogs: a table of donor (workspace) rows against host
 * (database) rows, with the buttons a subclass hands to init. A null action hides its button.
 */
public abstract class DialogMatch extends SBDialog {

	/**
	 * Created lazily and shared by every dialog of this class.
	 */
	private static Image backgroundImage;

	/**
	 * Kept for subclasses; this class does not read it.
	 */
	protected final boolean inWizard;
	/**
	 * Null until init runs; refreshSorter checks for that.
	 */
	private AbstractTableModel model;

	public DialogMatch(Frame parent, boolean modal, boolean inWizard) {
		super(parent, modal);
		this.inWizard = inWizard;
		initComponents();
	}

	public DialogMatch(JDialog parent, boolean modal, boolean inWizard) {
		super(parent, modal);
		this.inWizard = inWizard;
		initComponents();
	}

	/**
	 * Background drawn behind the match tables (a blank placeholder image).
	 */
	public static synchronized Image getBackgroundImage() {
		// Synchronized so concurrent first calls create a single image; a 1 by 1 TYPE_INT_ARGB
		// image starts fully transparent.
		if (backgroundImage == null) {
			backgroundImage = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
		}
		return backgroundImage;
	}

	/**
	 * Call once after construction and before showing: each call installs a new sorter and adds
	 * another listener to every non-null button.
	 */
	void init(AbstractTableModel model, String title, ActionListener exclude, ActionListener delete,
			ActionListener matchAll, ActionListener add, ActionListener match, ActionListener addAll,
			ActionListener read, ActionListener save, ActionListener load) {
		this.model = model;
		setTitle(title);
		jTableMatch.setModel(model);
		// The sorter lets the user reorder rows, so view and model row indices may differ from
		// here on.
		jTableMatch.setRowSorter(new TableRowSorter<>(model));
		setAction(jButtonExclude, exclude);
		setAction(jButtonDelete, delete);
		setAction(jButtonMatchAll, matchAll);
		setAction(jButtonAdd, add);
		setAction(jButtonMatch, match);
		setAction(jButtonAddAll, addAll);
		setAction(jButtonRead, read);
		setAction(jButtonSave, save);
		setAction(jButtonLoad, load);
		// Packs again because hidden buttons change the width of the button row.
		pack();
	}

	private static void setAction(JButton button, ActionListener action) {
		// Hiding removes the button from the FlowLayout row, which lays out only visible
		// components, so no gap is left.
		if (action == null)
			button.setVisible(false);
		else
			button.addActionListener(action);
	}

	/** Model indices of the selected rows. */
	List<Integer> getSeletedRows() {
		List<Integer> rows = new ArrayList<>();
		// Converts each view row through the sorter: with rows sorted so that model row 5 shows
		// first, selecting the top row yields 5.
		for (int row : jTableMatch.getSelectedRows())
			rows.add(jTableMatch.convertRowIndexToModel(row));
		return rows;
	}

	/** Tells the table and its sorter that the rows have changed. */
	void refreshSorter() {
		// fireTableDataChanged makes the sorter re-sort and the table rebuild its rows; before
		// init there is no model to notify.
		if (model != null)
			model.fireTableDataChanged();
		jTableMatch.repaint();
	}

	/** Subclasses check their rows and then call super.OK(). */
	void OK() {
		setOK();
	}

	void cancel() {
		// Closes without calling setOK.
		dispose();
	}

	private void initComponents() {//GEN-BEGIN:initComponents
		jPanelTable = new javax.swing.JPanel() {
			@Override
			protected void paintComponent(Graphics g) {
				super.paintComponent(g);
				// The image is stretched over the whole panel on each paint.
				g.drawImage(getBackgroundImage(), 0, 0, getWidth(), getHeight(), this);
			}
		};
		jScrollPane = new javax.swing.JScrollPane();
		jTableMatch = new javax.swing.JTable();
		jPanelButtons = new javax.swing.JPanel();
		jButtonMatchAll = new javax.swing.JButton();
		jButtonMatch = new javax.swing.JButton();
		jButtonAdd = new javax.swing.JButton();
		jButtonAddAll = new javax.swing.JButton();
		jButtonExclude = new javax.swing.JButton();
		jButtonDelete = new javax.swing.JButton();
		jButtonRead = new javax.swing.JButton();
		jButtonSave = new javax.swing.JButton();
		jButtonLoad = new javax.swing.JButton();
		jButtonOK = new javax.swing.JButton();
		jButtonCancel = new javax.swing.JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		jPanelTable.setLayout(new java.awt.BorderLayout());
		// The scroll pane and its viewport are non-opaque so the panel's painted background shows
		// through around the table.
		jScrollPane.setOpaque(false);
		jScrollPane.getViewport().setOpaque(false);
		jScrollPane.setViewportView(jTableMatch);
		jPanelTable.add(jScrollPane, java.awt.BorderLayout.CENTER);
		getContentPane().add(jPanelTable, java.awt.BorderLayout.CENTER);

		jButtonMatchAll.setText("Match All");
		jButtonMatch.setText("Match...");
		jButtonAdd.setText("Add...");
		jButtonAddAll.setText("Add All");
		jButtonExclude.setText("Exclude");
		jButtonDelete.setText("Delete");
		jButtonRead.setText("Read...");
		jButtonSave.setText("Save...");
		jButtonLoad.setText("Load...");
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				OK();
			}
		});
		jButtonCancel.setText("Cancel");
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				cancel();
			}
		});
		jPanelButtons.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));
		jPanelButtons.add(jButtonMatchAll);
		jPanelButtons.add(jButtonMatch);
		jPanelButtons.add(jButtonAdd);
		jPanelButtons.add(jButtonAddAll);
		jPanelButtons.add(jButtonExclude);
		jPanelButtons.add(jButtonDelete);
		jPanelButtons.add(jButtonRead);
		jPanelButtons.add(jButtonSave);
		jPanelButtons.add(jButtonLoad);
		jPanelButtons.add(jButtonOK);
		jPanelButtons.add(jButtonCancel);
		getContentPane().add(jPanelButtons, java.awt.BorderLayout.SOUTH);
		// Set before pack so the dialog opens at 900 by 500 instead of the size of its contents.
		setPreferredSize(new java.awt.Dimension(900, 500));
		pack();
	}//GEN-END:initComponents

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JButton jButtonAdd;
	private javax.swing.JButton jButtonAddAll;
	private javax.swing.JButton jButtonCancel;
	private javax.swing.JButton jButtonDelete;
	private javax.swing.JButton jButtonExclude;
	private javax.swing.JButton jButtonLoad;
	private javax.swing.JButton jButtonMatch;
	private javax.swing.JButton jButtonMatchAll;
	private javax.swing.JButton jButtonOK;
	private javax.swing.JButton jButtonRead;
	private javax.swing.JButton jButtonSave;
	private javax.swing.JPanel jPanelButtons;
	private javax.swing.JPanel jPanelTable;
	private javax.swing.JScrollPane jScrollPane;
	protected javax.swing.JTable jTableMatch;
	// End of variables declaration//GEN-END:variables
}
