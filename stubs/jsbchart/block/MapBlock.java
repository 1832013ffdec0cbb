// Stand-in for the chart engine (jsbchart): a map block of layers over the wells' locations; keeps its properties and layers and paints a plain frame with its layers over it (shape layers as outlines).
package jsbchart.block;

import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import jsbchart.core.BlockTemplate;
import jsbchart.core.ChartProperties;
import jsbchart.listener.ChartEvent;
import jsbchart.listener.ChartUpdate;
import jsbchart.graphics.SBGraphics;
import jsbchart.graphics.map.CrsCode;
import jsbchart.panel.ChartPanel;
import jsbchart.panel.spatial.LayerShape;
import jsbchart.panel.spatial.LayerWellLocationWithSelection;
import jsbchart.panel.spatial.SBLayer;
import model3.IGDScheme;
import model3.LithostratUnit;
import model3.SBdb;
import model3.Well;
import org.geotools.geometry.jts.ReferencedEnvelope;
import org.locationtech.jts.geom.Coordinate;

public class MapBlock extends ChartBlockBase<SBLayer, MapBlockProperties> {

    private MapBlockProperties prop;
    private Supplier<List<Well>> chartWellsSupplier;
    private final List<Well> selectedWells = new ArrayList<>();
    private boolean wellDataPreload = true;
    private BlockProperties.ScaleType scaleType = BlockProperties.ScaleType.MD;
    private Point2D.Float panStart;

    public MapBlock(SBdb sbdb, BlockTemplate template, MapBlockProperties prop) {
        super(sbdb);
        this.template = template;
        this.prop = prop != null ? prop : template != null ? new MapBlockProperties(template.getProperties()) : new MapBlockProperties();
    }

    @Override
    public BlockType getBlockType() {
        return BlockType.MAP;
    }

    @Override
    public String getProperties() {
        return prop.getProperties();
    }

    @Override
    public MapBlockProperties getProp() {
        return prop;
    }

    public List<SBLayer> getLayers() {
        List<SBLayer> l = new ArrayList<>();
        for (ChartPanel p : members) {
            if (p instanceof SBLayer layer) {
                l.add(layer);
            }
        }
        return l;
    }

    public void addLocationWithSelectionPanel(LayerWellLocationWithSelection layer) {
        addMember(layer);
    }

    public void clearCachedLayers() {
        notifyListeners();
    }

    /** Removes the data layers, keeping the well location layers and the shape (background) layers. */
    public void clearDataLayers() {
        members.removeIf(p -> !(p instanceof LayerWellLocationWithSelection || p instanceof LayerShape));
        notifyListeners();
    }

    public void disableWellDataPreload() {
        wellDataPreload = false;
    }

    public boolean isWellDataPreload() {
        return wellDataPreload;
    }

    public void dispose() {
        members.clear();
        selectedWells.clear();
    }

    public void setChartWellsSupplier(Supplier<List<Well>> supplier) {
        this.chartWellsSupplier = supplier;
    }

    /** The wells the map shows: the chart's wells when a supplier is set, else the block's well. */
    public List<Well> getWells() {
        if (chartWellsSupplier != null) {
            return chartWellsSupplier.get();
        }
        List<Well> l = new ArrayList<>();
        if (well != null) {
            l.add(well);
        }
        return l;
    }

    public void setSelectedWells(List<Well> wells) {
        selectedWells.clear();
        if (wells != null) {
            selectedWells.addAll(wells);
        }
        notifyListeners();
    }

    public List<Well> getSelectedWells() {
        return selectedWells;
    }

    public boolean isSingleWellSet() {
        return well != null;
    }

    public void setData(ChartProperties cp) {
        notifyListeners();
    }

    /** Brings the map up to date after a change; the placeholder only repaints. */
    public void setData(ChartEvent event, ChartUpdate update) {
        notifyListeners();
    }

    public void setMapViewport() {
        notifyListeners();
    }

    public void setPropCrs(CrsCode crs) {
        prop.crsCode = crs;
        notifyListeners();
    }

    public void setPropDataRangeExclude(boolean exclude) {
        prop.excludeWellsOutsideDataRange = exclude;
        notifyListeners();
    }

    public void setPropDataRangeStyle(MapBlockProperties.DataRangeStyle style) {
        prop.dataRangeStyle = style;
        notifyListeners();
    }

    public void setPropDataScaleLimit(IBlockProperties.ScaleLimitType type, float value) {
        prop.dataScaleLimits[type == IBlockProperties.ScaleLimitType.MIN ? 0 : 1] = value;
        notifyListeners();
    }

    public void setPropDimension(boolean isWidth, Number mm) {
        if (isWidth) {
            prop.width = Math.round(mm.floatValue());
        } else {
            prop.height = Math.round(mm.floatValue());
        }
        notifyListeners();
    }

    public void setPropFillLegend(boolean fill) {
        prop.fillLegend = fill;
        notifyListeners();
    }

    public void setPropLegendOrientation(MapBlockProperties.LegendOrientation o) {
        prop.legendOrientation = o;
        notifyListeners();
    }

    public void setPropLithostratScheme(IGDScheme scheme) {
        prop.lithostratScheme = scheme;
        notifyListeners();
    }

    public void setPropUpperLithostratUnit(LithostratUnit unit) {
        prop.upperLithostratUnit = unit;
        notifyListeners();
    }

    public void setPropLowerLithostratUnit(LithostratUnit unit) {
        prop.lowerLithostratUnit = unit;
        notifyListeners();
    }

    public void setPropMapExtent(int index, Double value) {
        prop.mapExtent[index] = value;
        notifyListeners();
    }

