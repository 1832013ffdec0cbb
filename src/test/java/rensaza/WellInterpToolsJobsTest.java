/*
 * Drives the Interpretations panel of a well through its popup menus, buttons and dialogs,
 * starting each test from a well added with addWell and opened in Samples. openWithEvent and open
 * load the panel's default version, and openWithEvent also adds one cut sample and a top well
 * event tied to it. A menu item is clicked through popup, or a button through clickLater, both
 * queued rather than run with edt, and the dialog that opens is then picked up with waitFor.
 * Dialog controls are reached by field name, set on the event thread with edt, and settle waits
 * before the database rows are checked with count or queryString. Every test also checks that the
 * base's errors list stays empty.
 */
package rensaza;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.stratadata.model3.event.EventType;
import com.stratadata.model3.well.sample.SampleType;

import java.util.List;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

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
class WellInterpToolsJobsTest extends ProgramJobsTestBase {

    {
        // Set in an instance initializer, so the flag already holds on the instance before any of
        // its tests runs.
        closeStrayDialogs = false;
    }


    /** A well with one sample and a well event in the default version, shown in the panel. */
    private JPanelWellInterp openWithEvent(Well well) throws Exception {
        // Cut sample from 100 to 110 with an empty label; the well event added below is tied to
        // it.
        Sample sample = well.addSample(new Sample.Builder().topDepth(100.0).baseDepth(110.0)
                .type(SampleType.CU).label(""), 0, null);
        try (java.sql.Statement st = db.getDatabase().createStatement()) {
            // MERGE with KEY inserts the dictionary row 1001 or updates it if it exists, so each
            // test that calls this setup can run it again without a duplicate key.
            st.executeUpdate("MERGE INTO EVENTDIC (ev_id, ev_name) KEY (ev_id) VALUES (1001, 'LO Orbulina universa')");
        }
        // Committed before the panel opens, so the sample and the dictionary row are in place when
        // it loads.
        db.commit();
        JPanelWellInterp interps = openInSamples(well).jPanelInterpretations;
        edt(() -> {
            // Loads the default version first; the event is added to the interpretation the panel
            // holds after this, whose events are stored with interp_id 0 as the later queries
            // show.
            interps.loadDefaultVersion();
            WellInterp interp = interps.getInterp();
            // The event takes dictionary row 1001 and is a TOP event on the sample added above.
            interp.addEvent(new WellEvent.Builder().event(db.getSBEvent(1001)).type(EventType.TOP).sample(sample),
                    well.getWellID());
            db.commit();
            // Observers are notified so the panel's tables show the new event, whose row popup
            // then selects.
            interp.notifyObservers();
            return null;
        });
        return interps;
    }

    /** Selects the first row of the model's table and clicks its popup menu item. */
    private void popup(JPanelWellInterp interps, TableModelSB model, String item) throws Exception {
        // The first table of the pair the panel keeps for the model.
        JTable table = interps.getTablePair(model).get(0).table;
        edt(() -> {
            // An empty table gets no selection, and the menu item is still clicked with no row
            // selected.
            if (table.getRowCount() > 0)
                table.setRowSelectionInterval(0, 0);
            return null;
        });
        // Every popup item whose text matches is clicked; its click is queued with later, because
        // the modal dialog it opens would otherwise block this thread, and the dialog is awaited
        // afterwards.
        for (java.awt.Component c : table.getComponentPopupMenu().getComponents())
            if (c instanceof JMenuItem && item.equals(((JMenuItem) c).getText()))
                later(() -> {
                    ((JMenuItem) c).doClick();
                    return null;
                });
    }

    @Test
    void eventErrorIsSetOnTheSelectedWellEvents() throws Exception {
        Well well = addWell("Test E-1");
        JPanelWellInterp interps = openWithEvent(well);

        // The private events model is read by field name to find its table.
        popup(interps, field(interps, "eventsModel"), "Set event error...");
        DialogEditWellEventError dialog = waitFor(DialogEditWellEventError.class);
        // Set mode with a minus error of 5, applied to the selected event when OK is clicked.
        edt(() -> {
            ((javax.swing.JRadioButton) field(dialog, "jRadioButtonSet")).doClick();
            ((javax.swing.JTextField) field(dialog, "jTextFieldMinus")).setText("5");
            ((JButton) field(dialog, "jButtonOK")).doClick();
            return null;
        });
        settle();
        // count returns the query's single value, here the stored minus error of the well's one
        // event, expected to be 5.
        assertEquals(5, count("SELECT CAST(err_minus AS INT) FROM EVENTS WHERE well_id = "
                + well.getWellID()));
        assertEquals(List.of(), errors);
    }

