package rensaza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.stratadata.model3.event.EventType;
import com.stratadata.model3.well.sample.SampleType;

import java.awt.GraphicsEnvironment;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import model3.Sample;
import model3.Well;
import model3.WellEvent;
import model3.WellInterp;

/**
 * Jobs of the well tab's Interpretations panel from the program's start: the well opened in
 * Samples (as FrameSamplesJobsTest does, the sub-tab itself sits behind the refused licence
 * check), then the panel's popup menu items and its Move data button.
 */
class WellInterpToolsJobsTest {

    @TempDir
    Path dir;

    /** A well with one sample and a well event in the default version, shown in the panel. */
    private static JPanelWellInterp openWithEvent(RunningProgram p, Well well) throws Exception {
        Sample sample = well.addSample(new Sample.Builder().topDepth(100.0).baseDepth(110.0)
                .type(SampleType.CU).label(""), 0, null);
        try (java.sql.Statement st = p.db.getDatabase().createStatement()) {
            st.executeUpdate("INSERT INTO EVENTDIC (ev_id, ev_name) VALUES (1, 'LO Orbulina universa')");
        }
        p.db.commit();
        JPanelWellInterp interps = FrameSamplesJobsTest.openInSamples(p, well).jPanelInterpretations;
        RunningProgram.edt(() -> {
            interps.loadDefaultVersion();
            WellInterp interp = interps.getInterp();
            interp.addEvent(new WellEvent.Builder().event(p.db.getSBEvent(1)).type(EventType.TOP).sample(sample),
                    well.getWellID());
            p.db.commit();
            interp.notifyObservers();
            return null;
        });
        return interps;
    }

    /** Selects the first row of the model's table and clicks its popup menu item. */
    private static void popup(JPanelWellInterp interps, String model, String item) throws Exception {
        JTable table = interps.getTablePair(RunningProgram.get(interps, model)).get(0).table;
        RunningProgram.edt(() -> {
            if (table.getRowCount() > 0)
                table.setRowSelectionInterval(0, 0);
            return null;
        });
        for (java.awt.Component c : table.getComponentPopupMenu().getComponents())
            if (c instanceof JMenuItem && item.equals(((JMenuItem) c).getText()))
                RunningProgram.later(() -> {
                    ((JMenuItem) c).doClick();
                    return null;
                });
    }

