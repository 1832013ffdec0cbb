package model3;

public class IGDHdr {
    public static class IGDHdrOcc {
    }
}
