// Stand-in for the chart engine (jsbchart): plain placeholder of BlockTemplateChildException, keeps state, draws no real chart.
package jsbchart.core;

public class BlockTemplateChildException extends Exception {

    public BlockTemplateChildException(String message) {
        super(message);
    }
}
