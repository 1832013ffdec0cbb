/*
 * Edits a list of depth and grain-size pairs in a two-column table. Depths are stored in metres in
 * GrainSizeList and converted to and from the units character on every read and write. Each edit
 * marks the list dirty.
 */
package rensaza;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import rensaza.table.DepthRenderer;

import model3.GrainSizeDepth;
import model3.GrainSizeList;

import com.stratadata.util.depth.DepthUtils;
import util.SB;

@SuppressWarnings("serial")
class TableModelGrainSize extends AbstractTableModel {

    GrainSizeList grainSize = null;
    /**
     * Unit code handed to DepthUtils in both directions, so it must be set before rows are shown.
     */
    char units;
    final String[] colTitles =
        {"Depth", "Grain size"};

    final int COL_DEPTH = 0;
    final int COL_GRAINSIZE = 1;
    @Override
    public int getColumnCount() {
        return colTitles.length;
    }

    public int getRowCount() {
        if (grainSize == null) {
            return 0;
        }
        return grainSize.size();
    }

    public void setSize(int i) {
    }

    public Object getValueAt(int row, int col) {
        GrainSizeDepth gsDepth = grainSize.get(row);
        // A null entry shows as blank cells and ignores edits.
        if (gsDepth == null) {
            return "";
        }

        switch (col) {
            case COL_DEPTH:
                return DepthUtils.convFromM(gsDepth.getDepth(), units);
            case COL_GRAINSIZE:
                return new Float(gsDepth.getGrainSize());
            default:
                return "";
        }
    }

    public void setValueAt(Object obj, int row, int col) {
        GrainSizeDepth gsDepth = grainSize.get(row);
        if (gsDepth == null) {
            return;
        }
        switch (col) {
            case COL_DEPTH:
                if (obj == null) {
                    gsDepth.setDepth(0);
                } else {
                    // The edited text is parsed as a double in display units and stored back in
                    // metres; text that is not a number makes parseDouble throw.
                    gsDepth.setDepth(DepthUtils.convToM(
                            Double.parseDouble(obj.toString()), units));
                }
                grainSize.setDirty();
                break;
            case COL_GRAINSIZE:
                if (obj == null) {
                    gsDepth.setGrainSize(0);
                } else {
                    // The cast relies on getColumnClass reporting Float for this column, so the
                    // table's editor hands back a Float.
                    gsDepth.setGrainSize(((Float) obj).floatValue());
                }
                grainSize.setDirty();
                break;
        }
    }

    public boolean isCellEditable(int row, int col) {
        if (col == COL_GRAINSIZE) {
            return true;
        }
        if (col == COL_DEPTH) {
            return true;
        }
        return false;
    }

    /**
     * Reporting Double and Float makes JTable use its numeric editors and renderers for depth and
     * grain size.
     */
    public Class getColumnClass(int c) {

        switch (c) {
            case 0:
                return Double.class;
            case 1:
                return Float.class;
        }
        return String.class;
    }

    void setupTable(JTable jTable) {


        SB.setTableHeaderBold(jTable);

        for (int i = 0; i < getColumnCount(); i++) {
            // The model does not override getColumnName, so without this loop the headers would
            // show the AbstractTableModel defaults A and B.
            jTable.getColumnModel().getColumn(i).setHeaderValue(colTitles[i]);
        }

        // Set cell renderers
        jTable.getColumnModel().getColumn(COL_DEPTH).setCellRenderer(new DepthRenderer(3));
    }
}
