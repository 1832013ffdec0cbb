package model3;

/**
 * Reader of Petrel well tops of chronostratigraphic surfaces, with their ages (Ma).
 */
public class WellChronoPickXLS extends ImportFileReader {

    @Override
    public ImportFileReaderColumn[] getColumns() {
        // Well, surface and MD as for the other tops, plus an age column in Ma.
        return new ImportFileReaderColumn[]{WELL, SURFACE, MD, new ImportFileReaderColumn("Age", false, "Age (Ma)", "Ma")};
    }

    @Override
    public DataType getDataType() {
        return DataType.CHRONOSTRAT;
    }
}
