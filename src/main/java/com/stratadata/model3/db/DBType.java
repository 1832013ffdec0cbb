package com.stratadata.model3.db;

/**
 * The kind of database server behind a connection.
 */
public enum DBType {
    /**
     * Each DBDriverType maps to exactly one of these.
     */
    H2,
    POSTGRESQL,
    MSSQLSERVER,
    ORACLE
}
