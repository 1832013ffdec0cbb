/*
 * Routes mouse events on a chart panel to one behaviour at a time, taken from a fixed, ordered
 * list. The constructor builds that list and starts a keyboard monitor that the modifier-aware
 * behaviours share. The active list starts empty, so no behaviour receives anything until
 * activateBehavioursForSelection fills it. For each event the manager picks the behaviour holding
 * an open gesture, or else the first active one whose activeAt accepts the point. It forwards the
 * event and keeps that behaviour only while it reports isCurrent. Key changes re-run the pick at
 * the last pointer position to refresh the cursor.
 */
package rensaza.chart.mouse;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import rensaza.ChartJPanel;
import rensaza.chart.KeyPressListener;
import rensaza.chart.KeyboardStatusMonitor;
import rensaza.chart.tag.ChartTagButtonBehaviour;
import rensaza.chart.tag.ChartTagMoveResizeBehaviour;
import rensaza.chart.tag.ChartTagTargetBehaviour;

public class ChartMouseListenerManager implements MouseListener, MouseMotionListener, MouseWheelListener, KeyPressListener
{
	private static final Logger		LOGGER		                            = Logger.getLogger(ChartMouseListenerManager.class.getName());

	/**
	 * Set only by mouseMoved and reused by key events and mouseEntered; null until the first move,
	 * which makes setCursor do nothing.
	 */
	private Point							lastMousePosition;

	private final ChartJPanel				target;

	/**
	 * List order is priority order: with a map block selected and only Ctrl held over it, the map
	 * zoom, map move/resize and panning behaviours all accept the point, and MapBlockZoomBehaviour
	 * wins because it comes first.
	 */
	private final List<IMouseBehaviour>		allBehaviours;

	private final List<IMouseBehaviour>		activeBehaviours	            = new ArrayList<>();

	/**
	 * While set, this behaviour receives every event whatever the point or keys, so a drag that
	 * leaves the map or a key change mid-drag still reaches the behaviour that started it.
	 */
	private IMouseBehaviour				currentBehaviour;

	private final KeyboardStatusMonitor	keyboardStatusMonitor	= new KeyboardStatusMonitor();

	public ChartMouseListenerManager(ChartJPanel target)
	{
		this.target	= target;

		allBehaviours = Arrays.asList(new IMouseBehaviour[] { new ChartTagButtonBehaviour(target), new ChartTagTargetBehaviour(target), new ChartTagMoveResizeBehaviour(target), new MapBlockZoomBehaviour(target, keyboardStatusMonitor), new MapBlockMoveResizeBehaviour(target, keyboardStatusMonitor), new MapBlockMarqueeZoomBehaviour(target, keyboardStatusMonitor),
		        new PanningAndZoomingMouseBehaviour(target, keyboardStatusMonitor), new MarqueeZoomBehaviour(target, keyboardStatusMonitor) });

		keyboardStatusMonitor.addListener(this);
		keyboardStatusMonitor.setUp();

	}

	/**
	 * Undoes the setUp the constructor performed on the keyboard monitor.
	 */
	public void terminate()
	{
		keyboardStatusMonitor.tearDown();
	}

	public void setChartChangeNotifyRunnable(Runnable notificationRunnable)
	{
		// Reaches inactive behaviours too, so a later selection change needs no re-registration.
		for (IMouseBehaviour b : allBehaviours)
		{
			b.setChartChangeNotifyRunnable(notificationRunnable);
		}
	}

