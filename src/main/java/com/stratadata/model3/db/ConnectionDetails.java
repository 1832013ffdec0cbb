/*
 * Holds the fixed settings of one database connection and turns them into a JDBC URL for the
 * driver type, which BasicConnectionFactory hands to DriverManager together with the login. The
 * encrypt flag reaches only the SQL Server URL, integrated security is added to that URL as well,
 * and login and password never appear in any URL.
 */
package com.stratadata.model3.db;

/**
 * Everything needed to open one database connection.
 */
public class ConnectionDetails {

    private final DBDriverType driverType;
    private final String host;
    private final boolean integratedSecurity;
    private final String instance;
    private final String login;
    private final String password;
    private final String port;
    private final boolean encrypt;

    public ConnectionDetails(DBDriverType driverType, String host, boolean integratedSecurity, String instance,
            String login, String password, String port, boolean encrypt) {
        this.driverType = driverType;
        this.host = host;
        this.integratedSecurity = integratedSecurity;
        this.instance = instance;
        this.login = login;
        this.password = password;
        this.port = port;
        this.encrypt = encrypt;
    }

    public DBDriverType getDriverType() {
        return driverType;
    }

    public DBType getDBType() {
        return driverType.getDBType();
    }

    public String getHost() {
        return host;
    }

    public boolean isIntegratedSecurity() {
        return integratedSecurity;
    }

    public String getInstance() {
        return instance;
    }

    public String getLogin() {
        return login;
    }

    public String getPassword() {
        return password;
    }

    public String getPort() {
        return port;
    }

    public boolean isEncrypt() {
        return encrypt;
    }

    /**
     * The JDBC URL. For H2 the instance is the database: a full "jdbc:h2:..." URL, "mem:NAME",
     * or a file path (".mv.db" dropped); a host other than "localhost" or "." is taken as the
     * folder holding a relative file.
     */
    public String getURL() {
        switch (driverType) {
            case H2: {
                String db = instance;
                // A full JDBC URL given as the instance is used unchanged, and the host is
                // ignored.
                if (db.startsWith("jdbc:")) {
                    return db;
                }
                if (db.endsWith(".mv.db")) {
                    // Cuts the 6 characters of ".mv.db", e.g. "data/strata.mv.db" becomes
                    // "data/strata", because H2 appends that suffix itself.
                    db = db.substring(0, db.length() - 6);
                }
                // In-memory, TCP and absolute paths stay as given; a relative file with host
                // "samples" becomes "samples/strata" (with the platform separator), while a null,
                // empty, "localhost" or "." host leaves it relative to the working folder.
                if (!db.startsWith("mem:") && !db.startsWith("tcp:") && !new java.io.File(db).isAbsolute()
                        && host != null && !host.isEmpty() && !host.equalsIgnoreCase("localhost") && !host.equals(".")) {
                    db = new java.io.File(host, db).getPath();
                }
                return "jdbc:h2:" + db;
            }
            case POSTGRESQL:
                return "jdbc:postgresql://" + host + (port != null ? ":" + port : "") + "/" + instance;
            case MSSQLSERVER:
                return "jdbc:sqlserver://" + host + (port != null ? ":" + port : "")
                        + ";databaseName=" + instance
                        + (integratedSecurity ? ";integratedSecurity=true" : "")
                        + ";encrypt=" + encrypt;
            case ORACLE:
                // Oracle URLs always carry a port, 1521 when none is given.
                return "jdbc:oracle:thin:@" + host + ":" + (port != null ? port : "1521") + "/" + instance;
            default:
                throw new IllegalStateException("Unknown driver " + driverType);
        }
    }

    @Override
    public String toString() {
        return driverType + ":" + host + "/" + instance;
    }
}
