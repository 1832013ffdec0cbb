/*
 * A modal-capable dialog that lists every category with its discipline, mnemonic, name, colour and
 * the number of genera linked to it. The rows are loaded once, during construction. Add and Edit
 * open a DialogCategory; the list is then patched in memory, the table is refreshed and the
 * changed row is selected. Delete goes through the category service and is allowed only for rows
 * with no genera. Because the table is sortable, each action converts the selected view row to a
 * model row, and indexOfCategory converts back to view rows to restore the selection. Add, Edit
 * and Delete are disabled unless one privilege bit is set for the current user.
 */
package rensaza.model2.taxon;

import com.stratadata.model3.taxon.Category;
import com.stratadata.util.ui.HelpUtils;
import com.stratadata.util.ui.table.ColumnSortResetHandler;
import com.stratadata.util.ui.table.TableUtils;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableRowSorter;

import rensaza.table.ColourRenderer;
import rensaza.userconnect.SbugsExceptionHandler;

import model3.SBdb;
import model3.exception.SuppressedSQLException;

/**
 * Dialog listing the categories, which can be edited, added or deleted.
 *
 * @see DialogCategory
 */
public class DialogCategories extends JDialog {

    /**
     * Database handle that provides the user, the genus service and the category service, and is
     * passed on to DialogCategory.
     */
    private final SBdb db;

    /**
     * Read-only model over catList; every change to the list is made by the dialog, which then
     * calls fireTableDataChanged itself.
     */
    private class TableModelCategories extends AbstractTableModel {

        static final int COL_DISC = 0;
        static final int COL_ABR = 1;
        static final int COL_NAME = 2;
        static final int COL_COLOUR = 3;
        static final int COL_OCCS = 4;
        static String[] COL_TITLES = new String[]{"Disc.", "Abr.", "Name", "Colour", "Genera"};
        /**
         * Preferred widths, matched by position to COL_TITLES and applied in setUpTable.
         */
        static int[] COL_WIDTHS = new int[]{30, 20, 100, 5, 5};
        /**
         * Null until setUpModel replaces it with a new list; the model treats null and empty the
         * same way, as no rows.
         */
        List<CategoryRow> catList;

        @Override
        public int getColumnCount() {
            return COL_TITLES.length;
        }

        @Override
        public Object getValueAt(int row, int col) {

            Object value;

            // Without this guard, painting before setUpModel has run, or after the last category
            // is deleted, would call get on a missing or empty list.
            if (catList == null || catList.isEmpty()) return null;
            var catRow = catList.get(row);
            var cat = catRow.category;

            switch (col) {
                case COL_DISC:
                    // Shows the discipline's abbreviation; the false argument is passed straight
                    // to getAbr.
                    value = cat.getDiscipline().getAbr(false);
                    break;
                case COL_ABR:
                    value = cat.getMnemonic();
                    break;
                case COL_NAME:
                    value = cat.getName();
                    break;
                case COL_COLOUR:
                    value = cat.getColour();
                    break;
                case COL_OCCS:
                    // The genera count comes from the snapshot taken when the row was built, not
                    // from a fresh query.
                    value = catRow.nGenera;
                    break;
                default:
                    value = null;
                    break;
            }
            return value;
        }

        @Override
        public Class getColumnClass(int col) {
            switch (col) {
                case COL_COLOUR:
                    return Color.class;
                case COL_OCCS:
                    return Integer.class;
                default:
                    return String.class;
            }
        }

        @Override
        public int getRowCount() {
            if (catList == null) return 0;
            return catList.size();
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            // Cells are never edited in place; every change goes through the Add, Edit and Delete
            // buttons.
            return false;
        }

        // Record class for totals
        record CategoryRow(
                Category category,
                int nGenera) implements Comparable<CategoryRow> {
            @Override
            public int compareTo(CategoryRow o) {
                // Rows sort by their Category's natural order; the genera count plays no part.
                // jButtonAddActionPerformed relies on this when it sorts the list.
                return category.compareTo(o.category);
            }
        }

    }

    /**
     * Built once with the dialog and shared by initComponents, setUpTable and the action handlers.
     */
    private final DialogCategories.TableModelCategories model = new DialogCategories.TableModelCategories();

    /**
     * Creates new form DialogCategories
     */
    public DialogCategories(java.awt.Frame parent, boolean modal, SBdb db) throws SuppressedSQLException {
        super(parent, modal);
        this.db = db;
        // initComponents must run first because it creates jTableCats and the buttons that init
        // then configures.
        initComponents();
        init();
    }

