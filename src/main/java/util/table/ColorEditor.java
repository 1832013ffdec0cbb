package util.table;

public class ColorEditor {
}
