package util;

/**
 * Exception raised by the program's own rules (as opposed to database or I/O faults). It may
 * carry a data object describing the records involved, which callers read with getData().
 */
public class SBException extends Exception {

    /**
     * Null unless set by the constructor or setData. Its type is chosen by the thrower, so readers
     * must cast it.
     */
    private Object data;

    public SBException(String message) {
        super(message);
    }

    public SBException(String message, Throwable cause) {
        super(message, cause);
    }

    public SBException(String message, Object data) {
        super(message);
        this.data = data;
    }

    /** @return the data attached to this exception, or null */
    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
