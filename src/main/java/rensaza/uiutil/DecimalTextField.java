package rensaza.uiutil;

public class DecimalTextField {
}
