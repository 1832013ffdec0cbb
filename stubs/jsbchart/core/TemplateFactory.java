// Stand-in for the chart engine (jsbchart): makes new block templates, and child templates of a chart's block for a well.
package jsbchart.core;

import java.sql.SQLException;
import jsbchart.block.BlockType;
import jsbchart.block.ChartBlock;
import util.InvalidFieldException;
import util.SBException;
import util.SBPermissionException;

public final class TemplateFactory {

    private TemplateFactory() {
    }

    /** A new, not yet stored, empty block template. */
    public static BlockTemplate newBlockTemplate(ChartManager cm, BlockType type, String name, String comments, int projID) {
        return new BlockTemplate(0, name, comments, projID, type, null, null);
    }

    /** Stores the chart's block, as it is now, as its template's child for a well (replacing an older child). */
    public static void createChildTemplate(Chart chart, ChartManager cm, int wellID) throws SQLException, SBException, SBPermissionException {
        ChartBlock block = chart.getChartBlockSingle();
        BlockTemplate parent = block.getTemplate();
        int parentID = parent.getParentID() != null ? parent.getParentID() : parent.getID();
        BlockTemplateChild old = cm.getChildTemplate(parentID, wellID);
        if (old != null) {
            cm.deleteTemplate(old);
        }
        BlockTemplateChild child = new BlockTemplateChild(0, parent.getName(), parent.getComments(), parent.getProjID(),
                parent.getType(), block.getProperties(), parentID, wellID, block.getPanelOccs());
        try {
            cm.addBlockTemplate(child);
        } catch (InvalidFieldException e) {
            throw new SBException(e.getMessage());
        }
        block.setTemplate(child);
    }
}
