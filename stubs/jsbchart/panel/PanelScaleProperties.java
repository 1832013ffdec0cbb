// Stand-in for the chart engine (jsbchart): plain placeholder of PanelScaleProperties, keeps state, draws no real chart.
package jsbchart.panel;

public class PanelScaleProperties extends PanelProperties {

    /** Which scale the panel labels; _AGE etc. override the block's own. */
    public enum ScaleType {
        _MD, _TVD, _AGE;
    }

    public PanelScaleProperties(PanelType panelType) {
        super(PanelType.SCALE, new String[] {"Title", "Scale type", "Width"},
                new Class<?>[] {String.class, ScaleType.class, ColumnWidth.class},
                new Object[] {"Scale", null, new ColumnWidth(10f)});
    }
}
