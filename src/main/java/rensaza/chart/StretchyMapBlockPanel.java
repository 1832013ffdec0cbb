/*
 * Displays one map block inside a chart on a Swing panel, resizing the block to the panel's pixel
 * size on every paint. setMapBlock swaps the block into the chart and lays it out. paintComponent
 * either draws live through drawMap or, between pauseMapUpdates and resumeMapUpdates, stretches a
 * snapshot taken at pause time. drawMap records the caller's device transform in lastTransform,
 * which pauseMapUpdates uses to size that snapshot, and refreshes mapBlockBounds, which
 * getMapBlockBounds returns. Chart and map changes arrive through chartChanged and onMapUpdate;
 * both repaint, and onMapUpdate also forwards to an optional listener.
 */
package rensaza.chart;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.sql.SQLException;
import java.util.logging.Logger;

import javax.swing.JPanel;

import jsbchart.block.MapBlock;
import jsbchart.core.Chart;
import jsbchart.core.ChartProperties;
import jsbchart.graphics.Marquee;
import jsbchart.graphics.SBGraphics;
import jsbchart.graphics.SBGraphicsConverter;

import org.geotools.referencing.operation.matrix.AffineTransform2D;

import util.RectUtils;
import util.SBException;

/**
 * A ScratchBugs display panel for displaying a single MapBlock.  The
 * MapBlock's center position and size will change based on how the
 * user wants to view the map.
 * 
 */

