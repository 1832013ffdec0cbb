/*
 * Supplies a Swing table model over a list of panel templates, with one row per template. The
 * columns are name, type, project, comments, modification date, modifier and usage count.
 * setTemplates replaces the list, and getValueAt reads each cell from the template. Project names
 * and modifier abbreviations are looked up in the database, and usage counts come from the chart
 * manager. setupTable applies the column titles, widths and renderers to a table built on this
 * model.
 */
package rensaza;

import java.util.Date;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import jsbchart.core.ChartManager;
import jsbchart.core.PanelTemplate;

import rensaza.table.DateRenderer;
import rensaza.table.PanelTypeRenderer;
import rensaza.table.RestrictableRenderer;

import model3.SBdb;

import util.SB;

class TableModelPanelTemplates extends AbstractTableModel{
	private final SBdb sbdb;
	private final ChartManager chartManager;
	private static final int COL_DESCR=0;
	private static final int COL_TYPE=1;
	private static final int COL_PROJECT=2;
	private static final int COL_COMMENTS=3;
	private static final int COL_MODIFIED=4;
	private static final int COL_MODIFIER=5;
	private static final int COL_USAGES=6;
	private static final String[] colNames = {"Name", "Type", "Project", "Comments", "Modified", "By", "Usages"};
	private static final int[] colWidths = {50,40,20,30,20,5,5};

	private List<PanelTemplate> templs;
	
	/**
	 * The list is kept by reference, and every template's usage count is reset when it is
	 * installed.
	 */
	void setTemplates(List<PanelTemplate> templs) {
		this.templs = templs;
		for(PanelTemplate t :templs) {
			t.resetNusages();
		}
	}
	
	List<PanelTemplate> getTemplates() { return templs; }

	TableModelPanelTemplates(SBdb sbdb, ChartManager chartManager) {
		this.sbdb=sbdb;
		this.chartManager = chartManager;
	}
	@Override
	public int getRowCount() {
		// Until setTemplates is called the list is null, so the table shows no rows and every cell
		// is null.
		if(templs==null) return 0;
		return templs.size();
	}

	@Override
	public int getColumnCount() {
		return colNames.length;
	}
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		if(templs==null) return null;
		switch(columnIndex) {
		case COL_DESCR:
			return templs.get(rowIndex);
		case COL_COMMENTS:
			return templs.get(rowIndex).getComments();
		case COL_TYPE: 
			return templs.get(rowIndex).getType();
		case COL_MODIFIED:
			return templs.get(rowIndex).getModified();
		case COL_PROJECT:
			// A project ID of zero or below is shown as "Global" without a database lookup. A
			// failed lookup prints the trace and leaves the cell null.
			try {
				int projID = templs.get(rowIndex).getProjID();
				if( projID<=0) return "Global";
				return sbdb.getProject(projID); 
			} catch (Exception e) { e.printStackTrace(); return null;}
		case COL_MODIFIER:
			int userID = templs.get(rowIndex).getModifier();
			// Only positive user IDs are looked up, and the cell then shows that user's
			// abbreviation. An ID of zero or below, or a failed lookup, gives a null cell.
			if (userID>0) {
				try {
					return sbdb.getUser(userID).getAbr();
				}catch (Exception e) {
					return null;
				}
			}
			else {
				return null;
			}
		case COL_USAGES:
			try {
			 return templs.get(rowIndex).getNusages(chartManager);}
			catch(Exception e) {
				e.printStackTrace();
				return null;
			}

		}
		return null;
	}
	
	/**
	 * Date and Integer let the table render the Modified and Usages columns by value. Every other
	 * column falls back to the superclass, which gives Object.
	 */
	public Class<?> getColumnClass(int col) {
		switch (col) {
		case COL_MODIFIED: return java.util.Date.class;
		case COL_USAGES: return Integer.class;
		
		}
		return super.getColumnClass(col);
	}
	void setupTable(JTable table) {
		// colNames and colWidths are parallel arrays indexed by the COL_ constants, so a new
		// column needs an entry in both.
		for(int i=0; i<colNames.length;i++) {
			 table.getColumnModel().
			 getColumn(i).setHeaderValue(colNames[i]);
			 table.getColumnModel().getColumn(i).setPreferredWidth(colWidths[i]);
		}
		SB.setTableHeaderBold(table);
		
		table.getColumnModel().getColumn(TableModelPanelTemplates.COL_MODIFIED).setCellRenderer(new DateRenderer());
		table.getColumnModel().getColumn(TableModelPanelTemplates.COL_DESCR).setCellRenderer(new RestrictableRenderer());
		table.getColumnModel().getColumn(TableModelPanelTemplates.COL_TYPE).setCellRenderer(new PanelTypeRenderer());
		
	}
}
