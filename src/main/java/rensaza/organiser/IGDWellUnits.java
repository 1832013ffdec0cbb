package rensaza.organiser;

import model3.IGDScheme;
import model3.IGDUnit;

/**
 * Match codes of units in the workspace with organiser unit codes
 */
class IGDWellUnits implements Comparable {
    IGDUnit wsUnit;
    String wsUnitName;
    int nOccs;
    IGDScheme dbScheme;
    IGDUnit dbUnit;
    
    /**
     * Ordering is reversed, so sorting puts names in descending order, e.g. "B" before "A".
     */
    public int compareTo(Object o) {
        IGDWellUnits u = (IGDWellUnits)o;
        return u.wsUnitName.compareTo(this.wsUnitName);
    }
}
