// Stand-in for the chart engine (jsbchart): plain placeholder of SchemeBlock, keeps state, draws no real chart.
package jsbchart.block;

import model3.CompositeStandard;
import model3.IGDScheme;

import jsbchart.core.BlockTemplate;
import model3.SBdb;

import java.util.List;
import jsbchart.panel.PanelLithostratScheme;
import jsbchart.panel.SBPanel;
import model3.Well;

public class SchemeBlock extends ChartBlock {

    private CompositeStandard compositeStandard;
    private IGDScheme scheme;

    public SchemeBlock(SBdb sbdb) {
        this(sbdb, null, null);
    }

    public SchemeBlock(SBdb sbdb, BlockTemplate template, BlockProperties prop) {
        super(sbdb, prop != null ? prop : new BlockProperties(BlockProperties.ScaleType.AGE));
        this.template = template;
        if (prop == null) {
            this.prop.setLimits(0f, 100f);
            this.prop.setScale(calcIdealScale(0f, 100f));
        }
    }

    @Override
    public BlockType getBlockType() {
        return BlockType.SCHEME;
    }

    /** Height of the block in mm. */
    public float getHeight() {
        return getMMheight();
    }

    /** A scale that shows an age range (Ma) on about 250 mm. */
    public static float calcIdealScale(float minAge, float maxAge) {
        float range = Math.abs(maxAge - minAge);
        return Math.max(range * 10000f / 250f, 1f);
    }

    public static void fillScaleCombo(Object model) {}
    public void setIdealScale() {}
    public void setTemplateProperties() {}

    public CompositeStandard getCompositeStandard() {
        return compositeStandard;
    }
    public IGDScheme getScheme() {
        return scheme;
    }
}
