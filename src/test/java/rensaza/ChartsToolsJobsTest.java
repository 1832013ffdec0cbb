/*
 * Tests that drive the Charts window's tools the way a user would, against the test database. Each
 * test first adds the templates, wells or projects it needs through the chart manager and db, then
 * commits them. Handlers stored in handlers under a dialog's name fill in and close that dialog
 * when it opens. Buttons are reached through their private fields and clicked. The results are
 * checked in the written files or by reading the database back, and every test ends by asserting
 * that errors stayed empty.
 */
package rensaza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.stratadata.model3.well.sample.SampleType;

import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JSpinner;
import javax.swing.JTable;

import jsbchart.block.BlockType;
import jsbchart.core.BlockTemplate;
import jsbchart.core.ChartManager;
import jsbchart.core.ChartProperties;
import jsbchart.core.ChartTemplate;
import jsbchart.core.PanelOcc;
import jsbchart.core.PanelTemplate;
import jsbchart.panel.PanelType;

import org.junit.jupiter.api.Test;

import model3.Sample;
import model3.Well;
import model3.project.Project;
import model3.project.WellList;
import rensaza.chart.properties.PanelPropertiesTableModel;
import rensaza.chartgen.DialogChartGen;

/**
 * Tools of the Charts window (main window, Charts): Generate Charts writes one PDF per well of a
 * project's well list, and Chart Properties changes are saved with the chart template.
 */
class ChartsToolsJobsTest extends ProgramJobsTestBase {

