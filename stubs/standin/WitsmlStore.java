/*
 * Stand-in for a WITSML 1.4.1 store server (SOAP WMLS_GetFromStore) that the program reads well
 * log curves from; its URL is a web service setting of the database, e.g. https://localhost/witsml
 * (or https://witsml.example/witsml with the stand-in hosts file). It holds two wells with their
 * wellbores and logs (curve data made from a formula at start) and answers queries on well,
 * wellbore and log: uid and name given in the query select, empty ones list. Basic sign-in
 * user "witsml", password "standin".
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Answers SOAP WMLS_GetFromStore posts for well, wellbore and log objects from fixed in-memory
 * data, filtering each query element by uid, parent uids and name. Unlike a WITSML 1.4.1 store, it
 * never reads OptionsIn, so returnElements and similar options have no effect. It also returns a
 * fixed set of elements for each object rather than only those named in the query template.
 */
class WitsmlStore {

    private static final String NS = "http://www.witsml.org/schemas/1series";
    private static final String USER = "witsml";
    private static final String PASSWORD = "standin";

    record Well(String uid, String name) {
    }

    record Wellbore(String uidWell, String uid, String name) {
    }

    record CurveInfo(String mnemonic, String unit, String description, String type) {
    }

    /** A log: its curves (index first) and rows of values, one per index value. */
    record Log(String uidWell, String uidWellbore, String uid, String name, List<CurveInfo> curves, List<double[]> rows) {
    }

    private final List<Well> wells = List.of(new Well("w-1", "Standin-1"), new Well("w-2", "Standin-2"));
    private final List<Wellbore> wellbores = List.of(new Wellbore("w-1", "wb-1", "Standin-1"),
            new Wellbore("w-1", "wb-2", "Standin-1 ST1"), new Wellbore("w-2", "wb-3", "Standin-2"));
    private final List<Log> logs = new ArrayList<>();

    WitsmlStore() {
        List<double[]> rows1 = new ArrayList<>();
        for (int i = 0; i <= 200; i++) {
            double depth = 1000 + i * 0.5;
            rows1.add(new double[]{depth, 60 + 35 * Math.sin(depth / 7.0), 2.3 + 0.15 * Math.cos(depth / 11.0)});
        }
        logs.add(new Log("w-1", "wb-1", "log-1", "Standin-1 wireline", List.of(
                new CurveInfo("DEPT", "m", "Measured depth", "double"),
                new CurveInfo("GR", "gAPI", "Gamma ray", "double"),
                new CurveInfo("RHOB", "g/cm3", "Bulk density", "double")), rows1));
        List<double[]> rows2 = new ArrayList<>();
        for (int i = 0; i <= 100; i++) {
            double depth = 6500 + i * 2;
            rows2.add(new double[]{depth, 45 + 25 * Math.cos(depth / 30.0)});
        }
        logs.add(new Log("w-2", "wb-3", "log-2", "Standin-2 gamma", List.of(
                new CurveInfo("DEPT", "ft", "Measured depth", "double"),
                new CurveInfo("GR", "gAPI", "Gamma ray", "double")), rows2));
    }

    void handle(HttpExchange ex) throws IOException {
        if (!"POST".equals(ex.getRequestMethod())) {
            StandInServer.send(ex, 405, "text/plain", "POST a SOAP request");
            return;
        }
        String expected = "Basic " + Base64.getEncoder().encodeToString((USER + ":" + PASSWORD).getBytes(StandardCharsets.UTF_8));
        if (!expected.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
            ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"WITSML stand-in\"");
            StandInServer.send(ex, 401, "text/plain", "Sign-in needed");
            return;
        }
        String type;
        Document query;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            Document soap = f.newDocumentBuilder().parse(new ByteArrayInputStream(
                    ex.getRequestBody().readAllBytes()));
            type = first(soap.getDocumentElement(), "WMLtypeIn");
            query = f.newDocumentBuilder().parse(new ByteArrayInputStream(
                    first(soap.getDocumentElement(), "QueryIn").getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            reply(ex, -407, null, "Bad request: " + e.getMessage());
            return;
        }
        NodeList items = query.getElementsByTagNameNS("*", type);
        if (items.getLength() == 0 || !List.of("well", "wellbore", "log").contains(type)) {
            reply(ex, -407, null, "Object type " + type + " is not supported by this store");
            return;
        }
        StringBuilder out = new StringBuilder("<" + type + "s xmlns=\"" + NS + "\" version=\"1.4.1.1\">");
        for (int i = 0; i < items.getLength(); i++) {
            Element q = (Element) items.item(i);
            switch (type) {
                case "well" -> wells.stream().filter(w -> selects(q, "uid", w.uid()) && named(q, w.name()))
                        .forEach(w -> out.append("<well uid=\"").append(xml(w.uid())).append("\"><name>")
                        .append(xml(w.name())).append("</name></well>"));
                case "wellbore" -> wellbores.stream().filter(b -> selects(q, "uidWell", b.uidWell())
                        && selects(q, "uid", b.uid()) && named(q, b.name()))
                        .forEach(b -> out.append("<wellbore uidWell=\"").append(xml(b.uidWell())).append("\" uid=\"")
                        .append(xml(b.uid())).append("\"><name>").append(xml(b.name())).append("</name></wellbore>"));
                default -> logs.stream().filter(l -> selects(q, "uidWell", l.uidWell())
                        && selects(q, "uidWellbore", l.uidWellbore()) && selects(q, "uid", l.uid()) && named(q, l.name()))
                        .forEach(l -> appendLog(out, q, l));
            }
        }
        out.append("</").append(type).append("s>");
        reply(ex, 1, out.toString(), null);
    }

