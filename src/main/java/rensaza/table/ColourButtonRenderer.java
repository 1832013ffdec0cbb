package rensaza.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * Renderer used for choosing a colour.
 * <p>
 * Also includes a "clear" button that allows the value to
 * be set to Null.
 */
public class ColourButtonRenderer extends ButtonRenderer {

    /**
     * Small colour field.
     */
    private final JTextField colourField = new JTextField();

    /**
     * Text shown when the colour is null and the renderer is not showing a colour field.
     */
    private static final String DEFAULT_NULL_STRING = "Inherited";

    /**
     * String to display in the renderer when
     * the colour value is Null.  Using this
     * Renderer with its associated Editor, a user could
     * choose to set the value to Null by clicking the
     * clear button.
     */
    private String nullString = DEFAULT_NULL_STRING;

    /**
     * Constructor defaulting to no ability to clear
     * colour to a null value.
     */
    public ColourButtonRenderer() {
        // Initialise the colourField.
        Dimension d = new Dimension(12, 12);
        // Fixed 12x12 size; BoxLayout honours the maximum, so the swatch does not stretch across
        // the cell.
        colourField.setMaximumSize(d);
        colourField.setMinimumSize(d);
        colourField.setPreferredSize(d);
        canClear(false);
    }

    /**
     * @param canClear True if this renderer will also display
     *                 an icon for clearing the colour and
     *                 allowing a null value.
     */
    public ColourButtonRenderer(boolean canClear) {
        super();
        // Initialise the colourField.
        Dimension d = new Dimension(12, 12);
        colourField.setMaximumSize(d);
        colourField.setMinimumSize(d);
        colourField.setPreferredSize(d);
        canClear(canClear);
    }

    /**
     * Set the String to display for the Null value
     * when it is enabled for this Renderer.
     *
     * @param nullString String which
     *                   will be displayed when the colour value is
     *                   Null.
     */
    public void setNullString(String nullString) {
        // Null falls back to the default text, so nullString is never null.
        if (nullString == null) {
            nullString = DEFAULT_NULL_STRING;
        }
        this.nullString = nullString;
    }

    /*
    Implement TableCellRenderer interface.
     */

    @Override
    public Component getTableCellRendererComponent(
            JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {

        /* Set the right colour of the panel including that
         * whether it is selected or not.
         */
        getPanel().setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());

        // The swatch background is only updated for non-null values. A null value leaves the old
        // colour in place, but the swatch is not added to the panel in that case.
        if (value != null) {
            /* If a colour was provided for this table cell
             * then assign its Colour to the colourField.
             */
            colourField.setBackground((Color) value);
        }

        // Make sure the panel's contents are clear before adding items.
        getPanel().removeAll();

        // Make sure the contents are pushed away from the panel's border a bit.
        getPanel().add(Box.createHorizontalStrut(3));

        // Exactly one of the swatch or the null label sits between the strut and the glue.
        if (value != null) {
            /* If a colourField was defined for this table cell, then
             * display it.
             */
            getPanel().add(colourField);
        } else {
            /* Else display our null string instead.
             */
            getPanel().add(super.getSuperLabel(table, nullString, isSelected,
                    hasFocus, row, column));
        }
        // This glue will keep the button pushed to the right of the panel.
        getPanel().add(Box.createHorizontalGlue());
        // Add the 'change' button on the right of the panel.
        getPanel().add(getButton());

        // The clear button only shows when there is a colour to clear.
        if (canClear() && value != null) {
            // If we are able to set the value to Null, then add that button.
            getPanel().add(getClearButton());
        }

        return getPanel();
    }
}
