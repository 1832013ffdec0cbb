package rensaza;

import com.stratadata.model3.well.SectionType;
import com.stratadata.util.depth.DepthUnits;
import com.stratadata.util.depth.DepthUtils;

import java.util.Date;
import java.util.List;

import javax.swing.JTable;

import rensaza.table.DepthRenderer;

import model3.Intcom;
import model3.SBdb;

/** <p>Title: IntervalCommentsTableModel.java</p>
 * <p>Description: TableModel for interval comments table. </p>
 *
 */
public class IntervalCommentsTableModel extends TableModelSB {

    private DepthUnits units = DepthUnits.M;
    private SectionType type = SectionType.WELL;

    // Columns
    static String[] columnTitles = new String[] {
        "Top Depth",
        "Base Depth",
        "Comment",
        "Mod. By",
        "Modified"
    };
    /**
     * Default widths, one per title, in the same column order as columnTitles.
     */
    private static final int[] defaultColumnWidths = new int[] {
        30, 30, 200, 30, 30
    };
    static final int COL_TOP = 0;
    static final int COL_BASE = 1;
    static final int COL_TEXT = 2;
    static final int COL_MODIFIER = 3;
    static final int COL_MODIFIED = 4;

    // The data
    List<Intcom> comments = null;

    /** Returns the number of columns.
     */
    @Override
    public int getColumnCount() {
        return columnTitles.length;
    }

    /** getValueAt is called whenever the UI needs new data from the Model.
     */
    @Override
    public Object getValueAt(int row, int col) {
        // Rows past the end return null rather than throwing, for example after the list shrinks
        // before the view refreshes.
        if(comments == null || row > comments.size()-1)
            return null;
        final Intcom intcom = comments.get(row);
        switch (col) {
            case COL_TOP:
                // Depths are held in metres and converted for display using the current units and
                // section type.
                return DepthUtils.convFromM(intcom.getTopDepth(), units, type);
            case COL_BASE:
                return DepthUtils.convFromM(intcom.getBaseDepth(), units, type);
            case COL_TEXT:
                return intcom.getComments();
            case COL_MODIFIER:
                // A failure building the modifier string is shown as the exception's message in
                // the cell instead of propagating.
                try {
                    return intcom.getModifierString();
                } catch (Exception ex) {
                    return ex.getMessage();
                }
            case COL_MODIFIED:
                return intcom.getModified();
            default:
                // Unknown columns render an empty string.
                return "";
        }
    }

    /** Returns the number of rows for the view.
     */
    @Override
    public int getRowCount() {
        if(comments == null)
            return 0;
        return comments.size();
    }

    @Override
    public Class getColumnClass(int col) {
        switch(col) {
        // Double and Date column classes let the sorter and renderers treat these columns as
        // numbers and dates rather than text.
        case COL_TOP: case COL_BASE:
            return Double.class;
        case COL_MODIFIED:
            return Date.class;
        default:
            return String.class;
        }
    }

    /** Get a string for the id for the table, used to setup autoresize of columns.
     */
    @Override
    public String getPrefString() {
        return "TMINTCOM";
    }
    @Override
    public final String getAutoResizeString() {
        return "TARINTCOM";
    }
    @Override
    public String getPrefOrderString() {
        return "TOINTCOM";
    }
    /** Returns an array with the titles for the columns.
     */
    @Override
    public String[] getColumnTitles() {
        return columnTitles;
    }

    /** Returns the defalt column widths.
     */
    @Override
    public int[] getDefaultColumnWidths() {
        return defaultColumnWidths;
    }


    /** Initialize the commonly-used setup aspects of a table.
     */
    @Override
    public void setupTable(JTable table, SBdb sbdb) {
        init(table, sbdb);

        // Renderers
        table.getColumnModel().getColumn(COL_TOP).setCellRenderer(new DepthRenderer());
        table.getColumnModel().getColumn(COL_BASE).setCellRenderer(new DepthRenderer());

        // Restore the saved column order
        restoreColumnOrder(table);
    }

    @Override
    void setUnits(char units) {
        // Only the stored units change; callers fire the table refresh themselves.
        this.units = DepthUnits.getUnits(units);
    }
    
    void setWellType(char wellType) {
        this.type = SectionType.getSectionType(wellType);
    }
}
