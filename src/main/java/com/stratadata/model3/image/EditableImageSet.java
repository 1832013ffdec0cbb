package com.stratadata.model3.image;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

/**
 * An image set being edited: its records in order, with images added from files or pasted kept
 * in memory (negative IDs) until the set is stored. It is also the loader of those new images;
 * stored images come from the loader it was made with.
 */
public class EditableImageSet implements ImageLoader {

    private final int imageSetID;
    private final List<ImageRecord> records = new ArrayList<>();
    private final Map<Integer, byte[]> newImages = new HashMap<>();
    private final ImageLoader loader;
    /**
     * Counts down from 0: the first new image gets -1, then -2, so new IDs never clash with stored
     * positive ones and are never reused in this set.
     */
    private int lastNewID;

    /** A new, empty set. */
    public EditableImageSet(ImageLoader loader) {
        // ID 0 marks a set not stored yet; storeImageSet creates it.
        this.imageSetID = 0;
        this.loader = loader;
    }

    /** The records of a stored set, to edit. */
    public EditableImageSet(ImageSet imageSet, ImageRecordService service, ImageLoader loader) {
        this.imageSetID = imageSet.getImageSetID();
        this.loader = loader;
        // The records are copied into this set's own list.
        records.addAll(imageSet.getImageRecords(service));
    }

    public int getImageSetID() {
        return imageSetID;
    }

    public int getSize() {
        return records.size();
    }

    public List<ImageRecord> getImageRecords() {
        // The live list: changes made by the caller change the set.
        return records;
    }

    public void addImageRecord(ImageRecord record) {
        records.add(record);
    }

    /** Adds the image of file at the end; its path is kept as the record's path. */
    public void addImageFromFile(File file) throws IOException {
        addImageFromFile(records.size(), file);
    }

    /** Inserts the image of file at index; its path is kept as the record's path. */
    public void addImageFromFile(int index, File file) throws IOException {
        byte[] data = Files.readAllBytes(file.toPath());
        // The data is read before the record is added, so a failed read leaves the set unchanged.
        newImages.put(--lastNewID, data);
        // The index is clamped to 0..size: -3 inserts at the start, 99 at the end.
        records.add(Math.min(Math.max(index, 0), records.size()), new ImageRecord(lastNewID, "", file.getPath()));
    }

    /** Inserts image (e.g. pasted) at index, kept as PNG. */
    public void addNewImage(int index, Image image) throws IOException {
        // AWT gives -1 for a size not yet known, so each side is at least 1 pixel; ARGB keeps
        // transparency.
        BufferedImage bi = new BufferedImage(Math.max(1, image.getWidth(null)), Math.max(1, image.getHeight(null)), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = bi.createGraphics();
        g.drawImage(image, 0, 0, null);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(bi, "png", out);
        newImages.put(--lastNewID, out.toByteArray());
        // A pasted image has no path, so when stored its data can only come from newImages.
        records.add(Math.min(Math.max(index, 0), records.size()), new ImageRecord(lastNewID, "", ""));
    }

    public void removeImage(int index) {
        ImageRecord r = records.remove(index);
        // Stored records have nothing in newImages, so for them only the record leaves the list.
        newImages.remove(r.imageID());
    }

    public void setCaption(int index, String caption) {
        // An index out of range is ignored.
        if (index < 0 || index >= records.size()) {
            return;
        }
        ImageRecord r = records.get(index);
        // Records are immutable, so the record is replaced.
        records.set(index, new ImageRecord(r.imageID(), caption, r.picPath()));
    }

    /** The full image of record, or null. */
    public Image getImage(ImageRecord record) {
        return ImageSet.load(this, record, null);
    }

    /** Image imageID scaled to size, or null. */
    public Image getImage(int imageID, Dimension size) {
        for (ImageRecord r : records) {
            if (r.imageID() == imageID) {
                return ImageSet.load(this, r, size);
            }
        }
        return null;
    }

    @Override
    public byte[] loadImageData(ImageRecord record) throws IOException {
        // New images in memory come first; all others come from the set's loader, or null without
        // one.
        byte[] data = newImages.get(record.imageID());
        if (data != null) {
            return data;
        }
        return loader == null ? null : loader.loadImageData(record);
    }
}
