package model3;

public abstract class SBdbTaxaPart extends SBdbWellsPart {

    protected SBdbTaxaPart() {
        super();
    }

    protected SBdbTaxaPart(SBdb other) {
        super(other);
    }
}
