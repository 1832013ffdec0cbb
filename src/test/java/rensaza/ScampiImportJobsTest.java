package rensaza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.awt.EventQueue;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JTable;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import model3.SBdb;
import model3.Sample;
import model3.Smpdtl;
import model3.TaxonOcc;

/**
 * The Organiser imports a Scampi distribution chart, chosen by its name in the Scampi dialog,
 * from the stand-in server (stubs/standin), signing in through the stand-in browser. Runs only in
 * a JVM started with the stand-in's hosts file and trust store, with the stand-in browser
 * (stubs/standin/bin/xdg-open) first on PATH and port 443 free.
 */
class ScampiImportJobsTest extends ProgramJobsTestBase {

    /**
     * This method is not static, so the test instance must live for the whole class for it to run.
     */
    @BeforeAll
    void standInServer() {
        String browser = null;
        // The first xdg-open on PATH is the one a browser launch finds. Backslashes are turned
        // into slashes so the suffix check works with Windows paths too.
        for (String path : System.getenv().getOrDefault("PATH", "").split(File.pathSeparator)) {
            if (new File(path, "xdg-open").exists()) {
                browser = new File(path, "xdg-open").getAbsolutePath().replace('\\', '/');
                break;
            }
        }
        // The test is skipped, not failed, when that browser is not first on PATH.
        assumeTrue(browser != null && browser.endsWith("stubs/standin/bin/xdg-open"), "the stand-in browser is not first on PATH");
        startStandIn();
    }

    @Test
    void importChartChosenByName() throws Exception {
        List<String> listed = new ArrayList<>();
        handlers.put("DialogScampiCharts", w -> {
            try {
                click(w, "jButtonUserCharts");
                JTable table = (JTable) field(w, "jTableUserCharts");
                for (int r = 0; r < table.getRowCount(); r++) {
                    // Every name is collected, not only the chosen one, for the listing assertion
                    // below.
                    listed.add(String.valueOf(table.getValueAt(r, 0)));
                    if ("Standin-1 dinocysts".equals(table.getValueAt(r, 0))) {
                        table.setRowSelectionInterval(r, r);
                    }
                }
                click(w, "okButton");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        FrameOrganiser organiser = openOrganiser();
        // signing in (stand-in browser) happens before the dialog shows
        run(((AbstractButton) field(organiser, "jButtonScampi"))::doClick);
        // Polls up to 300 times at 100 ms, about 30 s. The loop stops once the title holds ":", as
        // in "Organiser : Scampi".
        for (int i = 0; i < 300 && !organiser.getTitle().contains(":"); i++) {
            Thread.sleep(100);
        }
        run(() -> { });
        assertTrue(errors.isEmpty(), errors.toString());
        // the user's own chart and the public ones
        assertEquals(List.of("Standin-1 dinocysts", "Standin wells pollen", "Survey reference chart"), listed);
        assertEquals("Organiser : Scampi", organiser.getTitle());

        // the chart's well with its three sample depths, each a palynology analysis
        JTable wells = ((JPanelOrganiser) field(organiser, "wellsPanel")).getJtableOrg();
        List<String> rows = new ArrayList<>();
        // The table is read on the event thread.
        EventQueue.invokeAndWait(() -> {
            for (int r = 0; r < wells.getRowCount(); r++) {
                List<String> cells = new ArrayList<>();
                for (int c = 0; c < wells.getColumnCount(); c++) {
                    cells.add(wells.getColumnModel().getColumn(c).getHeaderValue() + "=" + wells.getValueAt(r, c));
                }
                rows.add(String.join(", ", cells));
            }
        });
        assertEquals(List.of("Well/Outcrop=STANDIN-1, Samples=3, Paly analyses=3"), rows);
        List<String> counts = new ArrayList<>();
        // Only the first well of the workspace is read; the row check above shows there is just
        // one.
        for (Sample sample : ((SBdb) field(organiser, "ws")).getWellIterator().next().getSamples()) {
            for (Smpdtl analysis : sample.getSmpdtls()) {
                for (TaxonOcc occ : analysis.getOccurUnsorted()) {
                    counts.add(sample.getDepth() + " " + occ.toString(false, false));
                }
            }
        }
        // the chart's counts, by depth and taxon
        assertEquals(List.of("1200.0 Spiniferites ramosus 14", "1250.0 Spiniferites ramosus 9",
                "1250.0 Operculodinium centrocarpum 5", "1300.0 Operculodinium centrocarpum 3"), counts);
    }
}
