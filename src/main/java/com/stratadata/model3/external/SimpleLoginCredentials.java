package com.stratadata.model3.external;

/**
 * A user name and password for a web service.
 */
public record SimpleLoginCredentials(String username, String password) {
}
