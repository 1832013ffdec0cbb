// Stand-in for the chart engine (jsbchart): paints the tags of a chart over it and gives their order for selection.
package jsbchart.tag;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import jsbchart.core.Chart;
import jsbchart.graphics.SBGraphics;

public class ChartTagArtist {

    /** Paints each tag, lowest order first, and the buttons of the selected ones. */
    public void drawChartTagOverlay(SBGraphics g, Chart chart, Object zoomManager) {
        List<ChartTag> tags = new ArrayList<>(chart.getTags());
        tags.sort(Comparator.comparing(ChartTag::getOrder));
        for (ChartTag t : tags) {
            t.draw(g);
            if (t.isSelected()) {
                for (ChartTagButton b : t.getButtons(zoomManager)) {
                    g.drawRect(b.getWidth() == 0 ? 0 : t.x + t.width - b.getWidth(), t.y - b.getWidth(), b.getWidth(), b.getWidth());
                }
            }
        }
    }

    /** Tags in the order a click finds them: highest order (drawn last) first. */
    public List<ChartTag> getTagOrderForSelection(List<ChartTag> tags) {
        List<ChartTag> l = new ArrayList<>(tags);
        l.sort(Comparator.comparing(ChartTag::getOrder).reversed());
        return l;
    }
}
