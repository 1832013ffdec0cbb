/*
 * Shows an arrow glyph when the cell value is Boolean.TRUE and blank text otherwise, using a fixed
 * grey background and a fixed blue foreground.
 */
package rensaza.table;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class ArrowCellRenderer extends DefaultTableCellRenderer {

    public static final int ARROW_CELL_WIDTH = 20;

    private static final char ARROW_CHAR = '\u2794';  //alt char for arrow

    public ArrowCellRenderer() {
        super();
        init();
    }

    private void init() {

        setBackground(new Color(240, 240, 240));
        setForeground(new Color(51, 102, 204));
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object object,
            boolean isSelected, boolean hasFocus, int row, int column) {

        // A null, false or non-Boolean value all give an empty cell.
        if(Boolean.TRUE.equals(object)) {
            setText(Character.toString(ARROW_CHAR));
        }
        else {
            setText("");
        }
        // The renderer returns itself without calling super, so selection and focus colours are
        // never applied.
        return this;
    }


}
