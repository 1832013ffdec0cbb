// Stand-in for the chart engine (jsbchart): a standard (untemplated) correlation of a type and scope, offered in the template tree.
package jsbchart.correlation;

public class CorrelationStandard {

    public final CorrelationType type;
    public final CorrelationScope scope;

    public CorrelationStandard(CorrelationType type, CorrelationScope scope) {
        this.type = type;
        this.scope = scope;
    }

    @Override
    public String toString() {
        return "Standard " + type.toString().toLowerCase() + " correlation";
    }
}
