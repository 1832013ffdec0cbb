package model3;

public class IGDUnit {
    public static class Builder extends IGDUnitBase.Builder {
    }
}
