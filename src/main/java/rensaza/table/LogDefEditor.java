/*
 * Provides a button table cell editor for a log definition cell that holds either a LogDef or an
 * abbreviation string. Starting an edit copies a LogDef value, or otherwise records the value's
 * text as an abbreviation. Pressing the button opens DialogLogDef, either on that copy or on a new
 * LogDef built from the database's definition for the abbreviation. Confirming makes the edited
 * object the cell value, and the clear button makes it null.
 */
package rensaza.table;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.sql.SQLException;

import javax.swing.JFrame;
import javax.swing.JTable;

import rensaza.DialogLogDef;

import model3.LogDef;
import model3.SBdb;

public class LogDefEditor extends ButtonEditor implements AllowNullEditor {

    private final JFrame parent;
    private final SBdb sbdb;
    private LogDef logDef;
    /**
     * Abbreviation for the cell when it does not hold a LogDef; it is set to null whenever logDef
     * is set from the cell.
     */
    private String abr;

    public LogDefEditor(JFrame parent, SBdb sbdb) {
        this.sbdb = sbdb;
        this.parent = parent;
    }

    @Override
    public Object getCellEditorValue() {
        return logDef;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == renderer.getButton()) {
            LogDef def; // copy
            if (logDef == null) {
                try {
                    // Copies the database's definition for the abbreviation, so the dialog edits
                    // the copy. An SQL failure prints the error and cancels the edit.
                    def = new LogDef(sbdb.getLogDef(abr));
                } catch (SQLException sql) {
                    sql.printStackTrace();
                    fireEditingCanceled();
                    return;
                }
            } else {
                // logDef is already a copy made when editing began, so it is passed to the dialog
                // directly.
                def = logDef;
            }
            DialogLogDef dialog = new DialogLogDef(parent, true, def, null);
            dialog.setLocationRelativeTo(renderer);
            dialog.setVisible(true);
            if (dialog.isOK()) {
                // The object the dialog edited becomes the value, so any abbreviation-only cell
                // turns into a LogDef once confirmed.
                logDef = def;
                fireEditingStopped();
            } else {
                fireEditingCanceled();
            }
        } else if (e.getSource() == renderer.getClearButton()) {
            logDef = null;
            fireEditingStopped();
        }
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        if (value instanceof LogDef) {
            logDef = new LogDef((LogDef) value);
            abr = null;
        } else {
            // A null value leaves no abbreviation; a non-LogDef is shown as null so the renderer
            // shows its default text.
            abr = value == null ? null : value.toString();
            logDef = null;
            value = null;
        }
        return renderer.getTableCellRendererComponent(
                table, value, isSelected, isSelected, row, column);
    }

    @Override
    public void allowNullValue(boolean clearable) {
        renderer.canClear(clearable);
    }

}
