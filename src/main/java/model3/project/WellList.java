/*
 * Represents one row of the WELLIST table within a project and passes change events on to its
 * observers. update writes the new name and description with one UPDATE, then sets the fields and
 * calls wellListChanged on each listener; if the statement throws, neither the fields nor the
 * listeners are touched. The fireWell methods only relay membership changes made by other code,
 * and lists sort by name ignoring case.
 */
package model3.project;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import model3.SBdb;
import model3.Well;

/**
 * A named list of wells in a project (tables WELLIST and WELLIST_MBR).
 */
public class WellList implements Comparable<WellList>, ProjectMember {

    private final int id;
    private final int projID;
    private String name;
    private String description;
    /**
     * Copy-on-write, so observers may register or unregister during a notification; each loop
     * walks the snapshot taken when it began.
     */
    private final List<WellListObserver> listeners = new CopyOnWriteArrayList<>();

    public WellList(int id, int projID, String name, String description) {
        this.id = id;
        this.projID = projID;
        this.name = name;
        this.description = description;
    }

    public int getID() {
        return id;
    }

    @Override
    public int getProjID() {
        return projID;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Renames the well list and changes its description in the database.
     */
    public void update(SBdb sbdb, String name, String description) throws SQLException, util.SBPermissionException {
        try (PreparedStatement ps = sbdb.getDatabase().prepareStatement(
                "UPDATE " + sbdb.DBTableName("WELLIST") + " SET name=?, descrip=? WHERE wellist_id=?")) {
            ps.setString(1, name);
            ps.setString(2, description);
            ps.setInt(3, id);
            ps.executeUpdate();
        }
        this.name = name;
        this.description = description;
        for (WellListObserver l : listeners) {
            l.wellListChanged(this);
        }
    }

    public void addListener(WellListObserver listener) {
        // Duplicate registrations (by equals) are ignored, so each observer gets one call per
        // event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(WellListObserver listener) {
        listeners.remove(listener);
    }

    public void fireWellAdded(Well well) {
        for (WellListObserver l : listeners) {
            l.wellAdded(well);
        }
    }

    public void fireWellsAdded(List<Well> wells) {
        for (WellListObserver l : listeners) {
            l.wellsAdded(wells);
        }
    }

    public void fireWellRemoved(Well well) {
        for (WellListObserver l : listeners) {
            l.wellRemoved(well);
        }
    }

    @Override
    public int compareTo(WellList o) {
        // Case-insensitive, so "north" and "North" compare as 0 and a sorted set would keep only
        // one of them.
        return String.CASE_INSENSITIVE_ORDER.compare(name, o.name);
    }

    @Override
    public String toString() {
        return name;
    }
}
