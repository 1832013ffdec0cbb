// Stand-in for the chart engine (jsbchart): merges block templates into one (charts are pointed at the kept one, the others deleted).
package jsbchart.core.process;

import util.SBException;
import util.SBPermissionException;

import com.stratadata.util.process.AbstractMultiStageProcess;
import java.sql.SQLException;
import java.util.List;
import jsbchart.core.BlockTemplate;
import jsbchart.core.BlockTemplateParent;
import jsbchart.core.ChartManager;
import model3.SBdb;
import util.process.ProcessMessage;

public class BlockTemplateMerge extends AbstractMultiStageProcess {

    private final ChartManager chartManager;
    private final SBdb sbdb;
    private final BlockTemplateParent target;
    private final List<BlockTemplateParent> candidates;

    public BlockTemplateMerge(ChartManager chartManager, SBdb sbdb, BlockTemplateParent target, List<BlockTemplateParent> candidates) {
        this.chartManager = chartManager;
        this.sbdb = sbdb;
        this.target = target;
        this.candidates = candidates;
    }

    @Override
    protected void runStage(int stage, ProcessMessage.Response lastResponse) {
        if (stage == 0) {
            for (BlockTemplateParent c : candidates) {
                if (c.getType() != target.getType()) {
                    finish(ResultType.FAIL, "Only block templates of the same type can be merged");
                    return;
                }
            }
            askUser("Merge " + (candidates.size() - 1) + " block template(s) into '" + target.getName()
                    + "'? Charts using them will use '" + target.getName() + "' and they will be deleted.");
            return;
        }
        if (lastResponse != ProcessMessage.Response.YES) {
            finish(ResultType.FAIL, "Merge cancelled");
            return;
        }
        try {
            int n = 0;
            for (BlockTemplateParent c : candidates) {
                if (c.getID() == target.getID() || !(c instanceof BlockTemplate bt)) {
                    continue;
                }
                chartManager.replaceBlockInCharts(bt.getID(), target.getID());
                chartManager.deleteTemplate(bt);
                n++;
            }
            sbdb.commit();
            finish(ResultType.SUCCESS, n + " block template(s) merged into '" + target.getName() + "'");
        } catch (SQLException | RuntimeException | util.SBException | util.SBPermissionException e) {
            sbdb.doRollback();
            finish(ResultType.FAIL, "Merge failed: " + e.getMessage());
        }
    }

    public boolean succeeded() {
        return getResult() != null && getResult().result() == ResultType.SUCCESS;
    }
}