    /**
     * Order matters: setUpTable installs the sorter on the table, setUpModel then fills the rows,
     * and last the privilege check may disable the edit buttons.
     */
    private void init() throws SuppressedSQLException {
        setTitle("Categories");

        // Default button
        this.getRootPane().setDefaultButton(jButtonAdd);

        // Set up table
        setUpTable();

        // Model
        setUpModel();

        // Can edit? Yes if key holder
        if ((db.getUser().getPriv() & 0x400) == 0) {
            // Runs when bit 0x400 of the user's privilege value is clear. It disables all three
            // editing buttons, which also turns off double-click editing, since
            // jTableCatsMouseClicked checks whether Edit is enabled.
            jButtonAdd.setEnabled(false);
            jButtonAdd.setToolTipText("Only key holders can edit categories");
            jButtonEdit.setEnabled(false);
            jButtonEdit.setToolTipText("Only key holders can edit categories");
            jButtonDelete.setEnabled(false);
            jButtonDelete.setToolTipText("Only key holders can delete categories");
        }
    }

    /**
     * Headers and widths are taken from the model's arrays by column index, so these must match
     * COL_TITLES in length.
     */
    private void setUpTable() {

        TableUtils.setTableHeaderBold(jTableCats);
        for (int i = 0; i < model.getColumnCount(); i++) {
            jTableCats.getColumnModel().getColumn(i).setHeaderValue(TableModelCategories.COL_TITLES[i]);
            jTableCats.getColumnModel().getColumn(i).setPreferredWidth(TableModelCategories.COL_WIDTHS[i]);
        }
        // Colour cells are picked out by their column class, which is Color for COL_COLOUR.
        jTableCats.setDefaultRenderer(Color.class, new ColourRenderer(true));
        jTableCats.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // Sorter and sort order handler
        jTableCats.setRowSorter(new TableRowSorter<>((model)));
        // Attached after the sorter is in place, because it works on the table's row sorter.
        new ColumnSortResetHandler(jTableCats).attach();
    }

    /**
     * Builds each row from a category and its genera count, keyed by mnemonic; the count is
     * narrowed from long to int.
     */
    private void setUpModel() throws SuppressedSQLException {

        // A new list is assigned, so each call starts from empty rather than adding to old rows.
        model.catList = new ArrayList<>();

        // Count genera for each category
        var genOccs = db.getGenusService().getCategoryOccurrences();
        db.getCategoryService().getCategoryList()
                .forEach(cat -> {
                    // The map's value is unboxed to a primitive long here.
                    long n = genOccs.get(cat.getMnemonic());
                    model.catList.add(new TableModelCategories.CategoryRow(cat, (int) n));
                });

    }

    /**
     * This method is called from within the constructor to initialise the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        // Builds the widgets and the layout, and sends each button and table event to the matching
        // handler method below.
        jButtonAdd = new javax.swing.JButton();
        jButtonEdit = new javax.swing.JButton();
        jButtonDelete = new javax.swing.JButton();
        jButtonClose = new javax.swing.JButton();
        jButtonHelp = new javax.swing.JButton();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTableCats = new javax.swing.JTable();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new java.awt.Dimension(332, 300));

        jButtonAdd.setText("Add...");
        jButtonAdd.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonAddActionPerformed(evt);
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

        jButtonClose.setText("Close");
        jButtonClose.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCloseActionPerformed(evt);
            }
        });

        jButtonHelp.setText("Help");
        jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonHelpActionPerformed(evt);
            }
        });

        // The model is set here, before setUpTable, so the column model already has the five
        // columns that setUpTable indexes.
        jTableCats.setModel(model);
        jTableCats.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jTableCatsMouseClicked(evt);
            }
        });
        jScrollPane1.setViewportView(jTableCats);

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                        .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                                .addContainerGap()
                                .add(jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 434, Short.MAX_VALUE)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                        .add(org.jdesktop.layout.GroupLayout.TRAILING, jButtonAdd)
                                        .add(org.jdesktop.layout.GroupLayout.TRAILING, jButtonEdit)
                                        .add(org.jdesktop.layout.GroupLayout.TRAILING, jButtonDelete)
                                        .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
                                                .add(org.jdesktop.layout.GroupLayout.TRAILING, jButtonHelp, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .add(org.jdesktop.layout.GroupLayout.TRAILING, jButtonClose, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                                .addContainerGap())
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                        .add(layout.createSequentialGroup()
                                .addContainerGap()
                                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                        .add(jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 533, Short.MAX_VALUE)
                                        .add(layout.createSequentialGroup()
                                                .add(jButtonAdd)
                                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                                .add(jButtonEdit)
                                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                                .add(jButtonDelete)
                                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 400, Short.MAX_VALUE)
                                                .add(jButtonHelp)
                                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                                .add(jButtonClose)))
                                .addContainerGap())
        );

        pack();
    }

    /**
     * Returns the view row of the first row whose mnemonic equals mnem, or -1 when there is no
     * such row. For example, if model row 3 sorts to view row 0, the result is 0.
     */
    private int indexOfCategory(String mnem) {

        int index = -1;
        for (int ind = 0; ind < model.catList.size(); ind++)
            if (model.catList.get(ind).category.getMnemonic().equals(mnem)) {
                // Converted to a view index because the row sorter may order rows differently from
                // catList.
                index = jTableCats.convertRowIndexToView(ind);
                break;
            }
        return index;
    }

