/*
 * Stores occurrences in a grid keyed by a pair of row (analysis) and column (taxon) categories,
 * and keeps separate per-row lists used for totals. Both kinds of category are also kept in sorted
 * sets. Callers can therefore walk rows and columns in order, including ones with no occurrences,
 * which are registered through the ...ToSet methods. Lookups for an unseen pair or row return a
 * fresh empty list, never null.
 */
package rensaza.io.analysis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.SortedSet;
import java.util.TreeSet;

import model3.TaxonOcc;

/**
 * A single object for collating occurrences into categories
 *
 * An OccurrenceCollection manages a set of taxonOccurrence categories, using
 * them to group occurrence data. Base on these classification, the collection
 * retrieves the occurrences corresponding the category pairs.
 *
 */
public class OccurrenceCollection {

	/**
	 * Keys hash and compare through the two categories' own hashCode and equals, so equal
	 * categories built separately reach the same list.
	 */
	private final Map<OccurrenceGroup, List<TaxonOcc>> collection = new HashMap<>();
	private final Map<AnalysisOccurrenceCategory, List<TaxonOcc>> analysisTotalOccurrences = new HashMap<>();
	// Keep these separate since AnalysisOccurrenceCategory may not have any occurrences
	private final SortedSet<AnalysisOccurrenceCategory> analysisCategories = new TreeSet<>();
	private final SortedSet<TaxonOccurrenceCategory> taxonCategories = new TreeSet<>();

	/**
	 * Returns the live set, so changes made by the caller change this collection.
	 */
	public SortedSet<AnalysisOccurrenceCategory> getAnalysisCategories() {
		return analysisCategories;
	}

	public SortedSet<TaxonOccurrenceCategory> getTaxonCategories() {
		return taxonCategories;
	}

	/**
	 * Registers both categories on every call; repeats are absorbed by the sets. The pair's list
	 * is created on first use.
	 */
	public void addOccurrence(AnalysisOccurrenceCategory analysisCategory,
			TaxonOccurrenceCategory taxonCategory,
			TaxonOcc occ) {

		OccurrenceGroup g = new OccurrenceGroup(analysisCategory, taxonCategory);

		analysisCategories.add(analysisCategory);
		taxonCategories.add(taxonCategory);

		if (!collection.containsKey(g)) {
			collection.put(g, new ArrayList<>());
		}
		collection.get(g).add(occ);
	}

	public void addAnalysisCategoryToSet(AnalysisOccurrenceCategory analysisCategory) {
		analysisCategories.add(analysisCategory);
	}

	void addTaxonCategoryToSet(TaxonOccurrenceCategory taxonCat) {
		taxonCategories.add(taxonCat);
	}

	/**
	 * Replaces any existing list with the caller's own list object, so later
	 * addAnalysisTotalOccurrences calls append into that list.
	 */
	public void setAnalysisTotalOccurrences(AnalysisOccurrenceCategory analysisCategory, List<TaxonOcc> occurrences) {
		analysisTotalOccurrences.put(analysisCategory, occurrences);
	}

	public void addAnalysisTotalOccurrences(AnalysisOccurrenceCategory analysisCategory, TaxonOcc occurrence) {
		if (!analysisTotalOccurrences.containsKey(analysisCategory)) {
			analysisTotalOccurrences.put(analysisCategory, new ArrayList<>());
		}
		analysisTotalOccurrences.get(analysisCategory).add(occurrence);
	}

	public List<TaxonOcc> getAnalysisTotalOccurrences(AnalysisOccurrenceCategory analysisCategory) {
		if (analysisTotalOccurrences.containsKey(analysisCategory)) {
			return analysisTotalOccurrences.get(analysisCategory);
		}
		return new ArrayList<>();
	}

	/**
	 * A stored list is returned live. The empty list returned for an unseen pair is not stored, so
	 * adding to it leaves the collection unchanged.
	 */
	public List<TaxonOcc> getOccurrences(AnalysisOccurrenceCategory analysisCategory, TaxonOccurrenceCategory taxonCategory) {
		OccurrenceGroup g = new OccurrenceGroup(analysisCategory, taxonCategory);

		if (collection.containsKey(g)) {
			return collection.get(g);
		}
		return new ArrayList<>();
	}

	/**
	 * POJO for grouping taxon occurrences
	 */
	static class OccurrenceGroup {

		private TaxonOccurrenceCategory taxonCategory;
		private AnalysisOccurrenceCategory analysisCategory;

		public OccurrenceGroup(AnalysisOccurrenceCategory analysisCategory, TaxonOccurrenceCategory taxonCategory) {
			this.taxonCategory = taxonCategory;
			this.analysisCategory = analysisCategory;
		}

		@Override
		public int hashCode() {
			// Seeds with 3 and folds in each category with multiplier 97. Objects.hashCode gives 0
			// for a null category, so null parts do not throw.
			int hash = 3;
			hash = 97 * hash + Objects.hashCode(this.taxonCategory);
			hash = 97 * hash + Objects.hashCode(this.analysisCategory);
			return hash;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			// The exact class check means a subclass instance never equals an OccurrenceGroup,
			// which keeps equals symmetric.
			if (getClass() != obj.getClass()) {
				return false;
			}
			final OccurrenceGroup other = (OccurrenceGroup) obj;
			if (!Objects.equals(this.taxonCategory, other.taxonCategory)) {
				return false;
			}
			if (!Objects.equals(this.analysisCategory, other.analysisCategory)) {
				return false;
			}
			return true;
		}

		public TaxonOccurrenceCategory getTaxonCategory() {
			return taxonCategory;
		}

		public AnalysisOccurrenceCategory getAnalysisCategory() {
			return analysisCategory;
		}
	}
}
