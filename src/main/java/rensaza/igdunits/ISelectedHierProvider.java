package rensaza.igdunits;

/**
 * Tells the unit limit panels which hierarchy level the unit being built is at.
 */
public interface ISelectedHierProvider {

    int getSelectedHier();
}
