/*
 * Adapts an ImageSet to a three-column Swing table of row number, thumbnail and caption, fetching
 * records through an ImageRecordService on each cell request. Row count and cell values are read
 * lazily from the image set, and failures become zero rows or the exception's message text. Only
 * captions can be edited, and edits are shortened and written straight back through the service.
 * Callers install the model on a JTable and then call setupTable so headers, widths, row height
 * and renderers match the column constants.
 */
package rensaza.image;

import com.stratadata.model3.image.ImageLoader;
import com.stratadata.model3.image.ImageRecord;
import com.stratadata.model3.image.ImageRecordService;
import com.stratadata.model3.image.ImageSet;
import com.stratadata.util.ui.table.TableUtils;

import java.awt.Dimension;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import util.table.TextAreaRenderer;

/**
 * Table model for an ImageSet.
 */
public class TableModelImageSet extends AbstractTableModel {

    private static final Logger LOGGER = Logger.getLogger(TableModelImageSet.class.getName());
    /**
     * Used for the thumbnail dimension, the row height and the caption column width, so thumbnails
     * fit a row exactly.
     */
    private static final int IMAGE_SIZE = 175;
    /**
     * COL_TITLES and COL_WIDTHS are parallel arrays indexed by the COL_ constants below.
     */
    private static final String[] COL_TITLES = new String[]{"Number", "Image", "Caption"};
    private static final int[] COL_WIDTHS = new int[]{20, 100, IMAGE_SIZE};
    private static final int COL_NO = 0;
    private static final int COL_IMAGE = 1;
    private static final int COL_CAPTION = 2;
    private final ImageRecordService imageRecordService;
    private final ImageLoader imageLoader;
    /**
     * Null until setImageSet; while null the table shows no rows.
     */
    private ImageSet imageSet = null;

    /**
     * Creates a new instance of TableModelImageSet
     */
    public TableModelImageSet(ImageRecordService imageRecordService, ImageLoader imageLoader) {
        this.imageRecordService = imageRecordService;
        this.imageLoader = imageLoader;
    }

    // IMPLEMENT TABLE MODELS ///////////////////////////////////////////////////////////////
    @Override
    public int getColumnCount() {
        return COL_TITLES.length;
    }

    @Override
    public Object getValueAt(int row, int col) {
        // Matches getRowCount returning 0 for a null set.
        if (this.imageSet == null) {
            return null;
        }

        try {
            Object o;
            switch (col) {
            case COL_NO:
                // One-based numbering: row 0 shows 1.
                o = Integer.valueOf(row + 1);
                break;

            case COL_IMAGE: {
                // Each call looks the record up again and builds a new icon; this model keeps no
                // cache.
                ImageRecord imageRecord = this.imageSet.getImageRecord(row, this.imageRecordService);
                o = new ImageIcon(this.imageSet.getImage(this.imageRecordService, this.imageLoader,
                        imageRecord.imageID(), new Dimension(IMAGE_SIZE, IMAGE_SIZE)));

                break;
            }

            case COL_CAPTION:
                o = this.imageSet.getImageRecord(row, this.imageRecordService).caption();
                break;

            default:
                o = "";
                break;
            }

            return o;
        } catch (Exception e) {
            // Any failure shows as the exception message in the cell instead of a value.
            return e.getMessage();
        }
    }

    @Override
    public Class getColumnClass(int col) {

        Class c;

        switch (col) {
        case COL_NO:
            c = Integer.class;
            break;

        case COL_IMAGE:
            c = ImageIcon.class;
            break;

        default:
            c = String.class;
            break;
        }

        return c;
    }

    @Override
    public int getRowCount() {
        if (this.imageSet == null) {
            return 0;
        }

        try {
            return this.imageSet.getSize(this.imageRecordService);
        } catch (Exception ex) {
            // A failed size lookup is logged and shown as an empty table rather than propagated.
            LOGGER.log(Level.WARNING, "Can't get image set size", ex);
            return 0;
        }
    }

    @Override
    public boolean isCellEditable(int r, int col) {
        // Depends only on the column; the number and image columns are never editable.
        return col == COL_CAPTION;
    }

    @Override
    public void setValueAt(Object obj, int row, int col) {

        try {
            // A null image set or value throws here and is caught below, so the caption is left
            // unchanged and only a warning is logged.
            if (col == COL_CAPTION) {
                ImageRecord imageRecord = this.imageSet.getImageRecord(row, this.imageRecordService);

                String newCaption = obj.toString();
                this.updateCaption(this.imageSet.getImageSetID(), imageRecord.imageID(), newCaption);
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Error updating caption", e);
        }
    }

    // PRIVATE METHODS //////////////////////////////////////////////////////////////////////////
    private void updateCaption(int imageSetID, int imageID, String newCaption) {
        // Captions are capped at 255 characters: a 300-character entry is stored as its first 255.
        if (newCaption.length() > 255) {
            newCaption = newCaption.substring(0, 255);
        }

        this.imageRecordService.updateCaption(imageSetID, imageID, newCaption);
    }

    // OTHER PUBLIC METHODS /////////////////////////////////////////////////////////////////////
    /**
     * Sets up the table. TableModel should already be set on table.
     */
    public void setupTable(JTable table) {

        // Set up columns
        TableUtils.setTableHeaderBold(table);
        // Requires the model to be set already, since getColumn(i) fails if the table has fewer
        // than three columns.
        for (int i = 0; i < COL_TITLES.length; i++) {
            table.getColumnModel().getColumn(i).setHeaderValue(COL_TITLES[i]);
            table.getColumnModel().getColumn(i).setPreferredWidth(COL_WIDTHS[i]);
        }

        // Set up images
        table.setRowHeight(IMAGE_SIZE);

        // Set up custom renderers
        table.getColumnModel().getColumn(COL_CAPTION).setCellRenderer(new TextAreaRenderer(false));
        // The number column also uses the text area renderer instead of the default Integer
        // renderer.
        table.getColumnModel().getColumn(COL_NO).setCellRenderer(new TextAreaRenderer(false));

        // Can't reorder columns
        table.getTableHeader().setReorderingAllowed(false);
    }

    /**
     * Sets the ImageSet that is shown by this table. This does not load any of the contents. That happens on demand.
     */
    public void setImageSet(ImageSet imageSet) {
        // Fires no table event, so a table already showing this model must be refreshed by the
        // caller; the dialog sets the set before installing the model.
        this.imageSet = imageSet;
    }

    /**
     * Returns the ImageSet displayed by this model.
     */
    public ImageSet getImageSet() {
        return this.imageSet;
    }
}
