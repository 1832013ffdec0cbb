package rensaza.uiutil;

public class CursorFactory {
}
