package rensaza.chart.properties.taxon;

import java.util.EventListener;

/**
 * A simplified selection listener shared by the panel taxon group displays.
 */
public interface PanelTaxonGroupDisplaySelectionListener extends EventListener {

    /**
     * Called whenever the selection in the display is changed.
     */
    public void valueChanged();
}
