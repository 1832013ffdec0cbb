package util;

import java.io.IOException;

/**
 * Writes a plain-text report line by line.
 */
public interface ITextWriter {

    /**
     * Writes the text as one line; every method passes failures of the output on as IOException.
     */
    void writeLine(String line) throws IOException;

    /** Writes an empty line. */
    void writeLine() throws IOException;

    /** Writes a horizontal rule. */
    void writeHR() throws IOException;

    /** Writes a title, underlined. */
    void writeHeader(String header) throws IOException;

    /** Writes a table, its columns padded to line up. */
    void writeTable(Object[][] table) throws IOException;
}