    @Test
    void wellEventsAreMovedToAnotherVersion() throws Exception {
        Well well = addWell("Test E-2");
        // A second version, committed so the version dialog can list it.
        db.addInterp("Revised", null);
        db.commit();
        JPanelWellInterp interps = openWithEvent(well);

        // Clicked later, because the move dialog is modal and is awaited next.
        clickLater(interps, "jButtonMove");
        DialogMoveInterp move = waitFor(DialogMoveInterp.class);
        clickLater(move, "jButtonVersionSelect");
        DialogSelectVersion versions = waitFor(DialogSelectVersion.class);
        // All lists every version; the loop selects each one with an id other than 0, the default
        // version, so with only Revised added that row ends up selected.
        edt(() -> {
            ((javax.swing.JRadioButton) field(versions, "jRadioButtonAll")).doClick();
            javax.swing.JList<?> list = field(versions, "jListVersion");
            for (int i = 0; i < list.getModel().getSize(); i++)
                if (((model3.InterpHdr) list.getModel().getElementAt(i)).getInterpID() != 0)
                    list.setSelectedIndex(i);
            ((JButton) field(versions, "jButtonOK")).doClick();
            return null;
        });
        settle();
        // Moves the event into the chosen version; the message the move shows is answered with OK.
        clickLater(move, "jButtonMove");
        answer("OK");
        settle();
        // One event of the well now has an interp_id other than 0.
        assertEquals(1, count("SELECT COUNT(*) FROM EVENTS WHERE interp_id <> 0 AND well_id = "
                + well.getWellID()));
        assertEquals(List.of(), errors);
    }

    @Test
    void faultIsAddedFromTheFaultsTab() throws Exception {
        Well well = addWell("Test E-3");
        JPanelWellInterp interps = openWithEvent(well);

        // The Add fault item on the faults table's popup opens the fault dialog.
        popup(interps, field(interps, "faultsModel"), "Add fault...");
        DialogFault dialog = waitFor(DialogFault.class);
        edt(() -> {
            // The dialog's private sample field is set by reflection to the well's first sample,
            // so no sample has to be picked in it.
            java.lang.reflect.Field f = DialogFault.class.getDeclaredField("sample");
            f.setAccessible(true);
            f.set(dialog, well.getSamples().get(0));
            ((javax.swing.JTextField) field(dialog, "jTextFieldThrow")).setText("12");
            ((JButton) field(dialog, "jButtonOK")).doClick();
            return null;
        });
        settle();
        // A throw of 12 stored for the default version of the well.
        assertEquals(12, count("SELECT CAST(throw_dist AS INT) FROM FAULTS WHERE interp_id = 0 AND well_id = "
                + well.getWellID()));
        // The faults table is read on the event thread and shows the new fault as its one row.
        assertEquals(1, (int) edt(
                interps.getTablePair(field(interps, "faultsModel")).get(0).table::getRowCount));
        assertEquals(List.of(), errors);
    }

    @Test
    void textIsAddedToTheSelectedBiostratigraphicComments() throws Exception {
        Well well = addWell("Test E-4");
        JPanelWellInterp interps = openWithEvent(well);
        edt(() -> {
            WellInterp interp = interps.getInterp();
            // A comment on the first sample, for the first Discipline constant and the current
            // user.
            interp.addBiocom(new model3.Biocom.Builder(db, com.stratadata.model3.Discipline.values()[0],
                    db.getUserID(), well.getSamples().get(0), "Foram rich"), well.getWellID());
            db.commit();
            interp.notifyObservers();
            return null;
        });

        popup(interps, field(interps, "biocomsModel"), "Edit selected comments...");
        DialogEditBiocoms dialog = waitFor(DialogEditBiocoms.class);
        edt(() -> {
            ((javax.swing.JRadioButton) field(dialog, "jRadioButtonText")).doClick();
            ((javax.swing.JTextArea) field(dialog, "jTextAreaBiocom")).setText("zone 3");
            ((JButton) field(dialog, "jButtonOK")).doClick();
            return null;
        });
        settle();
        try (var st = db.getDatabase().createStatement();
                var rs = st.executeQuery("SELECT comments FROM BCMMNTS WHERE well_id = " + well.getWellID())) {
            rs.next();
            // The new text is joined to the old with " , ", as in "Foram rich , zone 3".
            assertEquals("Foram rich , zone 3", rs.getString(1));
        }
        assertEquals(List.of(), errors);
    }

