/*
 * Provides a button-based table cell editor that opens a selection dialog and keeps the chosen
 * item as the cell value. Subclasses supply the dialog through getSelectionDialog, and the two
 * static factories build anonymous subclasses for taxa and events. Editing starts with the cell's
 * current value loaded into selection. A click on the main button replaces it only when the dialog
 * reports OK, and the clear button sets it to null. getCellEditorValue returns whatever selection
 * holds.
 */
package rensaza.table;

import model3.Taxon;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.sql.SQLException;

import javax.swing.JFrame;
import javax.swing.JTable;

import rensaza.DialogSelectEvent;
import rensaza.DialogSelectTaxa;
import rensaza.userconnect.SbugsSession;
import rensaza.util.ItemSelectorDialog;

import model3.Lastval;
import model3.SBEvent;
import model3.SBdb;
import model3.exception.SuppressedSQLException;

import util.SBException;

public abstract class ItemSelectorEditor<T> extends ButtonEditor implements AllowNullEditor {

    private final JFrame parent;
    private final SBdb sbdb;
    /**
     * Value under edit. getTableCellEditorComponent seeds it from the cell, and getCellEditorValue
     * returns it when editing stops.
     */
    private T selection;

    public ItemSelectorEditor(JFrame parent, String nullText) {
        super(nullText);
        this.parent = parent;
        sbdb = SbugsSession.getDb();
    }

    @Override
    public T getCellEditorValue() {
        return selection;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == renderer.getButton()) {
            ItemSelectorDialog<T> dialog = null;
            // An SQLException is rethrown wrapped, without rollback. SBException and runtime
            // exceptions are only printed, and no stop or cancel is fired for them. The finally
            // block disposes the dialog whenever one was created.
            try {
                dialog = getSelectionDialog(sbdb);
                dialog.setLocationRelativeTo(renderer);
                dialog.setVisible(true);
                if (dialog.isOK()) {
                    selection = dialog.getSelectedItem();
                    fireEditingStopped();
                } else {
                    fireEditingCanceled();
                }
            } catch (SQLException sql) {
                throw SuppressedSQLException.withoutRollback(sql);
            } catch (SBException | RuntimeException ex) {
                ex.printStackTrace();
            } finally {
                if (dialog != null) {
                    dialog.dispose();
                }
            }
        } else if (e.getSource() == renderer.getClearButton()) {
            selection = null;
            fireEditingStopped();
        }
    }

    abstract ItemSelectorDialog<T> getSelectionDialog(SBdb sbdb) throws SQLException, SBException;

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        // Seeds selection with the cell's value, so a cancelled dialog leaves getCellEditorValue
        // returning the original.
        selection = (T) value;
        return renderer.getTableCellRendererComponent(
                table, value, isSelected, isSelected, row, column);
    }

    @Override
    public void allowNullValue(boolean clearable) {
        renderer.canClear(clearable);
    }

    public static ItemSelectorEditor<Taxon> taxonSelectorEditor(final JFrame parent, String nullText) {
        return new ItemSelectorEditor<Taxon>(parent, nullText) {
            @Override
            ItemSelectorDialog<Taxon> getSelectionDialog(SBdb sbdb) throws SQLException {
                return new DialogSelectTaxa(parent, true, sbdb,
                        Lastval.getInt(sbdb, "SYNSCHID", 1), true, null);
            }
        };
    }

    public static ItemSelectorEditor<SBEvent> eventSelectorEditor(final JFrame parent, String nullText) {
        return new ItemSelectorEditor<SBEvent>(parent, nullText) {
            @Override
            ItemSelectorDialog<SBEvent> getSelectionDialog(SBdb sbdb) throws SQLException, SBException {
                return new DialogSelectEvent(parent, true, sbdb, false, true);
            }
        };
    }
}
