package rensaza.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JColorChooser;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class ColourChooserEditor
        extends AbstractCellEditor
        implements TableCellEditor, ActionListener, AllowNullEditor {

    /*
     Fields
    */

    private final ColourButtonRenderer renderer;

    /**
     * Holds the value the table reads back when the edit stops. It can be null when clearing is
     * allowed.
     */
    private Color colour; // Colour currently being edited.

    /**
     * The listeners are attached lazily and only once; adding them again would fire
     * actionPerformed twice for each click.
     */
    private boolean isInit = false;

    /**
     * When true, the editor component is drawn as selected whatever the table says.
     */
    private boolean displaySelected = false;

    /*
      Constructor
     */

    public ColourChooserEditor() {
        this(false);
    }

    /**
     * @param canClear Colour can be set to Null
     */
    public ColourChooserEditor(boolean canClear) {
        renderer = new ColourButtonRenderer(canClear);
    }

    private void init() {
        renderer.getButton().addActionListener(this);
        renderer.getClearButton().addActionListener(this);
        isInit = true;
    }

    /*
    Delegate methods
     */

    /**
     * Set whether the renderer should always be displayed as selected.
     *
     * @param value If true, the renderer will always be displayed
     *              as selected.
     */
    public void setDisplaySelected(boolean value) {
        displaySelected = value;
    }

    /*
    Implement CellEditor interface.
     */

    @Override
    public Object getCellEditorValue() {
        return colour;
    }

    @Override
    public Component getTableCellEditorComponent(
            JTable table, Object value, boolean isSelected, int row, int column) {

        // Currently selected colour.
        colour = (Color) value;
        // Probably don't need this, but here for safety.
        if (!isInit) {
            init();
        }

        // If we want to force the display to appear as selected...
        boolean selected = isSelected;
        if (displaySelected) {
            selected = true;
        }

        // The real isSelected value is passed as hasFocus, while the forced value only sets the
        // background.
        return renderer.getTableCellRendererComponent(table,
                value, selected, isSelected, row, column);
    }

    /*
    Implement ActionListener interface.
     */

    @Override
    public void actionPerformed(ActionEvent e) {

        // Probably don't need this, but here for safety.
        if (!isInit) {
            init();
        }

        if (e.getSource() == renderer.getButton()) {
            Color c =
                    JColorChooser.showDialog(renderer,
                            "Colour : Select",
                            colour);

            // Choosing the same colour again counts as a cancel, so an unchanged value is never
            // written back to the model.
            if (c == null || c.equals(colour)) {
                // User cancelled colour chooser or chose the current colour.
                fireEditingCanceled();
            } else {
                // User did choose a different colour.
                colour = c;
                fireEditingStopped();
            }

        } else if (e.getSource() == renderer.getClearButton()) {
            // User wants to set the colour to Null!
            colour = null;
            fireEditingStopped();
        }
    }

    /*
    Implement AllowNullEditor interface.
     */

    @Override
    public void allowNullValue(boolean allowNull) {
        // Only changes whether the renderer shows the clear button; the clear listener stays
        // attached.
        renderer.canClear(allowNull);
    }

    /**
     * Set the String to display for the Null value
     * when it is enabled for the associated Renderer.
     *
     * @param nullString String which will be displayed when the
     *                   colour value is Null.
     */
    public void setRendererNullString(String nullString) {
        renderer.setNullString(nullString);
    }
}
