package util;

public class MoveableRect {
}
