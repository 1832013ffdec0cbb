package model3;

public class LithostratUnit {
    public static class Builder extends IGDUnitBase.Builder {
    }
}
