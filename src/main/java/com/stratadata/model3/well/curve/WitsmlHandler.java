/*
 * Talks to a WITSML store over HTTP by posting SOAP WMLS_GetFromStore requests whose QueryIn is a
 * WITSML template naming the wanted elements, then parsing the XMLout payload with DOM. Each
 * public query method builds its own template, passes it to query, and walks the returned document
 * by local element name in any namespace, reading attributes and child text. The returned records
 * carry the uids that chain the queries: a well gives its wellbores, a wellbore its logs, and a
 * log with a mnemonic its curve data. Credentials are optional and held per handler; when set,
 * each request carries HTTP Basic authorization. Network, status, SOAP and parse failures surface
 * as WitsmlException, with the response code, or 0 when no response came.
 */
package com.stratadata.model3.well.curve;

import com.stratadata.model3.external.SimpleLoginCredentials;
import com.stratadata.model3.external.WebServiceDescription;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Client of a WITSML 1.4.1 store (SOAP WMLS_GetFromStore) at the URL of a web service
 * description: lists its wells, wellbores and logs, and reads log curves. The URL is a setting
 * of the database (web service descriptions), so tries point it at a local server.
 */
public class WitsmlHandler {

    /**
     * The templates declare this as their default namespace, but responses are read with the "*"
     * namespace wildcard, so elements are accepted in any namespace.
     */
    private static final String NS = "http://www.witsml.org/schemas/1series";

    /** A well on the server. */
    public record WitsmlWellObj(String getUid, String name) {

