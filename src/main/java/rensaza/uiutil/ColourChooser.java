package rensaza.uiutil;

public class ColourChooser {
}
