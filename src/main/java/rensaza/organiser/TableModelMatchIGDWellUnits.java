/*
 * Builds, from a workspace's wells, one table row per distinct interval unit name found in the
 * zones of a given scheme, with its occurrence count and linked database unit and scheme. init
 * walks each well, each of its interps and each interp's zone list for the scheme, passing every
 * non-blank upper and lower term to buildMapEntry, which merges them in a map keyed by term. The
 * map values are then sorted into data, which stays null until init succeeds, so the table reports
 * zero rows before that. setUpTable applies the titles, widths and arrow renderer for these
 * columns.
 */
package rensaza.organiser;

import com.stratadata.util.ui.table.TableUtils;

import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

import rensaza.table.ArrowCellRenderer;

import model3.IGDIntervalZone;
import model3.IGDScheme;
import model3.IGDUnit;
import model3.SBdb;
import model3.Well;
import model3.WellInterp;

import util.exception.StackError;

/**
 * Lightweight holder of well unit name matches to IGD, for display in a table.
 */
class TableModelMatchIGDWellUnits extends AbstractTableModel {
    static final int COL_WS_NAME = 0;
    static final int COL_WS_UNIT = 1;
    static final int COL_WS_OCCS = 2;
    static final int COL_ARROW = 3;
    static final int COL_HOST_SCHEME = 4;
    static final int COL_HOST_UNIT = 5;
    static final String[] colTitles = { "Interval name", "Workspace Unit",
    		"No. Occs.", "", "Database Scheme", "Database Unit"};
    static final int[] colWidths = { 80, 20, 40, 20, 50, 80 };
    List<IGDWellUnits> data;

    
	@Override
	public int getRowCount() {
		return data == null ? 0 : data.size();
	}
	
	@Override
	public int getColumnCount() {
		return colTitles.length;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		if(data == null)
			return "";
		IGDWellUnits row = data.get(rowIndex);
		if(row == null)
			return "";
		try {
			switch(columnIndex) {
			case COL_WS_NAME: return row.wsUnitName;
			case COL_WS_UNIT: return row.wsUnit;
			case COL_WS_OCCS: return row.nOccs;
			// True only when the workspace unit has a database link; getColumnClass reports
			// Boolean here so the renderer set in setUpTable draws it.
			case COL_ARROW: return row.dbUnit != null;
			case COL_HOST_SCHEME: return row.dbScheme;
			case COL_HOST_UNIT: return row.dbUnit;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}
		return "";
	}

	@Override
	public Class getColumnClass(int c) {
		switch(c) {
		case COL_WS_UNIT:
		case COL_HOST_UNIT: return IGDUnit.class;
		case COL_WS_OCCS: return Integer.class;
		case COL_ARROW: return Boolean.class;
		case COL_HOST_SCHEME: return IGDScheme.class;
		default: return String.class;
		}
	}
	
	@Override
    public boolean isCellEditable(int row, int col) {
		switch(col) {
		// Every case falls through to false, so no cell is editable.
		case COL_WS_NAME: case COL_WS_UNIT: case COL_WS_OCCS:	case COL_ARROW:	case COL_HOST_SCHEME:	case COL_HOST_UNIT:	default: return false;
		}
	}
	
    void setUpTable(JTable table) {
    	TableUtils.setTableHeaderBold(table);
        TableColumnModel columnModel = table.getTableHeader().getColumnModel();
        // Titles and widths are indexed by column position, so the header must not hold more than
        // six columns.
        for(int i = 0; i < columnModel.getColumnCount(); i++) {
            columnModel.getColumn(i).setHeaderValue(colTitles[i]);
        	columnModel.getColumn(i).setPreferredWidth(colWidths[i]);
        }
        // Caps the arrow column at its preferred width so it stays narrow when the table widens.
        columnModel.getColumn(COL_ARROW).setMaxWidth(colWidths[COL_ARROW]);
        
        //Render arrow column
        table.setDefaultRenderer(Boolean.class, new ArrowCellRenderer());
        
        // With reordering off, view positions keep matching the COL_ constants used above.
        table.getTableHeader().setReorderingAllowed(false);
    }
    
    void init(SBdb ws, IGDScheme scheme) {
		HashMap<String, IGDWellUnits> map = new HashMap<>();
		try {
			Iterator<Well> it = ws.getWellIterator();
			//Go through wells
			while(it.hasNext()) {
				Well well = it.next();
				Iterator<WellInterp> iit = well.getInterpIterator();
				//Go through interps
				while(iit.hasNext()) {
					WellInterp interp = iit.next();
					List<IGDIntervalZone> zones = interp.getIGDList(scheme.getIGDType(), scheme.getID());
					for(IGDIntervalZone zone : zones) { //go through interp zones looking for those from main scheme
						String term;
						//get upper
						term = zone.getUppInf();
						// Null or blank terms are skipped so they never form a row.
						if(term != null && !term.isBlank()) {
							buildMapEntry(map, scheme, term, zone.getUppUnit(false));
						}
						//get lower
						term = zone.getLowInf();
						if(term != null && !term.isBlank()) {
							buildMapEntry(map, scheme, term, zone.getLowUnit(false));
						}
					}
				}
			}
			//Sort list
			data = new LinkedList<>(map.values());
			// Order follows the natural ordering of IGDWellUnits.
			Collections.sort(data);
			
		} catch(SQLException sql) {
			// On failure data is left unchanged, so a first failed call leaves the table empty.
			StackError.showStackError("SQL Error checking matches", sql);
		} catch(RuntimeException re) {
			StackError.showStackError("", re);
		}
    }
    
    private void buildMapEntry(HashMap<String, IGDWellUnits> map, IGDScheme scheme, String term, IGDUnit unit) {
		// Only the first occurrence of a term sets the units; later ones only add to the count, so
		// a term that is the upper name of one zone and the lower name of another ends with nOccs
		// 2.
		if(map.containsKey(term)) {
			map.get(term).nOccs++;
		} else {
			IGDWellUnits u = new IGDWellUnits();
			u.wsUnitName = term;
			u.nOccs = 1;
			u.wsUnit = unit;
			//get database unit from export unit - these should be linked but just in case
			if(unit != null && unit.getLink() != null)
				u.dbUnit = unit.getLink();
			//also get database scheme
			if(scheme.getLink() != null)
				u.dbScheme = scheme.getLink();
			map.put(term, u);
		}
    }
}
