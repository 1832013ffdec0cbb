package model3;

public class CompositeStandardEvent {
    public static class Builder {
    }
}
