/*
 * Opens a fresh JDBC connection on each call from the held ConnectionDetails. It loads the driver
 * class named by the driver type, then connects with the URL alone when integrated security is set
 * or no login is given, and otherwise with login and password. Auto-commit is turned off, so
 * callers must commit or roll back their own changes.
 */
package com.stratadata.model3.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Opens JDBC connections from ConnectionDetails through DriverManager.
 */
public class BasicConnectionFactory {

    private final ConnectionDetails connectionDetails;

    public BasicConnectionFactory(ConnectionDetails connectionDetails) {
        this.connectionDetails = connectionDetails;
    }

    public ConnectionDetails getConnectionDetails() {
        return connectionDetails;
    }

    /**
     * @return a new connection with auto-commit off
     */
    public Connection getConnection() throws SQLException {
        try {
            // Loading the class lets DriverManager find the driver; a missing class is rethrown as
            // an SQLException, so callers handle a single exception type.
            Class.forName(connectionDetails.getDriverType().getDriverClass());
        } catch (ClassNotFoundException ex) {
            throw new SQLException("No JDBC driver for " + connectionDetails.getDriverType(), ex);
        }
        Connection con;
        if (connectionDetails.isIntegratedSecurity() || connectionDetails.getLogin() == null) {
            con = DriverManager.getConnection(connectionDetails.getURL());
        } else {
            // A login with no password is sent with an empty password.
            con = DriverManager.getConnection(connectionDetails.getURL(), connectionDetails.getLogin(),
                    connectionDetails.getPassword() == null ? "" : connectionDetails.getPassword());
        }
        con.setAutoCommit(false);
        return con;
    }
}
