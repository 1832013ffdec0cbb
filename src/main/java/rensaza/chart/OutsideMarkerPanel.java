/*
 * Wraps an inner panel in an empty border and, on each paint, draws triangles in that border
 * pointing toward marker points outside the inner panel's area. Points are compared against a
 * rectangle the converter makes from the inner panel's pixel size, so callers must supply them in
 * those same units, measured from the inner panel's top-left. Normal and selected markers use
 * separate colours and sizes, and each paint also counts the markers drawn.
 */
package rensaza.chart;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import jsbchart.graphics.SBGraphics;
import jsbchart.graphics.SBGraphicsConverter;
import jsbchart.util.CompassDirection;

/**
 * a panel that can be overlaid on another panel
 * and draws indicators to show off-screen objects
 */
public class OutsideMarkerPanel extends JPanel {

    private static final Logger LOGGER = Logger.getLogger(OutsideMarkerPanel.class.getName());

    /**
     * Used both as the empty border width and, converted, as the offset of the inner area in
     * drawing units, so triangles land in the border strip.
     */
    private static final int PIXEL_BORDER = 10;
    /**
     * Given to the converter, whose transform factor scales the graphics before drawing.
     */
    private static final double GRAPHICS_SCALE = 0.028346456587314606;

    private final SBGraphicsConverter sbConverter;

    /**
     * Markers persist across paints until clearAllMarkers; null entries are skipped when drawing.
     */
    private final List<Point2D.Float> points = new ArrayList<>();
    private final List<Point2D.Float> selectedPoints = new ArrayList<>();

    private Color pointColour = Color.RED;
    private Color selectedPointColour = Color.BLUE;

    private JPanel innerPanel;
    /**
     * Recomputed on every paint, so it reflects the last paint rather than the current lists, and
     * is 0 before the first paint.
     */
    private int outsidePointsDrawn = 0;


    public OutsideMarkerPanel() {
        sbConverter = new SBGraphicsConverter(GRAPHICS_SCALE);
        init();
    }

    public void init() {
        setLayout(new BorderLayout());
        setBorder(new EmptyBorder(PIXEL_BORDER, PIXEL_BORDER, PIXEL_BORDER, PIXEL_BORDER));
    }

    public void clearAllMarkers() {
        points.clear();
        selectedPoints.clear();
    }

    public int getOutsidePointsDrawn() {
        return outsidePointsDrawn;
    }

    public void addMarker(Point2D.Float p) {
        points.add(p);
    }

    public void addSelectedMarker(Point2D.Float p) {
        selectedPoints.add(p);
    }

    /**
     * Replaces any previous inner panel in the centre. A panel must be added before the first
     * paint, since paintComponent reads innerPanel's size.
     */
    public void addInnerPanel(JPanel panel) {
        
        if(innerPanel != null) {
            remove(innerPanel);
        }
        
        innerPanel = panel;
        add(panel, BorderLayout.CENTER);
    }

    @Override
    public void paintComponent(Graphics g) {

        super.paintComponent(g);

        final Graphics2D g2d = (Graphics2D) g;

        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g2d.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);

        // scale graphics by the converter's transform factor for SBGraphics drawing
        final AffineTransform saveTransform = g2d.getTransform();
        final AffineTransform scaleTransform = new AffineTransform();
        scaleTransform.scale(sbConverter.getTransformFactor(), sbConverter.getTransformFactor());

        g2d.transform(scaleTransform);

        try {

            final SBGraphics sg = new SBGraphics(g2d, null, true, true);
            final Rectangle2D.Float drawArea = sbConverter.makeRectFromPixels(innerPanel.getWidth(), innerPanel.getHeight());
            final float border = sbConverter.convertUnscaledPixelsToFloat(PIXEL_BORDER);
            drawOutsideMarkers(sg, border, drawArea);
        } finally {
            g2d.setTransform(saveTransform);
        }
    }

    public Color getPointColour() {
        return pointColour;
    }

    public Color getSelectedPointColour() {
        return selectedPointColour;
    }

    public void setPointColour(Color c) {
        this.pointColour = c;
    }

    public void setSelectedPointColour(Color c) {
        this.selectedPointColour = c;
    }

    private void drawOutsideMarkers(SBGraphics sg, float border, Rectangle2D.Float drawArea) {

        outsidePointsDrawn = 0;
        // Selected markers are drawn second and larger, so they cover normal markers at the same
        // spot.
        drawOutsideMarkerPoints(sg, border, drawArea, points, getPointColour(), 2.0f);
        drawOutsideMarkerPoints(sg, border, drawArea, selectedPoints, getSelectedPointColour(), 3.0f);

    }

    private void drawOutsideMarkerPoints(SBGraphics sg, float border, Rectangle2D.Float drawArea,
            List<Point2D.Float> pointsToDraw, Color colour, float size) {

        for (Point2D.Float p : pointsToDraw) {
            if (p == null) {
                continue;
            }
            // Corners are tested before edges. With a 100 by 50 area, (-5, -5) draws a SOUTHEAST
            // triangle at the top-left corner, while (-5, 30) draws an EAST triangle on the left
            // edge at height border + 30. Comparisons are strict, so a point exactly on an edge
            // counts as inside.
            if (p.x < 0 && p.y < 0) {
                sg.drawTriangle(border, border, CompassDirection.SOUTHEAST, size, colour);
            } else if (p.x < 0 && p.y > drawArea.getHeight()) {
                sg.drawTriangle(border, border + (float) drawArea.getHeight(), CompassDirection.NORTHEAST, size, colour);
            } else if (p.y < 0 && p.x > drawArea.getWidth()) {
                sg.drawTriangle(border + (float) drawArea.getWidth(), border, CompassDirection.SOUTHWEST, size, colour);
            } else if (p.x > drawArea.getWidth() && p.y > drawArea.getHeight()) {
                sg.drawTriangle(border + (float) drawArea.getWidth(), border + (float) drawArea.getHeight(), CompassDirection.NORTHWEST,
                        size, colour);
            } else if (p.x < 0) {
                sg.drawTriangle(border, border + p.y, CompassDirection.EAST, size, colour);
            } else if (p.y < 0) {
                sg.drawTriangle(border + p.x, border, CompassDirection.SOUTH, size, colour);
            } else if (p.x > drawArea.getWidth()) {
                sg.drawTriangle((float) drawArea.getWidth() + border, border + p.y, CompassDirection.WEST, size, colour);
            } else if (p.y > drawArea.getHeight()) {
                sg.drawTriangle(border + p.x, (float) drawArea.getHeight() + border, CompassDirection.NORTH, size, colour);
            }

            // keep track of the number drawn per panel
            if (p.x < 0 || p.y < 0 || p.x > drawArea.getWidth() || p.y > drawArea.getHeight()) {
                outsidePointsDrawn++;
            }
        }
    }
}
