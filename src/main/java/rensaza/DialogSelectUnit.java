package rensaza;

import java.awt.Dialog;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;

import model3.IGDScheme;
import model3.IGDUnitBase;

/**
 * Picks a unit of a scheme. After isOK, selection is the unit chosen, or null when OK was pressed
 * with no unit selected (the unit is cleared).
 */
public class DialogSelectUnit extends DialogList<IGDUnitBase> {

	public IGDUnitBase selection = null;

	public DialogSelectUnit(Dialog parent, boolean modal, IGDScheme scheme, IGDUnitBase current) throws SQLException {
		// The unit list is a copy of the scheme's unit bases.
		super(parent, modal, "Select Unit : " + scheme.toString(), null, new ArrayList<>(scheme.getUnitBases()), true, false);
		// With the current unit preselected, pressing OK without a change returns it again.
		if (current != null)
			setSelectedItems(Collections.singletonList(current));
	}

	@Override
	protected void selectionMade() {
		selection = super.getSelection();
	}
}
