/*
 * Edits a table cell holding a Correlation by drawing it with the inherited button renderer and,
 * when the button's action fires, opening a DialogSelectChartDatum for that Correlation. The value
 * recorded in getTableCellEditorComponent feeds the dialog, and the dialog's primary and secondary
 * choices become the editor value.
 */
package rensaza.table;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JTable;

import jsbchart.correlation.Correlation;
import jsbchart.correlation.CorrelationLine;

import rensaza.DialogSelectChartDatum;

/**
 * CellEditor for selecting the primary and secondary datum lines of a Correlation.
 */
public class ChartDatumEditor extends ButtonEditor {

    /**
     * Owner of the dialog and the component it is positioned against.
     */
    private final JFrame parent;

    /**
     * Pair of chosen lines, primary first; null when the dialog returned neither.
     */
    private CorrelationLine[] datum;

    /**
     * Correlation currently being edited.
     */
    private Correlation correlation;

    public ChartDatumEditor(JFrame parent) {
        this.parent = parent;
    }

    @Override
    public Object getCellEditorValue() {
        return datum;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value,
                                                 boolean isSelected, int row, int column) {
        // Stored so that actionPerformed, which runs later from the button, knows which
        // Correlation to offer.
        correlation = (Correlation) value;
        return renderer.getTableCellRendererComponent(
                table, value, isSelected, isSelected, row, column);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        DialogSelectChartDatum dialog =
                new DialogSelectChartDatum(parent, true,
                        correlation);
        dialog.setLocationRelativeTo(parent);
        dialog.setVisible(true);
        if (dialog.isOK()) {
            CorrelationLine d1 = dialog.getDatumPrimary();
            CorrelationLine d2 = dialog.getDatumSecondary();
            if (d1 == null && d2 == null) {
                datum = null;
            } else {
                // One side may still be null: choosing a primary line and leaving the secondary
                // empty gives {d1, null}.
                datum = new CorrelationLine[]{d1, d2};
            }
            fireEditingStopped();
        } else {
            fireEditingCanceled();
        }
    }
}
