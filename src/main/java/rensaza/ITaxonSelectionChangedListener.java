package rensaza;

import model3.Taxon;

/**
 * Listener notified when the selected taxon changes.
 */
public interface ITaxonSelectionChangedListener {
	
	/**
	 * Called when the selected taxon changes.
	 * @param selTaxa the selected taxon
	 */
	public void selectedTaxonChanged(Taxon selTaxa);

}
