/*
 * Builds a dialog that pairs each category mnemonic used by the given taxa's genera (the donor
 * side, kept in ws) with a category chosen from db (the host side). setUpModel counts and sorts
 * the mnemonics, creates any that ws lacks, and pre-matches each to the db category with the same
 * mnemonic. The user can change each match through a combo box editor, or create a new host
 * category with Add. On OK, ws categories are rewritten under their donor mnemonics from the
 * chosen hosts. Unmatched rows are either left alone or blanked, as the user decides.
 */
package rensaza;

import com.stratadata.model3.Discipline;
import model3.Taxon;
import com.stratadata.util.ui.SBDialog;
import com.stratadata.util.ui.table.ColumnSortResetHandler;
import com.stratadata.util.ui.table.TableUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableRowSorter;

import rensaza.list.CategoryComboBox;
import rensaza.list.CategoryListCellRenderer;
import rensaza.model2.taxon.DialogCategory;
import rensaza.table.ArrowCellRenderer;
import rensaza.userconnect.SbugsExceptionHandler;

import com.stratadata.model3.taxon.Category;
import model3.SBdb;

public class DialogMatchCategories extends SBDialog {

	/**
	 * Holds one row per distinct donor mnemonic; only the host column can be edited.
	 */
	private static class TableModelMatchCategories extends AbstractTableModel {
		static class MatchCategoryRow {

			final Category donorCat;
			final int donorOccs;

			/**
			 * Not final, because both the cell editor and the Add button replace it; null means
			 * the row is still unmatched.
			 */
			com.stratadata.model3.taxon.Category hostCat;

			public MatchCategoryRow(Category donorCat, int donorOccs,
					com.stratadata.model3.taxon.Category hostCat) {
				this.donorCat = donorCat;
				this.donorOccs = donorOccs;
				this.hostCat = hostCat;
			}
		}

		/**
		 * The dialog adds to and edits this list directly, so each such change must be followed by
		 * fireTableDataChanged.
		 */
		final List<MatchCategoryRow> rows = new ArrayList<>();

		@Override
		public int getColumnCount() {
			return COL_TITLES.length;
		}

		@Override
		public int getRowCount() {
			return rows.size();
		}

		@Override
		public Object getValueAt(int rowIndex, int col) {
			MatchCategoryRow row = rows.get(rowIndex);
			Object val;
			switch (col) {
			case COL_DONOR:
				val = row.donorCat.getMnem();
				break;
			case COL_OCCS:
				val = row.donorOccs;
				break;
			case COL_ARROW:
				// The arrow column shows whether the row is matched, as a Boolean that
				// ArrowCellRenderer draws.
				val = (row.hostCat != null);
				break;
			case COL_HOST:
				val = row.hostCat;
				break;
			default:
				val = "";
				break;
			}
			return val;
		}

		@Override
		public void setValueAt(Object value, int row, int col) {
			// Writes to every other column are ignored; a null from the editor leaves the row
			// unmatched.
			if (col == COL_HOST)
				rows.get(row).hostCat = (com.stratadata.model3.taxon.Category) value;
		}

		@Override
		public Class getColumnClass(int column) {
			Class ret;
			switch (column) {
			case COL_DONOR:
				ret = String.class;
				break;
			case COL_OCCS:
				ret = Integer.class;
				break;
			case COL_ARROW:
				ret = Boolean.class;
				break;
			case COL_HOST:
				ret = com.stratadata.model3.taxon.Category.class;
				break;
			default:
				ret = Object.class;
				break;
			}
			return ret;
		}

		@Override
		public boolean isCellEditable(int row, int col) {
			return (col == COL_HOST);
		}

	}

	/**
	 * Indexes must agree with the COL_ constants below; the arrow column has no title.
	 */
	private static final String[] COL_TITLES = { "Donor Cat.", "Occs", "",
			"Host Cat." };

