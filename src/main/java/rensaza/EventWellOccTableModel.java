package rensaza;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import model3.LOC;
import model3.SBdb;
import model3.Sample;
import model3.Well;
import model3.WellInterp;
import model3.WellOccQueryResult;

import util.SBException;

/**
 * The wells (and versions) where an event or surface is picked, with the age of the pick read
 * from the version's depth/age curve (filled by loadStratigraphy).
 */
class EventWellOccTableModel extends AbstractTableModel {

	private static final String[] TITLES = {"Well", "Version", "Sample", "Type", "Age (Ma)"};
	private static final int[] WIDTHS = {150, 100, 80, 60, 60};

	List<WellOccQueryResult> events = new ArrayList<>();
	private SBdb db;
	/**
	 * Keyed by the query result object, so a row finds its age only through that same (or an
	 * equal) object.
	 */
	private final Map<WellOccQueryResult, Double> ages = new HashMap<>();

	/**
	 * db must be set here before loadStratigraphy runs, because that method reads every well
	 * through it.
	 */
	void setupTable(JTable table, SBdb db) {
		this.db = db;
		table.setModel(this);
		table.setAutoCreateRowSorter(true);
		for (int i = 0; i < TITLES.length; i++)
			table.getColumnModel().getColumn(i).setPreferredWidth(WIDTHS[i]);
	}

	/** Reads the age of each pick from its well's depth/age curve (may take a while). */
	void loadStratigraphy() {
		// Iterates over a copy, so a change to events while this runs does not disturb the loop.
		for (WellOccQueryResult occ : new ArrayList<>(events)) {
			// Only picks on a Sample have a depth to look up; the other rows keep an empty age.
			if (!(occ.sample instanceof Sample))
				continue;
			// Each pick has its own try, so one unreadable well leaves only its own rows without
			// an age.
			try {
				Well well = db.getWell(occ.wellID);
				WellInterp interp = well.getInterp(occ.interpID);
				LOC loc = interp != null ? interp.getLOC() : null;
				// Curves with fewer than two points give no age.
				if (loc != null && loc.getSize() > 1) {
					Double age = loc.getAge(((Sample) occ.sample).getDepth(), true);
					if (age != null)
						ages.put(occ, age);
				}
			} catch (SQLException | SBException | RuntimeException e) {
				// No age for a well that cannot be read (e.g. access denied).
			}
		}
	}

	/** The age of the pick, or "" when it is not known. */
	String getAgeString(WellOccQueryResult occ) throws SBException {
		Double age = ages.get(occ);
		// Three decimals in the default locale, e.g. 12.3456 becomes "12.346".
		return age == null ? "" : String.format("%.3f", age);
	}

	@Override
	public int getRowCount() {
		return events == null ? 0 : events.size();
	}

	@Override
	public int getColumnCount() {
		return TITLES.length;
	}

	@Override
	public String getColumnName(int col) {
		return TITLES[col];
	}

	@Override
	public Object getValueAt(int row, int col) {
		WellOccQueryResult occ = events.get(row);
		switch (col) {
			case 0: return occ.wellName;
			case 1: return occ.interpName;
			case 2: return occ.sample;
			case 3: return occ.type;
			default:
				try {
					return getAgeString(occ);
				} catch (SBException e) {
					return "";
				}
		}
	}
}
