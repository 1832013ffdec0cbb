package model3.wellinterp;

public interface InterpItem {
}
