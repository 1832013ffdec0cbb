package model3;

public class SBEvent {
    public static class Builder {
    }

    public static class CmpstdEventQueryResult {
    }
}
