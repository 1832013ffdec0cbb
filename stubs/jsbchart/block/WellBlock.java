// Stand-in for the chart engine (jsbchart): plain placeholder of WellBlock, keeps state, draws no real chart.
package jsbchart.block;

import java.util.ArrayList;
import model3.SBdb;

import com.stratadata.util.depth.DepthUnits;
import java.util.List;
import jsbchart.panel.SBPanel;
import model3.Well;

public class WellBlock extends ChartBlock {

    /** Panels taken off the block since it was last saved. */
    public final List<SBPanel> removedPanels = new ArrayList<>();

    public WellBlock(Well well, SBdb sbdb) {
        this(well, sbdb, null);
    }

    public WellBlock(Well well, SBdb sbdb, BlockProperties prop) {
        super(sbdb, prop);
        this.well = well;
    }

    @Override
    public BlockType getBlockType() {
        return BlockType.WELL;
    }

    public float getTopDepth() {
        return prop.getMin();
    }

    public float getBaseDepth() {
        return prop.getMax();
    }

    /** A scale that fits a well's depth range onto about a metre of paper. */
    public static float getDefaultScale(Well well) {
        return well == null ? BlockProperties.DEFAULT_SCALE : getDefaultScale(0f, (float) well.getTD(), 'M');
    }

    public static float getDefaultScale(double top, double base, char units) {
        float range = (float) (Math.abs(base - top) * (units == 'F' ? 0.3048 : 1.0));
        float[] scales = {200f, 500f, 1000f, 2000f, 5000f, 10000f, 20000f};
        for (float sc : scales) {
            if (range * 1000f / sc <= 1000f) {
                return sc;
            }
        }
        return scales[scales.length - 1];
    }

    public void enable() {}
    public void setDefaultProperties() {}

}
