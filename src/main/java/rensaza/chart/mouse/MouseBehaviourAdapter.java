package rensaza.chart.mouse;

import java.awt.event.MouseEvent;

import rensaza.ChartJPanel;

/**
 * Base of the chart panel's mouse behaviours: holds the panel, ignores every mouse event a
 * behaviour does not override, and runs the chart-change notification when a behaviour has
 * changed the chart.
 */
public abstract class MouseBehaviourAdapter implements IMouseBehaviour
{
	/**
	 * Subclasses reach the chart panel through this field; it is set once by the constructor and
	 * never reassigned.
	 */
	protected final ChartJPanel panel;

	/**
	 * Stays null until setChartChangeNotifyRunnable is called, and notifyChartChange does nothing
	 * while it is null.
	 */
	private Runnable chartChangeNotifyRunnable = null;

	protected MouseBehaviourAdapter(ChartJPanel panel)
	{
		this.panel = panel;
	}

	@Override
	public void setChartChangeNotifyRunnable(Runnable notificationRunnable)
	{
		// Replaces any earlier runnable, and passing null turns notification off.
		this.chartChangeNotifyRunnable = notificationRunnable;
	}

	/**
	 * A behaviour that captures no gesture (one that only reacts to single events such as the
	 * mouse wheel) is never current.
	 */
	@Override
	public boolean isCurrent()
	{
		return false;
	}

	/**
	 * Tells the chart's owner that the chart has changed, if it asked to be told.
	 */
	protected void notifyChartChange()
	{
		if (chartChangeNotifyRunnable != null)
			chartChangeNotifyRunnable.run();
	}

	/**
	 * Every mouse handler is empty, so a behaviour overrides only the events its gesture uses.
	 */
	@Override
	public void mouseClicked(MouseEvent e)
	{
	}

	@Override
	public void mousePressed(MouseEvent e)
	{
	}

	@Override
	public void mouseReleased(MouseEvent e)
	{
	}

	@Override
	public void mouseEntered(MouseEvent e)
	{
	}

	@Override
	public void mouseExited(MouseEvent e)
	{
	}

	@Override
	public void mouseDragged(MouseEvent e)
	{
	}

	@Override
	public void mouseMoved(MouseEvent e)
	{
	}
}