	/**
	 * Kept parallel to COL_TITLES; the arrow entry is also used as that column's maximum width.
	 */
	private static final int[] COL_WIDTHS = { 40, 30, 20, 120 };

	private static final int COL_DONOR = 0;

	private static final int COL_OCCS = 1;

	private static final int COL_ARROW = 2;

	private static final int COL_HOST = 3;

	/**
	 * Created when the field is initialised, so initComponents can attach it to the table before
	 * the constructor body runs.
	 */
	private final TableModelMatchCategories model = new TableModelMatchCategories();

	/**
	 * Used as the host column's cell editor; it is filled with categories only after the table has
	 * been set up.
	 */
	private final CategoryComboBox categoryComboBox = new CategoryComboBox();

	private final SBdb ws;

	private final SBdb db;

	private final Discipline discID;

	private JButton jButtonAdd;

	private JButton jButtonCancel;

	private JButton jButtonOK;

	private JScrollPane jScrollPane1;

	private JTable jTableCats;

	/**
	 * initComponents must run before init, because setUpTable works on the table that
	 * initComponents creates. SQL failures in setUpModel come out as RuntimeException, not as the
	 * declared SQLException.
	 */
	public DialogMatchCategories(JDialog parent, boolean modal, SBdb ws,
			SBdb db, List<Taxon> list, Discipline discID) throws SQLException {
		super(parent, modal);
		this.ws = ws;
		this.db = db;
		this.discID = discID;
		setTitle("Match Categories");
		initComponents();

		init(list);
	}

	private void init(List<Taxon> list) {
		setTitle("Match Categories");
		setUpTable();
		setUpModel(list);
		// The combo box lists host categories from db, limited by discID through fill.
		categoryComboBox.setCategoryService(db.getCategoryService());
		categoryComboBox.fill(discID);
		// Rows were added straight to the list, so the table is told to reload.
		model.fireTableDataChanged();
	}

	private void setUpTable() {
		TableUtils.setTableHeaderBold(jTableCats);
		TableColumnModel columnModel = jTableCats.getColumnModel();
		// Assumes the table has built one column per COL_TITLES entry from the model set in
		// initComponents.
		for (int i = 0; i < COL_TITLES.length; i++) {
			columnModel.getColumn(i).setHeaderValue(COL_TITLES[i]);
			columnModel.getColumn(i).setPreferredWidth(COL_WIDTHS[i]);
		}
		TableColumn hostIDColumn = jTableCats.getColumnModel().getColumn(
				COL_HOST);
		hostIDColumn.setCellEditor(new DefaultCellEditor(categoryComboBox));
		CategoryListCellRenderer categoryListCellRenderer = new CategoryListCellRenderer();
		categoryListCellRenderer.setBorder(BorderFactory.createEmptyBorder(0,
				4, 0, 4));
		hostIDColumn.setCellRenderer(categoryListCellRenderer);

		columnModel.getColumn(COL_ARROW).setMaxWidth(COL_WIDTHS[COL_ARROW]);
		columnModel.getColumn(COL_ARROW).setCellRenderer(
				new ArrowCellRenderer());
		jTableCats.getTableHeader().setReorderingAllowed(false);
		new ColumnSortResetHandler(jTableCats).attach();

		// Sorting makes view row indexes differ from model indexes, which is why Add converts the
		// selected index.
		jTableCats.setRowSorter(new TableRowSorter<>(model));

	}

