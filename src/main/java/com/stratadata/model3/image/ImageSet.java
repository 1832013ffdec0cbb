package com.stratadata.model3.image;

import java.awt.Dimension;
import java.awt.Image;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

/**
 * A stored set of images (IMAGE_SET with members in IMAGE_SETMBR), known by its ID. Its records
 * are read through an ImageRecordService on first use and kept.
 */
public class ImageSet {

    /**
     * Sets are equal when they have the same ID and exactly the same class, and the hash is the ID
     * alone.
     */
    private final int imageSetID;
    /**
     * Null until first read and again after clearCaches(), so the next access reads the records
     * anew.
     */
    private List<ImageRecord> records;

    public ImageSet(int imageSetID) {
        this.imageSetID = imageSetID;
    }

    public int getImageSetID() {
        return imageSetID;
    }

    public List<ImageRecord> getImageRecords(ImageRecordService service) {
        if (records == null) {
            // An ID of 0 or below has no stored set, so it gets an empty list without asking the
            // service. Either list is kept until clearCaches().
            records = imageSetID > 0 ? service.getImageRecords(imageSetID) : new java.util.ArrayList<>();
        }
        return records;
    }

    /** Forgets the records read, so that they are read again. */
    public void clearCaches() {
        records = null;
    }

    public int getSize(ImageRecordService service) {
        return getImageRecords(service).size();
    }

    public ImageRecord getImageRecord(int i, ImageRecordService service) {
        return getImageRecords(service).get(i);
    }

    /** Image imageID of the set scaled to size, or null when it is not in the set or cannot be read. */
    public Image getImage(ImageRecordService service, ImageLoader loader, int imageID, Dimension size) {
        for (ImageRecord r : getImageRecords(service)) {
            // If the ID occurs twice in the set, the first record wins.
            if (r.imageID() == imageID) {
                return load(loader, r, size);
            }
        }
        return null;
    }

    /** The first image scaled to size, or null for an empty set. */
    public Image getFirstImage(ImageRecordService service, ImageLoader loader, Dimension size) {
        List<ImageRecord> list = getImageRecords(service);
        return list.isEmpty() ? null : load(loader, list.get(0), size);
    }

    /**
     * The images of the set in order, each scaled to size (unscaled when size is null). The
     * images are read at once, so an image that can't be read is reported here.
     */
    public Iterator<Image> getImageIterator(ImageRecordService service, ImageLoader loader, Dimension size) throws IOException {
        List<Image> images = new java.util.ArrayList<>();
        for (ImageRecord r : getImageRecords(service)) {
            // A failed read throws IOException from here, whereas load() turns it into null.
            images.add(ImageLoader.scale(loader.loadImage(r), size));
        }
        return images.iterator();
    }

    static Image load(ImageLoader loader, ImageRecord r, Dimension size) {
        try {
            return ImageLoader.scale(loader.loadImage(r), size);
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public boolean equals(Object o) {
        // The exact class check means a TaxonImageSet never equals a plain ImageSet with the same
        // ID, though both hash alike.
        return o instanceof ImageSet s && s.getClass() == getClass() && s.imageSetID == imageSetID;
    }

    @Override
    public int hashCode() {
        return imageSetID;
    }
}
