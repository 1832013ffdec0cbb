package util.status;

public class MergeStatus {
}
