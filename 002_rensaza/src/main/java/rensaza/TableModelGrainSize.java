/*
 * Adapts a GrainSizeList to a two-column Swing table of depth and grain size, converting depths
 * from metres into the units held in the units field for display and back into metres on edit.
 * Edits write straight into the GrainSizeDepth objects held by the list and mark the list dirty.
 * setupTable gives a JTable bold headers, the column titles and a depth renderer on the first
 * column.
 */
package rensaza;

import com.stratadata.util.depth.DepthUnits;
import com.stratadata.util.depth.DepthUtils;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import rensaza.table.DepthRenderer;

import model3.GrainSizeDepth;
import model3.GrainSizeList;

import util.SB;

/**
 * Table model used to display grain size data
 */
class TableModelGrainSize extends AbstractTableModel {
    
    /**
     * Null until a list is assigned, and getRowCount reports zero rows while it stays null.
     */
    GrainSizeList grainSize = null;
    DepthUnits units;

    final String[] colTitles ={"Depth","Grain size"};
    final int COL_DEPTH = 0;
    final int COL_GRAINSIZE = 1;

    public int getColumnCount() {
        return colTitles.length;
    }

    public int getRowCount() {
        if(grainSize==null) return 0; 
        return grainSize.size();
    }

    public void setSize(int i) {
        
    }

    public Object getValueAt(int row, int col) {
        GrainSizeDepth gsDepth = (GrainSizeDepth)grainSize.get(row);
        if (gsDepth == null) return "";
            
        switch (col) {
        case COL_DEPTH:
            // The stored depth is in metres and is converted into units here, so the value shown
            // depends on the units currently set.
            return DepthUtils.convFromM(gsDepth.getDepth(),units);
        case COL_GRAINSIZE:
            return new Float(gsDepth.getGrainSize());
        default:
            return "";
        }
    }

    public void setValueAt(Object obj, int row, int col) {
        
        GrainSizeDepth gsDepth = (GrainSizeDepth)grainSize.get(row);
        if (gsDepth == null) return;
        
        switch(col) {
        case COL_DEPTH:
            // A null edit resets the depth to 0. Any other value is parsed from its text form and
            // converted back to metres, so the list keeps metres whatever units are shown. Text
            // that is not a number throws NumberFormatException out of this method.
            if (obj==null) {
                gsDepth.setDepth(0.0);
            } else {
                gsDepth.setDepth(DepthUtils.convToM(Double.parseDouble(obj.toString()),units));
            }
            grainSize.setDirty();
            break;
        case COL_GRAINSIZE:
            if (obj==null) {
                gsDepth.setGrainSize(0.0f);
            } else {
                // The cast to Float matches the Float class that getColumnClass reports for this
                // column.
                gsDepth.setGrainSize(((Float)obj).floatValue());
            }
            grainSize.setDirty();
            break;
        }
        
    }
    
    public boolean isCellEditable(int row,int col) {
        
        if (col == COL_GRAINSIZE) {
            return true;
        } else if (col == COL_DEPTH) {
            return true;
        } else {
            return false;
        }
    }
    
    public Class getColumnClass(int c)
    {
        switch(c) {
        case COL_GRAINSIZE:
            return Float.class;
        case COL_DEPTH:
            return Double.class;
        default:
            return String.class;
        }
    }
    
    void setupTable(JTable jTable) {
    	SB.setTableHeaderBold(jTable);
        for (int i=0; i<getColumnCount();i++)
            jTable.getColumnModel().getColumn(i).setHeaderValue(colTitles[i]);
        // Column 0 is COL_DEPTH, the only column given a custom renderer.
        jTable.getColumnModel().getColumn(0).setCellRenderer(new DepthRenderer(3));
    }
    
}
