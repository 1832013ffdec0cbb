package rensaza;

import com.stratadata.util.ui.table.TableUtils;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import model3.Lastval;
import model3.SBdb;

/**
 * SB model for a table. The columns are saved and restored using an int[] columnWidths, which is
 * initialised using the abstract getDefaultColumnWidths()
 *
 *
 */
public abstract class TableModelSB extends AbstractTableModel {

    /**
     * get the column titles
     *
     * @return an array holding the column names as strings
     */
    public abstract String[] getColumnTitles();

    /**
     * Get the property key base for this table (saves and restores column widths)
     *
     * @return String between 6 and 32 characters, can be null. No need to include
     * version or user-specific strings
     */
    public abstract String getPrefString();

    /**
     * Get the property key base for this table (saves and restores column order)
     *
     * @return String between 6 and 32 characters, can be null. No need to include
     * version or user-specific strings
     */
    public abstract String getPrefOrderString();

    /**
     * Get the property key base for autoresize on / off for the table
     *
     * @return String between 6 and 32 characters. No need to include
     * version or user-specific strings
     */
    public abstract String getAutoResizeString();

    /**
     * get the default column widths, used to set when the table is redrawn
     *
     * @return an array holding the default width of each column
     */
    public abstract int[] getDefaultColumnWidths();

    /**
     * Both arrays are indexed by model column. A width of 0 marks a hidden column.
     */
    private int[] columnWidths, columnOrder;

    public int[] getColumnWidths() {
        return columnWidths;
    }

    String[] getColumnTitles(JTable table) {
        return getColumnTitles();
    }

    public String getColumnName(int col) {
        return getColumnTitles()[col];
    }

    private static final Logger LOGGER = Logger.getLogger(TableModelSB.class.getName());

    /**
     * Initialise has to be one of the first functions called upon table setup
     * to set the default column widths, order and resize mode.
     *
     * @param table to set column widths for
     * @param sbdb  current database with Lastval table
     */
    public void init(JTable table, SBdb sbdb) {

        // Both arrays are sized from the default widths, so subclasses must return one width per
        // column.
        columnWidths = new int[getDefaultColumnWidths().length];
        columnOrder = new int[getDefaultColumnWidths().length];

        TableUtils.setTableHeaderBold(table);
        // Defaults are filled in first so a missing or mismatched saved preference leaves them in
        // place.
        setDefaultColumnWidths();
        // -1 means no saved mode, so the table's current auto-resize mode is kept.
        int autoResize = -1;
        if (sbdb != null) {
            try {
                setColumnValues(columnWidths, sbdb, getPrefString());
                setColumnValues(columnOrder, sbdb, getPrefOrderString());
                autoResize = Lastval.getInt(sbdb, getAutoResizeString(), -1);
            } catch (SQLException sql) {
                System.out.println("Error getting preferences: " + getPrefString());
            }
        }
        // Columns are set up after preferences are read so restored widths take effect.
        setupColumns(table);
        if (autoResize >= 0) {
            table.setAutoResizeMode(autoResize);
        }
    }

    void setupColumns(JTable table) {
        for (int i = 0; i < getColumnCount(); i++) {
            // get the model index of the view column
            int modelIndex = table.convertColumnIndexToModel(i);
            // set the column title
            TableColumn column = table.getColumnModel().getColumn(i);
            column.setHeaderValue(getColumnName(modelIndex));

            // Widths are looked up by model index, so a reordered view still gets the width of the
            // right column.
            int prefWidth = columnWidths[modelIndex];
            // Zero min and max width hides the column; other columns get their limits reset,
            // undoing an earlier hide.
            if (prefWidth == 0) {
                column.setMinWidth(0);
                column.setMaxWidth(0);
            } else {
                // restore the max/min restriction
                int maxwidth = Integer.MAX_VALUE, minWidth = 15;
                column.setMaxWidth(maxwidth);
                column.setMinWidth(minWidth);
                column.setPreferredWidth(columnWidths[modelIndex]);
            }
        }
    }

    /**
     * Reset column order to default
     *
     * @param table
     */
    public void resetColumnOrder(JTable table) {
        int defaultOrder[] = new int[table.getColumnCount()];
        for (int i = 0; i < defaultOrder.length; i++) {
            defaultOrder[i] = i;
        }
        setColumnOrder(table, defaultOrder);
    }

