package rensaza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.stratadata.model3.well.SectionType;
import com.stratadata.model3.well.WellHeader;
import com.stratadata.util.depth.DepthUnits;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.JSpinner;
import javax.swing.JTree;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import jsbchart.block.BlockType;
import jsbchart.core.BlockTemplate;
import jsbchart.core.BlockTemplateInfo;
import jsbchart.core.ChartManager;
import jsbchart.core.ChartProperties;
import jsbchart.core.ChartTemplate;
import jsbchart.core.PanelOcc;
import jsbchart.core.PanelTemplate;
import jsbchart.correlation.CorrStdOcc;
import jsbchart.correlation.Correlation;
import jsbchart.correlation.CorrelationScope;
import jsbchart.correlation.CorrelationType;
import jsbchart.panel.PanelType;
import jsbchart.tag.ChartTag;

import org.junit.jupiter.api.Test;

import model3.DataType;
import model3.Well;
import rensaza.chart.JPanelChartShortcuts;

/**
 * The chart editor (main window, Charts): templates dragged from the tree with the mouse, Open
 * Recent, Chart Properties, Block List, annotations and correlations kept with a named chart.
 */
class ChartsEditorJobsTest extends ProgramJobsTestBase {

    @Test
    void templatesDraggedOntoANewChartAreSavedAndListedAsRecent() throws Exception {
        ChartManager cm = main.getChartManager();
        PanelTemplate zones = cm.addPanelTemplate(PanelType.CHRONOZONE, "Drag zones", "", 0, null, null, true);
        db.commit();
        FrameChart charts = openFrame("jButtonCharts", FrameChart.class);

        // A new well block template from the start tab; a panel template dragged onto it.
        handlers.put("DialogChartDesc", w -> {
            text(w, "jTextFieldName", "Drag block");
            click(w, "jButtonOK");
        });
        run(find(charts, JPanelChartShortcuts.class).getNewWellBlockButton()::doClick);
        BlockTemplate block = (BlockTemplate) selectedPane(charts).getTemplate();
        drag(charts, o -> o == zones);
        run(((AbstractButton) field(charts, "jButtonSave"))::doClick);
        assertEquals("1", queryString("SELECT COUNT(*) FROM CHTBLOCKMBR WHERE block_id=?", block.getID()));

        // A new named chart; the block template dragged onto it, unassigned.
        ChartTemplate chart = new ChartTemplate(cm, 0, "Drag chart", "", 0, 0, new ChartProperties().getProperties(), 0, null, null, List.of(), 0);
        cm.addChartTemplate(chart);
        db.commit();
        run(() -> charts.openTemplate(chart));
        handlers.put("DialogChartBlockImport", w -> {
            click(w, "jRadioButtonUnassigned");
            click(w, "jButtonOK");
        });
        drag(charts, o -> o instanceof BlockTemplateInfo i && i.getID() == block.getID());
        run(((AbstractButton) field(charts, "jButtonSave"))::doClick);
        assertEquals(String.valueOf(block.getID()), queryString("SELECT block_id FROM CHTMBR WHERE chart_id=?", chart.getID()));

        // Read anew and opened again in a new Charts window: the chart has its block with its panel; both are recent.
        run(charts::dispose);
        cm.refresh();
        FrameChart again = openFrame("jButtonCharts", FrameChart.class);
        List<String> recent = new ArrayList<>();
        for (Component c : ((java.awt.Container) field(find(again, JPanelChartShortcuts.class), "jPanelStartRecent")).getComponents()) {
            if (c instanceof AbstractButton b) {
                recent.add(b.getText());
            }
        }
        assertEquals(List.of("Drag chart", "Drag block"), recent.subList(0, 2));
        ChartTemplate saved = cm.getChartTemplate(chart.getID());
        run(() -> again.openTemplate(saved));
        assertEquals(1, again.getSelectedChart().getChartBlockSingle().getPanels().size());
        assertTrue(errors.isEmpty(), errors.toString());
        run(again::dispose);
    }

