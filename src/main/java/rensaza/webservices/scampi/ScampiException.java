package rensaza.webservices.scampi;

/**
 * A simple exception for the Scampi Web Service
 */
public class ScampiException extends Exception {

    public ScampiException(String message) {
        super(message);
    }

    public ScampiException(String message, Exception cause) {
        super(message, cause);
    }

}
