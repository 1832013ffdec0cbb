/*
 * Zooms the content of the selected map block in or out around the pointer while only Ctrl is
 * held, by click or by wheel. Both paths convert the pointer with panel.getPoint and check that it
 * lies inside the selected map's bounds. They then call zoomInAt or zoomOutAt with those bounds,
 * notify a chart change and repaint.
 */
package rensaza.chart.mouse;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Optional;
import java.util.logging.Logger;

import jsbchart.block.MapBlock;

import rensaza.ChartJPanel;
import rensaza.chart.KeyboardStatusMonitor;
import rensaza.uiutil.CursorFactory;

public class MapBlockZoomBehaviour extends MouseBehaviourAdapter implements MouseWheelListener
{
	private static final Logger					LOGGER				= Logger.getLogger(MapBlockZoomBehaviour.class.getName());

	private final Cursor						mapZoomCursor;

	private Point2D.Float						origin;

	private final KeyboardStatusMonitor							keyboardStatusMonitor;

	public MapBlockZoomBehaviour(ChartJPanel panel, KeyboardStatusMonitor keyboardStatusMonitor)
	{
		super(panel);

		this.keyboardStatusMonitor	= keyboardStatusMonitor;

		this.mapZoomCursor			= CursorFactory.getZoomCursor();
	}

	@Override
	public boolean isActiveForSelection(Object selection)
	{
		return selection != null && selection instanceof MapBlock;
	}

	@Override
	public Cursor getCursor(Point p)
	{
		return mapZoomCursor;
	}

	@Override
	public boolean activeAt(Point p)
	{
		Point2D.Float point = panel.getPoint(p);

		Optional<MapBlock> map = getOverlappingSelectedMap(point);

		return map.isPresent() && !keyboardStatusMonitor.isAltPressed() && keyboardStatusMonitor.isCtrlPressed() && !keyboardStatusMonitor.isShiftPressed();

	}

	@Override
	public void mousePressed(MouseEvent e)
	{
		Point2D.Float p = panel.getPoint(e.getPoint());

		Optional<MapBlock> map = getOverlappingSelectedMap(p);

		if (map.isPresent())
		{
			// BUTTON1 is 1, so a left click zooms out and a middle or right click zooms in.
			if (e.getButton() > 1)
			{
				map.get().zoomInAt(p, panel.chart.getBlockBounds(map.get()));
			}
			else
			{
				map.get().zoomOutAt(p, panel.chart.getBlockBounds(map.get()));
			}

			notifyChartChange();

			panel.repaint();
		}
	}

	@Override
	public void mouseWheelMoved(MouseWheelEvent e)
	{
		Point2D.Float p = panel.getPoint(e.getPoint());

		Optional<MapBlock> map = getOverlappingSelectedMap(p);

		if (map.isPresent())
		{
			// A wheel rotated toward the user (positive) zooms in, the reverse of
			// PanningAndZoomingMouseBehaviour; a zero rotation still notifies and repaints.
			if (e.getWheelRotation() > 0)
			{
				map.get().zoomInAt(p, panel.chart.getBlockBounds(map.get()));
			}
			else if (e.getWheelRotation() < 0)
			{
				map.get().zoomOutAt(p, panel.chart.getBlockBounds(map.get()));
			}

			notifyChartChange();

			panel.repaint();
		}
	}

	private Optional<MapBlock> getOverlappingSelectedMap(Point2D.Float point)
	{
		// Empty unless the point lies inside the non-null bounds of a selected map block.
		return panel.chart.getSelectedBlock().filter(b -> b instanceof MapBlock).filter(b -> {

			Rectangle2D.Float blockBounds = panel.chart.getBlockBounds(b);

			return blockBounds != null && blockBounds.contains(point);

		}).map(b -> (MapBlock) b);

	}

}
