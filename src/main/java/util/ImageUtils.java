package util;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import javax.swing.ImageIcon;

/**
 * Image conversions and comparison.
 */
public class ImageUtils {

    private ImageUtils() {
    }

    /** @return the image as an ARGB BufferedImage (itself when it already is one); null for null */
    public static BufferedImage convertImageToBufferedImage(Image image) {
        if (image == null) {
            return null;
        }
        if (image instanceof BufferedImage) {
            // Returned without copying and in its own type, so changes to the result change the
            // given image.
            return (BufferedImage) image;
        }
        image = new ImageIcon(image).getImage(); // waits for the image to load
        // A failed load can leave width and height at -1; Math.max keeps at least 1x1, as
        // BufferedImage rejects sizes below 1.
        BufferedImage bi = new BufferedImage(Math.max(1, image.getWidth(null)), Math.max(1, image.getHeight(null)),
                BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = bi.createGraphics();
        g.drawImage(image, 0, 0, null);
        g.dispose();
        return bi;
    }

    /** @return a new TYPE_INT_ARGB copy of the icon's image */
    public static BufferedImage convertIconToIntARGBBufferedImage(ImageIcon icon) {
        BufferedImage bi = new BufferedImage(Math.max(1, icon.getIconWidth()), Math.max(1, icon.getIconHeight()),
                BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = bi.createGraphics();
        g.drawImage(icon.getImage(), 0, 0, null);
        g.dispose();
        return bi;
    }

    /** Replaces, in place, every pixel of one colour (alpha kept) by another colour. */
    public static void replaceColourInImage(BufferedImage image, Color from, Color to) {
        // Alpha is masked off, so 0x80FF0000 and 0xFFFF0000 both match red and each keeps its own
        // alpha.
        int fromRgb = from.getRGB() & 0xFFFFFF;
        int toRgb = to.getRGB() & 0xFFFFFF;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int p = image.getRGB(x, y);
                if ((p & 0xFFFFFF) == fromRgb) {
                    image.setRGB(x, y, (p & 0xFF000000) | toRgb);
                }
            }
        }
    }

    /** @return true when both images have the same size and pixels (both null counts as same) */
    public static boolean compareImages(Image a, Image b) {
        if (a == null || b == null) {
            return a == b;
        }
        BufferedImage ba = convertImageToBufferedImage(a);
        BufferedImage bb = convertImageToBufferedImage(b);
        if (ba.getWidth() != bb.getWidth() || ba.getHeight() != bb.getHeight()) {
            return false;
        }
        for (int y = 0; y < ba.getHeight(); y++) {
            for (int x = 0; x < ba.getWidth(); x++) {
                // getRGB returns default ARGB for any image type, so equal pixels in differently
                // typed images compare equal.
                if (ba.getRGB(x, y) != bb.getRGB(x, y)) {
                    return false;
                }
            }
        }
        return true;
    }
}
