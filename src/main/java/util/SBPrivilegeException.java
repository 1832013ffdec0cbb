package util;

/**
 * Thrown when the user's privileges restrict a change to data of their own discipline.
 */
public class SBPrivilegeException extends SBException {

    /**
     * As a subclass it is caught by SBException handlers unless one catches it first.
     */
    public SBPrivilegeException(String message) {
        super(message);
    }
}
