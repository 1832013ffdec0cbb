/*
 * Backs a Swing table matching the surfaces of a workspace sequence scheme (donor) to surfaces of
 * its linked scheme (host). setSurfaces must run first: it records the scheme, gathers the scheme
 * surfaces picked in any well interpretation, and counts their picks. linkSurfaces then assigns
 * hosts by name, and the user can change a host through the combo editor that setUpTable installs
 * on the host name column; each edit refreshes the scheme status and notifies its observers.
 */
package rensaza;

import com.stratadata.util.ui.table.TableUtils;

import java.util.Iterator;

import model3.IGDScheme;
import model3.IGDUnitBase;
import model3.SBdb;
import model3.Surface;
import model3.Well;
import model3.WellInterp;

public class TableModelMatchIGDSurfaces extends javax.swing.table.AbstractTableModel {
	
	static final int COL_DONOR_NAME = 0;
	static final int COL_DONOR_TYPE = 1;
	static final int COL_DONOR_AGE = 2;
	static final int COL_DONOR_OCCS = 3;
	static final int COL_ARROW = 4;
	static final int COL_HOST_NAME = 5;
	static final int COL_HOST_TYPE = 6;
	static final int COL_HOST_AGE = 7;

	/**
	 * Titles and widths are indexed by the column constants and must keep eight entries in that
	 * order.
	 */
	String[] colTitles = {"Surface", "Type", "Age", "Occs", "", "Surface", "Type", "Age"};
	int[] colWidths = {100, 30, 30, 10, 20, 100, 30, 30};
		
	char units = 'M';
	IGDScheme wsScheme = null;
	/**
	 * Rows of the table, each a distinct picked surface in order of first pick; replaced, not
	 * cleared, by setSurfaces.
	 */
	java.util.LinkedList<Surface> surfaces = new java.util.LinkedList<Surface>();

	public TableModelMatchIGDSurfaces() {

	}

	public int getRowCount() {

		return surfaces.size();
	}

	public int getColumnCount() {

		return colTitles.length;
	}
	
	/**
	 * Donor cells carry the surface status for the status renderer, while host cells come from the
	 * surface's current link and are null when it has none. Any failure is printed and its message
	 * shown as the cell text.
	 */
	public Object getValueAt(int rowIndex, int columnIndex) {

		Surface surface = surfaces.get(rowIndex);
		
		try {
			switch (columnIndex) {
				case COL_DONOR_NAME:
					return new util.status.StringStatus(surface.getName(), surface.getStatus());
				case COL_DONOR_TYPE:
					return new util.status.StringStatus(surface.getTypeString(), surface.getStatus());
				case COL_DONOR_AGE:
					return new util.status.DoubleStatus(surface.getAge(), surface.getStatus());
				case COL_DONOR_OCCS:
					return surface.getNoccs(false);
				case COL_ARROW:
					// The value comes from TableModelSB's linked or unlinked constant, chosen by
					// whether a host link exists.
					return (surface.getLink() != null) ? TableModelSB.linked : TableModelSB.unlinked;
				case COL_HOST_NAME:
					// The linked Surface object itself is returned, so the combo renderer and
					// editor work with Surface values, not names.
					return (surface.getLink() != null) ? 
						surface.getLink() : null;
				case COL_HOST_TYPE:
					return (surface.getLink() != null) ? surface.getLink().getTypeString() : null;
				case COL_HOST_AGE:
					return (surface.getLink() != null) ? surface.getLink().getAge() : null;
				default:
					return "";
			}
		} catch (Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}
	}

	public Class getColumnClass(int c) {

		switch (c) {
			case COL_DONOR_NAME:
			case COL_DONOR_TYPE:
				return util.status.StringStatus.class;
			case COL_DONOR_AGE:
				return util.status.DoubleStatus.class;
			case COL_DONOR_OCCS:
				return Integer.class;
			case COL_ARROW:
				return Boolean.class;
			case COL_HOST_NAME:
				return model3.Surface.class;
			case COL_HOST_TYPE:
				return String.class;
			case COL_HOST_AGE:
				return Double.class;
			default:
				return String.class;
		}
	}

	public boolean isCellEditable(int row, int col) {

		switch (col) {									
			case COL_HOST_NAME:
				return true;

			default:
				return false;
		}
	}

