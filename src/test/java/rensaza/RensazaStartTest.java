package rensaza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JList;

import org.junit.jupiter.api.Test;

import rensaza.userconnect.SbugsSession;

/**
 * The program's start (Rensaza.main) on an H2 database made from the shipped schema: the
 * connection named by a system property is opened, the analyst named by another logs in, and the
 * main window shows.
 */
class RensazaStartTest extends ProgramJobsTestBase {

    @Test
    void startShowsMainWindowLoggedInToTheDatabase() throws Exception {
        assertNotNull(db, "session database");
        assertTrue(db.isConnected());
        assertEquals("taxa", SbugsSession.getSession().getConnection().getName());
        assertEquals("TA", db.getUser().getAbr());
        assertTrue(main.getTitle().contains("Test Analyst"), main.getTitle());
    }

    /** Samples opened from the start: a double click and Enter on its picklist before a well is open ask for the Occurrences tab. */
    @Test
    void picklistUsedBeforeAWellIsOpenAsksForTheOccurrencesTab() throws Exception {
        FrameSamples samples = openFrame("jButtonSamples", FrameSamples.class);
        JList<?> list = field(edt(samples::getSelectedPicklist), "jListPick");
        later(() -> list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false, MouseEvent.BUTTON1)));
        answer("OK");
        later(() -> list.dispatchEvent(new KeyEvent(list, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n')));
        answer("OK");
        assertEquals(List.of("Select the Occurrences tab to record sample data", "Select the Occurrences tab to record sample data"), messages);
        assertEquals(List.of(), errors);
    }

    /** Samples opened from the start: View > Restore table defaults before a well is open does nothing. */
    @Test
    void tableDefaultsRestoredBeforeAWellIsOpenDoNothing() throws Exception {
        FrameSamples samples = openFrame("jButtonSamples", FrameSamples.class);
        run(((javax.swing.AbstractButton) field(samples, "jMenuItemTableDefaults"))::doClick);
        assertEquals(List.of(), errors);
    }
}
