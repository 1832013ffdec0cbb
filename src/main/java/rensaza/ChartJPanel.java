/*
 * Displays a chart in a scrollable Swing panel and also prints it. The chart draws in hundredths
 * of a millimetre, and a scale transform of zoom × pixPerMM / 100 turns those units into pixels.
 * Zoom changes go through setSize, which sets a preferred size so the enclosing scroll panes can
 * adjust. The panel listens to its Chart, repaints on change and refreshes the registered scroll
 * panes. Over the chart it draws crosshairs in XOR mode, a marquee rectangle, page outlines and
 * centre lines. A global Alt-key dispatcher is installed at construction and must be removed
 * through terminate() when the panel is discarded.
 */
package rensaza;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterAbortException;
import java.awt.print.PrinterException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEditSupport;

import jsbchart.core.Chart;
import jsbchart.graphics.SBGraphics;
import jsbchart.tag.ChartTagArtist;

import rensaza.chart.ZoomManager;
import rensaza.chart.ZoomPanel;
import rensaza.chart.component.JScrollPaneChartBase;
import rensaza.uiutil.CursorFactory;

/**
 * The ChartJPanel is responsible for the drawing of the chart. Adjusting the
 * viewport size is the job of the JScrollPaneChartBase class. The ChartJPanel
 * has a preferred size set so as to make the scroll bars active. It draws the
 * visible chart into the visible portion.
 */
public class ChartJPanel extends JPanel implements Printable, ZoomPanel, Chart.Listener {

    private static final Logger LOGGER = Logger.getLogger(ChartJPanel.class.getName());
    private static final Cursor MARQUEE_CURSOR = CursorFactory.getMarqueeZoomCursor();

    public Chart chart;
    /**
     * Points per millimetre, about 2.8346; screen pixels are treated as 1/72 inch, so page sizes
     * in points can be mixed directly with pixel sizes.
     */
    public static final float pixPerMM = 72 * 1.0f / 25.4f; // 72 point per inch and 25.4 mm per inch.
    private static final double GRAPHICS_SCALE = pixPerMM / 100.0f;
    /**
     * The zoom manager holds the current zoom and supplies the scale factor paintComponent applies
     * before the chart draws.
     */
    protected final ZoomManager zm = new ZoomManager(this, pixPerMM / 100.0f);
    private final ChartTagArtist tagArtist = new ChartTagArtist();
    private KeyEventDispatcher altKeyEventDispatcher;
    /**
     * When set, both painting and printing draw the chart's watermark instead of the chart.
     */
    boolean watermark = false;
    /**
     * Horizontal and vertical display modes; HEADER_ONLY marks this panel as a column or row
     * header, which drawCrosshair relies on.
     */
    private Chart.Mode hMode = Chart.Mode.NORMAL;
    private Chart.Mode vMode = Chart.Mode.NORMAL;
    private boolean hModeLocked;
    private boolean vModeLocked;

    /**
     * Sets the horizontal or vertical mode. Once that direction is locked, only the same mode may
     * be set again; the assertion checks this only when assertions are enabled, and otherwise the
     * assignment still happens.
     */
    void setChartMode(boolean horz, Chart.Mode mode) {
        if (horz) {
            assert !(hModeLocked && mode != hMode);
            hMode = mode;
        } else {
            assert !(vModeLocked && mode != vMode);
            vMode = mode;
        }
    }

    public Chart.Mode getMode(boolean horz) {
        return horz ? hMode : vMode;
    }

    public Chart.Mode hMode() {
        return hMode;
    }

    public Chart.Mode vMode() {
        return vMode;
    }

    /**
     * Locking is one-way; no method here clears either lock flag.
     */
    void lockHorzMode() {
        hModeLocked = true;
    }

