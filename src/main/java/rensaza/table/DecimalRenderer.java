/*
 * Renders numbers through a DecimalFormat, three decimal places unless a pattern is given, and
 * trims other values to text. Every cell gets horizontal padding. Editable columns also get a
 * fixed light background, and when selected a compound border with lines above and below in the
 * table's selection colour replaces the plain padding.
 */
package rensaza.table;

import java.awt.Color;
import java.awt.Component;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.border.CompoundBorder;
import javax.swing.table.DefaultTableCellRenderer;

import org.apache.commons.lang3.StringUtils;

/**
 * Table cell renderer that formats numeric values as decimals.
 */
public class DecimalRenderer
        extends DefaultTableCellRenderer {

    /*
       Fields
      */

    public static final int HORIZONTAL_PADDING = 5;

    /**
     * Example: 1.5 renders as "1.500" and 2 as "2.000".
     */
    NumberFormat formatter = new DecimalFormat("0.000");

    Color editableBackground = new Color(235, 255, 255);

    boolean isEditable = false;

    private CompoundBorder selectedBorder;

    /*
       Constructor
      */

    public DecimalRenderer() {
    }

    public DecimalRenderer(boolean isEditable) {
        this.isEditable = isEditable;
    }

    public DecimalRenderer(boolean isEditable, String formatString) {
        this.isEditable = isEditable;
        this.formatter = new DecimalFormat(formatString);
    }

    public void setValue(Object obj) {

        if (obj == null) {
            setText("");
        } else {
            if (obj instanceof Number) {
                // A String such as " 1.5 " is not parsed; it is shown as the trimmed text "1.5".
                setText(formatter.format(obj));
            } else {
                setText(StringUtils.stripToEmpty(obj.toString()));
            }
        }
    }

    public Component
    getTableCellRendererComponent(JTable table,
                                  Object obj, boolean isSelected, boolean hasFocus,
                                  int row, int column) {

        Component cellComponent =
                super.getTableCellRendererComponent(table,
                        obj, isSelected, hasFocus, row, column);
        // Replaces the focus border set by the superclass with plain padding on every call.
        setBorder(BorderFactory.createEmptyBorder(0, HORIZONTAL_PADDING, 0, HORIZONTAL_PADDING));

        // Non-editable cells keep the colours chosen by the superclass.
        if (isEditable && !isSelected) {
            cellComponent.setBackground(editableBackground);
        } else if (isEditable && isSelected) {
            // Built once and cached, so it keeps the selection colour of the first table it was
            // drawn in.
            if (selectedBorder == null) {
                selectedBorder = BorderFactory.createCompoundBorder();
                selectedBorder = BorderFactory.createCompoundBorder(
                        selectedBorder, BorderFactory.createMatteBorder(2, 0, 2, 0,
                                table
                                        .getSelectionBackground()));

                selectedBorder = BorderFactory.createCompoundBorder(
                        selectedBorder, BorderFactory.createEmptyBorder(0, HORIZONTAL_PADDING, 0, HORIZONTAL_PADDING));
            }

            // Selected editable cells keep the editable background and normal text colour; the
            // selection shows only through the border.
            cellComponent.setBackground(editableBackground);
            cellComponent.setForeground(table.getForeground());
            if (cellComponent instanceof JComponent) {
                ((JComponent) cellComponent).setBorder(selectedBorder);
            }

        }
        return cellComponent;
    }
}
