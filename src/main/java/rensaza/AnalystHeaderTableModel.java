/*
 * Feeds a JTable with one row per AnalystHeader in hdrs, showing discipline, analyst, suite
 * number, abundance and environment scheme names, comments and a colour. Rows are read directly
 * from hdrs, which callers assign themselves, and scheme names are looked up through the SBdb each
 * time a cell is requested. setupTable labels and sizes the table's columns by index and installs
 * a ColourRenderer for the Color-typed colour column.
 */
package rensaza;

import com.stratadata.model3.well.analysis.hdr.AbundanceScheme;
import com.stratadata.util.ui.table.TableUtils;

import java.awt.Color;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import rensaza.table.ColourRenderer;

import model3.AnalystHeader;
import model3.SBdb;

class AnalystHeaderTableModel extends AbstractTableModel
{
    final SBdb db;

    AnalystHeaderTableModel(SBdb db)
    {
        this.db = db;
    }

    /**
     * Stays null until a caller assigns it. While it is null the table reports zero rows and
     * getValueAt returns an empty string.
     */
    List<AnalystHeader> hdrs = null;

    /**
     * Indexed by the COL_ constants. setupTable reads this array and columnWidths by the same
     * column index, so both must keep the length and order of those constants.
     */
    private static String[] columnHeaders = {"Discipline", "Analyst", "Suite No.", "Abund.Sch.", "Env.Sch.", "Comments",
                                             "Colour"};

    static final int COL_DISC = 0;
    static final int COL_ANALYST = 1;
    static final int COL_NUMBER = 2;
    static final int COL_ABUND = 3;
    static final int COL_ENV = 4;
    static final int COL_COMMENTS = 5;
    static final int COL_COLOUR = 6;

    private static int[] columnWidths = {30, 20, 20, 40, 30, 120, 8};

    public int getColumnCount()
    {
        return columnHeaders.length;
    }

    public int getRowCount()
    {
        if (hdrs == null)
            return 0;
        return hdrs.size();
    }

    public Object getValueAt(int row, int col)
    {
        if (hdrs == null)
            return "";

        AnalystHeader hdr = hdrs.get(row);
        // Any exception from a lookup is shown as its message in the cell instead of reaching the
        // table painting code.
        try {
            switch (col) {
            case COL_DISC:
                return hdr.getDiscipline().getAbr(true);
            case COL_ANALYST:
                return hdr.getAnalyst();
            case COL_NUMBER:
                // Concatenated with an empty string so the number is shown as text, matching the
                // String class reported for this column.
                return "" + hdr.getAnalyNumber();
            case COL_ABUND:
                // An ID of zero or less means no scheme is set. A positive ID with no matching
                // scheme in the service also gives an empty cell.
                if (hdr.getAbnSchID() > 0)
                    return db.getAbundanceSchemeService().findAbundanceScheme(hdr.getAbnSchID())
                        .map(AbundanceScheme::getName)
                        .orElse("");
                return "";
            case COL_ENV:
                if (hdr.getEnvSchID() > 0)
                    return db.getEnvScheme(hdr.getEnvSchID());
                return "";
            case COL_COMMENTS:
                return hdr.getComments();
            case COL_COLOUR:
                return hdr.getColour();
            }}
		catch (Exception e) {return e.getMessage();}
        return "";
    }

    /**
     * Only the colour column reports Color, which routes it to the ColourRenderer installed in
     * setupTable. Every other column is drawn as a String.
     */
    public Class getColumnClass(int c)
    {
        switch (c) {
        case COL_COLOUR:
            return Color.class;
        default:
            return String.class;
        }
    }

    void setupTable(JTable jTableAnalystHeader)
    {
        TableUtils.setTableHeaderBold(jTableAnalystHeader);

        // Header text and width are taken by view column index, which matches the model order only
        // while columns have not been reordered.
        for (int i=0; i < jTableAnalystHeader.getColumnCount(); i++) {
            jTableAnalystHeader.getColumnModel().getColumn(i).setHeaderValue(columnHeaders[i]);
            jTableAnalystHeader.getColumnModel().getColumn(i).setPreferredWidth(columnWidths[i]);
        }

        jTableAnalystHeader.setDefaultRenderer(Color.class, new ColourRenderer(true));
    }
}
