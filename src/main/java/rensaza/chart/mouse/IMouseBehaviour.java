/*
 * Contract each behaviour offers the manager: selection filter, point hit-test, cursor, and
 * isCurrent to hold a gesture's events.
 */
package rensaza.chart.mouse;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

public interface IMouseBehaviour extends MouseListener, MouseMotionListener
{
	boolean isCurrent();

	boolean isActiveForSelection(Object selection);

	Cursor getCursor(Point p);

	boolean activeAt(Point p);

	void setChartChangeNotifyRunnable(Runnable notificationRunnable);
}
