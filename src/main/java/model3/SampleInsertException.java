package model3;

/**
 * Thrown when a sample cannot be added to a well, e.g. one already stands at the same depth and
 * type.
 */
public class SampleInsertException extends util.SBException {

    /**
     * Carries only the message; no cause is attached.
     */
    public SampleInsertException(String message) {
        super(message);
    }
}
