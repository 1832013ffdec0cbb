/*
 * Tests that open the Charts window from the main window and run chart jobs through its frame and
 * dialogs. openNewWellBlock creates a named well block template through the start tab's shortcut,
 * and the tests add panels to its single block. They then check what Save, the panel properties
 * model and the PDF exporter write, by querying the database tables directly with ints and
 * strings. Work on Swing objects is passed to the event thread through edt, later and settle. path
 * searches the panel tree so a test can select a given template node.
 */
package rensaza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import jsbchart.block.BlockType;
import jsbchart.block.ChartBlock;
import jsbchart.core.BlockTemplate;
import jsbchart.core.Chart;
import jsbchart.core.ChartManager;
import jsbchart.core.PanelOcc;
import jsbchart.core.PanelTemplate;
import jsbchart.panel.PanelTaxonOcc;
import jsbchart.panel.PanelType;

import org.junit.jupiter.api.Test;

import model3.SBdb;
import rensaza.chart.DialogPanelTaxonFilter;
import rensaza.chart.JPanelChartShortcuts;
import rensaza.chart.properties.PanelPropertiesTableModel;
import rensaza.io.ImageFileType;
import rensaza.table.PanelTaxonOccFilterEditor;

/**
 * The Charts window from the program's start: main window, Charts button, a new well block
 * template from the start tab's shortcut, a panel template's properties edited and saved, the block
 * template's panels saved, and the chart written to a PDF file by the chart exporter.
 */
class FrameChartJobsTest extends ProgramJobsTestBase {

    {
        // Clears the inherited closeStrayDialogs flag for every test in this class; the instance
        // initializer runs as each test instance is created.
        closeStrayDialogs = false;
    }

    @Test
    void newBlockTemplateIsOpenedEditedSavedAndExported() throws Exception {
        ChartManager cm = main.getChartManager();
        // This panel template is what gets dropped on the new block and then edited.
        PanelTemplate zones = cm.addPanelTemplate(PanelType.CHRONOZONE, "Chrono zones", "", 0, null, null, true);
        db.commit();

        FrameChart frame = openNewWellBlock("Well summary");
        Chart chart = edt(frame::getSelectedChart);
        assertNotNull(chart, "the new block template opens in a tab");
        // The tab's template is read on the event thread; it must be the new block template with
        // the name and WELL type chosen through the shortcut.
        BlockTemplate block = (BlockTemplate) edt(() -> ((FrameChart.JScrollPaneChartTemplate) frame.jTabbedPaneChart.getSelectedComponent()).getTemplate());
        assertEquals("Well summary", block.getName());
        assertEquals(BlockType.WELL, block.getType());

        // A panel dropped on the block; Save stores the block template's panels.
        edt(() -> {
            // A well block template's chart holds a single block, and the panel is added to it.
            ChartBlock cb = (ChartBlock) chart.getBlockSingle();
            cb.addMember(jsbchart.panel.PanelFactory.createPanel(cb, zones, new PanelOcc(zones.getID())));
            // Announces the added member to the frame before Save runs.
            frame.fireChartComponentAdded(cb);
            ((AbstractButton) field(frame, "jButtonSave")).doClick();
            return null;
        });
        // After Save, the block's member table must list exactly the one panel template, by ID.
        assertEquals(List.of(zones.getID()), ints(db, "SELECT panel_id FROM CHTBLOCKMBR WHERE block_id = " + block.getID()));

        // The panel template selected in the tree shows its properties; an edited row is saved.
        String before = strings(db, "SELECT p_prop FROM CHTPANL WHERE panel_id = " + zones.getID()).get(0);
        edt(() -> {
            // The tree selection must be the template object itself, found by searching the tree
            // model from its root.
            frame.jTreePanels.setSelectionPath(path(frame.treeModel, frame.treeModel.getRoot(), zones));
            javax.swing.table.TableModel model = frame.jTableProperties.getModel();
            assertTrue(model instanceof PanelPropertiesTableModel, model.getClass().getName());
            PanelPropertiesTableModel pm = (PanelPropertiesTableModel) model;
            // Rows 0-7 are the panel's place in the block and the Save row; then the template's properties.
            for (int row = 8; row < pm.getRowCount(); row++) {
                // Title rows and non-String or read-only cells are skipped, and only the first
                // suitable row is changed.
                if (pm.isCellEditable(row, 1) && pm.getCellClass(row, 1) == String.class && !pm.isTitleRow(row)) {
                    pm.setValueAt("Edited title", row, 1);
                    break;
                }
            }
            // saveTemplate is private, so it is reached through reflection and invoked on this
            // model.
            Method save = PanelPropertiesTableModel.class.getDeclaredMethod("saveTemplate");
            save.setAccessible(true);
            save.invoke(pm);
            return null;
        });
        String after = strings(db, "SELECT p_prop FROM CHTPANL WHERE panel_id = " + zones.getID()).get(0);
        // Passes only if the stored text now holds the edit and did not hold it before.
        assertTrue(after.contains("Edited title") && !before.contains("Edited title"), after);

        File pdf = dir.resolve("chart.pdf").toFile();
        // Exports the chart on screen straight to a PDF file, with no dialog involved.
        ChartExporter.saveVectorImage(pdf, ImageFileType.PDF, chart, db, true, false);
        assertTrue(Files.readString(pdf.toPath(), StandardCharsets.ISO_8859_1).startsWith("%PDF"));
        assertTrue(errors.isEmpty(), errors.toString());
    }

