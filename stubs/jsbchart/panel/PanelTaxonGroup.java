// Stand-in for the chart engine (jsbchart): a taxon group panel (inner panels of taxa, samples, dendrograms); keeps its selection and settings.
package jsbchart.panel;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import jsbchart.core.PanelTemplate;
import jsbchart.core.PanelOcc;
import jsbchart.block.ChartBlock;
import java.io.File;

public class PanelTaxonGroup extends PanelTaxonBase {

    private PanelTaxonOcc selectedPanel;

    public PanelTaxonGroup(PanelTemplate template, ChartBlock block, PanelOcc occ) {
        super(template, block, occ);
    }
    public PanelTaxonBase getPanel(float x) { return null; }
    public PanelTaxonOcc getSelectedPanel() {
        return selectedPanel;
    }
    public Object getTransferableObject(Object a0) { return null; }
    /**
     * Writes the panel's inner panels as CSV: caption, kind and filter of each. The stand-in holds no
     * plotted occurrences, so the rows describe what the panel is set to show.
     */
    public void saveText(File file, PanelTaxon inner) throws IOException {
        try (PrintWriter out = new PrintWriter(new FileWriter(file))) {
            out.println(csv(getCaption()));
            out.println("Inner panel,Type,Filter");
            if (getProperties() instanceof PanelTaxonGroupProperties p) {
                for (PanelTaxonOcc occ : p.getInnerPanels()) {
                    out.println(csv(p.getOccCaption(occ)) + "," + csv(String.valueOf(occ.getType())) + ","
                            + csv(occ.getFilter() == null ? "" : occ.getFilter().toString()));
                }
            }
        }
    }

    private static String csv(String s) {
        return s == null ? "" : s.contains(",") || s.contains("\"") ? "\"" + s.replace("\"", "\"\"") + "\"" : s;
    }
    /** Selects an inner panel (null for none). */
    public void setSelectedPanels(PanelTaxonOcc occ) {
        this.selectedPanel = occ;
        notifyListeners();
    }

}