    void lockVertMode() {
        vModeLocked = true;
    }
    private static final Color TEXT_COLOUR = new Color(0x33, 0x66, 0xCC);
    private boolean showCentre = false;
    /**
     * Page format for outlines and printing; when null, paintComponent draws no page outlines.
     */
    private PageFormat pf = null;
    private PageFit pageFit = PageFit.FITTOPAGE;
    /**
     * Last crosshair positions in panel pixels, or null when none is on screen; drawCrosshair
     * needs them to XOR the old line away.
     */
    Integer crossHairX = null;
    Integer crossHairY = null;
    /**
     * Scroll panes refreshed on each chart change; entries are only ever added.
     */
    private final ArrayList<JScrollPaneChartBase> listeners = new ArrayList<>();
    private static final Color MARQUEE_COLOR = new Color(0x33, 0x66, 0xCC);
    /**
     * Marquee corners handed unchanged to SBGraphics.drawRect in chart drawing space; nothing is
     * drawn unless both are set.
     */
    private Point2D.Float marqueeOrigin;
    private Point2D.Float marqueeEnd = null;

    /**
     * Viewer constructor: the background comes from the chart properties, so chart must be
     * non-null.
     */
    public ChartJPanel(Chart chart) {
        assert (chart != null);
        setBackground(chart.getProperties().background);
        this.chart = chart;
        init();
    }

    /**
     * Print-preview constructor: fit 1 means TILE, 2 means SINGLE, and any other value means
     * FITTOPAGE. Zoom starts at 0.3 and the preferred size is set before init registers the
     * listeners.
     */
    public ChartJPanel(Chart chart, PageFormat pf, int fit) {
        setBackground(Color.WHITE);
        this.chart = chart;
        this.pf = pf;
        PageFit newPageFit;
        switch (fit) {
            case 1:
                newPageFit = PageFit.TILE;
                break;
            case 2:
                newPageFit = PageFit.SINGLE;
                break;
            default:
                newPageFit = PageFit.FITTOPAGE;
                break;
        }
        pageFit = newPageFit;
        zm.setZoom(0.3f);
        setSize();
        init();
    }

