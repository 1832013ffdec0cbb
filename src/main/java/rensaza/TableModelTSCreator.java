/*
 * Lets the user give each block of a time scale creator section a hierarchy level for import. load
 * fills the level editor's choices for the scheme type and clears every block's level. The table
 * shows each level by name, and setValueAt turns the chosen name back into a 1-based level stored
 * on the block itself, so the blocks carry the choices.
 */
package rensaza;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import model3.IGDIntervalZone;
import model3.TSCreatorReader;

/**
 * The columns (blocks) of a time scale creator section for import as a scheme of type igdType.
 * Each block can be given a hierarchy level ("-" = not imported).
 */
class TableModelTSCreator extends AbstractTableModel {

	private static final String[] TITLES = {"Column", "Base age (Ma)", "Level"};
	private static final String NOT_USED = "-";

	int igdType = 0;
	private TSCreatorReader.TSCScheme scheme;
	private final JComboBox<String> levelCombo = new JComboBox<>();

	/** Shows the blocks of the section (none when null) for the given scheme type. */
	void load(TSCreatorReader.TSCScheme scheme, int igdType) {
		this.scheme = scheme;
		this.igdType = igdType;
		// The editor combo is shared with the table, so refilling it here changes the choices
		// offered; "-" always comes first and stands for level 0.
		levelCombo.removeAllItems();
		levelCombo.addItem(NOT_USED);
		String[] names = IGDIntervalZone.getHierNames(igdType);
		if (names != null)
			for (String n : names)
				levelCombo.addItem(n);
		// Every block starts at level 0, so choices from an earlier load are dropped.
		if (scheme != null)
			for (int i = 0; i < scheme.getBlockCount(); i++)
				scheme.getBlock(i).setHier(0);
		fireTableDataChanged();
	}

	void setupTable(JTable table) {
		table.setModel(this);
		table.getColumnModel().getColumn(0).setPreferredWidth(200);
		table.getColumnModel().getColumn(2).setCellEditor(new DefaultCellEditor(levelCombo));
	}

	@Override
	public int getRowCount() {
		return scheme == null ? 0 : scheme.getBlockCount();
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
	public boolean isCellEditable(int row, int col) {
		return col == 2;
	}

	@Override
	public Object getValueAt(int row, int col) {
		TSCreatorReader.TSCBlockBase block = scheme.getBlock(row);
		switch (col) {
			case 0: return block.getName();
			case 1: return block.getAge();
			default: return block.getHier() > 0 ? IGDIntervalZone.getHierName(igdType, block.getHier()) : NOT_USED;
		}
	}

	@Override
	public void setValueAt(Object value, int row, int col) {
		int hier = 0;
		String[] names = IGDIntervalZone.getHierNames(igdType);
		if (names != null)
			for (int i = 0; i < names.length; i++)
				if (names[i].equals(value))
					hier = i + 1;
		scheme.getBlock(row).setHier(hier);
		fireTableCellUpdated(row, col);
	}
}
