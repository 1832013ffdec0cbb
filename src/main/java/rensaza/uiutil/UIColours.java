package rensaza.uiutil;

public class UIColours {
}