	private void setUpModel(List<Taxon> list) {
		// Counts taxa per genus category mnemonic. For example, genera in categories A, B, A give
		// {A=2, B=1}, which yields sorted rows A (2) and B (1). Each taxon needs a genus that has
		// a category.
		Map<String, Integer> donorMap = new HashMap<>();
		for (Taxon donorTaxon : list) {
			String mnem = donorTaxon.getGenus().getCategory().getMnemonic();
			if (!donorMap.containsKey(mnem))
				donorMap.put(mnem, 1);
			else
				donorMap.put(mnem, donorMap.get(mnem) + 1);
		}
		List<String> donorCats = new ArrayList<>(donorMap.keySet());
		Collections.sort(donorCats);

		try {
			for (String mnem : donorCats) {
				Category donorCat = ws.getCategory(mnem);
				// A mnemonic missing from ws is added with the mnemonic as both of its text
				// arguments, discipline MICRO and black, then read back.
				if (donorCat == null) {
					ws.getCategoryService().addCategory(mnem,
							Discipline.MICRO, mnem, Color.BLACK);
					donorCat = ws.getCategory(mnem);
				}
				// The host starts as the db category with the same mnemonic, or null when db has
				// none.
				model.rows.add(new TableModelMatchCategories.MatchCategoryRow(
						donorCat, donorMap.get(mnem),
						db.getCategoryService().findCategory(mnem).orElse(null)));
			}
		} catch (SQLException e) {
			// Rethrown unchecked, so a failure here aborts construction of the dialog.
			throw new RuntimeException(e);
		}
	}

