package rensaza.table;

public class HighlightingTable {
}
