/*
 * Drives a shape layer template through the chain of dialogs that joins a WFS server, using
 * handlers registered by dialog name: the template search opens the properties, whose shape store
 * cell opens the store list, whose Add opens the store editor, and the list dialog picks the
 * feature type. Messages from each connection test and the offered feature type names go into one
 * list in order, so a single assertion checks both the messages and the order in which the dialogs
 * ran. Afterwards the stored URL and layer properties are read back, and the layer is painted into
 * an image whose pixels are probed.
 */
package rensaza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextArea;

import jsbchart.block.MapBlock;
import jsbchart.core.PanelOcc;
import jsbchart.core.PanelTemplate;
import jsbchart.panel.PanelFactory;
import jsbchart.panel.PanelType;
import jsbchart.panel.spatial.LayerShapeProperties;
import jsbchart.panel.spatial.SBShapeStore;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import rensaza.chart.StretchyMapBlockPanel;
import rensaza.chart.properties.PanelPropertiesTableModel;
import rensaza.table.ButtonEditor;

/**
 * A WFS map server as the program joins it, against the stand-in server (stubs/standin): Charts >
 * Panel Templates > Properties of a shape layer template, its shape store row > Add, the server's
 * URL tested and stored, its feature type chosen; the layer then paints that type's features. Runs
 * only in a JVM started with the stand-in's hosts file and trust store, where port 443 can be opened.
 */
class MapServerJobsTest extends ProgramJobsTestBase {

    @BeforeAll
    void standInServer() {
        // Started once for the class, before any test method, so the feature type list and
        // painting can reach the server.
        startStandIn();
    }

    /**
     * Lets a handler body throw the checked exceptions that the reflective field lookups declare.
     */
    interface Step {
        void run(Window w) throws Exception;
    }

    /**
     * Checked exceptions from the step are rethrown as IllegalStateException, because the handler
     * map takes bodies that cannot throw them.
     */
    void on(String dialog, Step step) {
        handlers.put(dialog, w -> {
            try {
                step.run(w);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @Test
    void mapServerIsTestedStoredAndPaintedAsAShapeLayer() throws Exception {
        // Created directly and committed, so the name search in Panel Templates finds it.
        PanelTemplate layer = main.getChartManager().addPanelTemplate(PanelType.SHAPE, "Faults", "", 0, null, null, true);
        db.commit();
        // Collects, in order, the first line of each connection test's output, the second line of
        // the last output, and then every feature type name offered.
        List<String> seen = new ArrayList<>();
        on("DialogPanelTemplates", w -> {
            text(w, "jTextFieldName", "Faults");
            click(w, "jButtonSearch");
            ((JTable) field(w, "jTablePanels")).setRowSelectionInterval(0, 0);
            click(w, "jButtonProperties");
            click(w, "jButtonClose");
        });
        on("DialogPanelProperties", w -> {
            JTable table = (JTable) field(w, "jTableProperties");
            PanelPropertiesTableModel model = (PanelPropertiesTableModel) table.getModel();
            // Every row is scanned, and editing the SBShapeStore cell installs a ButtonEditor; if
            // no row has that class, the cast below fails.
            for (int row = 0; row < table.getRowCount(); row++) {
                if (model.getCellClass(row, 1) == SBShapeStore.class) {
                    table.editCellAt(row, 1);
                }
            }
            ((AbstractButton) field(((ButtonEditor) table.getCellEditor()).renderer, "button")).doClick();
            click(w, "jButtonOK");
        });
        on("DialogSBShapeStores", w -> {
            click(w, "jButtonAdd");
            click(w, "jButtonOK");
        });
        on("DialogSBShapeStore", w -> {
            text(w, "jTextFieldName", "Stand-in maps");
            // The failing URL is tried first, so the text area keeps the successful test's output
            // for the read after the loop.
            for (String url : List.of("https://maps.example/nowfs", "https://maps.example/wfs")) {
                text(w, "jTextFieldWFSURL", url);
                click(w, "jButtonTest");
                // Only the status line is kept, for example "Connection failed." for the first
                // URL.
                seen.add(((JTextArea) field(w, "jTextAreaTest")).getText().split("\n")[0]);
            }
            // The second line of the last output reports the feature type count, here "Source has
            // 2 feature types.".
            seen.add(((JTextArea) field(w, "jTextAreaTest")).getText().split("\n")[1]);
            click(w, "okButton");
        });
        on("DialogList", w -> {
            JList<?> list = (JList<?>) field(w, "jList");
            // Records every offered name in list order, which the assertion expects to be basins
            // before faults.
            for (int i = 0; i < list.getModel().getSize(); i++) {
                seen.add(String.valueOf(list.getModel().getElementAt(i)));
            }
            // Selected by value, so the choice does not depend on the list order; false only turns
            // off scrolling.
            list.setSelectedValue("standin:faults", false);
            click(w, "jButtonOK");
        });
        FrameChart charts = openFrame("jButtonCharts", FrameChart.class);
        // The whole handler chain runs from this one click, and the assertions below rely on it
        // having finished.
        run(((AbstractButton) field(charts, "jButtonPanelTemplates"))::doClick);

        assertEquals(List.of("Connection failed.", "Connection successful.", "Source has 2 feature types.",
                "standin:basins", "standin:faults"), seen);
        // The stored URL is the one tested last, not the one that failed.
        assertEquals("https://maps.example/wfs", queryString("SELECT url FROM SHAPESTORE WHERE name=?", "Stand-in maps"));
        LayerShapeProperties props = (LayerShapeProperties) layer.getProperties();
        assertEquals("standin:faults", props.getFeatureTypeName());
        assertEquals(SBShapeStore.StoreType.WFS, props.getShapeStore().getStoreType());

        // The layer in a map block paints the faults' outlines (the whole world at a pixel a degree).
        MapBlock block = new MapBlock(db, null, null);
        block.disableWellDataPreload();
        // The layer is the block's only member, so any dark pixel comes from its features.
        block.addMember(PanelFactory.createPanel(block, layer, new PanelOcc(layer.getID())));
        StretchyMapBlockPanel panel = new StretchyMapBlockPanel();
        panel.setMapBlock(block);
        panel.setSize(360, 180);
        BufferedImage image = new BufferedImage(360, 180, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        // A white fill makes undrawn pixels sum to 765, well above the threshold in dark.
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 360, 180);
        // Called directly on the off-screen image, so painting needs no visible window.
        panel.paintComponent(g);
        g.dispose();
        assertTrue(dark(image, 60, 54), "San Andreas Fault");
        assertTrue(dark(image, 174, 33), "Great Glen Fault");
        // This point stays white because only the faults feature type was selected.
        assertFalse(dark(image, 82, 66), "the basins are another feature type");
        // The errors list is filled during the dialogs, and its text is printed if it is not
        // empty.
        assertTrue(errors.isEmpty(), errors.toString());
    }

    /** Whether a pixel next to x, y is drawn on (darker than the white background). */
    private static boolean dark(BufferedImage image, int x, int y) {
        // A 3 by 3 neighbourhood allows lines to be drawn a pixel off the probe; the probe must
        // lie at least one pixel inside the image, or getRGB throws.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                Color c = new Color(image.getRGB(x + dx, y + dy));
                // Out of a maximum of 765, white (765) or light grey at 210 per channel (630) does
                // not count as drawn, while mid grey at 128 per channel (384) does.
                if (c.getRed() + c.getGreen() + c.getBlue() < 600) {
                    return true;
                }
            }
        }
        // None of the nine pixels is darker than the threshold.
        return false;
    }
}
