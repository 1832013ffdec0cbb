package model3;

/**
 * Reader of Petrel well tops of sequence stratigraphic surfaces.
 */
public class WellSQPickPetrelXLS extends ImportFileReader {

    @Override
    public ImportFileReaderColumn[] getColumns() {
        // Same columns as WellLstratPickXLS; only the SQPICKS data type sets this reader apart.
        return new ImportFileReaderColumn[]{WELL, SURFACE, MD};
    }

    @Override
    public DataType getDataType() {
        return DataType.SQPICKS;
    }
}
