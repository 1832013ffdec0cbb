package rensaza.uiutil.icon;

public class IconFactory {
}
