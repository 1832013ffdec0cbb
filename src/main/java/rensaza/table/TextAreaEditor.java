package rensaza.table;

public class TextAreaEditor {
}
