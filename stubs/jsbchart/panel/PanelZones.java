// Stand-in for the chart engine (jsbchart): plain placeholder of PanelZones, keeps state, draws no real chart.
package jsbchart.panel;

import util.SBException;
import java.sql.SQLException;
import java.util.List;

import jsbchart.core.PanelTemplate;
import jsbchart.core.PanelOcc;
import jsbchart.block.ChartBlock;
import jsbchart.core.ChartProperties;
import model3.Sample;

import model3.WellInterp;

public class PanelZones extends SBPanel {

    private int iGDType;
    private List schemesInWell;
    private int schID;

    public PanelZones(PanelTemplate template, ChartBlock block, PanelOcc occ) {
        super(template, block, occ);
    }
    public int getColumn(float a0) { return 0; }
    public int getIGDType() {
        return iGDType;
    }
    public int getSchID() {
        return schID;
    }
    public int getSchID(float a0) { return 0; }
    public List getSchemesInWell() throws SQLException, SBException {
        return schemesInWell;
    }

    public Sample getBoundarySample(float a0, float a1, float a2, ChartProperties a3, Object a4) { return null; }
    public Sample getNearestSampleWithinBounds(float a0, ChartProperties a1) { return null; }
    public Sample getSample(float a0, float a1, float a2, ChartProperties a3) { return null; }
    public boolean hasData(Object a0) { return false; }
}
