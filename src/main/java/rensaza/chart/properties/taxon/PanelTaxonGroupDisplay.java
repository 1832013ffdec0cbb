/*
 * Operations a panel group view offers its owner: loading and clearing data, single selection of
 * PanelTaxonOcc entries, and hooking up selection and mouse listeners.
 */
package rensaza.chart.properties.taxon;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import jsbchart.panel.PanelTaxonOcc;

public interface PanelTaxonGroupDisplay {
    void clearData();
    void initData();
    boolean isInitialising();
    void addSelectionListener(PanelTaxonGroupDisplaySelectionListener listener);
    void addMouseListener(MouseListener listener);
    void setSelectedAtLocationOfEvent(MouseEvent evt);
    PanelTaxonOcc getSelection();
    void setSelection(PanelTaxonOcc occ);
    void setSelectedValue(Object anObject);
}
