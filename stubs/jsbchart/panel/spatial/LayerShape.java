// Stand-in for the chart engine (jsbchart): a map layer of the shapes of a shape store; paints the features'
// outlines through the GeoTools renderer stand-in, no fills or labels.
package jsbchart.panel.spatial;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import jsbchart.core.ChartProperties;
import jsbchart.core.PanelTemplate;
import jsbchart.core.PanelOcc;
import jsbchart.block.MapBlock;
import jsbchart.graphics.SBGraphics;
import org.geotools.api.data.DataStore;
import org.geotools.map.Layer;
import org.geotools.renderer.lite.StreamingRenderer;

public class LayerShape extends SBLayer {

    private static final Logger LOGGER = Logger.getLogger(LayerShape.class.getName());

    public LayerShape(PanelTemplate template, PanelOcc occ, MapBlock block) {
        super(template, occ, block);
        if (properties == null) {
            properties = new LayerShapeProperties(null);
        }
    }

    /** Paints the outlines of the store's features in the map's extent, inside the map area. */
    @Override
    public void draw(SBGraphics g, ChartProperties cp, float x, float y, float height) {
        if (!(getProperties() instanceof LayerShapeProperties lsp) || lsp.getShapeStore() == null || !(block instanceof MapBlock map)) {
            return;
        }
        SBShapeStore store = lsp.getShapeStore();
        if (store.getUrl() == null) {
            // Read back from a saved template: the store is given by its ID only.
            try {
                store = map.getDb() == null ? store : new ShapeStoreService(map.getDb()).initShapeStore(store);
            } catch (SBShapeFileException | RuntimeException ex) {
                LOGGER.log(Level.WARNING, "Shape store not read: " + store.getID(), ex);
                return;
            }
            if (store.getUrl() == null) {
                return;
            }
            lsp.setStoreRead(store);
        }
        DataStore dataStore = null;
        // The chart's Graphics2D is in hundredths of a mm (see SBGraphics); the layer is drawn in mm.
        Graphics2D g2 = (Graphics2D) g.getGraphics().create();
        g2.scale(100, 100);
        try {
            dataStore = ShapeDataStoreProvider.testDataStore(store);
            String typeName = lsp.getFeatureTypeName() != null ? lsp.getFeatureTypeName() : dataStore.getTypeNames()[0];
            StreamingRenderer renderer = new StreamingRenderer();
            renderer.setLayers(List.of(new Layer(dataStore.getFeatureSource(typeName))));
            AffineTransform worldToScreen = map.getWorldToMMTransform(x, y);
            if (!store.isLongitudeFirst()) {
                worldToScreen.concatenate(new AffineTransform(0, 1, 1, 0, 0, 0));
            }
            Rectangle2D.Float area = new Rectangle2D.Float(x, y, map.getMMwidth(), height);
            g2.clip(area);
            g2.setColor(cp != null && cp.foreground != null ? cp.foreground : Color.BLACK);
            // Outlines one device pixel wide, whatever the scale of mm to pixels.
            double pixelsPerUnit = Math.sqrt(Math.abs(g2.getTransform().getDeterminant()));
            g2.setStroke(new BasicStroke(pixelsPerUnit > 0 ? (float) (1 / pixelsPerUnit) : 0f));
            renderer.paint(g2, area.getBounds(), worldToScreen);
        } catch (ShapeDataStoreException | IOException ex) {
            LOGGER.log(Level.WARNING, "Shape layer not painted: " + store, ex);
        } finally {
            g2.dispose();
            if (dataStore != null) {
                dataStore.dispose();
            }
        }
    }
}
