package model3;

public class IGDScheme {
    public static class MatchSchemes {
    }

    public enum SequenceType {
        DEPOSITIONAL, GENETIC
    }

    public static class UnitHierComparator {
    }

    public static class UnlinkedInterval {
    }
}
