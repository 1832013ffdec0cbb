package model3;

/**
 * The kinds of pick files (well tops exported from Petrel) the organiser imports.
 */
public enum ImportFileReaderType {
    /**
     * Every type asks for the depth units; only the last one also asks for a country.
     */
    PETREL_SEQUENCE("Petrel sequence picks", "Sequence stratigraphic surfaces picked in wells (Petrel well tops: Well, Surface, MD).",
            true, false),
    PETREL_LSTRAT("Petrel lithostratigraphy picks", "Lithostratigraphic tops picked in wells (Petrel well tops: Well, Surface, MD).",
            true, false),
    PETREL_CHRONO("Petrel chronostratigraphy picks", "Chronostratigraphic surfaces with ages picked in wells (Well, Surface, MD, Age).",
            true, false),
    AKERBP_PETREL_LSTRAT("Petrel lithostratigraphy (units)", "Lithostratigraphic units picked in wells (Well, Surface, MD, Unit, Country).",
            true, true);

    private final String name;
    private final String description;
    private final boolean needsUnits;
    private final boolean needsCountry;

    ImportFileReaderType(String name, String description, boolean needsUnits, boolean needsCountry) {
        this.name = name;
        this.description = description;
        this.needsUnits = needsUnits;
        this.needsCountry = needsCountry;
    }

    public String getDescription() {
        return description;
    }

    /** Extensions of the files of this type (spreadsheets and text tables). */
    public String[] getFileExtensions() {
        // Every type takes the same four extensions. readRows treats .xlsx and .xls as
        // spreadsheets and anything else as text.
        return new String[]{"xlsx", "xls", "csv", "txt"};
    }

    /** True when the depth units must be chosen (the file does not say). */
    public boolean isNeedsUnits() {
        return needsUnits;
    }

    /** True when a country must be given for new wells. */
    public boolean isNeedsCountry() {
        return needsCountry;
    }

    /** The reader of this type. */
    public ImportFileReader getReader() {
        // The switch has no default, so a new constant without a case here will not compile.
        return switch (this) {
            case PETREL_SEQUENCE -> new WellSQPickPetrelXLS();
            case PETREL_LSTRAT -> new WellLstratPickXLS();
            case PETREL_CHRONO -> new WellChronoPickXLS();
            case AKERBP_PETREL_LSTRAT -> new WellLstratPetrelXLS();
        };
    }

    @Override
    public String toString() {
        // Shows the display name given to the constant, not the constant's own name.
        return name;
    }
}
