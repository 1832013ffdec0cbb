package util.table;

public class SbugsTable {
}
