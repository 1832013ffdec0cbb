package rensaza.uiutil;

public class TextFieldUtils {
}
