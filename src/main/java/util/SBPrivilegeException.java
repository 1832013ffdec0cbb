package util;

public class SBPrivilegeException extends SBException {

    public SBPrivilegeException(String message) {
        super(message);
    }
}
