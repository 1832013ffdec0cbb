package com.stratadata.model3.image;

import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * Images received as Base64 text (e.g. from a web service), kept in memory. Each one gets a
 * negative ID, which is also the key its record's path holds.
 */
public class StringCacheImageLoader implements ImageLoader {

    private final Map<Integer, byte[]> images = new HashMap<>();
    private int lastID;

    /** Keeps the image given as Base64 text (an optional "data:...;base64," prefix is skipped) and returns its ID. */
    public int addImageData(String base64) {
        String s = base64;
        int comma = s.indexOf(',');
        // Only text starting with "data:" loses everything up to its first comma; other text is
        // decoded whole. The MIME decoder skips line breaks.
        if (s.startsWith("data:") && comma > 0) {
            s = s.substring(comma + 1);
        }
        // IDs count down: -1, -2, -3, one per call, so adding the same data twice gives two IDs.
        images.put(--lastID, Base64.getMimeDecoder().decode(s));
        return lastID;
    }

    @Override
    public byte[] loadImageData(ImageRecord record) {
        byte[] data = images.get(record.imageID());
        // Fallback: a path holding the ID as a number, e.g. " -3 ", finds the image. Any other
        // path gives null.
        if (data == null && record.picPath() != null) {
            try {
                data = images.get(Integer.parseInt(record.picPath().trim()));
            } catch (NumberFormatException e) {
                data = null;
            }
        }
        return data;
    }
}
