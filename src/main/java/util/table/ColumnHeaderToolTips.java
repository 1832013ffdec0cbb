package util.table;

public class ColumnHeaderToolTips {
}
