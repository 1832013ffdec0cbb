package model3;

public abstract class SBdbChartsPart extends SBdbInterpsPart {

    protected SBdbChartsPart() {
        super();
    }

    protected SBdbChartsPart(SBdb other) {
        super(other);
    }
}
