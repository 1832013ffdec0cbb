package rensaza.table;

public class TaxonNameRenderer {
}
