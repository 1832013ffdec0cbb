/*
 * Provides a button cell editor whose value is a LogDef or null. With no current LogDef, the
 * button offers a list of all log definitions from the database and keeps a copy of the chosen
 * one. With a current LogDef, the button opens DialogLogDef on a copy, and the copy becomes the
 * value only when confirmed. The clear button sets the value back to null.
 */
package rensaza.table;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JTable;

import rensaza.DialogList;
import rensaza.DialogLogDef;

import model3.LogDef;
import model3.SBdb;

public class LogDefSelectorEditor extends ButtonEditor implements AllowNullEditor {

    private LogDef logDef;
    private final JFrame parent;
    private final SBdb sbdb;

    public LogDefSelectorEditor(JFrame parent, SBdb sbdb) {
        this.parent = parent;
        this.sbdb = sbdb;
    }

    @Override
    public Object getCellEditorValue() {
        return logDef;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        // The cast requires the cell to hold a LogDef or null; any other type throws
        // ClassCastException here.
        logDef = (LogDef) value;
        return renderer.getTableCellRendererComponent(
                table, value, isSelected, isSelected, row, column);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == renderer.getButton()) {
            if (logDef == null) {
                try {
                    DialogList dialog = new DialogList(parent, true, "Select Log Title", null,
                            new ArrayList(sbdb.getLogDefs()), true, false);
                    dialog.setLocationRelativeTo(renderer);
                    dialog.setVisible(true);
                    if (dialog.getSelection() != null) {
                        // Keeps a copy, so later edits in this editor do not reach the object in
                        // the list loaded from the database.
                        logDef = new LogDef((LogDef) dialog.getSelection()); // copy
                        fireEditingStopped();
                    } else {
                        fireEditingCanceled();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    fireEditingCanceled();
                }
            } else {
                // Edits a copy of the table's object, so changes made before a cancel do not
                // remain on it.
                LogDef copy = new LogDef(logDef);
                DialogLogDef dialog = new DialogLogDef(parent, true, copy, null);
                dialog.setLocationRelativeTo(renderer);
                dialog.setVisible(true);
                if (dialog.isOK()) {
                    logDef = copy;
                    fireEditingStopped();
                } else {
                    fireEditingCanceled();
                }
            }
        } else if (e.getSource() == renderer.getClearButton()) {
            logDef = null;
            fireEditingStopped();
        }
    }

    @Override
    public void allowNullValue(boolean allowed) {
        renderer.canClear(allowed);
    }

}
