// Stand-in for the chart engine (jsbchart): the kinds of inner panel of a taxon group panel.
package jsbchart.panel;

public enum PanelTaxonType {
    TAXON("Taxa"), SAMPLES("Samples"), DENDRO("Dendrogram");

    private final String descr;

    PanelTaxonType(String descr) {
        this.descr = descr;
    }

    @Override
    public String toString() {
        return descr;
    }
}
