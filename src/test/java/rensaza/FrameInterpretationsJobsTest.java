package rensaza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.nio.file.Path;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import rensaza.model2.igdscheme.DialogIGDScheme;

/**
 * Int jobs from the program's start: the main window's Int button opens the schemes window, whose
 * Stratigraphic Schemes list adds a scheme with a unit through DialogIGDScheme.
 */
class FrameInterpretationsJobsTest {

    @TempDir
    Path dir;

    @Test
    void schemeWithAUnitIsAddedFromTheSchemesWindow() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        try (RunningProgram p = RunningProgram.start(dir)) {
            RunningProgram.edt(() -> {
                ((AbstractButton) RunningProgram.get(p.frame, "jButtonInt")).doClick();
                return null;
            });
            FrameInterpretations ints = RunningProgram.waitFor(FrameInterpretations.class);
            RunningProgram.edt(() -> {
                ((AbstractButton) RunningProgram.get(ints, "jCheckBoxMenuScheme")).doClick();
                return null;
            });
            InternalFrameIGDSchemes schemes = RunningProgram.get(ints, "frameSchemes");
            RunningProgram.clickLater(schemes, "jButtonAdd");
            DialogIGDScheme dialog = RunningProgram.waitFor(DialogIGDScheme.class);
            RunningProgram.edt(() -> {
                ((JTextField) RunningProgram.get(dialog, "jTextFieldName")).setText("Test Zonation");
                ((JButton) RunningProgram.get(dialog, "jButtonAdd")).doClick();
                JTable units = RunningProgram.get(dialog, "jTableScheme");
                units.getModel().setValueAt("NN1", 0, 0);
                ((JButton) RunningProgram.get(dialog, "jButtonOK")).doClick();
                return null;
            });
            RunningProgram.settle();
            assertEquals(1, FrameSamplesJobsTest.count(p, "SELECT COUNT(*) FROM IGD_SCH WHERE sch_name = 'Test Zonation'"));
            assertEquals(1, FrameSamplesJobsTest.count(p, "SELECT COUNT(*) FROM IGD_DICT WHERE unit_name = 'NN1'"));
            assertEquals(List.of(), p.errors());
        }
    }

    /**
     * A zone of a scheme unit and a well event are added to the well's default interpretation through the well
     * tab's Interpretations panel (the sub-tab itself sits behind the refused licence check).
     */
    @Test
    void zoneAndEventAreAddedToTheWellInterpretation() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        try (RunningProgram p = RunningProgram.start(dir)) {
            model3.Well well = FrameSamplesJobsTest.addWell(p, "Test C-1");
            model3.Sample top = well.addSample(new model3.Sample.Builder().topDepth(100.0).baseDepth(110.0)
                    .type(com.stratadata.model3.well.sample.SampleType.CU).label(""), 0, null);
            model3.Sample base = well.addSample(new model3.Sample.Builder().topDepth(200.0).baseDepth(210.0)
                    .type(com.stratadata.model3.well.sample.SampleType.CU).label(""), 0, null);
            try (java.sql.Statement st = p.db.getDatabase().createStatement()) {
                st.executeUpdate("INSERT INTO IGD_SCH (sch_id, igd_type, sch_name) VALUES (1, 3, 'Zonation')");
                st.executeUpdate("INSERT INTO IGD_DICT (sch_id, unit_name, hier) VALUES (1, 'NN1', 1)");
                st.executeUpdate("INSERT INTO EVENTDIC (ev_id, ev_name) VALUES (1, 'LO Orbulina universa')");
            }
            p.db.commit();
            JPanelWell panel = FrameSamplesJobsTest.openInSamples(p, well);
            JPanelWellInterp interps = panel.jPanelInterpretations;
            model3.IGDScheme scheme = p.db.getIGDSchemes(3).get(0);
            RunningProgram.edt(() -> {
                interps.loadDefaultVersion();
                return null;
            });
            RunningProgram.later(() -> {
                interps.addZone(3, scheme.getUnits().get(0), scheme);
                return null;
            });
            DialogInterval dialog = RunningProgram.waitFor(DialogInterval.class);
            RunningProgram.edt(() -> {
                java.lang.reflect.Field f = DialogInterval.class.getDeclaredField("topSample");
                f.setAccessible(true);
                f.set(dialog, top);
                f = DialogInterval.class.getDeclaredField("baseSample");
                f.setAccessible(true);
                f.set(dialog, base);
                ((JButton) RunningProgram.get(dialog, "jButtonOK")).doClick();
                return null;
            });
            RunningProgram.settle();
            assertEquals(1, FrameSamplesJobsTest.count(p, "SELECT COUNT(*) FROM IGD WHERE interp_id = 0 AND sch_id = 1"));

            RunningProgram.later(() -> {
                interps.addEvent(p.db.getSBEvent(1), com.stratadata.model3.event.EventType.values()[0]);
                return null;
            });
            DialogWellEvent event = RunningProgram.waitFor(DialogWellEvent.class);
            RunningProgram.edt(() -> {
                ((javax.swing.JComboBox<?>) RunningProgram.get(event, "jComboBoxSample")).setSelectedIndex(0);
                ((JButton) RunningProgram.get(event, "jButtonOK")).doClick();
                return null;
            });
            RunningProgram.settle();
            assertEquals(1, FrameSamplesJobsTest.count(p, "SELECT COUNT(*) FROM EVENTS WHERE interp_id = 0 AND ev_id = 1"));
            assertEquals(List.of(), p.errors());
        }
    }
}
