package util.exception;

public class SqlCache {
}
