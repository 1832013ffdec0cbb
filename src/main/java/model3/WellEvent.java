package model3;

public class WellEvent {
    public static class Builder {
    }
}
