// Stand-in for the chart engine (jsbchart): a chart of blocks side by side, with properties, correlations, tags and listeners; paints a plain placeholder of its blocks and panels.
package jsbchart.core;

import model3.Well;
import util.SBException;
import java.sql.SQLException;
import java.awt.geom.Rectangle2D;
import jsbchart.block.BlockProperties;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import jsbchart.block.BlockType;
import jsbchart.block.ChartBlock;
import jsbchart.block.ChartBlockBase;
import jsbchart.block.LocationBlock;
import jsbchart.block.SchemeBlock;
import jsbchart.block.WellBlock;
import jsbchart.correlation.Correlation;
import jsbchart.correlation.CorrelationLine;
import jsbchart.graphics.SBGraphics;
import jsbchart.listener.ChartEvent;
import jsbchart.panel.ChartPanel;
import jsbchart.tag.ChartTag;
import model3.IGDScheme;
import model3.SBdb;

public class Chart {


    public enum Mode {
        NORMAL, HEADER_ONLY, NO_HEADER, FULL, DIALOG;
    }

    /** Told when the chart changed and should be repainted. */
    public interface Listener {
        void chartChanged();
    }

    private ChartTemplate template;
    private ChartProperties properties = new ChartProperties();
    private final List<ChartBlockBase<?, ?>> blocks = new ArrayList<>();
    private final List<Correlation> correlations = new ArrayList<>();
    private final List<ChartTag> tags = new ArrayList<>();
    private final List<Listener> listeners = new ArrayList<>();
    private TemplatedBlockListener templatedBlockListener;
    private ChartBlockBase<?, ?> selectedBlock;
    private Correlation datumCorrelation;
    private CorrelationLine[] datumLines;
    private Point2D.Float textHighlightPoint;
    private float mmWidth;
    private float mmHeight;

    public Chart() {
    }

    public Chart(ChartTemplate template, ChartProperties properties) {
        this.template = template;
        if (properties != null) {
            this.properties = properties;
        }
    }

    public ChartTemplate getTemplate() {
        return template;
    }

    public void setTemplate(ChartTemplate template) {
        this.template = template;
    }

    public ChartProperties getProperties() {
        return properties;
    }

    public void setProperties(ChartProperties properties) {
        this.properties = properties;
        calcChartSize();
        notifyListeners();
    }

