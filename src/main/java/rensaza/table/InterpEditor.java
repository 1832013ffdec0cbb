/*
 * Provides a combo-box table cell editor whose choices are an "Inherited" entry with a null value,
 * followed by the database's interpretation headers in sorted order. Each choice is a ComboboxItem
 * that pairs a header with its display text. The constructor fills the list with no restriction.
 * restrictCombo rebuilds the list, keeping only the headers in the given collection.
 * allowNullValue then adds or removes the leading null entry. The value handed back to the table
 * is the selected header's ID, or null when the inherited entry is chosen.
 */
package rensaza.table;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.JComboBox;

import rensaza.uiutil.ComboboxItem;
import rensaza.userconnect.SbugsExceptionHandler;

import model3.InterpHdr;
import model3.SBdb;

public class InterpEditor extends ComboEditor implements AllowNullEditor {
    public static final String INHERIT = "Inherited";
    private final SBdb sbdb;

    public InterpEditor(final SBdb sbdb) {
        super(new JComboBox<InterpHdr>());
        this.sbdb = sbdb;
        addDefaultValues(null);
    }

    /**
     * Clears the combo and re-adds the null entry first, so a rebuild undoes an earlier
     * allowNullValue(false). A null restriction keeps every header. On SQLException only the null
     * entry remains and the error is shown.
     */
    private void addDefaultValues(Collection<InterpHdr> restriction) {
        JComboBox combo = (JComboBox) editorComponent;
        combo.removeAllItems();
        addComboItem(INHERIT, null);
        try {
            List<InterpHdr> interps = sbdb.getInterps();
            Collections.sort(interps);
            for (InterpHdr hdr : interps) {
                if (restriction == null || restriction.contains(hdr)) {
                    addComboItem(hdr.toString(), hdr);
                }
            }
        } catch (SQLException sql) {
            SbugsExceptionHandler.showStackError(sql);
        }
    }

    @Override
    public void allowNullValue(boolean nullAllowed) {
        if (nullAllowed) {
            // Index 0 holds a null value only when the inherited entry is present, so this check
            // keeps the entry from being inserted twice and keeps a real header from being
            // removed.
            if (getValueAt(0) != null) {
                insertComboItemAt(0, INHERIT, null);
            }
        } else {
            if (getValueAt(0) == null) {
                ((JComboBox) editorComponent).removeItemAt(0);
            }
        }
    }

    public void restrictCombo(Collection<InterpHdr> restriction) {
        addDefaultValues(restriction);
    }

    @Override
    public Object getCellEditorValue() {
        InterpHdr hdr = getSelectedValue();
        if (hdr == null) {
            return null;
        }
        // The table receives the header's ID rather than the InterpHdr object.
        return hdr.getInterpID();
    }

    private InterpHdr getSelectedValue() {
        JComboBox combo = (JComboBox) editorComponent;
        return getValueAt(combo.getSelectedIndex());
    }

    private InterpHdr getValueAt(int index) {
        JComboBox combo = (JComboBox) editorComponent;
        ComboboxItem<InterpHdr> item = (ComboboxItem<InterpHdr>) combo.getItemAt(index);
        return item.getValue();
    }

    private void addComboItem(String displayString, InterpHdr value) {
        JComboBox combo = (JComboBox) editorComponent;
        combo.addItem(new ComboboxItem<>(value, displayString));
    }

    private void insertComboItemAt(int index, String displayString, InterpHdr value) {
        JComboBox combo = (JComboBox) editorComponent;
        combo.insertItemAt(new ComboboxItem<>(value, displayString), index);
    }
}
