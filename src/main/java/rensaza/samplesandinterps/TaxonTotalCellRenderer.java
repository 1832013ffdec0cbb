package rensaza.samplesandinterps;

public class TaxonTotalCellRenderer {
}
