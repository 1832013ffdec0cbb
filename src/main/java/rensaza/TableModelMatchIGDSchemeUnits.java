/*
 * Backs a Swing table that lines up the units of a workspace scheme (donor, left columns) with the
 * units they map to in a linked scheme (host, right columns). The model works in one of two
 * exclusive modes: initData fills a read-only MatchData of donor/host pairs, while setUnits builds
 * an editable list of the donor units actually used by well intervals, counting their occurrences,
 * with each unit's host taken from its own link. getValueAt, isCellEditable and setValueAt branch
 * on which mode is active. setUpTable installs the renderers and editor and hides or renames
 * columns by IGD type.
 */
package rensaza;

import com.stratadata.model3.scheme.Boundary;
import com.stratadata.util.ui.table.TableUtils;

import java.awt.Color;
import java.util.Iterator;
import java.util.List;

import model3.IGDIntervalZone;
import model3.IGDScheme;
import model3.IGDUnit;
import model3.IGDUnitBase;
import model3.LithostratUnit;
import model3.SBdb;
import model3.Well;
import model3.WellInterp;

import util.MatchData;

class TableModelMatchIGDSchemeUnits extends javax.swing.table.AbstractTableModel {
	
	/**
	 * Column indices: the donor block is 0–11, the arrow is 12 and the host block is 13–25. The
	 * same indices select entries in colTitles and colWidths, so all three must stay aligned at 26
	 * entries.
	 */
	static final int COL_DONOR_UNIT = 0;
	static final int COL_DONOR_HIER = 1;
	static final int COL_DONOR_TOP = 2;
	static final int COL_DONOR_TOP_REF = 3;
	static final int COL_DONOR_TOP_CONF = 4;
	static final int COL_DONOR_BASE = 5;
	static final int COL_DONOR_BASE_REF = 6;
	static final int COL_DONOR_BASE_CONF = 7;
	static final int COL_DONOR_ABR = 8;
	static final int COL_DONOR_LITH = 9;
	static final int COL_DONOR_COLOUR = 10;
	static final int COL_DONOR_COMMENTS = 11;
	static final int COL_ARROW = 12;
	static final int COL_HOST_UNIT = 13;
	static final int COL_HOST_HIER = 14;
	static final int COL_HOST_TOP = 15;
	static final int COL_HOST_TOP_REF = 16;
	static final int COL_HOST_TOP_CONF = 17;
	static final int COL_HOST_BASE = 18;
	static final int COL_HOST_BASE_REF = 19;
	static final int COL_HOST_BASE_CONF = 20;
	static final int COL_HOST_ABR = 21;
	static final int COL_HOST_LITH = 22;
	static final int COL_HOST_COLOUR = 23;
	static final int COL_HOST_COMMENTS = 24;
	static final int COL_HOST_OCCS = 25;

	final static String[] colTitles = {"Unit", "Hierarchy", "Youngest", "", "Confidence", "Oldest", "", "Confidence", "Abr.", 
		"Lithology", "Colour", "Comments", "", "Unit", "Hierarchy", "Youngest", "", "Confidence", "Oldest", "", "Confidence", 
		"Abr.", "Lithology", "Colour", "Comments", "Occs"};

	final static int[] colWidths = {100, 60, 50, 30, 30, 50, 30, 30, 30, 20, 20, 30, 20, 100, 60, 50, 30, 30, 50, 30, 30, 
		30, 20, 20, 30, 20};
		
	/**
	 * Set only by setUnits and cleared by clearData; getValueAt reads it for hierarchy names and
	 * isCellEditable reads it for the host scheme link.
	 */
	IGDScheme scheme;
	/**
	 * Match-mode rows, filled by initData; when non-null this takes precedence over list in every
	 * method and the table is read-only.
	 */
	private MatchData<IGDUnitBase> data;
	/**
	 * List-mode rows, filled by setUnits with each distinct unit once, in order of first
	 * occurrence.
	 */
	private java.util.List<IGDUnitBase> list;

