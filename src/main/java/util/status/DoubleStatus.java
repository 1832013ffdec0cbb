package util.status;

public class DoubleStatus {
}
