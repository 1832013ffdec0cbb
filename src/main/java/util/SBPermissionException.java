package util;

public class SBPermissionException extends SBException {

    public SBPermissionException(String message) {
        super(message);
    }
}
