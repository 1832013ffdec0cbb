package model3;

public class IGDUnitBase {
    public static class Builder {
    }
}
