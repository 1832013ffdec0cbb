/*
 * Table model for editing a sample's lithology units, one row per unit, showing its description
 * and percentage. The list, lithdesc and lithPanel are assigned from outside. Each edit converts
 * the cell text, updates the unit and then refreshes the panel.
 */
package rensaza;

import java.util.List;

import javax.swing.table.AbstractTableModel;

import model3.Lithdesc;
import model3.SampleLithologyUnit;

class TableModelSampleLithology extends AbstractTableModel {
	List<SampleLithologyUnit> liths=null;
	Lithdesc lithdesc=null;
	/**
	 * Shared by all instances and starts at 1000. Each successful description edit stores the
	 * chosen lithology's ID here.
	 */
	static int lastCode=1000; // default value 

	static final int COL_DESCR=0;
	static final String[] colTitles = { "Lithology", "%"};
	static final int[] colWidths = { 80, 20 };
	DialogSampleLithology.SampleLithologyPanel lithPanel = null;
	
	
	@Override
	public Object getValueAt(int row, int col) {
		if (liths==null) return "";
		SampleLithologyUnit lith = liths.get(row);
		switch (col) {
		case COL_DESCR:  return lith.getDescription().toString();
		case 1: return lith.getPercent();
		}
		return "";
	}
	
	@Override
    public void setValueAt(Object obj, int row, int col) {
        if (liths==null) return;
        SampleLithologyUnit lith = liths.get(row);
        try {
        switch (col) {
        // Typed text is matched to a lithology through lithdesc. A percent must parse as an
        // integer, such as "25". Any failure prints its trace and skips the panel refresh.
        case COL_DESCR:  lith.setDescription(lithdesc.getLithologyFromDescription(obj.toString()));
    					lastCode=lith.getDescription().getLithID();
        				break;
        case 1: lith.setPercent(Integer.parseInt(obj.toString())); break;
        default: break;
        }
        lithPanel.updateUI();
        } catch (Exception e ) {e.printStackTrace();}
    }
	
	@SuppressWarnings("unchecked")
	public Class getColumnClass(int row, int col) {
		switch(col ) {
		case COL_DESCR: return String.class;
		case 1: return Integer.class;
		}
		return Object.class;
	}
	
	/**
	 * Every cell can be edited.
	 */
	public boolean isCellEditable(int r, int c) {
		return true;
	}

	
    @Override
    public int getColumnCount() {
    	return colTitles.length;
    }
	
	@Override
	public int getRowCount() {
		if (liths==null) return 0;
		return liths.size();
	}

}
