package model3.exception;

public class SuppressedSQLException extends java.sql.SQLException {
}
