/*
 * Holds the fixed values for one overlay grid cell: its row and column, genus, species, alpha
 * code, count text and image set. The has checks treat a null and an empty string alike, so
 * callers can tell whether a name part should be measured or drawn.
 */
package rensaza.overlay;

import com.stratadata.model3.image.ImageSet;

public class OverlayCellData {

    private final String genus;
    private final String species;
    private final String count;
    private final ImageSet image;
    private final int column;
    private final int row;
    private final String alphaCode;

    /**
     * Row comes before column here; all arguments are stored unchecked, so any name or the image
     * set may be null.
     */
    public OverlayCellData(int row, int col, String genus, String species, String alphaCode, String count, ImageSet image) {
        this.row = row;
        this.column = col;
        this.genus = genus;
        this.species = species;
        this.alphaCode = alphaCode;
        this.count = count;
        this.image = image;
    }

    /**
     * @return the Alpha Code
     */
    public String getAlphaCode() {
        return alphaCode;
    }

    /**
     * @return the genus
     */
    public String getGenus() {
        return genus;
    }

    /**
     * @return the species
     */
    public String getSpecies() {
        return species;
    }

    /**
     * @return the count
     */
    public String getCount() {
        return count;
    }

    /**
     * @return the image
     */
    public ImageSet getImageSet() {
        return image;
    }

    /**
     * @return the column
     */
    public int getColumn() {
        return column;
    }

    /**
     * @return the row
     */
    public int getRow() {
        return row;
    }
    
    /**
     * An empty alpha code counts as absent, so font sizing falls back to genus and species widths.
     */
    public boolean hasAlpha() {
        return alphaCode != null && alphaCode.length() > 0;
    }
    
    public boolean hasSpecies() {
        return species != null && species.length() > 0;
    }
    
    public boolean hasGenus() {
        return genus != null && genus.length() > 0;
    }
}
