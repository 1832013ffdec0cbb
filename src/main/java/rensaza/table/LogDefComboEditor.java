/*
 * Fills a combo-box cell editor with an optional default text entry followed by the given log
 * definitions in their natural sort order. The editor value is the selected item, so it is either
 * that default String or a LogDef.
 */
package rensaza.table;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;

import javax.swing.JComboBox;

import model3.LogDef;

public class LogDefComboEditor extends ComboEditor {

    public LogDefComboEditor(JComboBox combo, Collection<LogDef> logDefs, String defaultText) {
        super(combo);
        populateCombo(logDefs, defaultText);
    }

    void populateCombo(Collection<LogDef> logDefs, String defaultText) {
        JComboBox combo = (JComboBox) editorComponent;
        combo.removeAllItems();
        // A null defaultText adds no leading entry, so the first LogDef becomes the first item.
        if (defaultText != null) {
            combo.addItem(defaultText);
        }
        // Sorting a copy leaves the caller's collection unchanged, and the combo is emptied first,
        // so populateCombo can be called again to refill it.
        LinkedList<LogDef> list = new LinkedList<>(logDefs);
        Collections.sort(list);
        list.forEach(combo::addItem);
    }

    @Override
    public Object getCellEditorValue() {
        return ((JComboBox) (getComponent())).getSelectedItem();
    }

}
