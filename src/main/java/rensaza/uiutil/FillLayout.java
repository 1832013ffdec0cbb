package rensaza.uiutil;

public class FillLayout {
}
