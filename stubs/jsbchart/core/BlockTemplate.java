// Stand-in for the chart engine (jsbchart): a block template, its block type, properties and ordered panels.
package jsbchart.core;

import java.util.ArrayList;
import java.util.List;
import java.sql.SQLException;
import jsbchart.block.BlockType;
import model3.SBdb;

public class BlockTemplate extends ChartTemplateBase implements BlockTemplateParent {

    private String parentName;

    public enum CaptionOrientation {
        HORIZONTAL, VERTICAL;

        public static CaptionOrientation getDefault() {
            return HORIZONTAL;
        }
    }

    private final BlockType type;
    private String properties;
    protected Integer parentID;
    private final List<PanelOcc> panels = new ArrayList<>();

    public BlockTemplate(int id, String name, String comments, int projID, BlockType type, String properties, List<PanelOcc> panels) {
        super(id, name, comments, projID);
        this.type = type;
        this.properties = properties;
        if (panels != null) {
            this.panels.addAll(panels);
        }
    }

    @Override
    public BlockType getType() {
        return type;
    }

    @Override
    public String getTypeDescr() {
        return (type == null ? "" : type.getShortDescr() + " ") + "block template";
    }

    public String getProperties() {
        return properties;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }

    public Integer getParentID() {
        return parentID;
    }

    public List<PanelOcc> getPanels() {
        return panels;
    }

    public List<Integer> getPanelIDs() {
        List<Integer> ids = new ArrayList<>();
        for (PanelOcc occ : panels) {
            ids.add(occ.getPanelID());
        }
        return ids;
    }

    /** Copies of the given panel occurrences, as stored by updatePanels. */
    public static List<PanelOcc> createPanelOccUpdates(List<PanelOcc> panelOccs) {
        List<PanelOcc> l = new ArrayList<>();
        for (PanelOcc occ : panelOccs) {
            l.add(PanelOcc.copy(occ));
        }
        return l;
    }

    /** Replaces the template's panels with the given ones and stores them. */
    public void updatePanels(SBdb sbdb, List<PanelOcc> panelOccs) throws SQLException {
        panels.clear();
        panels.addAll(panelOccs);
        if (sbdb != null && id > 0) {
            sbdb.updateBlockTemplatePanels(id, panels);
        }
    }

    @Override
    public void notifyObservers() {
        setChanged();
        super.notifyObservers(this);
        for (TemplateDescr.Listener l : new ArrayList<>(descrListeners)) {
            l.onTemplateDescriptionChanged(this);
        }
    }

    @Override
    public int getWellListID() {
        return 0;
    }

    @Override
    public boolean hasWellList() {
        return false;
    }

    @Override
    public int getnMbrs() {
        return panels.size();
    }

    @Override
    public String toParentString() {
        return name;
    }

    /** Name of the template this one derives from (its own name for a parent). */
    public String getParentName() throws SQLException {
        return parentName != null ? parentName : name;
    }

    void setParentName(String parentName) {
        this.parentName = parentName;
    }

    @Override
    public String getAclType() {
        return "CHTBLOCK";
    }
}
