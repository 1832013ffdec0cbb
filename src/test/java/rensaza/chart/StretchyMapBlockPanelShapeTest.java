package rensaza.chart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.stratadata.model3.db.BasicConnectionFactory;
import com.stratadata.model3.db.ConnectionDetailsHelper;
import com.stratadata.model3.db.DBDriverType;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;
import jsbchart.block.MapBlock;
import jsbchart.graphics.map.DefaultMapLayerBuilder;
import jsbchart.panel.ChartPanel;
import jsbchart.panel.PanelProperties;
import jsbchart.panel.spatial.SBShapeStore;
import jsbchart.panel.spatial.ShapeDataStoreProvider;
import jsbchart.panel.spatial.ShapeStoreService;
import model3.SBdb;
import org.geotools.api.data.SimpleFeatureStore;
import org.geotools.api.feature.Feature;
import org.geotools.api.feature.simple.SimpleFeatureType;
import org.geotools.data.shapefile.ShapefileDataStore;
import org.geotools.feature.FeatureCollection;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.Polygon;
import rensaza.uiutil.UIColours;

/**
 * A shapefile stored as a shape store and put in a map block as its shape layer is painted by the
 * map panel as the outlines of its features, in the map's extent.
 */
class StretchyMapBlockPanelShapeTest {

    @TempDir
    Path dir;

    @Test
    void mapPanelPaintsTheShapefileOutlines() throws Exception {
        // A shapefile of one square, longitude 0..90, latitude 0..45.
        File shp = dir.resolve("square.shp").toFile();
        ShapefileDataStore shapefile = new ShapefileDataStore(shp.toURI().toURL());
        SimpleFeatureType type = new SimpleFeatureType("square", Polygon.class, List.of("NAME"));
        shapefile.createSchema(type);
        Polygon square = new GeometryFactory().createPolygon(new Coordinate[]{new Coordinate(0, 0), new Coordinate(0, 45),
            new Coordinate(90, 45), new Coordinate(90, 0), new Coordinate(0, 0)});
        ((SimpleFeatureStore) shapefile.getFeatureSource("square")).addFeatures(
                new FeatureCollection(List.of(new Feature(type, square, List.of("sq")))));

        // H2 keeps a named in-memory database only while a connection to it is open, so this
        // connection holds it for the whole test. It is the only one whose URL runs the schema
        // script.
        String url = "jdbc:h2:mem:mapshape";
        try (Connection holder = DriverManager.getConnection(url + ";INIT=RUNSCRIPT FROM 'classpath:sql/schema.sql'")) {
            SBdb db = new SBdb();
            // This URL has no INIT clause, so the schema script is not run a second time when the
            // database connects.
            db.connect(new BasicConnectionFactory(ConnectionDetailsHelper.getConnectionDetails(
                    DBDriverType.H2, "localhost", false, url, null, null, null, false)));
            db.login("SYS", "SYSTEM");

            // Stored as DialogSBShapeStore's OK button stores it, and listed again as the stores dialog lists them.
            ShapeStoreService service = new ShapeStoreService(db);
            // The test goes on with the store as read back from the database, not with the object
            // made here.
            service.storeShapeStore(SBShapeStore.createShapeStore(SBShapeStore.StoreType.FILE, "Square", shp.getPath(), true));
            // get(0) relies on this being the only shape store in the fresh database.
            SBShapeStore store = service.getShapeStores().get(0);
            SBShapeStore.SBShapeStoreWithFeatureTypeName chosen = new SBShapeStore.SBShapeStoreWithFeatureTypeName(store);
            // The chosen feature type is the first the store reports; a shapefile holds one.
            chosen.setFeatureTypeName(ShapeDataStoreProvider.getFeatureTypeNames(store).get(0));

            // The map block is made as WellSelectionMapJPanel makes its background map; the store is set
            // in the shape layer's properties row that the shape store editor edits.
            MapBlock block = new MapBlock(db, null, null);
            block.disableWellDataPreload();
            ChartPanel layer = DefaultMapLayerBuilder.buildDefaultMapLayerShape(block, UIColours.DEFAULT_MAP_FILL);
            block.addMember(layer);
            PanelProperties props = layer.getProperties();
            // Every row of the shape store class gets the chosen store. If none matched, the layer
            // would paint nothing and the edge checks would fail.
            for (int row = 0; row < props.getnProps(); row++) {
                if (props.getPropertyClass(row) == SBShapeStore.class) {
                    props.setProperty(row, chosen);
                }
            }

            StretchyMapBlockPanel panel = new StretchyMapBlockPanel();
            panel.setMapBlock(block);
            // A 360 by 180 panel over the whole world gives one pixel a degree. For example,
            // longitude 90 maps to x 180 + 90 = 270, and latitude 0 maps to y 90 - 0 = 90.
            panel.setSize(360, 180);
            BufferedImage image = new BufferedImage(360, 180, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            // The white fill is the background that dark() measures against.
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, 360, 180);
            // Painting straight into the image needs no visible window.
            panel.paintComponent(g);
            g.dispose();

            // The whole world shows: one pixel a degree, the square's corners at (180, 45) and (270, 90).
            assertTrue(dark(image, 225, 45), "top edge");
            // x 225 is halfway along the top and bottom edges, and y 67 is about halfway down the
            // sides.
            assertTrue(dark(image, 225, 90), "bottom edge");
            assertTrue(dark(image, 180, 67), "left edge");
            assertTrue(dark(image, 270, 67), "right edge");
            // The centre is at least 22 pixels from every edge, so its 3 by 3 neighbourhood cannot
            // touch an outline.
            assertFalse(dark(image, 225, 67), "inside is not filled");
            // This pixel is at longitude -80, latitude -40, well outside the square.
            assertFalse(dark(image, 100, 130), "away from the shape");
            assertEquals("Square", store.getName());
            holder.createStatement().execute("SHUTDOWN");
        }
    }

    /** Whether a pixel next to x, y is drawn on (darker than the white background). */
    private static boolean dark(BufferedImage image, int x, int y) {
        // The 3 by 3 neighbourhood allows a line to land a pixel off the computed position.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                Color c = new Color(image.getRGB(x + dx, y + dy));
                // White sums to 765, so any pixel summing below 600 counts as drawn.
                if (c.getRed() + c.getGreen() + c.getBlue() < 600) {
                    return true;
                }
            }
        }
        return false;
    }
}