    /** An inner taxon panel's category filter with sub-categories, opened in its filter dialog and OK pressed, keeps them. */
    @Test
    void categoryFilterKeepsItsSubCategoriesThroughTheFilterDialog() throws Exception {
        com.stratadata.model3.taxon.Category cat = db.getCategory("PF");
        // The editor is built outside any table; its context and value are set on the event thread
        // below.
        PanelTaxonOccFilterEditor editor = new PanelTaxonOccFilterEditor(main, "<not restricted>", true);
        edt(() -> {
            editor.setContext(null, cat.getDiscipline(), 0);
            // A throwaway 1×2 table is enough to load the filter, with its include-sub-categories
            // flag set to true, into the editor.
            editor.getTableCellEditorComponent(new JTable(1, 2), new PanelTaxonOcc.Filter(cat, true), true, 0, 1);
            return null;
        });
        // Clicked from a later event-thread task, so this thread is free to wait for the filter
        // dialog.
        later(() -> ((AbstractButton) call(editor.renderer, "getButton")).doClick());
        DialogPanelTaxonFilter dialog = waitFor(DialogPanelTaxonFilter.class);
        edt(() -> {
            click(dialog, "jButtonOK");
            return null;
        });
        settle();
        // The value is read back after the dialog has closed; the category and the sub-categories
        // flag must both survive OK.
        PanelTaxonOcc.Filter filter = (PanelTaxonOcc.Filter) edt(editor::getCellEditorValue);
        assertEquals(cat, filter.getFilter());
        assertTrue(filter.isIncludeSubCats(), "sub-categories kept");
        assertTrue(errors.isEmpty(), errors.toString());
    }

    @Test
    void closedTabWhoseSaveFailsStaysOpen() throws Exception {
        ChartManager cm = main.getChartManager();
        PanelTemplate zones = cm.addPanelTemplate(PanelType.CHRONOZONE, "Zones to keep", "", 0, null, null, true);
        db.commit();

        FrameChart frame = openNewWellBlock("Long captions");
        // A panel with a caption longer than the database holds: Close, Yes to saving, and the save fails.
        Object pane = edt(() -> {
            ChartBlock cb = (ChartBlock) frame.getSelectedChart().getBlockSingle();
            PanelOcc occ = new PanelOcc(zones.getID());
            // "Caption " repeated 40 times gives 320 characters, which is what makes the save
            // fail.
            occ.setProperty(0, "Caption ".repeat(40));
            cb.addMember(jsbchart.panel.PanelFactory.createPanel(cb, zones, occ));
            frame.fireChartComponentAdded(cb);
            // The tab's component is kept, so its presence can be checked after Close.
            return frame.jTabbedPaneChart.getSelectedComponent();
        });
        run(() -> ((AbstractButton) field(frame, "jButtonClose")).doClick());
        // The failed save must reach errors.
        assertFalse(errors.isEmpty(), "the failed save is shown");
        assertTrue(edt(() -> frame.jTabbedPaneChart.indexOfComponent((java.awt.Component) pane) >= 0), "the unsaved tab stays open");
        // The expected error is removed, so it is not left in errors after this test.
        errors.clear();
    }

    /**
     * Parses the first column of every row as an Integer, in the order the query returns them.
     */
    private static List<Integer> ints(SBdb db, String sql) throws Exception {
        List<Integer> l = new ArrayList<>();
        for (String v : strings(db, sql)) {
            l.add(Integer.valueOf(v));
        }
        return l;
    }

    private static List<String> strings(SBdb db, String sql) throws Exception {
        List<String> l = new ArrayList<>();
        // Both the statement and the result set are closed on exit, even if the query fails.
        try (Statement stmt = db.getDatabase().createStatement(); ResultSet rs = stmt.executeQuery(sql)) {
            while (rs.next()) {
                l.add(rs.getString(1));
            }
        }
        return l;
    }

    /** The tree path from a node to the object, or null. */
    private static TreePath path(TreeModel model, Object node, Object target) {
        // Nodes are matched by reference, not by equals.
        if (node == target) {
            return new TreePath(node);
        }
        // Depth-first, trying children in order. The first path found is returned, and null means
        // the target is not under this node.
        for (int i = 0; i < model.getChildCount(node); i++) {
            TreePath p = path(model, model.getChild(node, i), target);
            if (p != null) {
                return prepend(node, p);
            }
        }
        return null;
    }

    /**
     * Builds a new path with node in front: node R before [A, T] gives [R, A, T].
     */
    private static TreePath prepend(Object node, TreePath p) {
        Object[] o = new Object[p.getPathCount() + 1];
        o[0] = node;
        System.arraycopy(p.getPath(), 0, o, 1, p.getPathCount());
        return new TreePath(o);
    }

    /** Charts from the main window, then the start tab's New well block template, named in the description dialog. */
    private FrameChart openNewWellBlock(String name) throws Exception {
        // The click is posted to the event thread, so this thread can wait for the Charts window
        // to appear.
        clickLater(main, "jButtonCharts");
        FrameChart frame = waitFor(FrameChart.class);
        JPanelChartShortcuts shortcuts = find(frame, JPanelChartShortcuts.class);
        // Posted for the same reason: the description dialog is then awaited from this thread.
        EventQueue.invokeLater(() -> shortcuts.getNewWellBlockButton().doClick());
        DialogChartDesc desc = waitFor(DialogChartDesc.class);
        edt(() -> {
            ((JTextField) field(desc, "jTextFieldName")).setText(name);
            ((AbstractButton) field(desc, "jButtonOK")).doClick();
            return null;
        });
        // Lets the event queue finish creating the tab before the frame is returned.
        settle();
        return frame;
    }
}
