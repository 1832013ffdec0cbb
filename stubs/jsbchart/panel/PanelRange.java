// Stand-in for the chart engine (jsbchart): plain placeholder of PanelRange, keeps state, draws no real chart.
package jsbchart.panel;

import model3.CompositeStandardEvent;
import model3.SBEvent;

import jsbchart.core.PanelTemplate;
import jsbchart.core.PanelOcc;
import jsbchart.block.ChartBlock;
import model3.CompositeStandard;

public class PanelRange extends SBPanel {

    private CompositeStandard composite;

    public PanelRange(PanelTemplate template, ChartBlock block, PanelOcc occ) {
        super(template, block, occ);
    }
    /** An event's range in a composite standard: its top and base events, or its single age. */
    public static class EventRange {

        public final SBEvent event;
        public final CompositeStandardEvent minAge;
        public final CompositeStandardEvent maxAge;
        public final CompositeStandardEvent singleAge;

        public EventRange(SBEvent event, CompositeStandardEvent minAge, CompositeStandardEvent maxAge, CompositeStandardEvent singleAge) {
            this.event = event;
            this.minAge = minAge;
            this.maxAge = maxAge;
            this.singleAge = singleAge;
        }
    }

    public double getAge(float y) { return 0; }
    public CompositeStandard getComposite() {
        return composite;
    }
}
