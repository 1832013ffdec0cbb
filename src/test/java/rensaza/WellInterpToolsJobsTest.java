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
import com.stratadata.model3.well.analysis.Situation;
import model3.IGDIntervalZone;
import model3.IGDScheme;
import model3.IGDUnit;
import model3.IGDUnitBase;
import model3.Smpdtl;
import model3.TaxonOcc;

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
    private static void popup(JPanelWellInterp interps, TableModelSB model, String item) throws Exception {
        JTable table = interps.getTablePair(model).get(0).table;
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

            popup(interps, RunningProgram.get(interps, "eventsModel"), "Set event error...");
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

            popup(interps, RunningProgram.get(interps, "faultsModel"), "Add fault...");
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

            popup(interps, RunningProgram.get(interps, "biocomsModel"), "Edit selected comments...");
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

    /** The well in Samples with its default version shown. */
    private static JPanelWellInterp open(RunningProgram p, Well well) throws Exception {
        p.db.commit();
        JPanelWellInterp interps = FrameSamplesJobsTest.openInSamples(p, well).jPanelInterpretations;
        RunningProgram.edt(() -> {
            interps.loadDefaultVersion();
            return null;
        });
        return interps;
    }

    @Test
    void systemZoneGetsItsErathemFilledIn() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        try (RunningProgram p = RunningProgram.start(dir)) {
            Well well = FrameSamplesJobsTest.addWell(p, "Test H-1");
            Sample top = well.addSample(new Sample.Builder().topDepth(100.0).baseDepth(110.0).type(SampleType.CU).label(""), 0, null);
            Sample base = well.addSample(new Sample.Builder().topDepth(200.0).baseDepth(210.0).type(SampleType.CU).label(""), 0, null);
            IGDScheme scheme = p.db.addIGDScheme(3, "Timescale", "");
            IGDUnit.Builder erathem = new IGDUnit.Builder(p.db);
            erathem.name("Cenozoic").hier(1);
            scheme.addUnit(erathem.age(0.0, 66.0));
            IGDUnit.Builder system = new IGDUnit.Builder(p.db);
            system.name("Neogene").hier(2);
            IGDUnitBase neogene = scheme.addUnit(system.age(2.6, 23.0));
            JPanelWellInterp interps = open(p, well);
            RunningProgram.edt(() -> {
                interps.getInterp().addZone(new IGDIntervalZone.Builder(p.db, 3, top, base, 2, scheme.getID()).zones(neogene, null), well);
                p.db.commit();
                interps.getInterp().notifyObservers();
                return null;
            });

            // the chronostratigraphy table: the first of the zone tables
            popup(interps, ((ZonesTableModel[]) RunningProgram.get(interps, "zoneModels"))[0], "Fill hierarchy...");
            DialogFillHierarchy dialog = RunningProgram.waitFor(DialogFillHierarchy.class);
            RunningProgram.edt(() -> {
                ((javax.swing.JRadioButton) RunningProgram.get(dialog, "jRadioButtonSpan")).doClick();
                return null;
            });
            RunningProgram.clickLater(dialog, "jButtonOK");
            RunningProgram.answer("OK");
            RunningProgram.settle();
            assertEquals(1, FrameSamplesJobsTest.count(p, "SELECT COUNT(*) FROM IGD WHERE hier = 1 AND upp_zone > 0 AND well_id = "
                    + well.getWellID()));
            assertEquals(List.of(), p.errors());
        }
    }

    @Test
    void eventsAreGeneratedFromTheOccurrences() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        try (RunningProgram p = RunningProgram.start(dir)) {
            Well well = FrameSamplesJobsTest.addWell(p, "Test H-2");
            try (java.sql.Statement st = p.db.getDatabase().createStatement()) {
                st.executeUpdate("INSERT INTO GENUS (gen_id, genus) VALUES (1, 'Orbulina')");
                st.executeUpdate("INSERT INTO SPECIES (spec_id, gen_id, species) VALUES (1, 1, 'universa')");
            }
            model3.AnalystHeader suite = well.getAnalystHeader("TA", 'M', 1, true);
            for (double depth : new double[]{100.0, 200.0}) {
                Sample s = well.addSample(new Sample.Builder().topDepth(depth).baseDepth(depth + 10).type(SampleType.CU).label(""), 0, null);
                s.addDtl(well.getWellID(), suite, Smpdtl.AnalysisType.ANALYSED, "", "", "", "", 0f, 0, 0, 0, 0, 0, 0)
                        .insertOccurrence(new TaxonOcc.Builder(p.db, p.db.getTaxon(1), Situation.INSITU, false, 3), well.getWellID());
            }
            JPanelWellInterp interps = open(p, well);

            popup(interps, RunningProgram.get(interps, "eventsModel"), "Generate events...");
            DialogGenerateEvent dialog = RunningProgram.waitFor(DialogGenerateEvent.class);
            RunningProgram.edt(() -> {
                ((javax.swing.JCheckBox) RunningProgram.get(dialog, "jCheckBoxMicro")).doClick();
                return null;
            });
            RunningProgram.clickLater(dialog, "jButtonOK");
            RunningProgram.answer("Yes");
            RunningProgram.answer("OK");
            RunningProgram.settle();
            assertEquals(2, FrameSamplesJobsTest.count(p, "SELECT COUNT(*) FROM EVENTS WHERE interp_id = 0 AND well_id = "
                    + well.getWellID()));
            assertEquals(List.of(), p.errors());
        }
    }

    @Test
    void columnMappingIsSavedForTheWell() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        try (RunningProgram p = RunningProgram.start(dir)) {
            Well well = FrameSamplesJobsTest.addWell(p, "Test H-3");
            JPanelWellInterp interps = open(p, well);

            popup(interps, ((ZonesTableModel[]) RunningProgram.get(interps, "zoneModels"))[0], "Column mapping...");
            DialogIGDColmap dialog = RunningProgram.waitFor(DialogIGDColmap.class);
            RunningProgram.edt(() -> {
                ((JTable) RunningProgram.get(dialog, "jTableLevels")).setRowSelectionInterval(0, 0);
                ((javax.swing.JButton) RunningProgram.get(dialog, "jButtonDeleteColumn")).doClick();
                ((javax.swing.JButton) RunningProgram.get(dialog, "jButtonOK")).doClick();
                return null;
            });
            assertEquals(IGDIntervalZone.getHierNames(3).length - 1, FrameSamplesJobsTest.count(p,
                    "SELECT COUNT(*) FROM IGD_COLMAP WHERE igd_type = 3 AND well_id = " + well.getWellID()));
            assertEquals(List.of(), p.errors());
        }
    }
}
