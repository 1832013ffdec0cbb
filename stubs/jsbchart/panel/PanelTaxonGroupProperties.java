// Stand-in for the chart engine (jsbchart): the properties of a taxon group panel, with its ordered inner panels.
package jsbchart.panel;

import java.util.ArrayList;
import java.util.List;
import model3.TxGroupSet;

public class PanelTaxonGroupProperties extends PanelTaxonProperties {

    private final List<PanelTaxonOcc> innerPanels = new ArrayList<>();
    private TxGroupSet filterSet;

    public PanelTaxonGroupProperties(PanelType panelType) {
        super(panelType);
        innerPanels.add(new PanelTaxonOcc(PanelTaxonType.TAXON, new PanelTaxonProperties(panelType)));
    }

    @Override
    public PanelProperties copy() {
        PanelTaxonGroupProperties p = new PanelTaxonGroupProperties(panelType);
        System.arraycopy(values, 0, p.values, 0, values.length);
        p.innerPanels.clear();
        for (PanelTaxonOcc o : innerPanels) {
            p.innerPanels.add(new PanelTaxonOcc(o));
        }
        p.filterSet = filterSet;
        return p;
    }

    public List<PanelTaxonOcc> getInnerPanels() {
        return innerPanels;
    }

    /** The set the inner panels' filters are chosen from; null for all groups. */
    public TxGroupSet getFilterSet() {
        return filterSet;
    }

    public void setFilterSet(TxGroupSet filterSet) {
        this.filterSet = filterSet;
    }

    public PanelTaxonOcc addInnerPanel(ChartPanel panel, PanelTaxonType type) {
        PanelTaxonOcc occ = new PanelTaxonOcc(type, new PanelTaxonProperties(panelType));
        innerPanels.add(occ);
        changed(panel);
        return occ;
    }

    public PanelTaxonOcc addInnerPanelCopy(PanelTaxonOcc copied) {
        PanelTaxonOcc occ = new PanelTaxonOcc(copied);
        innerPanels.add(occ);
        return occ;
    }

    public void removeInnerPanel(ChartPanel panel, PanelTaxonOcc occ) {
        innerPanels.remove(occ);
        changed(panel);
    }

    public void moveInnerPanel(ChartPanel panel, PanelTaxonOcc occ, boolean left) {
        int i = innerPanels.indexOf(occ);
        int j = left ? i - 1 : i + 1;
        if (i < 0 || j < 0 || j >= innerPanels.size()) {
            return;
        }
        innerPanels.remove(i);
        innerPanels.add(j, occ);
        changed(panel);
    }

    /** Sets an inner panel's property: rows below 5 are its occurrence properties, the rest its own properties. */
    public void updateOcc(PanelTaxonGroup panel, PanelTaxonOcc occ, int row, Object value) {
        if (row < 5) {
            occ.setProperty(row, value);
        } else {
            occ.getProperties().setProperty(row - 5, value);
        }
        changed(panel);
    }

    /** Why a value cannot be set on an inner panel, or null when it can. */
    public String verifyInnerPanelProperty(PanelTaxonOcc occ, int row, Object value) {
        if (row == 3 && Boolean.TRUE.equals(value)) {
            for (PanelTaxonOcc o : innerPanels) {
                if (o != occ && o.isDefault() && o.getType() == occ.getType()) {
                    return "Another inner panel of this type is already the default";
                }
            }
        }
        return null;
    }

    /** Names of other rows that change with a value: none in the stand-in. */
    public String[] getDependentInnerPanelPropertyUpdates(PanelTaxonOcc occ, int row, Object value) {
        return new String[0];
    }

    public boolean hasOtherPanelsLike(PanelTaxonOcc occ) {
        for (PanelTaxonOcc o : innerPanels) {
            if (o != occ && o.getType() == occ.getType()) {
                return true;
            }
        }
        return false;
    }

    /** Caption of an inner panel, numbered when others of its type exist. */
    public String getOccCaption(PanelTaxonOcc occ) {
        if (!hasOtherPanelsLike(occ)) {
            return occ.getCaption();
        }
        int n = 0;
        for (PanelTaxonOcc o : innerPanels) {
            if (o.getType() == occ.getType()) {
                n++;
            }
            if (o == occ) {
                break;
            }
        }
        return occ.getCaption() + " " + n;
    }

    private void changed(ChartPanel panel) {
        if (panel != null) {
            panel.doPropertyChangeNotify();
        }
    }

    /** Whether an inner panel is the one the next overplotted inner panel is drawn over. */
    public static boolean isOverplotBase(List<PanelTaxonOcc> inner, PanelTaxonOcc occ) {
        int i = inner.indexOf(occ);
        return i >= 0 && i + 1 < inner.size() && inner.get(i + 1).isOverplot();
    }
}
