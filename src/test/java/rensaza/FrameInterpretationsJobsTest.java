/*
 * Tests for interpretation jobs that go through the Int window, DialogIGDScheme and the well tab's
 * interpretation panel. Each test builds or opens a dialog on the event thread, presses its
 * buttons through their private fields, then calls settle and counts the rows written to the IGD,
 * IGD_DICT and EVENTS tables. Data the dialogs need, such as schemes, units, samples and events,
 * is put in beforehand through db or plain SQL and committed. Every test ends by requiring an
 * empty errors list.
 */
package rensaza;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import rensaza.model2.igdscheme.DialogIGDScheme;

/**
 * Int jobs from the program's start: the main window's Int button opens the schemes window, whose
 * Stratigraphic Schemes list adds a scheme with a unit through DialogIGDScheme.
 */
class FrameInterpretationsJobsTest extends ProgramJobsTestBase {

    {
        // Clears the inherited closeStrayDialogs flag for each test instance of this class.
        closeStrayDialogs = false;
    }


    @Test
    void schemeWithAUnitIsAddedFromTheSchemesWindow() throws Exception {
        // The Int button is clicked on the event thread, and the window it opens is then awaited.
        edt(() -> {
            ((AbstractButton) field(main, "jButtonInt")).doClick();
            return null;
        });
        FrameInterpretations ints = waitFor(FrameInterpretations.class);
        // Ticking the scheme menu check box shows the schemes internal frame, which is read from
        // frameSchemes next.
        edt(() -> {
            ((AbstractButton) field(ints, "jCheckBoxMenuScheme")).doClick();
            return null;
        });
        InternalFrameIGDSchemes schemes = field(ints, "frameSchemes");
        // Clicked later, so this thread can wait for the scheme dialog.
        clickLater(schemes, "jButtonAdd");
        DialogIGDScheme dialog = waitFor(DialogIGDScheme.class);
        edt(() -> {
            ((JTextField) field(dialog, "jTextFieldName")).setText("Test Zonation");
            ((JButton) field(dialog, "jButtonAdd")).doClick();
            // jButtonAdd has just added a unit row, so row 0 exists and its first column takes the
            // unit name.
            JTable units = field(dialog, "jTableScheme");
            units.getModel().setValueAt("NN1", 0, 0);
            ((JButton) field(dialog, "jButtonOK")).doClick();
            return null;
        });
        settle();
        // Exactly one scheme and one unit with these names must have been stored by OK.
        assertEquals(1, count("SELECT COUNT(*) FROM IGD_SCH WHERE sch_name = 'Test Zonation'"));
        assertEquals(1, count("SELECT COUNT(*) FROM IGD_DICT WHERE unit_name = 'NN1'"));
        assertEquals(List.of(), errors);
    }

    /** A scheme's unit updated (as the Organiser's scheme match does) from a unit with other comments takes them. */
    @Test
    void unitUpdatedFromAnotherUnitTakesItsComments() throws Exception {
        // Two schemes of the same type. The first one's unit is updated from the second one's unit
        // of the same name.
        model3.IGDScheme scheme = db.addIGDScheme(3, "Updated Zonation", "");
        model3.IGDScheme from = db.addIGDScheme(3, "Matched Zonation", "");
        try (java.sql.Statement st = db.getDatabase().createStatement()) {
            // Both schemes get unit NN3 with the same abbreviation and hierarchy but different
            // comments, so only the comments show whether the update happened.
            st.executeUpdate("INSERT INTO IGD_DICT (sch_id, unit_name, abr, hier, comments) VALUES (" + scheme.getID() + ", 'NN3', 'N3', 1, 'old note')");
            st.executeUpdate("INSERT INTO IGD_DICT (sch_id, unit_name, abr, hier, comments) VALUES (" + from.getID() + ", 'NN3', 'N3', 1, 'new note')");
        }
        db.commit();
        later(() -> {
            // Built and shown from a later task, so this thread can wait for the dialog.
            DialogIGDScheme d = new DialogIGDScheme(main, true, db, scheme, 3, null);
            // The units to update come from the matched scheme, passed as a mutable copy and as
            // the original list.
            d.setUpdateUnits(new java.util.LinkedList<>(from.getUnitBases()), from.getUnitBases());
            d.setVisible(true);
            return null;
        });
        DialogIGDScheme dialog = waitFor(DialogIGDScheme.class);
        edt(() -> {
            ((JButton) field(dialog, "jButtonOK")).doClick();
            return null;
        });
        settle();
        // The updated scheme's one unit must now carry the matched unit's comments.
        assertEquals("new note", queryString("SELECT comments FROM IGD_DICT WHERE sch_id = ?", scheme.getID()));
        assertEquals(List.of(), errors);
    }

