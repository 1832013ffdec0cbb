package rensaza.table;

public class TableRowHeader {
}
