// Stand-in for the chart engine (jsbchart): the header of a named chart found by a search, loaded in full on demand.
package jsbchart.core;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import jsbchart.block.BlockType;

public class TemplateDescrImpl implements TemplateDescr {

    private final int id;
    private final String name;
    private final String comments;
    private final int projID;
    private final int wellListID;
    private final int nMbrs;
    private final int creator;
    private final Date created;
    private final int modifier;
    private final Date modified;
    private final List<Listener> listeners = new ArrayList<>();

    public TemplateDescrImpl(int id, String name, String comments, int projID, int wellListID, int nMbrs,
            int creator, Date created, int modifier, Date modified) {
        this.id = id;
        this.name = name;
        this.comments = comments;
        this.projID = projID;
        this.wellListID = wellListID;
        this.nMbrs = nMbrs;
        this.creator = creator;
        this.created = created;
        this.modifier = modifier;
        this.modified = modified;
    }

    public int getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getComments() {
        return comments;
    }

    @Override
    public int getProjID() {
        return projID;
    }

    @Override
    public BlockType getType() {
        return null;
    }

    @Override
    public int getCreator() {
        return creator;
    }

    @Override
    public Date getCreated() {
        return created;
    }

    @Override
    public int getModifier() {
        return modifier;
    }

    @Override
    public Date getModified() {
        return modified;
    }

    @Override
    public int getWellListID() {
        return wellListID;
    }

    @Override
    public boolean hasWellList() {
        return wellListID > 0;
    }

    @Override
    public int getnMbrs() {
        return nMbrs;
    }

    @Override
    public String toParentString() {
        return name;
    }

    @Override
    public void addListener(Listener l) {
        listeners.add(l);
    }

    @Override
    public String toString() {
        return name;
    }
}
