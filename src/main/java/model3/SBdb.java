package model3;

/**
 * The open database of a session. The methods live in the layers it extends:
 * SBdbChartsPart, SBdbInterpsPart, SBdbTaxaPart, SBdbWellsPart and SBdbConnectionPart.
 */
public class SBdb extends SBdbChartsPart {

    public SBdb() {
        super();
    }

    /**
     * A second handle on the same database and user, for work on another thread.
     */
    public SBdb(SBdb other) {
        // Builds the whole layer chain from the other handle; nothing is set at this level.
        super(other);
    }
}