public class StretchyMapBlockPanel extends JPanel
        implements BasicMapBlockPanel, Chart.Listener {

	private static Logger LOGGER = Logger.getLogger(StretchyMapBlockPanel.class.getName());
    /**
     * Margin used twice: as the chart margin in init, and when shrinking the pixel-derived draw
     * area down to mapBlockBounds.
     */
    private static float BORDER = 0;
    /**
     * Scale handed to the converter, which supplies both the pixel-to-chart rectangle and the
     * transform factor applied in drawMap.
     */
    private static double GRAPHICS_SCALE = 0.028346456587314606;
    private final SBGraphicsConverter converter;
    private final KeyboardStatusMonitor ksm;
    private BasicMapBlockMouseListener defaultListener;

    /**
     * Null until the first drawMap or updateMapBlockViewport, then rewritten on every paint.
     */
    private Rectangle2D.Float mapBlockBounds = null;

    //Chart and the MapBlock it contains
    private Chart chart = null;
    /**
     * Null until setMapBlock; the paint and position methods check it, but updateMapBlockViewport
     * does not.
     */
    public MapBlock mb = null;
    private Marquee marquee = null;
    private MapUpdateListner updateListener = null;

    /**
     * ksm is set up before init because init hands it to the mouse listener.
     */
    public StretchyMapBlockPanel() {
        converter = new SBGraphicsConverter(GRAPHICS_SCALE);
        ksm = new KeyboardStatusMonitor();
        ksm.setUp();
        this.init();
    }

    //Sets the MapBlock to display
    public void setMapBlock(MapBlock mapBlock)
            throws SQLException, SBException, IOException {
        // The previous block is removed from the chart and disposed before the new one is added,
        // so the chart never holds both; this relies on init having created the chart.
        if (mb != null) {
            chart.removeBlock(mb);
            mb.dispose();
        }
        mb = mapBlock;
        chart.addBlock(mapBlock);
        chart.setData();
        chart.doLayout();
    }

    //Retrieves the Chart's attributes
    public ChartProperties getChartProperties() {
        return chart.getProperties();
    }

    public BasicMapBlockMouseListener getMouseListener() {
        return defaultListener;
    }
    
    //Sets the listener to serve as a callback if the map is updated
    public void setMapUpdateListener(MapUpdateListner updateListener) {
    	this.updateListener = updateListener;
    }

    /**
     * Zero header height and no captions leave the whole panel to the block. Registering this
     * panel as a chart listener makes chart changes repaint through chartChanged.
     */
    private void init() {
        //Set up the Chart
    	chart = new jsbchart.core.Chart();
    	chart.getProperties().setPanelHeaderHeight(0.0f);
    	chart.getProperties().plotBlockCaptions = false;
    	chart.getProperties().setMargin(BORDER);
    	chart.getProperties().setFontSize(12.0f);
        chart.addListener(this);
        chart.notifyListeners();

        //Set up the mouse listeners
        defaultListener = new BasicMapBlockMouseListener(this, converter, ksm);
        addMouseListener(defaultListener);
        addMouseMotionListener(defaultListener);
        addMouseWheelListener(defaultListener);

        setPreferredSize(new Dimension(300,300));
        setMinimumSize(new Dimension(200,200));
    }
   
    private BufferedImage image;
    /**
     * Renders the current map once into an image that paintComponent shows until resume. The image
     * is the panel size times the last device scale, truncated to int: a 300x300 panel at scale 2
     * gives 600x600. The same scale is applied to the image graphics, so drawing in panel
     * coordinates fills it. The panel must have a nonzero size, since BufferedImage rejects zero
     * width or height.
     */
    public void pauseMapUpdates() {
    	int width = getWidth();
    	int height = getHeight();
    	if (lastTransform != null) {
    		width *= lastTransform.getScaleX();
    		height *= lastTransform.getScaleY();
    	}
    	image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
    	Graphics canvasGraphics = null;
    	try {
    		canvasGraphics = image.getGraphics();
    		
    		if (lastTransform != null) {
    			AffineTransform transform = new AffineTransform2D();
    			transform.setToScale(lastTransform.getScaleX(), lastTransform.getScaleY());
    			((Graphics2D)canvasGraphics).transform(transform);
    		}
    		// An RGB image starts out black, so it is filled white before the map is drawn.
    		canvasGraphics.setColor(Color.white);
    		canvasGraphics.fillRect(0, 0, getWidth(), getHeight());

            //Draw the map onto the paused image
            canvasGraphics.setColor(Color.black);
            drawMap(canvasGraphics, this.getWidth(), getHeight());
    	} finally {
    		// Disposed in finally so the image graphics is released even when drawMap throws.
    		if (canvasGraphics != null) {
    			canvasGraphics.dispose();
    		}
    	}
    }
    
    /**
     * Only drops the snapshot; the next repaint, not this call, brings back live drawing.
     */
    public void resumeMapUpdates() {
    	image = null;
    }
    

    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        long t1 = System.currentTimeMillis();
        // While paused, the snapshot is stretched to the current panel size, so resizing during a
        // pause scales the old picture instead of redrawing.
        if (image != null) {
        	Graphics2D g2d = (Graphics2D)g;
        	g.drawImage(image, 0, 0, getWidth(), getHeight(), null);
        } else {
	        drawMap(g, this.getWidth(), getHeight());
        }
    }

    /**
     * The untransformed device transform seen by the last drawMap. pauseMapUpdates draws through
     * drawMap too, so afterwards this holds the snapshot graphics' transform.
     */
    AffineTransform lastTransform = null;
    /**
     * Sets quality hints and scales into chart units. It derives the draw area from the pixel
     * size, resizes and lays out the block, draws the chart and then the marquee on top. The
     * caller's transform is restored in finally, so the Graphics is never left scaled.
     */
    private void drawMap(Graphics g, int width, int height) {
    	Graphics2D g2d = (Graphics2D)g;
    	g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    	g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
    	g2d.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
    	
    	AffineTransform saveTransform = g2d.getTransform();
    	// Taken before the converter scale is applied, so it is the caller's own transform.
    	lastTransform = saveTransform;
    	AffineTransform tnf = new AffineTransform();
    	tnf.scale(converter.getTransformFactor(), converter.getTransformFactor());
    	g2d.transform(tnf);
    	
    	try {
	        //Calculate the viewport for this panel by taking the dimensions
	        //of the JComponent, shrinking them slightly, and deriving an
	        //appropriate scale transform
	        Rectangle2D.Float mapDrawArea = converter.makeRectFromPixels(width, height);
	        mapBlockBounds = RectUtils.makeSmallerRect(mapDrawArea, BORDER);
	
	        //Update the MapBlock viewport and repaint it
	        SBGraphics sg = new SBGraphics(g2d, null, true, true);
	        sg.setOriginalTransform(saveTransform);
	        sg.setClip(mapBlockBounds.x, mapBlockBounds.y, mapBlockBounds.width,
	                mapBlockBounds.height);
	
	        // Without a chart and block, only the marquee is drawn, but mapBlockBounds is still
	        // refreshed.
	        if (chart != null && mb != null) {
		        // Re-applied on every paint with the same values that init sets.
		        chart.getProperties().setPanelHeaderHeight(0.0f);
		        chart.getProperties().plotBlockCaptions = false;
	            // The block takes the full bounds, which is what stretches the map with the panel;
	            // setMapViewport has to follow the size change and precede layout.
	            mb.getProp().setWidth(mapBlockBounds.width);
	            mb.getProp().setHeight(mapBlockBounds.height);
	            mb.setMapViewport();
	            chart.doLayout();
	            chart.draw(sg, Chart.Mode.NORMAL, Chart.Mode.NORMAL);
	        }
	            
	        //Draw marquee if necessary
	        if (marquee != null)
	        	marquee.draw(sg);
	
	        sg.clearClip();
    	} finally {
    		g2d.setTransform(saveTransform);
    	}
    }
    
    //Recalculates the size of the MapBlock
    public void updateMapBlockViewport() {
        // Same size computation as drawMap, without drawing; it requires a block to be set.
        Rectangle2D.Float mapDrawArea = converter.makeRectFromPixels(getWidth(), getHeight());
        mapBlockBounds = RectUtils.makeSmallerRect(mapDrawArea, BORDER);
        mb.getProp().setWidth(mapBlockBounds.width);
        mb.getProp().setHeight(mapBlockBounds.height);
        mb.setMapViewport();
    }
    
    //Converts a latitude and longitude into a position on the map,
    //or null if there is no MapBlock
    public Point2D.Float getPositionOnMap(float lat, float lon) {
        if (mb != null) {
            // Arguments go to the block in longitude, latitude order, the reverse of this method's
            // parameters.
            return mb.getMMPositionFromLonLat(lon, lat);
        }
        return null;
    }
    
    //---the following methods fulfill the BasicMapBlockPanel interface--- 

    @Override
    public void setMarquee(Marquee marquee) {
        this.marquee = marquee;
    }

    @Override
    public void clearMarquee() {
        marquee = null;
    }

    @Override
    public Rectangle2D.Float getMapBlockBounds() {
        return mapBlockBounds;
    }

    @Override
    public MapBlock getMapBlock() {
        return mb;
    }

	@Override
	public void onMapUpdate() {
		// Repaints before forwarding, so the listener runs after the repaint request.
		repaint();
        if (updateListener != null)
        	updateListener.onMapUpdate();
	}

	@Override
	public void chartChanged() {
		repaint();
	}

}
