/*
 * Wraps a ChartJPanel in a scroll pane and turns mouse input on it into zooming, scrolling,
 * crosshair drawing, tooltips and hit tests on the chart. Display points are converted to chart
 * millimetre coordinates through view.getPoint, then passed to the Chart for block, panel, tag and
 * depth lookups using the view's current horizontal and vertical modes. The constructor only sets
 * up scrolling and registers the pane with the view; mouse behaviour is attached only when
 * initListeners is called. The xHairs flag is read by the crosshair listeners on every event, and
 * the magnifier field tracks whether a magnifier balloon currently exists.
 */
package rensaza.chart.component;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Optional;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

import jsbchart.block.ChartBlockBase;
import jsbchart.block.WellBlock;
import jsbchart.core.Chart;
import jsbchart.panel.ChartPanel;
import jsbchart.panel.PanelTaxonBase;
import jsbchart.panel.PanelTaxonGroup;
import jsbchart.panel.SBPanel;
import jsbchart.tag.ChartTag;

import rensaza.ChartJPanel;
import rensaza.FrameRensaza;
import rensaza.GUI;
import rensaza.chart.ZoomListener;

import net.java.balloontip.BalloonTip;

public class JScrollPaneChartBase extends JScrollPane {

    /**
     * Passed to GUI.setScrollPaneSize whenever refreshView finds the chart size has changed.
     */
    public static final float ZOOM_INCREMENT = 1.25f;

    public final ChartJPanel view;

    /**
     * Read by the crosshair listeners at each event, so toggling it takes effect without adding or
     * removing listeners.
     */
    private boolean xHairs;
    /**
     * Null means no magnifier; initMagnifier and decommissionMagnifier keep at most one alive at a
     * time.
     */
    private BalloonTip magnifier = null;
    
    public JScrollPaneChartBase(final ChartJPanel view) {
        super(view);
        
        // Simple scroll mode repaints the whole viewport on each scroll instead of copying already
        // painted pixels.
        getViewport().setScrollMode(JViewport.SIMPLE_SCROLL_MODE);
        
        // Arrow clicks move 20 pixels; the wheel handler below steps by the block increment
        // instead.
        getVerticalScrollBar().setUnitIncrement(20);
        getHorizontalScrollBar().setUnitIncrement(20);
        
        // on Mac, always show both scrollbars
        if(FrameRensaza.isMacPlatform()) {
            setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
            setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        }
        xHairs = false;
        
        this.view = view;
        view.addListener(JScrollPaneChartBase.this);
    }
    
    /**
     * Not called by the constructor and not guarded, so each call registers another full set of
     * listeners and wheel or marquee actions would then run once per set.
     */
    public void initListeners() {
        initXHairListeners();
        initMarqueeZoomListener();
        initMouseWheelZoomListener();
        initTooltipListener();
        initResolutionZoomListener();
    }
    
    public ChartJPanel getView() {
        return view;
    }
    
    public Chart getChart() {
        return view.chart;
    }
    
    /**
     * Recalculate chart size and refresh background
     */
    public void refreshView() {
        
        // The scroll pane size is reset only when calcChartSize reports a change, while the
        // background is refreshed on every call.
        if(view.chart.calcChartSize()) {
            GUI.setScrollPaneSize(view, view.getZoom(), ZOOM_INCREMENT);
        }
        view.setBackground(view.chart.getProperties().background);
        
    }
    
    public void terminate() {
        view.terminate();
    }
    
    public void addJPanelMouseMotionListener(MouseMotionListener l) {
        view.addMouseMotionListener(l);
    }
    
    public void addJPanelMouseListener(MouseListener l) {
        view.addMouseListener(l);
    }
    
    public void addJPanelMouseWheelListener(MouseWheelListener l) {
        view.addMouseWheelListener(l);
    }
    
    
// ZOOM
    
    public float getZoom() {
        return view.getZoom();
    }
    
    /**
     * Zoom in or out
     * @param in true to zoom in, false to zoom out
     */
    public void zoom(boolean in) {
        if(in) {
            view.getZoomManager().zoomIn();
        } else {
            view.getZoomManager().zoomOut();
        }
    }
    
    /**
     * Zoom centred on given coordinates
     * @param in true to zoom in, false to zoom out
     * @param x
     * @param y
     */
    public void zoomAt(boolean in, int x, int y) {
        if(in) {
            view.getZoomManager().zoomInAt(x, y);
        } else {
            view.getZoomManager().zoomOutAt(x, y);
        }
    }
    
    /**
     * Reset zoom to 1:1 (natural size)
     */
    public void zoomToNatural() {
        view.getZoomManager().resetZoom();
    }
    
