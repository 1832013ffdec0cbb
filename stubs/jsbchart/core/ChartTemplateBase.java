// Stand-in for the chart engine (jsbchart): common state of chart, block, panel and correlation templates.
package jsbchart.core;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import model3.SBRestrictable;
import model3.SBdb;

public abstract class ChartTemplateBase extends Observable implements TemplateDescr, SBRestrictable {

    protected int id;
    protected String name;
    protected String comments;
    protected int projID;
    protected int creator;
    protected Date created;
    protected int modifier;
    protected Date modified;
    /** The database the template is stored in (for its access mode and list); null while not stored. */
    protected SBdb db;
    protected final List<TemplateDescr.Listener> descrListeners = new ArrayList<>();

    protected ChartTemplateBase(int id, String name, String comments, int projID) {
        this.id = id;
        this.name = name;
        this.comments = comments;
        this.projID = projID;
    }

    public int getID() {
        return id;
    }

    public void setID(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getComments() {
        return comments;
    }

    public int getProjID() {
        return projID;
    }

    public int getCreator() {
        return creator;
    }

    public Date getCreated() {
        return created;
    }

    public int getModifier() {
        return modifier;
    }

    public Date getModified() {
        return modified;
    }

    public void setAudit(int creator, Date created, int modifier, Date modified) {
        this.creator = creator;
        this.created = created;
        this.modifier = modifier;
        this.modified = modified;
    }

    @Override
    public int getWellListID() {
        return 0;
    }

    @Override
    public boolean hasWellList() {
        return getWellListID() > 0;
    }

    @Override
    public int getnMbrs() {
        return 0;
    }

    @Override
    public String toParentString() {
        return name;
    }

    /** Tells the observers that the template changed, with the given detail. */
    public void fireChanged(Object arg) {
        setChanged();
        notifyObservers(arg);
    }

    public void setDb(SBdb db) {
        this.db = db;
    }

    @Override
    public int getAclID() {
        return id;
    }

    @Override
    public SBdb getAclDatabase() {
        return db;
    }

    /** Type of the template: a BlockType, PanelType or CorrelationType (null for a chart). */
    public abstract Object getType();

    /** Kind of template in words, for messages. */
    public abstract String getTypeDescr();

    public void setDescr(String name, String comments, int projID) {
        this.name = name;
        this.comments = comments;
        this.projID = projID;
        for (TemplateDescr.Listener l : new ArrayList<>(descrListeners)) {
            l.onTemplateDescriptionChanged(this);
        }
    }

    public void addListener(TemplateDescr.Listener l) {
        if (!descrListeners.contains(l)) {
            descrListeners.add(l);
        }
    }

    public void removeListener(TemplateDescr.Listener l) {
        descrListeners.remove(l);
    }

    @Override
    public String toString() {
        return name;
    }
}