    /** The blocks, typed. */
    public List<ChartBlockBase<?, ?>> getBlockList() {
        return blocks;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public List<ChartBlockBase> getBlocks() {
        return (List) blocks;
    }

    public List<ChartBlock> getChartBlocks() {
        List<ChartBlock> l = new ArrayList<>();
        for (ChartBlockBase<?, ?> b : blocks) {
            if (b instanceof ChartBlock cb) {
                l.add(cb);
            }
        }
        return l;
    }

    /** The first block, for charts made from one block template. */
    public ChartBlockBase<?, ?> getBlockSingle() {
        return blocks.isEmpty() ? null : blocks.get(0);
    }

    public ChartBlock getChartBlockSingle() {
        return (ChartBlock) getBlockSingle();
    }

    private <T> T firstOf(Class<T> c) {
        for (ChartBlockBase<?, ?> b : blocks) {
            if (c.isInstance(b)) {
                return c.cast(b);
            }
        }
        return null;
    }

    public WellBlock getWellBlock() {
        return firstOf(WellBlock.class);
    }

    public SchemeBlock getSchemeBlock() {
        return firstOf(SchemeBlock.class);
    }

    public LocationBlock getLocationBlock() {
        return firstOf(LocationBlock.class);
    }

    public int getnBlocks(BlockType type) {
        int n = 0;
        for (ChartBlockBase<?, ?> b : blocks) {
            if (b.getBlockType() == type) {
                n++;
            }
        }
        return n;
    }

    public void addBlock(ChartBlockBase<?, ?> block) {
        blocks.add(block);
        block.setChart(this);
        calcChartSize();
        notifyListeners();
    }

    public void removeBlock(ChartBlockBase<?, ?> block) {
        blocks.remove(block);
        if (selectedBlock == block) {
            selectedBlock = null;
        }
        calcChartSize();
        notifyListeners();
    }

    public Optional<ChartBlockBase<?, ?>> getSelectedBlock() {
        return Optional.ofNullable(selectedBlock);
    }

    public void setSelectedBlock(ChartBlockBase<?, ?> block) {
        if (selectedBlock != null) {
            selectedBlock.setSelected(false);
        }
        selectedBlock = block;
        if (block != null) {
            block.setSelected(true);
        }
        notifyListeners();
    }

    /** Moves the selected block one place left (true) or right. */
    public void moveSelectedBlock(boolean left) {
        int i = blocks.indexOf(selectedBlock);
        int j = left ? i - 1 : i + 1;
        if (i < 0 || j < 0 || j >= blocks.size()) {
            return;
        }
        blocks.remove(i);
        blocks.add(j, selectedBlock);
        notifyListeners();
    }

    public List<Correlation> getCorrelations() {
        return correlations;
    }

    public void addCorrelation(Correlation c) {
        if (!correlations.contains(c)) {
            correlations.add(c);
        }
        notifyListeners();
    }

    public boolean hasCorrelation(Correlation c) {
        return correlations.contains(c);
    }

    public void removeCorrelation(Correlation c) {
        correlations.remove(c);
        if (datumCorrelation == c) {
            datumCorrelation = null;
            datumLines = null;
        }
        notifyListeners();
    }

    /** Hangs the chart on the given lines of a correlation (null clears the datum). */
    public void setDatum(Correlation c, CorrelationLine[] lines) {
        if (datumLines != null) {
            for (CorrelationLine l : datumLines) {
                if (l != null) {
                    l.setDatum(false);
                }
            }
        }
        if (lines != null) {
            for (CorrelationLine l : lines) {
                if (l != null) {
                    l.setDatum(true);
                }
            }
        }
        datumCorrelation = lines == null || lines.length == 0 ? null : c;
        datumLines = lines;
        notifyListeners();
    }

    public Correlation getCorrelationWithDatum() {
        return datumCorrelation;
    }

    public CorrelationLine[] getDatumLines() {
        return datumLines;
    }

    public List<ChartTag> getTags() {
        return tags;
    }

    public void addTag(ChartTag tag) {
        tags.add(tag);
        notifyListeners();
    }

    public void removeTag(ChartTag tag) {
        tags.remove(tag);
        notifyListeners();
    }

    /** The topmost tag containing a point in mm, or null. */
    public ChartTag getTag(Point2D.Float p) {
        for (int i = tags.size() - 1; i >= 0; i--) {
            if (tags.get(i).contains(p)) {
                return tags.get(i);
            }
        }
        return null;
    }

    /** The tag at a point, else the block there, else null. */
    public Object getTagOrBlock(Point2D.Float p) {
        ChartTag t = getTag(p);
        return t != null ? t : getBlock(p, Mode.NORMAL, Mode.NORMAL);
    }

    public void clearSelectedTags() {
        for (ChartTag t : tags) {
            t.setSelected(false);
        }
        notifyListeners();
    }

    public void setTextHighlightPoint(Point2D.Float p) {
        textHighlightPoint = p;
        notifyListeners();
    }

    public void addListener(Listener l) {
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public void deleteListener(Listener l) {
        listeners.remove(l);
    }

    public void notifyListeners() {
        for (Listener l : new ArrayList<>(listeners)) {
            l.chartChanged();
        }
    }

    public void onChartEvent(ChartEvent e) {
        calcChartSize();
        notifyListeners();
    }

    public void putTemplatedBlockListener(TemplatedBlockListener l) {
        templatedBlockListener = l;
    }

    public TemplatedBlockListener getTemplatedBlockListener() {
        return templatedBlockListener;
    }

    /** Loads the blocks' data; the stand-in only lays the chart out again. */
    public void setData() throws SQLException, SBException, IOException {
        calcChartSize();
        notifyListeners();
    }

    public void setData(Correlation c) throws SQLException, SBException, IOException {
        addCorrelation(c);
        setData();
    }

    /** A well was deleted: its blocks leave the chart. */
    public void wellDeleted(int wellID) {
        blocks.removeIf(b -> b.getWell() != null && b.getWell().getWellID() == wellID);
        calcChartSize();
        notifyListeners();
    }

    public void terminate() {
        listeners.clear();
        templatedBlockListener = null;
    }

    public void doLayout() {
        calcChartSize();
    }

    public float getHeaderHeight() {
        float h = properties.plotBlockCaptions ? properties.blockCapHeight : 0f;
        if (properties.header != null) {
            h += properties.header.height;
        }
        return h + properties.getPanelHeaderHeight();
    }

    public float getRowHeaderWidth() {
        return 0f;
    }

    /** Works out the chart's size from its blocks; true when it changed. */
    public boolean calcChartSize() {
        float w = 0f;
        float h = 0f;
        for (ChartBlockBase<?, ?> b : blocks) {
            w += b.getMMwidth() + properties.blankPanel;
            h = Math.max(h, b.getMMheight());
        }
        w += 2 * properties.margin;
        h += 2 * properties.margin + getHeaderHeight();
        if (properties.key != null) {
            h += properties.key.height;
        }
        boolean changed = w != mmWidth || h != mmHeight;
        mmWidth = w;
        mmHeight = h;
        return changed;
    }

    public float getMMwidth() {
        if (mmWidth == 0f) {
            calcChartSize();
        }
        return mmWidth;
    }

    public float getMMheight() {
        if (mmHeight == 0f) {
            calcChartSize();
        }
        return mmHeight;
    }

    public float getMMwidth(Mode mode) {
        return getMMwidth();
    }

    public float getMMheight(Mode mode) {
        return mode == Mode.HEADER_ONLY ? properties.margin + getHeaderHeight() : getMMheight();
    }

    private float blockX(ChartBlockBase<?, ?> target) {
        float x = properties.margin;
        for (ChartBlockBase<?, ?> b : blocks) {
            if (b == target) {
                return x;
            }
            x += b.getMMwidth() + properties.blankPanel;
        }
        return -1f;
    }

    private float blockTop() {
        float y = properties.margin;
        if (properties.header != null) {
            y += properties.header.height;
        }
        if (properties.plotBlockCaptions) {
            y += properties.blockCapHeight;
        }
        return y;
    }

    /** The block at a point in mm, or null. */
    public ChartBlockBase<?, ?> getBlock(Point2D.Float p, Mode hMode, Mode vMode) {
        for (ChartBlockBase<?, ?> b : blocks) {
            float x = blockX(b);
            if (p.x >= x && p.x < x + b.getMMwidth()) {
                return b;
            }
        }
        return null;
    }

    /** Where a block is drawn, in mm. */
    public java.awt.geom.Rectangle2D.Float getBlockBounds(ChartBlockBase<?, ?> block) {
        return new java.awt.geom.Rectangle2D.Float(blockX(block), blockTop(), block.getMMwidth(),
                properties.getPanelHeaderHeight() + block.getMMheight());
    }

    /** Origin in mm of a panel's data area. */
    public Point2D.Float getMmPanelOrigin(ChartPanel panel, Mode hMode, Mode vMode, float x) {
        ChartBlockBase<?, ?> b = panel.getBlock();
        float px = blockX(b);
        for (ChartPanel p : b.getMembers()) {
            if (p == panel) {
                break;
            }
            px += p.getMMwidth();
        }
        return new Point2D.Float(px, blockTop() + properties.getPanelHeaderHeight());
    }

    /** A point given inside a panel, in chart mm. */
    public Point2D.Float getMmPoint(Point2D.Float inPanel, ChartPanel panel, Mode hMode, Mode vMode, float x) {
        Point2D.Float o = getMmPanelOrigin(panel, hMode, vMode, x);
        return new Point2D.Float(o.x + inPanel.x, o.y + inPanel.y);
    }

    public ChartPanel getPanel(Point2D.Float p, Mode hMode, Mode vMode) {
        return getPanel(p, hMode, vMode, null, null);
    }

    public ChartPanel getPanel(Point2D.Float p, Mode hMode, Mode vMode, Point2D.Float pInPanel) {
        return getPanel(p, hMode, vMode, pInPanel, null);
    }

    /** The panel at a point in mm; fills in the point inside the panel and the panel's origin when given. */
    public ChartPanel getPanel(Point2D.Float p, Mode hMode, Mode vMode, Point2D.Float pInPanel, Point2D.Float panelOrigin) {
        ChartBlockBase<?, ?> b = getBlock(p, hMode, vMode);
        if (b == null) {
            return null;
        }
        float px = blockX(b);
        for (ChartPanel panel : b.getMembers()) {
            if (p.x >= px && p.x < px + panel.getMMwidth()) {
                Point2D.Float o = new Point2D.Float(px, blockTop() + properties.getPanelHeaderHeight());
                if (pInPanel != null) {
                    pInPanel.setLocation(p.x - o.x, p.y - o.y);
                }
                if (panelOrigin != null) {
                    panelOrigin.setLocation(o);
                }
                return panel;
            }
            px += panel.getMMwidth();
        }
        return null;
    }

    /** The data object at a point; the placeholder holds no data objects, so only tags are found. */
    public Object getObject(Point2D.Float p, float zoom, Mode hMode, Mode vMode) {
        return getTag(p);
    }

    public String getTooltip(Point2D p, float zoom, Mode hMode, Mode vMode) {
        ChartPanel panel = getPanel(new Point2D.Float((float) p.getX(), (float) p.getY()), hMode, vMode);
        return panel == null ? null : panel.getCaption();
    }

    /** The schemes shown in the chart's panels (by the scheme IDs of their occurrences). */
    public HashSet<IGDScheme> getIGDSchemes(int igdType, int interpID, boolean all, SBdb sbdb) {
        HashSet<IGDScheme> set = new HashSet<>();
        if (sbdb == null) {
            return set;
        }
        for (ChartBlockBase<?, ?> b : blocks) {
            for (ChartPanel p : b.getMembers()) {
                Integer schID = p.getPanelOcc().getSchID();
                if (schID != null && schID > 0) {
                    try {
                        IGDScheme s = sbdb.getIGDScheme(schID);
                        if (s != null) {
                            set.add(s);
                        }
                    } catch (Exception e) {
                        java.util.logging.Logger.getLogger(Chart.class.getName()).log(java.util.logging.Level.WARNING, "Scheme " + schID + " not read", e);
                    }
                }
            }
        }
        return set;
    }

    /** Where a scheme's block starts, in mm; null when the chart shows no such scheme block. */
    public Point2D getSchemeOrigin(IGDScheme scheme) {
        for (ChartBlockBase<?, ?> b : blocks) {
            if (b instanceof SchemeBlock) {
                for (ChartPanel p : b.getMembers()) {
                    Integer schID = p.getPanelOcc().getSchID();
                    if (schID != null && scheme != null && schID == scheme.getID()) {
                        return new Point2D.Float(blockX(b), blockTop());
                    }
                }
            }
        }
        return null;
    }

    /** Paints the chart: background, border, header, each block's outline and panels, tags. */
    public void draw(SBGraphics g, Mode hMode, Mode vMode) {
        calcChartSize();
        g.setColor(properties.background != null ? properties.background : Color.WHITE);
        g.fillRect(0f, 0f, mmWidth, mmHeight);
        g.setColor(properties.foreground != null ? properties.foreground : Color.BLACK);
        if (properties.border) {
            g.setStroke(0.5f);
            g.drawRect(properties.margin / 2, properties.margin / 2, mmWidth - properties.margin, mmHeight - properties.margin);
        }
        float y = properties.margin;
        if (properties.header != null) {
            g.setStroke(0.3f);
            g.drawRect(properties.margin, y, mmWidth - 2 * properties.margin, properties.header.height);
            String title = properties.header.title != null && !properties.header.title.isEmpty() ? properties.header.title
                    : template != null ? template.getName() : null;
            g.drawString(title, properties.margin + 1f, y + properties.getFontSize() * 1.5f, properties.font, properties.getFontSize() * 1.5f);
            y += properties.header.height;
        }
        if (hMode == Mode.HEADER_ONLY) {
            return;
        }
        float x = properties.margin;
        for (ChartBlockBase<?, ?> b : blocks) {
            if (properties.plotBlockCaptions) {
                g.drawString(b.getTemplatedCaption(properties), x, y + properties.blockCapHeight * 0.7f, properties.font, properties.getFontSize());
            }
            b.draw(g, properties, x, blockTop());
            x += b.getMMwidth() + properties.blankPanel;
        }
        if (properties.key != null) {
            float ky = mmHeight - properties.margin - properties.key.height;
            g.setColor(properties.foreground != null ? properties.foreground : Color.BLACK);
            g.setStroke(0.3f);
            g.drawRect(properties.margin, ky, mmWidth - 2 * properties.margin, properties.key.height);
            g.drawString("Key", properties.margin + 1f, ky + properties.getFontSize() + 1f, properties.font, properties.getFontSize());
        }
        for (ChartTag t : tags) {
            t.draw(g);
        }
        if (textHighlightPoint != null) {
            g.setColor(Color.ORANGE);
            g.drawRect(textHighlightPoint.x - 2f, textHighlightPoint.y - 2f, 4f, 4f);
        }
    }

    /** Paints the chart with a "DEMO" mark across it when asked to. */
    public void drawWatermark(SBGraphics g, boolean watermark) {
        draw(g, Mode.NORMAL, Mode.NORMAL);
        if (watermark) {
            Graphics2D g2 = g.getGraphics();
            Color old = g2.getColor();
            g2.setColor(new Color(200, 0, 0, 60));
            g.drawString("DEMO", mmWidth / 4, mmHeight / 2, Font.SANS_SERIF, Math.max(mmWidth / 8, 5f));
            g2.setColor(old);
        }
    }

    /** The chart painted on an image at 4 pixels per mm. */
    public static RenderedImage getChartImage(Chart chart, boolean watermark) {
        float pxPerMM = 4f;
        int w = Math.max(1, (int) Math.ceil(chart.getMMwidth() * pxPerMM));
        int h = Math.max(1, (int) Math.ceil(chart.getMMheight() * pxPerMM));
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2 = img.createGraphics();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.scale(pxPerMM / 100, pxPerMM / 100);
        chart.drawWatermark(new SBGraphics(g2, null, false, true), watermark);
        g2.dispose();
        return img;
    }

    /** Writes the chart's blocks and panels as an HTML outline. */
    public void writeHTML(Writer out) throws IOException, SBException {
        out.write("<html><head><title>" + esc(template != null ? template.getName() : "Chart") + "</title></head><body>\n");
        out.write("<h1>" + esc(template != null ? template.getName() : "Chart") + "</h1>\n");
        for (ChartBlockBase<?, ?> b : blocks) {
            out.write("<h2>" + esc(b.getTemplatedCaption(properties)) + "</h2>\n<ul>\n");
            for (ChartPanel p : b.getMembers()) {
                out.write("<li>" + esc(p.getCaption()) + "</li>\n");
            }
            out.write("</ul>\n");
        }
        out.write("</body></html>\n");
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * Points the chart's unassigned well blocks (those of a named chart without a well) at a well and
     * interpretation, with shared block properties when given.
     */
    public void resetTemplatedBlocks(int wellID, int interpID, BlockProperties shared, SBdb sbdb) throws SQLException, SBException {
        if (template == null) {
            return;
        }
        Well well = sbdb == null ? null : sbdb.getWell(wellID);
        for (int i = 0; i < blocks.size() && i < template.getBlocks().size(); i++) {
            ChartBlockBase<?, ?> b = blocks.get(i);
            if (template.getBlocks().get(i).getWellID() == 0 && b instanceof WellBlock wb) {
                wb.setWell(well);
                wb.setInterpID(interpID);
                if (shared != null) {
                    wb.setProp(shared);
                }
            }
        }
        calcChartSize();
        notifyListeners();
    }


    /** Makes sure the depth/age curves of the blocks of a type are loaded; the placeholder draws none, so it only lays out again. */
    public void loadLOCForBlocks(BlockType type) {
        calcChartSize();
    }
}
