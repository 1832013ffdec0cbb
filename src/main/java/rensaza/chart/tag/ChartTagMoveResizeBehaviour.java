/*
 * Lets the user drag a selected chart tag to move it, or drag one of its edges or corners to
 * resize it, and double-click it to edit its text. A press records the tag, the drag action (taken
 * from the tag's cursor style at that point) and the grab offset. Each drag step dispatches on
 * that action to clamped move or resize routines in chart coordinates, bounded by the visible
 * panel area. Release notifies listeners of a chart change only if the tag actually moved or
 * resized, then drops the active tag.
 */
package rensaza.chart.tag;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

import jsbchart.block.ChartBlockBase;
import jsbchart.block.MapBlock;
import jsbchart.tag.ChartTag;
import jsbchart.tag.ChartTagArtist;

import rensaza.ChartJPanel;
import rensaza.chart.mouse.MouseBehaviourAdapter;
import rensaza.uiutil.JOptionPaneUtils;

/**
 * Behaviour for tag move and resize events.
 */
public class ChartTagMoveResizeBehaviour extends MouseBehaviourAdapter {
	/** tag currently being moved or resized */
	private ChartTag activeTag = null;
	
	/** set as true if active tag has moved (at all) */
	private boolean activeTagHasMoved = false;
	
	/** offset from x and y co-ords of active tag */
	private Point2D.Float offset = null;

	/** current action */
	private int actionCursor = Cursor.DEFAULT_CURSOR;

	/**
	 * Constructor.
	 * @param panel parent
	 */
	public ChartTagMoveResizeBehaviour(final ChartJPanel panel) {
		super(panel);
	}
	
	@Override
	public boolean isCurrent() {
		// A tag is held only between a press on a selected tag and the next release.
		return activeTag != null;
	}
	
	@Override
	public boolean isActiveForSelection(final Object selection) {
		return selection instanceof ChartTag;
	}
	
	@Override
	public Cursor getCursor(final Point point) {
		final Point2D.Float p = panel.getPoint(point);
		final ChartTag r = getOverlappingRect(p);
		if (r != null) {
			// The style returned here is the same value mousePressed stores to choose the drag
			// action.
			return new Cursor(r.getCursorStyle(p));
		}
		return null;
	}

	@Override
	public boolean activeAt(final Point pixelPoint) {
		final Point2D.Float p = panel.getPoint(pixelPoint);
		final ChartTag tagAtPoint = getOverlappingRect(p);
		// Unselected tags under the pointer do not activate this behaviour.
		return tagAtPoint != null && tagAtPoint.isSelected();
	}

	@Override
	public void mouseClicked(final MouseEvent e) {
		final Point2D.Float p = panel.getPoint(e.getPoint());
		final ChartTag t = getOverlappingRect(p);
		if (t != null) {
			// Left double-click opens the text editor; a null result leaves the text and chart
			// untouched.
			if (e.getClickCount() == 2 && e.getButton() == MouseEvent.BUTTON1) {
				final String result = JOptionPaneUtils.showEditTextDialog("Annotation text", t.getText());
				if (result != null) {
					t.setText(result);
					panel.repaint();
					notifyChartChange();
				}
			}
			else {
				e.consume();
			}
		}
	}

	@Override
	public void mousePressed(final MouseEvent e) {
		final Point2D.Float p = panel.getPoint(e.getPoint());
		final ChartTag tagAtPoint = getOverlappingRect(p);
		// activeTag is null after each release, so pressing an unselected tag leaves no tag held.
		if (tagAtPoint.isSelected()) {
			activeTag = tagAtPoint;
			activeTagHasMoved = false;
		}
		if (activeTag != null) {
			actionCursor = activeTag.getCursorStyle(p);
			// Offset is the grab point relative to the tag's top-left: pressing at (30, 20) on a
			// tag at (10, 5) gives (20, 15), keeping that point under the pointer while moving.
			offset = new Point2D.Float(p.x - activeTag.x, p.y - activeTag.y);
		}
		panel.repaint();
	}
	
	@Override
	public void mouseReleased(final MouseEvent e) {
		if (activeTag != null && activeTagHasMoved) {
			clearAnchorMapBlock();
			notifyChartChange();
		}
		activeTag = null;
		panel.repaint();
	}
	
	@Override
	public void mouseDragged(final MouseEvent e) {
		final Point2D.Float p = panel.getPoint(e.getPoint());
		if (activeTag != null) {
			// The action fixed at press time is used for the whole drag; corner actions apply the
			// two matching edge routines.
			switch (actionCursor) {
				case Cursor.MOVE_CURSOR:
					moveTarget(p);
					break;
				case Cursor.S_RESIZE_CURSOR:
					resizeTargetS(p);
					break;
				case Cursor.N_RESIZE_CURSOR:
					resizeTargetN(p);
					break;
				case Cursor.W_RESIZE_CURSOR:
					resizeTargetW(p);
					break;
				case Cursor.E_RESIZE_CURSOR:
					resizeTargetE(p);
					break;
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
			}
			// Refreshing the offset after clamping lets the tag follow as soon as the pointer
			// turns back: with the tag pinned at x 0 and the pointer at -5, the offset becomes -5,
			// so a pointer at -3 moves the tag to 2.
			offset.x = p.x - activeTag.x;
			offset.y = p.y - activeTag.y;
			clearAnchorMapBlock();
			activeTagHasMoved = true;
			panel.repaint();
		}
	}

