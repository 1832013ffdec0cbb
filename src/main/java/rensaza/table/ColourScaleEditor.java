/*
 * Edits a ColourScale through a ColourScaleRenderer whose button opens a dialog. The dialog's grid
 * pairs each scale value with a colour button, and each button opens a JColorChooser that changes
 * a working copy of the entries. OK builds a new ColourScale from the copy and stops editing.
 * Cancel, closing the dialog, or a null scale cancels editing, leaving the cell's value unchanged.
 */
package rensaza.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

import jsbchart.util.colour.ColourScale;

/**
 * Editor of a colour scale: the "..." button lists the scale's values, each with its colour,
 * and the user may choose another colour for any of them.
 */
public class ColourScaleEditor extends AbstractCellEditor implements TableCellEditor, ActionListener {

    private final JFrame parent;
    /**
     * The same renderer serves as the editor component, and this editor listens to its button.
     */
    private final ColourScaleRenderer renderer = new ColourScaleRenderer();
    private ColourScale scale;

    public ColourScaleEditor(JFrame parent) {
        this.parent = parent;
        renderer.getButton().addActionListener(this);
    }

    @Override
    public Object getCellEditorValue() {
        return scale;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        // Kept for the button handler and getCellEditorValue; a non-null value of another type
        // fails the cast.
        scale = (ColourScale) value;
        return renderer.getTableCellRendererComponent(table, value, true, true, row, column);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (scale == null) {
            fireEditingCanceled();
            return;
        }
        // A copy, so colour picks leave the held scale unchanged unless OK is pressed.
        final List<ColourScale.ValueColour> entries = new ArrayList<>(scale.getScale());
        // Zero rows means as many rows as needed, in two columns: the value label, then its colour
        // button.
        JPanel panel = new JPanel(new GridLayout(0, 2, 6, 3));
        for (int i = 0; i < entries.size(); i++) {
            // A final copy of i for the lambda to capture.
            final int index = i;
            panel.add(new JLabel(Float.toString(entries.get(i).value())));
            final JButton button = new JButton("   ");
            button.setBackground(entries.get(i).colour());
            button.addActionListener(evt -> {
                Color chosen = JColorChooser.showDialog(parent, "Colour", entries.get(index).colour());
                if (chosen != null) {
                    // The entry is replaced, keeping its value and taking the chosen colour; a
                    // cancelled chooser returns null and changes nothing.
                    entries.set(index, new ColourScale.ValueColour(entries.get(index).value(), chosen));
                    button.setBackground(chosen);
                }
            });
            panel.add(button);
        }
        int opt = JOptionPane.showConfirmDialog(parent, panel, "Colour scale", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        if (opt == JOptionPane.OK_OPTION) {
            scale = new ColourScale(entries);
            fireEditingStopped();
        } else {
            fireEditingCanceled();
        }
    }
}
