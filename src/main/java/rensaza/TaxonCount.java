package rensaza;

import model3.Taxon;

/**
 * A taxon to be merged, with its number of occurrences and the specimen type its occurrences
 * take in the merged taxon (edited in the merge table).
 */
class TaxonCount {

	final Taxon taxon;
	final int nOccs;
	/**
	 * Not final, because the merge table changes it after construction.
	 */
	Object targetSpecType;

	TaxonCount(Taxon taxon, int nOccs, Object targetSpecType) {
		this.taxon = taxon;
		this.nOccs = nOccs;
		this.targetSpecType = targetSpecType;
	}
}
