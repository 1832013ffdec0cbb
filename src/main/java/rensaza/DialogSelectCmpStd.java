/*
 * Lists the database's composite standards in a DialogList, optionally sorted by name ignoring
 * case. The chosen one is copied into the public selection field when selectionMade is called.
 */
package rensaza;

import java.awt.Window;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import model3.CompositeStandard;
import model3.SBdb;

/**
 * Picks one of the database's composite standards (selection / getSelection, null when
 * cancelled).
 */
public class DialogSelectCmpStd extends DialogList<CompositeStandard> {

	/**
	 * Stays null until selectionMade runs.
	 */
	public CompositeStandard selection = null;

	public DialogSelectCmpStd(Window parent, boolean modal, SBdb sbdb) throws SQLException {
		this(parent, modal, sbdb, false);
	}

	/**
	 * @param sorted true to list the standards by name
	 */
	public DialogSelectCmpStd(Window parent, boolean modal, SBdb sbdb, boolean sorted) throws SQLException {
		super(parent, modal, "Select Composite Standard", null, load(sbdb, sorted), true, false);
	}

	private static List<CompositeStandard> load(SBdb sbdb, boolean sorted) throws SQLException {
		// Copied into a new list, so sorting reorders only the copy.
		List<CompositeStandard> list = new ArrayList<>(sbdb.getCompositeStandards());
		if (sorted)
			list.sort((a, b) -> a.toString().compareToIgnoreCase(b.toString()));
		return list;
	}

	@Override
	protected void selectionMade() {
		selection = super.getSelection();
	}
}
