// Stand-in for the chart engine (jsbchart): plain placeholder of PanelTaxon, keeps state, draws no real chart.
package jsbchart.panel;

import model3.Taxon;
import model3.Sample;
import model3.Smpdtl;
import model3.WellEvent;

import jsbchart.core.PanelTemplate;
import jsbchart.core.PanelOcc;
import jsbchart.block.ChartBlock;
public class PanelTaxon extends PanelTaxonBase {

    public PanelTaxon(PanelTemplate template, ChartBlock block, PanelOcc occ) {
        super(template, block, occ);
    }
    /** Something drawn in a taxon panel that the user can point at: a taxon (or event) in an analysis. */
    public static class PanelTaxonObject {

        private final Object object;
        private final Smpdtl smpdtl;
        private final WellEvent event;

        public PanelTaxonObject(Object object, Smpdtl smpdtl, WellEvent event) {
            this.object = object;
            this.smpdtl = smpdtl;
            this.event = event;
        }

        /** The taxon, group or category drawn. */
        public Object getObject() {
            return object;
        }

        public Taxon getTaxon() {
            return object instanceof Taxon t ? t : null;
        }

        public Smpdtl getSmpdtl() {
            return smpdtl;
        }

        public Sample getSample() {
            return smpdtl == null ? null : smpdtl.getSample();
        }

        public WellEvent getEvent() {
            return event;
        }
    }
}