    private void init() {
        chart.addListener(this);
        // Shows the marquee cursor while Alt is held and the default cursor once it is released.
        // Returning false lets every key event continue to its normal target.
        altKeyEventDispatcher = new KeyEventDispatcher() {
            @Override
            public boolean dispatchKeyEvent(KeyEvent ke) {
                switch (ke.getID()) {
                    case KeyEvent.KEY_PRESSED:
                        if (ke.getKeyCode() == KeyEvent.VK_ALT) {
                            setCursor(MARQUEE_CURSOR);
                        }
                        break;
                    case KeyEvent.KEY_RELEASED:
                        if (ke.getKeyCode() == KeyEvent.VK_ALT) {
                            setCursor(Cursor.getDefaultCursor());
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        };
        // The focus manager keeps this dispatcher, and with it this panel, until
        // removeAltKeyListener runs.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(
                altKeyEventDispatcher);
    }

    public void removeAltKeyListener() {
        KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(altKeyEventDispatcher);
    }

    public void terminate() {
        removeAltKeyListener();
    }

    /**
     * Moves the listener registration from the old chart to the new one; passing the current chart
     * does nothing. A null argument fails at addListener.
     */
    void setChart(Chart chart) {
        if (chart != this.chart) {
            if (this.chart != null) {
                this.chart.deleteListener(this);
            }
            this.chart = chart;
            chart.addListener(this);
        }
    }

    public void chartProperties() {

    }

    @Override
    /*
     * This method is part of the Chart.Listener.
     * The ChartJPanel is registered as a listener every time a new chart is set.
     * It repaints the panel and refreshes every registered JScrollPaneChartBase.
     */
    public void chartChanged() {
        this.repaint();
        for (JScrollPaneChartBase sPane : this.listeners) {
            sPane.refreshView();
        }
    }

    /**
     *
     * This is viewer specific. The change preferredSize will cause the scroll
     * windows to dynamically adjust.
     *
     */
    @Override
    public final void setSize() {
        setSize(getZoom());
    }

    /**
     * Preferred size is chart millimetres × pixPerMM × zoom, truncated. For example, a 200 mm wide
     * chart at zoom 1 gives 200 × 2.8346 = 566.9, so 566 px. Width is measured in the vertical
     * mode and height in the horizontal mode.
     */
    public void setSize(float zoom) {
        zm.setZoom(zoom);
        if (this.chart != null) {
            // Set the new preferred size.
            this.setPreferredSize(new Dimension((int) (this.chart.getMMwidth(vMode) * pixPerMM * zoom),
                    (int) (this.chart.getMMheight(hMode) * pixPerMM * zoom)));
        }
    }

    /**
     * Converts a point in mm to a pixel position at the current zoom.
     */
    public Point getPosition(Point2D p) {
        // For example, 10 mm at zoom 2 is 10 × 2.8346 × 2 = 56.69, truncated to 56 px.
        return new Point((int) (p.getX() * pixPerMM * getZoom()),
                (int) (p.getY() * pixPerMM * getZoom()));
    }

    /*
     * Returns the point in mm since the origin (0,0) is the top corner of the
     * printable area. Note, either x or y could be negative (to the left or
     * above the top left corner respectively).
     */
    public Point2D.Float getPoint(Point p) {
        // Inverts the same scale paint uses, which gives hundredths of a millimetre, then divides
        // by 100. At zoom 1, pixel 283 maps to 283 / 0.028346 ≈ 9984, which is 99.84 mm. A zoom of
        // 0 makes the transform non-invertible, and the method then returns null.
        AffineTransform tnf = new AffineTransform();
        tnf.scale(getZoom() * pixPerMM / 100.0f, getZoom() * pixPerMM / 100.0f);
        Point2D p2;
        try {
            p2 = tnf.inverseTransform(p, null);
        } catch (NoninvertibleTransformException e) {
            e.printStackTrace();
            return null;
        }
        return new Point2D.Float((float) p2.getX() / 100, (float) p2.getY() / 100);
    }

    /**
     * Prepares a Graphics for transient drawing in hundredths of a millimetre with XOR against the
     * background, so drawing the same shape twice erases it. Pass the returned transform to
     * clearRubberBandMode afterwards.
     */
    public AffineTransform setRubberBandMode(Graphics g) {
        AffineTransform saveTransform = ((Graphics2D) g).getTransform();
        AffineTransform tnf = new AffineTransform();
        tnf.scale(getZoom() * pixPerMM / 100.0f, getZoom() * pixPerMM / 100.0f);
        Color bg = getBackground();
        ((Graphics2D) g).transform(tnf);
        int origin = 0;
        g.translate(origin, origin);
        g.setXORMode(bg);
        return saveTransform;
    }

    public void clearRubberBandMode(Graphics g, AffineTransform saveTransform) {
        ((Graphics2D) g).setTransform(saveTransform); //restore the transform 

        g.setPaintMode(); // reset paint mode

        // The Graphics is disposed here, so the caller must not use it again and should pass one
        // it owns, such as one from getGraphics.
        g.dispose();

    }

    /**
     * Any exception thrown by the chart while building the tooltip is logged, and null is returned
     * instead.
     */
    public String getTooltip(MouseEvent evt) {
        String text = null;
        if (chart != null) {
            Point2D p = getPoint(evt.getPoint());
            try {
                text = chart.getTooltip(p, getZoom(), hMode, vMode);
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, "Exception while getting tooltip text at " + p + ".", ex);
            }
        }
        return text;
    }

    public Object getObject(MouseEvent evt) {
        // Points outside the visible area return null without asking the chart.
        if (chart != null && this.getVisibleRect().contains(evt.getPoint())) {
            return chart.getObject(getPoint(evt.getPoint()), getZoom(), hMode, vMode);
        } else {
            return null;
        }
    }

    public Object getObject(Point point) {
        if (chart != null && this.getVisibleRect().contains(point)) {
            return chart.getObject(getPoint(point), getZoom(), hMode, vMode);
        } else {
            return null;
        }
    }

    /**
     * Draw a line between two points (from and to) on the graphics g. Points
     * have coordinates in mm.
     *
     * @param g graphics
     * @param from Starting point in mm.
     * @param to End point in mm.
     */
    public void drawLine(Graphics g, Point2D from, Point2D to) {
        // These helpers multiply millimetres by 100 and truncate to int, so they are only correct
        // on a Graphics already scaled by setRubberBandMode.
        g.drawLine((int) (from.getX() * 100),
                (int) (from.getY() * 100),
                (int) (to.getX() * 100),
                (int) (to.getY() * 100));
    }

    public void drawRect(Graphics g, Point2D from, float width, float height) {
        g.drawRect((int) (from.getX() * 100),
                (int) (from.getY() * 100),
                (int) (width * 100), (int) (height * 100));
    }

    public void drawPolygon(Graphics g, float[] xPoints, float[] yPoints) {
        // Mismatched lengths are rejected; empty arrays draw a polygon with no points.
        if (xPoints.length != yPoints.length) {
            throw new IllegalArgumentException("different number of x points and y points");
        }
        int[] ixPoints = new int[xPoints.length];
        int[] iyPoints = new int[yPoints.length];
        for (int i = 0; i < yPoints.length; i++) {
            ixPoints[i] = (int) (xPoints[i] * 100);
            iyPoints[i] = (int) (yPoints[i] * 100);
        }
        g.drawPolygon(ixPoints, iyPoints, ixPoints.length);
    }

    public void drawString(Graphics g, Point2D location, String string) {
        Color color = g.getColor();
        g.setColor(TEXT_COLOUR);
        // The font size is divided by zoom so that, under the zoom × pixPerMM / 100 transform, the
        // text always shows at fontSize × pixPerMM pixels whatever the zoom. The baseline is
        // raised 0.75 mm. Only the colour is restored afterwards, not the font.
        g.setFont(new Font(chart.getProperties().font, Font.BOLD,
                (int) (chart.getProperties().getFontSize() * 100.0f / getZoom())));

        g.drawString(string, (int) (location.getX() * 100), (int) ((location.getY() - 0.75) * 100));

        g.setColor(color);
    }

    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (chart != null) {
            AffineTransform saveTransform = ((Graphics2D) g).getTransform();
            AffineTransform tnf = new AffineTransform();
            // All chart drawing from here on is in hundredths of a millimetre until the saved
            // transform is restored.
            tnf.scale(zm.getAffineTransformFactor(), zm.getAffineTransformFactor());
            ((Graphics2D) g).transform(tnf);
            int origin = 0;
            g.translate(origin, origin);
            Point visibleRectTopLeft = new Point();
            Point visibleRectBottomRight = new Point();
            // The visible rectangle is mapped back through the inverse transform so SBGraphics
            // receives the visible region in chart units. With origin 0, the translate and the
            // origin adjustments change nothing.
            try {
                Rectangle thisVisibleRect = this.getVisibleRect();
                tnf.inverseTransform(thisVisibleRect.getLocation(), visibleRectTopLeft);
                tnf.inverseTransform(new Point(thisVisibleRect.x + this.getVisibleRect().width, thisVisibleRect.y + thisVisibleRect.height), visibleRectBottomRight);

                Rectangle transformedVisibleRect = new Rectangle(visibleRectTopLeft, new Dimension(visibleRectBottomRight.x - visibleRectTopLeft.x, visibleRectBottomRight.y - visibleRectTopLeft.y));
                transformedVisibleRect.width += origin;
                transformedVisibleRect.height += origin;
                transformedVisibleRect.x -= origin;
                transformedVisibleRect.y -= origin;
                SBGraphics sbGraphics = new SBGraphics((Graphics2D) g, transformedVisibleRect, true, true);
                sbGraphics.setOriginalTransform(saveTransform);
                sbGraphics.setZoomLevel(zm.getZoom());
                if (watermark) {
                    chart.drawWatermark(sbGraphics, true);
                } else {
                    chart.draw(sbGraphics, hMode, vMode);
                }
                // The tag overlay and marquee are drawn after the chart so they sit on top of it.
                tagArtist.drawChartTagOverlay(sbGraphics, chart, zm);
                drawMarquee(sbGraphics);

            } catch (NoninvertibleTransformException ex) {
                System.out.println("Failed inverse transform");
            }
            ((Graphics2D) g).setTransform(saveTransform);
            if (this.getPf() != null) {
                g.setColor(Color.CYAN);
                float[] dash = {10f};

                ((Graphics2D) g).setStroke(new BasicStroke(2.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1f, dash, 10.0f));

                // Imageable sizes are in points, which match pixels at zoom 1 here. The chart size
                // uses the mode-independent width and height.
                float imageWidth = (float) getPf().getImageableWidth() * getZoom();
                float imageHeight = (float) getPf().getImageableHeight() * getZoom();
                float mmWidth = chart.getMMwidth() * pixPerMM * getZoom();
                float mmHeight = chart.getMMheight() * pixPerMM * getZoom();
                // In FITTOPAGE mode, when the chart exceeds one page, the outline is a single
                // rectangle around the whole chart, because printing will shrink it onto one page.
                if (pageFit == PageFit.FITTOPAGE && (mmWidth > imageWidth || mmHeight > imageHeight)) {
                    g.drawRect((int) chart.getProperties().margin, (int) chart.getProperties().margin, (int) mmWidth, (int) mmHeight);
                } else {
                    // Otherwise page rectangles are tiled across and then down from the margin
                    // until they cover the chart. For example, a chart 850 px wide with 500 px
                    // pages gives columns at 0 and 500. SINGLE breaks both loops after the first
                    // page.
                    float xtrans = chart.getProperties().margin, ytrans = chart.getProperties().margin;
                    while (ytrans < mmHeight) {
                        while (xtrans < mmWidth) {
                            g.drawRect((int) xtrans, (int) ytrans, (int) imageWidth, (int) imageHeight);
                            xtrans += imageWidth;
                            if (pageFit == PageFit.SINGLE) {
                                break;
                            }
                        }
                        ytrans += imageHeight;
                        xtrans = chart.getProperties().margin;
                        if (pageFit == PageFit.SINGLE) {
                            break;
                        }
                    }
                }
            }
            // Centre lines cross at the middle of the visible rectangle rather than the chart.
            if (showCentre) {
                Rectangle r = this.getVisibleRect();
                g.setColor(Color.DARK_GRAY);
                ((Graphics2D) g).setStroke(new BasicStroke(0.2f));
                g.drawLine(r.x + r.width / 2, r.y, r.x + r.width / 2, r.y + r.height);
                g.drawLine(r.x, r.y + r.height / 2, r.x + r.width, r.y + r.height / 2);
            }
        }
    }