	private void setCursor(Point p)
	{
		if (p == null)
		{
			return;
		}

		IMouseBehaviour b = getBehaviourForPoint(p);

		if (b != null)
		{
			target.setCursor(b.getCursor(p));
		}
		else
		{
			target.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
	}

	private IMouseBehaviour getBehaviourForPoint(Point p)
	{

		if (currentBehaviour != null)
		{
			return currentBehaviour;
		}

		for (IMouseBehaviour b : activeBehaviours)
		{
			if (b.activeAt(p))
			{
				return b;
			}
		}

		return null;
	}

	@Override
	public void mouseClicked(MouseEvent e)
	{
		IMouseBehaviour b = getBehaviourForPoint(e.getPoint());

		if (b != null)
		{
			b.mouseClicked(e);
		}

		setCurrentBehaviour(b);
	}

	@Override
	public void mousePressed(MouseEvent e)
	{
		IMouseBehaviour b = getBehaviourForPoint(e.getPoint());

		if (b != null)
		{
			b.mousePressed(e);
		}

		setCurrentBehaviour(b);
	}

	@Override
	public void mouseReleased(MouseEvent e)
	{
		IMouseBehaviour b = getBehaviourForPoint(e.getPoint());

		if (b != null)
		{
			b.mouseReleased(e);
		}

		setCurrentBehaviour(b);
	}

	@Override
	public void mouseEntered(MouseEvent e)
	{
		IMouseBehaviour b = getBehaviourForPoint(e.getPoint());

		if (b != null)
		{
			b.mouseEntered(e);
		}

		setCurrentBehaviour(b);

		// Uses the stored position rather than the entry point.
		setCursor(lastMousePosition);
	}

	@Override
	public void mouseExited(MouseEvent e)
	{
		IMouseBehaviour b = getBehaviourForPoint(e.getPoint());

		if (b != null)
		{
			b.mouseExited(e);
		}

		setCurrentBehaviour(b);

		keyboardStatusMonitor.clearKeyboardStatus();
	}

	@Override
	public void mouseDragged(MouseEvent e)
	{
		IMouseBehaviour b = getBehaviourForPoint(e.getPoint());

		if (b != null)
		{
			b.mouseDragged(e);
		}

		setCurrentBehaviour(b);
	}

	@Override
	public void mouseMoved(MouseEvent e)
	{
		lastMousePosition = e.getPoint();

		setCursor(e.getPoint());

		IMouseBehaviour b = getBehaviourForPoint(e.getPoint());

		if (b != null)
		{
			b.mouseMoved(e);
		}

		setCurrentBehaviour(b);
	}

	@Override
	public void mouseWheelMoved(MouseWheelEvent e)
	{
		IMouseBehaviour b = getBehaviourForPoint(e.getPoint());

		// When the chosen behaviour does not handle the wheel, or none accepts the point, the
		// event is converted into the enclosing scroll pane's coordinates and redispatched so the
		// wheel scrolls normally.
		if (b != null && b instanceof MouseWheelListener)
		{
			((MouseWheelListener) b).mouseWheelMoved(e);

			setCurrentBehaviour(b);
		}
		else
		{
			JScrollPane scrollPane = (JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, target);
			scrollPane.dispatchEvent(SwingUtilities.convertMouseEvent(target, e, scrollPane));

			setCurrentBehaviour(null);
		}
	}

	/**
	 * Runs after every dispatch: a behaviour stays current only while its own state reports an
	 * open gesture, such as MarqueeZoomBehaviour after a left press; null or a finished behaviour
	 * clears the slot.
	 */
	private void setCurrentBehaviour(IMouseBehaviour b)
	{
		if (b != null && b.isCurrent())
		{
			currentBehaviour = b;
		}
		else
		{
			currentBehaviour = null;
		}
	}

	public void activateBehavioursForSelection(Object selection)
	{
		activeBehaviours.clear();
		// Filtering keeps the order of allBehaviours, so priority is preserved.
		activeBehaviours.addAll(allBehaviours.stream().filter(b -> b.isActiveForSelection(selection)).collect(Collectors.toList()));
	}

	public boolean hasCurrentBehaviour()
	{
		return currentBehaviour != null;
	}

	@Override
	public void keyPressed(int keyCode)
	{
		setCursor(lastMousePosition); // will set cursor based on new key, and
										// return from getBehaviourForPoint() a new
										// active behaviour
	}

	@Override
	public void keyReleased(int keyCode)
	{
		setCursor(lastMousePosition); // will set cursor based on new key, and
										// return from getBehaviourForPoint() a new
										// active behaviour
	}
}