    @Test
    void chartPropertiesChangeANamedChartAndABlockTemplateAndTheWellStays() throws Exception {
        ChartTemplate chart = wellChart("Props");
        FrameChart charts = openFrame("jButtonCharts", FrameChart.class);
        handlers.put("DialogChartProperties", w -> {
            try {
                ((JSpinner) field(w, "jSpinnerMargin")).setValue(15);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            click(w, "jButtonOK");
        });
        String wellID = queryString("SELECT well_id FROM CHTMBR WHERE chart_id=?", chart.getID());
        run(() -> charts.openTemplate(chart));
        run(((AbstractButton) field(charts, "jButtonChartProperties"))::doClick);
        run(((AbstractButton) field(charts, "jButtonSave"))::doClick);
        assertEquals(15f, new ChartProperties(queryString("SELECT c_prop FROM CHART WHERE chart_id=?", chart.getID()), 0).margin);
        assertEquals(wellID, queryString("SELECT well_id FROM CHTMBR WHERE chart_id=?", chart.getID()));

        run(() -> charts.openTemplate(main.getChartManager().getBlockTemplateOrChild(chart.getBlocks().get(0).getBlockID())));
        run(((AbstractButton) field(charts, "jButtonChartProperties"))::doClick);
        assertEquals(15f, charts.getSelectedChart().getProperties().margin);
        assertTrue(errors.isEmpty(), errors.toString());
        run(charts::dispose);
    }

    @Test
    void blockListListsTheChartsBlocks() throws Exception {
        ChartTemplate chart = wellChart("Listed");
        FrameChart charts = openFrame("jButtonCharts", FrameChart.class);
        AtomicInteger listed = new AtomicInteger(-1);
        handlers.put("DialogBlockList", w -> {
            try {
                listed.set(((JList<?>) field(w, "jListBlocks")).getModel().getSize());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            w.dispose();
        });
        run(() -> charts.openTemplate(chart));
        run(((AbstractButton) field(charts, "jButtonBlockList"))::doClick);
        assertEquals(1, listed.get());
        assertTrue(errors.isEmpty(), errors.toString());
        run(charts::dispose);
    }

    @Test
    void annotationIsAddedMovedSavedAndThereAfterReopening() throws Exception {
        ChartTemplate chart = wellChart("Tagged");
        FrameChart charts = openFrame("jButtonCharts", FrameChart.class);
        run(() -> charts.openTemplate(chart));
        run(((AbstractButton) field(charts, "jButtonAddAnnotation"))::doClick);
        ChartTag tag = charts.getSelectedChart().getTags().get(0);

        // Dragged 20 mm to the right by the mouse on the chart panel.
        ChartJPanel view = selectedPane(charts).getView();
        float pxPerMM = 100 / (view.getPoint(new Point(100, 0)).x - view.getPoint(new Point(0, 0)).x);
        Point2D.Float p0 = view.getPoint(new Point(0, 0));
        int x = Math.round((tag.x + 20 - p0.x) * pxPerMM);
        int y = Math.round((tag.y + 5 - p0.y) * pxPerMM);
        int dx = Math.round(20 * pxPerMM);
        run(() -> {
            mouse(view, MouseEvent.MOUSE_PRESSED, x, y);
            mouse(view, MouseEvent.MOUSE_DRAGGED, x + dx / 2, y);
            mouse(view, MouseEvent.MOUSE_DRAGGED, x + dx, y);
            mouse(view, MouseEvent.MOUSE_RELEASED, x + dx, y);
        });
        assertEquals(30f, tag.x, 1f);
        run(((AbstractButton) field(charts, "jButtonSave"))::doClick);

        run(charts::dispose);
        main.getChartManager().refresh();
        FrameChart again = openFrame("jButtonCharts", FrameChart.class);
        ChartTemplate saved = main.getChartManager().getChartTemplate(chart.getID());
        run(() -> again.openTemplate(saved));
        List<ChartTag> tags = again.getSelectedChart().getTags();
        assertEquals(1, tags.size());
        assertEquals("Annotation", tags.get(0).getText());
        assertEquals(30f, tags.get(0).x, 1f);
        assertTrue(errors.isEmpty(), errors.toString());
        run(again::dispose);
    }

    @Test
    void correlationSurvivesSaveAndReopening() throws Exception {
        ChartTemplate chart = wellChart("Correlated");
        FrameChart charts = openFrame("jButtonCharts", FrameChart.class);
        run(() -> charts.openTemplate(chart));
        Correlation corr = Correlation.createCorrelation(new CorrStdOcc(CorrelationType.EVENT, CorrelationScope.SINGLE,
                EnumSet.of(DataType.WELLEVENTS), false, null, 0, 0, 0, 100, true, false), db);
        run(() -> {
            charts.getSelectedChart().addCorrelation(corr);
            charts.fireChartComponentAdded(corr);
            click(charts, "jButtonSave");
        });
        assertEquals("EVENT", queryString("SELECT corr_type FROM CHTCORR WHERE chart_id=?", chart.getID()));

        run(charts::dispose);
        main.getChartManager().refresh();
        FrameChart again = openFrame("jButtonCharts", FrameChart.class);
        ChartTemplate saved = main.getChartManager().getChartTemplate(chart.getID());
        run(() -> again.openTemplate(saved));
        List<Correlation> corrs = again.getSelectedChart().getCorrelations();
        assertEquals(1, corrs.size());
        assertEquals(CorrelationType.EVENT, corrs.get(0).getCorrType());
        assertEquals(List.of(DataType.WELLEVENTS), corrs.get(0).getDataTypes());
        assertNotEquals(corr, corrs.get(0));
        assertTrue(errors.isEmpty(), errors.toString());
        run(again::dispose);
    }

    // ---- helpers

    /** A named chart with one well block template shown for a new well. */
    private ChartTemplate wellChart(String name) throws Exception {
        ChartManager cm = main.getChartManager();
        PanelTemplate zones = cm.addPanelTemplate(PanelType.CHRONOZONE, name + " zones", "", 0, null, null, true);
        BlockTemplate block = new BlockTemplate(0, name + " block", "", 0, BlockType.WELL, null, List.of(new PanelOcc(zones.getID())));
        cm.addBlockTemplate(block);
        WellHeader h = new WellHeader();
        h.setWellName(name + " 1");
        h.setWellCode(Well.makeCode(name + " 1"));
        h.setSectionType(SectionType.WELL);
        h.setUnits(DepthUnits.M);
        Well well = db.addWell(h);
        ChartTemplate chart = new ChartTemplate(cm, 0, name + " chart", "", 0, 0, new ChartProperties().getProperties(), 0, null, null,
                List.of(new ChartTemplate.BlockOcc(block.getID(), well.getWellID(), 0, 0, null, null)), 0);
        cm.addChartTemplate(chart);
        db.commit();
        return chart;
    }

    private static FrameChart.JScrollPaneChartTemplate selectedPane(FrameChart charts) {
        return (FrameChart.JScrollPaneChartTemplate) charts.jTabbedPaneChart.getSelectedComponent();
    }

    private static void mouse(Component c, int id, int x, int y) {
        c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), id == MouseEvent.MOUSE_RELEASED ? 0 : InputEvent.BUTTON1_DOWN_MASK,
                x, y, 1, false, MouseEvent.BUTTON1));
    }

    /** Drags the tree node that matches with the mouse onto the middle of the selected tab, and waits for the drop's dialogs. */
    private void drag(FrameChart charts, Predicate<Object> node) throws Exception {
        JTree tree = charts.jTreePanels;
        Point[] ends = new Point[2];
        EventQueue.invokeAndWait(() -> {
            // The tree's nodes are found by row: a block template's node is made anew each time it is asked for.
            tree.expandPath(path(tree.getModel(), tree.getModel().getRoot(), node).getParentPath());
            int row = 0;
            while (!node.test(tree.getPathForRow(row).getLastPathComponent())) {
                row++;
            }
            tree.scrollRowToVisible(row);
            Rectangle r = tree.getRowBounds(row);
            Point p = tree.getLocationOnScreen();
            ends[0] = new Point(p.x + r.x + r.width / 2, p.y + r.y + r.height / 2);
            Point q = charts.jTabbedPaneChart.getLocationOnScreen();
            ends[1] = new Point(q.x + charts.jTabbedPaneChart.getWidth() / 2, q.y + charts.jTabbedPaneChart.getHeight() / 2);
        });
        assertNotNull(ends[0]);
        Robot robot = new Robot();
        robot.setAutoDelay(20);
        robot.mouseMove(ends[0].x, ends[0].y);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        for (int i = 1; i <= 20; i++) {
            robot.mouseMove(ends[0].x + (ends[1].x - ends[0].x) * i / 20, ends[0].y + (ends[1].y - ends[0].y) * i / 20);
        }
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        run(() -> { });
    }

    /** The tree path from a node to the first node that matches, or null. */
    private static TreePath path(TreeModel model, Object from, Predicate<Object> node) {
        if (node.test(from)) {
            return new TreePath(from);
        }
        for (int i = 0; i < model.getChildCount(from); i++) {
            TreePath p = path(model, model.getChild(from, i), node);
            if (p != null) {
                List<Object> l = new ArrayList<>(List.of(p.getPath()));
                l.add(0, from);
                return new TreePath(l.toArray());
            }
        }
        return null;
    }
}
