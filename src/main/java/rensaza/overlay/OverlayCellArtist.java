package rensaza.overlay;

import com.stratadata.model3.image.ImageLoader;
import com.stratadata.model3.image.ImageRecordService;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;

import util.RectUtils;

/**
 * Draws on the cell on the overlay grid View
 *
 */
public class OverlayCellArtist {

    private static final Logger log = Logger.getLogger(OverlayCellArtist.class.getName());
    private static final int HORIZONTAL_PADDING_PX = 6;
    private static final int VERTICAL_PADDING_PX = 6;
    private static final int MIN_FONT_SIZE_PX = 12;
    private static final boolean DEBUG = false;
    /**
     * These fonts are placeholders until setupFontSize replaces them; sizes 9 and 18 are used only
     * if drawing happens first.
     */
    Font countFontNoImage = new Font("Tahoma", Font.PLAIN, 9);
    Font taxaFontNoImage = new Font("Tahoma", Font.PLAIN, 18);
    Font countFontImage = new Font("Tahoma", Font.PLAIN, 9);
    Font taxaFontImage = new Font("Tahoma", Font.PLAIN, 18);
    private FontSizeFinder fontSizeFinder;
    private ICellLayout imageLayout = new CellLayoutImageTop();
    private ICellLayout noImageLayout = new CellLayoutNoImage();
    private final ImageRecordService imageRecordService;
    private final ImageLoader imageLoader;

    public OverlayCellArtist(ImageRecordService imageRecordService, ImageLoader imageLoader) {
        this.imageRecordService = imageRecordService;
        this.imageLoader = imageLoader;

        fontSizeFinder = new FontSizeFinder("Tahoma", Font.BOLD);
    }

    public void drawGridCell(Graphics2D g, Rectangle location, OverlayCellData data, boolean showImages, boolean useCodes) {

        Rectangle innerCellLoc = calculateCellPadding(location);

        // The clip is restored after drawing so text or images overflowing the padded area are cut
        // off without affecting later cells.
        Shape oldClip = g.getClip();
        g.setClip(innerCellLoc.x, innerCellLoc.y, innerCellLoc.width, innerCellLoc.height);

        // Falls back to the text-only layout when images are off or the cell has no image set.
        if (showImages && data.getImageSet() != null) {
            drawGridCellWithImage(g, innerCellLoc, data, useCodes);
        } else {
            drawGridCellNoImage(g, innerCellLoc, data, useCodes);
        }
        g.setClip(oldClip);
    }

