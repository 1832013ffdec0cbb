package model3;

public abstract class SBdbInterpsPart extends SBdbTaxaPart {

    protected SBdbInterpsPart() {
        super();
    }

    protected SBdbInterpsPart(SBdb other) {
        super(other);
    }
}
