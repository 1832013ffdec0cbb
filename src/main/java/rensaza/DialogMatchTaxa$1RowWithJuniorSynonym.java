/*
 * Bundles a taxon row, its preferred term, and that row's selection state.
 */
package rensaza;

import model3.Taxon;

record DialogMatchTaxa$1RowWithJuniorSynonym(
	DialogMatchTaxa.TableModelMatchTaxa.TaxonRow taxonRow,
	Taxon preferredTerm,
	boolean rowIsSelected)
	{}
