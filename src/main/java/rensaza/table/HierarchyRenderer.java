package rensaza.table;

public class HierarchyRenderer {
}