    public void setShowCentre(boolean showCentre) {
        this.showCentre = showCentre;
    }

    public PageFormat getPf() {
        return pf;
    }

    public void setPf(PageFormat pf) {
        this.pf = pf;
    }

    public void setPageFit(PageFit fit) {
        pageFit = fit;
    }

    public PageFit getPageFit() {
        return pageFit;
    }

    /**
     * How printing handles a chart larger than the page: shrink it onto one page, split it across
     * pages, or print a single page at true scale.
     */
    enum PageFit {

        FITTOPAGE, TILE, SINGLE
    }

    @Override
    public int print(Graphics g, PageFormat pf, int pageIndex) throws PrinterException {
        System.out.println("Requested to print page number: " + ((pageIndex + 1)));
        // Imageable sizes are converted from points to millimetres. The origin is moved to the
        // imageable corner plus pixPerMM points, which is a 1 mm inset.
        float imageWidth = (float) pf.getImageableWidth() / pixPerMM;
        float imageHeight = (float) pf.getImageableHeight() / pixPerMM;
        System.out.println(" Imageable Width (mm): " + imageWidth + " Imageable Height (mm): " + imageHeight);
        g.setFont(new Font("Arial", Font.BOLD, 5));
        g.translate((int) ((pf.getImageableX() + pixPerMM)), (int) ((pf.getImageableY() + pixPerMM)));
        if (chart != null) {
            AffineTransform saveTransform = ((Graphics2D) g).getTransform();
            AffineTransform tnf = new AffineTransform();
            System.out.println("  Chart width: " + chart.getMMwidth() + " Chart height: " + chart.getMMheight());
            //test if the plot can fit in a single page or if tiling is required
            boolean multiple = false;
            // Shrinks the chart to fit when FITTOPAGE is set and the chart is too large, adding 5%
            // slack. For example, a chart 400 × 200 mm on a 180 × 260 mm page gives factors 2.22
            // and 0.77; the larger one becomes 2.33, and only page 0 exists.
            if (pageFit == PageFit.FITTOPAGE
                    && (chart.getMMwidth() > imageWidth
                    || chart.getMMheight() > imageHeight)) {
                float wFactor = chart.getMMwidth() / imageWidth;
                float hFactor = chart.getMMheight() / imageHeight;
                float factor = Math.max(wFactor, hFactor);
                factor *= 1.05;
                System.out.println("  Plot request at scale factor " + factor);
                tnf.scale(pixPerMM / 100.0f / factor, pixPerMM / 100.0f / factor);
            } else {
                // SINGLE aborts the whole job if the chart cannot fit at true scale. Every other
                // case prints at natural scale and may span several pages.
                if (pageFit == PageFit.SINGLE && (imageWidth < chart.getMMwidth() || imageHeight < chart.getMMheight())) {
                    throw new PrinterAbortException("Printing stopped: there is not enough space to plot chart on a single page at true scale.");
                }
                multiple = true;
                System.out.println("  Plot request at natural scale...");
                tnf.scale(pixPerMM / 100.0f, pixPerMM / 100.0f);
            }
            float xtrans = 0, ytrans = 0;
            if (multiple) {
                // Walks page origins left to right, then down to the next row, until pageIndex is
                // reached. For example, a 400 × 200 mm chart on 180 × 260 mm pages has pages at x
                // = 0, 180 and 360; page 3 gets NO_SUCH_PAGE. A chart that fits on one page yields
                // only page 0.
                int pageNo = 0;
                while (pageNo < pageIndex) {
                    if (xtrans + imageWidth < chart.getMMwidth()) {
                        xtrans += imageWidth;
                        pageNo++;
                    } else if (ytrans + imageHeight < chart.getMMheight()) {
                        ytrans += imageHeight;
                        xtrans = 0;
                        pageNo++;
                    } else {
                        System.out.println("  Page is outside chart dimensions. Printing finished.");
                        return NO_SUCH_PAGE;
                    }
                }
            } else {
                if (pageIndex >= 1) {
                    return NO_SUCH_PAGE;
                }
            }
            if (multiple && pageIndex > 0) {

                // The page offset is converted from millimetres to points and applied before the
                // scale, which shifts the wanted tile to the page origin.
                g.translate((int) (-1 * xtrans * pixPerMM), (int) (-1 * ytrans * pixPerMM));
            }
            ((Graphics2D) g).transform(tnf);
            SBGraphics sbGraphics = new SBGraphics((Graphics2D) g, null, true, true);
            System.out.println("  Drawing page ...");
            if (watermark) {
                chart.drawWatermark(sbGraphics, false);
            } else {
                // Printing always uses NORMAL modes, whatever modes the panel displays.
                chart.draw(sbGraphics, Chart.Mode.NORMAL, Chart.Mode.NORMAL);
            }
            ((Graphics2D) g).setTransform(saveTransform);
        }
        return PAGE_EXISTS;
    }

