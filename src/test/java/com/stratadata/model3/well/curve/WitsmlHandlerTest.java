/*
 * Walks a WitsmlHandler down from well to wellbore to log to curve data, using one StandInServer
 * for the whole class. At each level it checks the names or mnemonics that come back, and at the
 * end it checks that the curve depths are returned in metres.
 */
package com.stratadata.model3.well.curve;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.stratadata.model3.external.SimpleLoginCredentials;
import com.stratadata.model3.external.WebServiceDescription;
import com.stratadata.model3.external.WebServiceType;
import java.io.IOException;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.StandInServer;

/**
 * The WITSML client against the stand-in store (stubs/standin). Runs only in a JVM started with
 * -Djdk.net.hosts.file and -Djavax.net.ssl.trustStore pointing at the stand-in, with port 443
 * free; skipped otherwise.
 */
class WitsmlHandlerTest {

    /**
     * The HTTPS URL gives no port, so the default port 443 is used, which is why the server is
     * started on 443.
     */
    private static final WebServiceDescription STORE = new WebServiceDescription(1, WebServiceType.WITSML,
            "Stand-in store", "https://witsml.example/witsml", true, null, null, null);
    private static StandInServer server;

    @BeforeAll
    static void startStandIn() {
        // A failed assumption in @BeforeAll aborts the whole class, so its tests show as skipped
        // rather than failed when the JVM settings are missing.
        assumeTrue(System.getProperty("jdk.net.hosts.file") != null
                && System.getProperty("javax.net.ssl.trustStore") != null, "stand-in JVM settings not given");
        server = new StandInServer();
        try {
            server.start(443);
        } catch (IOException e) {
            // Setting server to null before skipping stops stopStandIn from calling stop on a
            // server that never started.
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
    void wellLeadsToItsLogAndCurveDataInMetres() throws Exception {
        WitsmlHandler handler = new WitsmlHandler(STORE);
        handler.setCredentials(new SimpleLoginCredentials("witsml", "standin"));

        // orElseThrow fails the test with NoSuchElementException when no well matches STANDIN-2.
        WitsmlHandler.WitsmlWellObj well = handler.getWitsmlWells().stream()
                .filter(w -> w.matchesWellHeader("STANDIN-2", null, null)).findFirst().orElseThrow();
        List<WitsmlHandler.WitsmlWellboreObj> wellbores = handler.getWitsmlWellbores(well);
        assertEquals(List.of("Standin-2"), wellbores.stream().map(WitsmlHandler.WitsmlWellboreObj::name).toList());
        List<WitsmlHandler.WitsmlLogObj> logs = handler.getWitsmlLogs(wellbores.get(0));
        assertEquals(List.of("Standin-2 gamma"), logs.stream().map(WitsmlHandler.WitsmlLogObj::name).toList());
        WitsmlHandler.WitsmlLogObj log = logs.get(0);
        assertEquals(List.of("DEPT", "GR"), log.getLogCurveInfo().stream().map(WitsmlHandler.WitsmlLogCurveInfo::mnemonic).toList());

        // The curve is asked for by the well, wellbore and log uids that the log object carries,
        // and the GR curve is expected to hold 101 samples.
        List<Curve.CurveValue> trace = handler.getCurveData(log.getWellUid(), log.getWellboreUid(), log.getUid(), "GR");
        assertEquals(101, trace.size());
        // At 0.3048 m per foot, the first sample at 6500 ft must read 1981.2 m, to within 1e-6.
        assertEquals(6500 * 0.3048, trace.get(0).depth(), 1e-6, "feet index converted to metres");
    }
}
