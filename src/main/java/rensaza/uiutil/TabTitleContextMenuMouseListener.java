package rensaza.uiutil;

public class TabTitleContextMenuMouseListener {
}
