package rensaza.table;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import jsbchart.graphics.FillPainter;
import jsbchart.graphics.SBGraphics;
import jsbchart.graphics.SBGraphicsConverter;
import jsbchart.graphics.text.MapFill;

/**
 * Table cell renderer that paints a MapFill swatch across the cell with a fixed 17x17 "..." button
 * on the right. One instance is reused for every cell, so the fill is set again on every call.
 */
public class MapFillButtonRenderer extends JPanel implements TableCellRenderer {

    private final FillPainter painter;
    private final JButton button;

    public MapFillButtonRenderer() {
        painter = new FillPainter();
        button = new JButton("...");
        button.setMaximumSize(new Dimension(17, 17));
        button.setMinimumSize(new Dimension(17, 17));
        button.setPreferredSize(new Dimension(17, 17));

        this.setLayout(new BorderLayout());
        JPanel p = new JPanel();
        p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
        p.setOpaque(false);
        p.add(button);
        this.add(p, BorderLayout.EAST);
    }


    /**
     * @return the button
     */
    public JButton getButton() {
        return button;
    }

    /**
     * @param fill the fill to set
     */
    public void setFill(MapFill fill) {
        this.fill = fill;
    }

    MapFill fill = null;

    /**
     * @return the fill
     */
    public MapFill getFill() {
        return fill;
    }

    public Component getTableCellRendererComponent(
            JTable table,
            Object value,
            boolean isSelected, boolean hasFocus,
            int row, int column) {

        if (value instanceof MapFill) {
            // A MapFill value replaces the stored fill. Any other value, including null,
            // clears it so the cell is drawn as having no fill.
            fill = (MapFill) value;
        } else {
            fill = null;
        } 

        return this;
    }

    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);

        // Sizes come from the clip bounds rather than the component bounds, so a partial repaint
        // paints a smaller swatch.
        Rectangle bounds = g.getClipBounds();
        // With no fill, the cell is drawn as white crossed by a red diagonal.
        if (fill == null) {
            g.setColor(Color.white);
            g.fillRect(0, 0, bounds.width, bounds.height);

            g.setColor(Color.red);
            g.drawLine(0, 0, bounds.width, bounds.height);
        } else {
            Graphics2D g2d = (Graphics2D) g;
            SBGraphicsConverter converter = new SBGraphicsConverter(0.028346456587314606);
            // The scale below must not leak into painting of later cells or children, so it is
            // restored in the finally block even if painting throws.
            AffineTransform saveTransform = g2d.getTransform();
            g2d.transform(AffineTransform.getScaleInstance((double) converter.getTransformFactor(), (double) converter.getTransformFactor()));
            try {
                SBGraphics sg = new SBGraphics(g2d, null, true, true);
                // The area is built from the pixel size so that it matches the scaled coordinate
                // space set above.
                Rectangle2D.Float area = converter.makeRectFromPixels(bounds.width, bounds.height);
                painter.paintFill(sg, fill, area);
            } finally {
                g2d.setTransform(saveTransform);
            }
        }
        // Set only after the first paint, so the panel background is filled on that first paint
        // alone.
        this.setOpaque(false);
    }


}
