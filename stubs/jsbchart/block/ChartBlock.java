// Stand-in for the chart engine (jsbchart): a block of panels along a depth or age scale.
package jsbchart.block;

import util.InvalidFieldException;
import com.stratadata.util.depth.DepthUnits;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import jsbchart.core.BlockTemplate;
import jsbchart.core.PanelOcc;
import jsbchart.core.PanelTemplate;
import jsbchart.panel.ChartPanel;
import jsbchart.panel.PanelFactory;
import jsbchart.panel.SBPanel;
import model3.SBdb;
import model3.Well;
import model3.WellInterp;

public abstract class ChartBlock extends ChartBlockBase<SBPanel, BlockProperties> {

    protected BlockProperties prop;
    protected final List<SBPanel> panels = new ArrayList<>();
    private boolean localChanges;

    protected ChartBlock(SBdb sbdb, BlockProperties prop) {
        super(sbdb);
        this.prop = prop != null ? prop : new BlockProperties(BlockProperties.ScaleType.MD);
    }

    @Override
    public BlockProperties getProp() {
        return prop;
    }

    public void setProp(BlockProperties prop) {
        this.prop = prop;
        localChanges = true;
        notifyListeners();
    }

    @Override
    public String getProperties() {
        return prop.getProperties();
    }

    public List<SBPanel> getPanels() {
        return panels;
    }

    public void addPanel(SBPanel panel) {
        panels.add(panel);
        members.add(panel);
        panel.setBlock(this);
        localChanges = true;
        notifyListeners();
    }

    /** A panel added as a member (a panel dropped on the block) is one of the block's panels. */
    @Override
    public void addMember(ChartPanel panel) {
        if (panel instanceof SBPanel) {
            addPanel((SBPanel) panel);
        } else {
            super.addMember(panel);
        }
    }

    @Override
    public void removeMember(ChartPanel panel) {
        if (panels.remove(panel)) {
            localChanges = true;
        }
        super.removeMember(panel);
    }

    public void addPanelAt(int index, SBPanel panel) {
        panels.add(index, panel);
        members.add(Math.min(index, members.size()), panel);
        panel.setBlock(this);
        localChanges = true;
        notifyListeners();
    }

    public void addPanels(Collection<? extends SBPanel> l) {
        for (SBPanel p : l) {
            addPanel(p);
        }
    }

    public void removePanel(ChartPanel panel) {
        panels.remove(panel);
        members.remove(panel);
        localChanges = true;
        notifyListeners();
    }

    public void clearPanels() {
        panels.clear();
        members.clear();
        notifyListeners();
    }

    /** Moves a panel one place left (true) or right. */
    public void movePanel(SBPanel panel, Boolean left) {
        int i = panels.indexOf(panel);
        int j = Boolean.TRUE.equals(left) ? i - 1 : i + 1;
        if (i < 0 || j < 0 || j >= panels.size()) {
            return;
        }
        panels.remove(i);
        panels.add(j, panel);
        members.clear();
        members.addAll(panels);
        localChanges = true;
        notifyListeners();
    }

    /** Puts a panel of the given template in place of a panel, keeping its occurrence. */
    public SBPanel replacePanel(SBPanel panel, PanelTemplate template) {
        PanelOcc occ = PanelOcc.copy(panel.getPanelOcc());
        occ.setPanelID(template.getID());
        SBPanel p = (SBPanel) PanelFactory.createPanel(this, template, occ);
        int i = panels.indexOf(panel);
        if (i < 0) {
            addPanel(p);
        } else {
            panels.set(i, p);
            members.clear();
            members.addAll(panels);
            p.setBlock(this);
            localChanges = true;
            notifyListeners();
        }
        return p;
    }

    public boolean hasLocalChanges() {
        return localChanges;
    }

    /** The panels' occurrences, in order, as a block template stores them. */
    public List<PanelOcc> getPanelOccs() {
        List<PanelOcc> l = new ArrayList<>();
        for (SBPanel p : panels) {
            l.add(PanelOcc.copy(p.getPanelOcc()));
        }
        return l;
    }

    /** Takes panels from the given template (a copy of it replaces the block's template). */
    public void copyTemplate(BlockTemplate t) {
        setTemplate(t);
        localChanges = false;
    }

