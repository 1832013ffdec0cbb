/*
 * Edits a scheme cell with a button that opens two modal dialogs in turn: first an IGD type is
 * chosen, then a scheme of that type is picked from the database. The cell value is held in scheme
 * from getTableCellEditorComponent until getCellEditorValue reads it. A chosen scheme stops
 * editing. A cancelled dialog, an empty selection or an exception clears scheme and cancels. The
 * clear button sets scheme to null and stops editing, so null is stored.
 */
package rensaza.table;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JTable;

import rensaza.DialogSelectIGDType;
import rensaza.DialogSelectScheme;

import model3.IGDScheme;
import model3.SBdb;

public class SchemeButtonEditor extends ButtonEditor {

    private final JFrame parent;
    private final SBdb sbdb;
    private IGDScheme scheme;

    public SchemeButtonEditor(final JFrame parent, final SBdb sbdb) {
        super();
        this.parent = parent;
        this.sbdb = sbdb;
    }

    @Override
    public Object getCellEditorValue() {
        return scheme;
    }

    @Override
    public Component getTableCellEditorComponent(final JTable table, final Object value, final boolean isSelected, final int row, final int column) {
        // Seeds scheme with the current cell value so it is still returned if editing stops
        // without a new choice.
        scheme = (IGDScheme) value;
        return renderer.getTableCellRendererComponent(table, value, isSelected, isSelected, row, column);

    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        if (e.getSource() == renderer.getButton()) {
            DialogSelectIGDType typeDialog =
                    new DialogSelectIGDType(parent, true, false, false, false, false);

            typeDialog.setLocationRelativeTo(parent);
            typeDialog.setVisible(true);

            // Cancelling the type dialog ends here, before the scheme dialog is built.
            if (!typeDialog.isOK()) {
                scheme = null;
                fireEditingCanceled();
                return;
            }

            try {
                DialogSelectScheme dialog =
                        new DialogSelectScheme(parent, true, sbdb, typeDialog.getIgdType());

                dialog.setLocationRelativeTo(parent);
                dialog.setVisible(true);

                if (dialog.getSelection() != null) {
                    scheme = dialog.getSelection();
                    fireEditingStopped();
                } else {
                    scheme = null;
                    fireEditingCanceled();
                }
            } catch (final Exception ex) {
                // Any failure while building or showing the scheme dialog is printed and treated
                // as a cancel.
                scheme = null;
                ex.printStackTrace();
                fireEditingCanceled();
            }


        } else if (e.getSource() == renderer.getClearButton()) {
            scheme = null;
            fireEditingStopped();
        }
    }
}