	/**
	 * Match data wins when both are present; with neither loaded the table shows no rows, so
	 * getValueAt is never reached on an empty model.
	 */
	public int getRowCount() {

		if (data != null)
			return data.size();
		else if (list != null)
			return list.size();
		else
			return 0;
	}

	public int getColumnCount() {

		return colTitles.length;
	}

	/**
	 * Returns the model to its empty state, which is the only way to switch between match mode and
	 * list mode without initData or setUnits throwing.
	 */
	public void clearData() {

		data = null;
		list = null;
		scheme = null;
	}

	/**
	 * Resolves the row to a donor unit ws and a host unit db, then builds the cell from whichever
	 * side the column belongs to. Donor cells are wrapped in StringStatus with the donor's status
	 * so the status renderer can colour them; host cells are returned as plain values. A null side
	 * yields null, except for the few columns noted below.
	 */
	public Object getValueAt(int rowIndex, int columnIndex) {

		IGDUnitBase ws;
		IGDUnitBase db;

		if (data != null) {
			MatchData.MatchPair pair = data.get(rowIndex);
			if (pair == null)
				return "";
			ws = (IGDUnitBase)pair.getWs();
			db = (IGDUnitBase)pair.getDb();
		} else {
			ws = list.get(rowIndex);
			db = ws.getLink();
		}
		
		try {

			switch (columnIndex) {

				case COL_DONOR_UNIT:
					return (ws != null) ? 
						new util.status.StringStatus(ws.getName(), ws.getStatus()) : null;

				case COL_DONOR_HIER:
					return (ws != null) ? 
						new util.status.StringStatus(IGDIntervalZone.getHierName(scheme.getIGDType(), ws.getHier()), 
						ws.getStatus()) : null;

				case COL_DONOR_TOP:
				case COL_DONOR_BASE:
					if (ws != null) {
						String s;
						if (ws instanceof LithostratUnit) {
							// Lithostrat units keep four age points: address 0 feeds the top
							// column and address 3 the base column, while addresses 1 and 2 feed
							// the ref columns. Each is shown as age/X×100 truncated to an int; for
							// example, age 12.5 with X 0.756 renders as "12.5/75".
							int address = (columnIndex == COL_DONOR_TOP) ? 0 : 3;
							s = (float)((LithostratUnit)ws).getAge(address) + "/" 
								+ (int)(((LithostratUnit)ws).getX(address) * 100);
						} else {
							if (columnIndex == COL_DONOR_TOP)
								s = (ws.getUage() != null) ? util.SB.floatString(ws.getUage(), 3) : "";
							else
								s = (ws.getLage() != null) ? util.SB.floatString(ws.getLage(), 3) : "";
						}
						return new util.status.StringStatus(s, ws.getStatus());
					} else {
						return null;
					}
					
				case COL_DONOR_TOP_REF:
				case COL_DONOR_BASE_REF:
					if (ws != null) {
						if (ws instanceof IGDUnit) {
							// For IGDUnit the ref cell shows the age percent with "%..." only when
							// the reference is positive; otherwise it falls through to an empty
							// status string.
							int ref = ((IGDUnit)ws).getAgeRef(columnIndex == COL_DONOR_TOP_REF);
							if (ref > 0)
								return new util.status.StringStatus(
									((IGDUnit)ws).getAgePercent(columnIndex == COL_DONOR_TOP_REF) + "%...",
									ws.getStatus());
						} else if (ws instanceof LithostratUnit) {
							int address = (columnIndex == COL_DONOR_TOP_REF) ? 1 : 2;
							String s = (float)((LithostratUnit)ws).getAge(address) + "/" 
								+ (int)(((LithostratUnit)ws).getX(address) * 100);				
							return new util.status.StringStatus(s, ws.getStatus());			
						}
						return new util.status.StringStatus("", ws.getStatus());
					} else {
						return null;
					}
											
				case COL_DONOR_TOP_CONF:
				case COL_DONOR_BASE_CONF:
					if (ws != null) {
						if (ws instanceof IGDUnit) {
							return new util.status.StringStatus(
								((IGDUnit)ws).getConfidence(columnIndex == COL_DONOR_TOP_CONF).toString(),
								ws.getStatus());
						} else if (ws instanceof LithostratUnit) {
							// For lithostrat units the confidence columns show the upper or lower
							// Boundary instead of a confidence value.
							Boundary bnd = (columnIndex == COL_DONOR_TOP_CONF) ?
								((LithostratUnit)ws).getUBnd() :
								((LithostratUnit)ws).getLBnd();
							return new util.status.StringStatus(bnd.toString(), ws.getStatus());									
						}
						return new util.status.StringStatus("", ws.getStatus());
					} else {
						return null;
					}
											
				case COL_DONOR_ABR:
					return (ws != null) ? 
						new util.status.StringStatus((ws.getAbr() != null) ? ws.getAbr() : "", ws.getStatus()) : null;				
				
				case COL_DONOR_LITH:
					if (ws != null && ws instanceof LithostratUnit)
						return ((LithostratUnit)ws).getLithology();
					else
						return null;
					
				case COL_DONOR_COLOUR:
					return (ws != null) ? ws.getColour() : null;
					
				case COL_DONOR_COMMENTS:
					// No null check is needed here: instanceof is false for null, so a missing
					// donor returns null.
					if (ws instanceof IGDUnit) {
						return new util.status.StringStatus((((IGDUnit)ws).getComments() != null) ? 
							((IGDUnit)ws).getComments() : "", 
							ws.getStatus());
					} else {
						return null;
					}
					
				case COL_ARROW:
					// The arrow column is true only when both a donor and a host are present;
					// ArrowCellRenderer draws it as linked or unlinked.
					return (ws != null && db != null);
					
				case COL_HOST_UNIT:
					return (db != null) ? db.getName() : null;
					
				case COL_HOST_HIER:
					return (db != null) ? IGDIntervalZone.getHierName(scheme.getIGDType(), db.getHier()) : null;

				case COL_HOST_TOP:
				case COL_HOST_BASE:
					if (db != null) {
						if (db instanceof LithostratUnit) {
							int address = (columnIndex == COL_HOST_TOP) ? 0 : 3;
							return (float)((LithostratUnit)db).getAge(address) + "/" 
								+ (int)(((LithostratUnit)db).getX(address) * 100);
						} else {
							if (columnIndex == COL_HOST_TOP)
								return (db.getUage() != null) ? util.SB.floatString(db.getUage(), 3) : "";
							else
								return (db.getLage() != null) ? util.SB.floatString(db.getLage(), 3) : "";
						}
					}
					return null;

				case COL_HOST_TOP_REF:
				case COL_HOST_BASE_REF:
					if (db != null) {
						if (db instanceof IGDUnit) {
							int ref = ((IGDUnit)db).getAgeRef(columnIndex == COL_HOST_TOP_REF);
							if (ref > 0)
								return ((IGDUnit)db).getAgePercent(columnIndex == COL_HOST_TOP_REF) + "%...";
						} else if (db instanceof LithostratUnit) {
							int address = (columnIndex == COL_HOST_TOP_REF) ? 1 : 2;
							return (float)((LithostratUnit)db).getAge(address) + "/" 
								+ (int)(((LithostratUnit)db).getX(address) * 100);
						}
					}
					return null;
											
				case COL_HOST_TOP_CONF:
				case COL_HOST_BASE_CONF:
					if (db != null) {
						if (db instanceof IGDUnit) {
							return ((IGDUnit)db).getConfidence(columnIndex == COL_HOST_TOP_CONF).toString();
						} else if (db instanceof LithostratUnit) {
							Boundary bnd = (columnIndex == COL_HOST_TOP_CONF) ?
								((LithostratUnit)db).getUBnd() :
								((LithostratUnit)db).getLBnd();
							return bnd.toString();									
						}
					}
					return null;
											
				case COL_HOST_ABR:
					// Unlike the other host columns, a missing host gives an empty string here
					// rather than null.
					return (db != null) ? db.getAbr() : "";				

				case COL_HOST_LITH:
					if (db != null && db instanceof LithostratUnit)
						return ((LithostratUnit)db).getLithology();
					else
						return null;
					
				case COL_HOST_COLOUR:
					return (db != null) ? db.getColour() : null;
					
				case COL_HOST_COMMENTS:
					// A missing or non-IGDUnit host gives an empty string, while an IGDUnit host
					// with no comments can give null.
					if (db instanceof IGDUnit) {
						return ((IGDUnit)db).getComments();
					} else {
						return "";
					}
					
				case COL_HOST_OCCS:
					// The occurrence count read here is the one accumulated by setUnits.
					return (db != null) ? db.getNoccs(false) : null;
					
				default:
					return "";
			}
		} catch (java.sql.SQLException e) {
			// Database failures while reading a unit do not propagate to Swing; the exception
			// message is shown as the cell text instead.
			e.printStackTrace();
			return e.getMessage();
		}
	}

