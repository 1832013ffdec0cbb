/*
 * Shows scheme-match results as a read-only table of three text columns, one
 * IGDScheme.MatchSchemes per row. The list and the nInformal total are set from outside, and
 * nInformal is the same for every row.
 */
package rensaza;

import java.util.List;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

import model3.IGDScheme;

import util.SB;

class TableModelIGDSuggest extends AbstractTableModel {

    static final int COL_SCHEME = 0;
    static final int COL_UNIT_MATCHES = 1;
    static final int COL_INFORMAL_MATCHES = 2;
    static final String[] colTitles = {
        "Scheme",
        "Number of unit matches in schemes",
        "Number of matching unique informal terms"
    };
    static final int[] colWidths = {100, 40, 40};
    int nInformal = 0;
    int nUnits = 0;
    List<IGDScheme.MatchSchemes> list;

    @Override
    public int getRowCount() {
        if (list == null) {
            return 0;
        }
        return list.size();
    }

    @Override
    public int getColumnCount() {
        return colTitles.length;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        IGDScheme.MatchSchemes match = list.get(rowIndex);
        try {
            switch (columnIndex) {
                case COL_SCHEME:
                    return match.getScheme().toString();
                case COL_UNIT_MATCHES:
                    // Gives matches over the scheme's unit count, with a negative unit count shown
                    // as 0; for example 3 matches in a 10-unit scheme reads "3/10".
                    return match.getNMatches() + "/" + (match.getScheme().getnUnits() > 0 ? match.getScheme().getnUnits() : 0);
                case COL_INFORMAL_MATCHES:
                    // For example 2 matching terms out of 5 unique ones, with nInformal at 12,
                    // reads "2/5 (12 total zones)".
                    return match.getNInformal() + "/" + match.getnUniqiueInformal() + " (" + nInformal + " total zones)";
                default:
                    return "";
            }

        } catch (Exception e) {
            e.printStackTrace();
            return e.getMessage();
        }
    }

    @Override
    public Class getColumnClass(int c) {
        switch (c) {
            default:
                return String.class;
        }
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }

    void setUpTable(JTable table) {

        SB.setTableHeaderBold(table);
        final TableColumnModel columnModel = table.getTableHeader().getColumnModel();
        // Loops over the table's own column count, so colTitles and colWidths need at least that
        // many entries.
        for (int i = 0; i < columnModel.getColumnCount(); i++) {
            columnModel.getColumn(i).setHeaderValue(colTitles[i]);
            columnModel.getColumn(i).setPreferredWidth(colWidths[i]);
        }
        // With reordering off, view columns stay in the fixed model order.
        table.getTableHeader().setReorderingAllowed(false);
    }
}