    @Test
    void sampleAgeIsAddedInTheSampleAgesTab() throws Exception {
        Well well = addWell("Test E-5");
        JPanelWellInterp interps = openWithEvent(well);

        // The add button sits on the panel's sample-age sub-panel, reached by its field.
        clickLater(field(interps, "sampleAgePanel"), "jButtonSampleAdd");
        rensaza.sampleage.DialogSampleAgeAdd dialog = waitFor(rensaza.sampleage.DialogSampleAgeAdd.class);
        edt(() -> {
            // As in the faults test, the sample is set by reflection instead of being chosen in
            // the dialog.
            java.lang.reflect.Field f = dialog.getClass().getDeclaredField("sample");
            f.setAccessible(true);
            f.set(dialog, well.getSamples().get(0));
            ((javax.swing.JTextField) field(dialog, "jTextFieldAge")).setText("12.5");
            ((JButton) field(dialog, "jButtonAdd")).doClick();
            return null;
        });
        settle();
        // One sample age row for the first sample in the default version.
        assertEquals(1, count("SELECT COUNT(*) FROM SBSSR WHERE interp_id = 0 AND samp_id = "
                + well.getSamples().get(0).getSampID()));
        assertEquals(List.of(), errors);
    }

    /** The well in Samples with its default version shown. */
    private JPanelWellInterp open(Well well) throws Exception {
        // Commits what the test has added so far before the panel opens and loads it.
        db.commit();
        JPanelWellInterp interps = openInSamples(well).jPanelInterpretations;
        edt(() -> {
            interps.loadDefaultVersion();
            return null;
        });
        return interps;
    }

    @Test
    void systemZoneGetsItsErathemFilledIn() throws Exception {
        Well well = addWell("Test H-1");
        Sample top = well.addSample(new Sample.Builder().topDepth(100.0).baseDepth(110.0).type(SampleType.CU).label(""), 0, null);
        Sample base = well.addSample(new Sample.Builder().topDepth(200.0).baseDepth(210.0).type(SampleType.CU).label(""), 0, null);
        // Scheme type 3, the same type the zone builders and the column mapping below use.
        IGDScheme scheme = db.addIGDScheme(3, "Timescale", "");
        IGDUnit.Builder erathem = new IGDUnit.Builder(db);
        // Cenozoic at hierarchy level 1 spans ages 0 to 66, which contains Neogene's 2.6 to 23
        // given at level 2 below.
        erathem.name("Cenozoic").hier(1);
        scheme.addUnit(erathem.age(0.0, 66.0));
        IGDUnit.Builder system = new IGDUnit.Builder(db);
        system.name("Neogene").hier(2);
        IGDUnitBase neogene = scheme.addUnit(system.age(2.6, 23.0));
        JPanelWellInterp interps = open(well);
        edt(() -> {
            // A level 2 zone from the top sample to the base sample with Neogene as its one unit
            // and no second unit.
            interps.getInterp().addZone(new IGDIntervalZone.Builder(db, 3, top, base, 2, scheme.getID()).zones(neogene, null), well);
            db.commit();
            interps.getInterp().notifyObservers();
            return null;
        });

        // the chronostratigraphy table: the first of the zone tables
        popup(interps, ((ZonesTableModel[]) field(interps, "zoneModels"))[0], "Fill hierarchy...");
        DialogFillHierarchy dialog = waitFor(DialogFillHierarchy.class);
        edt(() -> {
            ((javax.swing.JRadioButton) field(dialog, "jRadioButtonSpan")).doClick();
            return null;
        });
        clickLater(dialog, "jButtonOK");
        answer("OK");
        settle();
        // Exactly one level 1 row for the well, with an upper zone set, is expected after the
        // fill.
        assertEquals(1, count("SELECT COUNT(*) FROM IGD WHERE hier = 1 AND upp_zone > 0 AND well_id = "
                + well.getWellID()));
        assertEquals(List.of(), errors);
    }

