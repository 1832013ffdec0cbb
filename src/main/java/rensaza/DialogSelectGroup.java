package rensaza;

import java.awt.Window;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import model3.SBdb;
import model3.TxGroup;

/**
 * Picks a taxon group, or several (multiSelection). selection is the (first) group chosen, null
 * when cancelled.
 */
public class DialogSelectGroup extends DialogList<TxGroup> {

	public TxGroup selection = null;
	public List<TxGroup> multiSelection = null;

	public DialogSelectGroup(Window parent, boolean modal, SBdb sbdb, boolean sorted) throws SQLException {
		this(parent, modal, sbdb, null, sorted, false);
	}

	/**
	 * @param current group preselected, or null
	 * @param sorted true to list the groups by name
	 * @param multiple true to allow several groups
	 */
	public DialogSelectGroup(Window parent, boolean modal, SBdb sbdb, TxGroup current, boolean sorted, boolean multiple) throws SQLException {
		// load is static because it must run before super, which needs the finished list. Every
		// group from getTxGroups is shown, with no filtering.
		super(parent, modal, multiple ? "Select Groups" : "Select Group", null, load(sbdb, sorted), true, multiple);
		if (current != null) {
			List<TxGroup> pre = new ArrayList<>();
			pre.add(current);
			setSelectedItems(pre);
		}
	}

	private static List<TxGroup> load(SBdb sbdb, boolean sorted) throws SQLException {
		// Copied so that sorting cannot reorder the list getTxGroups returned.
		List<TxGroup> list = new ArrayList<>(sbdb.getTxGroups());
		if (sorted)
			list.sort((a, b) -> a.getName().compareToIgnoreCase(b.getName()));
		return list;
	}

	@Override
	protected void selectionMade() {
		// Both fields stay null unless this hook runs.
		selection = super.getSelection();
		multiSelection = super.getSelected();
	}
}
