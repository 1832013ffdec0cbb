/*
 * Presents Fault interpretation items as a four-column Swing table of sample, boundary type, label
 * and throw, with one row per item from the inherited list viewer. setupTable binds the model to a
 * JTable, puts the top-sample renderer on the sample column and a depth renderer on the throw
 * column, then restores the saved column order. Throw values are converted from metres into the
 * model's current depth units each time a cell is read.
 */
package rensaza.model2.wellinterp;

import com.stratadata.model3.scheme.Boundary;
import com.stratadata.util.depth.DepthUtils;

import javax.swing.JTable;

import rensaza.table.DepthRenderer;

import model3.Fault;
import model3.SBdb;
import model3.Sample;

public class FaultsTableModel extends InterpItemTableModel<Fault> {
    private static final String[] COL_TITLES = new String[]{"Sample", "Type", "Label", "Throw"};
    private static final int[] COL_WIDTHS = new int[]{30, 30, 30, 30};
    private static final int COL_SAMPLE = 0;
    private static final int COL_TYPE = 1;
    private static final int COL_LABEL = 2;
    private static final int COL_THROW = 3;
    private DepthRenderer depthRenderer;

    public FaultsTableModel() {
        super(Fault.class);
    }

    @Override
    public int getColumnCount() {
        return COL_TITLES.length;
    }

    @Override
    public Object getValueAt(int row, int col) {
        final Fault fault = getItem(row);
        switch (col) {
            case COL_SAMPLE:
                return fault.getSample();
            case COL_TYPE:
                return fault.getBnd();
            case COL_LABEL:
                return fault.getLabel();
            case COL_THROW:
                // Only fault boundaries carry a throw, so for any other boundary type the cell is
                // null and renders empty. The stored throw is in metres and is converted to
                // getUnits(), which starts as metres, so output changes only after setUnits picks
                // other units.
                return fault.getBnd().isFault() ? DepthUtils.convFromM(fault.getThrow(), getUnits()) : null;
            default:
                return "";
        }
    }

    @Override
    public Class getColumnClass(int col) {
        switch (col) {
            case COL_SAMPLE:
                return Sample.class;
            case COL_TYPE:
                return Boundary.class;
            case COL_THROW:
                return Double.class;
            default:
                return String.class;
        }
    }

    @Override
    public void setupTable(JTable jTableFaults, SBdb sbdb) {
        // initTopSampleRenderer throws IllegalStateException on a second call, so setupTable can
        // run only once for each model instance.
        init(jTableFaults, sbdb);
        jTableFaults.getColumnModel().getColumn(0).setCellRenderer(initTopSampleRenderer());
        depthRenderer = new DepthRenderer();
        jTableFaults.getColumnModel().getColumn(COL_THROW).setCellRenderer(depthRenderer);
        // Renderers are attached before the column order is restored, while each view position
        // still equals its model index, so they stay on the intended columns after any reordering.
        restoreColumnOrder(jTableFaults);
    }

    @Override
    public String[] getColumnTitles() {
        return COL_TITLES;
    }

    @Override
    public int[] getDefaultColumnWidths() {
        return COL_WIDTHS;
    }

    @Override
    public String getPrefString() {
        return "TMFAULTS";
    }

    @Override
    public String getPrefOrderString() {
        return "TOFAULTS";
    }

    @Override
    public final String getAutoResizeString() {
        return "TARFAULTS";
    }
}