    @Test
    void eventsAreGeneratedFromTheOccurrences() throws Exception {
        Well well = addWell("Test H-2");
        try (java.sql.Statement st = db.getDatabase().createStatement()) {
            // Genus and species with id 1, so that db.getTaxon(1) finds the taxon.
            st.executeUpdate("INSERT INTO GENUS (gen_id, genus) VALUES (1, 'Orbulina')");
            st.executeUpdate("INSERT INTO SPECIES (spec_id, gen_id, species) VALUES (1, 1, 'universa')");
        }
        model3.AnalystHeader suite = well.getAnalystHeader("TA", 'M', 1, true);
        // Two samples, at 100 and 200, each with an analysed detail holding one in-situ occurrence
        // of the taxon.
        for (double depth : new double[]{100.0, 200.0}) {
            Sample s = well.addSample(new Sample.Builder().topDepth(depth).baseDepth(depth + 10).type(SampleType.CU).label(""), 0, null);
            s.addDtl(well.getWellID(), suite, Smpdtl.AnalysisType.ANALYSED, "", "", "", "", 0f, 0, 0, 0, 0, 0, 0)
                    .insertOccurrence(new TaxonOcc.Builder(db, db.getTaxon(1), Situation.INSITU, false, 3), well.getWellID());
        }
        JPanelWellInterp interps = open(well);

        popup(interps, field(interps, "eventsModel"), "Generate events...");
        DialogGenerateEvent dialog = waitFor(DialogGenerateEvent.class);
        edt(() -> {
            ((javax.swing.JCheckBox) field(dialog, "jCheckBoxMicro")).doClick();
            return null;
        });
        clickLater(dialog, "jButtonOK");
        answer("Yes");
        answer("OK");
        settle();
        // Two events in the default version are expected from the two samples that hold the taxon.
        assertEquals(2, count("SELECT COUNT(*) FROM EVENTS WHERE interp_id = 0 AND well_id = "
                + well.getWellID()));
        assertEquals(List.of(), errors);
    }

    @Test
    void columnMappingIsSavedForTheWell() throws Exception {
        Well well = addWell("Test H-3");
        JPanelWellInterp interps = open(well);

        popup(interps, ((ZonesTableModel[]) field(interps, "zoneModels"))[0], "Column mapping...");
        DialogIGDColmap dialog = waitFor(DialogIGDColmap.class);
        edt(() -> {
            ((JTable) field(dialog, "jTableLevels")).setRowSelectionInterval(0, 0);
            ((javax.swing.JButton) field(dialog, "jButtonDeleteColumn")).doClick();
            ((javax.swing.JButton) field(dialog, "jButtonOK")).doClick();
            return null;
        });
        // For n hierarchy names of type 3, n - 1 mapping rows are stored for the well after one
        // column is deleted.
        assertEquals(IGDIntervalZone.getHierNames(3).length - 1, count(
                "SELECT COUNT(*) FROM IGD_COLMAP WHERE igd_type = 3 AND well_id = " + well.getWellID()));
        assertEquals(List.of(), errors);
    }

    @Test
    void moveBeforeATargetVersionIsChosenMovesNothing() throws Exception {
        Well well = addWell("Test E-6");
        JPanelWellInterp interps = openWithEvent(well);

        clickLater(interps, "jButtonMove");
        DialogMoveInterp move = waitFor(DialogMoveInterp.class);
        // Cleared so that only the message shown by the next click is checked.
        messages.clear();
        clickLater(move, "jButtonMove");
        answer("OK");
        settle();
        edt(() -> {
            // The move dialog stays open after the message and is closed here.
            move.dispose();
            return null;
        });
        assertEquals(List.of("Select a target version first"), messages);
        // The event is still in the default version.
        assertEquals(1, count("SELECT COUNT(*) FROM EVENTS WHERE interp_id = 0 AND well_id = "
                + well.getWellID()));
        assertEquals(List.of(), errors);
    }

