/*
 * Reads an image record's bytes from a zip archive, opening the archive anew on each call and
 * closing it after. The entry is looked up by the record's path, then by its file name; null comes
 * back when neither matches.
 */
package com.stratadata.model3.image;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** Images stored in a zip archive, read from the entry named by a record's path (or its file name). */
public class ZipFileImageLoader implements ImageLoader {

    private final String zipFileName;

    public ZipFileImageLoader(String zipFileName) {
        this.zipFileName = zipFileName;
    }

    @Override
    public byte[] loadImageData(ImageRecord record) throws IOException {
        if (record.picPath() == null) {
            return null;
        }
        try (ZipFile zip = new ZipFile(zipFileName)) {
            // Zip entry names use '/', so a path such as "pics\a.jpg" is looked up as
            // "pics/a.jpg".
            ZipEntry entry = zip.getEntry(record.picPath().replace('\\', '/'));
            if (entry == null) {
                // Fallback: the first entry whose name ends with "/" plus the file name, or equals
                // it.
                entry = zip.stream().filter(e -> !e.isDirectory() && e.getName().endsWith("/" + record.fileName())
                        || e.getName().equals(record.fileName())).findFirst().orElse(null);
            }
            if (entry == null) {
                return null;
            }
            try (InputStream in = zip.getInputStream(entry)) {
                return in.readAllBytes();
            }
        }
    }
}
