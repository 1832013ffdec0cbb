/*
 * Feeds fixed JSON strings to the clients' parsers with no network. MikrotaxQuery.parseCitation
 * and PbdbQuery.parseCitation each turn one answer into a WebCitation, while WoRMS attribute
 * arrays are bound to WoRMSDetails with a plain Jackson ObjectMapper. Each string carries keys the
 * clients never read, so a parser that stopped on an unknown key would fail these tests.
 */
package rensaza.webservices;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.fasterxml.jackson.databind.ObjectMapper;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;
import rensaza.webservices.WebCitationService.WebCitation;
import rensaza.webservices.mikrotax.MikrotaxQuery;
import rensaza.webservices.pbdb.PbdbQuery;
import rensaza.webservices.worms.WoRMSDetails;

/**
 * The services' JSON answers are read into the response types by the clients' own parsing, with
 * fields the clients do not use left aside.
 */
class WebServiceAnswersTest {

    /**
     * Wraps a literal as the stream the parsers take; UTF-8 keeps any non-ASCII text intact.
     */
    private static InputStream json(String s) {
        return new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void mikrotaxAnswerGivesTheCitationAfterTheMarkup() throws Exception {
        // The citation value holds HTML, and the reference is the text after the italic name with
        // its entity decoded: "<i>Globigerina bulloides</i> d&#39;Orbigny 1826" gives "d'Orbigny
        // 1826"; the URL is built from data.id.
        WebCitation citation = new MikrotaxQuery("main").parseCitation(json(
                "{\"status\":200,\"status_message\":\"OK\",\"version\":2,"
                + "\"data\":{\"id\":\"1034\",\"taxon\":\"Globigerina bulloides\","
                + "\"citation\":\"<i>Globigerina bulloides</i> d&#39;Orbigny 1826\",\"rank\":\"species\"}}"));

        assertEquals("d'Orbigny 1826", citation.reference());
        assertEquals("https://www.mikrotax.org/pforams/index.php?id=1034", citation.url());
        // A status of 200 with a Not Found message and no data gives null, not an exception.
        assertNull(new MikrotaxQuery("main").parseCitation(json(
                "{\"status\":200,\"status_message\":\"Not Found: Xus\"}")), "a name not found gives no citation");
    }

    @Test
    void wormsAttributesGiveReferenceAndFossilRange() throws Exception {
        // measurementTypeID, source_id and children go unread, and the second element has no
        // reference at all; binding must cope with both.
        WoRMSDetails[] details = new ObjectMapper().readValue(json(
                "[{\"AphiaID\":410104,\"measurementTypeID\":4,\"measurementType\":\"Environment\","
                + "\"measurementValue\":\"marine\",\"source_id\":10104,\"reference\":\"Brady 1884\",\"children\":[]},"
                + "{\"AphiaID\":410104,\"measurementType\":\"Fossil range\",\"measurementValue\":\"Middle Miocene - Recent\"}]"),
                WoRMSDetails[].class);

        assertEquals(2, details.length);
        assertEquals(410104, details[0].getAphiaID());
        assertEquals("Brady 1884", details[0].getReference());
        assertEquals("Fossil range", details[1].getMeasurementType());
        assertEquals("Middle Miocene - Recent", details[1].getMeasurementValue());
    }

    @Test
    void pbdbAnswerWithEchoedParametersGivesTheAttribution() throws Exception {
        // PBDB echoes the request under parameters, with show as an array; the record's att
        // becomes the reference, and its oid txn:52110 goes into the single-taxon URL.
        WebCitation citation = new PbdbQuery().parseCitation(json(
                "{\"data_provider\":\"PBDB\",\"parameters\":{\"base_name\":\"Orbulina universa\",\"rank\":\"species\","
                + "\"show\":[\"attr\"]},\"records_found\":1,\"records_returned\":1,"
                + "\"records\":[{\"oid\":\"txn:52110\",\"nam\":\"Orbulina universa\",\"att\":\"d'Orbigny 1839\"}]}"));

        assertEquals("d'Orbigny 1839", citation.reference());
        assertEquals("https://paleobiodb.org/data1.2/taxa/single.json?id=txn:52110&show=attr", citation.url());
    }
}
