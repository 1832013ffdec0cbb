package rensaza.table;

public class CheckBoxRenderer {
}
