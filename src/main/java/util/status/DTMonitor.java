package util.status;

public class DTMonitor {
}
