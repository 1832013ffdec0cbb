// Stand-in for the chart engine (jsbchart): a project location block, one panel showing a well list's wells.
package jsbchart.block;

import jsbchart.panel.PanelProjectLocation;
import model3.SBdb;

public class LocationBlock extends ChartBlock {

    /** The block's one panel, showing the wells' locations. */
    public PanelProjectLocation panel;

    public LocationBlock(SBdb sbdb) {
        super(sbdb, null);
    }

    @Override
    public BlockType getBlockType() {
        return BlockType.PROJECT;
    }

    public void clearPanel() {
        if (panel != null) {
            removePanel(panel);
        }
        panel = null;
    }

    public PanelProjectLocation getPanel() {
        return panel;
    }
}
