package util.gridwriter;

/**
 * Number formats for spreadsheet cells, as Excel format strings.
 */
public enum CellDataFormat {
    Fixed2DP("0.00"),
    /**
     * A percent format multiplies by 100, e.g. 0.12345 is shown as "12.345%".
     */
    Percent3DP("0.000%");

    private final String excelFormat;

    CellDataFormat(String excelFormat) {
        this.excelFormat = excelFormat;
    }

    /** @return the Excel format string, e.g. "0.00" */
    public String getExcelFormat() {
        return excelFormat;
    }
}
