/*
 * Combo-box cell editor listing the CompositeStandard records read from an SBdb, optionally led by
 * a null entry. fill reloads the full list, filter narrows it to one standard, and allowNullValue
 * adds or removes the leading null. The null entry stays at index 0 while hasNull is true.
 */
package rensaza.table;

import java.sql.SQLException;

import javax.swing.JComboBox;

import rensaza.userconnect.SbugsExceptionHandler;

import model3.CompositeStandard;
import model3.SBdb;

public class CompositeStandardEditor
        extends ComboEditor
        implements FillableEditor, AllowNullEditor {

    /*
    Fields
     */

    private boolean hasNull = false;

    /*
    Constructor
     */

    public CompositeStandardEditor(SBdb sbdb) {
        super(new JComboBox<>());
        // Runs while hasNull is still false, so the initial list has no null entry.
        fill(sbdb);
    }

    /*
    Implement FillableEditor interface.
     */

    @Override
    public final void fill(SBdb sbdb) {
        final JComboBox combo = (JComboBox) this.editorComponent;
        combo.removeAllItems();
        try {
            for (CompositeStandard std : sbdb.getCompositeStandards()) {
                combo.addItem(std);
            }
        } catch (SQLException sql) {
            // The error is shown, and any standards added before it stay in the list.
            SbugsExceptionHandler.showStackError(sql);
        }
        if (hasNull) {
            combo.insertItemAt(null, 0);
        }
    }

    // Restrict the choice to the given standard (and null, if allowed).
    public final void filter(CompositeStandard std) {
        final JComboBox combo = (JComboBox) this.editorComponent;
        combo.removeAllItems();
        if (hasNull) {
            combo.addItem(null);
        }
        combo.addItem(std);
    }

    /*
    Implement AllowNullEditor interface.
     */

    @Override
    public void allowNullValue(boolean includeNull) {
        // Returning early when nothing changes avoids adding a second null or removing a real
        // standard.
        if (includeNull == hasNull) {
            return;
        }

        // Adding inserts null at index 0; removing takes index 0, which fill and filter keep as
        // the null entry while hasNull is true.
        if (includeNull) {
            ((JComboBox) editorComponent).insertItemAt(null, 0);
        } else {
            ((JComboBox) editorComponent).removeItemAt(0);
        }

        hasNull = includeNull;
    }

    /*
    Implement CellEditor interface.
     */

    @Override
    public Object getCellEditorValue() {
        return ((JComboBox) getComponent()).getSelectedItem();
    }
}
