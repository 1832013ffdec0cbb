package rensaza.io;

import util.SbugsFileFilter;

/**
 * Enumeration of the image export formats supported by StrataBugs. For each
 * format the following parameters apply :
 * <ul>
 * <li>extension</li>
 * <li>a vector or raster flag</li>
 * <li>a file filter to be used inside file choosers</li>
 * </ul>
 *
 */
public enum ImageFileType {

    /**
     * The boolean marks vector formats. Only PDF and SVG are vector; the rest are raster.
     */
    PDF("pdf", true),
    SVG("svg", true),
    PNG("png", false),
    GIF("gif", false),
    JPG("jpg", false),
    TIF("tif", false);

    private final boolean vector;
    private final String extension;
    private final SbugsFileFilter filter;

    private ImageFileType(String extension, boolean vector) {
        this.vector = vector;
        this.extension = extension;
        // The filter takes both the lower- and upper-case extension, so "pdf" and "PDF" files both
        // show in choosers.
        filter = new SbugsFileFilter(extension.toLowerCase(), extension.toUpperCase());
    }

    public String getExtension() {
        return extension;
    }

    public SbugsFileFilter getFilter() {
        return filter;
    }

    public boolean isVector() {
        return vector;
    }

    /**
     * Matches regardless of case, for example "Png" gives PNG. Returns null for an extension that
     * is not listed. A null argument throws NullPointerException.
     */
    public static ImageFileType getType(String ex) {
        for (ImageFileType type : ImageFileType.values()) {
            if (ex.equalsIgnoreCase(type.getExtension())) {
                return type;
            }
        }
        return null;
    }

    /**
     * Defaults are PDF for vector output and JPG for raster output.
     */
    public static SbugsFileFilter getDefaultFilter(boolean vector) {
        if (vector) {
            return ImageFileType.PDF.getFilter();
        } else {
            return ImageFileType.JPG.getFilter();
        }
    }
}
