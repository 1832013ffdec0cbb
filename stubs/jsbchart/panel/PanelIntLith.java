// Stand-in for the chart engine (jsbchart): plain placeholder of PanelIntLith, keeps state, draws no real chart.
package jsbchart.panel;

import javax.swing.undo.UndoableEdit;

import jsbchart.core.PanelTemplate;
import jsbchart.core.PanelOcc;
import jsbchart.block.ChartBlock;
import model3.Lithology;

public class PanelIntLith extends SBPanel {

    public PanelIntLith(PanelTemplate template, ChartBlock block, PanelOcc occ) {
        super(template, block, occ);
    }
    public boolean canInsertInterval(float y) { return false; }
    public Double getBndDepth(float y, float zoom) { return null; }
    public double getDepth(float y) { return 0; }
    public UndoableEdit insertQualifier(Lithology lith, float x, float y) { return null; }
    public boolean isWithinInterval(float y) { return false; }
}
