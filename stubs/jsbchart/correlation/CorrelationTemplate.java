// Stand-in for the chart engine (jsbchart): a correlation template (which kind of lines join the blocks).
package jsbchart.correlation;

import jsbchart.core.ChartTemplateBase;

public class CorrelationTemplate extends ChartTemplateBase {

    private final CorrelationType type;

    public CorrelationTemplate(int id, String name, String comments, int projID, CorrelationType type) {
        super(id, name, comments, projID);
        this.type = type;
    }

    @Override
    public CorrelationType getType() {
        return type;
    }

    @Override
    public String getTypeDescr() {
        return "correlation template";
    }

    @Override
    public String getAclType() {
        return "CHARTCORR";
    }
}
