package util.gridwriter;

/**
 * Options of spreadsheet output.
 */
public class XLSExportOptions {

    /**
     * The default sheet name, also used by the single-sheet write; the writer turns it into a
     * valid sheet name before use.
     */
    private String sheetName = "Sheet1";
    /**
     * Null leaves the workbook's author property unset.
     */
    private String authorName = null;
    private boolean autoSizeColumns = true;
    /**
     * Affects only .xlsx files; .xls files are always written by the non-streaming workbook.
     */
    private boolean enableBufferedOutput = false;
    private boolean appendSheetToWorkbook = false;
    /**
     * Used only when appending; without it a taken name gets a numbered name such as "Sheet1 (2)".
     */
    private boolean overwirteSheet = false;

    public String getSheetName() {
        return sheetName;
    }

    public void setSheetName(String sheetName) {
        this.sheetName = sheetName;
    }

    public String getAuthorName() {
        return authorName;
    }

    /** Sets the author written into the workbook's properties. */
    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public boolean isAutoSizeColumns() {
        return autoSizeColumns;
    }

    public void setAutoSizeColumns(boolean autoSizeColumns) {
        this.autoSizeColumns = autoSizeColumns;
    }

    public boolean isEnableBufferedOutput() {
        return enableBufferedOutput;
    }

    /** Writes .xlsx files through a streaming workbook that keeps few rows in memory. */
    public void setEnableBufferedOutput(boolean enableBufferedOutput) {
        this.enableBufferedOutput = enableBufferedOutput;
    }

    public boolean isAppendSheetToWorkbook() {
        return appendSheetToWorkbook;
    }

    /** Adds the sheet to the existing workbook instead of replacing the file. */
    public void setAppendSheetToWorkbook(boolean appendSheetToWorkbook) {
        this.appendSheetToWorkbook = appendSheetToWorkbook;
    }

    public boolean isOverwirteSheet() {
        return overwirteSheet;
    }

    /** When appending, replaces a sheet of the same name instead of adding another. */
    public void setOverwirteSheet(boolean overwirteSheet) {
        this.overwirteSheet = overwirteSheet;
    }
}
