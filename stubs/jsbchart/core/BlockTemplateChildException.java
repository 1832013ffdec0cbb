// Stand-in for the chart engine (jsbchart): thrown when a child block template is asked for where a parent is expected.
package jsbchart.core;

public class BlockTemplateChildException extends RuntimeException {

    private final int childTemplateID;

    public BlockTemplateChildException(int childTemplateID) {
        super("Block template " + childTemplateID + " is a child template");
        this.childTemplateID = childTemplateID;
    }

    public int getChildTemplateID() {
        return childTemplateID;
    }
}
