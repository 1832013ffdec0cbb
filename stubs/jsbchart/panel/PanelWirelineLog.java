// Stand-in for the chart engine (jsbchart): plain placeholder of PanelWirelineLog, keeps state, draws no real chart.
package jsbchart.panel;

import jsbchart.core.PanelTemplate;
import jsbchart.core.PanelOcc;
import jsbchart.block.ChartBlock;
import jsbchart.graphics.SBGraphics;

public class PanelWirelineLog extends SBPanel {

    public PanelWirelineLog(PanelTemplate template, ChartBlock block, PanelOcc occ) {
        super(template, block, occ);
    }
    public static void drawSymbol(SBGraphics a0, int a1, int a2, int a3, float a4, float a5) {}
}
