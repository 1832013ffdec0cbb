// Stand-in for the chart engine (jsbchart): a block template that other (well-specific) block templates derive from.
package jsbchart.core;

import jsbchart.block.BlockType;

public interface BlockTemplateParent {

    int getID();

    String getName();

    int getProjID();

    BlockType getType();
}
