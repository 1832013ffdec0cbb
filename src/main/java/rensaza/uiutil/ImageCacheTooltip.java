/*
 * Shows a balloon holding the first image of an image set when the pointer is over a table's image
 * column, whose cells hold image set IDs. Loaded icons are cached per ID, so later hovers over the
 * same ID reuse the icon. clearImageSet drops one entry, which makes the next hover load it again.
 */
package rensaza.uiutil;

import com.stratadata.model3.image.ImageLoader;
import com.stratadata.model3.image.ImageRecordService;
import com.stratadata.model3.image.ImageSet;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.util.HashMap;

import javax.swing.ImageIcon;
import javax.swing.JTable;

public class ImageCacheTooltip extends ImageTooltip {

    private static final int MAX_IMG_SIZE = 150;
    
    private final ImageRecordService imageRecordService;
    private final ImageLoader imageLoader;
    private final JTable jTable;
    private final int imageColumnIndex;
    private final HashMap<Integer, ImageIcon> images = new HashMap<>();
    
    /**
     * An ID of zero gives no icon. A null image from the set is not cached, so that ID is looked
     * up again on the next hover.
     */
    private ImageIcon getImageIcon(int imageSetID) {
        if (imageSetID == 0) {
            return null;
        }
        if (images.containsKey(imageSetID)) {
            return images.get(imageSetID);
        } else {
            ImageSet imageSet = new ImageSet(imageSetID);
            Image image = imageSet.getFirstImage(imageRecordService, imageLoader, new Dimension(MAX_IMG_SIZE, MAX_IMG_SIZE));
            if (image == null) {
                return null;
            } else {
                ImageIcon imageIcon = new ImageIcon(image);
                images.put(imageSetID, imageIcon);
                return imageIcon;
            }
        }
    }

    public ImageCacheTooltip(JTable jTable, int imageColumnIndex, ImageRecordService imageRecordService, ImageLoader imageLoader) {
        super(jTable);
        this.jTable = jTable;
        this.imageColumnIndex = imageColumnIndex;
        this.imageRecordService = imageRecordService;
        this.imageLoader = imageLoader;
    }

    @Override
    protected void refreshBalloonTip(Point p) {
        ImageIcon image = null;
        Point positionerLocation = new Point();

        int row = jTable.rowAtPoint(p);
        int column = jTable.columnAtPoint(p);

        if (row > -1 && column > -1) {
            jTable.convertRowIndexToModel(row);
            int columnIndex = jTable.convertColumnIndexToModel(column);
            // The column is compared by its model index, so the check still holds after the user
            // reorders table columns.
            if (columnIndex == imageColumnIndex) {
                Object value = jTable.getValueAt(row, column);
                if (value instanceof Integer imageSetID) {
                    image = getImageIcon(imageSetID);
                    // The balloon corner is placed 5 pixels right of and below the pointer, so a
                    // pointer at (100, 40) puts it at (105, 45).
                    positionerLocation.x = p.x+5;
                    positionerLocation.y = p.y+5;
                }
            }
        }

        // Off the image column, or when the cell holds no Integer, image stays null and updateTip
        // hides the balloon.
        super.updateTip(image, positionerLocation);
    }
    
    public void clearImageSet(int imageSetID) {
        images.remove(imageSetID);
    }
    
}
