package rensaza.table;

public class SynonymSchemeRenderer {
}