    /**
     * A zone of a scheme unit and a well event are added to the well's default interpretation through the well
     * tab's Interpretations panel (the sub-tab itself sits behind the refused licence check).
     */
    @Test
    void zoneAndEventAreAddedToTheWellInterpretation() throws Exception {
        model3.Well well = addWell("Test C-1");
        // Two samples, 100–110 and 200–210, are the zone's top and base.
        model3.Sample top = well.addSample(new model3.Sample.Builder().topDepth(100.0).baseDepth(110.0)
                .type(com.stratadata.model3.well.sample.SampleType.CU).label(""), 0, null);
        model3.Sample base = well.addSample(new model3.Sample.Builder().topDepth(200.0).baseDepth(210.0)
                .type(com.stratadata.model3.well.sample.SampleType.CU).label(""), 0, null);
        model3.IGDScheme scheme = db.addIGDScheme(3, "Zonation", "");
        try (java.sql.Statement st = db.getDatabase().createStatement()) {
            st.executeUpdate("INSERT INTO IGD_DICT (sch_id, unit_name, hier) VALUES (" + scheme.getID() + ", 'NN2', 1)");
            // Event ID 1 is what addEvent and the EVENTS check refer to.
            st.executeUpdate("INSERT INTO EVENTDIC (ev_id, ev_name) VALUES (1, 'LO Orbulina universa')");
        }
        db.commit();
        JPanelWell panel = openInSamples(well);
        JPanelWellInterp interps = panel.jPanelInterpretations;
        edt(() -> {
            // The default interpretation is loaded first. Its ID, 0, is the interp_id the counts
            // below look for.
            interps.loadDefaultVersion();
            return null;
        });
        later(() -> {
            // Added from a later task, since it opens the interval dialog that this thread waits
            // for.
            interps.addZone(3, scheme.getUnits().get(0), scheme);
            return null;
        });
        DialogInterval dialog = waitFor(DialogInterval.class);
        edt(() -> {
            // The dialog's private topSample and baseSample fields are set by reflection to the
            // two samples before OK.
            java.lang.reflect.Field f = DialogInterval.class.getDeclaredField("topSample");
            f.setAccessible(true);
            f.set(dialog, top);
            f = DialogInterval.class.getDeclaredField("baseSample");
            f.setAccessible(true);
            f.set(dialog, base);
            ((JButton) field(dialog, "jButtonOK")).doClick();
            return null;
        });
        settle();
        assertEquals(1, count("SELECT COUNT(*) FROM IGD WHERE interp_id = 0 AND sch_id = " + scheme.getID()));

        later(() -> {
            // The first EventType constant is used, and the dialog only needs a sample chosen.
            interps.addEvent(db.getSBEvent(1), com.stratadata.model3.event.EventType.values()[0]);
            return null;
        });
        DialogWellEvent event = waitFor(DialogWellEvent.class);
        edt(() -> {
            ((javax.swing.JComboBox<?>) field(event, "jComboBoxSample")).setSelectedIndex(0);
            ((JButton) field(event, "jButtonOK")).doClick();
            return null;
        });
        settle();
        assertEquals(1, count("SELECT COUNT(*) FROM EVENTS WHERE interp_id = 0 AND ev_id = 1"));
        assertEquals(List.of(), errors);
    }
}
