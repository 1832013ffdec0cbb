package model3.wellinterp;

public class InterpEdit<T> {
}