    /**
     * Restore column order - care - this will only work as the order doesn't
     * especially change otherwise the
     * table model will be out of sync
     *
     * @param table
     */
    public void restoreColumnOrder(JTable table) {
        // check all numbers are unique to check you actually have a valid order
        HashSet<Integer> h = new HashSet<>();
        // A repeated index would place one column twice and drop another, so such an order is
        // ignored.
        for (int a : columnOrder) {
            if (!h.add(a)) {
                LOGGER.log(Level.WARNING, "Table column mis-match in order, table pref is: {0}", getPrefOrderString());
                return;
            }
        }
        if (columnOrder.length != getColumnCount()) {
            LOGGER.log(Level.WARNING, "Table column order no longer the same size as table, column order unset: {0}", getPrefOrderString());
            return;
        }
        setColumnOrder(table, columnOrder);
    }

    /**
     * Set the column order for the table
     *
     * @param table JTable to set column order
     * @param order int array of the column order, 0 is the first column etc
     */
    private void setColumnOrder(JTable table, int[] order) {
        TableColumnModel columnModel = table.getColumnModel();
        // Columns are indexed by model index, so order entries name model columns. For example,
        // order 2,0,1 puts model column 2 first.
        TableColumn[] columnsModelOrder = new TableColumn[table.getColumnCount()];
        // the order must cover every column of the table
        if (columnsModelOrder.length != order.length) return;
        for (int i = 0; i < columnsModelOrder.length; i++) {
            columnsModelOrder[columnModel.getColumn(i).getModelIndex()] = columnModel.getColumn(i);
        }
        // remove all columns
        while (columnModel.getColumnCount() > 0) {
            columnModel.removeColumn(columnModel.getColumn(0));
        }
        for (int i = 0; i < order.length; i++) {
            // add the model column by index, perhaps like: columnOrder=2,0,4,1,3
            columnModel.addColumn(columnsModelOrder[order[i]]);
        }
    }

    void setDefaultColumnWidths() {
        columnWidths = new int[getDefaultColumnWidths().length];
        System.arraycopy(getDefaultColumnWidths(), 0, columnWidths, 0, getDefaultColumnWidths().length);
    }

    public void putTableColumnWidths(SBdb sbdb, JTable table) throws SQLException {
        String widths = "";
        for (int i = 0; i < table.getColumnCount(); i++) {
            // Each width is saved in model-column order to match how setupColumns reads it back.
            int columnWidth = table.getColumnModel().getColumn(table.convertColumnIndexToView(i)).getWidth();
            widths += columnWidth + " ";
        }
        Lastval.putString(sbdb, getPrefString(), widths);
        Lastval.putInt(sbdb, getAutoResizeString(), table.getAutoResizeMode());
    }

    public void putTableColumnOrder(SBdb sbdb, JTable table) throws SQLException {
        String order = "";
        for (int i = 0; i < table.getColumnCount(); i++) {
            int columnOrder = table.convertColumnIndexToModel(i);  // NOTE everything is using the model, so we use model here
            order += columnOrder + " ";
        }
        Lastval.putString(sbdb, getPrefOrderString(), order);
    }

    private void setColumnValues(int[] values, SBdb sbdb, String prefString) throws SQLException {
        String widths = Lastval.getString(sbdb, prefString);
        if (widths != null && widths.length() > 0) {
            StringTokenizer tok = new StringTokenizer(widths);
            // A saved string whose token count differs from the column count is ignored and the
            // defaults stay. A non-numeric token throws NumberFormatException.
            if (tok.countTokens() != getColumnCount()) {
                return; // the column count has changed, preferences are out of date
            }
            int i = 0;
            while (tok.hasMoreTokens()) {
                values[i++] = Integer.parseInt(tok.nextToken());
            }
        }
    }

    /**
     * Implemented by subclasses to set up the table. Usually would call init from within here
     *
     * @param table
     * @param sbdb  current database with Lastval table
     */
    public abstract void setupTable(JTable table, SBdb sbdb);

    void setUnits(char units) {  }

    static Boolean linked = true;

    static Boolean unlinked = false;

}