    /**
     * Resize chart to fit viewport
     */
    public void fitToScreen() {
        
        // The result is ignored here; the call only makes the millimetre width and height current
        // before they are passed to fitToScreen.
        view.chart.calcChartSize();
        
        view.getZoomManager().fitToScreen(getViewport().getSize(), view.chart.getMMwidth(), view.chart.getMMheight());
            
    }
    
    /**
     * Zoom to given rectangle
     * @param rect
     */
    public void zoomToRect(Rectangle2D.Float rect) {
        view.getZoomManager().zoomToRect(rect);
    }
    
    /**
     * Zoom operation involving marquee selection with alt key pressed, and
     * zoom to a rectangle
     */
    public void initMarqueeZoomListener() {
        
        MouseAdapter marqueeAdapter = new MouseAdapter() {
            
            // Non-null only between a plain Alt left press and the next release or exit, held in
            // chart millimetres.
            private Point2D.Float origin = null;
            
        @Override
        public void mousePressed(MouseEvent e) {
            
            // Only Alt with the left button and neither Ctrl nor Shift starts a marquee, leaving
            // other modifier combinations to other listeners.
            if(e.getButton() == MouseEvent.BUTTON1 && e.isAltDown() && !e.isControlDown() && !e.isShiftDown()) {
                origin = view.getPoint(e.getPoint());
            }
                
        }
        @Override
        public void mouseReleased(MouseEvent e) {
            
            // Cleared on every release, even when no marquee was started.
            view.clearMarquee();
            
            if(origin != null) {
                // zoom to rectangle...
                Rectangle2D.Float rect = new Rectangle2D.Float();
                
                // setFrameFromDiagonal normalises the corners, so a drag in any direction gives a
                // positive size; origin (30,40) released at (10,15) gives x=10, y=15, width 20,
                // height 25.
                rect.setFrameFromDiagonal(origin, view.getPoint(e.getPoint()));
                
                zoomToRect(rect);
                
                origin = null;
                
                repaint();
                
            }
            
        }
        @Override
        public void mouseDragged(MouseEvent e) {
            
            if(origin != null) {
                Point2D.Float p = view.getPoint(e.getPoint());
                
                view.setMarquee(origin, p);
                
                repaint();
                
            }
        }
            
            @Override
            public void mouseExited(MouseEvent e) {

                view.clearMarquee();
                // Leaving the panel cancels the marquee, so a release outside the panel never
                // zooms.
                origin = null;

                repaint();
                
            }
                
        };
        
        // Registered as both kinds of listener because mouseDragged arrives only through the
        // motion listener.
        addJPanelMouseListener(marqueeAdapter);
        addJPanelMouseMotionListener(marqueeAdapter);
        
    }
    
    /**
     * Map mouse wheel with control key to zoom relative to mouse pos, otherwise scroll
     */
    public void initMouseWheelZoomListener() {
        
        // Switches off the scroll pane's built-in wheel scrolling so the listener below decides
        // what the wheel does.
        setWheelScrollingEnabled(false); // scrolling is handled by the listener below
        
        MouseAdapter mouseWheelZoomAdapter = new MouseAdapter(){

        @Override
        public void mouseWheelMoved(MouseWheelEvent evt){
              
            // With Ctrl, a positive rotation zooms out and a negative one zooms in about the mouse
            // point; a zero rotation does nothing.
            if (evt.isControlDown()) {
            
                if (evt.getWheelRotation() > 0){
                    zoomAt(false, evt.getPoint().x, evt.getPoint().y);
                } else if(evt.getWheelRotation() < 0){
                    zoomAt(true, evt.getPoint().x, evt.getPoint().y);
                }
                
            } else {
                
                // shift scrolls horizontally
                JScrollBar scrollBar = (evt.getModifiersEx() & InputEvent.SHIFT_DOWN_MASK) > 0 ? horizontalScrollBar : verticalScrollBar;
                
                int iScrollAmount = evt.getScrollAmount();
                
                if (evt.getWheelRotation() >= 1){
                    // Step is block increment times scroll amount times rotation; with block
                    // increment 100, scroll amount 3 and rotation 2 the value rises by 600, then
                    // is capped at the maximum.
                    int iNewValue = scrollBar.getValue() + (scrollBar.getBlockIncrement() * iScrollAmount * Math.abs(evt.getWheelRotation()));
                    if(iNewValue > scrollBar.getMaximum()){
                        iNewValue = scrollBar.getMaximum();
                    }
                    scrollBar.setValue(iNewValue);
                } else if(evt.getWheelRotation() <= -1){
                    int iNewValue = scrollBar.getValue() - (scrollBar.getBlockIncrement() * iScrollAmount * Math.abs(evt.getWheelRotation()));
                    // Scrolling up never goes below zero.
                    if(iNewValue < 0){
                        iNewValue = 0;
                    }
                    scrollBar.setValue(iNewValue);
                }
                
            }         
            
        }
    };
        
    addJPanelMouseWheelListener(mouseWheelZoomAdapter);
    
    }
    
