package util.gridwriter;

import java.awt.Color;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.VerticalAlignment;

/**
 * Formatting of a spreadsheet cell. Setters return the format, so they can be chained. Borders
 * are a bit mask of {@link #BORDER_TOP}, {@link #BORDER_BOTTOM}, {@link #BORDER_LEFT},
 * {@link #BORDER_RIGHT} (15 is all four). CSV output ignores formats.
 */
public class CellFormat {

    /**
     * Powers of two so they combine with |, e.g. BORDER_TOP | BORDER_LEFT = 5.
     */
    public static final int BORDER_TOP = 1;
    public static final int BORDER_BOTTOM = 2;
    public static final int BORDER_LEFT = 4;
    public static final int BORDER_RIGHT = 8;

    private boolean bold = false;
    /**
     * 0 means no borders.
     */
    private int border = 0;
    private short textRotation = 0;
    /**
     * null means no fill.
     */
    private Color fillColour = null;
    private CellDataFormat dataFormat = null;
    private HorizontalAlignment alignment = null;
    private VerticalAlignment verticalAlignment = null;
    private boolean wrap = false;

    public CellFormat setBold(boolean bold) {
        this.bold = bold;
        return this;
    }

    public boolean isBold() {
        return bold;
    }

    /** @param border bit mask of the BORDER_ constants */
    public CellFormat setBorder(int border) {
        this.border = border;
        return this;
    }

    public int getBorder() {
        return border;
    }

    /** @param degrees text rotation, -90 to 90 */
    public CellFormat setTextRotation(short degrees) {
        // The range is not checked here.
        this.textRotation = degrees;
        return this;
    }

    public short getTextRotation() {
        return textRotation;
    }

    public CellFormat setFillColour(Color colour) {
        this.fillColour = colour;
        return this;
    }

    public Color getFillColour() {
        return fillColour;
    }

    public CellFormat setDataFormat(CellDataFormat format) {
        this.dataFormat = format;
        return this;
    }

    public CellDataFormat getDataFormat() {
        return dataFormat;
    }

    public CellFormat setAlignment(HorizontalAlignment alignment) {
        this.alignment = alignment;
        return this;
    }

    public HorizontalAlignment getAlignment() {
        return alignment;
    }

    public CellFormat setVerticalAlignment(VerticalAlignment alignment) {
        this.verticalAlignment = alignment;
        return this;
    }

    public VerticalAlignment getVerticalAlignment() {
        return verticalAlignment;
    }

    /** @param wrap whether text wraps within the cell */
    public CellFormat setWrap(boolean wrap) {
        this.wrap = wrap;
        return this;
    }

    public boolean isWrap() {
        return wrap;
    }

    /** @return a key equal for formats that look the same, to share cell styles */
    String styleKey() {
        return bold + "|" + border + "|" + textRotation + "|" + (fillColour == null ? "" : fillColour.getRGB())
                + "|" + dataFormat + "|" + alignment + "|" + verticalAlignment + "|" + wrap;
    }
}
