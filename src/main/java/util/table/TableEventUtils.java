package util.table;

public class TableEventUtils {
}
