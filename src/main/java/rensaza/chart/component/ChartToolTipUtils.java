package rensaza.chart.component;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JComponent;
import javax.swing.JViewport;
import javax.swing.Timer;

import rensaza.ChartJPanel;
import rensaza.JScrollPaneChart;

import net.java.balloontip.BalloonTip;
import net.java.balloontip.positioners.LeftBelowPositioner;
import net.java.balloontip.styles.EdgedBalloonStyle;

/**
 * Utility class for the creation of tooltips in JScrollPaneChartBase
 * components.
 *
 */
public final class ChartToolTipUtils
{
    /**
     * Pixels per millimetre at zoom 1 (72 dpi).
     */
    private static final float mmtopix = 2.8346457f;

    /**
     * Default constructor.
     */
    private ChartToolTipUtils()
    {
    }

    /**
     * Object handling the tooltip controlling
     */
    private static class ToolTipController extends MouseAdapter implements MouseMotionListener
    {
        /**
         * Balloon tip to control
         */
        private final BalloonTip balloonTip;
        /**
         * Timed object to keep track when the mouse is not moving
         */
        private final Timer sinceLastDrawTimer;

        /**
         * Return a new ToolTipController for the input balloonTip. the
         * associated timer will call, after a given time of the last mouse
         * move, a repaint on the tooltip to signal that it is still
         * anchored.
         *
         * @param balloonTip
         */
        public ToolTipController(BalloonTip balloonTip)
        {
            this.balloonTip = balloonTip;
            // One second after the last mouse move the centre marker in the magnified view is
            // turned off.
            this.sinceLastDrawTimer = new Timer(1_000, new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    // No more movements... setting the center to false & call a simple repaint;
                    ((JScrollPaneChartBase) balloonTip.getContents()).setShowCentre(false);
                    balloonTip.repaint();
                }
            });
        }

        @Override
        public void mouseEntered(MouseEvent e)
        {
            balloonTip.setVisible(true);
            sinceLastDrawTimer.start();
        }

        /**
         * Whether mouse moves update the BalloonTip.
         */
        boolean doRedraw = true;

        @Override
        public void mouseMoved(MouseEvent e)
        {
            if (doRedraw)
            {
                JScrollPaneChartBase scrollPane = (JScrollPaneChartBase) balloonTip.getAttachedComponent();
                // Points outside the chart area hide the tip and skip the repositioning below.
                if (!scrollPane.pointIsInChart(e.getPoint()))
                {
                    // outside the chart: hide the tip
                    balloonTip.setVisible(false);
                    return;
                }

                balloonTip.setVisible(true);
                ((JScrollPaneChartBase) balloonTip.getContents()).setShowCentre(true);

                ChartTipPositioner tipPositioner = (ChartTipPositioner) balloonTip.getPositioner();

                JViewport viewport;
                // The event may come from the main view or either header; each has its own
                // viewport whose scroll position must be subtracted.
                if (e.getComponent() == scrollPane.view)
                {
                    viewport = scrollPane.getViewport();
                }
                else if ((scrollPane.getRowHeader() != null) && (e.getComponent() == scrollPane.getRowHeader().getView()))
                {
                    viewport = scrollPane.getRowHeader();
                }
                else if (scrollPane.getColumnHeader() != null && (e.getComponent() == scrollPane.getColumnHeader().getView()))
                {
                    viewport = scrollPane.getColumnHeader();
                }
                else
                {
                    // Events from any other component are ignored, and the timer is not restarted.
                    return;
                }

                tipPositioner.point.x = e.getX() - viewport.getViewPosition().x + 12;
                // The 12-pixel offset places the tip below and to the right of the cursor instead
                // of under it.
                tipPositioner.point.y = e.getY() - viewport.getViewPosition().y + 12;

                if (scrollPane instanceof JScrollPaneChart)
                {
                    JScrollPaneChart scrollPaneChart = (JScrollPaneChart) scrollPane;
                    if (scrollPaneChart.hasRowHeader() && (e.getComponent() != scrollPane.getRowHeader().getView()))
                    {
                        // Events from the main view are offset by the row header width, because
                        // the tip is positioned relative to the whole scroll pane.
                        tipPositioner.point.x += scrollPane.getRowHeader().getWidth();
                    }
                    if (scrollPaneChart.hasHeader() && (e.getComponent() != scrollPane.getColumnHeader().getView()))
                    {
                        // Likewise the column header height is added for events that do not come
                        // from the column header.
                        tipPositioner.point.y += scrollPane.getColumnHeader().getHeight();
                    }
                }

                balloonTip.refreshLocation();

                // restart the timer...
                sinceLastDrawTimer.restart();

                JScrollPaneChartBase tipPane = (JScrollPaneChartBase) balloonTip.getContents();

                // centre the moused point on the tip:
                int xpos = (int) (e.getX() / scrollPane.getZoom() * tipPane.getZoom());
                // Converts from the main pane's zoom to the tip's zoom; at main zoom 1 and tip
                // zoom 1.5625, x=100 becomes 156.
                int ypos = (int) (e.getY() / scrollPane.getZoom() * tipPane.getZoom());
                if (scrollPane instanceof JScrollPaneChart)
                {
                    JScrollPaneChart scrollPaneChart = (JScrollPaneChart) scrollPane;
                    if (scrollPaneChart.hasHeader() && (e.getComponent() != scrollPane.getColumnHeader().getView()))
                    {
                        final float mmHeight = scrollPane.getChart().getHeaderHeight();
                        final float pixHeight = mmHeight * mmtopix * tipPane.getZoom();
                        // The header height in mm is converted with the tip's zoom, so the centred
                        // point in the tip view lines up with the chart body.
                        ypos += pixHeight;
                    }
                    if (scrollPaneChart.hasRowHeader() && (e.getComponent() != scrollPane.getRowHeader().getView()))
                    {
                        final float mmWidth = scrollPane.getChart().getRowHeaderWidth();
                        final float pixWidth = mmWidth * mmtopix * tipPane.getZoom();
                        xpos += pixWidth;
                    }
                }

                // centring the moused point on the spTip
                tipPane.centreViewOnPoint(xpos, ypos);
            }
        }

        @Override
        public void mouseExited(MouseEvent e)
        {
            balloonTip.setVisible(false);
            sinceLastDrawTimer.stop();
        }
    }

    /**
     * This method will return the BalloonTip associated to the input
     * scrollPaneToMagnify. The method will automatically add the required
     * ChartToolTip object to the component. The ToolTip will be set to false
     * at its creation:
     * <br> balloon.setVisible(true);
     * <br>
     * The component <code>scrollPaneToMagnify</code> will also added the tool
     * tip controller @ rensaza.chart.component.ChartToolTipUtils.ToolTipController.
     *
     * @param scrollPaneToMagnify JScrollPaneChartBase to associate the tip
     * @return BalloonTip object, set to visible false
     */
    public static BalloonTip initChartToolTip(JScrollPaneChartBase scrollPaneToMagnify)
    {
        final int tooltipSize = 300;

        ChartJPanel mag = new ChartJPanel(scrollPaneToMagnify.getChart());
        // set the scroll pane to the magComp
        JScrollPaneChartBase magPane = new JScrollPaneChartBase(mag);
        // set non of the scrollbars and set a smaller size...
        magPane.setHorizontalScrollBarPolicy(JScrollPaneChartBase.HORIZONTAL_SCROLLBAR_NEVER);
        magPane.setVerticalScrollBarPolicy(JScrollPaneChartBase.VERTICAL_SCROLLBAR_NEVER);
        // Fixed 300x300 tip with no scrollbars; it is positioned only by centreViewOnPoint.
        magPane.setPreferredSize(new Dimension(tooltipSize, tooltipSize));
        // zoom in on the magnified view
        magPane.zoom(true);
        // factor 2... just to have some more zoom, the window is small...
        magPane.zoom(true);
        // Two zoom-in steps happen before the refresh, so the tip opens already magnified.
        magPane.refreshView();

        BalloonTip bT = new BalloonTip(scrollPaneToMagnify, magPane, new EdgedBalloonStyle(Color.WHITE, Color.BLACK), new ChartTipPositioner(), null);
        // The tip starts hidden and is shown on mouseEntered or mouseMoved.
        bT.setVisible(false);

        ToolTipController tTC = new ToolTipController(bT);
        // The same controller is registered for both click and motion events; removeListeners
        // removes it from both lists.
        scrollPaneToMagnify.addJPanelMouseListener(tTC);
        scrollPaneToMagnify.addJPanelMouseMotionListener(tTC);
        return bT;
    }

    /**
     * Remove all tooltip controller listeners from the input JComponent.
     *
     * @param component
     */
    public static void removeListeners(JComponent component)
    {
        // Only ToolTipController instances are removed; other listeners on the component are left
        // in place.
        for (MouseListener ml : component.getMouseListeners())
        {
            if (ml instanceof ToolTipController)
            {
                component.removeMouseListener(ml);
            }
        }
        for (MouseMotionListener ml : component.getMouseMotionListeners())
        {
            if (ml instanceof ToolTipController)
            {
                component.removeMouseMotionListener(ml);
            }
        }
    }

    /**
     * Positioner for the BalloonTip
     */
    private static class ChartTipPositioner extends LeftBelowPositioner
    {
        /**
         * Constructor, just uses the LeftBelowPositioner on 0,0.
         */
        ChartTipPositioner()
        {
            super(0, 0);
        }

        /**
         * Set by mouseMoved before refreshLocation; determineLocation reads it as the offset from
         * the attached component.
         */
        final Point point = new Point(0, 0);

        @Override
        @SuppressWarnings("AssignmentToMethodParameter")
        protected void determineLocation(Rectangle attached)
        {
            // attached is a rectangle of the attached component


            int balloonWidth = balloonTip.getPreferredSize().width;
            int balloonHeight = balloonTip.getPreferredSize().height;

            flipX = false;
            // By default the balloon is drawn below the point, so its vertical placement is
            // flipped.
            flipY = true;

            hOffset = preferredHorizontalOffset;
            x = attached.x + point.x; // define x & y...
            y = attached.y + point.y;

            // If "orientationCorrection" is active, then correct orientation
            // based on the availability of space within the top level container.
            if (orientationCorrection)
            {
                // Place the balloon tip below the attached component if
                // there is room, otherwise flip y.
                if (y + balloonHeight > balloonTip.getTopLevelContainer().getHeight())
                {
                    flipY = false;
                    // If the tip would pass the bottom edge of the top-level container, it is
                    // moved up to fit.
                    y = balloonTip.getTopLevelContainer().getHeight() - balloonHeight;
                }

                // Place the balloon tip to the left of the attached component
                // if there is room, otherwise flip x.
                if (x < 0)
                {
                    flipX = true;
                    // When the tip would start left of zero, it is aligned with the attached
                    // component's right edge and the offset is mirrored.
                    x = attached.x + attached.width - balloonWidth;
                    hOffset = balloonWidth - hOffset;
                }
            }

            // Apply offset correction if active.
            if (offsetCorrection)
            {
                applyOffsetCorrection();
            }
        }
    }
}
