/*
 * Zooms the whole chart to a dragged rectangle while only Alt is held, whatever the selection. A
 * left press records the origin and marks the gesture current, and drags draw the marquee. Release
 * hands the rectangle to the panel's zoom manager, and leaving the panel cancels. Over a selected
 * map block, MapBlockMarqueeZoomBehaviour comes earlier in the manager's list and takes the
 * gesture.
 */
package rensaza.chart.mouse;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.logging.Logger;

import rensaza.ChartJPanel;
import rensaza.chart.KeyboardStatusMonitor;
import rensaza.uiutil.CursorFactory;

public class MarqueeZoomBehaviour extends MouseBehaviourAdapter
{
	private static final Logger		LOGGER		= Logger.getLogger(MarqueeZoomBehaviour.class.getName());
	
	private final KeyboardStatusMonitor	keyboardStatusMonitor;
	
	private boolean isCurrent = false;
	private Point2D.Float			origin		= null;

	private Cursor					marqueeCursor	= CursorFactory.getMarqueeZoomCursor();

	public MarqueeZoomBehaviour(ChartJPanel panel, KeyboardStatusMonitor keyboardStatusMonitor)
	{
		super(panel);

		this.keyboardStatusMonitor = keyboardStatusMonitor;
	}

	@Override
	public boolean isCurrent()
	{
		return isCurrent;
	}
	
	@Override
	public boolean isActiveForSelection(Object selection)
	{
		return true;
	}

	@Override
	public Cursor getCursor(Point p)
	{
		return marqueeCursor;
	}

	@Override
	public boolean activeAt(Point p)
	{
		return keyboardStatusMonitor.isAltPressed() && !keyboardStatusMonitor.isCtrlPressed() && !keyboardStatusMonitor.isShiftPressed();
	}

	@Override
	public void mousePressed(MouseEvent e)
	{
		// Other buttons leave origin null, so the following drag and release only clear the
		// marquee.
		if (e.getButton() == MouseEvent.BUTTON1)

		{
			isCurrent = true;

			origin = panel.getPoint(e.getPoint());

		}
	}

	@Override
	public void mouseReleased(MouseEvent e)
	{
		panel.clearMarquee();

		if (origin != null)
		{

			Rectangle2D.Float rect = new Rectangle2D.Float();

			// Both corners pass through panel.getPoint, and setFrameFromDiagonal accepts them in
			// either order.
			rect.setFrameFromDiagonal(origin, panel.getPoint(e.getPoint()));

			panel.getZoomManager().zoomToRect(rect);

			isCurrent = false;
			
			origin = null;

			panel.repaint();
		}
	}

	@Override
	public void mouseDragged(MouseEvent e)
	{
		if (origin != null)
		{
			Point2D.Float p = panel.getPoint(e.getPoint());
			
			panel.setMarquee(origin, p);

			panel.repaint();
		}
	}

	@Override
	public void mouseExited(MouseEvent e)
	{
		panel.clearMarquee();
		
		isCurrent = false;
			
		origin = null;
			
		panel.repaint();
	}

}
