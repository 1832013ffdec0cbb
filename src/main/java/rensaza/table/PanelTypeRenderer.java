package rensaza.table;

public class PanelTypeRenderer {
}
