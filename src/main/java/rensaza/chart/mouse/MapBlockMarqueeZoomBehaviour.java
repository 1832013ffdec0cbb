/*
 * Zooms the selected map block's content to a rectangle dragged inside it while only Alt is held.
 * A press inside the map's bounds records the origin and marks the gesture current. Drags inside
 * the bounds draw a marquee, and a release inside them zooms the map to it. Releasing outside or
 * leaving the panel cancels the gesture.
 */
package rensaza.chart.mouse;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Optional;

import jsbchart.block.MapBlock;

import rensaza.ChartJPanel;
import rensaza.chart.KeyboardStatusMonitor;

public class MapBlockMarqueeZoomBehaviour extends MouseBehaviourAdapter
{
	private final KeyboardStatusMonitor	keyboardStatusMonitor;
	
	private boolean isCurrent = false;

	/**
	 * Start corner in the coordinates panel.getPoint returns; null when no gesture is open.
	 */
	private Point2D.Float			origin				= null;

	public MapBlockMarqueeZoomBehaviour(ChartJPanel panel, KeyboardStatusMonitor keyboardStatusMonitor)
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
		return selection != null && selection instanceof MapBlock;
	}

	@Override
	public Cursor getCursor(Point p)
	{
		return new Cursor(Cursor.CROSSHAIR_CURSOR);
	}

	
	@Override
	public boolean activeAt(Point p)
	{
		// The manager lists this before MarqueeZoomBehaviour, so Alt over a selected map zooms the
		// map instead of the whole chart.
		return getOverlappingSelectedMap(panel.getPoint(p)).isPresent() && 
				keyboardStatusMonitor.isAltPressed() && !keyboardStatusMonitor.isShiftPressed() && !keyboardStatusMonitor.isCtrlPressed();
	}
	
	@Override
	public void mousePressed(MouseEvent e)
	{
		Point2D.Float p = panel.getPoint(e.getPoint());
		
		Optional<MapBlock> map = getOverlappingSelectedMap(p);

		if (map.isPresent())

		{
			isCurrent = true;

			origin = p;

		}
	}

	@Override
	public void mouseReleased(MouseEvent e)
	{
		Point2D.Float p = panel.getPoint(e.getPoint());
		
		Optional<MapBlock> map = getOverlappingSelectedMap(p);

		// Release outside the map ends the gesture without zooming.
		if (origin != null && map.isPresent())
		{
			panel.clearMarquee();

			Rectangle2D.Float rect = new Rectangle2D.Float();

			// setFrameFromDiagonal accepts the corners in either order: origin (50,40) and release
			// (10,10) give x 10, y 10, width 40, height 30.
			rect.setFrameFromDiagonal(origin, p);

			map.get().zoomToRect(rect, panel.chart.getBlockBounds(map.get()));

			isCurrent = false;

			origin = null;

			notifyChartChange();

			panel.repaint();
		}
		else
		{
			panel.clearMarquee();

			isCurrent = false;

			origin = null;

			panel.repaint();
		}
	}

	@Override
	public void mouseDragged(MouseEvent e)
	{
		Point2D.Float p = panel.getPoint(e.getPoint());
		
		Optional<MapBlock> map = getOverlappingSelectedMap(p);

		// Drag events outside the map leave the last marquee drawn.
		if (origin != null  && map.isPresent())
		{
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

	private Optional<MapBlock> getOverlappingSelectedMap(Point2D.Float point)
	{		
		// Empty when nothing is selected, the selection is not a map block, its bounds are null,
		// or the point lies outside them.
		return panel.chart.getSelectedBlock().filter(b -> b instanceof MapBlock).filter(b -> {

			Rectangle2D.Float blockBounds = panel.chart.getBlockBounds(b);

			return blockBounds != null && blockBounds.contains(point);

		}).map(b -> (MapBlock) b);
	}

}
