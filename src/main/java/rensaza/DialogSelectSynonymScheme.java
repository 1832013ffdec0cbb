/*
 * Lists the database's synonym schemes, copied into a new list, in a DialogList and returns the
 * pick through getSelectedItem.
 */
package rensaza;

import java.awt.Dialog;
import java.sql.SQLException;
import java.util.ArrayList;

import model3.SBdb;
import model3.SynonymScheme;

/**
 * Picks a synonym scheme; getSelectedItem is null when cancelled.
 */
public class DialogSelectSynonymScheme extends DialogList<SynonymScheme> {

	public DialogSelectSynonymScheme(Dialog parent, boolean modal, SBdb db) throws SQLException {
		super(parent, modal, "Select Synonym Scheme", null, new ArrayList<>(db.getSynSchemes()), true, false);
	}

	public SynonymScheme getSelectedItem() {
		return getSelection();
	}
}
