package com.stratadata.model3.external;

import java.util.HashMap;
import java.util.Map;

/**
 * Login credentials for web services, kept in memory for the session only.
 */
public class WebServices {

    /**
     * Keyed by server id and never written out, so credentials are lost when the program ends; all
     * descriptions not yet stored have ID 0 and share one entry.
     */
    private static final Map<Integer, SimpleLoginCredentials> CREDENTIALS = new HashMap<>();

    private WebServices() {
    }

    /** @return the credentials given for the service in this session, or null */
    public static synchronized SimpleLoginCredentials getCredentials(WebServiceDescription service) {
        return CREDENTIALS.get(service.ID());
    }

    /** Keeps (or with null, forgets) the credentials for the service. */
    public static synchronized void putCredentials(WebServiceDescription service, SimpleLoginCredentials credentials) {
        if (credentials == null) {
            CREDENTIALS.remove(service.ID());
        } else {
            CREDENTIALS.put(service.ID(), credentials);
        }
    }
}
