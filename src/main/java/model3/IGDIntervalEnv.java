package model3;

public class IGDIntervalEnv {
    public static class Builder {
    }
}
