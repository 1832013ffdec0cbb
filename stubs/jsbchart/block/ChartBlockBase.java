// Stand-in for the chart engine (jsbchart): a block of a chart; keeps its template, well or well list, interpretation, members and listeners, and paints a plain outline of them.
package jsbchart.block;

import util.SBException;
import java.sql.SQLException;
import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import jsbchart.core.BlockTemplate;
import jsbchart.core.Chart;
import jsbchart.core.ChartProperties;
import jsbchart.graphics.SBGraphics;
import jsbchart.listener.ChartEvent;
import jsbchart.listener.ChartNodeListener;
import jsbchart.panel.ChartPanel;
import model3.SBdb;
import model3.Well;
import model3.project.WellList;

public abstract class ChartBlockBase<P extends ChartPanel, B extends IBlockProperties> {

    /** Height of a block when its properties give no range, in mm. */
    public static final float DEFAULT_MM_HEIGHT = 150f;

    protected final SBdb sbdb;
    protected BlockTemplate template;
    protected Chart chart;
    protected Well well;
    protected WellList wellList;
    protected int interpID;
    private boolean selected;
    private boolean templateSelected;
    private P selectedPanel;
    private String caption;
    protected final List<ChartPanel> members = new ArrayList<>();
    private final List<ChartNodeListener> listeners = new ArrayList<>();

    protected ChartBlockBase(SBdb sbdb) {
        this.sbdb = sbdb;
    }

    public abstract BlockType getBlockType();

    /** The block's own properties as a string, for storing in the database. */
    public abstract String getProperties();

    public BlockTemplate getTemplate() {
        return template;
    }

    public void setTemplate(BlockTemplate template) {
        this.template = template;
    }

    public Chart getChart() {
        return chart;
    }

    public void setChart(Chart chart) {
        this.chart = chart;
    }

    public Well getWell() {
        return well;
    }

    public void setWell(Well well) {
        this.well = well;
        notifyListeners();
    }

    public WellList getWellList() {
        return wellList;
    }

    public void setWellList(WellList wellList) {
        this.wellList = wellList;
        notifyListeners();
    }

    public int getWellListID() {
        return wellList == null ? 0 : wellList.getID();
    }

    public int getInterpID() {
        return interpID;
    }

    public void setInterpID(int interpID) throws SQLException, SBException {
        this.interpID = interpID;
    }

    public void setInterpID(Integer interpID) throws SQLException, SBException {
        this.interpID = interpID == null ? 0 : interpID;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isTemplateSelected() {
        return templateSelected;
    }

    public void setTemplateSelected(boolean templateSelected) {
        this.templateSelected = templateSelected;
    }

    public Optional<P> getSelectedPanel() {
        return Optional.ofNullable(selectedPanel);
    }

    public void setSelectedPanel(P panel) {
        if (selectedPanel != null) {
            selectedPanel.setPanelOccSelected(false);
        }
        selectedPanel = panel;
        if (panel != null) {
            panel.setPanelOccSelected(true);
        }
        notifyListeners();
    }

    public List<ChartPanel> getMembers() {
        return members;
    }

    public void addMember(ChartPanel panel) {
        members.add(panel);
        panel.setBlock(this);
        notifyListeners();
    }

    public void removeMember(ChartPanel panel) {
        members.remove(panel);
        notifyListeners();
    }

    public void registerListener(ChartNodeListener l) {
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public void deleteListener(ChartNodeListener l) {
        listeners.remove(l);
    }

    public void notifyListeners() {
        ChartEvent e = ChartEvent.createSoftChangeChartEvent(this);
        for (ChartNodeListener l : new ArrayList<>(listeners)) {
            l.onChartEvent(e);
        }
        if (chart != null) {
            chart.notifyListeners();
        }
    }

    /** The caption over the block: the template name, with the well or well list it shows. */
    public String getTemplatedCaption(ChartProperties cp) {
        StringBuilder sb = new StringBuilder();
        if (well != null) {
            sb.append(well.toString());
        } else if (wellList != null) {
            sb.append(wellList.getName());
        }
        if (template != null && template.getName() != null) {
            if (sb.length() > 0) {
                sb.append(" - ");
            }
            sb.append(template.getName());
        }
        return sb.toString();
    }

    /** Width of the block in mm: the sum of its members' widths. */
    public float getMMwidth() {
        float w = 0f;
        for (ChartPanel p : members) {
            w += p.getMMwidth();
        }
        return Math.max(w, 10f);
    }

    /** Height of the block's data area in mm. */
    public float getMMheight() {
        return DEFAULT_MM_HEIGHT;
    }

    /** Paints the block's outline, caption and each member's outline; the real engine draws the data. */
    public void draw(SBGraphics g, ChartProperties cp, float x, float y) {
        float capHeight = cp.getPanelHeaderHeight();
        float h = getMMheight();
        g.setColor(cp.foreground != null ? cp.foreground : Color.BLACK);
        g.setStroke(selected ? 0.6f : 0.3f);
        g.drawRect(x, y, getMMwidth(), capHeight + h);
        g.drawString(getTemplatedCaption(cp), x + 0.5f, y + cp.getFontSize() + 0.5f, cp.font, cp.getFontSize());
        float px = x;
        for (ChartPanel p : members) {
            p.draw(g, cp, px, y + capHeight, h);
            px += p.getMMwidth();
        }
    }

    @Override
    public String toString() {
        String c = getTemplatedCaption(null);
        return c.isEmpty() ? String.valueOf(getBlockType()) : c;
    }

    public SBdb getDb() {
        return sbdb;
    }

    /** The block's properties (scale, map settings ...). */
    public abstract B getProp();

    /** The wells the block shows: its well, or its well list's wells, as a list to compare blocks by. */
    public List<?> getWells() {
        List<Object> l = new ArrayList<>();
        if (well != null) {
            l.add(well.getWellID());
        } else if (wellList != null) {
            l.add(wellList);
        }
        return l;
    }

    /** The caption set for this block, else the one made from its template and well. */
    public String getCaption() {
        return caption != null ? caption : getTemplatedCaption(null);
    }

    public void setCaption(String caption) {
        this.caption = caption == null || caption.isEmpty() ? null : caption;
    }

    public void setLabelScaleType(BlockProperties.ScaleType type) {
        getProp().setLabelScaleType(type);
        notifyListeners();
    }

    public void setScaleType(BlockProperties.ScaleType type) {
        getProp().setScaleType(type);
        notifyListeners();
    }
}