    @Test
    void eventErrorIsSetOnTheSelectedWellEvents() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        try (RunningProgram p = RunningProgram.start(dir)) {
            Well well = FrameSamplesJobsTest.addWell(p, "Test E-1");
            JPanelWellInterp interps = openWithEvent(p, well);

            popup(interps, "eventsModel", "Set event error...");
            DialogEditWellEventError dialog = RunningProgram.waitFor(DialogEditWellEventError.class);
            RunningProgram.edt(() -> {
                ((javax.swing.JRadioButton) RunningProgram.get(dialog, "jRadioButtonSet")).doClick();
                ((javax.swing.JTextField) RunningProgram.get(dialog, "jTextFieldMinus")).setText("5");
                ((JButton) RunningProgram.get(dialog, "jButtonOK")).doClick();
                return null;
            });
            RunningProgram.settle();
            assertEquals(5, FrameSamplesJobsTest.count(p, "SELECT CAST(err_minus AS INT) FROM EVENTS WHERE well_id = "
                    + well.getWellID()));
            assertEquals(List.of(), p.errors());
        }
    }

    @Test
    void wellEventsAreMovedToAnotherVersion() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        try (RunningProgram p = RunningProgram.start(dir)) {
            Well well = FrameSamplesJobsTest.addWell(p, "Test E-2");
            p.db.addInterp("Revised", null);
            p.db.commit();
            JPanelWellInterp interps = openWithEvent(p, well);

            RunningProgram.clickLater(interps, "jButtonMove");
            DialogMoveInterp move = RunningProgram.waitFor(DialogMoveInterp.class);
            RunningProgram.clickLater(move, "jButtonVersionSelect");
            DialogSelectVersion versions = RunningProgram.waitFor(DialogSelectVersion.class);
            RunningProgram.edt(() -> {
                ((javax.swing.JRadioButton) RunningProgram.get(versions, "jRadioButtonAll")).doClick();
                javax.swing.JList<?> list = RunningProgram.get(versions, "jListVersion");
                for (int i = 0; i < list.getModel().getSize(); i++)
                    if (((model3.InterpHdr) list.getModel().getElementAt(i)).getInterpID() != 0)
                        list.setSelectedIndex(i);
                ((JButton) RunningProgram.get(versions, "jButtonOK")).doClick();
                return null;
            });
            RunningProgram.settle();
            RunningProgram.clickLater(move, "jButtonMove");
            RunningProgram.answer("OK");
            RunningProgram.settle();
            assertEquals(1, FrameSamplesJobsTest.count(p, "SELECT COUNT(*) FROM EVENTS WHERE interp_id <> 0 AND well_id = "
                    + well.getWellID()));
            assertEquals(List.of(), p.errors());
        }
    }

    @Test
    void faultIsAddedFromTheFaultsTab() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        try (RunningProgram p = RunningProgram.start(dir)) {
            Well well = FrameSamplesJobsTest.addWell(p, "Test E-3");
            JPanelWellInterp interps = openWithEvent(p, well);

            popup(interps, "faultsModel", "Add fault...");
            DialogFault dialog = RunningProgram.waitFor(DialogFault.class);
            RunningProgram.edt(() -> {
                java.lang.reflect.Field f = DialogFault.class.getDeclaredField("sample");
                f.setAccessible(true);
                f.set(dialog, well.getSamples().get(0));
                ((javax.swing.JTextField) RunningProgram.get(dialog, "jTextFieldThrow")).setText("12");
                ((JButton) RunningProgram.get(dialog, "jButtonOK")).doClick();
                return null;
            });
            RunningProgram.settle();
            assertEquals(12, FrameSamplesJobsTest.count(p, "SELECT CAST(throw_dist AS INT) FROM FAULTS WHERE interp_id = 0 AND well_id = "
                    + well.getWellID()));
            assertEquals(1, (int) RunningProgram.edt(
                    interps.getTablePair(RunningProgram.get(interps, "faultsModel")).get(0).table::getRowCount));
            assertEquals(List.of(), p.errors());
        }
    }

    @Test
    void textIsAddedToTheSelectedBiostratigraphicComments() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        try (RunningProgram p = RunningProgram.start(dir)) {
            Well well = FrameSamplesJobsTest.addWell(p, "Test E-4");
            JPanelWellInterp interps = openWithEvent(p, well);
            RunningProgram.edt(() -> {
                WellInterp interp = interps.getInterp();
                interp.addBiocom(new model3.Biocom.Builder(p.db, com.stratadata.model3.Discipline.values()[0],
                        p.db.getUserID(), well.getSamples().get(0), "Foram rich"), well.getWellID());
                p.db.commit();
                interp.notifyObservers();
                return null;
            });

            popup(interps, "biocomsModel", "Edit selected comments...");
            DialogEditBiocoms dialog = RunningProgram.waitFor(DialogEditBiocoms.class);
            RunningProgram.edt(() -> {
                ((javax.swing.JRadioButton) RunningProgram.get(dialog, "jRadioButtonText")).doClick();
                ((javax.swing.JTextArea) RunningProgram.get(dialog, "jTextAreaBiocom")).setText("zone 3");
                ((JButton) RunningProgram.get(dialog, "jButtonOK")).doClick();
                return null;
            });
            RunningProgram.settle();
            try (var st = p.db.getDatabase().createStatement();
                    var rs = st.executeQuery("SELECT comments FROM BCMMNTS WHERE well_id = " + well.getWellID())) {
                rs.next();
                assertEquals("Foram rich , zone 3", rs.getString(1));
            }
            assertEquals(List.of(), p.errors());
        }
    }

    @Test
    void sampleAgeIsAddedInTheSampleAgesTab() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        try (RunningProgram p = RunningProgram.start(dir)) {
            Well well = FrameSamplesJobsTest.addWell(p, "Test E-5");
            JPanelWellInterp interps = openWithEvent(p, well);

            RunningProgram.clickLater(RunningProgram.get(interps, "sampleAgePanel"), "jButtonSampleAdd");
            rensaza.sampleage.DialogSampleAgeAdd dialog = RunningProgram.waitFor(rensaza.sampleage.DialogSampleAgeAdd.class);
            RunningProgram.edt(() -> {
                java.lang.reflect.Field f = dialog.getClass().getDeclaredField("sample");
                f.setAccessible(true);
                f.set(dialog, well.getSamples().get(0));
                ((javax.swing.JTextField) RunningProgram.get(dialog, "jTextFieldAge")).setText("12.5");
                ((JButton) RunningProgram.get(dialog, "jButtonAdd")).doClick();
                return null;
            });
            RunningProgram.settle();
            assertEquals(1, FrameSamplesJobsTest.count(p, "SELECT COUNT(*) FROM SBSSR WHERE interp_id = 0 AND samp_id = "
                    + well.getSamples().get(0).getSampID()));
            assertEquals(List.of(), p.errors());
        }
    }
}
