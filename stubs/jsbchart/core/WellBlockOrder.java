// Stand-in for the chart engine (jsbchart): orders in which the well blocks dropped on a chart are placed.
package jsbchart.core;

import java.util.Comparator;
import java.util.List;
import jsbchart.block.ChartBlockBase;

public enum WellBlockOrder {
    ALPHA;

    /** Sorts blocks by their well's name (blocks without a well last). */
    @SuppressWarnings("rawtypes")
    public static void sortList(List<? extends ChartBlockBase> blocks, WellBlockOrder order) {
        if (order == ALPHA) {
            blocks.sort(Comparator.comparing((ChartBlockBase b) -> b.getWell() == null ? "\uffff" : String.valueOf(b.getWell().getWellName()),
                    String.CASE_INSENSITIVE_ORDER));
        }
    }
}
