/*
 * Base for mouse listeners that show an image in a balloon tip attached to a component. Mouse and
 * wheel moves pass the pointer to the subclass's refreshBalloonTip, which picks the icon and
 * location and hands them to updateTip. Leaving the component hides the balloon. The custom
 * positioner reads the location that updateTip stores in it.
 */
package rensaza.uiutil;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.java.balloontip.BalloonTip;
import net.java.balloontip.positioners.LeftBelowPositioner;
import net.java.balloontip.styles.EdgedBalloonStyle;

public abstract class ImageTooltip extends MouseAdapter {

    private final BalloonTip balloonTip;
    private final JLabel imageLabel = new JLabel();
    private final Positioner positioner;

    public ImageTooltip(JComponent attachComponent) {
        
        final JPanel tipContents = new JPanel();
        tipContents.add(imageLabel);
        
        positioner = new Positioner();
        
        balloonTip = new BalloonTip(
                attachComponent, 
                tipContents, 
                new EdgedBalloonStyle(Color.WHITE, Color.DARK_GRAY), 
                positioner, 
                null
        );

        // The balloon starts with no icon, so it is created hidden.
        updateTip(null, new Point(0, 0));
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        refreshBalloonTip(e.getPoint());
    }

    @Override
    public void mouseWheelMoved(MouseWheelEvent e) {
       refreshBalloonTip(e.getPoint());
    }

    protected abstract void refreshBalloonTip(Point p);

    /**
     * A null icon clears the label and hides the balloon and leaves the stored location as it was.
     * A non-null icon copies the location into the positioner before refreshLocation, so the new
     * point is used.
     */
    protected final void updateTip(ImageIcon icon, Point positionerLocation) {
        if (icon != null) {
            imageLabel.setIcon(icon);
            positioner.point.x = positionerLocation.x;
            positioner.point.y = positionerLocation.y;
            balloonTip.refreshLocation();
        } else {
            imageLabel.setIcon(null);
        }
        balloonTip.setVisible(icon != null);
    }

    @Override
    public void mouseExited(MouseEvent e) {
        balloonTip.setVisible(false);
    }

    // Custom positioner to use the tooltip's corner rather than its centre
    private static class Positioner extends LeftBelowPositioner {

        Positioner() {
            super(0, 0);
        }

        /**
         * This is the offset of the balloon's corner from the attached component's top-left
         * corner, and updateTip writes it.
         */
        final Point point = new Point(5, 5);

        @Override
        protected void determineLocation(Rectangle attached) {
            int balloonWidth = balloonTip.getPreferredSize().width;
            int balloonHeight = balloonTip.getPreferredSize().height;
            //Initial starting positioner - below, flush left
            flipX = false;
            flipY = true;
            hOffset = preferredHorizontalOffset;
            x = attached.x + point.x;
            y = attached.y + point.y;
            if (orientationCorrection) {
                // If the balloon would run past the bottom of the top-level container, it is
                // flipped and moved up to end at that edge. For example, a 160-pixel balloon at y
                // 500 in a 600-pixel container moves to y 440.
                if (y + balloonHeight
                        > balloonTip.getTopLevelContainer().getHeight()) {
                    flipY = false;
                    y = balloonTip.getTopLevelContainer().getHeight()
                            - balloonHeight;
                }
                // A negative x flips the balloon so that its right edge meets the attached
                // component's right edge, and the tip offset is mirrored across the balloon width.
                if (x < 0) {
                    flipX = true;
                    x = ((int) attached.getX()) + attached.width - balloonWidth;
                    hOffset = balloonWidth - hOffset;
                }
            }
            if (offsetCorrection) {
                applyOffsetCorrection();
            }
        }
    }
}
