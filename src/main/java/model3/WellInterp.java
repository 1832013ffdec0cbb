package model3;

public class WellInterp {
    public class BiocomEdit {
    }
}
