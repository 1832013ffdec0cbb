package rensaza;

import java.awt.Rectangle;

public class GUI
{

    static boolean DEBUG = false;

    /**
     * The zoom comparison is taken before setSize applies the new zoom.
     */
    public static void setScrollPaneSize(ChartJPanel chartJPanel, float zoom, float zoomFactor)
    {
        // if zoom value is altered, need to scroll as well to maintain
        // the altered view
        boolean toScroll = (zoom != chartJPanel.getZoom());

        chartJPanel.setSize(zoom);
        chartJPanel.revalidate();
        chartJPanel.repaint();

        if (toScroll)
        {
            // altered zoom to also scroll
            Rectangle rect = chartJPanel.getVisibleRect();
            if (DEBUG)
                System.out.println("Rect: " + rect);

            // scale the visible rectangle by the zoom factor
            rect = new Rectangle((int) (rect.x * zoomFactor), (int) (rect.y * zoomFactor), rect.width, rect.height);
            if (DEBUG)
                System.out.println("New rect: " + rect);

            chartJPanel.scrollRectToVisible(rect);
        }

        if (DEBUG)
            System.out.println("\n\n");
    }

}
