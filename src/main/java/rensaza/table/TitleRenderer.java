package rensaza.table;

public class TitleRenderer {
}