    /** Writes the block's panels and properties into its template and the database. */
    public void updateTemplate(SBdb db, boolean storeProperties) throws SQLException {
        if (template == null) {
            return;
        }
        if (storeProperties) {
            template.setProperties(getProperties());
        }
        template.updatePanels(db, getPanelOccs());
        if (db != null && storeProperties && template.getID() > 0) {
            db.updateBlockTemplate(template);
        }
        localChanges = false;
    }

    public WellInterp getInterp() {
        try {
            return well == null ? null : well.getInterp(interpID);
        } catch (util.SBException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public void setUnits(DepthUnits units) {
        if (prop.setUnits(units == DepthUnits.F ? 'F' : 'M')) {
            notifyListeners();
        }
    }

    public void setScale(float scale, int section) {
        prop.setScale(scale, section);
        notifyListeners();
    }

    public boolean setScale(Integer scale) {
        boolean changed = scale != null && prop.setScale(scale);
        if (changed) {
            notifyListeners();
        }
        return changed;
    }

    /** Refuses a top that is not above the base. */
    private static void checkLimits(float min, float max) throws InvalidFieldException {
        if (min >= max) {
            throw new InvalidFieldException("The top (" + min + ") must be above the base (" + max + ")");
        }
    }

    public void setMin(float min, int section) throws InvalidFieldException {
        checkLimits(min, prop.getMax(section));
        prop.setMin(min, section);
        notifyListeners();
    }

    public void setMax(float max, int section) throws InvalidFieldException {
        checkLimits(prop.getMin(section), max);
        prop.setMax(max, section);
        notifyListeners();
    }

    public void setScaleLimits(Float min, Float max) throws InvalidFieldException {
        checkLimits(min != null ? min : prop.getMin(), max != null ? max : prop.getMax());
        if (min != null) {
            prop.setMin(min);
        }
        if (max != null) {
            prop.setMax(max);
        }
        notifyListeners();
    }

    public int getScale() {
        return prop.getSingleScale();
    }

    /** Position in mm down the block of a depth or age, with the block's scale. */
    public float scale(float value, BlockProperties.ScaleType type) {
        BlockProperties bp = type == null || type == prop.getScaleType() ? prop : prop.getAltProp(type);
        float s = Math.max(bp.getSingleScale(), 1f);
        return (value - bp.getMin()) * 1000f / s;
    }

    /** Depth or age at a position in mm down the block. */
    public float getDepth(float mm) {
        return prop.getMin() + mm * Math.max(prop.getSingleScale(), 1f) / 1000f;
    }

    /** Top and base of a well's data, for a new block. */
    public static float[] getDefaultDepthBounds(Well well, float scale) {
        float top = 0f;
        float base = well == null ? 1000f : (float) Math.max(well.getTD(), 1.0);
        return new float[] {top, base};
    }

    @Override
    public float getMMheight() {
        float h = prop.getMMlength();
        return h > 0f ? h : DEFAULT_MM_HEIGHT;
    }

    /** Youngest (true) or oldest age the block shows. */
    public double getAgeLimit(boolean min) {
        BlockProperties bp = prop.getScaleType() == BlockProperties.ScaleType.AGE ? prop : prop.getAltProp(BlockProperties.ScaleType.AGE);
        return min ? bp.getMin() : bp.getMax();
    }
    /** Age (Ma) per mm down the block. */
    public float getAgeScale() {
        BlockProperties bp = prop.getScaleType() == BlockProperties.ScaleType.AGE ? prop : prop.getAltProp(BlockProperties.ScaleType.AGE);
        return Math.max(bp.getSingleScale(), 1f) / 1000f;
    }
    public void setAltAgeLTR(Boolean ltr, BlockProperties.ScaleType type) {
        prop.getAltProp(type).setAgeLeftToRight(Boolean.TRUE.equals(ltr));
        notifyListeners();
    }

    public void setAltMax(float max, BlockProperties.ScaleType type) throws InvalidFieldException {
        checkLimits(prop.getAltProp(type).getMin(), max);
        prop.getAltProp(type).setMax(max);
        notifyListeners();
    }

    public void setAltMin(float min, BlockProperties.ScaleType type) throws InvalidFieldException {
        checkLimits(min, prop.getAltProp(type).getMax());
        prop.getAltProp(type).setMin(min);
        notifyListeners();
    }

    public void setAltScale(float scale, BlockProperties.ScaleType type) {
        prop.getAltProp(type).setScale(scale);
        notifyListeners();
    }

    /** Position in mm down the block of a depth, with the block's scale. */
    public float scaleDepth(float depth) {
        return scale(depth, BlockProperties.ScaleType.MD);
    }
}
