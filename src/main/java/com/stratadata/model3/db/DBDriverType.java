package com.stratadata.model3.db;

/**
 * A JDBC driver and the database type it talks to.
 */
public enum DBDriverType {
    /**
     * These class names are loaded by BasicConnectionFactory through Class.forName, so the driver
     * jar must be on the class path.
     */
    H2("org.h2.Driver", DBType.H2),
    POSTGRESQL("org.postgresql.Driver", DBType.POSTGRESQL),
    MSSQLSERVER("com.microsoft.sqlserver.jdbc.SQLServerDriver", DBType.MSSQLSERVER),
    ORACLE("oracle.jdbc.OracleDriver", DBType.ORACLE);

    private final String driverClass;
    private final DBType dbType;

    DBDriverType(String driverClass, DBType dbType) {
        this.driverClass = driverClass;
        this.dbType = dbType;
    }

    public String getDriverClass() {
        return driverClass;
    }

    public DBType getDBType() {
        return dbType;
    }

    /**
     * @param driverName a driver name as typed, e.g. "h2", "postgresql", "sqlserver", "oracle"
     * @return the driver type
     * @throws IllegalArgumentException for an unknown name
     */
    public static DBDriverType getDriverType(String driverName) {
        // The name is trimmed and upper-cased, so " Postgres " works; null becomes "" and is
        // rejected as unknown.
        String name = driverName == null ? "" : driverName.trim().toUpperCase();
        switch (name) {
            case "H2":
                return H2;
            case "POSTGRESQL":
            case "POSTGRES":
                return POSTGRESQL;
            case "MSSQLSERVER":
            case "SQLSERVER":
            case "MSSQL":
                return MSSQLSERVER;
            case "ORACLE":
                return ORACLE;
            default:
                throw new IllegalArgumentException("Unknown database driver: " + driverName);
        }
    }
}
