package model3;

public interface SBRestrictable {
}
