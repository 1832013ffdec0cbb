package com.stratadata.model3.image;

import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import javax.imageio.ImageIO;

/** Reads the data of an image record, from wherever the records of its source point. */
public interface ImageLoader {

    /** The encoded image data (PNG, JPEG ...) of record, or null when there is none. */
    byte[] loadImageData(ImageRecord record) throws IOException;

    /** The image of record, or null. */
    default Image loadImage(ImageRecord record) throws IOException {
        byte[] data = loadImageData(record);
        if (data == null) {
            return null;
        }
        // ImageIO.read returns null for data in no format it can read.
        return ImageIO.read(new ByteArrayInputStream(data));
    }

    /** image scaled to fit size (kept in proportion), or image itself when size is null. */
    static Image scale(Image image, java.awt.Dimension size) {
        // A null or non-positive size returns the image unchanged.
        if (image == null || size == null || size.width <= 0 || size.height <= 0) {
            return image;
        }
        int w = image.getWidth(null);
        int h = image.getHeight(null);
        // A size not yet known (-1) returns the image unscaled.
        if (w <= 0 || h <= 0) {
            return image;
        }
        // 800x600 fitted into 200x200: f = 0.25, giving 200x150.
        double f = Math.min((double) size.width / w, (double) size.height / h);
        return image.getScaledInstance(Math.max(1, (int) (w * f)), Math.max(1, (int) (h * f)), Image.SCALE_SMOOTH);
    }
}
