package model3;

/**
 * Reader of Petrel well tops of lithostratigraphic units with the unit name column.
 */
public class WellLstratPetrelXLS extends ImportFileReader {

    @Override
    public ImportFileReaderColumn[] getColumns() {
        // Same three columns as WellLstratPickXLS plus the Unit column; both readers give
        // LITHOSTRAT data.
        return new ImportFileReaderColumn[]{WELL, SURFACE, MD, new ImportFileReaderColumn("Unit", false, "Zone", "Lithostrat unit")};
    }

    @Override
    public DataType getDataType() {
        return DataType.LITHOSTRAT;
    }
}
