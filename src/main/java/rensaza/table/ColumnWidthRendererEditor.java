package rensaza.table;

public class ColumnWidthRendererEditor {
}
