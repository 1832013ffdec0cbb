package util;

/**
 * Thrown when a value entered or read for a field is not valid. Its message is shown to the user.
 */
public class InvalidFieldException extends Exception {

    public InvalidFieldException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying failure as cause; the message is still shown.
     */
    public InvalidFieldException(String message, Throwable cause) {
        super(message, cause);
    }
}
