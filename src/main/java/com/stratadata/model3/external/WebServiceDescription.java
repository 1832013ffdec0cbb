package com.stratadata.model3.external;

/**
 * A web service server stored in the database (table WSSERVERS): its address and, for OAuth2
 * sign-in, authority, scope and client id.
 *
 * @param ID the stored id (0 before it is stored)
 */
public record WebServiceDescription(int ID, WebServiceType type, String name, String URL, boolean requiresCredentials,
        String authority, String scope, String clientID) {

    /**
     * The name alone, so a list of servers shows the names directly.
     */
    @Override
    public String toString() {
        return name;
    }
}
