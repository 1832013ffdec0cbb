package com.stratadata.model3.image;

import java.io.File;

/**
 * One image of an image set: its ID (0 or less while not stored), caption and the path (or key)
 * its data is loaded from.
 */
public record ImageRecord(int imageID, String caption, String picPath) {

    /** The file name part of the path. */
    public String fileName() {
        // A null path gives ""; "a/b/c.png" gives "c.png".
        return picPath == null ? "" : new File(picPath).getName();
    }
}
