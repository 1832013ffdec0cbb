package util;

/**
 * Thrown when the current user has no permission for a change. It is not an SBException, since
 * callers catch both side by side.
 */
public class SBPermissionException extends Exception {

    /**
     * Extends Exception rather than SBException, so a catch of SBException does not take it.
     */
    public SBPermissionException(String message) {
        super(message);
    }
}
