/*
 * Edits a numeric cell with the slider from SliderRenderer and stores the result as a Float. The
 * editor listens to that slider and stops editing once the user releases it, so one drag commits
 * one value.
 */
package rensaza.table;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellEditor;

public class SliderEditor extends AbstractCellEditor implements TableCellEditor, ChangeListener {

    private final SliderRenderer renderer;
    private Float sliderValue;

    public SliderEditor() {
        renderer = new SliderRenderer();
        renderer.addChangeListener(this);
    }

    @Override
    public Object getCellEditorValue() {
        return sliderValue;
    }

    @Override
    public Component getTableCellEditorComponent(final JTable table, final Object value, final boolean isSelected, final int row, final int column) {

        // The cell must hold a Number; a null or non-numeric value throws here.
        sliderValue = ((Number) value).floatValue();
        return renderer.getTableCellRendererComponent(table, value, isSelected, isSelected, row, column);

    }

    @Override
    public void stateChanged(final ChangeEvent e) {
        if (!renderer.getValueIsAdjusting()) {
            // The slider's integer position is divided by 100, so position 75 stores 0.75.
            sliderValue = renderer.getValue() / 100.0f;
            stopCellEditing();
        }
    }

}