    private void jButtonEditActionPerformed(ActionEvent evt) {

        if (jTableCats.getSelectedRow() < 0) {
            JOptionPane.showMessageDialog(this, "Select a category", this.getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }

        // The selected row is a view index; it is converted to a model index before reading
        // catList, because the sorter may reorder rows.
        var catRow = model.catList.get(jTableCats.convertRowIndexToModel(jTableCats.getSelectedRow()));
        Category category = catRow.category;

        DialogCategory dialog = new DialogCategory(this, true, db, category);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);

        // The list is changed only when the dialog reports OK; otherwise the row stays as it was.
        if (dialog.isOK()) {
            Category result = dialog.getResult();
            // Update table with new category
            model.catList.set(model.catList.indexOf(catRow), new TableModelCategories.CategoryRow(result, catRow.nGenera));
            model.fireTableDataChanged();

            // Find the row
            int index = indexOfCategory(result.getMnemonic());
            jTableCats.setRowSelectionInterval(index, index);
        }

    }

    private void jButtonAddActionPerformed(ActionEvent evt) {

        // A null category opens DialogCategory in create mode.
        DialogCategory dialog = new DialogCategory(this, true, db, null);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);

        // The result is checked for null rather than isOK, so any non-null result counts as a new
        // category.
        if (dialog.getResult() != null) {
            Category addedCategory = dialog.getResult();
            // Update table
            model.catList.add(new TableModelCategories.CategoryRow(addedCategory, 0));
            // Sorted so that model order follows the Category natural order before the table
            // refreshes.
            Collections.sort(model.catList);
            model.fireTableDataChanged();

            // Find the row
            int viewIndex = indexOfCategory(addedCategory.getMnemonic());
            jTableCats.setRowSelectionInterval(viewIndex, viewIndex);

        }
    }

    private void jButtonCloseActionPerformed(ActionEvent evt) {
        dispose();
    }

    private void jButtonHelpActionPerformed(ActionEvent evt) {
        HelpUtils.openHelp("dialogmanagecategories.html");
    }

    /**
     * Works on a single selected row; with no selection it only shows a warning.
     */
    private void jButtonDeleteActionPerformed(ActionEvent evt) {

        if (jTableCats.getSelectedRow() < 0) {
            JOptionPane.showMessageDialog(this, "Select a category", this.getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }

        // View-to-model conversion, as in the edit handler, so the correct category is deleted
        // when the table is sorted.
        var catRow = model.catList.get(jTableCats.convertRowIndexToModel(jTableCats.getSelectedRow()));

        // If related genera exists display a dialog
        if (catRow.nGenera == 0) { // Delete OK
            try {
                // The row is removed from the list only if the service call returns normally; a
                // runtime failure is shown through the exception handler and the table is left
                // unchanged.
                db.getCategoryService().deleteCategory(catRow.category.getMnemonic());
                model.catList.remove(catRow);
                model.fireTableDataChanged();
            } catch (RuntimeException sql) {
                SbugsExceptionHandler.showStackError(sql);
            }
        } else {
            // A non-zero count from the load snapshot blocks deletion before any database call is
            // made.
            JOptionPane.showMessageDialog(this, "You cannot delete a category with related genera.", this.getTitle(), JOptionPane.WARNING_MESSAGE);
        }
    }

    /**
     * A double click opens Edit only when the Edit button is enabled, so users without the
     * privilege cannot start an edit this way. The handler never reads its event, so null is
     * passed.
     */
    private void jTableCatsMouseClicked(MouseEvent evt) {
        // Double left-click
        if (evt.getClickCount() > 1 && jButtonEdit.isEnabled()) jButtonEditActionPerformed(null);
    }

    // Variables declaration - do not modify
    private javax.swing.JButton jButtonAdd;
    private javax.swing.JButton jButtonClose;
    private javax.swing.JButton jButtonDelete;
    private javax.swing.JButton jButtonEdit;
    private javax.swing.JButton jButtonHelp;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTable jTableCats;
    // End of variables declaration

}
