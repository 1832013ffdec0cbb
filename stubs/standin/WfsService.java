/*
 * Stand-in for a user-configured WFS map server (OGC Web Feature Service 2.0, key-value GET
 * requests) that map panels take shapes from; its URL is a shape store of the database, e.g.
 * https://maps.example/wfs with the stand-in hosts file. It holds two feature types in
 * longitude/latitude (CRS84): sedimentary basins (polygons) and faults (lines), each feature with
 * a NAME attribute. It answers GetCapabilities (the feature type list) and GetFeature for the
 * types named in typeNames, as GeoJSON (outputFormat application/json, also the default here);
 * other requests get an OWS exception report.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class WfsService {

    /** A feature: its geometry (GeoJSON type and coordinates, longitude first) and attributes. */
    record Feature(String geometryType, Object coordinates, Map<String, Object> properties) {
    }

    /** A feature type: its name, title and features. */
    record FeatureType(String name, String title, List<Feature> features) {
    }

    private final List<FeatureType> types = List.of(
            new FeatureType("standin:basins", "Sedimentary basins", List.of(
                    polygon("North Sea Basin", "Mesozoic-Cenozoic", -4, 51, -2, 58, 2, 62, 9, 60, 10, 54, 4, 51),
                    polygon("Gulf of Mexico Basin", "Mesozoic-Cenozoic", -98, 18, -98, 30, -82, 30, -82, 18),
                    polygon("Sirte Basin", "Cretaceous-Cenozoic", 15, 26, 15, 32, 24, 32, 24, 26))),
            new FeatureType("standin:faults", "Major faults", List.of(
                    line("Great Glen Fault", "strike-slip", -6.2, 56.5, -4.9, 57.2, -3.9, 57.7),
                    line("San Andreas Fault", "strike-slip", -124.3, 40.3, -121.5, 36.9, -118.9, 34.8, -115.5, 32.7))));

    private static Feature polygon(String name, String age, double... lonLat) {
        List<List<Double>> ring = points(lonLat);
        ring.add(ring.get(0));
        Map<String, Object> props = new LinkedHashMap<>();
        props.put("NAME", name);
        props.put("AGE", age);
        return new Feature("Polygon", List.of(ring), props);
    }

    private static Feature line(String name, String kind, double... lonLat) {
        Map<String, Object> props = new LinkedHashMap<>();
        props.put("NAME", name);
        props.put("KIND", kind);
        return new Feature("LineString", points(lonLat), props);
    }

    private static List<List<Double>> points(double... lonLat) {
        List<List<Double>> l = new ArrayList<>();
        for (int i = 0; i + 1 < lonLat.length; i += 2) {
            l.add(List.of(lonLat[i], lonLat[i + 1]));
        }
        return l;
    }

    void handle(HttpExchange ex) throws IOException {
        // Key names of WFS key-value requests are case-blind.
        Map<String, String> params = new LinkedHashMap<>();
        StandInServer.params(ex.getRequestURI().getRawQuery()).forEach((k, v) -> params.put(k.toUpperCase(Locale.ROOT), v));
        // A missing SERVICE counts as WFS here and VERSION is never read, though WFS 2.0 key-value
        // requests must carry SERVICE, and VERSION for all but GetCapabilities.
        if (!"WFS".equalsIgnoreCase(params.getOrDefault("SERVICE", "WFS"))) {
            exception(ex, "InvalidParameterValue", "service", "Only WFS is served");
            return;
        }
        String request = params.getOrDefault("REQUEST", "");
        if (request.equalsIgnoreCase("GetCapabilities")) {
            StandInServer.send(ex, 200, "application/xml", capabilities());
        } else if (request.equalsIgnoreCase("GetFeature")) {
            getFeature(ex, params);
        } else if (request.isEmpty()) {
            exception(ex, "MissingParameterValue", "request", "No request given");
        } else {
            exception(ex, "OperationNotSupported", "request", "Not served: " + request);
        }
    }

    private String capabilities() {
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        sb.append("<wfs:WFS_Capabilities version=\"2.0.0\" xmlns:wfs=\"http://www.opengis.net/wfs/2.0\"")
                .append(" xmlns:ows=\"http://www.opengis.net/ows/1.1\" xmlns:standin=\"https://maps.example/standin\">\n");
        // The capabilities here hold no OperationsMetadata section, which a WFS 2.0 server
        // includes to list its operations and output formats.
        sb.append(" <ows:ServiceIdentification><ows:Title>Stand-in map server</ows:Title>")
                .append("<ows:ServiceType>WFS</ows:ServiceType><ows:ServiceTypeVersion>2.0.0</ows:ServiceTypeVersion>")
                .append("</ows:ServiceIdentification>\n");
        sb.append(" <wfs:FeatureTypeList>\n");
        for (FeatureType t : types) {
            double[] box = bounds(t);
            sb.append("  <wfs:FeatureType><wfs:Name>").append(t.name()).append("</wfs:Name><wfs:Title>").append(t.title())
                    .append("</wfs:Title><wfs:DefaultCRS>urn:ogc:def:crs:OGC:1.3:CRS84</wfs:DefaultCRS>")
                    .append("<ows:WGS84BoundingBox><ows:LowerCorner>").append(box[0]).append(' ').append(box[1])
                    .append("</ows:LowerCorner><ows:UpperCorner>").append(box[2]).append(' ').append(box[3])
                    .append("</ows:UpperCorner></ows:WGS84BoundingBox></wfs:FeatureType>\n");
        }
        sb.append(" </wfs:FeatureTypeList>\n");
        sb.append("</wfs:WFS_Capabilities>\n");
        return sb.toString();
    }

    /** Smallest and largest longitude and latitude of a type's features. */
    private static double[] bounds(FeatureType t) {
        double[] box = {Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
        for (Feature f : t.features()) {
            addBounds(box, f.coordinates());
        }
        return box;
    }

    private static void addBounds(double[] box, Object coordinates) {
        List<?> l = (List<?>) coordinates;
        if (!l.isEmpty() && l.get(0) instanceof Double) {
            box[0] = Math.min(box[0], (Double) l.get(0));
            box[1] = Math.min(box[1], (Double) l.get(1));
            box[2] = Math.max(box[2], (Double) l.get(0));
            box[3] = Math.max(box[3], (Double) l.get(1));
        } else {
            l.forEach(c -> addBounds(box, c));
        }
    }

    private void getFeature(HttpExchange ex, Map<String, String> params) throws IOException {
        // A missing outputFormat gives GeoJSON here, where WFS 2.0 defaults to GML 3.2.
        String format = params.getOrDefault("OUTPUTFORMAT", "application/json");
        if (!format.toLowerCase(Locale.ROOT).contains("json")) {
            exception(ex, "InvalidParameterValue", "outputFormat", "Only application/json is served");
            return;
        }
        // Several type names are comma-separated.
        String names = params.get("TYPENAMES");
        if (names == null || names.isBlank()) {
            exception(ex, "MissingParameterValue", "typeNames", "No feature type given");
            return;
        }
        // Filters, BBOX, COUNT, SRSNAME and PROPERTYNAME are ignored, so every feature of each
        // named type comes back and numberMatched always equals numberReturned, unlike a WFS,
        // which applies them.
        List<Map<String, Object>> features = new ArrayList<>();
        for (String name : names.split(",")) {
            FeatureType type = types.stream().filter(t -> t.name().equals(name.trim())).findFirst().orElse(null);
            if (type == null) {
                exception(ex, "InvalidParameterValue", "typeNames", "No feature type " + name.trim());
                return;
            }
            for (int i = 0; i < type.features().size(); i++) {
                Feature f = type.features().get(i);
                Map<String, Object> geometry = new LinkedHashMap<>();
                geometry.put("type", f.geometryType());
                geometry.put("coordinates", f.coordinates());
                Map<String, Object> feature = new LinkedHashMap<>();
                feature.put("type", "Feature");
                feature.put("id", type.name().substring(type.name().indexOf(':') + 1) + "." + (i + 1));
                feature.put("geometry", geometry);
                feature.put("properties", f.properties());
                features.add(feature);
            }
        }
        Map<String, Object> collection = new LinkedHashMap<>();
        collection.put("type", "FeatureCollection");
        collection.put("numberMatched", features.size());
        collection.put("numberReturned", features.size());
        collection.put("features", features);
        StandInServer.sendJson(ex, 200, collection);
    }

    private static void exception(HttpExchange ex, String code, String locator, String text) throws IOException {
        StandInServer.send(ex, 400, "application/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<ows:ExceptionReport version=\"2.0.0\" xmlns:ows=\"http://www.opengis.net/ows/1.1\">"
                + "<ows:Exception exceptionCode=\"" + code + "\" locator=\"" + locator + "\"><ows:ExceptionText>"
                + text.replace("&", "&amp;").replace("<", "&lt;") + "</ows:ExceptionText></ows:Exception></ows:ExceptionReport>\n");
    }
}
