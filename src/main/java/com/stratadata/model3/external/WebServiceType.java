package com.stratadata.model3.external;

/**
 * Kinds of outside web service whose servers are stored in the database.
 */
public enum WebServiceType {
    /**
     * The constant names are stored in WSSERVERS.ws_type, so renaming one leaves stored rows
     * unreadable.
     */
    WITSML,
    SCAMPI
}
