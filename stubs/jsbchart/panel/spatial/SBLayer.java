// Stand-in for the chart engine (jsbchart): plain placeholder of SBLayer, keeps state, draws no real chart.
package jsbchart.panel.spatial;

import jsbchart.core.PanelTemplate;
import jsbchart.core.PanelOcc;
import jsbchart.block.MapBlock;
import jsbchart.core.ChartProperties;
import jsbchart.graphics.SBGraphics;
import jsbchart.panel.ChartPanel;

public class SBLayer extends ChartPanel {

    public SBLayer(PanelTemplate template, PanelOcc occ, MapBlock block) {
        super(template, occ, block);
    }
    public Object summaryString() { return null; }

    /** A layer paints over the map area; a layer kind the stand-in does not draw paints nothing. */
    @Override
    public void draw(SBGraphics g, ChartProperties cp, float x, float y, float height) {
    }
}