    /**
     * Request high resolution rendering when zoomed beyond 5x
     */
    public void initResolutionZoomListener() {
        
        view.getZoomManager().addZoomListener(new ZoomListener() {
            
            @Override
            public void zoomChanged(float zoom) {
                // The threshold is strict, so a zoom of exactly 5.0 keeps normal resolution.
                view.chart.getProperties().requestHighResolution = zoom > 5.f;
            }
        });
    }
    
// CROSSHAIR
    
    public void initXHairListeners() {
        // Both crosshair listeners are always registered; the xHairs flag decides whether they
        // draw.
        addJPanelMouseMotionListener(new MouseMotionAdapter() {
            
            @Override
            public void mouseMoved(MouseEvent evt) {
                
                if(xHairs) {
                    drawXHair(evt);
                }
                
            }
            
        });
        
        addJPanelMouseListener(new MouseAdapter() {
            
            @Override
            public void mouseExited(MouseEvent e) {
                
                if(xHairs) {
                    // Leaving the panel makes the same null call that setXHairs makes when
                    // crosshairs are switched off.
                    drawXHair(null);
                }
                
            }
            
        });
        
    }
    
    public void drawXHair(MouseEvent evt) {
        // An event origin of VIEW is passed only when there is an event; the null call passes null
        // for both.
        view.drawCrosshair(evt, true, evt == null ? null : ChartJPanel.EvtOrigin.VIEW);
    }
    
    public void setXHairs(boolean xHairs) {
        
        this.xHairs = xHairs;
        
        // Switching on draws nothing until the next mouse move, while switching off makes the null
        // crosshair call at once.
        if(!xHairs) {
            drawXHair(null);
        }
        
    }
    
    public boolean showingXHairs() {
        return xHairs;
    }
    
// TOOLTIP
    
    /**
     * Listener to draw tooltip near mouse pos
     */
    public void initTooltipListener() {
        
        // Added straight to the view, so the overridable setToolTipText below runs on every mouse
        // move over the chart.
        view.addMouseMotionListener(new MouseAdapter() {
            
            @Override
            public void mouseMoved(MouseEvent e) {
                
                setToolTipText(e);
                
            }
            
        });
        
    }
    
    /**
     * Can be overridden to add custom tooltip functionality
     * @param evt
     */
    protected void setToolTipText(MouseEvent evt) {
        
        view.setToolTipText(view.getTooltip(evt));
        
    }
    
// PANEL, BLOCK, TAG SELECTION
    
    public ChartBlockBase getSelectedBlock(MouseEvent evt) {
        return getSelectedBlock(evt.getPoint());
    }
    
    /**
     * The display point is turned into millimetres first, because the chart lookup works in chart
     * space for the current modes.
     */
    public ChartBlockBase getSelectedBlock(Point point) {
        
        Point2D.Float mmPoint = view.getPoint(point);
        
        return view.chart.getBlock(mmPoint, view.hMode(), view.vMode());
        
    }
    
    public ChartPanel getSelectedPanel(MouseEvent evt) {
        return getSelectedPanel(evt.getPoint());
    }
    
    public ChartPanel getSelectedPanel(Point point) {
        
        Point2D pTemp = view.getPoint(point);
        Point2D.Float mmPoint = new Point2D.Float((float)pTemp.getX(), (float)pTemp.getY());

        return view.chart.getPanel(mmPoint, view.hMode(), view.vMode());
        
    }
    
    public PanelTaxonBase getSelectedInnerPanel(MouseEvent evt) {
        return getSelectedInnerPanel(evt.getPoint());
    }
    
    /**
     * @param point in display coords
     * @return selected inner panel (e.g. PanelTaxon versus PanelTaxonGroup)
     */
    public PanelTaxonBase getSelectedInnerPanel(Point point) {
        
        Point2D.Float mmPoint = view.getPoint(point);

        Point2D.Float pointInPanel = new Point2D.Float();

        // getPanel fills pointInPanel with the panel-local position; only its x picks the inner
        // panel of a PanelTaxonGroup, and any other panel type gives null.
        ChartPanel panel = view.chart.getPanel(mmPoint, view.hMode(), view.vMode(), pointInPanel);
        
        if(panel instanceof PanelTaxonGroup) {
            PanelTaxonGroup ptg = (PanelTaxonGroup) panel;
            return ptg.getPanel(pointInPanel.x);
        }
        
        return null;
        
    }
    
