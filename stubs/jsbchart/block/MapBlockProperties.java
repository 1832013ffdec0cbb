// Stand-in for the chart engine (jsbchart): a map block's projection, size, extent, symbols and legend, kept as given.
package jsbchart.block;

import java.util.Arrays;
import jsbchart.graphics.map.CrsCode;
import model3.IGDScheme;
import model3.LithostratUnit;

public class MapBlockProperties implements IBlockProperties {

    public enum DataRangeStyle {
        BOUNDARIES, FILL;
    }

    public enum LegendOrientation {
        NONE, HORIZONTAL, VERTICAL;
    }

    CrsCode crsCode = CrsCode.WGS84;
    /** Width and height of the map in mm. */
    long width = 150;
    long height = 150;
    /** Longitude min, max, latitude min, max. */
    final Double[] mapExtent = new Double[4];
    Float symbolSize = 2f;
    boolean fillLegend;
    LegendOrientation legendOrientation = LegendOrientation.NONE;
    Boolean showScale = Boolean.TRUE;
    Boolean scaleSymbolWithIntervalThickness = Boolean.FALSE;
    boolean deriveChronoAge;
    boolean excludeWellsOutsideDataRange;
    DataRangeStyle dataRangeStyle = DataRangeStyle.BOUNDARIES;
    final float[] dataScaleLimits = {0f, 0f};
    IGDScheme lithostratScheme;
    LithostratUnit upperLithostratUnit;
    LithostratUnit lowerLithostratUnit;
    BlockProperties.ScaleType labelScaleType = BlockProperties.ScaleType.MD;

    public MapBlockProperties() {
    }

    /** Reads properties written by getProperties. */
    public MapBlockProperties(String s) {
        if (s == null) {
            return;
        }
        for (String kv : s.split(";")) {
            int eq = kv.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String k = kv.substring(0, eq);
            String v = kv.substring(eq + 1);
            try {
                switch (k) {
                    case "crs" -> crsCode = CrsCode.valueOf(v);
                    case "w" -> width = Long.parseLong(v);
                    case "h" -> height = Long.parseLong(v);
                    case "ext" -> {
                        String[] f = v.split(",");
                        for (int i = 0; i < 4 && i < f.length; i++) {
                            mapExtent[i] = "null".equals(f[i]) ? null : Double.valueOf(f[i]);
                        }
                    }
                    case "sym" -> symbolSize = Float.valueOf(v);
                    case "fillLegend" -> fillLegend = Boolean.parseBoolean(v);
                    case "legend" -> legendOrientation = LegendOrientation.valueOf(v);
                    case "scale" -> showScale = Boolean.valueOf(v);
                    case "symThick" -> scaleSymbolWithIntervalThickness = Boolean.valueOf(v);
                    case "chrono" -> deriveChronoAge = Boolean.parseBoolean(v);
                    case "exclude" -> excludeWellsOutsideDataRange = Boolean.parseBoolean(v);
                    case "range" -> dataRangeStyle = DataRangeStyle.valueOf(v);
                    case "min" -> dataScaleLimits[0] = Float.parseFloat(v);
                    case "max" -> dataScaleLimits[1] = Float.parseFloat(v);
                    case "label" -> labelScaleType = BlockProperties.ScaleType.valueOf(v);
                    default -> {
                    }
                }
            } catch (IllegalArgumentException e) {
                // an unreadable value keeps its default
            }
        }
    }

    @Override
    public String getProperties() {
        return "crs=" + crsCode + ";w=" + width + ";h=" + height + ";ext=" + mapExtent[0] + "," + mapExtent[1] + ","
                + mapExtent[2] + "," + mapExtent[3] + ";sym=" + symbolSize + ";fillLegend=" + fillLegend
                + ";legend=" + legendOrientation + ";scale=" + showScale + ";symThick=" + scaleSymbolWithIntervalThickness
                + ";chrono=" + deriveChronoAge + ";exclude=" + excludeWellsOutsideDataRange + ";range=" + dataRangeStyle
                + ";min=" + dataScaleLimits[0] + ";max=" + dataScaleLimits[1] + ";label=" + labelScaleType;
    }

    public CrsCode getCrsCode() {
        return crsCode;
    }

    public void setCrsCode(CrsCode crsCode) {
        this.crsCode = crsCode;
    }

    /** Width (true) or height of the map in mm. */
    public long getDimension(boolean isWidth) {
        return isWidth ? width : height;
    }

    public void setWidth(float width) {
        this.width = Math.round(width);
    }

    public void setHeight(float height) {
        this.height = Math.round(height);
    }

    /** Map extent: 0 longitude min, 1 longitude max, 2 latitude min, 3 latitude max; null when automatic. */
    public Double getMapExtent(int index) {
        return mapExtent[index];
    }

    public void setLongMin(Double v) {
        mapExtent[0] = v;
    }

    public void setLongMax(Double v) {
        mapExtent[1] = v;
    }

    public void setLatMin(Double v) {
        mapExtent[2] = v;
    }

    public void setLatMax(Double v) {
        mapExtent[3] = v;
    }

    public Float getSymbolSize() {
        return symbolSize;
    }

    public boolean fillLegend() {
        return fillLegend;
    }

    public LegendOrientation getLegendOrientation() {
        return legendOrientation;
    }

    public void setLegendOrientation(LegendOrientation o) {
        legendOrientation = o;
    }

    public Boolean getShowScale() {
        return showScale;
    }

    public Boolean getScaleSymbolWithIntervalThickness() {
        return scaleSymbolWithIntervalThickness;
    }

    public boolean isDeriveChronoAge() {
        return deriveChronoAge;
    }

    public boolean isExcludeWellsOutsideDataRange() {
        return excludeWellsOutsideDataRange;
    }

    public DataRangeStyle getDataRangeStyle() {
        return dataRangeStyle;
    }

    public void setDataRangeStyle(DataRangeStyle s) {
        dataRangeStyle = s;
    }

    public float getScaleLimit(ScaleLimitType type) {
        return dataScaleLimits[type == ScaleLimitType.MIN ? 0 : 1];
    }

    public IGDScheme getLithostratScheme() {
        return lithostratScheme;
    }

    public LithostratUnit getUpperLithostratUnit() {
        return upperLithostratUnit;
    }

    public LithostratUnit getLowerLithostratUnit() {
        return lowerLithostratUnit;
    }

    @Override
    public BlockProperties.ScaleType getLabelScaleType() {
        return labelScaleType;
    }

    @Override
    public void setLabelScaleType(BlockProperties.ScaleType type) {
        labelScaleType = type;
    }

    /** A map is drawn for one depth scale: its scale type is its label scale type. */
    @Override
    public BlockProperties.ScaleType getScaleType() {
        return labelScaleType;
    }

    @Override
    public boolean setScaleType(BlockProperties.ScaleType type) {
        boolean c = labelScaleType != type;
        labelScaleType = type;
        return c;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MapBlockProperties p && p.getProperties().equals(getProperties())
                && Arrays.equals(p.mapExtent, mapExtent);
    }

    @Override
    public int hashCode() {
        return getProperties().hashCode();
    }
}
