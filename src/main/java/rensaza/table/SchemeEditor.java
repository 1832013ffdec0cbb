/*
 * Offers the IGD schemes of one data type in a combo box, sorted by their natural order,
 * optionally headed by an "all" string entry. fill remembers the last data type and include flag
 * and returns early when both match, so repeated calls for the same column do not query the
 * database again. getCellEditorValue turns the "all" entry into null.
 */
package rensaza.table;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

import javax.swing.JComboBox;

import rensaza.userconnect.SbugsExceptionHandler;

import model3.DataType;
import model3.IGDScheme;
import model3.SBdb;

public class SchemeEditor extends ComboEditor {

    private DataType lastDataType;
    private Boolean lastNull;

    public SchemeEditor() {
        super(new JComboBox<>());
    }

    public void fill(final DataType dataType, final boolean includeNull, final SBdb sbdb) {
        JComboBox combo = (JComboBox) editorComponent;

        if (lastDataType != null &&
                lastNull != null &&
                lastDataType == dataType &&
                lastNull == includeNull) {
            return;
        }

        // If the query fails the error is shown and the arguments are still recorded below, so the
        // next fill with the same arguments returns early.
        combo.removeAllItems();
        if (includeNull) {
            combo.addItem("all");
        }

        try {
            List<IGDScheme> schemes = sbdb.getIGDSchemes(dataType);

            Collections.sort(schemes);
            for (IGDScheme scheme : schemes) {
                combo.addItem(scheme);
            }
        } catch (SQLException sql) {
            SbugsExceptionHandler.showStackError(sql);
        }

        lastDataType = dataType;
        lastNull = includeNull;
    }

    @Override
    public Object getCellEditorValue() {
        Object o = ((JComboBox) getComponent()).getSelectedItem();
        // Only the "all" entry is a String; every scheme is returned as its IGDScheme object.
        if (o instanceof String) {
            return null;
        } else {
            return o;
        }
    }
}