    public ChartTag getSelectedTag(MouseEvent evt) {
        
        Point2D.Float mmPoint = view.getPoint(evt.getPoint());

        return view.chart.getTag(mmPoint);
        
    }
    
    /**
     * @param point device point (display coords)
     * @return Point2D.Float if point is in an SBPanel (e.g. SectionPanel), or null if not
     */
    public Point2D.Float getPointInPanel(Point point) {
        
        Point2D.Float mmPoint = view.getPoint(point);

        Point2D.Float pointInPanel = new Point2D.Float();

        ChartPanel panel = view.chart.getPanel(mmPoint, view.hMode(), view.vMode(), pointInPanel);
        
        // The panel-local point is returned only when the hit panel is an SBPanel, otherwise null.
        if(panel instanceof SBPanel) {
            return pointInPanel;
        }
        
        return null;
        
    }
    
    /**
     * @return selected panel if a single block currently selected, else null
     */
    public ChartPanel getSelectedPanel() {
        
        // Gives null when no single block is selected or that block reports no selected panel.
        return Optional.ofNullable(view.chart.getBlockSingle())
                .flatMap(ChartBlockBase::getSelectedPanel)
                .orElse(null);
        
    }
    
    /**
     * @return origin of selected panel, or null if no panel selected
     */
    public Point2D.Float getSelectedPanelOrigin() {
        
        ChartPanel panel = getSelectedPanel();
        
        if(panel == null) {
            return null;
        }
        
        // The selected panel must be an SBPanel, since it is cast before the origin is looked up.
        return view.chart.getMmPanelOrigin((SBPanel)panel, view.hMode(), view.vMode(), 0);
        
    }
    
// POSITION TRANSFORMS
    
    public Point getPosition(Point2D.Float mmPoint) {
        return view.getPosition(mmPoint);
    }
    
    public boolean pointIsInChart(Point p) {
        
        Point2D mmPoint = view.getPoint(p);
        
        // Compares the millimetre point only with the chart width and height, so a point on the
        // right or bottom edge counts as inside.
        return mmPoint.getX() <= view.chart.getMMwidth() && mmPoint.getY() <= view.chart.getMMheight();

    }
    
    /**
     * @param popupPoint
     * @return depth at point, relative to WellBlock in same panel, or the chart's WellBlock if none
     */
    public double getDepth(Point popupPoint) {

        Point2D pTemp = view.getPoint(popupPoint);
        Point2D.Float mmPoint = new Point2D.Float((float)pTemp.getX(), (float)pTemp.getY());
        
        Point2D.Float pInPanel = new Point2D.Float();
        
        ChartPanel panel = view.chart.getPanel(mmPoint, view.hMode(), view.vMode(), pInPanel);

        WellBlock wellBlock; // block with same depth scale as point
        
        // The panel under the point is cast to SBPanel, so the point must lie in one.
        ChartBlockBase block = ((SBPanel)panel).getBlock();

        
        // A WellBlock owning the panel gives the depth scale; any other block falls back to the
        // chart's own WellBlock.
        if(block instanceof WellBlock) {
            wellBlock = (WellBlock)block;
        } else {
            wellBlock = view.chart.getWellBlock();
        }
        
        // pInPanel.y was filled by getPanel above and is converted with that block's depth scale.
        return wellBlock.getDepth(pInPanel.y);
        
    }
    
    public Object getObject(Point point) {
        return view.getObject(point);
    }
    
    // CENTRE POINT
    
    public void setShowCentre(boolean show) {
        view.setShowCentre(show);
    }
    
    /**
     * Centre view on given point, as per Swing approach
     * @param x
     * @param y 
     */
    public void centreViewOnPoint(int x, int y) {
        
        // The visible rectangle is in view coordinates and gives the width and height to keep.
        Rectangle r = view.getVisibleRect();
        
        // NOTE CORRECTION FOR UPPER LEFT COORD OF RECT
        view.scrollRectToVisible(new Rectangle(x - (r.width/2), y - (r.height/2), r.width, r.height)); 
        
    }
    
    // MAGNIFIER
    
    public void initMagnifier() {
        
        // Repeated calls keep the existing magnifier instead of creating a second one.
        if(magnifier != null) {
            return;
        }
        
        magnifier = ChartToolTipUtils.initChartToolTip(this);
        
    }
    
    public void decommissionMagnifier() {

        if(magnifier == null) {
            return;
        }
        
        // Hidden and its listeners removed from the view before the field is cleared, so a later
        // initMagnifier can build a new one.
        magnifier.setVisible(false);
        ChartToolTipUtils.removeListeners(view);
        magnifier = null;
        
    }
    
    public boolean hasMagnifier() {
        return magnifier != null;
    }
    
}