    public void setPropSymbolSize(Float size) {
        prop.symbolSize = size;
        notifyListeners();
    }

    public void setShowChartScale(Boolean show) {
        prop.showScale = show;
        notifyListeners();
    }

    public void setChartScaleByIntervalThickness(Boolean b) {
        prop.scaleSymbolWithIntervalThickness = b;
        notifyListeners();
    }

    public void setDeriveChronoAge(boolean b) {
        prop.deriveChronoAge = b;
        notifyListeners();
    }

    @Override
    public void setScaleType(BlockProperties.ScaleType scaleType) {
        this.scaleType = scaleType;
        prop.labelScaleType = scaleType;
        notifyListeners();
    }

    public BlockProperties.ScaleType getScaleType() {
        return scaleType;
    }

    private double[] extent() {
        double[] e = {-180, 180, -90, 90};
        for (int i = 0; i < 4; i++) {
            if (prop.mapExtent[i] != null) {
                e[i] = prop.mapExtent[i];
            }
        }
        return e;
    }

    /** Longitude/latitude to mm on the page, for the map area whose top left corner is at x, y. */
    public AffineTransform getWorldToMMTransform(float x, float y) {
        double[] e = extent();
        AffineTransform t = AffineTransform.getTranslateInstance(x, y);
        t.scale(prop.width / (e[1] - e[0]), -prop.height / (e[3] - e[2]));
        t.translate(-e[0], -e[3]);
        return t;
    }

    /** Paints the map's frame and its layers one over the other, each over the whole map area. */
    @Override
    public void draw(SBGraphics g, ChartProperties cp, float x, float y) {
        float top = y + cp.getPanelHeaderHeight();
        g.setColor(cp.foreground != null ? cp.foreground : Color.BLACK);
        g.setStroke(0.3f);
        g.drawRect(x, top, getMMwidth(), getMMheight());
        for (SBLayer layer : getLayers()) {
            layer.draw(g, cp, x, top, getMMheight());
        }
    }

    /** Position in mm inside the block of a longitude and latitude (plain equirectangular placement). */
    public Point2D.Float getMMPositionFromLonLat(float lon, float lat) {
        double[] e = extent();
        float x = (float) ((lon - e[0]) / (e[1] - e[0]) * prop.width);
        float y = (float) ((e[3] - lat) / (e[3] - e[2]) * prop.height);
        return new Point2D.Float(x, y);
    }

    public Point2D.Float getMMPositionFromLatLon(Coordinate c) {
        return getMMPositionFromLonLat((float) c.x, (float) c.y);
    }

    private void setExtent(double lonMin, double lonMax, double latMin, double latMax) {
        prop.mapExtent[0] = lonMin;
        prop.mapExtent[1] = lonMax;
        prop.mapExtent[2] = latMin;
        prop.mapExtent[3] = latMax;
        notifyListeners();
    }

    /** Shows the given area (longitude as x, latitude as y). */
    public void setMapExtent(ReferencedEnvelope env) {
        setExtent(env.getMinX(), env.getMaxX(), env.getMinY(), env.getMaxY());
    }

    public void panOrResizeMapStart(Point2D.Float p) {
        panStart = p;
    }

    public void panOrResizeMapEnd() {
        panStart = null;
    }

    /** Moves the map by a distance in mm. */
    public void panMap(Point2D.Float from, Point2D.Float to) {
        double[] e = extent();
        double dLon = (to.x - from.x) / prop.width * (e[1] - e[0]);
        double dLat = (to.y - from.y) / prop.height * (e[3] - e[2]);
        setExtent(e[0] - dLon, e[1] - dLon, e[2] + dLat, e[3] + dLat);
    }

    private void zoomAt(Point2D.Float p, double factor) {
        double[] e = extent();
        double lon = e[0] + p.x / prop.width * (e[1] - e[0]);
        double lat = e[3] - p.y / prop.height * (e[3] - e[2]);
        setExtent(lon - (lon - e[0]) * factor, lon + (e[1] - lon) * factor, lat - (lat - e[2]) * factor, lat + (e[3] - lat) * factor);
    }

    public void zoomInAt(Point2D.Float p, Rectangle2D.Float bounds) {
        zoomAt(p, 0.5);
    }

    public void zoomOutAt(Point2D.Float p, Rectangle2D.Float bounds) {
        zoomAt(p, 2.0);
    }

    /** Zooms to a rectangle given in mm inside the block's bounds. */
    public void zoomToRect(Rectangle2D.Float rect, Rectangle2D.Float bounds) {
        float ox = bounds == null ? 0f : bounds.x;
        float oy = bounds == null ? 0f : bounds.y;
        zoomToRect(new Point2D.Float(rect.x - ox, rect.y - oy), new Point2D.Float(rect.x - ox + rect.width, rect.y - oy + rect.height));
    }

    /** Zooms to the rectangle between two points given in mm. */
    public void zoomToRect(Point2D.Float a, Point2D.Float b) {
        double[] e = extent();
        double lon1 = e[0] + Math.min(a.x, b.x) / prop.width * (e[1] - e[0]);
        double lon2 = e[0] + Math.max(a.x, b.x) / prop.width * (e[1] - e[0]);
        double lat1 = e[3] - Math.max(a.y, b.y) / prop.height * (e[3] - e[2]);
        double lat2 = e[3] - Math.min(a.y, b.y) / prop.height * (e[3] - e[2]);
        setExtent(lon1, lon2, lat1, lat2);
    }

    @Override
    public float getMMwidth() {
        return prop.width;
    }

    @Override
    public float getMMheight() {
        return prop.height;
    }
}
