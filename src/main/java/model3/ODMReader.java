package model3;

public class ODMReader {
}
