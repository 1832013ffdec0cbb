package rensaza.uiutil;

public class DecimalCellEditor {
}
