/*
 * Turns a synonym scheme cell value into its name before handing it to the default label renderer.
 * A numeric ID is looked up by scanning the database's schemes on every paint, while a scheme
 * object gives its own name.
 */
package rensaza.table;

import java.awt.Component;
import java.sql.SQLException;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import rensaza.FrameRensaza;

import model3.SBdb;
import model3.SynonymScheme;

/**
 * Shows a synonym scheme, given as the scheme or its ID, by name; "&lt;none&gt;" for none.
 */
public class SynonymSchemeRenderer extends DefaultTableCellRenderer {

    private final SBdb sbdb;

    public SynonymSchemeRenderer(SBdb sbdb) {
        this.sbdb = sbdb;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        Object shown = value;
        // Null, zero and negative IDs all mean no scheme.
        if (value == null || (value instanceof Number && ((Number) value).intValue() <= 0)) {
            shown = "<none>";
        } else if (value instanceof Number) {
            int schID = ((Number) value).intValue();
            try {
                for (SynonymScheme scheme : sbdb.getSynSchemes()) {
                    // An ID that matches no scheme leaves the number itself shown.
                    if (scheme.getSchID() == schID) {
                        shown = scheme.getName();
                        break;
                    }
                }
            } catch (SQLException sql) {
                // After the error is reported, the raw ID is still rendered.
                FrameRensaza.showStackError("SQL Error", sql, sbdb);
            }
        } else if (value instanceof SynonymScheme) {
            shown = ((SynonymScheme) value).getName();
        }
        return super.getTableCellRendererComponent(table, shown, isSelected, hasFocus, row, column);
    }
}
