package com.stratadata.util.depth;

/**
 * Thrown when a depth or depth-units string cannot be read.
 */
public class DepthParseException extends Exception {

    public DepthParseException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying failure, such as a NumberFormatException, as the cause.
     */
    public DepthParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
