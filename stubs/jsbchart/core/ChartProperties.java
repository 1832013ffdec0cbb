// Stand-in for the chart engine (jsbchart): a chart's layout properties (fonts, colours, dimensions, header, key), kept as given.
package jsbchart.core;

import java.util.Properties;

import java.awt.Font;
import java.util.Set;

import java.awt.Color;
import java.sql.SQLException;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;
import jsbchart.util.FieldCodec;
import model3.Lastval;
import model3.SBdb;
import util.AgeFormat;

public class ChartProperties {

    public enum ChartDatum {
        NONE, TOP, BASE;
    }

    public enum FontSize {
        SMALL(0.8f), MEDIUM(1f), LARGE(1.25f);

        private final float factor;

        FontSize(float factor) {
            this.factor = factor;
        }

        public float getFactor() {
            return factor;
        }
    }

    public enum FontSizeExtended {
        TINY(0.6f), SMALL(0.8f), MEDIUM(1f), LARGE(1.25f), HUGE(1.6f);

        private final float factor;

        FontSizeExtended(float factor) {
            this.factor = factor;
        }

        public float getFactor() {
            return factor;
        }
    }

    /** Lastval key of the user's last chart properties. */
    static final String LASTVAL_KEY = "CHTPROP";

    public String font = "SansSerif";
    /** Font size in mm. */
    public float fontSize = 3f;
    public Color foreground = Color.BLACK;
    public Color background = Color.WHITE;
    public Color gapHatchColour = Color.LIGHT_GRAY;
    public boolean greyscale;
    public float margin = 10f;
    public float panelHeaderHeight = 30f;
    public float panelCaptionHeight = 9f;
    public float panelExtCaptionHeight = 9f;
    public float panelSubHeaderHeight = 5f;
    public float blankPanel = 5f;
    public boolean blankPanelRelative;
    public boolean border;
    public boolean correctDepths;
    public boolean correctCuttings;
    public AgeFormat ageFormat = AgeFormat.MA;
    public int bgSchID;
    public int bgHier = 1;
    public float bgDensity = 0.3f;
    public boolean bgBlocks;
    public boolean bgPinchouts;
    public boolean drawEmptyPanels = true;
    public boolean drawDisconformities;
    public boolean drawDisconfDuration;
    public boolean drawCorrelationTicks;
    public boolean alignMaps;
    public boolean plotBlockCaptions = true;
    public float blockCapHeight = 10f;
    public boolean blockCapTop = true;
    public boolean blockCapAlignChart;
    public FontSize blockcapFontSize = FontSize.MEDIUM;
    public PanelWellHeader.WellNameDisplay blockCapWellNameDisplay = PanelWellHeader.WellNameDisplay.NORMAL;
    public ChartDatum chartDatum = ChartDatum.NONE;
    public int nVfreeze;
    /** Set by a view zoomed in far, so that images are drawn at full resolution. */
    public transient boolean requestHighResolution;
    public PanelWellHeader header;
    public PanelKey key;

    public ChartProperties() {
    }

    /** Properties read from text written by getProperties, with the background scheme. */
    public ChartProperties(String properties, int bgSchID) {
        FieldCodec.decode(this, properties);
        this.bgSchID = bgSchID;
        this.requestHighResolution = false;
    }

    /** The properties (without header and key) as text, for storing in the database. */
    public String getProperties() {
        return FieldCodec.encode(this);
    }

    public String getHeader() {
        return header == null ? null : header.toString();
    }

    /** This chart's header, or the given one when it has none, as text. */
    public String getHeader(PanelWellHeader fallback) {
        PanelWellHeader h = header != null ? header : fallback;
        return h == null ? null : h.toString();
    }

    public String getKey() {
        return key == null ? null : key.toString();
    }

    /** Stores these properties as the user's last chart properties, which new charts start from. */
    public void encode(SBdb sbdb) {
        if (sbdb == null) {
            return;
        }
        try {
            Lastval.putString(sbdb, LASTVAL_KEY, getProperties());
        } catch (SQLException e) {
            Logger.getLogger(ChartProperties.class.getName()).log(Level.WARNING, "Chart properties not stored", e);
        }
    }

    public float getFontSize() {
        return fontSize;
    }

    public float getPanelHeaderHeight() {
        return panelHeaderHeight;
    }

    public void setPanelHeaderHeight(float h) {
        panelHeaderHeight = h;
    }

    public ChartDatum getChartDatum() {
        return chartDatum;
    }

    public void setChartDatum(ChartDatum d) {
        chartDatum = d;
    }

    public int getnVfreeze() {
        return nVfreeze;
    }

