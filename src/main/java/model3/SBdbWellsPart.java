package model3;

public abstract class SBdbWellsPart extends SBdbConnectionPart {

    protected SBdbWellsPart() {
        super();
    }

    protected SBdbWellsPart(SBdb other) {
        super(other);
    }
}