	/**
	 * Drops a map-block anchor only when the tag has no target, then clears its cached coordinates
	 * in every case.
	 */
	private void clearAnchorMapBlock() {
		// clear anchor so tag doesn't reposition itself
		final ChartBlockBase anchor = activeTag.getAnchorBlock();
		if (anchor != null && anchor instanceof MapBlock && !activeTag.hasTargetSet()) {
			activeTag.setAnchorBlock(null);
		}
		activeTag.clearCoords();
	}
	
	/**
	 * Left and top limits are tested first, so they win if the tag is larger than the visible
	 * area.
	 */
	private void moveTarget(final Point2D.Float p) {
		float newX = p.x - offset.x;
		if (newX < (getBounds()).x) { 
			newX = (getBounds()).x;
		}
		else if (newX + (activeTag.width) > (getBounds()).x + (getBounds()).width)  {
			newX = (getBounds()).x + (getBounds()).width - activeTag.width;
		}						
		float newY = p.y - offset.y;
		if (newY < (getBounds()).y) { 
			newY = (getBounds()).y;
		} 
		else if (newY + (activeTag.height) > (getBounds()).y + (getBounds()).height) {
			newY = (getBounds()).y + (getBounds()).height - activeTag.height;
		}
		activeTag.x = newX;
		activeTag.y = newY;
	}
	
	/**
	 * The pointer is capped at the right edge, and the width never drops below the tag's minimum.
	 */
	private void resizeTargetE(final Point2D.Float p) {
		float pX = p.x;						
		if (p.x > (getBounds()).width + (getBounds()).x) {
			pX = (getBounds()).width + (getBounds()).x;
		} 
		float newW = pX - activeTag.x;
		if (newW < activeTag.getMinWidth()) { 
			newW = activeTag.getMinWidth();
		}
		activeTag.width = newW;
	}
	
	/**
	 * The right edge stays fixed: with x 10 and width 30 (right edge 40), a pointer at 35 and
	 * minimum 20 gives width 5, so x is pinned to 20 and width set to 20.
	 */
	private void resizeTargetW(final Point2D.Float p) {
		float newX = p.x;						
		if (newX < (getBounds()).x) { 
			newX = (getBounds()).x;
		} 
		float newW = (activeTag.width + activeTag.x) - newX;
		if (newW < activeTag.getMinWidth()) { 
			newX = (activeTag.width + activeTag.x) - activeTag.getMinWidth();
			newW = activeTag.getMinWidth();
		} 
		activeTag.width = newW;
		activeTag.x = newX;
	}
	
	/**
	 * Mirrors the west edge vertically, keeping the bottom edge fixed and the height at least the
	 * minimum.
	 */
	private void resizeTargetN(final Point2D.Float p) {
		float newY = p.y;						
		if (newY < (getBounds()).y) { 
			newY = (getBounds()).y;
		} 
		float newH = (activeTag.height + activeTag.y) - newY;
		if (newH < activeTag.getMinHeight()) { 
			newY = (activeTag.height + activeTag.y) - activeTag.getMinHeight();
			newH = activeTag.getMinHeight();
		} 
		activeTag.y = newY;
		activeTag.height = newH;	
	}
	
	/**
	 * Mirrors the east edge vertically, capping the pointer at the bottom edge.
	 */
	private void resizeTargetS(final Point2D.Float p) {
		float pY = p.y;						
		if (p.y > (getBounds()).y + (getBounds()).height) {
			pY = (getBounds()).y + (getBounds()).height;
		} 
		float newH = pY - activeTag.y;
		if (newH < activeTag.getMinHeight()) { 
			newH = activeTag.getMinHeight();
		} 
		activeTag.height = newH;				
	}
	
    /**
     * Returns the first chart tag whose bounds overlap 'p'.
     * @param p the point to evaluate
     * @return the first chart tag whose bounds overlap 'p'
     */	
	private ChartTag getOverlappingRect(final Point2D.Float p) {
		// Tags are searched in the order the artist gives for selection, and the first one
		// containing the point wins; null means no tag there.
		final List<ChartTag> tags = new ChartTagArtist().getTagOrderForSelection(panel.chart.getTags());		
		for (ChartTag t : tags) {
			if (t.contains(p)) {
				return t;
			}
		}
		return null;
	}	
	
	// === Util Methods ===

	private float getZoom() {
		return panel.getZoom();
	}
	
	private Rectangle2D.Float getBounds() {
		// Bounds start at the origin and convert the panel's pixel size to chart units; a
		// 567-pixel-wide panel at zoom 2 is about 100 units wide.
		return new Rectangle2D.Float(0, 0, getContainerWidth(), getContainerHeight());
	}
	
	// 2.8346457 points per millimetre
	private float getContainerHeight() {
		return (panel.getHeight() / (getZoom() * 2.8346457F));
	}
	
	private float getContainerWidth() {
		return (panel.getWidth() / (getZoom() * 2.8346457F));
	}
	
}
