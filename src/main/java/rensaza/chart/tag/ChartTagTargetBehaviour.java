package rensaza.chart.tag;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import jsbchart.block.ChartBlockBase;
import jsbchart.block.MapBlock;
import jsbchart.tag.ChartTag;

import rensaza.ChartJPanel;
import rensaza.chart.mouse.MouseBehaviourAdapter;

public class ChartTagTargetBehaviour extends MouseBehaviourAdapter {	
	
	/** is current */
	private boolean isCurrent = false;
	
	/** instance var to remember if target has moved since click */	
	private boolean targetHasMoved = false;
	
	/**
	 * Constructor.
	 * @param panel parent
	 */
	public ChartTagTargetBehaviour(final ChartJPanel panel) {
		super(panel);
	}

	@Override
	public boolean isCurrent() {
		return isCurrent;
	}
	
	@Override
	public boolean isActiveForSelection(final Object selection) {
		return selection instanceof ChartTag;
	}
	
	@Override
	public Cursor getCursor(final Point p) {
		return new Cursor(Cursor.MOVE_CURSOR);
	}

	@Override
	public boolean activeAt(final Point pixelPoint) {		
		final Point2D.Float p = panel.getPoint(pixelPoint);
		return intersectsSelectedTagTargetArea(p);
	}
	
	@Override
	public void mousePressed(final MouseEvent e) {
		final Point2D.Float p = panel.getPoint(e.getPoint());
		// A press outside the target area still makes this behaviour current, but no tag becomes
		// active.
		if (intersectsSelectedTagTargetArea(p)) {
			getSelectedTag().setTarget(p);
			getSelectedTag().setActive(true);
			targetHasMoved = false;
		}		
		isCurrent = true;
		panel.repaint();
	}
	
	@Override
	public void mouseDragged(final MouseEvent e) {
		final Point2D.Float p = panel.getPoint(e.getPoint());
		// Drags move the tag marked active by the press, not the selected tag, so nothing moves
		// when the press missed the target area.
		final ChartTag t = getActiveTag();			
		if (t != null) {
			t.setTarget(p);
			// clear anchor so tag doesn't reposition itself
			final ChartBlockBase anchor = t.getAnchorBlock();
			// Unlike the button and move behaviours, the map anchor is cleared here even when a
			// target is set.
			if (anchor != null && anchor instanceof MapBlock) {
				t.setAnchorBlock(null);
			}
			targetHasMoved = true;
		}
		panel.repaint();
	}
	
	@Override
	public void mouseReleased(final MouseEvent e) {
		final Point2D.Float p = panel.getPoint(e.getPoint());
		final ChartTag t = getSelectedTag();
		if (t != null) {
			// Dropping the target back inside the tag's own bounds removes the target and still
			// counts as a change.
			if (t.contains(p)) {
				t.setTarget(null);
				targetHasMoved = true;
			}
			t.setActive(false);
			if (targetHasMoved) {
				// remove anchor to fix the tag location
				final ChartBlockBase anchor = t.getAnchorBlock();
				if (anchor != null && anchor instanceof MapBlock) {
					t.setAnchorBlock(null);
				}
				notifyChartChange();
			}
		}
		isCurrent = false;
		panel.repaint();
	}

	/**
     * Evaluates if 'p' intersects the `target area` for the currently selected chart tag.
     * @param p the point, in chart coordinate space
     *  
     * @return true if 'p' intersects the target area for the selected chart tag
	 */
	private boolean intersectsSelectedTagTargetArea(final Point2D.Float p) {
		final ChartTag t = getSelectedTag();
		// Checked because a tag with no target has no target area to test.
		if (t != null && t.getTarget() != null) {
			return t.getTargetArea().contains(p);
		}
		return false;	
	}
    
    /**
     * @return the currently selected tag, or null if none selected
     */
    private ChartTag getSelectedTag() {
    	for (ChartTag t : panel.chart.getTags()) {
    		if (t.isSelected()) {
    			return t;
    		}
    	}
    	return null;
    }
    
    /**
     * @return the first active tag, or null if none active
     */
    private ChartTag getActiveTag() {
    	// Returns the first active tag in chart order; mouseReleased clears the active flag only
    	// on the selected tag.
    	for (ChartTag t : panel.chart.getTags()) {
    		if (t.isActive()) {
    			return t;
    		}
    	}
    	return null;
    }


}
