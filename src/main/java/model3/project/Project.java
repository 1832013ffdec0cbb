/*
 * Represents one row of the PROJECT table together with the observers that follow it. update
 * writes name and description with a single UPDATE and only then changes the cached fields, so a
 * statement that throws leaves the object as it was. Listeners are told only when
 * fireWellListsChanged is called; update does not call them. Projects sort by name, ignoring case.
 */
package model3.project;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import model3.SBdb;

/**
 * A project: a named collection of well lists (table PROJECT).
 */
public class Project implements Comparable<Project> {

    private final int id;
    private String name;
    private String description;
    /**
     * Copy-on-write, so a listener may add or remove listeners while fireWellListsChanged is
     * looping without a ConcurrentModificationException; the loop sees the list as it was when it
     * started.
     */
    private final List<ProjectObserver> listeners = new CopyOnWriteArrayList<>();

    public Project(int id, String name, String description) {
        this.id = id;
        this.name = name;
        this.description = description;
    }

    public int getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Renames the project and changes its description in the database.
     */
    public void update(SBdb sbdb, String name, String description) throws SQLException, util.SBPermissionException {
        try (PreparedStatement ps = sbdb.getDatabase().prepareStatement(
                "UPDATE " + sbdb.DBTableName("PROJECT") + " SET name=?, descrip=? WHERE proj_id=?")) {
            ps.setString(1, name);
            ps.setString(2, description);
            ps.setInt(3, id);
            ps.executeUpdate();
        }
        this.name = name;
        this.description = description;
    }

    public void addListener(ProjectObserver listener) {
        // A listener already present (by equals) is not added again, so each one is told once per
        // event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ProjectObserver listener) {
        listeners.remove(listener);
    }

    /** Tells the listeners that the project's well lists changed. */
    public void fireWellListsChanged() {
        for (ProjectObserver l : listeners) {
            l.projectWellListsChanged(this);
        }
    }

    @Override
    public int compareTo(Project o) {
        return String.CASE_INSENSITIVE_ORDER.compare(name, o.name);
    }

    @Override
    public String toString() {
        return name;
    }
}
