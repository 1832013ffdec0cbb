package rensaza.table.cell.editor;

public class AllowNullIntegerEditor {
}
