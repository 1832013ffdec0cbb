// Stand-in for the chart engine (jsbchart): plain placeholder of PanelWellDepthAge, keeps state, draws no real chart.
package jsbchart.panel;

import util.InvalidFieldException;
import util.SBException;
import java.sql.SQLException;
import javax.swing.undo.UndoableEdit;

import java.awt.geom.Point2D;

import jsbchart.core.PanelTemplate;
import jsbchart.core.PanelOcc;
import jsbchart.core.ChartProperties;
import model3.Sample;

import com.stratadata.model3.wellinterp.LOCNode;
import jsbchart.block.ChartBlock;
import model3.WellInterp;

public class PanelWellDepthAge extends SBPanel {

    public PanelWellDepthAge(PanelTemplate template, ChartBlock block, PanelOcc occ) {
        super(template, block, occ);
    }
    public double getAge(float x) { return 0; }
    public Point2D.Float[] getDisconfNeighbours(float x, float y) { return null; }
    public Point2D.Float getLOCorigin(float x, float y, float zoom) { return null; }
    public LOCNode getLocNode(float x, float y, float zoom) { return null; }
    public Point2D.Float getNeighbourPoint(float x, float y, boolean top) { return null; }
    public boolean interactive() { return false; }
    public UndoableEdit updateDisconf(float oldY, float newY) throws InvalidFieldException, SQLException, SBException { return null; }
    /** Moves a depth/age node from one point to another; the placeholder shows no curve, so there is no edit. */
    public UndoableEdit updateLOCNode(Point2D.Float from, Point2D.Float to, int boundary) throws InvalidFieldException, SQLException, SBException {
        return null;
    }

    public Sample getSample(float a0, float a1, ChartProperties a2) { return null; }
}
