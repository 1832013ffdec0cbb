package model3;

/**
 * Reader of Petrel well tops of lithostratigraphic units.
 */
public class WellLstratPickXLS extends ImportFileReader {

    @Override
    public ImportFileReaderColumn[] getColumns() {
        // Same columns as WellSQPickPetrelXLS; only getDataType tells the two readers apart.
        return new ImportFileReaderColumn[]{WELL, SURFACE, MD};
    }

    @Override
    public DataType getDataType() {
        return DataType.LITHOSTRAT;
    }
}
