package rensaza.imagegallery;

import java.sql.SQLException;
import java.util.StringTokenizer;

import model3.Lastval;
import model3.SBdb;

import org.apache.commons.lang3.StringUtils;

/**
 * Print options for the image gallery, with defaults set in the field initialisers. They are
 * stored as a single pipe-separated string under the IMGGALPREF key.
 */
public class ImageGalleryPrintProperties {

    public enum ImageSize {

        S, M, L
    };
    public enum Sort {

        ANALYSIS, TAXON, CAPTION
    };
    private boolean showAllImagesInSet = false;
    private boolean showOccComments = false;
    private boolean showSuite = true;
    private boolean excludeCats = false;
    private boolean showAuthor = true;
    private boolean showFileName = false;
    private boolean showFullFilePath = false;
    private boolean showImageCaption = true;
    private boolean excludeWellInfo = false;
    private boolean showReferences;
    private boolean showNotes;
    private ImageSize imageSize = ImageSize.M;
    private Sort sortOrder = Sort.ANALYSIS;

    public Sort getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(Sort sortOrder) {
        this.sortOrder = sortOrder;
    }

    public boolean showAllImagesInSet() {
        return showAllImagesInSet;
    }

    public void setShowAllImagesInSet(boolean showAllImagesInSet) {
        this.showAllImagesInSet = showAllImagesInSet;
    }

    public boolean showOccComments() {
        return showOccComments;
    }

    public void setShowOccComments(boolean showOccComments) {
        this.showOccComments = showOccComments;
    }

    public boolean showSuite() {
        return showSuite;
    }

    public void setShowSuite(boolean showSuite) {
        this.showSuite = showSuite;
    }

    public boolean excludeCats() {
        return excludeCats;
    }

    public void setExcludeCats(boolean excludeCats) {
        this.excludeCats = excludeCats;
    }

    public boolean showFileName() {
        return showFileName;
    }

    public void setShowFileName(boolean showFileName) {
        this.showFileName = showFileName;
    }

    public boolean showFullFilePath() {
        return showFullFilePath;
    }

    public void setShowFullFilePath(boolean showFullFilePath) {
        this.showFullFilePath = showFullFilePath;
    }

    public boolean showAuthor() {
        return showAuthor;
    }

    public void setShowAuthor(boolean showAuthor) {
        this.showAuthor = showAuthor;
    }

    public boolean showImageCaption() {
        return showImageCaption;
    }

    public void setShowImageCaption(boolean showImageCaption) {
        this.showImageCaption = showImageCaption;
    }

    public boolean excludeWellInfo() {
        return excludeWellInfo;
    }

    public void setExcludeWellInfo(boolean excludeWellInfo) {
        this.excludeWellInfo = excludeWellInfo;
    }

    public ImageSize imageSize() {
        return imageSize;
    }

    public void setImageSize(ImageSize imageSize) {
        this.imageSize = imageSize;
    }

    public boolean showNotes() {
        return showNotes;
    }

    public void setShowNotes(boolean showNotes) {
        this.showNotes = showNotes;
    }

    public boolean showReferences() {
        return showReferences;
    }

    public void setShowReferences(boolean showReferences) {
        this.showReferences = showReferences;
    }

    /**
     * The field order in props is the storage format, and getDecodedProperties reads it back by
     * position, so add new fields only at the end. For example, size M with only the suite, author
     * and caption flags on gives "M|0|0|1|0|0|0|1|1|0|0|0|". sortOrder is not part of the string.
     */
    public static void encode(ImageGalleryPrintProperties p, SBdb db) {
        if (!db.isConnected()) {
            return;
        }
        String string = new String();
        String[] props = new String[12];
        props[0] = "" + p.imageSize().name();
        props[1] = "" + (p.showAllImagesInSet() ? 1 : 0);
        props[2] = "" + (p.showOccComments() ? 1 : 0);
        props[3] = "" + (p.showSuite() ? 1 : 0);
        props[4] = "" + (p.excludeCats() ? 1 : 0);
        props[5] = "" + (p.showFileName() ? 1 : 0);
        props[6] = "" + (p.showFullFilePath() ? 1 : 0);
        props[7] = "" + (p.showAuthor() ? 1 : 0);
        props[8] = "" + (p.showImageCaption() ? 1 : 0);
        props[9] = "" + (p.excludeWellInfo() ? 1 : 0);
        props[10] = "" + (p.showReferences() ? 1 : 0);
        props[11] = "" + (p.showNotes() ? 1 : 0);
        for (String prop : props) {
            string = string + prop + "|";
        }
        // A failed write or commit is only printed, and the caller is not told.
        try {
            Lastval.putString(db, "IMGGALPREF", string);
            db.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds defaults first, then overwrites only the fields present in the stored string. A
     * shorter, older string therefore leaves the later fields at their defaults. When there is no
     * connection, a blank value or an SQLException, the plain defaults are returned.
     */
    public static ImageGalleryPrintProperties getDecodedProperties(SBdb sbdb) {
        ImageGalleryPrintProperties p = new ImageGalleryPrintProperties();
        String params = "";
        if (sbdb.isConnected()) {
            try {
                params = Lastval.getString(sbdb, "IMGGALPREF");
            } catch (SQLException e) {
                e.printStackTrace();
                return p;
            }
        }
        if (!StringUtils.isBlank(params)) {
            // StringTokenizer skips empty tokens, so the trailing "|" adds no extra field.
            StringTokenizer tok = new StringTokenizer(params, "|");
            if (tok.hasMoreTokens()) {
                // An unknown size name throws IllegalArgumentException, and a non-numeric flag
                // throws NumberFormatException. Neither is caught here.
                p.setImageSize(ImageSize.valueOf(tok.nextToken()));
            }
            if (tok.hasMoreTokens()) {
                // Any number other than 1 reads as false.
                p.setShowAllImagesInSet(Integer.parseInt(tok.nextToken()) == 1);
            }
            if (tok.hasMoreTokens()) {
                p.setShowOccComments(Integer.parseInt(tok.nextToken()) == 1);
            }
            if (tok.hasMoreTokens()) {
                p.setShowSuite(Integer.parseInt(tok.nextToken()) == 1);
            }
            if (tok.hasMoreTokens()) {
                p.setExcludeCats(Integer.parseInt(tok.nextToken()) == 1);
            }
            if (tok.hasMoreTokens()) {
                p.setShowFileName(Integer.parseInt(tok.nextToken()) == 1);
            }
            if (tok.hasMoreTokens()) {
                p.setShowFullFilePath(Integer.parseInt(tok.nextToken()) == 1);
            }
            if (tok.hasMoreTokens()) {
                p.setShowAuthor(Integer.parseInt(tok.nextToken()) == 1);
            }
            if (tok.hasMoreTokens()) {
                p.setShowImageCaption(Integer.parseInt(tok.nextToken()) == 1);
            }
            if (tok.hasMoreTokens()) {
                p.setExcludeWellInfo(Integer.parseInt(tok.nextToken()) == 1);
            }
            if (tok.hasMoreTokens()) {
                p.setShowReferences(Integer.parseInt(tok.nextToken()) == 1);
            }
            if (tok.hasMoreTokens()) {
                p.setShowNotes(Integer.parseInt(tok.nextToken()) == 1);
            }
        }
        return p;
    }
}
