package util.table;

public class TextAreaRenderer {
}
