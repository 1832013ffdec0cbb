// Stand-in for the chart engine (jsbchart): the description of a block template found by a search, without its panels.
package jsbchart.core;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import jsbchart.block.BlockType;

public class BlockTemplateInfo implements TemplateDescr {


    private final int id;
    private final String name;
    private final String comments;
    private final int projID;
    private final BlockType type;
    private final int nMbrs;
    private final int creator;
    private final Date created;
    private final int modifier;
    private final Date modified;
    private final List<Listener> listeners = new ArrayList<>();

    public BlockTemplateInfo(int id, String name, String comments, int projID, BlockType type, int nMbrs,
            int creator, Date created, int modifier, Date modified) {
        this.id = id;
        this.name = name;
        this.comments = comments;
        this.projID = projID;
        this.type = type;
        this.nMbrs = nMbrs;
        this.creator = creator;
        this.created = created;
        this.modifier = modifier;
        this.modified = modified;
    }

    public int getID() {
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
        return type;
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
        return 0;
    }

    @Override
    public boolean hasWellList() {
        return false;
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

    public int getBlockID() {
        return id;
    }
}
