package rensaza.uiutil;

public class DialogCredentials {
}
