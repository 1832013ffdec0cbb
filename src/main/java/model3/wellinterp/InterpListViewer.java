package model3.wellinterp;

public class InterpListViewer<T> {
}
