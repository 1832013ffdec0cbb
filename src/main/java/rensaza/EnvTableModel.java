/*
 * Table model that shows a list of palaeoenvironment intervals, one row per interval: top and base
 * samples, scheme name, four environment terms and a colour swatch. Titles, default widths and the
 * preference keys reach the base class through the overrides below. The four class columns turn
 * each interval's class number into a term through that interval's scheme.
 */
package rensaza;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;

import model3.IGDIntervalEnv;
import model3.SBdb;
import model3.Sample;

import rensaza.table.ColourRenderer;

/**
 * Palaeoenvironment intervals of a well version: top and base sample, upper and lower
 * environment classes of the scheme, and the interval colour.
 */
class EnvTableModel extends TableModelSB {

	/**
	 * Eight titles; their order fixes the column indices used in getColumnClass and getValueAt.
	 */
	private static final String[] TITLES = {"Top Sample", "Base Sample", "Scheme", "Upper (shallow)", "Upper (deep)",
		"Lower (shallow)", "Lower (deep)", "Colour"};
	/**
	 * One default width per title, in the same order.
	 */
	private static final int[] WIDTHS = {60, 60, 100, 80, 80, 80, 80, 20};

	/**
	 * Package-visible row list filled or replaced by the owner; a null list gives zero rows.
	 */
	List<IGDIntervalEnv> envs = new ArrayList<>();

	@Override
	public void setupTable(JTable table, SBdb sbdb) {
		init(table, sbdb);
		// Column 7 is drawn by a ColourRenderer because getColumnClass reports Color for it.
		table.setDefaultRenderer(Color.class, new ColourRenderer(true));
		restoreColumnOrder(table);
	}

	@Override
	public String[] getColumnTitles() {
		return TITLES;
	}

	@Override
	public int[] getDefaultColumnWidths() {
		return WIDTHS;
	}

	@Override
	public String getPrefString() {
		return "TMENVS";
	}

	@Override
	public String getPrefOrderString() {
		return "TOENVS";
	}

	@Override
	public String getAutoResizeString() {
		return "TARENVS";
	}

	@Override
	public int getRowCount() {
		return envs == null ? 0 : envs.size();
	}

	@Override
	public int getColumnCount() {
		return TITLES.length;
	}

	@Override
	public Class<?> getColumnClass(int col) {
		// Columns 0 and 1 hold samples, column 7 the colour, and columns 2 to 6 strings.
		switch (col) {
			case 0:
			case 1: return Sample.class;
			case 7: return Color.class;
			default: return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		IGDIntervalEnv env = envs.get(row);
		switch (col) {
			case 0: return env.getTopSample();
			case 1: return env.getBaseSample();
			case 2: return env.getScheme() != null ? env.getScheme().getName() : "";
			case 3: return term(env, env.getUp());
			case 4: return term(env, env.getUd());
			case 5: return term(env, env.getLp());
			case 6: return term(env, env.getLd());
			// Column 7, and any index past the named cases, returns the colour.
			default: return env.getColour();
		}
	}

	/**
	 * With no scheme the term is empty; otherwise the scheme gives the term for the class number.
	 */
	private static String term(IGDIntervalEnv env, int cls) {
		return env.getScheme() != null ? env.getScheme().getTerm(cls) : "";
	}
}
