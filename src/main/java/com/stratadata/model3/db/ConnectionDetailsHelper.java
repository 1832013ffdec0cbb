package com.stratadata.model3.db;

/**
 * Builds ConnectionDetails from the values a user or command line gives.
 */
public class ConnectionDetailsHelper {

    private ConnectionDetailsHelper() {
    }

    /**
     * Only passes the values to the constructor; a null port means the driver's default.
     */
    public static ConnectionDetails getConnectionDetails(DBDriverType driverType, String host, boolean integratedSecurity,
            String instance, String login, String password, String port, boolean encrypt) {
        return new ConnectionDetails(driverType, host, integratedSecurity, instance, login, password, port, encrypt);
    }
}
