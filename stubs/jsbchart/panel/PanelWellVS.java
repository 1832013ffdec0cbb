// Stand-in for the chart engine (jsbchart): plain placeholder of PanelWellVS, keeps state, draws no real chart.
package jsbchart.panel;

import jsbchart.core.PanelTemplate;
import jsbchart.core.PanelOcc;
import jsbchart.block.ChartBlock;
import java.awt.geom.Point2D;
import model3.TVDepth;

public class PanelWellVS extends SBPanel {

    private Object predictPoint;
    private Point2D.Float lastNodePoint;
    private TVDepth predictNode;

    public PanelWellVS(PanelTemplate template, ChartBlock block, PanelOcc occ) {
        super(template, block, occ);
    }
    public Point2D.Float getLastNodePoint() {
        return lastNodePoint;
    }
    public TVDepth getPredictNode() {
        return predictNode;
    }
    public Object getPredictPoint() {
        return predictPoint;
    }
    public boolean setPredictPoint(Object point) { return false; }
}