    @Test
    void generateChartsWritesOnePdfPerWellOfTheProject() throws Exception {
        ChartManager cm = main.getChartManager();
        // The panel template is created first because the block template refers to it by ID
        // through its single PanelOcc.
        PanelTemplate zones = cm.addPanelTemplate(PanelType.CHRONOZONE, "Gen zones", "", 0, null, null, true);
        // Block template ID 0 is passed in for a new template, and its type WELL makes it chart
        // one well at a time.
        cm.addBlockTemplate(new BlockTemplate(0, "Gen summary", "", 0, BlockType.WELL, null, List.of(new PanelOcc(zones.getID()))));
        Project project = db.addProject("Gen project", "");
        // The true argument asks for the project's default well list, which both wells are then
        // added to.
        WellList list = db.getDefaultWellList(project.getID(), true);
        for (String name : new String[]{"Gen 1", "Gen 2"}) {
            Well well = addWell(name);
            // Each well gets one sample at base depth 1000, so every well has data in the depth
            // range.
            well.addSample(new Sample.Builder().baseDepth(1000.0).type(SampleType.CU).label(""), 0, null);
            db.addWellToWellList(well, list.getID());
        }
        // Committed before any window opens, so the dialogs that load projects and templates from
        // the database find these rows.
        db.commit();
        File out = Files.createDirectory(dir.resolve("generated")).toFile();

        // Project, template (chosen in the template manager), folder, Generate.
        handlers.put("DialogChartTemplates", w -> pickTemplate(w, "Gen summary"));
        // Fills the Generate Charts dialog in the order the user would: project, template source,
        // template, output folder, then Generate.
        handlers.put("DialogChartGen", w -> {
            try {
                JComboBox<?> projects = (JComboBox<?>) field(w, "jComboBoxProject");
                for (int i = 0; i < projects.getItemCount(); i++) {
                    // The combo items are Project objects, matched by ID rather than by position.
                    // The loop does not stop at a match, so the last matching item stays selected.
                    if (projects.getItemAt(i) instanceof Project p && p.getID() == project.getID()) {
                        projects.setSelectedIndex(i);
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            click(w, "radioButtonTemplate");
            click(w, "jButtonTemplate");
            // Set just before the folder button, so the file chooser that button opens receives
            // the output folder.
            chooseFile = out;
            click(w, "jButtonFile");
            click(w, "jButtonGenerate");
        });
        // Clicking Generate Charts opens DialogChartGen, which the handler above then drives.
        run(((AbstractButton) field(openCharts(), "jButtonGenerateCharts"))::doClick);

        // Generation runs in the background, and the static workerTask field is read to tell when
        // it has finished.
        Field worker = DialogChartGen.class.getDeclaredField("workerTask");
        worker.setAccessible(true);
        // The expected names are the well names in upper case with the space removed: "Gen 1"
        // becomes GEN1.pdf.
        File[] pdfs = {new File(out, "GEN1.pdf"), new File(out, "GEN2.pdf")};
        // Polls every 100 ms for up to 600 rounds, about 60 seconds. It stops early once both
        // files exist and workerTask is back to null.
        for (int i = 0; i < 600 && !(pdfs[0].isFile() && pdfs[1].isFile() && worker.get(null) == null); i++) {
            Thread.sleep(100);
        }
        for (File pdf : pdfs) {
            assertTrue(pdf.isFile(), pdf.getName() + " written");
            // ISO-8859-1 maps every byte to a character, so the binary PDF is read without
            // decoding errors and only its %PDF header is checked.
            assertTrue(Files.readString(pdf.toPath(), StandardCharsets.ISO_8859_1).startsWith("%PDF"));
        }
        assertTrue(errors.isEmpty(), errors.toString());
    }

    @Test
    void chartPropertiesAreSavedWithTheChartTemplate() throws Exception {
        ChartManager cm = main.getChartManager();
        // A template with ID 0 and default properties. addChartTemplate below gives it the ID that
        // the later query uses.
        ChartTemplate template = new ChartTemplate(cm, 0, "Layout chart", "", 0, 0, new ChartProperties().getProperties(), 0, null, null, List.of(), 0);
        cm.addChartTemplate(template);
        db.commit();
        FrameChart charts = openCharts();
        handlers.put("DialogChartTemplates", w -> pickTemplate(w, "Layout chart"));
        run(((AbstractButton) field(charts, "jButtonOpen"))::doClick);
        // Confirms that the tab opened through the template manager shows this template object
        // before its properties are changed.
        assertEquals(template, ((FrameChart.JScrollPaneChartTemplate) charts.jTabbedPaneChart.getSelectedComponent()).getTemplate());

        handlers.put("DialogChartProperties", w -> {
            try {
                ((JSpinner) field(w, "jSpinnerMargin")).setValue(15);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            click(w, "jButtonOK");
        });
        run(((AbstractButton) field(charts, "jButtonChartProperties"))::doClick);
        // Properties changed in the dialog only reach the database when Save is pressed.
        run(((AbstractButton) field(charts, "jButtonSave"))::doClick);
        String props = queryString("SELECT c_prop FROM CHART WHERE chart_id=?", template.getID());
        // The stored c_prop text is parsed back into ChartProperties, and its margin must be the
        // 15 set in the spinner.
        assertEquals(15f, new ChartProperties(props, 0).margin);
        assertTrue(errors.isEmpty(), errors.toString());
    }

    @Test
    void generateChartsPropertiesAreCopiedFromAChartTemplate() throws Exception {
        ChartManager cm = main.getChartManager();
        ChartProperties source = new ChartProperties();
        // A margin of 21 is the value the Copy button must carry into the properties dialog.
        source.margin = 21;
        cm.addChartTemplate(new ChartTemplate(cm, 0, "Copy source", "", 0, 0, source.getProperties(), 0, null, null, List.of(), 0));
        db.commit();
        // A one-element array lets the handler lambda hand the spinner value back to the test.
        Object[] copied = new Object[1];
        handlers.put("DialogChartTemplates", w -> pickTemplate(w, "Copy source"));
        handlers.put("DialogChartProperties", w -> {
            click(w, "jButtonCopy");
            copied[0] = ((JSpinner) field(w, "jSpinnerMargin")).getValue();
            // Disposed without OK, so only the copy step is under test.
            w.dispose();
        });
        // one Generate Charts dialog serves every opening: it is driven here
        handlers.put("DialogChartGen", w -> { });
        run(((AbstractButton) field(openCharts(), "jButtonGenerateCharts"))::doClick);
        DialogChartGen gen = waitFor(DialogChartGen.class);
        run(((AbstractButton) field(gen, "jButtonChartProperties"))::doClick);
        // Disposed on the event thread, since it is a Swing window.
        EventQueue.invokeAndWait(gen::dispose);
        // Compared as a float through Number because the spinner's value may be an Integer or a
        // Double.
        assertEquals(21f, ((Number) copied[0]).floatValue());
        assertTrue(errors.isEmpty(), errors.toString());
    }

    @Test
    void panelTemplateEditsAreUndoneWhenItsPropertiesWindowIsClosed() throws Exception {
        main.getChartManager().addPanelTemplate(PanelType.CHRONOZONE, "Closed zones", "", 0, null, null, true);
        db.commit();
        // Holds the table model in slot 0 and the edited row index in slot 1, for the check made
        // after the window is closed.
        Object[] edited = new Object[2];
        handlers.put("DialogPanelTemplates", w -> {
            text(w, "jTextFieldName", "Closed zones");
            click(w, "jButtonSearch");
            ((JTable) field(w, "jTablePanels")).setRowSelectionInterval(0, 0);
            click(w, "jButtonProperties");
            w.dispose();
        });
        handlers.put("DialogPanelProperties", w -> {
            PanelPropertiesTableModel model = (PanelPropertiesTableModel) ((JTable) field(w, "jTableProperties")).getModel();
            // the template's own rows follow the eight rows of a chart's panel
            for (int row = 8; edited[0] == null; row++) {
                if (model.isCellEditable(row, 1) && model.getCellClass(row, 1) == String.class) {
                    model.setValueAt("Edited", row, 1);
                    edited[0] = model;
                    edited[1] = row;
                }
            }
            // Closing through WINDOW_CLOSING acts like the title bar's close box rather than OK,
            // which must throw the edit away.
            w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
        });
        run(((AbstractButton) field(openCharts(), "jButtonPanelTemplates"))::doClick);
        // The model kept from the closed dialog is read again; its edited cell must no longer hold
        // "Edited".
        assertNotEquals("Edited", ((PanelPropertiesTableModel) edited[0]).getValueAt((Integer) edited[1], 1), "the edit is dropped");
        assertTrue(errors.isEmpty(), errors.toString());
    }

    /**
     * Opens the Charts window from the main window's Charts button and returns it.
     */
    private FrameChart openCharts() throws Exception {
        return openFrame("jButtonCharts", FrameChart.class);
    }

    /** Template manager: all types and projects, the name searched, the first row opened. */
    private static void pickTemplate(Window w, String name) {
        try {
            ((JComboBox<?>) field(w, "jComboBoxType")).setSelectedIndex(0);
            ((JComboBox<?>) field(w, "jComboBoxProject")).setSelectedIndex(0);
            text(w, "jTextFieldName", name);
            click(w, "jButtonSearch");
            ((JTable) field(w, "jTableBlocks")).setRowSelectionInterval(0, 0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // Open acts on the row selected above, so it needs the search to have found at least one
        // template.
        click(w, "jButtonOpen");
    }
}
