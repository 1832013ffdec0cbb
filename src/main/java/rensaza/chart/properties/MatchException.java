package rensaza.chart.properties;

/**
 * Thrown when a switch over a closed set of values meets a value it has no case for (the
 * platform's own MatchException is not in Java 17).
 */
public class MatchException extends RuntimeException {

    /**
     * Only this form is offered, so a message and a cause are always passed.
     */
    public MatchException(String message, Throwable cause) {
        super(message, cause);
    }
}
