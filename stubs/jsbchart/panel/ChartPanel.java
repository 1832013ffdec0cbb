// Stand-in for the chart engine (jsbchart): a panel or map layer of a block; keeps its template, occurrence and properties and paints a plain outline with its title.
package jsbchart.panel;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import jsbchart.block.ChartBlockBase;
import jsbchart.core.ChartProperties;
import jsbchart.core.PanelOcc;
import jsbchart.core.PanelTemplate;
import jsbchart.graphics.SBGraphics;
import jsbchart.listener.ChartEvent;
import jsbchart.listener.ChartNodeListener;

public abstract class ChartPanel {

    protected ChartBlockBase<?, ?> block;
    protected PanelTemplate template;
    protected PanelOcc panelOcc;
    protected PanelProperties properties;
    private boolean panelOccSelected;
    private boolean expectingUrgentChange;
    private final List<ChartNodeListener> listeners = new ArrayList<>();

    protected ChartPanel(PanelTemplate template, PanelOcc panelOcc, ChartBlockBase<?, ?> block) {
        this.template = template;
        this.panelOcc = panelOcc != null ? panelOcc : new PanelOcc(template != null ? template.getID() : -1);
        this.block = block;
        this.properties = template != null ? template.getProperties() : null;
    }

    public ChartBlockBase<?, ?> getBlock() {
        return block;
    }

    public void setBlock(ChartBlockBase<?, ?> block) {
        this.block = block;
    }

    public PanelTemplate getTemplate() {
        return template;
    }

    public void setTemplate(PanelTemplate template) {
        this.template = template;
        this.properties = template.getProperties();
        panelOcc.setPanelID(template.getID());
    }

    public Integer getTemplateID() {
        return template == null ? null : template.getID();
    }

    public PanelOcc getPanelOcc() {
        return panelOcc;
    }

    public PanelType getPanelType() {
        return template != null ? template.getType() : properties != null ? properties.getPanelType() : null;
    }

    public PanelProperties getProperties() {
        if (properties == null) {
            properties = PanelFactory.createProperties(getPanelType());
        }
        return properties;
    }

    public void setProperties(PanelProperties properties) {
        this.properties = properties;
        doPropertyChangeNotify();
    }

    /** Sets a property of the panel's occurrence (0 caption ... 5 scheme). */
    public void setPanelOccProperty(int index, Object value) {
        panelOcc.setProperty(index, value);
        doPropertyChangeNotify();
    }

    public boolean isPanelOccSelected() {
        return panelOccSelected;
    }

    public void setPanelOccSelected(boolean selected) {
        this.panelOccSelected = selected;
    }

    public void setExpectingUrgentChange() {
        expectingUrgentChange = true;
    }

    public void setDontExpectingUrgentChange() {
        expectingUrgentChange = false;
    }

    public boolean isExpectingUrgentChange() {
        return expectingUrgentChange;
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
        if (block != null) {
            block.notifyListeners();
        }
    }

    public void doDataChangeNotify() {
        notifyListeners();
    }

    public void doPropertyChangeNotify() {
        notifyListeners();
    }

    /** The caption shown over the panel: the occurrence's caption, else the template name, else the title property. */
    public String getCaption() {
        if (panelOcc.getCaption() != null && !panelOcc.getCaption().isEmpty()) {
            return panelOcc.getCaption();
        }
        if (template != null && template.getName() != null) {
            return template.getName();
        }
        return getProperties().getTitle();
    }

    /** Width of the panel in mm. */
    public float getMMwidth() {
        return getProperties().getWidth();
    }

    /** Paints the panel's outline and caption; the real engine would draw the panel's data here. */
    public void draw(SBGraphics g, ChartProperties cp, float x, float y, float height) {
        float w = getMMwidth();
        g.setColor(cp != null && cp.foreground != null ? cp.foreground : Color.BLACK);
        g.setStroke(0.2f);
        g.drawRect(x, y, w, height);
        float fontSize = cp != null ? cp.getFontSize() : 2.5f;
        g.drawString(getCaption(), x + 0.5f, y + fontSize + 0.5f, cp != null ? cp.font : null, fontSize);
    }

    @Override
    public String toString() {
        return getCaption();
    }

    /** Takes a new occurrence and properties (either may be null to keep the present one). */
    public void update(PanelOcc occ, PanelProperties props) {
        if (occ != null) {
            panelOcc = occ;
        }
        if (props != null) {
            properties = props;
        }
        doPropertyChangeNotify();
    }
}