    /** A log's header; with logData asked for, only the index and the curves asked for, with data. */
    private void appendLog(StringBuilder out, Element q, Log l) {
        List<String> asked = new ArrayList<>();
        NodeList mn = q.getElementsByTagNameNS("*", "mnemonic");
        for (int i = 0; i < mn.getLength(); i++) {
            String m = mn.item(i).getTextContent().trim();
            if (!m.isEmpty()) {
                asked.add(m);
            }
        }
        boolean withData = q.getElementsByTagNameNS("*", "logData").getLength() > 0;
        List<Integer> columns = new ArrayList<>();
        for (int c = 0; c < l.curves().size(); c++) {
            if (c == 0 || asked.isEmpty() || asked.stream().anyMatch(l.curves().get(c).mnemonic()::equalsIgnoreCase)) {
                columns.add(c);
            }
        }
        String indexUnit = l.curves().get(0).unit();
        out.append("<log uidWell=\"").append(xml(l.uidWell())).append("\" uidWellbore=\"").append(xml(l.uidWellbore()))
                .append("\" uid=\"").append(xml(l.uid())).append("\"><name>").append(xml(l.name())).append("</name>")
                .append("<indexType>measured depth</indexType><indexCurve>").append(l.curves().get(0).mnemonic())
                .append("</indexCurve>");
        for (int c : columns) {
            CurveInfo ci = l.curves().get(c);
            double min = Double.MAX_VALUE;
            double max = -Double.MAX_VALUE;
            for (double[] row : l.rows()) {
                min = Math.min(min, row[0]);
                max = Math.max(max, row[0]);
            }
            out.append("<logCurveInfo uid=\"").append(xml(ci.mnemonic())).append("\"><mnemonic>").append(xml(ci.mnemonic()))
                    .append("</mnemonic><unit>").append(xml(ci.unit())).append("</unit><minIndex uom=\"").append(indexUnit)
                    .append("\">").append(num(min)).append("</minIndex><maxIndex uom=\"").append(indexUnit).append("\">")
                    .append(num(max)).append("</maxIndex><curveDescription>").append(xml(ci.description()))
                    .append("</curveDescription><typeLogData>").append(ci.type()).append("</typeLogData></logCurveInfo>");
        }
        // The query's startIndex and endIndex are never read, so every row of the log is returned;
        // a WITSML store would limit the data to the asked index range.
        if (withData) {
            out.append("<logData><mnemonicList>");
            out.append(String.join(",", columns.stream().map(c -> l.curves().get(c).mnemonic()).toList()));
            out.append("</mnemonicList><unitList>");
            out.append(String.join(",", columns.stream().map(c -> l.curves().get(c).unit()).toList()));
            out.append("</unitList>");
            for (double[] row : l.rows()) {
                out.append("<data>").append(String.join(",", columns.stream().map(c -> num(row[c])).toList())).append("</data>");
            }
            out.append("</logData>");
        }
        out.append("</log>");
    }

    /** True when the query leaves the attribute empty or gives this value. */
    private static boolean selects(Element q, String attribute, String value) {
        String asked = q.getAttribute(attribute);
        return asked.isEmpty() || asked.equals(value);
    }

    /** True when the query leaves the name empty or gives this name (case ignored). */
    private static boolean named(Element q, String name) {
        for (Node n = q.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element e && "name".equals(e.getLocalName())) {
                String asked = e.getTextContent().trim();
                return asked.isEmpty() || asked.equalsIgnoreCase(name);
            }
        }
        return true;
    }

    private static void reply(HttpExchange ex, int result, String xmlOut, String message) throws IOException {
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<WMLS_GetFromStoreResponse xmlns=\"http://www.witsml.org/message/120\"><Result>" + result + "</Result>");
        if (xmlOut != null) {
            b.append("<XMLout>").append(xml(xmlOut)).append("</XMLout>");
        }
        b.append("<SuppMsgOut>").append(xml(message == null ? "" : message)).append("</SuppMsgOut>")
                .append("</WMLS_GetFromStoreResponse></soap:Body></soap:Envelope>");
        StandInServer.send(ex, 200, "text/xml", b.toString());
    }

    private static String first(Element root, String tag) {
        NodeList nl = root.getElementsByTagNameNS("*", tag);
        return nl.getLength() == 0 ? "" : nl.item(0).getTextContent().trim();
    }

    private static String num(double v) {
        return String.format(Locale.ROOT, "%.4f", v);
    }

    private static String xml(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
