package util.status;

public interface SbugsStatus {
}
