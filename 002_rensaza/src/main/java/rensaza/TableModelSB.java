package rensaza;

import com.stratadata.util.ui.table.TableUtils;

import java.sql.SQLException;
import java.util.Arrays;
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
 * Abstract TableModel with implementation of more complicated table utilities.
 */
public abstract class TableModelSB extends AbstractTableModel {


    /**
     * Indexed by model column; both arrays are created in init and are null until then.
     */
    private int[] columnWidths;
    private int[] columnOrder;

    /** Use to compare with a Boolean column to show attachment to DB record */
    static Boolean linked = true;
    static Boolean unlinked = false;

    /** Preference string to maintain between save and retrieve table column widths */
    public abstract String getPrefString();

    /** Preference string to maintain between save and retrieve table column order */
    public abstract String getPrefOrderString();

    /** Preference string to save the auto-resize method */
    public abstract String getAutoResizeString();

    /** Get default sizes for this table */
    public abstract int[] getDefaultColumnWidths();

    public int[] getColumnWidths() {
        return columnWidths;
    }

    /** Get an array of titles for displaying in the table column headers */
    public abstract String[] getColumnTitles();

    String[] getColumnTitles(JTable table) {
        return getColumnTitles();
    }

    /** Column name taken from the column titles */
    @Override
    public String getColumnName(int col) {
        return getColumnTitles()[col];
    }

    private static final Logger LOGGER = Logger.getLogger(TableModelSB.class.getName());

    /**
     * Initialise the table model by setting required headers etc.
     *
     * @param table
     */
    public void init(JTable table, SBdb sbdb) {
        // Arrays are sized from the defaults, so saved preferences with another column count are
        // ignored by setColumnValues.
        columnWidths = new int[getDefaultColumnWidths().length];
        columnOrder = new int[getDefaultColumnWidths().length];
        TableUtils.setTableHeaderBold(table);
        setDefaultColumnWidths();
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

        setupColumns(table);

        // -1 means no saved mode, so the table keeps its current mode.
        if (autoResize >= 0) {
            table.setAutoResizeMode(autoResize);
        }
    }

    void setupColumns(JTable table) {
        for (int i = 0; i < getColumnCount(); i++) {
            // The view position i is mapped to its model index, so widths and titles follow their
            // columns after reordering.
            int modelIndex = table.convertColumnIndexToModel(i);

            TableColumn column = table.getColumnModel().getColumn(i);
            column.setHeaderValue(getColumnName(modelIndex));
            int int_width = columnWidths[modelIndex];
            // Width 0 hides a column by fixing both its min and max at 0; any other width gets a
            // 15 pixel minimum.
            if (int_width == 0) {  // hide columns with a width of 0
                column.setMinWidth(0);
                column.setMaxWidth(0);
            } else{
                int maxwidth = Integer.MAX_VALUE;
                int minwidth = 15;
                column.setMaxWidth(maxwidth);
                column.setMinWidth(minwidth);
                column.setPreferredWidth(columnWidths[modelIndex]);
            } 
        }
    }


    /**
     * Resets the column order to identity.
     *
     * @param table
     */
    public void resetColumnOrder(JTable table) {
        int[] defaultOrder = new int[table.getColumnCount()];
        for (int i = 0; i < defaultOrder.length; i++) {
            defaultOrder[i] = i;
        }
        setColumnOrder(table, defaultOrder);
    }

    /**
     * Set the columns to the order defined in the Lastval table
     *
     * @param table
     */
    public void restoreColumnOrder(JTable table) {
        //columnOrder == 0 : none of the table column order has been defined (table has not changed)
        if (Arrays.stream(columnOrder).allMatch(i -> i == 0)) {
            return;
        }
        HashSet<Integer> h = new HashSet<>();

        // Duplicate indices would place one column twice and drop another, so the saved order is
        // dropped.
        for (int order : columnOrder) {
            if (!h.add(order)) {
                LOGGER.log(Level.WARNING, "Table column mis-match in order, table pref is: {0}", getPrefOrderString());
                return;
            }
        }
        if (columnOrder.length != getColumnCount()) {
            LOGGER.log(Level.WARNING, "Table column order no longer the same size as table, column order unset: {0}",
                    getPrefOrderString());
            return;
        }
        setColumnOrder(table, columnOrder);
    }

