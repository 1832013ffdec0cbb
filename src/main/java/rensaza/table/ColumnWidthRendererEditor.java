/*
 * One object both renders and edits a PanelProperties.ColumnWidth. Rendering formats the width
 * with one decimal and "mm". Editing loads the width, clamped to 1–1000, into a shared JSpinner
 * that steps by 1. stopCellEditing commits any typed text before the value is read back as a new
 * ColumnWidth.
 */
package rensaza.table;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SpinnerNumberModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import jsbchart.panel.PanelProperties;

/**
 * Shows and edits a panel's column width (in mm) with a spinner.
 */
public class ColumnWidthRendererEditor extends AbstractCellEditor implements TableCellRenderer, TableCellEditor {

    private static final double MIN_WIDTH = 1.0;
    private static final double MAX_WIDTH = 1000.0;

    private final DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
    /**
     * Starts at PanelProperties.DEFAULT_WIDTH, bounded by MIN_WIDTH and MAX_WIDTH.
     */
    private final JSpinner spinner = new JSpinner(new SpinnerNumberModel(PanelProperties.DEFAULT_WIDTH, MIN_WIDTH, MAX_WIDTH, 1.0));

    public ColumnWidthRendererEditor() {
        // Shows one decimal, e.g. 25 as "25.0".
        spinner.setEditor(new JSpinner.NumberEditor(spinner, "0.0"));
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // A width of 12.34 shows as "12.3 mm"; other values show their toString, and null shows
        // empty.
        String text = value instanceof PanelProperties.ColumnWidth
                ? String.format("%.1f mm", ((PanelProperties.ColumnWidth) value).getWidth())
                : (value == null ? "" : value.toString());
        return renderer.getTableCellRendererComponent(table, text, isSelected, hasFocus, row, column);
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        if (value instanceof PanelProperties.ColumnWidth) {
            double width = ((PanelProperties.ColumnWidth) value).getWidth();
            // Clamped into the model's range, e.g. 1500 loads as 1000 and 0.5 as 1; a value that
            // is not a ColumnWidth leaves the spinner as it was.
            spinner.setValue(Math.max(MIN_WIDTH, Math.min(MAX_WIDTH, width)));
        }
        return spinner;
    }

    @Override
    public Object getCellEditorValue() {
        // The spinner's double is narrowed to a float for the new ColumnWidth.
        return new PanelProperties.ColumnWidth(((Number) spinner.getValue()).floatValue());
    }

    @Override
    public boolean stopCellEditing() {
        try {
            // Moves text typed in the spinner into its model; without this, a width typed but not
            // yet committed would be lost when editing stops.
            spinner.commitEdit();
        } catch (java.text.ParseException e) {
            // the text typed is not a number: the last valid width stays
        }
        return super.stopCellEditing();
    }
}
