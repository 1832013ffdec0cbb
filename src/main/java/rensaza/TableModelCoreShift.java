package rensaza;

import com.stratadata.model3.well.CoreShift;
import com.stratadata.model3.well.CoreShiftDepth;
import com.stratadata.util.depth.DepthUnits;
import com.stratadata.util.depth.DepthUtils;

import java.sql.SQLException;

import javax.swing.table.AbstractTableModel;

import model3.Well;

import util.SB;

/**
 * Table model used to display core shift data in SBugs
 */
class TableModelCoreShift extends AbstractTableModel {

    /** Preferred depth units */
    DepthUnits units;

    /** Core shifts shown in table */
    CoreShift coreshift=null;
    
    /**
     * Supplies core numbers and section type for the depth conversion; it is set by load().
     */
    Well well;

    /** Column titles */
    static String[] titles={"Number", "Depth", "Shift"};

    static final int COL_NUMBER=0;
    static final int COL_DEPTH=1;
    static final int COL_SHIFT=2;
    static int[] widths={20,30,20};

    /**
    Return number of colunms
    @return Number or columns in the table
     */
    public int getColumnCount()
    {
        return titles.length;
    }

    /**
    Returns # rows in table model
    @return Number of rows
     */
    public int getRowCount()
    {
        if(coreshift==null) return 0; // jtable calls this at
                                // startup before load() fills in
                                // the data
        return coreshift.size();
    }

    /**
    Returns formatted value for a cell in the table
    @param row Row for cell
    @param col Column for cell
    @return Returns value for cell formatted and converted to preferred units
     */
    public Object getValueAt(int row, int col)
    {
        // Depths and shifts are stored in metres and converted to the display units, shown with
        // two decimals.
        CoreShiftDepth core=coreshift.get(row);
        switch(col) {
        case COL_NUMBER:
            return well.getCoreNumber(core.getDepth());
        case COL_DEPTH:
            return SB.floatString(DepthUtils.convFromM(core.getDepth(), units,well.getSectionType()), 2);
        case COL_SHIFT:
            return SB.floatString(DepthUtils.convFromM(core.getShift(), units), 2);
        default: return "";
        }
    } // getValueAt()

    public boolean isCellEditable(int row, int col)
    {
        switch(col) {
        case COL_NUMBER:
            return false;
        default:
            return true;
        }
    }

    /**
    Updates the core shift when a cell is edited
    @param obj The new value
    @param row Row being edited
    @param col Col being edited
     */
    public void setValueAt(Object obj, int row, int col)
    {
		try {
			switch(col) {
			case COL_DEPTH:{
                // Editors may pass text; it is parsed before converting back to metres. Text that
                // cannot be parsed is ignored and the cell keeps its old value.
                if (obj.getClass().getName().contains("String"))
                    obj = Double.parseDouble((String)obj);
				coreshift.get(row).setDepth(DepthUtils.convToM(((Double)obj).doubleValue(), units,well.getSectionType()));
				break;
			}
			case COL_SHIFT:{
                if (obj.getClass().getName().contains("String"))
                    obj = Float.parseFloat((String)obj);
				coreshift.get(row).setShift(DepthUtils.convToM(((Float)obj).floatValue(), units));
				break;
			}
			}
		} catch (java.lang.NumberFormatException e) { }
    } // setValueAt()

    /**
    Returns class for input column - this is used to set up the appropriate input formatter in the cell renderers
    @param c Column number
    @return Class for the column
     */
    public Class getColumnClass(int c)
    {
        switch(c) {
        case COL_DEPTH:
            // Every column reports String, which matches the formatted strings that getValueAt
            // returns.
            return String.class;
        case COL_SHIFT:
            return String.class;
        default:
            return String.class;
        }
    }

    /**
    Loads core shift data from a well into the table
    @param well Well to load
    @param units Depth units to display
     */
    public void load(Well well, char units) throws SQLException
    {
    	this.well = well;
        // The well's core shift object is used directly, so edits here change it in place.
        coreshift=well.getCoreShiftObj();
        this.units=DepthUnits.getUnits(units);
    } // load()

}
