/*
 * Keeps a well's curves in a local list and mirrors each change to the database through
 * WellCurveService, unless the well is a workspace one, whose curves live only in this list. load
 * fills the list from storage; add, update and delete change the list and then tell the listeners.
 */
package com.stratadata.model3.well.curve;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import model3.SBdb;

/**
 * The stored curves of a well, with listeners told when the list changes.
 */
public class Curves {

    private final SBdb sbdb;
    private final WellCurveService service;
    private final List<Curve> curves = new ArrayList<>();
    private final List<WellCurveService.Listener> listeners = new ArrayList<>();

    public Curves(SBdb sbdb, int wellID) {
        this.sbdb = sbdb;
        service = new WellCurveService(sbdb, wellID);
    }

    public void load() throws SQLException {
        // The list is emptied first, so a workspace well is left with no curves after load.
        curves.clear();
        if (service.inMemory()) {
            return;
        }
        curves.addAll(service.getCurves(false));
    }

    /** The curves; with activeOnly, only the active ones. */
    public List<Curve> getCurves(boolean activeOnly) {
        List<Curve> list = new ArrayList<>();
        for (Curve c : curves) {
            if (!activeOnly || c.isActive()) {
                list.add(c);
            }
        }
        return list;
    }

    /** True when a curve of the same log definition covers part of the curve's depth range. */
    public boolean checkOverlap(Curve c) {
        // A curve with an empty trace has no range and never overlaps. Two ranges overlap when
        // each top is at or above the other's base; e.g. 100–200 and 200–300 overlap at 200.
        if (c.getTopDepth() == null) {
            return false;
        }
        for (Curve o : curves) {
            if (o.getAbr().equals(c.getAbr()) && o.getTopDepth() != null
                    && c.getTopDepth() <= o.getBaseDepth() && c.getBaseDepth() >= o.getTopDepth()) {
                return true;
            }
        }
        return false;
    }

    public void add(Curve c) throws SQLException {
        // For a stored well, the curve returned by insert, which carries its database ID, goes
        // into the list instead of the one passed in. No commit is made here.
        curves.add(service.inMemory() ? c : service.insert(c));
        notifyListeners();
    }

    public void update(Curve c) throws SQLException {
        if (!service.inMemory()) {
            service.update(c);
        }
        for (int i = 0; i < curves.size(); i++) {
            // Every entry with the same ID is replaced; a curve whose ID is not in the list is
            // written but not added.
            if (curves.get(i).getID() == c.getID()) {
                curves.set(i, c);
            }
        }
        notifyListeners();
    }

    /** Deletes the stored curves and commits. */
    public void deleteCurves(List<Curve> list) throws SQLException {
        for (Curve c : list) {
            if (!service.inMemory()) {
                service.delete(c);
            }
            curves.removeIf(o -> o.getID() == c.getID());
        }
        if (!service.inMemory()) {
            sbdb.commit();
        }
        notifyListeners();
    }

    /** Sets a stored curve active or not and writes it. */
    public void setCurveActive(int curveID, boolean active) throws SQLException {
        if (!service.inMemory()) {
            service.setCurveActive(curveID, active);
        }
        for (Curve c : curves) {
            if (c.getID() == curveID) {
                c.setActive(active);
            }
        }
    }

    public void addListener(WellCurveService.Listener l) {
        listeners.add(l);
    }

    public void removeListener(WellCurveService.Listener l) {
        listeners.remove(l);
    }

    public void notifyListeners() {
        // Iterates over a copy, so a listener may add or remove listeners while being told.
        for (WellCurveService.Listener l : new ArrayList<>(listeners)) {
            l.curveListUpdated();
        }
    }
}
