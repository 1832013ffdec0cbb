package rensaza.uiutil;

public class EnumCombo {
}