    /**
     * Both undo accessors return null, so callers get no undo support from this panel.
     */
    public UndoManager getUndoManager() {
        return null;
    }

    public UndoableEditSupport getUndoSupport() {
        return null;
    }

    //use XOR mode to draw crosshair on top the chart
    public void drawCrosshair(MouseEvent evt, boolean thisIsView, EvtOrigin origin) {
        Graphics g = getGraphics();
        if (g == null) {
            return;
        }
        try {
            g.setXORMode(getBackground());
            if (crossHairY != null) {
                g.drawLine(0, crossHairY, this.getMaximumSize().width, crossHairY);
            }
            crossHairY = null;
            // A panel whose vertical mode is HEADER_ONLY acts as the row header and shares only
            // the horizontal line, at the mouse y.
            final boolean thisIsRowHeader = !thisIsView && getMode(false) == Chart.Mode.HEADER_ONLY;
            if (evt != null) {
                if (evt.getSource() == this
                        || thisIsView && origin == EvtOrigin.ROW_HEADER
                        || thisIsRowHeader && origin == EvtOrigin.VIEW) {
                    crossHairY = evt.getPoint().y;
                    g.drawLine(0, crossHairY, this.getMaximumSize().width, crossHairY);
                }
            }
            if (crossHairX != null) {
                g.drawLine(crossHairX, 0, crossHairX, this.getMaximumSize().height);
            }
            crossHairX = null;
            // A panel whose horizontal mode is HEADER_ONLY acts as the column header and shares
            // only the vertical line, at the mouse x.
            final boolean thisIsColumnHeader = !thisIsView && getMode(true) == Chart.Mode.HEADER_ONLY;
            if (evt != null) {
                if (evt.getSource() == this
                        || thisIsView && origin == EvtOrigin.COLUMN_HEADER
                        || thisIsColumnHeader && origin == EvtOrigin.VIEW) {
                    crossHairX = evt.getPoint().x;
                    g.drawLine(crossHairX, 0, crossHairX, this.getMaximumSize().height);
                }
            }
        } finally {
            // Restoring paint mode in finally stops XOR mode from lasting past this call even if
            // drawing throws.
            g.setPaintMode();
        }
    }

