package rensaza.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.JTable;
import javax.swing.JTextField;

import jsbchart.util.colour.ColourScale;

/**
 * Renderer used for displaying a colour scale as a row of
 * small colour fields, with a button for changing it.
 * <p>
 * Also includes a "clear" button that allows the value to
 * be set to Null.
 */
public class ColourScaleRenderer
        extends ButtonRenderer {

    /**
     * Text shown when the colour scale is null.
     */
    private static final String DEFAULT_NULL_STRING = "Not defined";

    /**
     * String to display in the renderer when
     * the colour scale value is Null.  Using this
     * Renderer with its associated Editor, a user could
     * choose to set the value to Null by clicking the
     * clear button.
     */
    private String nullString = DEFAULT_NULL_STRING;

    /**
     * Constructor defaulting to no ability to clear
     * colour scale to a null value.
     */
    public ColourScaleRenderer() {
        canClear(false);
    }

    /**
     * Set the String to display for the Null value
     * when it is enabled for this Renderer.
     *
     * @param nullString String which
     *                   will be displayed when the colour scale value is
     *                   Null.
     */
    public void setNullString(String nullString) {
        if (nullString == null) {
            nullString = DEFAULT_NULL_STRING;
        }
        this.nullString = nullString;
    }

    /**
     * Builds a new 12x12 swatch on every call, because one scale needs several swatches in the
     * same panel at once.
     */
    private JTextField getColourField(Color colour) {
        /* Return a small colour field of the given
         * Colour..*/
        Dimension d = new Dimension(12, 12);
        JTextField colourField = new JTextField();
        colourField.setMaximumSize(d);
        colourField.setMinimumSize(d);
        colourField.setPreferredSize(d);
        colourField.setBackground(colour);
        return colourField;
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

        // Make sure the panel's contents are clear before adding items.
        getPanel().removeAll();

        // Make sure the contents are pushed away from the panel's border a bit.
        getPanel().add(Box.createHorizontalStrut(3));

        // Non-null values must be ColourScale instances. Every entry of the scale adds a swatch
        // and a 3-pixel gap, so the panel width grows with the scale size; an empty scale shows
        // only the button.
        if (value != null) {
            ColourScale colourScale = (ColourScale) value;
            // Display one colour field per colour in the scale.
            colourScale.getScale()
                    .stream()
                    .map(ColourScale.ValueColour::colour)
                    .map(this::getColourField)
                    .forEach(c -> {
                        getPanel().add(c);
                        getPanel().add(Box.createHorizontalStrut(3));
                    });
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

        // The clear button only shows when there is a scale to clear.
        if (canClear() && value != null) {
            // If we are able to set the value to Null, then add that button.
            getPanel().add(getClearButton());
        }

        return getPanel();
    }
}
