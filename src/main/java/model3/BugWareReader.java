package model3;

public class BugWareReader {
}
