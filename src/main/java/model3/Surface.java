package model3;

public class Surface {
    public static class Builder {
    }

    public enum Magnitude {
        MINOR, MEDIUM, MAJOR
    }

    public enum SurfaceType {
        SB, MFS, TS, CC
    }
}
