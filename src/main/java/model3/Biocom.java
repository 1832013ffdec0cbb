package model3;

public class Biocom {
    public static class Builder {
    }
}
