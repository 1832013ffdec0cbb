package rensaza.table;

public class PermissionRenderer {
}
