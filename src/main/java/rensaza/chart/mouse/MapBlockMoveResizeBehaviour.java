/*
 * Moves or resizes the selected map block, choosing the action from where the press lands on its
 * bounds. mousePressed records the block, a cursor style from MoveableRect, the start point and
 * the initial bounds. mouseDragged then applies a resize or a pan according to that style.
 * mouseReleased ends the map operation, clears the state and notifies a chart change. The
 * behaviour is current from press to release.
 */
package rensaza.chart.mouse;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import jsbchart.block.MapBlock;

import rensaza.ChartJPanel;
import rensaza.chart.KeyboardStatusMonitor;

import util.MoveableRect;
import util.SB;

/**
 * <p>
 * Handle pan and resize of the selected map block
 * </p>
 * 
 *
 */
public class MapBlockMoveResizeBehaviour extends MouseBehaviourAdapter
{
	private MapBlock			target;

	/**
	 * Kept across gestures: a press whose style is null leaves the previous value in place.
	 */
	private int					actionCursor	= Cursor.DEFAULT_CURSOR;

	private Point2D.Float		origin;

	private Rectangle2D.Float	initialBlockBounds;

	private final KeyboardStatusMonitor		keyboardStatusMonitor;

	public MapBlockMoveResizeBehaviour(ChartJPanel panel, KeyboardStatusMonitor keyboardStatusMonitor)
	{
		super(panel);

		this.keyboardStatusMonitor = keyboardStatusMonitor;

	}

	@Override
	public boolean isActiveForSelection(Object selection)
	{
		return selection instanceof MapBlock;
	}

	@Override
	public boolean activeAt(Point p)
	{
		MapBlock b = getSelectedMapBlock();

		// Only applies when a map block is selected
		if (b == null)
		{
			return false;
		}

		Point2D.Float mmPoint = panel.getPoint(p);

		Object o = panel.chart.getTagOrBlock(mmPoint);

		// The object found at the point must be the selected block itself, so anything else there,
		// such as a tag, takes the point away from this behaviour.
		if (o != b)
		{
			return false;
		}

		// Alt is left to the marquee behaviours.
		if (keyboardStatusMonitor.isAltPressed())
		{
			return false;
		}
		
		return true;
	}

	@Override
	public boolean isCurrent()
	{
		return target != null;
	}

	@Override
	public Cursor getCursor(Point p)
	{
		Integer style = getCursorStyle(p);

		// Cursor.DEFAULT_CURSOR is 0, so a default or null style returns null, which
		// Component.setCursor treats as inheriting the parent's cursor.
		if (style != null && style > 0)
		{
			return new Cursor(style);
		}
		else
		{
			return null;
		}
	}

	@Override
	public void mousePressed(MouseEvent e)
	{
		target = getSelectedMapBlock();

		Integer cursorStyle = getCursorStyle(e.getPoint());

		if (cursorStyle != null)
		{
			actionCursor = cursorStyle;
		}

		origin = panel.getPoint(e.getPoint());

		if (target != null)
		{
			initialBlockBounds = panel.chart.getBlockBounds(target);

			// We note the origin as the first point
			target.panOrResizeMapStart(origin);
		}

		panel.repaint();
	}

