package rensaza.table;

import java.sql.SQLException;

import javax.swing.JComboBox;

import rensaza.FrameRensaza;

import model3.SBdb;
import model3.SynonymScheme;

public class SynonymSchemeEditor extends ComboEditor implements FillableEditor {

    public SynonymSchemeEditor() {
        super(new JComboBox<>());
    }

    @Override
    public void fill(final SBdb sbdb) {
        JComboBox combo = (JComboBox) editorComponent;

        combo.removeAllItems();
        combo.addItem("<none>");

        try {
            for (SynonymScheme scheme : sbdb.getSynSchemes()) {
                combo.addItem(scheme);
            }
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
        }
    }

    @Override
    public Object getCellEditorValue() {
        Object o = ((JComboBox) getComponent()).getSelectedItem();
        if (!(o instanceof SynonymScheme)) {
            return null;
        } else {
            return ((SynonymScheme) o).getSchID();
        }
    }

}