    @Test
    void emptyAnalystEntryLeavesTheCommentsAnalyst() throws Exception {
        Well well = addWell("Test E-6");
        JPanelWellInterp interps = openWithEvent(well);
        edt(() -> {
            WellInterp interp = interps.getInterp();
            interp.addBiocom(new model3.Biocom.Builder(db, com.stratadata.model3.Discipline.values()[0],
                    db.getUserID(), well.getSamples().get(0), "Foram rich"), well.getWellID());
            db.commit();
            interp.notifyObservers();
            return null;
        });

        popup(interps, field(interps, "biocomsModel"), "Edit selected comments...");
        DialogEditBiocoms dialog = waitFor(DialogEditBiocoms.class);
        // the analyst option, with the combo's first (empty) entry left chosen
        later(() -> {
            ((javax.swing.JRadioButton) field(dialog, "jRadioButtonAnalyst")).doClick();
            ((JButton) field(dialog, "jButtonOK")).doClick();
            return null;
        });
        // The message shown on OK is answered, and the dialog, which stays open, is closed with
        // Cancel.
        answer("OK");
        clickLater(dialog, "jButtonCancel");
        settle();
        // count reads the comment's analyst value, which must still be the current user's id.
        assertEquals(db.getUserID(), count("SELECT analyst FROM BCMMNTS WHERE well_id = " + well.getWellID()));
        assertEquals(List.of(), errors);
    }

    @Test
    void filledHierarchyKeepsTheIntervalBesideAStraddlingZone() throws Exception {
        Well well = addWell("Test H-4");
        Sample[] s = new Sample[4];
        // Samples at 100, 200, 300 and 400, each 10 long.
        for (int i = 0; i < s.length; i++)
            s[i] = well.addSample(new Sample.Builder().topDepth(100.0 * (i + 1)).baseDepth(100.0 * (i + 1) + 10)
                    .type(SampleType.CU).label(""), 0, null);
        IGDScheme scheme = db.addIGDScheme(3, "Timescale B", "");
        IGDUnitBase[] units = new IGDUnitBase[5];
        // Each row holds a name, hierarchy level, top age and base age; units[0] is Cenozoic and
        // units[2] to [4] are Neogene, Paleogene and Cretaceous.
        Object[][] defs = {{"Cenozoic", 1, 0.0, 66.0}, {"Mesozoic", 1, 66.0, 252.0},
            {"Neogene", 2, 2.6, 23.0}, {"Paleogene", 2, 23.0, 66.0}, {"Cretaceous", 2, 66.0, 145.0}};
        for (int i = 0; i < defs.length; i++) {
            IGDUnit.Builder b = new IGDUnit.Builder(db);
            b.name((String) defs[i][0]).hier((Integer) defs[i][1]);
            units[i] = scheme.addUnit(b.age((Double) defs[i][2], (Double) defs[i][3]));
        }
        JPanelWellInterp interps = open(well);
        edt(() -> {
            // Neogene from s[0] to s[1], which lies wholly in Cenozoic.
            interps.getInterp().addZone(new IGDIntervalZone.Builder(db, 3, s[0], s[1], 2, scheme.getID()).zones(units[2], null), well);
            // Paleogene to Cretaceous: its ends lie in two erathems, so it gives no erathem
            interps.getInterp().addZone(new IGDIntervalZone.Builder(db, 3, s[2], s[3], 2, scheme.getID()).zones(units[3], units[4]), well);
            db.commit();
            interps.getInterp().notifyObservers();
            return null;
        });

        // both zones selected
        JTable table = interps.getTablePair(((ZonesTableModel[]) field(interps, "zoneModels"))[0]).get(0).table;
        edt(() -> {
            // Both zone rows selected; popup would select only row 0, so its steps are written out
            // here.
            table.setRowSelectionInterval(0, 1);
            return null;
        });
        for (java.awt.Component c : table.getComponentPopupMenu().getComponents())
            if (c instanceof JMenuItem && "Fill hierarchy...".equals(((JMenuItem) c).getText()))
                later((Runnable) ((JMenuItem) c)::doClick);
        DialogFillHierarchy dialog = waitFor(DialogFillHierarchy.class);
        edt(() -> {
            ((javax.swing.JRadioButton) field(dialog, "jRadioButtonSpan")).doClick();
            return null;
        });
        clickLater(dialog, "jButtonOK");
        answer("OK");
        settle();
        // queryString returns text, so the expected sample id is turned into a string; the
        // Cenozoic row is expected to start at s[0], the top of the Neogene zone.
        assertEquals("" + s[0].getSampID(), queryString("SELECT top_id FROM IGD WHERE hier = 1 AND upp_zone = ? AND well_id = ?",
                units[0].getUnitID(), well.getWellID()));
        assertEquals(List.of(), errors);
    }
}
