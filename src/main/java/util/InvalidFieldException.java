package util;

public class InvalidFieldException extends Exception {

    public InvalidFieldException(String message) {
        super(message);
    }
}
