package rensaza.table;

public class ColourRenderer {
}
