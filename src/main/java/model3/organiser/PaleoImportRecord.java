package model3.organiser;

/**
 * A row of a palaeoenvironment import file, with the well it belongs to.
 */
public abstract class PaleoImportRecord {

    private final String wellName;
    private final String wellCode;

    /**
     * Protected in an abstract class, so records are made only through a subclass such as the
     * sample or range record.
     */
    protected PaleoImportRecord(String wellName, String wellCode) {
        this.wellName = wellName;
        this.wellCode = wellCode;
    }

    public String getWellName() {
        return wellName;
    }

    public String getWellCode() {
        return wellCode;
    }
}
