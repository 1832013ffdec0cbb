package model3;

public class Chron {
    public static class Builder extends IGDUnitBase.Builder {
    }

    public enum Polarity {
        NORMAL, REVERSED
    }
}
