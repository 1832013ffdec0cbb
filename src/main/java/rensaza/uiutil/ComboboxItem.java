package rensaza.uiutil;

public class ComboboxItem {
}
