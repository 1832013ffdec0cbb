// Stand-in for GeoTools' shapefile store (not served): reads and writes the .shp, .shx and .dbf files of
// one shapefile (points, multipoints, lines and polygons; Z and M values are skipped), geometry with jts.
package org.geotools.data.shapefile;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.geotools.api.data.DataStore;
import org.geotools.api.data.FeatureSource;
import org.geotools.api.data.SimpleFeatureStore;
import org.geotools.api.data.Transaction;
import org.geotools.api.feature.Feature;
import org.geotools.api.feature.simple.SimpleFeatureType;
import org.geotools.feature.FeatureCollection;
import org.locationtech.jts.algorithm.Orientation;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.LinearRing;
import org.locationtech.jts.geom.MultiLineString;
import org.locationtech.jts.geom.MultiPoint;
import org.locationtech.jts.geom.MultiPolygon;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.Polygon;

/**
 * Reads the whole file into memory on each getFeatures call, where GeoTools streams features
 * through a reader; no .prj is read, so features carry no coordinate reference system.
 */
public class ShapefileDataStore implements DataStore {

    private static final int NULL = 0, POINT = 1, POLYLINE = 3, POLYGON = 5, MULTIPOINT = 8;
    private static final GeometryFactory GF = new GeometryFactory();

    private final File shp;
    private SimpleFeatureType schema;

    public ShapefileDataStore(URL url) {
        try {
            this.shp = new File(url.toURI());
        } catch (URISyntaxException ex) {
            throw new IllegalArgumentException(url.toString(), ex);
        }
    }

    public void createSchema(SimpleFeatureType type) {
        // Only keeps the type for the next write, while GeoTools' createSchema writes the empty
        // .shp, .shx and .dbf files at once.
        this.schema = type;
    }

