/*
 * Combo-box cell editor that lists the database's age curves and returns the selected curve as the
 * edited value. The constructor calls fill so the list is loaded before the first edit.
 */
package rensaza.table;

import java.sql.SQLException;

import javax.swing.JComboBox;

import rensaza.FrameRensaza;

import model3.AgeCurve;
import model3.SBdb;

public class AgeCurveEditor extends ComboEditor implements FillableEditor {

	public AgeCurveEditor(JComboBox combo, SBdb sbdb) {
		super(combo);
		fill(sbdb);
	}
	
	/**
	 * Fill combo with age curves
	 */
	@Override
    public final void fill(SBdb sbdb) {
		JComboBox combo = (JComboBox)editorComponent;
		combo.removeAllItems();
			try {
				for(AgeCurve curve : sbdb.getAgeCurves()) {
					combo.addItem(curve);
				}
			} catch (SQLException sql) {
				// On failure the combo keeps whatever curves were added before the error.
				FrameRensaza.showStackError("SQL Error", sql, sbdb);
			}
	}

	public Object getCellEditorValue() {
		return ((JComboBox)getComponent()).getSelectedItem();
	}
	
	
	
}
