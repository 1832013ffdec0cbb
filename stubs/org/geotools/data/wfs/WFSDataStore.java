// Stand-in for GeoTools' WFS client store (gt-wfs-ng, not served): reads a WFS 2.0 server by key-value
// GET requests: the feature type names from GetCapabilities (when the store is opened), a type's
// features from GetFeature as GeoJSON (outputFormat application/json), geometry with jts.
package org.geotools.data.wfs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import org.geotools.api.data.DataStore;
import org.geotools.api.data.FeatureSource;
import org.geotools.api.feature.Feature;
import org.geotools.api.feature.simple.SimpleFeatureType;
import org.geotools.feature.FeatureCollection;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.LinearRing;
import org.locationtech.jts.geom.Polygon;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Takes the service's base URL and requests the capabilities itself, while GeoTools opens this
 * store through WFSDataStoreFactory rather than from a bare URL.
 */
public class WFSDataStore implements DataStore {

    private static final GeometryFactory GF = new GeometryFactory();
    private static final ObjectMapper JSON = new ObjectMapper();

    private final String url;
    private final List<String> typeNames = new ArrayList<>();

    /**
     * Opens the server at url (its requests' base, e.g. https://host/wfs) and reads its capabilities.
     *
     * @throws IOException when the server cannot be reached or answers no WFS capabilities
     */
    public WFSDataStore(URL url) throws IOException {
        this.url = url.toString();
        Document doc;
        try (InputStream in = get("service=WFS&version=2.0.0&request=GetCapabilities")) {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            doc = dbf.newDocumentBuilder().parse(in);
        } catch (ParserConfigurationException | SAXException e) {
            throw new IOException("No WFS capabilities at " + url + ": " + e.getMessage(), e);
        }
        if (!"WFS_Capabilities".equals(doc.getDocumentElement().getLocalName())) {
            throw new IOException("No WFS capabilities at " + url + ": " + doc.getDocumentElement().getTagName());
        }
        NodeList types = doc.getElementsByTagNameNS("*", "FeatureType");
        for (int i = 0; i < types.getLength(); i++) {
            NodeList names = ((Element) types.item(i)).getElementsByTagNameNS("*", "Name");
            if (names.getLength() > 0) {
                // Names are kept as the server writes them, prefix and colon included, while
                // GeoTools by default gives them as prefix_name.
                typeNames.add(names.item(0).getTextContent().trim());
            }
        }
    }

    /** A GET request of the query to the server; an error answer's text is the exception's message. */
    private InputStream get(String query) throws IOException {
        URL request = URI.create(url + (url.contains("?") ? "&" : "?") + query).toURL();
        HttpURLConnection con = (HttpURLConnection) request.openConnection();
        con.setConnectTimeout(10000);
        con.setReadTimeout(30000);
        int status = con.getResponseCode();
        if (status != HttpURLConnection.HTTP_OK) {
            String text = "";
            if (con.getErrorStream() != null) {
                try (InputStream err = con.getErrorStream()) {
                    text = new String(err.readAllBytes(), StandardCharsets.UTF_8).replaceAll("<[^>]*>", " ").trim();
                }
            }
            throw new IOException("WFS server answered " + status + " to " + request + (text.isEmpty() ? "" : ": " + text));
        }
        return con.getInputStream();
    }

    @Override
    public String[] getTypeNames() {
        return typeNames.toArray(new String[0]);
    }

    @Override
    public FeatureSource getFeatureSource(String typeName) throws IOException {
        if (!typeNames.contains(typeName)) {
            throw new IOException("No feature type " + typeName + " at " + url);
        }
        return () -> new FeatureCollection(readFeatures(typeName));
    }

    @Override
    public void dispose() {
    }

    /** The type's features from GetFeature; the attributes are the properties the features have. */
    private List<Feature> readFeatures(String typeName) throws IOException {
        JsonNode collection;
        // One GetFeature request with no count or paging, read whole into memory; GeoTools asks
        // for GML by default and streams the answer.
        try (InputStream in = get("service=WFS&version=2.0.0&request=GetFeature&typeNames="
                + URLEncoder.encode(typeName, StandardCharsets.UTF_8) + "&outputFormat=application%2Fjson")) {
            collection = JSON.readTree(in);
        }
        JsonNode features = collection.path("features");
        Set<String> attributes = new LinkedHashSet<>();
        List<Geometry> geometries = new ArrayList<>();
        for (JsonNode f : features) {
            f.path("properties").fieldNames().forEachRemaining(attributes::add);
            geometries.add(geometry(f.path("geometry")));
        }
        Class<? extends Geometry> binding = geometries.stream().filter(g -> g != null).findFirst()
                .<Class<? extends Geometry>>map(Geometry::getClass).orElse(Geometry.class);
        // Attribute names and the geometry class come from the returned features, not from
        // DescribeFeatureType as in GeoTools, so a type with no features gets no attributes and
        // the binding Geometry.
        SimpleFeatureType type = new SimpleFeatureType(typeName, binding, new ArrayList<>(attributes));
        List<Feature> result = new ArrayList<>();
        for (int i = 0; i < features.size(); i++) {
            JsonNode props = features.get(i).path("properties");
            List<Object> values = new ArrayList<>();
            for (String a : attributes) {
                JsonNode v = props.path(a);
                values.add(v.isMissingNode() || v.isNull() ? null : v.isNumber() ? v.numberValue()
                        : v.isBoolean() ? (Object) v.booleanValue() : v.asText());
            }
            result.add(new Feature(type, geometries.get(i), values));
        }
        return result;
    }

    /** A GeoJSON geometry (null for none). */
    private static Geometry geometry(JsonNode g) throws IOException {
        if (g.isMissingNode() || g.isNull()) {
            return null;
        }
        JsonNode c = g.path("coordinates");
        switch (g.path("type").asText()) {
            case "Point":
                return GF.createPoint(coordinate(c));
            case "MultiPoint":
                return GF.createMultiPointFromCoords(coordinates(c));
            case "LineString":
                return GF.createLineString(coordinates(c));
            case "MultiLineString": {
                LineString[] lines = new LineString[c.size()];
                for (int i = 0; i < lines.length; i++) {
                    lines[i] = GF.createLineString(coordinates(c.get(i)));
                }
                return GF.createMultiLineString(lines);
            }
            case "Polygon":
                return polygon(c);
            case "MultiPolygon": {
                Polygon[] polygons = new Polygon[c.size()];
                for (int i = 0; i < polygons.length; i++) {
                    polygons[i] = polygon(c.get(i));
                }
                return GF.createMultiPolygon(polygons);
            }
            default:
                throw new IOException("Not a GeoJSON geometry: " + g.path("type").asText());
        }
    }

    private static Polygon polygon(JsonNode rings) {
        LinearRing shell = GF.createLinearRing(coordinates(rings.get(0)));
        LinearRing[] holes = new LinearRing[rings.size() - 1];
        for (int i = 0; i < holes.length; i++) {
            holes[i] = GF.createLinearRing(coordinates(rings.get(i + 1)));
        }
        return GF.createPolygon(shell, holes);
    }

    private static Coordinate[] coordinates(JsonNode points) {
        Coordinate[] c = new Coordinate[points.size()];
        for (int i = 0; i < c.length; i++) {
            c[i] = coordinate(points.get(i));
        }
        return c;
    }

    private static Coordinate coordinate(JsonNode p) {
        return new Coordinate(p.get(0).asDouble(), p.get(1).asDouble());
    }
}
