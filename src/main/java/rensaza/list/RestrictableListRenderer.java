package rensaza.list;

public class RestrictableListRenderer {
}
