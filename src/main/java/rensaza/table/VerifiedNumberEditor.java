package rensaza.table;

public class VerifiedNumberEditor {
}