        /** True when the server's well name is the local well's code, name or alternative name (case ignored). */
        public boolean matchesWellHeader(String code, String name, String altName) {
            // The same helper trims both sides and never matches a null or blank local value, so
            // an empty altName cannot match an unnamed server well.
            return same(this.name, code) || same(this.name, name) || same(this.name, altName);
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /** A wellbore of a well on the server. */
    public record WitsmlWellboreObj(String getWellUid, String getUid, String name) {

        /** True when the wellbore's name is the local well's name or alternative name (case ignored). */
        public boolean matchesWellHeader(String name, String altName) {
            return same(this.name, name) || same(this.name, altName);
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /** A curve of a log: mnemonic (with alias), description, unit, range and data type. */
    public record WitsmlLogCurveInfo(String mnemonic, String mnemonicAlias, String descr, String unit, String min, String max,
            String type) {

        public String getMnemWithAlias() {
            // The alias is appended in parentheses only when it is non-empty, e.g. mnemonic "GR"
            // with alias "GAMMA" gives "GR (GAMMA)", and with no alias just "GR".
            return mnemonicAlias == null || mnemonicAlias.isEmpty() ? mnemonic : mnemonic + " (" + mnemonicAlias + ")";
        }
    }

    /** A log of a wellbore with its curves. */
    public record WitsmlLogObj(String getWellUid, String getWellboreUid, String getUid, String name,
            String indexCurve, List<WitsmlLogCurveInfo> getLogCurveInfo) {

        @Override
        public String toString() {
            return name;
        }
    }

    private final WebServiceDescription serviceDescription;
    private SimpleLoginCredentials credentials;
    /**
     * One client per handler, reused for every request this handler sends.
     */
    private final HttpClient client = HttpClient.newHttpClient();

    public WitsmlHandler(WebServiceDescription serviceDescription) {
        this.serviceDescription = serviceDescription;
    }

    public WebServiceDescription getServiceDescription() {
        return serviceDescription;
    }

    public void setCredentials(SimpleLoginCredentials credentials) {
        this.credentials = credentials;
    }

    public boolean hasCredentials() {
        return credentials != null;
    }

    public List<WitsmlWellObj> getWitsmlWells() throws WitsmlException {
        // The empty uid attribute and empty name element ask the server to fill these in for all
        // wells; returnElements=requested in query keeps the answer to those fields.
        Document d = query("well", "<wells xmlns=\"" + NS + "\" version=\"1.4.1.1\"><well uid=\"\"><name/></well></wells>");
        List<WitsmlWellObj> list = new ArrayList<>();
        NodeList nl = d.getElementsByTagNameNS("*", "well");
        for (int i = 0; i < nl.getLength(); i++) {
            Element e = (Element) nl.item(i);
            // getAttribute gives "" for a missing attribute and text gives "" for a missing child,
            // so records never hold null from these calls.
            list.add(new WitsmlWellObj(e.getAttribute("uid"), text(e, "name")));
        }
        return list;
    }

    public List<WitsmlWellboreObj> getWitsmlWellbores(WitsmlWellObj well) throws WitsmlException {
        // The well's uid is escaped before it is placed in the double-quoted attribute; a null uid
        // becomes an empty attribute.
        Document d = query("wellbore", "<wellbores xmlns=\"" + NS + "\" version=\"1.4.1.1\"><wellbore uidWell=\""
                + xml(well.getUid()) + "\" uid=\"\"><name/></wellbore></wellbores>");
        List<WitsmlWellboreObj> list = new ArrayList<>();
        NodeList nl = d.getElementsByTagNameNS("*", "wellbore");
        for (int i = 0; i < nl.getLength(); i++) {
            Element e = (Element) nl.item(i);
            list.add(new WitsmlWellboreObj(e.getAttribute("uidWell"), e.getAttribute("uid"), text(e, "name")));
        }
        return list;
    }

    public List<WitsmlLogObj> getWitsmlLogs(WitsmlWellboreObj wellbore) throws WitsmlException {
        Document d = query("log", "<logs xmlns=\"" + NS + "\" version=\"1.4.1.1\"><log uidWell=\"" + xml(wellbore.getWellUid())
                + "\" uidWellbore=\"" + xml(wellbore.getUid()) + "\" uid=\"\"><name/><indexCurve/><logCurveInfo uid=\"\">"
                + "<mnemonic/><mnemAlias/><unit/><minIndex/><maxIndex/><curveDescription/><typeLogData/></logCurveInfo></log></logs>");
        List<WitsmlLogObj> list = new ArrayList<>();
        NodeList nl = d.getElementsByTagNameNS("*", "log");
        for (int i = 0; i < nl.getLength(); i++) {
            Element e = (Element) nl.item(i);
            List<WitsmlLogCurveInfo> curves = new ArrayList<>();
            // Curve infos are searched inside this log element only, so each log keeps just its
            // own curves.
            NodeList ci = e.getElementsByTagNameNS("*", "logCurveInfo");
            for (int j = 0; j < ci.getLength(); j++) {
                Element c = (Element) ci.item(j);
                curves.add(new WitsmlLogCurveInfo(text(c, "mnemonic"), text(c, "mnemAlias"), text(c, "curveDescription"),
                        text(c, "unit"), text(c, "minIndex"), text(c, "maxIndex"), text(c, "typeLogData")));
            }
            list.add(new WitsmlLogObj(e.getAttribute("uidWell"), e.getAttribute("uidWellbore"), e.getAttribute("uid"),
                    text(e, "name"), text(e, "indexCurve"), curves));
        }
        return list;
    }

    /**
     * Reads the data of one curve of a log: depth index (first column) and value pairs, depths
     * converted from feet when the index unit is feet.
     */
    public List<Curve.CurveValue> getCurveData(String wellUid, String wellboreUid, String logUid, String mnemonic)
            throws WitsmlException {
        // The template selects one log by its three uids and asks for the named mnemonic's curve
        // info with its unit and the log's data rows.
        Document d = query("log", "<logs xmlns=\"" + NS + "\" version=\"1.4.1.1\"><log uidWell=\"" + xml(wellUid)
                + "\" uidWellbore=\"" + xml(wellboreUid) + "\" uid=\"" + xml(logUid) + "\"><logCurveInfo><mnemonic>"
                + xml(mnemonic) + "</mnemonic><unit/></logCurveInfo><logData><data/></logData></log></logs>");
        List<Curve.CurveValue> trace = new ArrayList<>();
        NodeList ci = d.getElementsByTagNameNS("*", "logCurveInfo");
        // Depths are converted only when the first logCurveInfo returned has unit "ft" (case
        // ignored); any other unit is kept as it comes.
        boolean feet = ci.getLength() > 0 && "ft".equalsIgnoreCase(text((Element) ci.item(0), "unit"));
        NodeList data = d.getElementsByTagNameNS("*", "data");
        for (int i = 0; i < data.getLength(); i++) {
            // Each data row is comma-separated; the first field is taken as the depth and the last
            // as the value, e.g. "1500,87.3" in feet gives depth 457.2 and value 87.3.
            String[] v = data.item(i).getTextContent().split(",");
            // Rows with fewer than two fields or with a blank depth or value are skipped rather
            // than failing the whole curve.
            if (v.length < 2 || v[0].isBlank() || v[v.length - 1].isBlank()) {
                continue;
            }
            try {
                double depth = Double.parseDouble(v[0].trim());
                // 0.3048 is metres per foot.
                trace.add(new Curve.CurveValue(feet ? depth * 0.3048 : depth, Double.parseDouble(v[v.length - 1].trim())));
            } catch (NumberFormatException e) {
                // a non-numeric row (null value marker) is left out
            }
        }
        return trace;
    }

    private Document query(String type, String queryIn) throws WitsmlException {
        // The whole template is escaped and sent as the text of QueryIn, so the server receives it
        // as a string and not as nested XML.
        String envelope = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body><WMLS_GetFromStore xmlns=\"http://www.witsml.org/message/120\">"
                + "<WMLtypeIn>" + type + "</WMLtypeIn><QueryIn>" + xml(queryIn) + "</QueryIn>"
                + "<OptionsIn>returnElements=requested</OptionsIn><CapabilitiesIn></CapabilitiesIn>"
                + "</WMLS_GetFromStore></soap:Body></soap:Envelope>";
        HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(serviceDescription.URL()))
                .header("Content-Type", "text/xml; charset=utf-8")
                .header("SOAPAction", "http://www.witsml.org/action/120/Store.WMLS_GetFromStore")
                .POST(HttpRequest.BodyPublishers.ofString(envelope));
        // Basic authorization sends "username:password" as UTF-8, Base64 encoded.
        if (credentials != null) {
            String auth = credentials.username() + ":" + credentials.password();
            b.header("Authorization", "Basic " + Base64.getEncoder().encodeToString(auth.getBytes(StandardCharsets.UTF_8)));
        }
        HttpResponse<String> r;
        try {
            r = client.send(b.build(), HttpResponse.BodyHandlers.ofString());
        } catch (IOException e) {
            throw new WitsmlException("WITSML server not reached: " + e.getMessage(), 0, e);
        } catch (InterruptedException e) {
            // The interrupt flag is restored so callers up the stack can still see the
            // interruption.
            Thread.currentThread().interrupt();
            throw new WitsmlException("WITSML request interrupted", 0, e);
        }
        // Any status other than 200 is reported with that code and the body is not parsed.
        if (r.statusCode() != 200) {
            throw new WitsmlException("WITSML server answered " + r.statusCode(), r.statusCode(), null);
        }
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            // The parser refuses documents with a DOCTYPE declaration and leaves entity references
            // unexpanded; namespace awareness is needed for the wildcard lookups by local name.
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            f.setExpandEntityReferences(false);
            f.setNamespaceAware(true);
            Document soap = f.newDocumentBuilder().parse(new ByteArrayInputStream(r.body().getBytes(StandardCharsets.UTF_8)));
            NodeList out = soap.getElementsByTagNameNS("*", "XMLout");
            // An answer without XMLout is an error, described by the first SuppMsgOut text when
            // the server sent one, otherwise "no data".
            if (out.getLength() == 0) {
                NodeList msg = soap.getElementsByTagNameNS("*", "SuppMsgOut");
                throw new WitsmlException("WITSML error: " + (msg.getLength() > 0 ? msg.item(0).getTextContent() : "no data"),
                        r.statusCode(), null);
            }
            // XMLout carries the WITSML document as text, so its content is parsed a second time
            // with the same factory.
            return f.newDocumentBuilder().parse(new ByteArrayInputStream(out.item(0).getTextContent().getBytes(StandardCharsets.UTF_8)));
        } catch (WitsmlException e) {
            throw e;
        } catch (Exception e) {
            throw new WitsmlException("Bad WITSML answer: " + e.getMessage(), r.statusCode(), e);
        }
    }

    private static boolean same(String a, String b) {
        // A null value on either side or a blank second value never matches; otherwise both are
        // trimmed and compared ignoring case.
        return a != null && b != null && !b.isBlank() && a.trim().equalsIgnoreCase(b.trim());
    }

    private static String text(Element e, String tag) {
        // Only the first matching descendant, at any depth below e, is read; an absent element
        // gives "" rather than null.
        NodeList nl = e.getElementsByTagNameNS("*", tag);
        return nl.getLength() == 0 ? "" : nl.item(0).getTextContent().trim();
    }

    private static String xml(String s) {
        // "&" is replaced first so the entities added afterwards are not escaped again; the result
        // fits element text and double-quoted attributes.
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
