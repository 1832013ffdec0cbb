package util.status;

public class DTMonitorRenderer {
}
