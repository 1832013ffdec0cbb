package rensaza.chart.tag;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import jsbchart.block.ChartBlockBase;
import jsbchart.block.MapBlock;
import jsbchart.tag.ChartTag;
import jsbchart.tag.ChartTagButton;

import rensaza.ChartJPanel;
import rensaza.chart.mouse.MouseBehaviourAdapter;

/**
 * Behaviour for tag buttons.
 */
public class ChartTagButtonBehaviour extends MouseBehaviourAdapter {

	   /** is current */
	   private boolean isCurrent;
	   
	/**
	 * Constructor.
	 * @param panel parent
	 */
	public ChartTagButtonBehaviour(final ChartJPanel panel) {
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
		return new Cursor(Cursor.HAND_CURSOR);
	}

	@Override
	public boolean activeAt(final Point pixelPoint) {
		final Point2D.Float p = panel.getPoint(pixelPoint);
		return intersectsSelectedTagButton(p);
	}

	@Override
	public void mousePressed(final MouseEvent e) {
		final Point2D.Float p = panel.getPoint(e.getPoint());
		final ChartTagButton b = getTagButtonAtPoint(p);
		if (b != null) {
			switch (b.getType()) {
				case ADD_POINTER:
					// The new target is offset up and left from the press point by the button
					// width on both axes; e.g. a press at (50, 40) on a button 6 wide puts the
					// target at (44, 34).
					final Point2D.Float targetPoint = new Point2D.Float((float)(p.getX() - b.getWidth()), (float)(p.getY() - b.getWidth()));
					getSelectedTag().setTarget(targetPoint);
					getSelectedTag().setActive(true);
					break;
				case REMOVE_POINTER:
					getSelectedTag().setTarget(null);
					 
					final ChartBlockBase anchor = getSelectedTag().getAnchorBlock();
					// Only a map-anchored tag with no target left is detached, so it keeps its
					// current spot instead of being repositioned by the map block.
					if (anchor != null && anchor instanceof MapBlock && !getSelectedTag().hasTargetSet()) {
						// clear anchor so tag doesn't reposition itself
						getSelectedTag().setAnchorBlock(null);
					}
					getSelectedTag().clearCoords();

					notifyChartChange();
					break;
				case REMOVE_TAG:
					// Guarded because removal needs a selected tag; the other two cases call the
					// selected tag without a null check.
					if (getSelectedTag() != null) {
						panel.chart.removeTag(getSelectedTag());
						notifyChartChange();
					}
					break;					
			}
		}
		
		// Set even when the press hit no button, and cleared only on release.
		isCurrent = true;
		panel.repaint();
	}
	
	@Override
	public void mouseReleased(final MouseEvent e) {
		isCurrent = false;
	}
	
    /**
     * Evaluates if 'p' intersects the currently selected chart tag button(s).
     * @param p the point, in chart coordinate space
     * @return true if 'p' intersects a button for the selected chart tag
     */
    private boolean intersectsSelectedTagButton(final Point2D.Float p) {
    	final ChartTag t = getSelectedTag();
    	if (t != null) {
			for (ChartTagButton b : t.getButtons(panel.getZoomManager())) {
				if (b.contains(p)) {
					return true;
				}
			}    	
    	}
    	return false;	
    }
    
    /**
     * Returns the chart tag button that contains the point 'p'.
     * @param p the point
     * @return the chart tag button that contains the point 'p', or null if there isn't one
     */
    private ChartTagButton getTagButtonAtPoint(final Point2D.Float p) {
    	// Searches only the selected tag's buttons, so a press over another tag's button returns
    	// null.
    	final ChartTag t = getSelectedTag();
    	if (t != null) {
			for (ChartTagButton b : t.getButtons(panel.getZoomManager())) {
				if (b.contains(p)) {
					return b;
				}
			}    	
    	}
		return null;
    }
    
    /**
     * @return the currently selected tag, or null if none selected
     */
    private ChartTag getSelectedTag() {
    	// Returns the first selected tag in chart order; any later selected tags are ignored.
    	for (ChartTag t : panel.chart.getTags()) {
    		if (t.isSelected()) {
    			return t;
    		}
    	}
    	return null;
    }

}
