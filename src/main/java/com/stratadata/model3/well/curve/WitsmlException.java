package com.stratadata.model3.well.curve;

/**
 * A failed request to a WITSML server, with the HTTP response code (0 when no response came).
 */
public class WitsmlException extends Exception {

    /**
     * 0 when no HTTP response came; otherwise the status of the answer, which can be 200 when the
     * answer could not be read.
     */
    private final int serverResponseCode;

    public WitsmlException(String message, int serverResponseCode, Throwable cause) {
        super(message, cause);
        this.serverResponseCode = serverResponseCode;
    }

    public int getServerResponseCode() {
        return serverResponseCode;
    }
}