    private String baseName() {
        String name = shp.getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    private File sibling(String ext) {
        return new File(shp.getParentFile(), baseName() + ext);
    }

    @Override
    public String[] getTypeNames() {
        return new String[]{baseName()};
    }

    @Override
    public FeatureSource getFeatureSource(String typeName) throws IOException {
        if (!baseName().equals(typeName)) {
            throw new IOException("No feature type " + typeName + " in " + shp);
        }
        return new Store();
    }

    /**
     * An empty body here, since no file stays open between calls.
     */
    @Override
    public void dispose() {
    }

    private class Store implements SimpleFeatureStore {

        private Transaction transaction;

        @Override
        public FeatureCollection getFeatures() throws IOException {
            return new FeatureCollection(shp.exists() ? read() : List.of());
        }

        @Override
        public void setTransaction(Transaction transaction) {
            this.transaction = transaction;
        }

        @Override
        public void addFeatures(FeatureCollection features) throws IOException {
            // Rewrites the whole shapefile with the features on disk when this runs, then the new
            // ones; GeoTools appends through a writer and returns the new feature ids, here
            // nothing is returned.
            List<Feature> all = new ArrayList<>(getFeatures().toList());
            all.addAll(features.toList());
            // A null transaction writes at once here, while GeoTools rejects null and uses
            // Transaction.AUTO_COMMIT for that case.
            if (transaction == null) {
                write(all);
            } else {
                transaction.add(() -> write(all));
            }
        }
    }

    // ---- reading ----

    private List<Feature> read() throws IOException {
        ByteBuffer buf = ByteBuffer.wrap(Files.readAllBytes(shp.toPath()));
        if (buf.order(ByteOrder.BIG_ENDIAN).getInt(0) != 9994) {
            throw new IOException("Not a shapefile: " + shp);
        }
        int fileBytes = buf.getInt(24) * 2;
        List<Geometry> geometries = new ArrayList<>();
        int pos = 100;
        while (pos + 8 <= Math.min(fileBytes, buf.limit())) {
            int contentBytes = buf.order(ByteOrder.BIG_ENDIAN).getInt(pos + 4) * 2;
            geometries.add(readShape(buf.order(ByteOrder.LITTLE_ENDIAN), pos + 8));
            pos += 8 + contentBytes;
        }
        List<String> names = new ArrayList<>();
        List<List<Object>> rows = new ArrayList<>();
        File dbf = sibling(".dbf");
        if (dbf.exists()) {
            readDbf(dbf, names, rows);
        }
        Class<? extends Geometry> binding = bindingOf(buf.order(ByteOrder.LITTLE_ENDIAN).getInt(32) % 10);
        SimpleFeatureType type = new SimpleFeatureType(baseName(), binding, names);
        List<Feature> features = new ArrayList<>();
        for (int i = 0; i < geometries.size(); i++) {
            features.add(new Feature(type, geometries.get(i), i < rows.size() ? rows.get(i) : new ArrayList<>()));
        }
        return features;
    }

    private static Class<? extends Geometry> bindingOf(int shapeType) {
        switch (shapeType) {
            case POINT:
                return Point.class;
            case MULTIPOINT:
                return MultiPoint.class;
            case POLYLINE:
                return MultiLineString.class;
            case POLYGON:
                return MultiPolygon.class;
            default:
                return Geometry.class;
        }
    }

    private static Geometry readShape(ByteBuffer b, int at) {
        int type = b.getInt(at) % 10;   // 11, 13, 15, 18 (Z) and 21... (M) read as their 2D shape
        if (type == NULL) {
            return null;
        }
        if (type == POINT) {
            return GF.createPoint(new Coordinate(b.getDouble(at + 4), b.getDouble(at + 12)));
        }
        if (type == MULTIPOINT) {
            int n = b.getInt(at + 36);
            Coordinate[] c = new Coordinate[n];
            for (int i = 0; i < n; i++) {
                c[i] = new Coordinate(b.getDouble(at + 40 + 16 * i), b.getDouble(at + 48 + 16 * i));
            }
            return GF.createMultiPointFromCoords(c);
        }
        int numParts = b.getInt(at + 36);
        int numPoints = b.getInt(at + 40);
        int pointsAt = at + 44 + 4 * numParts;
        List<Coordinate[]> parts = new ArrayList<>();
        for (int p = 0; p < numParts; p++) {
            int from = b.getInt(at + 44 + 4 * p);
            int to = p + 1 < numParts ? b.getInt(at + 48 + 4 * p) : numPoints;
            Coordinate[] c = new Coordinate[to - from];
            for (int i = from; i < to; i++) {
                c[i - from] = new Coordinate(b.getDouble(pointsAt + 16 * i), b.getDouble(pointsAt + 8 + 16 * i));
            }
            parts.add(c);
        }
        if (type == POLYLINE) {
            LineString[] lines = parts.stream().map(GF::createLineString).toArray(LineString[]::new);
            return GF.createMultiLineString(lines);
        }
        // Polygon rings: clockwise rings are shells, counter-clockwise rings are holes of the shell before.
        List<Polygon> polygons = new ArrayList<>();
        LinearRing shell = null;
        List<LinearRing> holes = new ArrayList<>();
        for (Coordinate[] ring : parts) {
            LinearRing r = GF.createLinearRing(ring);
            if (shell != null && Orientation.isCCW(ring)) {
                holes.add(r);
            } else {
                if (shell != null) {
                    polygons.add(GF.createPolygon(shell, holes.toArray(new LinearRing[0])));
                }
                shell = r;
                holes.clear();
            }
        }
        if (shell != null) {
            polygons.add(GF.createPolygon(shell, holes.toArray(new LinearRing[0])));
        }
        return GF.createMultiPolygon(polygons.toArray(new Polygon[0]));
    }

    private static void readDbf(File dbf, List<String> names, List<List<Object>> rows) throws IOException {
        ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(dbf.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        int records = b.getInt(4);
        int headerLen = b.getShort(8) & 0xffff;
        int recordLen = b.getShort(10) & 0xffff;
        List<Character> types = new ArrayList<>();
        List<Integer> lengths = new ArrayList<>();
        for (int at = 32; at + 32 <= headerLen && b.get(at) != 0x0D; at += 32) {
            names.add(text(b, at, 11));
            types.add((char) b.get(at + 11));
            lengths.add(b.get(at + 16) & 0xff);
        }
        for (int r = 0; r < records; r++) {
            int at = headerLen + r * recordLen + 1;
            List<Object> row = new ArrayList<>();
            for (int f = 0; f < names.size(); f++) {
                String value = text(b, at, lengths.get(f));
                at += lengths.get(f);
                char t = types.get(f);
                if (value.isEmpty()) {
                    row.add(null);
                } else if (t == 'N' || t == 'F') {
                    // The number type is chosen by whether the text has a dot, so "12" gives Long
                    // 12 and "12.0" gives Double 12.0; GeoTools goes by the field's declared
                    // decimal count.
                    row.add(value.contains(".") ? (Object) Double.valueOf(value) : (Object) Long.valueOf(value));
                } else if (t == 'L') {
                    row.add("YyTt".indexOf(value.charAt(0)) >= 0);
                } else {
                    // Date ('D') fields stay text here, while GeoTools turns them into
                    // java.util.Date values.
                    row.add(value);
                }
            }
            rows.add(row);
        }
    }

    private static String text(ByteBuffer b, int at, int len) {
        byte[] bytes = new byte[len];
        b.get(at, bytes);
        int end = 0;
        while (end < len && bytes[end] != 0) {
            end++;
        }
        return new String(bytes, 0, end, StandardCharsets.ISO_8859_1).trim();
    }

    // ---- writing ----

    private void write(List<Feature> features) throws IOException {
        SimpleFeatureType type = schema != null ? schema : (features.isEmpty() ? null : features.get(0).getType());
        int shapeType = shapeTypeOf(type == null ? null : type.getGeometryBinding(), features);
        List<byte[]> contents = new ArrayList<>();
        Envelope bounds = new Envelope();
        for (Feature f : features) {
            Geometry g = f.getDefaultGeometry();
            if (g != null) {
                bounds.expandToInclude(g.getEnvelopeInternal());
            }
            contents.add(shapeContent(g, shapeType));
        }
        int shpBytes = 100, shxBytes = 100 + 8 * contents.size();
        for (byte[] c : contents) {
            shpBytes += 8 + c.length;
        }
        ByteBuffer shpBuf = header(shpBytes, shapeType, bounds);
        ByteBuffer shxBuf = header(shxBytes, shapeType, bounds);
        int offset = 100;
        for (int i = 0; i < contents.size(); i++) {
            byte[] c = contents.get(i);
            shpBuf.order(ByteOrder.BIG_ENDIAN).putInt(i + 1).putInt(c.length / 2).put(c);
            shxBuf.order(ByteOrder.BIG_ENDIAN).putInt(offset / 2).putInt(c.length / 2);
            offset += 8 + c.length;
        }
        // Only .shp, .shx and .dbf are written, no .prj.
        Files.write(shp.toPath(), shpBuf.array());
        Files.write(sibling(".shx").toPath(), shxBuf.array());
        writeDbf(sibling(".dbf"), type == null ? List.of() : type.getAttributeNames(), features);
    }

    private static int shapeTypeOf(Class<? extends Geometry> binding, List<Feature> features) {
        Class<?> c = binding;
        if (c == null || c == Geometry.class) {
            c = features.stream().map(Feature::getDefaultGeometry).filter(g -> g != null)
                    .map(Object::getClass).findFirst().orElse(null);
        }
        if (c == null) {
            return NULL;
        }
        if (Point.class.isAssignableFrom(c)) {
            return POINT;
        }
        if (MultiPoint.class.isAssignableFrom(c)) {
            return MULTIPOINT;
        }
        if (Polygon.class.isAssignableFrom(c) || MultiPolygon.class.isAssignableFrom(c)) {
            return POLYGON;
        }
        return POLYLINE;
    }

    private static ByteBuffer header(int bytes, int shapeType, Envelope bounds) {
        ByteBuffer b = ByteBuffer.allocate(bytes);
        b.order(ByteOrder.BIG_ENDIAN).putInt(9994).position(24);
        b.putInt(bytes / 2);
        b.order(ByteOrder.LITTLE_ENDIAN).putInt(1000).putInt(shapeType);
        boolean empty = bounds.isNull();
        b.putDouble(empty ? 0 : bounds.getMinX()).putDouble(empty ? 0 : bounds.getMinY())
                .putDouble(empty ? 0 : bounds.getMaxX()).putDouble(empty ? 0 : bounds.getMaxY());
        b.position(100);
        return b;
    }

    private static byte[] shapeContent(Geometry g, int shapeType) {
        if (g == null || g.isEmpty()) {
            return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(NULL).array();
        }
        if (shapeType == POINT) {
            Coordinate c = g.getCoordinate();
            return ByteBuffer.allocate(20).order(ByteOrder.LITTLE_ENDIAN).putInt(POINT).putDouble(c.x).putDouble(c.y).array();
        }
        List<Coordinate[]> parts = new ArrayList<>();
        for (int i = 0; i < g.getNumGeometries(); i++) {
            Geometry part = g.getGeometryN(i);
            if (part instanceof Polygon) {
                Polygon p = (Polygon) part;
                parts.add(p.getExteriorRing().getCoordinates());
                for (int h = 0; h < p.getNumInteriorRing(); h++) {
                    parts.add(p.getInteriorRingN(h).getCoordinates());
                }
            } else {
                parts.add(part.getCoordinates());
            }
        }
        int numPoints = parts.stream().mapToInt(p -> p.length).sum();
        Envelope e = g.getEnvelopeInternal();
        boolean multipoint = shapeType == MULTIPOINT;
        ByteBuffer b = ByteBuffer.allocate(40 + (multipoint ? 0 : 4 + 4 * parts.size()) + 16 * numPoints)
                .order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(shapeType).putDouble(e.getMinX()).putDouble(e.getMinY()).putDouble(e.getMaxX()).putDouble(e.getMaxY());
        if (!multipoint) {
            b.putInt(parts.size());
        }
        b.putInt(numPoints);
        if (!multipoint) {
            int start = 0;
            for (Coordinate[] p : parts) {
                b.putInt(start);
                start += p.length;
            }
        }
        for (Coordinate[] p : parts) {
            for (Coordinate c : p) {
                b.putDouble(c.x).putDouble(c.y);
            }
        }
        return b.array();
    }

    private static void writeDbf(File dbf, List<String> names, List<Feature> features) throws IOException {
        int n = names.size();
        char[] types = new char[n];
        int[] lengths = new int[n];
        int[] decimals = new int[n];
        for (int f = 0; f < n; f++) {
            boolean numeric = true, integral = true, logical = true;
            int len = 1;
            for (Feature feature : features) {
                Object v = f < feature.getAttributes().size() ? feature.getAttributes().get(f) : null;
                if (v == null) {
                    continue;
                }
                numeric &= v instanceof Number;
                integral &= v instanceof Integer || v instanceof Long || v instanceof Short;
                logical &= v instanceof Boolean;
                len = Math.max(len, v.toString().length());
            }
            // Field types come from the values, since this SimpleFeatureType has no attribute
            // types, where GeoTools takes them from the schema's bindings; a column whose values
            // are all null becomes 'C' of length 1 here.
            types[f] = logical ? 'L' : numeric ? 'N' : 'C';
            lengths[f] = logical ? 1 : numeric ? 19 : Math.min(254, len);
            decimals[f] = numeric && !integral ? 8 : 0;
        }
        int headerLen = 32 + 32 * n + 1;
        int recordLen = 1;
        for (int l : lengths) {
            recordLen += l;
        }
        ByteBuffer b = ByteBuffer.allocate(headerLen + recordLen * features.size() + 1).order(ByteOrder.LITTLE_ENDIAN);
        b.put((byte) 3).put((byte) 126).put((byte) 1).put((byte) 1).putInt(features.size())
                .putShort((short) headerLen).putShort((short) recordLen).position(32);
        for (int f = 0; f < n; f++) {
            byte[] name = new byte[11];
            byte[] src = names.get(f).getBytes(StandardCharsets.ISO_8859_1);
            System.arraycopy(src, 0, name, 0, Math.min(10, src.length));
            b.put(name).put((byte) types[f]).putInt(0).put((byte) lengths[f]).put((byte) decimals[f]).put(new byte[14]);
        }
        b.put((byte) 0x0D);
        for (Feature feature : features) {
            b.put((byte) ' ');
            for (int f = 0; f < n; f++) {
                Object v = f < feature.getAttributes().size() ? feature.getAttributes().get(f) : null;
                String s;
                if (v == null) {
                    s = "";
                } else if (types[f] == 'L') {
                    s = ((Boolean) v) ? "T" : "F";
                } else if (types[f] == 'N' && decimals[f] > 0) {
                    s = String.format(java.util.Locale.ROOT, "%." + decimals[f] + "f", ((Number) v).doubleValue());
                } else {
                    s = v.toString();
                }
                if (s.length() > lengths[f]) {
                    s = s.substring(0, lengths[f]);
                }
                String padded = types[f] == 'C' ? String.format("%-" + lengths[f] + "s", s) : String.format("%" + lengths[f] + "s", s);
                b.put(padded.getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        b.put((byte) 0x1A);
        Files.write(dbf.toPath(), b.array());
    }
}