	/**
	 * Links the row's surface to the combo selection, then refreshes and notifies the scheme
	 * stored by setSurfaces, so that method must have run first. Errors are printed, not raised.
	 */
	public void setValueAt(Object obj, int row, int col) {

		switch (col) {									
			case COL_HOST_NAME:
				try {
					Surface selected = surfaces.get(row);
					Surface surface = Surface.class.cast(obj);
					selected.setLink(surface);
					wsScheme.updateStatus();
					wsScheme.notifyObservers();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			default:
		}
	}

	/**
	 * Titles and widths come from this model rather than the table's defaults. The combo is
	 * installed as the host name editor and must not be null. Reordering is disabled so view
	 * columns keep matching the model constants.
	 */
	void setUpTable(javax.swing.JTable table, javax.swing.JComboBox combo) {
		
		TableUtils.setTableHeaderBold(table);

		javax.swing.table.TableColumnModel columnModel = table.getTableHeader().getColumnModel();

		for (int i = 0; i < columnModel.getColumnCount(); i++) {
			columnModel.getColumn(i).setHeaderValue(colTitles[i]);
			columnModel.getColumn(i).setPreferredWidth(colWidths[i]);
		}

		columnModel.getColumn(COL_ARROW).setMaxWidth(colWidths[COL_ARROW]);

		columnModel.getColumn(COL_HOST_NAME).setCellEditor(
			new javax.swing.DefaultCellEditor(combo));
		columnModel.getColumn(COL_HOST_NAME).setCellRenderer(
			new rensaza.table.ComboRenderer());

		table.setDefaultRenderer(util.status.StringStatus.class, new util.status.SbugsStatusRenderer());
		table.setDefaultRenderer(util.status.DoubleStatus.class, new util.status.SbugsStatusRenderer());
		table.setDefaultRenderer(Boolean.class, new rensaza.table.ArrowCellRenderer());

		table.getTableHeader().setReorderingAllowed(false);
	}
	
	/**
	 * Only type 10 schemes are accepted. Each surface's pick count is reset, and then every pick
	 * in every well interpretation adds one to its surface, provided the surface belongs to the
	 * scheme.
	 */
	void setSurfaces(IGDScheme scheme, SBdb ws) throws util.SBException, java.sql.SQLException {
		
		if (scheme == null)
			throw new util.SBException("No workspace scheme available for this data type");
		int igdType = scheme.getIGDType();
		if (igdType != 10)
			throw new util.SBException("IGD type not sequence in TableModelMatchSurfaces.setSurfaces");
		wsScheme = scheme;
		
		surfaces = new java.util.LinkedList<Surface>();
		
		for (Surface surface: scheme.getSurfaces())
			surface.setNoccs(0); // Reset occs counter
			
		Iterator<Well> it = ws.getWellIterator();
		while (it.hasNext()) {
			Well well = it.next();
			Iterator<WellInterp> iit = well.getInterpIterator();
			while (iit.hasNext()) {
				WellInterp interp = iit.next();
				java.util.List<model3.SQPick> picks = interp.getSQPicks();
				for (model3.SQPick pick: picks) {
					Surface s = pick.getSurface();
					// Picks of surfaces from other schemes are ignored, both for counting and for
					// the row list.
					if (scheme.getSurfaces().contains(s)) {
						s.setNoccs(s.getNoccs(false)+1);
						if (!surfaces.contains(s)) {
							surfaces.add(s);
						}
					}
				}
			}
		}
		scheme.updateStatus();
	}
	
	/**
	 * Does nothing unless the scheme has a linked scheme. Units are relinked first, then each row
	 * surface is given a host by name lookup and the scheme status is refreshed. The parameter
	 * hides the field of the same name.
	 */
	void linkSurfaces(IGDScheme wsScheme) throws java.sql.SQLException, util.SBException {
		
		if (wsScheme.getLink() == null) 
			return;

		// A unit is relinked by name when it has no link, when its link points to a scheme other
		// than the linked one, or when the linked unit no longer exists there; units with a valid
		// link are kept.
		for (IGDUnitBase unit: wsScheme.getUnitBases()) {
			if (unit.getLink() == null ||
				unit.getLink().getSchID() != wsScheme.getLink().getID() ||
				(wsScheme.getLink().findUnitBase(unit.getLink().getUnitID()) == null))
				unit.setLink(wsScheme.getLink().findUnitBase(unit.getName()), null);
		}

		// Matching tries name and type, then name and type with underscores turned into spaces
		// (for example "Top_A" becomes "Top A"), then name alone. A name-only match also copies
		// the host's type onto the donor surface, and a surface with no match ends up with a null
		// link.
		for (Surface surface: surfaces) {
			String surfaceName = surface.getName();
			Surface dbSurface = wsScheme.getLink().getSurface(surfaceName, surface.getType());
			if (dbSurface == null && surfaceName.contains("_"))
				dbSurface = wsScheme.getLink().getSurface(surfaceName.replace("_", " "), surface.getType());
			if (dbSurface == null) {
				dbSurface = wsScheme.getLink().getSurface(surfaceName);
				if (dbSurface != null && dbSurface.getType() != surface.getType())
					surface.setType(dbSurface.getType());
			}
				
			surface.setLink(dbSurface);
		}
		wsScheme.updateStatus();
	}
}
