/*
 * Checks the Mikrotax, WoRMS and PBDB clients end to end: a StandInServer answers on port 443 and
 * an in-memory H2 database gives the category and genus services that findTaxa needs. startStandIn
 * runs once before every test and skips the whole class through assumptions when the JVM
 * properties are absent or the port can't be bound. Each test calls one client and checks names,
 * authors, URLs or citation fields, turning CitedTaxon lists into plain names with names.
 */
package rensaza.webservices;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.stratadata.model3.db.BasicConnectionFactory;
import com.stratadata.model3.db.ConnectionDetailsHelper;
import com.stratadata.model3.db.DBDriverType;
import com.stratadata.model3.taxon.TaxonFactory;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;
import model3.SBdb;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import rensaza.webservices.WebCitationService.CitedTaxon;
import rensaza.webservices.WebCitationService.WebCitation;
import rensaza.webservices.mikrotax.MikrotaxQuery;
import rensaza.webservices.pbdb.PbdbQuery;
import rensaza.webservices.worms.WoRMSQuery;
import standin.StandInServer;

/**
 * The taxon web service clients against the stand-in server (stubs/standin). Runs only in a JVM
 * started with -Djdk.net.hosts.file and -Djavax.net.ssl.trustStore pointing at the stand-in, and
 * where port 443 can be opened; skipped otherwise.
 */
class WebCitationQueryTest {

    /**
     * Null when the port could not be bound, so stopStandIn only stops a server that started.
     */
    private static StandInServer server;
    /**
     * Kept open for the whole class because a named in-memory H2 database is dropped when its last
     * connection closes; it also ends the database at the end.
     */
    private static Connection holder;
    private static SBdb db;

    @BeforeAll
    static void startStandIn() throws Exception {
        // Both properties must be set when the JVM starts, so a run without them is skipped, not
        // failed.
        assumeTrue(System.getProperty("jdk.net.hosts.file") != null
                && System.getProperty("javax.net.ssl.trustStore") != null, "stand-in JVM settings not given");
        server = new StandInServer();
        try {
            // Binding 443 may need privileges; an IOException skips the class, and server is
            // cleared first so stopStandIn won't stop a server that never started.
            server.start(443);
        } catch (IOException e) {
            server = null;
            assumeTrue(false, "port 443 not available: " + e.getMessage());
        }
        // The SBdb below connects to this same URL without INIT, so it sees the tables the holder
        // connection created.
        String url = "jdbc:h2:mem:webcitation";
        // INIT runs the schema script from the classpath when this first connection creates the
        // database.
        holder = DriverManager.getConnection(url + ";INIT=RUNSCRIPT FROM 'classpath:sql/schema.sql'");
        db = new SBdb();
        db.connect(new BasicConnectionFactory(ConnectionDetailsHelper.getConnectionDetails(
                DBDriverType.H2, "localhost", false, url, null, null, null, false)));
        // The tests take their category and genus services from this logged-in session.
        db.login("SYS", "SYSTEM");
    }

    @AfterAll
    static void stopStandIn() throws Exception {
        if (server != null) {
            server.stop();
        }
        // holder is null when the class was skipped before the database was opened.
        if (holder != null) {
            holder.createStatement().execute("SHUTDOWN");
        }
    }

    /**
     * The two false flags give the bare name form the assertions compare, e.g. "Globigerina
     * bulloides".
     */
    private static List<String> names(List<CitedTaxon> taxa) {
        return taxa.stream().map(c -> c.taxon().toString(false, false)).toList();
    }

    @Test
    void mikrotaxSearchGivesTheFirstMatchWithItsAuthorAndPage() throws Exception {
        // Only the first match is expected back, with its author and a page URL built from the
        // record id 1034.
        List<CitedTaxon> found = new MikrotaxQuery("main").findTaxa("Globigerina", null,
                db.getCategoryService(), db.getGenusService());

        assertEquals(List.of("Globigerina bulloides"), names(found));
        assertEquals("d'Orbigny 1826", found.get(0).taxon().getAuthor());
        assertEquals("https://www.mikrotax.org/pforams/index.php?id=1034", found.get(0).taxon().getUrl());
        // A catalogue with no match gives an empty list, not null or an exception.
        assertTrue(new MikrotaxQuery("cat").findTaxa("Neogloboquadrina", null,
                db.getCategoryService(), db.getGenusService()).isEmpty(), "not in the original catalogue");
    }

    @Test
    void wormsSearchKeepsOnlySpecies() throws Exception {
        // The genus record in the answer is dropped and the two species keep the order they were
        // served in.
        List<CitedTaxon> found = new WoRMSQuery().findTaxa("Globigerina", null,
                db.getCategoryService(), db.getGenusService());

        assertEquals(List.of("Globigerina bulloides", "Globigerina falconensis"), names(found), "the genus record is left out");
        assertEquals("Blow 1959", found.get(1).taxon().getAuthor());
    }

    @Test
    void wormsCitationFollowsTheIdToItsFossilRange() throws Exception {
        // The parsed name is looked up by id; the citation's reference is the fossil range and its
        // URL is built from AphiaID 410104.
        WebCitation citation = new WoRMSQuery().queryTaxon(TaxonFactory.parse("Orbulina universa"));

        assertNotNull(citation);
        assertEquals("Middle Miocene - Recent", citation.reference());
        assertEquals("https://www.marinespecies.org/aphia.php?p=taxdetails&id=410104", citation.url());
    }

    @Test
    void pbdbSearchOfAGenusListsItsSpeciesWithAttribution() throws Exception {
        // A genus search lists its species; each URL is built from the record's oid, here
        // txn:52102, with show=attr.
        List<CitedTaxon> found = new PbdbQuery().findTaxa("Globigerina", null,
                db.getCategoryService(), db.getGenusService());

        assertEquals(List.of("Globigerina bulloides", "Globigerina falconensis"), names(found));
        assertEquals("https://paleobiodb.org/data1.2/taxa/single.json?id=txn:52102&show=attr",
                found.get(1).taxon().getUrl());
    }
}
