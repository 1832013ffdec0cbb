/*
 * Drives ScampiService through an interactive sign-in and chart reads against a StandInServer on
 * port 443. startStandIn checks the JVM properties, then walks PATH in order and requires the
 * first xdg-open found to be the one under stubs/standin/bin, so the sign-in's browser step runs
 * that script; only then is the server started. The single test lists the user's own and the
 * public chart headers and reads the data of the first own chart.
 */
package rensaza.webservices.scampi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.io.IOException;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import rensaza.webservices.scampi.model.ScampiDistributionChartHeader;
import rensaza.webservices.scampi.model.ScampiHistogram;
import rensaza.webservices.scampi.model.ScampiWellDistributionChart;
import standin.StandInServer;

/**
 * Scampi sign-in (msal4j, interactive) and chart calls against the stand-in server
 * (stubs/standin). Runs only in a JVM started with -Djdk.net.hosts.file and
 * -Djavax.net.ssl.trustStore pointing at the stand-in, with port 443 free and the stand-in's
 * browser (stubs/standin/bin/xdg-open) first on PATH; skipped otherwise.
 */
class ScampiServiceTest {

    /**
     * Null when the port could not be bound, so stopStandIn only stops a server that started.
     */
    private static StandInServer server;

    @BeforeAll
    static void startStandIn() {
        assumeTrue(System.getProperty("jdk.net.hosts.file") != null
                && System.getProperty("javax.net.ssl.trustStore") != null, "stand-in JVM settings not given");
        String browser = null;
        // A missing PATH is read as empty, so no browser is found and the class is skipped.
        for (String dir : System.getenv().getOrDefault("PATH", "").split(File.pathSeparator)) {
            if (new File(dir, "xdg-open").exists()) {
                browser = new File(dir, "xdg-open").getAbsolutePath();
                // The first directory wins, as it does when the command is resolved, so a later
                // copy can't satisfy the check.
                break;
            }
        }
        // Backslashes become slashes so the suffix also matches a Windows path.
        assumeTrue(browser != null && browser.replace('\\', '/').endsWith("stubs/standin/bin/xdg-open"),
                "the stand-in browser is not first on PATH");
        server = new StandInServer();
        try {
            // Binding 443 may need privileges; an IOException skips the class rather than failing
            // it.
            server.start(443);
        } catch (IOException e) {
            server = null;
            assumeTrue(false, "port 443 not available: " + e.getMessage());
        }
    }

    @AfterAll
    static void stopStandIn() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    void signedInUserListsChartsAndReadsChartData() throws Exception {
        // The calls below run in the signed-in session, whose sign-in goes through the
        // StandInServer.
        ScampiService service = ScampiService.DefaultScampiService(false);

        // The user's own charts and the public ones come from separate calls and give separate
        // lists.
        List<ScampiDistributionChartHeader> own = service.getDistributionChartHeadersForUser(false);
        assertEquals(List.of("Standin-1 dinocysts"), own.stream().map(ScampiDistributionChartHeader::getChartName).toList());
        List<ScampiDistributionChartHeader> others = service.getDistributionChartHeadersPublic();
        assertEquals(List.of("Survey reference chart"), others.stream().map(ScampiDistributionChartHeader::getChartName).toList());

        // Data is asked for by the id of the first own chart; here it holds one well, named by its
        // UWBI.
        List<ScampiWellDistributionChart> data = service.getDistributionChartData(own.get(0).getId(), 1);
        assertEquals(1, data.size());
        assertEquals("STANDIN-1", data.get(0).getUwbi());
        ScampiHistogram first = data.get(0).getHistograms().get(0);
        assertEquals("Spiniferites ramosus", first.getHeaderValue());
        // Depths come back as strings, in the order they were served.
        assertEquals(List.of("1200", "1250"), first.getCropCountsByDepth().stream().map(c -> c.getDepth()).toList());
        assertEquals(1, first.getBestMatchImages().size());
    }
}