	@Override
	public void mouseDragged(MouseEvent e)
	{
		Point2D.Float p = panel.getPoint(e.getPoint());

		// Resizing notifies listeners here; panning does not
		boolean needToNotify = true;

		if (target != null)
		{
			switch (actionCursor)
			{
				// Corner styles combine two edges: SW sets the height from the south edge and the
				// width from the west edge.
				case Cursor.SW_RESIZE_CURSOR:
					resizeTargetS(p);
					resizeTargetW(p);
					break;
				case Cursor.SE_RESIZE_CURSOR:
					resizeTargetS(p);
					resizeTargetE(p);
					break;
				case Cursor.NW_RESIZE_CURSOR:
					resizeTargetN(p);
					resizeTargetW(p);
					break;
				case Cursor.NE_RESIZE_CURSOR:
					resizeTargetN(p);
					resizeTargetE(p);
					break;
				case Cursor.N_RESIZE_CURSOR:
					resizeTargetN(p);
					break;
				case Cursor.S_RESIZE_CURSOR:
					resizeTargetS(p);
					break;
				case Cursor.W_RESIZE_CURSOR:
					resizeTargetW(p);
					break;
				case Cursor.E_RESIZE_CURSOR:
					resizeTargetE(p);
					break;
				case Cursor.MOVE_CURSOR:
					// Panning is incremental, because origin moves to p after each step and panMap
					// gets only the latest delta; the resize cases instead measure from the fixed
					// press point against initialBlockBounds.
					target.panMap(origin, p);
					origin = p;
					needToNotify = false;
					break;
				default:
					break;
			}

			if (needToNotify)
			{
				target.notifyListeners();
			}

			panel.repaint();
		}
	}

	@Override
	public void mouseReleased(MouseEvent e)
	{
		if (target != null)
		{
			target.panOrResizeMapEnd();
		}

		target = null;

		origin = null;

		initialBlockBounds = null;

		notifyChartChange();

		panel.repaint();
	}

	private MapBlock getSelectedMapBlock()
	{
		return panel.chart.getSelectedBlock().filter(b -> b instanceof MapBlock).map(b -> (MapBlock)b).orElse(null);
	}

	private void resizeTargetN(Point2D.Float p)
	{
		// Dragging the north edge upward grows the block: height 100, origin.y 50 and p.y 30 give
		// 100 + 20 = 120.
		float newH = initialBlockBounds.height + (origin.y - p.y);

		long roundedH = getRoundedDimension(newH);

		target.setPropDimension(false, roundedH);
	}

	private void resizeTargetS(Point2D.Float p)
	{
		// size will increase by the change in p if it is greater
		float newH = initialBlockBounds.height + (p.y - origin.y);

		long roundedH = getRoundedDimension(newH);

		target.setPropDimension(false, roundedH);
	}

	private void resizeTargetE(Point2D.Float p)
	{

		float newW = initialBlockBounds.width + (p.x - origin.x);

		long roundedW = getRoundedDimension(newW);

		target.setPropDimension(true, roundedW);
	}

	private void resizeTargetW(Point2D.Float p)
	{
		float newW = initialBlockBounds.width + (origin.x - p.x);

		long roundedW = getRoundedDimension(newW);

		target.setPropDimension(true, roundedW);
	}

	private long getRoundedDimension(float newD)
	{
		// Clamping to 20 stops an edge dragged past the opposite one from collapsing the block:
		// 12.4 becomes 20, and 57.6 rounds to 58.
		if (newD < 20)
		{
			newD = 20;
		}

		return Math.round(newD);
	}

	private double getRoundedMapExtent(double d)
	{
		return SB.round(d, 4);
	}

	private Integer getCursorStyle(Point p)
	{
		Point2D.Float mmPoint = panel.getPoint(p);

		MapBlock b = getSelectedMapBlock();

		if (b == null)
		{
			return null;
		}

		// The hit zones come from the block's current bounds, not from initialBlockBounds.
		MoveableRect r = new MoveableRect(panel.chart.getBlockBounds(b));

		return r.getCursorStyle(mmPoint);

	}

	private float getZoom()
	{
		return panel.getZoom();
	}

	private Rectangle2D.Float getBounds()
	{
		return new Rectangle2D.Float(0, 0, getContainerWidth(), getContainerHeight());
	}

	private float getContainerHeight()
	{
		// points per mm
		return panel.getHeight() / (getZoom() * 2.8346457F);
	}

	private float getContainerWidth()
	{
		// points per mm
		return panel.getWidth() / (getZoom() * 2.8346457F);
	}
}
