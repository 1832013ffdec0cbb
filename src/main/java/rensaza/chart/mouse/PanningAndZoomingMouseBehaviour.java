/*
 * Pans the chart by dragging and zooms it with the wheel while only Ctrl is held, whatever the
 * selection. A press records the pointer in component pixels, clears the tag selection and marks
 * the gesture current until release. Each drag shifts the enclosing viewport by the offset from
 * that press point.
 */
package rensaza.chart.mouse;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JViewport;
import javax.swing.SwingUtilities;

import rensaza.ChartJPanel;
import rensaza.chart.KeyboardStatusMonitor;

/**
 * <p>
 * Handle pan and zoom 
 * </p>
 * 
 *
 */
public class PanningAndZoomingMouseBehaviour extends MouseBehaviourAdapter implements MouseWheelListener
{

	private boolean						isCurrent	= false;

	private Point				origin;

	private final KeyboardStatusMonitor	keyboardMonitor;

	public PanningAndZoomingMouseBehaviour(ChartJPanel panel, KeyboardStatusMonitor keyboardMonitor)
	{
		super(panel);
		this.keyboardMonitor = keyboardMonitor;
	}

	@Override
	public void mousePressed(MouseEvent e)
	{
		origin = new Point(e.getPoint());
		isCurrent = true;
		
		panel.chart.clearSelectedTags();

		panel.repaint();
	}

	@Override
	public void mouseReleased(MouseEvent e)
	{
		isCurrent = false;
	}

	@Override
	public void mouseDragged(MouseEvent e)
	{
		if (origin != null)
		{
			JViewport viewPort = (JViewport) SwingUtilities.getAncestorOfClass(JViewport.class, panel);
			// Without an enclosing viewport the drag only repaints.
			if (viewPort != null)
			{
				// Dragging left of the origin scrolls right: origin (100,80) and pointer (70,80)
				// give deltaX 30, so the view rectangle moves 30 pixels right.
				int deltaX = origin.x - e.getX();
				int deltaY = origin.y - e.getY();

				Rectangle view = viewPort.getViewRect();
				view.x += deltaX;
				view.y += deltaY;

				panel.scrollRectToVisible(view);
			}

			panel.repaint();
		}
	}

	@Override
	public boolean isCurrent()
	{
		return isCurrent;
	}

	@Override
	public Cursor getCursor(Point p)
	{
		return new Cursor(Cursor.HAND_CURSOR);
	}

	@Override
	public boolean activeAt(Point p)
	{
		return keyboardMonitor.isCtrlPressed() && !keyboardMonitor.isShiftPressed() && !keyboardMonitor.isAltPressed();
	}

	@Override
	public boolean isActiveForSelection(Object selection)
	{		
		return true;
	}

	@Override
	public void mouseWheelMoved(MouseWheelEvent e)
	{
		// A wheel rotated toward the user zooms out here, the opposite of MapBlockZoomBehaviour.
		if (e.getWheelRotation() > 0)
		{
			panel.getZoomManager().zoomOutAt(e.getPoint().x, e.getPoint().y);
		}
		else if (e.getWheelRotation() < 0)
		{
			panel.getZoomManager().zoomInAt(e.getPoint().x, e.getPoint().y);
		}

		panel.repaint();
	}
}