	private void initComponents() {

		jScrollPane1 = new JScrollPane();
		jTableCats = new JTable();
		jButtonCancel = new JButton();
		jButtonOK = new JButton();
		jButtonAdd = new JButton();

		// Closing the window disposes of it without running the OK logic.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setMinimumSize(new Dimension(350, 250));

		jTableCats.setModel(model);
		jScrollPane1.setViewportView(jTableCats);

		jButtonCancel.setText("Cancel");
		jButtonCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jButtonCancelActionPerformed(evt);
			}
		});

		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jButtonOKActionPerformed(evt);
			}
		});

		jButtonAdd.setText("Add...");
		jButtonAdd.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jButtonAddActionPerformed(evt);
			}
		});

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		// The table stretches horizontally, while the three buttons sit in a fixed 67-pixel column
		// on the right.
		layout.setHorizontalGroup(layout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addGroup(
				GroupLayout.Alignment.TRAILING,
				layout.createSequentialGroup()
						.addContainerGap()
						.addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE,
								372, Short.MAX_VALUE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
						.addGroup(
								layout.createParallelGroup(
										GroupLayout.Alignment.TRAILING)
										.addGroup(
												layout.createParallelGroup(
														GroupLayout.Alignment.LEADING)
														.addComponent(
																jButtonCancel,
																GroupLayout.PREFERRED_SIZE,
																67,
																GroupLayout.PREFERRED_SIZE)
														.addComponent(
																jButtonOK,
																GroupLayout.PREFERRED_SIZE,
																67,
																GroupLayout.PREFERRED_SIZE))
										.addComponent(jButtonAdd,
												GroupLayout.Alignment.LEADING,
												GroupLayout.PREFERRED_SIZE, 67,
												GroupLayout.PREFERRED_SIZE))
						.addContainerGap()));
		// Add sits at the top, and a growable gap pushes OK and Cancel to the bottom of the button
		// column.
		layout.setVerticalGroup(layout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addGroup(
				layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(
								layout.createParallelGroup(
										GroupLayout.Alignment.LEADING)
										.addComponent(jScrollPane1,
												GroupLayout.Alignment.TRAILING,
												GroupLayout.DEFAULT_SIZE, 241,
												Short.MAX_VALUE)
										.addGroup(
												layout.createSequentialGroup()
														.addComponent(
																jButtonAdd)
														.addPreferredGap(
																LayoutStyle.ComponentPlacement.RELATED,
																166,
																Short.MAX_VALUE)
														.addComponent(jButtonOK)
														.addPreferredGap(
																LayoutStyle.ComponentPlacement.RELATED)
														.addComponent(
																jButtonCancel)))
						.addContainerGap()));

		pack();
	}

	private void jButtonCancelActionPerformed(ActionEvent evt) {
		dispose();
	}

	/**
	 * makeSwitches becomes true if any matched row's host mnemonic differs from its donor, or if
	 * the user picks Clear donor. Example: rows A->A and B->null with Keep donor chosen leave
	 * makeSwitches false, so nothing is written and the dialog closes with OK.
	 */
	private void jButtonOKActionPerformed(ActionEvent evt) {

		boolean makeSwitches = false;
		boolean clearNulls = false;

		// if some donor cats unmatched, ask what to do
		// 1. if all matched, keep or make switches as needed
		// 2. if some unmatched, either:
		// 2a. keep donor and leave unchanged
		// 2b. clear & make switches
		// 2c. cancel

		boolean asked = false;
		for (TableModelMatchCategories.MatchCategoryRow row : model.rows) {
			if (row.hostCat == null) {
				// The question is asked at most once, however many rows are unmatched.
				if (!asked) {
					Object[] options = { "Keep donor", "Clear donor", "Cancel" };
					int choice = JOptionPane.showOptionDialog(this,
							"There are unmatched Categories.", getTitle(),
							JOptionPane.YES_NO_CANCEL_OPTION,
							JOptionPane.QUESTION_MESSAGE, null, options,
							options[0]);
					// Cancel or closing the prompt returns without setOK, leaving the dialog open
					// for further matching.
					if (choice == JOptionPane.CANCEL_OPTION
							|| choice == JOptionPane.CLOSED_OPTION) {
						return; // esc
					} else if (choice == 0) {
						clearNulls = false;
					} else {
						clearNulls = true;
						makeSwitches = true;
					}
					asked = true;
				}
			} else if (!row.donorCat.getMnem().equals(row.hostCat.getMnemonic()))
				makeSwitches = true;
		}

		// set categories as needed
		if (makeSwitches) {
			try {
				// Once switching is on, every matched row is written, including rows whose
				// mnemonic already equals the donor's.
				for (TableModelMatchCategories.MatchCategoryRow row : model.rows) {
					if (row.hostCat != null) {
						com.stratadata.model3.taxon.Category newHostCat = com.stratadata.model3.taxon.Category
								.copy(row.hostCat);

						// The discipline override goes onto the result of Category.copy, not onto
						// row.hostCat.
						if (discID != null)
							newHostCat.setDiscipline(discID);
						// The ws category is found by the donor mnemonic and replaced with the
						// host's data.
						ws.getCategoryService().updateCategory(
								row.donorCat.getMnem(), newHostCat);
					} else if (clearNulls) {
						// A cleared row's ws category becomes one with an empty name, in discID or
						// else MICRO.
						com.stratadata.model3.taxon.Category nullCat = new com.stratadata.model3.taxon.Category(
								"");
						nullCat.setDiscipline(discID != null ? discID
								: Discipline.MICRO);
						ws.getCategoryService().updateCategory(
								row.donorCat.getMnem(), nullCat);
					}
				}
			} catch (RuntimeException e) {
				SbugsExceptionHandler.showStackError(e);
			}
		}
		setOK();
	}

	private void jButtonAddActionPerformed(ActionEvent evt) {
		// Exactly one row must be selected, so the new category has a single donor row to attach
		// to.
		if (jTableCats.getSelectedRowCount() != 1) {
			JOptionPane.showMessageDialog(this, "Select one row", getTitle(),
					JOptionPane.WARNING_MESSAGE);
			return;
		}
		int row = jTableCats.convertRowIndexToModel(jTableCats.getSelectedRow());
		Category donor = model.rows.get(row).donorCat;
		// The new category is created in db, with the donor mnemonic passed for both text
		// arguments.
		DialogCategory dialog = new DialogCategory(this, true, db, donor.getMnem(), donor.getMnem(), discID);
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
		// A null result means the category dialog produced no category, and the row is left
		// unchanged.
		if (dialog.getResult() != null) {
			model.rows.get(row).hostCat = dialog.getResult();
			// The combo box is refilled so the new category can be chosen. It uses fill() without
			// discID, unlike init.
			categoryComboBox.fill();
			model.fireTableDataChanged();
		}

	}

}
