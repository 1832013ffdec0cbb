package model3;

public class SQPick {
    public static class Builder {
    }
}