	/**
	 * The classes returned here choose the renderers that setUpTable registers: StringStatus for
	 * donor text, Color, Lithology and the Boolean arrow. Host text columns fall to String.
	 */
	public Class getColumnClass(int c) {

		switch (c) {

			case COL_DONOR_UNIT:
			case COL_DONOR_HIER:
			case COL_DONOR_TOP:
			case COL_DONOR_TOP_REF:
			case COL_DONOR_TOP_CONF:
			case COL_DONOR_BASE:
			case COL_DONOR_BASE_REF:
			case COL_DONOR_BASE_CONF:
			case COL_DONOR_ABR:
			case COL_DONOR_COMMENTS:
				return util.status.StringStatus.class;
				
			case COL_DONOR_COLOUR:
			case COL_HOST_COLOUR:
				return Color.class;

			case COL_DONOR_LITH:
			case COL_HOST_LITH:
				return model3.Lithology.class;
				
			case COL_ARROW:
				return Boolean.class;

			case COL_HOST_OCCS:
				return Integer.class;
					
			default:
				return String.class;
		}
	}

	/**
	 * Only the host unit column is editable, and only in list mode when the scheme has a linked
	 * scheme whose units can be chosen.
	 */
	public boolean isCellEditable(int row, int column) {
		
		if (data != null)
			return false;

		switch (column) {									
			case COL_HOST_UNIT:
				return (scheme.getLink() != null);

			default:
				return false;
		}
	}

