package util.exception;

public class StackError {
}
