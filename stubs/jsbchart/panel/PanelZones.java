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
    public int getColumn(float x) { return 0; }
    public int getIGDType() {
        return iGDType;
    }
    public int getSchID() {
        return schID;
    }
    public int getSchID(float x) { return 0; }
    public List getSchemesInWell() throws SQLException, SBException {
        return schemesInWell;
    }

    public Sample getBoundarySample(float x, float y, float zoom, ChartProperties cp, Object blockProperties) { return null; }
    public Sample getNearestSampleWithinBounds(float y, ChartProperties cp) { return null; }
    public Sample getSample(float x, float y, float zoom, ChartProperties cp) { return null; }
    public boolean hasData(Object blockProperties) { return false; }
}
