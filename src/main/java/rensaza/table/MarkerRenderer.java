/*
 * Renders a marker column as a blank cell whose background shows the flag: a Boolean true paints
 * it yellow and any other non-null value paints it white. The renderer is made opaque so that the
 * background is actually drawn.
 */
package rensaza.table;

import java.awt.Color;

import javax.swing.table.DefaultTableCellRenderer;

public class MarkerRenderer extends DefaultTableCellRenderer {

    public MarkerRenderer() {
        super();
        init();
    }

    private void init() {
        this.setOpaque(true);
    }

    @Override
    public void setValue(Object value) {
        this.setText("");
        if ( (value.getClass() == Boolean.class) && ((Boolean)value) ) {
            this.setBackground(Color.YELLOW);
        } else {
            this.setBackground(Color.WHITE);
        }
    }
}