	/**
	 * Takes the combo selection as the new host unit and links the row's donor unit to it, passing
	 * the scheme's unit bases. It then refreshes the scheme status and notifies observers so the
	 * tables repaint. Match mode ignores edits, and failures are printed, not raised.
	 */
	public void setValueAt(Object obj, int row, int col) {
		
		if (data != null)
			return;

		switch (col) {									
			case COL_HOST_UNIT:
				try {
					IGDUnitBase selected = list.get(row);
					IGDUnitBase unit = (IGDUnitBase)obj;
					selected.setLink(unit, scheme.getUnitBases());
					scheme.updateStatus();
					scheme.notifyObservers();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			default:
		}
	}

	/**
	 * Must be called with a table that uses this model, because columns are fetched by model
	 * index. This relies on view order matching model order, which holds while reordering is
	 * disabled. The combo, when given, becomes the editor for the host unit column.
	 */
	void setUpTable(javax.swing.JTable table, int igdType, javax.swing.JComboBox combo) {

		TableUtils.setTableHeaderBold(table);

		javax.swing.table.TableColumnModel columnModel = table.getTableHeader().getColumnModel();

		columnModel.getColumn(COL_ARROW).setMaxWidth(colWidths[COL_ARROW]);

		table.setDefaultRenderer(util.status.StringStatus.class, 
			new util.status.SbugsStatusRenderer());
		table.setDefaultRenderer(Color.class, 
			new rensaza.table.ColourRenderer(true));
		table.setDefaultRenderer(Boolean.class, 
			new rensaza.table.ArrowCellRenderer());
		table.setDefaultRenderer(model3.Lithology.class, 
			new LithologyCellRenderer());

		table.getTableHeader().setReorderingAllowed(false);

		if (combo != null) {
			columnModel.getColumn(COL_HOST_UNIT).setCellEditor(
				new javax.swing.DefaultCellEditor(combo));
			columnModel.getColumn(COL_HOST_UNIT).setCellRenderer(
				new ComboCellRenderer());
		}
		
		// Columns that do not apply to the IGD type are collapsed to zero width
		for (int i = 0; i < colTitles.length; i++) {
			// The switch falls through on purpose. For type 2, the lithology columns skip hiding
			// and drop through the type-26 check into the colour group, so they get their width
			// and title. For type 26, the ref, confidence, abbreviation and occurrence columns are
			// collapsed, and the colour columns are titled "Polarity". The colour columns are
			// never hidden.
			switch (i) {
				case COL_DONOR_LITH:
				case COL_HOST_LITH:
					if (igdType != 2) {
						columnModel.getColumn(i).setMinWidth(0);
						columnModel.getColumn(i).setPreferredWidth(0);
						columnModel.getColumn(i).setMaxWidth(0);
						break;
					}
				case COL_DONOR_TOP_REF:
				case COL_DONOR_TOP_CONF:
				case COL_DONOR_BASE_REF:
				case COL_DONOR_BASE_CONF:
				case COL_DONOR_ABR:
				case COL_HOST_TOP_REF:
				case COL_HOST_TOP_CONF:
				case COL_HOST_BASE_REF:
				case COL_HOST_BASE_CONF:
				case COL_HOST_ABR:
				case COL_HOST_OCCS:
					if (igdType == 26) {
						columnModel.getColumn(i).setMinWidth(0);
						columnModel.getColumn(i).setPreferredWidth(0);
						columnModel.getColumn(i).setMaxWidth(0);
						break;
					}
				case COL_DONOR_COLOUR:
				case COL_HOST_COLOUR:
					columnModel.getColumn(i).setPreferredWidth(colWidths[i]);
					columnModel.getColumn(i).setHeaderValue((igdType == 26) ?
							"Polarity" : colTitles[i]);
					break;
				default:
					columnModel.getColumn(i).setPreferredWidth(colWidths[i]);
					columnModel.getColumn(i).setHeaderValue(colTitles[i]);
			}
			// Type 2 headers are renamed after the switch, overwriting the titles set above for
			// the top, base, ref and confidence columns.
			if (igdType == 2) {
				switch (i) {
					case COL_DONOR_TOP:
					case COL_HOST_TOP:
						columnModel.getColumn(i).setHeaderValue("Youngest W");
						break;
					case COL_DONOR_TOP_REF:
					case COL_HOST_TOP_REF:
						columnModel.getColumn(i).setHeaderValue("Youngest E");
						break;
					case COL_DONOR_TOP_CONF:
					case COL_HOST_TOP_CONF:
						columnModel.getColumn(i).setHeaderValue("Youngest Boundary");
						break;
					case COL_DONOR_BASE:
					case COL_HOST_BASE:
						columnModel.getColumn(i).setHeaderValue("Oldest W");
						break;
					case COL_DONOR_BASE_REF:
					case COL_HOST_BASE_REF:
						columnModel.getColumn(i).setHeaderValue("Oldest E");
						break;
					case COL_DONOR_BASE_CONF:
					case COL_HOST_BASE_CONF:
						columnModel.getColumn(i).setHeaderValue("Oldest Boundary");
						break;
					default:
				}
			}
		}
	}
	
	/**
	 * Puts the model in match mode; calling it after setUnits has filled the list is rejected, so
	 * callers must clearData first.
	 */
	void initData(List<IGDUnitBase> ws, List<IGDUnitBase> db) throws util.SBException, java.sql.SQLException {
		
		if (list != null) 
			throw new IllegalStateException("Misuse of table model");
		data = new MatchData<IGDUnitBase>();
		data.init(ws, db);
	}
	
	/**
	 * Match mode only: returns the donor side when ws is true and the host side otherwise.
	 */
	IGDUnitBase getData(int row, boolean ws) {
		
		return ws ? data.get(row).getWs() : data.get(row).getDb();
	}

	java.util.List<IGDUnitBase> getList() {
		
		return list;
	}
	
	/**
	 * Puts the model in list mode. It collects every scheme unit referenced by an interval zone of
	 * the scheme's type and ID in any well interpretation of ws, and counts the references per
	 * unit. Zones that name a unit absent from the scheme have that reference cleared, and a
	 * single warning dialog is shown at the end.
	 */
	void setUnits(javax.swing.JDialog parent, IGDScheme scheme, SBdb ws) 
		throws util.SBException, java.sql.SQLException 
	{
		if (data != null) 
			throw new IllegalStateException("Misuse of table model");
		
		boolean warnUnits = false;

		// The same list object is reused and emptied on repeat calls, so a reference returned
		// earlier by getList sees the new contents.
		if (list == null)
			list = new java.util.LinkedList<IGDUnitBase>();
		list.clear();

		if (scheme == null)
			throw new IllegalStateException("No workspace scheme available for this data type");
		int igdType = scheme.getIGDType();
		if (igdType == 0)
			throw new IllegalStateException("IGD type 0 in units table setup");
		this.scheme = scheme;
		
		// Counts start at zero on every call, so repeated calls do not accumulate occurrences.
		for (IGDUnitBase unit: scheme.getUnitBases())
			unit.setNoccs(0); // Reset occs counter
		
		Iterator<Well> it = ws.getWellIterator();
		while (it.hasNext()) {
			Well well = it.next();
			Iterator<WellInterp> iit = well.getInterpIterator();
			while (iit.hasNext()) {
				WellInterp interp = iit.next();
				java.util.List<IGDIntervalZone> iList = 
					interp.getIGDList(igdType, scheme.getID());
				for (IGDIntervalZone zone: iList) {
					// Zero means no unit, so only positive IDs are looked up.
					int uppUnit = zone.getUppZone();
					if (uppUnit > 0) {
						IGDUnitBase unit = scheme.findUnitBase(uppUnit);
						if (unit != null) {
							unit.setNoccs(unit.getNoccs(false) + 1);
							if (!list.contains(unit))
								list.add(unit);
						} else {
							System.out.println("Unit null for unit ID: " + uppUnit + " zone: " + zone);
							// The dangling reference is reset to 0 on the zone itself, so later
							// passes skip it.
							zone.setUppZone(0);
							warnUnits = true;
						}						
					}
					int lowUnit = zone.getLowZone();
					// A zone whose upper and lower unit are the same counts once. For example,
					// upp=5 and low=5 adds 1 to unit 5, not 2.
					if (lowUnit > 0 && lowUnit != uppUnit) {
						IGDUnitBase unit = scheme.findUnitBase(lowUnit);
						if (unit != null) {
							unit.setNoccs(unit.getNoccs(false) + 1);
							if (!list.contains(unit))
								list.add(unit);
						} else {
							System.out.println("Unit null for unit ID: " + lowUnit + " zone: " + zone);		
							zone.setLowZone(0);
							warnUnits = true;
						}						
					}
				}
			}
		}
		// Status is refreshed after all counts and cleared references are in place.
		scheme.updateStatus();

		if (warnUnits) {
			javax.swing.JOptionPane.showMessageDialog(parent, 
				"Warning: units found in some well intervals which are not found in scheme assigned to them.\n" + 
				"Unit/Scheme linkage ignored in these cases.",
				parent.getTitle(), javax.swing.JOptionPane.WARNING_MESSAGE);
		}
	}
}
