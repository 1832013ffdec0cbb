package rensaza.table;

public class PaddingCellRenderer {
}
