package rensaza.wellheader;

import com.stratadata.model3.well.WellHeader;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableRowSorter;

import model3.Lastval;
import model3.SBRestrictable;
import model3.SBdb;

/**
 * Table of well headers found by a well search: names, code, type and location fields, and a
 * last column telling whether the well is read-only. Column widths are kept as a preference.
 */
public class TableModelWells extends AbstractTableModel {

    static final String WIDTHS_KEY = "JWSEARCHCW";

    static final String[] TITLES = {"Name", "Alt. name", "Code", "Type", "Country", "State", "County",
        "Field", "Basin", "Area", "Operator", "Client", ""};
    /**
     * Must be at least as long as TITLES, since setupTable indexes it for every titled column.
     */
    static final int[] WIDTHS = {120, 100, 80, 50, 80, 60, 60, 80, 80, 60, 80, 80, 20};
    /**
     * Must stay the index of the last title, which getValueAt reaches through its default case.
     */
    static final int COL_PERMISSION = 12;

    /** the wells shown, one a row */
    public List<WellHeader> results = new ArrayList<>();

    private final boolean showPermissions;
    private SBdb sbdb;

    /**
     * @param showPermissions whether the last column shows which wells are read-only
     */
    public TableModelWells(boolean showPermissions) {
        this.showPermissions = showPermissions;
    }

    /**
     * Sets the table's column titles and the widths last kept for it.
     *
     * @param sortable whether the rows can be sorted by clicking a column header
     */
    public void setupTable(JTable table, boolean sortable, SBdb sbdb) {
        this.sbdb = sbdb;
        // Copy the defaults so that stored widths never overwrite the shared WIDTHS array.
        int[] widths = WIDTHS.clone();
        String stored = Lastval.tryGetString(sbdb, WIDTHS_KEY);
        if (stored != null && !stored.isEmpty()) {
            String[] parts = stored.split(",");
            // A stored list may be shorter or longer than the columns. Extra entries are ignored,
            // and missing or unparsable ones keep the default width.
            for (int i = 0; i < parts.length && i < widths.length; i++) {
                try {
                    widths[i] = Integer.parseInt(parts[i].trim());
                } catch (NumberFormatException e) {
                    // keep the default width
                }
            }
        }
        TableColumnModel columns = table.getColumnModel();
        for (int i = 0; i < columns.getColumnCount() && i < TITLES.length; i++) {
            columns.getColumn(i).setHeaderValue(TITLES[i]);
            columns.getColumn(i).setPreferredWidth(widths[i]);
        }
        if (sortable)
            table.setRowSorter(new TableRowSorter<>(this));
    }

    /**
     * Keeps the table's column widths for the next time (the caller commits).
     */
    public void putTableColumnWidths(SBdb sbdb, JTable table) throws SQLException {
        StringJoiner widths = new StringJoiner(",");
        TableColumnModel columns = table.getColumnModel();
        for (int i = 0; i < TITLES.length && i < columns.getColumnCount(); i++) {
            // i is a model index. It is mapped to its view position so each width is kept in model
            // order, even after the user drags columns around.
            widths.add(Integer.toString(columns.getColumn(table.convertColumnIndexToView(i)).getWidth()));
        }
        Lastval.putString(sbdb, WIDTHS_KEY, widths.toString());
    }

    @Override
    public int getRowCount() {
        // results is public and may be set to null, which shows an empty table.
        return results == null ? 0 : results.size();
    }

    @Override
    public int getColumnCount() {
        return TITLES.length;
    }

    @Override
    public String getColumnName(int column) {
        return TITLES[column];
    }

    @Override
    public Class<?> getColumnClass(int column) {
        // Boolean makes JTable draw the permission column as a check box.
        return column == COL_PERMISSION ? Boolean.class : String.class;
    }

    @Override
    public Object getValueAt(int row, int column) {
        WellHeader w = results.get(row);
        switch (column) {
            case 0: return w.getWellName();
            case 1: return w.getWellAltName();
            case 2: return w.getWellCode();
            case 3: return w.getSectionType() != null ? w.getSectionType().toString() : "";
            case 4: return w.getCountry();
            case 5: return w.getLocState();
            case 6: return w.getCounty();
            case 7: return w.getField();
            case 8: return w.getBasin();
            case 9: return w.getArea();
            case 10: return w.getOperator();
            case 11: return w.getClient();
            default:
                // Null when permissions are not shown, or when setupTable has not yet supplied a
                // database.
                if (!showPermissions || sbdb == null)
                    return null;
                // The hidden bit is cleared first, so a hidden well whose level is read-only still
                // shows as read-only.
                int level = sbdb.getAcmValue("WELLS", w.getWellID()) & ~SBRestrictable.ACM_HIDDEN;
                return level == SBRestrictable.ACM_PUBLIC_RO || level == SBRestrictable.ACM_RESTRICTED_RO;
        }
    }
}
