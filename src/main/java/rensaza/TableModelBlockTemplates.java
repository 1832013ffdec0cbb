/*
 * Lists template descriptions in an eight-column table, resolving project, well list and modifying
 * user IDs through the SBdb given to the constructor. Rows are replaced through setTemplates or
 * setBlockTemplates and trimmed through removeTemplate and removeAll, which match entries by name
 * and type.
 */
package rensaza;

import com.stratadata.util.ui.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import javax.swing.JTable;

import jsbchart.core.BlockTemplate;
import jsbchart.core.BlockTemplateParent;
import jsbchart.core.ChartTemplateBase;
import jsbchart.core.TemplateDescr;

import rensaza.table.DateRenderer;

import model3.SBdb;

public class TableModelBlockTemplates extends TableModelSB {
	private static final int COL_DESCR = 0;
	private static final int COL_TYPE = 1;
	private static final int COL_PROJECT = 2;
	private static final int COL_WELLIST = 3;
	private static final int COL_NMBRS = 4;
	private static final int COL_COMMENTS=5;
	private static final int COL_MODIFIED=6;
	private static final int COL_MODIFIER=7;
	private final SBdb sbdb;
	private List<TemplateDescr> templs;
	private static final String colNames[] = {"Name","Type","Project","Well List","Members","Comments","Modified","By"};
	private static final int[] colWidths = {80,14,20,20,15,30,20,5};
	
	public TableModelBlockTemplates(SBdb sbdb) {
		super();
		this.sbdb = sbdb;
	}

	@Override
	public int getRowCount() {
		if (templs == null)
			return 0;
		else
			return templs.size();
	}

	@Override
	public int getColumnCount() {
		return colNames.length;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		if (templs == null )
			return null;
		switch (columnIndex) {
		case COL_DESCR:
			return templs.get(rowIndex).getName();
		case COL_TYPE:
			// A template with a null type is shown as "Chart".
			return Objects.toString(templs.get(rowIndex).getType(),"Chart");
		case COL_PROJECT:
			try {
				int projID = templs.get(rowIndex).getProjID();
				// A project ID of zero or less is shown as "Global". A database error is printed
				// and leaves the cell null.
				if (projID <= 0)
					return "Global";
				else
					return sbdb.getProject(projID);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			return null;
		case COL_WELLIST:
			int wellListID = templs.get(rowIndex).getWellListID();
			// A well list ID of zero or less gives an empty cell instead of a lookup.
			if (wellListID > 0){
				return sbdb.getWellListService().getWellList(wellListID);
			}else{
				return "";
			}
		case COL_NMBRS:
			return templs.get(rowIndex).getnMbrs();
		case COL_COMMENTS:
			return templs.get(rowIndex).getComments();
		case COL_MODIFIED:
			return templs.get(rowIndex).getModified();
		case COL_MODIFIER:
			int userID = templs.get(rowIndex).getModifier();
			// A modifier ID of zero or less, or any lookup error, gives a null cell. Errors are
			// printed, not thrown.
			if (userID > 0 ){
				try {
					return sbdb.getUser(userID).getAbr();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return null;
		}
		return null;
	}
	
	@Override
	public String getPrefString() {
		return "TMSELTMPL";
	}

	@Override
	public String getPrefOrderString() {
		return "TOSELTMPL";
	}

	@Override
	public String getAutoResizeString() {
		return "TARSELTMPL";
	}

	@Override
	public int[] getDefaultColumnWidths() {
		return colWidths;
	}

	@Override
	public String[] getColumnTitles() {
		return colNames;
	}

	@Override
	public void setupTable(JTable table, SBdb sbdb) {
		init(table, sbdb);

		// Title of columns
		for (int i=0;i<colNames.length;i++)
			table.getColumnModel().getColumn(i).setHeaderValue(colNames[i]);

		
		TableUtils.setTableHeaderBold(table);
		// Column indices here are model indices and still match view positions, because
		// restoreColumnOrder runs afterwards.
		table.getColumnModel().getColumn(COL_MODIFIED).setCellRenderer(new DateRenderer());;
		
		 restoreColumnOrder(table);
	}
	
	@Override
	public Class<?> getColumnClass(int col) {
		Class c;
		switch (col) {
		case COL_NMBRS:
			c=Integer.class;
			break;
		case COL_MODIFIED:
			c=Date.class;
			break;
		default: 
			// Columns other than the member count and modified date use the class given by
			// TableModelSB.
			c= super.getColumnClass(col);
		}
		return c;
	}

	public List<TemplateDescr> getTemplates() {
		return templs;
	}

	public void setTemplates(List<TemplateDescr> templates ) {
		// Stores the caller's list itself, so later removals also change that list.
		this.templs = templates;
	}

	public void setBlockTemplates(List<BlockTemplate> templates ) {
		// Copies into a new ArrayList, leaving the caller's list untouched by removals.
		this.templs = new ArrayList<>(templates);
	}
	
	public void removeTemplate(ChartTemplateBase template) {
		if (this.templs!=null) {
			TemplateDescr toKill = null;
			for (TemplateDescr t : this.templs) {
				// Types are compared with ==, and when several entries match, only the last one
				// found is removed.
				if (t.getName().equals(template.getName()) && t.getType() == template.getType()) {
					toKill = t;
				}
			}
			
			if (toKill!=null) {
				this.templs.remove(toKill);
			}
		}
	}

	public void removeAll(Collection<BlockTemplateParent> templates) {
		if (this.templs!=null) {
			List<TemplateDescr> toKill = new LinkedList<>();
			// Unlike removeTemplate, every entry matching any given template by name and type is
			// collected, and all of them are removed together.
			for (BlockTemplateParent template : templates) {
				for (TemplateDescr t : this.templs) {
					if (t.getName().equals(template.getName()) && t.getType() == template.getType()) {
						toKill.add(t);
					}
				}
			}
			if (toKill!=null) {
				this.templs.removeAll(toKill);
			}
		}
	}


}