    /**
     * Draw a cell with an image present.
     */
    private void drawGridCellWithImage(Graphics2D g, Rectangle innerCellLoc, OverlayCellData data, boolean useCodes) {

        g.setColor(Color.BLACK);
        g.setFont(taxaFontImage);
        FontMetrics fm = g.getFontMetrics();

        Rectangle imageArea = imageLayout.getImageArea(innerCellLoc);

        Rectangle taxaArea = imageLayout.getTaxonArea(innerCellLoc);

        Rectangle countArea = imageLayout.getCountArea(innerCellLoc);

        // draw image 
        Dimension imageDimensions = null;
        if (data.getImageSet() != null) {
            try {
                Image image = data.getImageSet().getFirstImage(imageRecordService, imageLoader,
                                                               new Dimension(imageArea.width, imageArea.height));
                if (image != null) {
                    ImageIcon imageIcon = new ImageIcon(image);
                    g.drawImage(image, imageArea.x, imageArea.y, null);
                    imageDimensions = new Dimension(imageIcon.getIconWidth(), imageIcon.getIconHeight());
                }
            } catch (RuntimeException ex) {
                Logger.getLogger(OverlayCellArtist.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

        /*
         * halfTaxonHeight is the number of pixels available for drawing un-descended 
         * taxon text.
         */
        int halfTaxonHeight = taxaArea.height / 2;

        // adjust rect to match image and draw text
        if (imageLayout instanceof CellLayoutImageLeft) {
            // When the scaled image is narrower or shorter than its slot, the taxon area is grown
            // into the unused space toward the image.
            if (imageDimensions != null && imageDimensions.width < imageArea.width) {
                taxaArea = RectUtils.rectangleExtendedLeft(taxaArea, imageArea.width - imageDimensions.width);
            }
        }
        if (imageLayout instanceof CellLayoutImageTop) {
            if (imageDimensions != null && imageDimensions.height < imageArea.height) {
                taxaArea = RectUtils.rectangleExtendedUp(taxaArea, imageArea.height - imageDimensions.height);
            }
        }

        // draw taxa text
        if (useCodes && data.getAlphaCode() != null && data.getAlphaCode().length() > 0) {

            // Vertically centres a single alpha-code line in the taxon area: the midpoint plus
            // half of (ascent - descent) puts the glyph body around the centre.
            g.drawString(data.getAlphaCode(), taxaArea.x, 
                         taxaArea.y + halfTaxonHeight + (fm.getAscent() - fm.getDescent())/2
                        );
            
        } else {
            
            // The genus line sits just above the middle of the taxon area and the species line one
            // font height below it.
            int genusBaseline = taxaArea.y + halfTaxonHeight - fm.getDescent();
            
            // handle genus text over 2 lines
            if (imageLayout instanceof CellLayoutImageTop){
                // If the genus line would start above the taxon area, it is moved down so its
                // ascent touches the top.
                if (genusBaseline - fm.getAscent() < taxaArea.y){
                    
                    // bring the text down by one line because the top is out of view
                    genusBaseline = taxaArea.y + fm.getAscent();
                }
            }
        
            int speciesBaseline = genusBaseline + fm.getHeight();
            
            if (data.getGenus() != null) {
                g.drawString(data.getGenus(), taxaArea.x, genusBaseline);
            }
            if (data.getSpecies() != null) {
                g.drawString(data.getSpecies(), taxaArea.x, speciesBaseline);
            }
        }

        // write count
        g.setFont(countFontImage);
        g.setColor(Color.BLUE);
        fm = g.getFontMetrics();
        Dimension size = fontSizeFinder.calculateTextDimension(g, data.getCount(), g.getFont());

        // The count is right-aligned and bottom-aligned in the count area; its width comes from
        // fontSizeFinder measured with the current count font.
        int countBaseline = countArea.y + countArea.height - fm.getDescent();
        int countStart = countArea.x + countArea.width - size.width;
        g.drawString(data.getCount(), countStart, countBaseline);
    }

    /**
     * Draw a cell with no image present.
     */
    private void drawGridCellNoImage(Graphics2D g, Rectangle innerCellLoc, OverlayCellData data, boolean useCodes) {
        
        g.setColor(Color.BLACK);
        g.setFont(taxaFontNoImage);
        FontMetrics fm = g.getFontMetrics();
        Rectangle taxaArea = noImageLayout.getTaxonArea(innerCellLoc);
        Rectangle countArea = noImageLayout.getCountArea(innerCellLoc);

        int halfHeight = taxaArea.height / 2;

        if (useCodes && data.getAlphaCode() != null && data.getAlphaCode().length() > 0) {
            
            g.drawString(data.getAlphaCode(), taxaArea.x, 
                         taxaArea.y + halfHeight + (fm.getAscent() - fm.getDescent())/2
                        );
            
        } else {

            /*
             * Note: The leading space is excluded (fm.getLeading()) from the overall height, 
             * which seems to improve vertical centering of the text on the tile. However, it
             * is possible for the lower-case 'j' to be cut off because it descends below the 
             * leading exclusion.
             */

            int genusBaseline = taxaArea.y + halfHeight - fm.getLeading() - fm.getDescent();
            int speciesBaseline = genusBaseline + fm.getHeight();

            if (data.getGenus() != null) {
                g.drawString(data.getGenus(), taxaArea.x, genusBaseline);
            }
            if (data.getSpecies() != null) {
                g.drawString(data.getSpecies(), taxaArea.x, speciesBaseline);
            }

        }
        
        // write count
        g.setFont(countFontNoImage);
        g.setColor(Color.BLUE);
        fm = g.getFontMetrics();
        Dimension size = fontSizeFinder.calculateTextDimension(g, data.getCount(), g.getFont());
        
        int countBaseline = countArea.y + countArea.height - fm.getDescent();
        int countStart = countArea.x + countArea.width - size.width;
        g.drawString(data.getCount(), countStart, countBaseline);

    }

    /**
     * Asjust around border for cell padding.
     *
     * @param location Original size (i.e. area which cell occupies on screne)
     * @return New Rectangle which is smaller than original to allow for padding around cell.
     */
    private Rectangle calculateCellPadding(Rectangle location) {
        // The horizontal inset uses VERTICAL_PADDING_PX and the vertical inset uses
        // HORIZONTAL_PADDING_PX; both are 6 so the result is symmetric. A 100x60 cell becomes (6,
        // 6, 88, 48). Cells narrower or shorter than 12 px give a negative width or height.
        int newX = location.x + VERTICAL_PADDING_PX;
        int newY = location.y + HORIZONTAL_PADDING_PX;
        int newWidth = location.width - 2 * VERTICAL_PADDING_PX;
        int newHeight = location.height - 2 * HORIZONTAL_PADDING_PX;
        return new Rectangle(newX, newY, newWidth, newHeight);
    }

    /**
     * Set up the cell artist to draw a grid which has the specified cells and
     * cell dimensions.
     *
     * This method calculates the best positioning of the moveable areas of the
     * cell and then sets up font sizes for getting text to fit. There is a
     * different font posible when using images and not using images. This
     * gives the method three cases to calculate.
     *
     * @param g Graphics2D instance i.e. an engine to draw on a panel
     * @param data All the cells that will be drawn to the grid
     * @param cellDimension Size of each grid cell
     * @param useAlpha Should we base the text size on alpha code?
     */
    public void setupFontSize(Graphics2D g, OverlayCellData[] data, Dimension cellDimension, boolean useAlpha, boolean maximiseText) {
        // adjust cellDimension to account for padding for inset cell
        Rectangle innerCellLoc = calculateCellPadding(new Rectangle(0, 0, cellDimension.width, cellDimension.height));

        // maximum font size in the above rectanle. 
        int maxSize = cellDimension.height / 2;

        // longest taxon (is genus+species or alpha code) which should be used for high font size text
        String longestTaxa = getLongestTaxa(g, data, getFont(maxSize), useAlpha);

        // if true, maximize the amount of space used on the tile for text
        String avareageTaxa = "nnnnnnnnnnnn";
        if (maximiseText) {
            avareageTaxa = getAverageTaxa(g, data, getFont(maxSize), useAlpha);
        }
        // count string which should be used for high font size text
        String longestCount = getLongestCountString(g, data, getFont(maxSize));

        // NO IMAGE - compute size
        int taxaSizeNoImage = calculateTaxaFontSize(g, noImageLayout, innerCellLoc, longestTaxa, maxSize);

        // A taxon font below 28 px means the longest name forced the size down; when maximiseText
        // is set, the size is recomputed from the near-average string so that a few long names do
        // not shrink every cell. Those longer names may then be clipped.
        if (taxaSizeNoImage < 28 && maximiseText) {
            taxaSizeNoImage = calculateTaxaFontSize(g, noImageLayout, innerCellLoc, avareageTaxa, maxSize);
        }

        // enforce minumum
        if (taxaSizeNoImage < MIN_FONT_SIZE_PX) {
            taxaSizeNoImage = MIN_FONT_SIZE_PX;
        }

        taxaFontNoImage = getFont(taxaSizeNoImage);
        
        // Count text is capped at 80% of the taxon size so it stays visually secondary.
        int countSizeNoImage = calculateCountFontSize(g, noImageLayout, innerCellLoc, longestCount, (int) (taxaSizeNoImage * 0.8));
        
        // enforce minumum
        if (countSizeNoImage < MIN_FONT_SIZE_PX) {
            countSizeNoImage = MIN_FONT_SIZE_PX;
        }
        
        countFontNoImage = getFont(countSizeNoImage);

        // IMAGE -  find which layout gives us the biggest font
        ICellLayout[] imageLayouts = {new CellLayoutImageTop(), new CellLayoutImageLeft()};

        // font size with best layout, update label size alter
        int maxImageTaxaSize = -1;
        ICellLayout bestImageLayout = new CellLayoutImageTop();

        for (ICellLayout il : imageLayouts) {
            int imageTaxaSize = calculateTaxaFontSize(g, il, innerCellLoc, longestTaxa, maxSize);
            
            log.log(Level.FINE,(il.getClass().getName() + " " + imageTaxaSize));
            // Same fallback as the no-image case, applied per layout before layouts are compared,
            // so the winner is judged on the size that will actually be used.
            if (imageTaxaSize < 28 && maximiseText) {
                imageTaxaSize = calculateTaxaFontSize(g, il, innerCellLoc, avareageTaxa, maxSize);
            }

            log.log(Level.FINE,(il.getClass().getName() + " " + imageTaxaSize));

            // Strict comparison keeps the earlier layout on a tie, so CellLayoutImageTop wins
            // equal sizes.
            if (imageTaxaSize > maxImageTaxaSize) {
                maxImageTaxaSize = imageTaxaSize;
                bestImageLayout = il;
            }

        }

        // enforce minumum
        if (maxImageTaxaSize < MIN_FONT_SIZE_PX) {
            maxImageTaxaSize = MIN_FONT_SIZE_PX;
        }

        taxaFontImage = getFont(maxImageTaxaSize);
        int countSizeImage = calculateCountFontSize(g, bestImageLayout, innerCellLoc, longestCount, 
                                                    (int)(maxImageTaxaSize * 0.8));
        
         // enforce minumum
        if (countSizeImage < MIN_FONT_SIZE_PX) {
            countSizeImage = MIN_FONT_SIZE_PX;
        }

        countFontImage = getFont(countSizeImage);
        // The chosen layout replaces imageLayout for later drawGridCellWithImage calls; the
        // instanceof checks there depend on it being one of the two image layouts.
        imageLayout = bestImageLayout;

        log.log(Level.FINE, ("font sizes"
                + " no-image:" + taxaFontNoImage.getSize() + "," + countFontNoImage.getSize()
                + " image:" + taxaFontImage.getSize() + "," + countFontImage.getSize()));
    }

    private int calculateTaxaFontSize(Graphics2D g, ICellLayout layout, Rectangle cell, String longestTaxa, int maxSize) {
        
        // Each taxon line gets half of the taxon area's height because genus and species are
        // stacked on two lines.
        int maxLineHeight = layout.getTaxonArea(cell).height / 2;

        int maxLineWidth = layout.getTaxonArea(cell).width;

        Dimension maxTaxaArea = new Dimension(maxLineWidth, maxLineHeight);
        return fontSizeFinder.findFontSize(g, longestTaxa, maxTaxaArea, maxSize);
    }

    private int calculateCountFontSize(Graphics2D g, ICellLayout layout, Rectangle cell, String longestCount, int maxSize) {
        
        Rectangle countArea = layout.getCountArea(cell);

        Dimension maxCountArea = new Dimension(countArea.width, countArea.height);
        // max count font size is never below the minimum font size
        int maxCountFontSize = Math.max(MIN_FONT_SIZE_PX, maxSize);

        return fontSizeFinder.findFontSize(g, longestCount, maxCountArea, maxCountFontSize);
    }

    private String getLongestTaxa(Graphics2D g, OverlayCellData[] data, Font maxSizeFont, boolean useAlpha) {

        FontMetrics fm = g.getFontMetrics(maxSizeFont);
        // start with empty string
        String longestString = "";
        // Starting at -1 means the first measured string always wins, even one of width 0; with no
        // usable strings the empty string is returned.
        int longest = -1;
        for (OverlayCellData d : data) {
            if (useAlpha && d.hasAlpha()) {
                int alphaWidth = fm.stringWidth(d.getAlphaCode());
                if (alphaWidth > longest) {
                    longest = alphaWidth;
                    longestString = d.getAlphaCode();
                }
            } else {
                // if you have a genus, it is drawn, otherwise ignored. Same for species.
                if (d.hasGenus()) {
                    int genusWidth = fm.stringWidth(d.getGenus());
                    if (genusWidth > longest) {
                        longest = genusWidth;
                        longestString = d.getGenus();
                    }
                }

                if (d.hasSpecies()) {
                    int speciesWidth = fm.stringWidth(d.getSpecies());
                    if (speciesWidth > longest) {
                        longest = speciesWidth;
                        longestString = d.getSpecies();
                    }
                }
            }
        }
        return longestString;
    }

    private String getAverageTaxa(Graphics2D g, OverlayCellData[] data, Font maxSizeFont, boolean useAlpha) {

        FontMetrics fm = g.getFontMetrics(maxSizeFont);

        Map<String, Integer> sizes = new HashMap<String, Integer>();

        int total = 0;
        for (OverlayCellData d : data) {
            if (useAlpha && d.hasAlpha()) {
                int alphaWidth = fm.stringWidth(d.getAlphaCode());
                sizes.put(d.getAlphaCode(), alphaWidth);
                total += alphaWidth;
            } else {
                // if you have a genus, it is drawn, otherwise ignored. Same for species.
                if (d.hasGenus()) {
                    int genusWidth = fm.stringWidth(d.getGenus());
                    sizes.put(d.getGenus(), genusWidth);
                    total += genusWidth;
                }

                if (d.hasSpecies()) {
                    int speciesWidth = fm.stringWidth(d.getSpecies());
                    sizes.put(d.getSpecies(), speciesWidth);
                    total += speciesWidth;
                }
            }
        }
        // If no cell contributes a non-empty string, sizes is empty and mean is NaN, so no length
        // passes the comparison and the default string is returned. Duplicate strings are counted
        // once in the divisor but every time in total, so repeated names raise the mean.
        double mean = ((float)total /(float) sizes.size());
        // Picks the narrowest string wider than mean + 15 px. With widths 40, 60 and 80 the mean
        // is 60 and the target is 75, so the 80 px string is chosen. If nothing exceeds the
        // target, the twelve 'n' default is kept.
        double target = mean + 15; // pixels wider than the mean we will take as max
        int lowest = Integer.MAX_VALUE;
        String targetString = "nnnnnnnnnnnn";
        for (String s : sizes.keySet()) {
            int length = (int) sizes.get(s);
            if (length < lowest && length > target) {
                targetString = s;
                lowest = length;
            }
        }
        return targetString;
    }

    private String getLongestCountString(Graphics2D g, OverlayCellData[] data, Font maxSizeFont) {
        FontMetrics fm = g.getFontMetrics(maxSizeFont);
        // start with empty string
        String longestString = "";
        int longest = -1;
        for (OverlayCellData d : data) {
            // Every cell's count is measured, so a null count would fail here.
            int width = fm.stringWidth(d.getCount());
            if (width > longest) {
                longest = width;
                longestString = d.getCount();
            }
        }
        return longestString;
    }

    private Font getFont(int size) {
        return new Font("Tahoma", Font.BOLD, size);
    }
}
