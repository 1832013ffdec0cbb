package rensaza;

/**
 * An entry of a group's member list: a taxon or a genus (the whole genus is a member).
 */
class TaxonListMember {

	/** The Taxon or Genus. */
	final Object object;

	TaxonListMember(Object object) {
		this.object = object;
	}

	@Override
	public String toString() {
		// A null object gives the text "null" rather than throwing.
		return String.valueOf(object);
	}
}
