package util;

public class SBException extends Exception {

    public SBException(String message) {
        super(message);
    }
}
