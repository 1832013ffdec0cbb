package util.status;

public class StringStatus {
}