    public boolean isDrawCorrelationTicks() {
        return drawCorrelationTicks;
    }

    private static boolean differs(Object a, Object b) {
        return !Objects.equals(a, b);
    }

    public boolean setFont(String f) {
        boolean c = differs(font, f);
        font = f;
        return c;
    }

    public boolean setFontSize(float points) {
        float mm = points * 0.3527f;
        boolean c = fontSize != mm;
        fontSize = mm;
        return c;
    }

    public boolean setMargin(float m) {
        boolean c = margin != m;
        margin = m;
        return c;
    }

    public boolean setPanelCaptionHeight(float h) {
        boolean c = panelCaptionHeight != h;
        panelCaptionHeight = h;
        return c;
    }

    public boolean setPanelExtCaptionHeight(float h) {
        boolean c = panelExtCaptionHeight != h;
        panelExtCaptionHeight = h;
        return c;
    }

    public boolean setPanelSubHeaderHeight(float h) {
        boolean c = panelSubHeaderHeight != h;
        panelSubHeaderHeight = h;
        return c;
    }

    public boolean setCorrections(boolean depths, boolean cuttings) {
        boolean c = correctDepths != depths || correctCuttings != cuttings;
        correctDepths = depths;
        correctCuttings = cuttings;
        return c;
    }

    public boolean setAgeFormat(AgeFormat f) {
        boolean c = ageFormat != f;
        ageFormat = f;
        return c;
    }

    public boolean setForeground(Color col) {
        boolean c = differs(foreground, col);
        foreground = col;
        return c;
    }

    public boolean setBackground(Color col) {
        boolean c = differs(background, col);
        background = col;
        return c;
    }

    public boolean setGapHatchColour(Color col) {
        boolean c = differs(gapHatchColour, col);
        gapHatchColour = col;
        return c;
    }

    public boolean setGreyscale(boolean g) {
        boolean c = greyscale != g;
        greyscale = g;
        return c;
    }

    public boolean setBlankPanel(float width, boolean relative) {
        boolean c = blankPanel != width || blankPanelRelative != relative;
        blankPanel = width;
        blankPanelRelative = relative;
        return c;
    }

    public boolean setSchID(int schID) {
        boolean c = bgSchID != schID;
        bgSchID = schID;
        return c;
    }

    public boolean setHier(int hier) {
        boolean c = bgHier != hier;
        bgHier = hier;
        return c;
    }

    public boolean setbgDensity(float d) {
        boolean c = bgDensity != d;
        bgDensity = d;
        return c;
    }

    public boolean setbgBlocks(boolean b) {
        boolean c = bgBlocks != b;
        bgBlocks = b;
        return c;
    }

    public boolean setbgPinchouts(boolean b) {
        boolean c = bgPinchouts != b;
        bgPinchouts = b;
        return c;
    }

    public boolean setDrawEmptyPanels(boolean b) {
        boolean c = drawEmptyPanels != b;
        drawEmptyPanels = b;
        return c;
    }

    public boolean setDrawDisconfs(boolean b) {
        boolean c = drawDisconformities != b;
        drawDisconformities = b;
        return c;
    }

    public boolean setDrawDisconfDuration(boolean b) {
        boolean c = drawDisconfDuration != b;
        drawDisconfDuration = b;
        return c;
    }

    public boolean setBorder(boolean b) {
        boolean c = border != b;
        border = b;
        return c;
    }

    public boolean setDrawCorrelationTicks(boolean b) {
        boolean c = drawCorrelationTicks != b;
        drawCorrelationTicks = b;
        return c;
    }

    public boolean setMapAlign(boolean b) {
        boolean c = alignMaps != b;
        alignMaps = b;
        return c;
    }

    public boolean setNvFreeze(Integer n) {
        int v = n == null ? 0 : n;
        boolean c = nVfreeze != v;
        nVfreeze = v;
        return c;
    }

    public boolean setBlockCap(boolean plot, float height, boolean top, boolean alignChart, FontSize size) {
        boolean c = plotBlockCaptions != plot || blockCapHeight != height || blockCapTop != top
                || blockCapAlignChart != alignChart || blockcapFontSize != size;
        plotBlockCaptions = plot;
        blockCapHeight = height;
        blockCapTop = top;
        blockCapAlignChart = alignChart;
        blockcapFontSize = size;
        return c;
    }

    public boolean setBlockCapWellNameDisplay(PanelWellHeader.WellNameDisplay d) {
        boolean c = blockCapWellNameDisplay != d;
        blockCapWellNameDisplay = d;
        return c;
    }

}
