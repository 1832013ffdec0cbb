package rensaza.overlay;

/**
 * enum for defining fine, medium and coarse quantitative taxon count entries.
 * @see TaxonCountManager
 */
public enum SizeFactor  {FINE, MEDIUM, COARSE}
