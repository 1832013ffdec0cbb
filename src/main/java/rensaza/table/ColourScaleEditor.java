package rensaza.table;

public class ColourScaleEditor {
}
