package rensaza;

import java.awt.Frame;
import java.sql.SQLException;
import java.util.ArrayList;

import model3.AnalystHeader;
import model3.SBdb;
import model3.Well;

import util.SBException;

/**
 * Picks one of a well's analysis suites (analyst headers); selection is null when cancelled.
 */
public class DialogAnalystHeaders extends DialogList<AnalystHeader> {

	public AnalystHeader selection = null;

	/**
	 * @param select false to show the suites without choosing one
	 */
	public DialogAnalystHeaders(Frame parent, boolean modal, SBdb sbdb, Well well, boolean select) throws SQLException, SBException {
		super(parent, modal, "Analyses : " + well.toString(), null, new ArrayList<>(well.getAnalystHeaders()), select, false);
	}

	@Override
	protected void selectionMade() {
		selection = super.getSelection();
	}
}
