package model3;

public class IGDIntervalZone {
    public static class Builder {
    }

    public enum BoundaryType {
    }
}