    private void setColumnOrder(JTable table, int[] order) {
        TableColumnModel columnModel = table.getColumnModel();
        TableColumn[] columnsModelOrder = new TableColumn[table.getColumnCount()];
        // The order must name each current column exactly once, or the array walk below would go
        // out of bounds.
        if (columnsModelOrder.length != order.length) {
            return;
        }

        // remember model index of columns in view oder
        for (int i = 0; i < columnsModelOrder.length; i++) {
            // Columns are gathered by model index, so order holds model indices by view position;
            // for example order {2,0,1} shows model column 2 first.
            columnsModelOrder[columnModel.getColumn(i).getModelIndex()] = columnModel.getColumn(i);
        }
        //remove all columns from table
        while (columnModel.getColumnCount() > 0) {
            // All columns are removed before re-adding, because TableColumnModel has no way to set
            // a whole order at once.
            columnModel.removeColumn(columnModel.getColumn(0));
        }
        // add the columns into the table to the saved column order
        for (int i = 0; i < order.length; i++) {
            columnModel.addColumn(columnsModelOrder[order[i]]);
        }
    }

    /**
     * Sets the column widths to the default, as defined in the concrete TableModel.
     */
    void setDefaultColumnWidths() {
        // This is a copy, so later changes to columnWidths never touch the subclass defaults.
        columnWidths = new int[getDefaultColumnWidths().length];
        System.arraycopy(getDefaultColumnWidths(), 0, columnWidths, 0, getDefaultColumnWidths().length);
    }

    public void putTableColumnWidths(SBdb sbdb, JTable table) throws SQLException {
        String widths = "";
        for (int i = 0; i < table.getColumnCount(); i++) {
            // Widths are saved in model order by looking up each model column's view position, to
            // match how setupColumns reads them back.
            int columnWidth = table.getColumnModel().getColumn(table.convertColumnIndexToView(i)).getWidth();
            // Saved as space-separated integers with a trailing space, for example "30 40 20 ".
            widths += columnWidth + " ";
        }
        Lastval.putString(sbdb, getPrefString(), widths);
        // store the auto-resize method as well
        Lastval.putInt(sbdb, getAutoResizeString(), table.getAutoResizeMode());
    }

    public void putTableColumnOrder(SBdb sbdb, JTable table) throws SQLException {
        String order = "";
        for (int i = 0; i < table.getColumnCount(); i++) {
            // Each entry is the model index at view position i, which is what setColumnOrder
            // expects back.
            int columnOrder = table.convertColumnIndexToModel(i);
            order += columnOrder + " ";
        }
        Lastval.putString(sbdb, getPrefOrderString(), order);
    }

    /**
     * Sets a value in the parameter array based upon a value in the Lastval
     * table
     *
     * @param values the destination array
     * @param sbdb the database
     * @param prefString the 'Lastval' name
     * @throws SQLException
     */
    private void setColumnValues(int[] values, SBdb sbdb, String prefString) throws SQLException {
        String valuesString = Lastval.getString(sbdb, prefString);
        // A null or empty preference leaves the array untouched.
        if (valuesString != null && valuesString.length() > 0) {
            StringTokenizer tok = new StringTokenizer(valuesString);

            // A count mismatch leaves the array as it was, rather than filling it partly; a
            // non-numeric token still throws NumberFormatException.
            if (tok.countTokens() != getColumnCount()) {
                return;
            }
            int i = 0;
            while (tok.hasMoreTokens()) {
                values[i++] = Integer.parseInt(tok.nextToken());
            }
        }
    }


    /**
     * Performs automatic setting of auto-resize method, if one is defined and sets the column width preferences.
     *
     * @param table
     * @param sbdb
     */
    public abstract void setupTable(JTable table, SBdb sbdb);

    /** For models where it is possible to change the units of the data.
     * The default action is to do nothing. */
    void setUnits(char units) {
    }

}
