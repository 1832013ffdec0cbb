package rensaza;

import java.util.ArrayList;
import java.util.List;

import model3.TaxonOcc;
import model3.TaxonOccCountUpdate;

/**
 * The occurrence edits made in one cell of the analyses table (added, re-counted and deleted
 * occurrences), handed to the table model as the new cell value and written together.
 */
public class TaxonOccurrenceChanges {

	/**
	 * Each list keeps insertion order. Duplicates within or across the lists are not merged.
	 */
	private final List<TaxonOcc.Builder> additions = new ArrayList<>();
	private final List<TaxonOccCountUpdate> countUpdates = new ArrayList<>();
	private final List<TaxonOcc> deletions = new ArrayList<>();

	public void addAddition(TaxonOcc.Builder builder) {
		additions.add(builder);
	}

	public void addUpdate(TaxonOccCountUpdate update) {
		countUpdates.add(update);
	}

	public void addDeletion(TaxonOcc occ) {
		deletions.add(occ);
	}

	/**
	 * The getters return the live lists, so changes made through them alter the pending edits.
	 */
	public List<TaxonOcc.Builder> getAdditions() {
		return additions;
	}

	public List<TaxonOccCountUpdate> getCountUpdates() {
		return countUpdates;
	}

	public List<TaxonOcc> getDeletions() {
		return deletions;
	}
}
