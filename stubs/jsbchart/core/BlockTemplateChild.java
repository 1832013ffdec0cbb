// Stand-in for the chart engine (jsbchart): a block template overriding its parent for one well.
package jsbchart.core;

import java.util.List;
import jsbchart.block.BlockType;

public class BlockTemplateChild extends BlockTemplate {

    private final int wellID;

    public BlockTemplateChild(int id, String name, String comments, int projID, BlockType type,
            String properties, int parentID, int wellID, List<PanelOcc> panels) {
        super(id, name, comments, projID, type, properties, panels);
        this.parentID = parentID;
        this.wellID = wellID;
    }

    public int getWellID() {
        return wellID;
    }
}