    @Override
    public void repaint() {
        // A full repaint wipes the XOR lines, so the saved positions are cleared; otherwise the
        // next drawCrosshair would XOR an old line back onto the screen.
        crossHairX = null;
        crossHairY = null;
        super.repaint();
    }

    @Override
    public Component getComponent() {
        return this;
    }

    public void addListener(JScrollPaneChartBase listener) {
        listeners.add(listener);
    }

    public ZoomManager getZoomManager() {
        return zm;
    }

    public float getZoom() {
        return zm.getZoom();
    }

    /**
     * The new corners are not painted until the next repaint.
     */
    public void setMarquee(Point2D.Float origin, Point2D.Float end) {
        this.marqueeEnd = end;
        this.marqueeOrigin = origin;
    }

    public void clearMarquee() {
        this.marqueeOrigin = null;
        this.marqueeEnd = null;
    }

    private void drawMarquee(SBGraphics g) {
        if (marqueeOrigin != null && marqueeEnd != null) {
            Rectangle2D.Float rect = new Rectangle2D.Float();
            // Building the frame from the diagonal gives a correct rectangle whichever direction
            // the marquee was dragged.
            rect.setFrameFromDiagonal(marqueeOrigin, marqueeEnd);
            g.drawRect(rect, MARQUEE_COLOR);

        }
    }

    public boolean hasMarquee() {
        return marqueeOrigin != null && marqueeEnd != null;
    }

    /**
     * Tells drawCrosshair which panel produced the mouse event.
     */
    public enum EvtOrigin {

        VIEW, ROW_HEADER, COLUMN_HEADER
    }

}
