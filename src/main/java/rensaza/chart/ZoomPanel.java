package rensaza.chart;

import java.awt.Component;
import java.awt.Dimension;

/**
 * Interface class used to help the interaction with the zoom function.
 *
 */
public interface ZoomPanel
{
    /**
     * Will set the size of the component in function of the zoom and the Object
     * it contains.
     */
    public void setSize();

    /**
     * Will return the preferred size
     *
     * @return
     */
    public Dimension getPreferredSize();

    /**
     * Will cause the component to be revalidated.
     */
    public void revalidate();

    /**
     * Will cause the component to be refreshed.
     */
    public void repaint();

    /**
     * Return a reference to the actual JComponent.
     */
    public Component getComponent();
}
