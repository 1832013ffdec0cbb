package rensaza;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

import jsbchart.core.LithologyPattern;
import jsbchart.graphics.SBGraphics;

import model3.Lithology;

/**
 * This component draws one lithology pattern, either as a table cell or as a
 * plain panel.
 */
//FIXME: probably should draw its own background too. Drag and drop needs to be
//able to depict where stuff is gonna go, and invert colors would be the way to
//do that. setBackground and do setOpaque basically.
public class LithologyCellRenderer extends JPanel implements TableCellRenderer {

    Lithology lithology;

    Border selectedBorder = null;

    /*
     * 
     * Overrides
     */

    /**
     * Prepares this panel to render the lithology of a table cell.
     *
     * @param table Table.
     * @param object Data element. In this case, it's a lithology
     * @param isSelected True if cell is selected.
     * @param hasFocus True if cell has focus.
     * @param row Row of table.
     * @param column Column of table.
     * @return This renderer.
     */
    @Override
    public Component getTableCellRendererComponent(JTable table, Object object, boolean isSelected, boolean hasFocus, int row, int column) {
        // Non-Lithology values throw ClassCastException here. A null value leaves nothing to
        // paint, because paintComponent draws only when lithology is set.
        lithology = (Lithology) object;

        /* Pop the lithology up a bit if it's selected */
        if (isSelected) {
            // The border is built once, in the selection color of the first table that selects a
            // cell. Every table sharing this renderer then reuses that color.
            if (selectedBorder == null) {
                selectedBorder = BorderFactory.createMatteBorder(2, 0, 2, 0, table.getSelectionBackground());
            }
            setBorder(selectedBorder);
        } else {    //not selected
            // This one instance renders every cell, so the selected border must be cleared, or it
            // carries over to the next unselected cell.
            setBorder(null);
        }

        return this;
    }

    /**
     * Call when the client wants to graphically draw the component.
     *
     * @param g Graphics.
     */
    @Override
    public void paintComponent(Graphics g) {

        super.paintComponent(g);

        if (lithology != null) {
            // The scale is applied after super.paintComponent, so the background fill is not
            // scaled. It stays on g for the rest of this paint.
            AffineTransform tnf = new AffineTransform();
            tnf.scale(0.028346456587314606, 0.028346456587314606);
            ((Graphics2D) g).transform(tnf);

            //Well that's ugly.
            boolean monochrome = false;
            boolean drawOutline = false;
            boolean noPattern = false;

            // A 50x30 cell passes a size of about 17.64 x 10.58, the pixel size divided by
            // 2.8346457.
            LithologyPattern.draw(lithology,
                    new SBGraphics((Graphics2D) g, null, true, true),
                    0, 0, getWidth() / 2.8346457F, getHeight() / 2.8346457F, monochrome, noPattern);
        }

    }
}
