// Stand-in for the chart engine (jsbchart): a panel template, its panel type and saved and editable properties.
package jsbchart.core;

import util.InvalidFieldException;
import util.SBPermissionException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import jsbchart.panel.PanelFactory;
import jsbchart.panel.PanelProperties;
import jsbchart.panel.PanelTaxonGroupProperties;
import jsbchart.panel.PanelTaxonOcc;
import jsbchart.panel.PanelTaxonType;
import jsbchart.panel.PanelType;
import model3.SBdb;

public class PanelTemplate extends ChartTemplateBase {

    /** Told when the template's editable properties start or stop being edited, or change. */
    public interface Listener {

        void onTemplateEditingStarted(PanelProperties newEditableProperties);

        void onTemplateEditingFinished(boolean finished);

        void onTemplatePropertyChanged(PanelProperties propertiesThatChanged);

        void onInnerPanelMoved(PanelProperties pp);
    }

    private final PanelType type;
    private PanelProperties properties;
    private PanelProperties editableProp;
    private boolean visible = true;
    private boolean defaultTemplate;
    private boolean refreshed;
    private Integer nUsages;
    private final List<Listener> listeners = new ArrayList<>();

    public PanelTemplate(int id, String name, String comments, int projID, PanelType type, PanelProperties properties) {
        super(id, name, comments, projID);
        this.type = type;
        this.properties = properties != null ? properties : PanelFactory.createProperties(type);
    }

    @Override
    public PanelType getType() {
        return type;
    }

    @Override
    public String getTypeDescr() {
        return "panel template";
    }

    /** The saved properties. */
    public PanelProperties getProperties() {
        return properties;
    }

    /** The properties being edited; editing starts with a copy of the saved ones. */
    public PanelProperties getEditableProp() {
        if (editableProp == null) {
            editableProp = properties.copy();
            for (Listener l : new ArrayList<>(listeners)) {
                l.onTemplateEditingStarted(editableProp);
            }
        }
        return editableProp;
    }

    public boolean isEditing() {
        return editableProp != null;
    }

    public void updateProperty(Object value, int row) {
        getEditableProp().setProperty(row, value);
        fireChanged(editableProp);
    }

    public void restoreSavedProperties() {
        editableProp = null;
        for (Listener l : new ArrayList<>(listeners)) {
            l.onTemplateEditingFinished(false);
        }
        fireChanged(properties);
    }

    /** Stores the edited properties as the template's own and writes them to the database. */
    public void update(SBdb sbdb) throws SQLException, SBPermissionException {
        if (editableProp != null) {
            properties = editableProp;
            editableProp = null;
        }
        if (sbdb != null && id > 0) {
            sbdb.updatePanelTemplate(this);
        }
        for (Listener l : new ArrayList<>(listeners)) {
            l.onTemplateEditingFinished(true);
        }
        fireChanged(properties);
    }

    public boolean updateDescr(SBdb sbdb, String name, String comments, int projID) throws SQLException, InvalidFieldException, SBPermissionException {
        setDescr(name, comments, projID);
        if (sbdb != null && id > 0) {
            sbdb.updatePanelTemplate(this);
        }
        return true;
    }

    /** True once after the template was read again from the database (changed by another user); reading it clears it. */
    public boolean hasBeenRefreshed() {
        boolean r = refreshed;
        refreshed = false;
        return r;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isDefaultTemplate() {
        return defaultTemplate;
    }

    public void setDefaultTemplate(boolean defaultTemplate) {
        this.defaultTemplate = defaultTemplate;
    }

    public boolean isTaxonPanelTemplate() {
        return PanelType.isTaxonPanel(type);
    }

    public int getNusages(ChartManager chartManager) {
        if (nUsages == null) {
            nUsages = chartManager.countPanelUsages(id);
        }
        return nUsages;
    }

    public void resetNusages() {
        nUsages = null;
    }

    private PanelTaxonGroupProperties taxonProp() {
        return (PanelTaxonGroupProperties) getEditableProp();
    }

    public PanelTaxonOcc addInnerPanel(PanelTaxonType innerType) {
        PanelTaxonOcc occ = taxonProp().addInnerPanel(null, innerType);
        fireChanged(editableProp);
        return occ;
    }

    public PanelTaxonOcc addTaxonPanelCopy(PanelTaxonOcc copied) {
        PanelTaxonOcc occ = taxonProp().addInnerPanelCopy(copied);
        fireChanged(editableProp);
        return occ;
    }

    public void deleteInnerPanel(PanelTaxonOcc occ) throws InvalidFieldException {
        taxonProp().removeInnerPanel(null, occ);
        fireChanged(editableProp);
    }

    public void moveInnerPanel(PanelTaxonOcc occ, boolean left) {
        taxonProp().moveInnerPanel(null, occ, left);
        for (Listener l : new ArrayList<>(listeners)) {
            l.onInnerPanelMoved(editableProp);
        }
    }

    public void updateInnerPanelProperty(PanelTaxonOcc occ, boolean inner, int row, Object value) {
        taxonProp().updateOcc(null, occ, row, value);
        fireChanged(editableProp);
    }

    public void addListener(Listener l) {
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public void deleteListener(Listener l) {
        listeners.remove(l);
    }

    private void fireChanged(PanelProperties p) {
        for (Listener l : new ArrayList<>(listeners)) {
            l.onTemplatePropertyChanged(p);
        }
        setChanged();
        notifyObservers(p);
    }

    @Override
    public String getAclType() {
        return "CHTPANL";
    }
}
