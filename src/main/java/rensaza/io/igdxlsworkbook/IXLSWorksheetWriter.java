/*
 * Defines a per-sheet writer: check for data, give the sheet name, write the header, then write
 * rows for each well.
 */
package rensaza.io.igdxlsworkbook;

import model3.Well;
import model3.WellInterp;

import util.gridwriter.GridSheet;

public interface IXLSWorksheetWriter {
    public boolean hasDataToWrite(Well w, WellInterp interp);
    public String getName();
    public void writeHeader(GridSheet gb);
    public void writeData(GridSheet gb, Well w, WellInterp interp) throws Exception;
}
