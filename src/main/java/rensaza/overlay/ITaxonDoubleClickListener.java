package rensaza.overlay;

import model3.Taxon;

/**
 * Called when a taxon is double clicked in the grid.
 */
public interface ITaxonDoubleClickListener {

    /**
     * Called when the user doubleclicks on a taxon.
     */
    public void taxonDoubleClicked(Taxon taxon, boolean ctrlDown);
}
