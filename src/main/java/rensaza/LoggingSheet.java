/*
 * Renders one sample's taxon occurrences as a printable logging sheet: a header, then one row per
 * occurrence with category, name, flag and abundance columns, plus optional wrapped comments and
 * images. The constructor and setProperties load the sorted occurrences into occs, and getnPages
 * estimates the total height to set pages, which draw later reads for page labels and the closing
 * frame. For each requested page, draw lays out every row from the start, counts virtual pages as
 * rows overflow, and paints only the rows that land on the requested page. The header helpers take
 * a draw flag, so the same code can measure height without painting anything.
 */
package rensaza;

import com.stratadata.model3.image.ImageSet;
import com.stratadata.model3.user.Userdef;
import com.stratadata.model3.well.analysis.hdr.AbundanceScheme;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.font.TextAttribute;
import java.sql.SQLException;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.StringTokenizer;

import model3.SBdb;
import model3.Smpdtl;
import model3.TaxonOcc;
import model3.Well;

import util.SBException;
import util.exception.StackError;

/**
 * Only draw and getnPages override the parent; every other method here is a layout helper that
 * returns the next y position.
 */
public class LoggingSheet extends SBPrint {

    /**
     * draw scales the graphics by this factor and divides the printable size by it, so layout
     * works on a larger canvas. For example, a 500-unit width becomes 1000 layout units.
     */
    double scale = 0.5;
    String font = "Arial";

    /**
     * Selects the character-count wrap limit that drawBSComments uses when it measures without
     * painting.
     */
    private boolean usingSmallFonts = true;
    int fontHeader = 22;
    int fontPanel = 18;
    int fontSmall = 14;
    /**
     * These fonts are built from the initial sizes; setFontSizes rebuilds them because a Font does
     * not follow later changes to the int fields.
     */
    Font fontBoldHdr = new Font(font, Font.BOLD, fontHeader);
    Font fontPlainPanel = new Font(font, Font.PLAIN, fontPanel);
    Font fontBoldPanel = new Font(font, Font.BOLD, fontPanel);
    Font fontPlainSmall = new Font(font, Font.PLAIN, fontSmall);
    Font fontItalicSmall = new Font(font, Font.ITALIC, fontSmall);
    Font fontBoldSmall = new Font(font, Font.BOLD, fontSmall);
    /**
     * Spacing added below each text line, so one row is fontSmall + pad tall: 14 + 8 = 22 with
     * small fonts.
     */
    int pad = 8;
    int margin = 12;
    /**
     * Stays 1 until getnPages sets it; draw reads it for the "Page n of m" label and to choose the
     * frame.
     */
    int pages = 1;

    private final Well well;
    char units;
    Smpdtl smpdtl;
    Userdef user;
    String analyst;
    /**
     * The x position of the comment and image column, worked out per row in draw and reused when
     * those are painted.
     */
    int xOccComms = 0;
    /**
     * Null until getOccs runs with a non-null smpdtl; draw iterates it directly.
     */
    List<TaxonOcc> occs = null;
    
    //images
    int imageSize = 200; //Work out a way to calculate this
    
    //Settings: Should these be done via a class
    private String bsComment = "";
    private boolean drawWellCode = false;
    private boolean drawComments = true;
    private boolean drawImages = false;
    private boolean drawItalicNames = true;
    private boolean useCodes = false;    
    private boolean drawBSComments = false;
    private boolean drawSpecType = true;
    private boolean alwaysShowSemiQuant = false;
    /**
     * Values for the sort field; getSortOrder maps each one to a Smpdtl.SortOrder.
     */
    static final int SORT_GENUS = 1; //should all be in SampleOps somewhere
    static final int SORT_CODE = 2;
    static final int SORT_CAT = 3;
    static final int SORT_ABUND = 4;
    
    private int sort = SORT_CAT; 

    public LoggingSheet(Well well, Smpdtl smpdtl, Userdef user, char units) throws SQLException, SBException {
        this.well = well;
        this.units = units;
        this.smpdtl = smpdtl;
        this.user = user;
        // The analyst abbreviation is cached for the "Analysis suite" header line.
        this.analyst = smpdtl.getAnalystAbr();
        // Loads occs with the default category sort so draw has a list even if setProperties is
        // never called.
        getOccs(getSortOrder());
    }

    //If these properties should just be in one common pattern across rensaza,
    //it might be useful to extract them to an interface and use
    //the java.util.Properties class as it will simplify saving/loading.
    public void setProperties(
            boolean drawWellCode,
            boolean drawComments, 
            boolean drawImages, 
            boolean drawItalicNames, 
            boolean useSmallFonts,
            boolean useCodes,
            int sort,
            boolean bsComments,
            boolean semiQuant, 
            boolean drawSpecType) {
        this.drawWellCode = drawWellCode;
        this.drawComments = drawComments;
        this.drawImages = drawImages;
        this.drawItalicNames = drawItalicNames;
        this.drawSpecType = drawSpecType;
        // Also resets pad and the usingSmallFonts flag along with the fonts.
        setFontSizes(useSmallFonts);
        this.useCodes = useCodes;
        this.sort = sort;
        this.drawBSComments = bsComments;
        this.alwaysShowSemiQuant = semiQuant;
        // The list is re-fetched after sort is assigned, so the new ordering takes effect on the
        // next draw.
        getOccs(getSortOrder());
    }
    
    public void setBSComment(String comment) {
        bsComment = comment;
    }

    /**
     * With a null smpdtl, occs keeps its previous value.
     */
    private void getOccs(Smpdtl.SortOrder sort) {
        if (smpdtl != null) {
            occs = smpdtl.getOccurSorted(sort);
        }
    }
    
    /**
     * Any unrecognised sort value falls back to category order, the same as SORT_CAT.
     */
    private Smpdtl.SortOrder getSortOrder() {
        switch (sort) {
            case SORT_GENUS:
                return Smpdtl.SortOrder.SORT_GENUS;
            case SORT_CODE:
                return Smpdtl.SortOrder.SORT_ALPHACODE;
            case SORT_CAT:
                return Smpdtl.SortOrder.SORT_CATEGORY;
            case SORT_ABUND:
                return Smpdtl.SortOrder.SORT_ABUND;
            default :
                return Smpdtl.SortOrder.SORT_CATEGORY;
        }
    }

    /**
     * Two fixed presets. Small uses 22/18/14 with pad 8, large uses 30/26/22 with pad 12.
     */
    private void setFontSizes(boolean useSmallFonts) {
        if (useSmallFonts) {
            fontHeader = 22;
            fontPanel = 18;
            fontSmall = 14;
            pad = 8;
            usingSmallFonts = true;
        } else {
            fontHeader = 30;
            fontPanel = 26;
            fontSmall = 22;
            pad = 12;
            usingSmallFonts = false;
        }
        fontBoldHdr = new Font(font, Font.BOLD, fontHeader);
        fontPlainPanel = new Font(font, Font.PLAIN, fontPanel);
        fontBoldPanel = new Font(font, Font.BOLD, fontPanel);
        fontPlainSmall = new Font(font, Font.PLAIN, fontSmall);
        fontItalicSmall = new Font(font, Font.ITALIC, fontSmall);
        fontBoldSmall = new Font(font, Font.BOLD, fontSmall);
    }
    
    public boolean getDrawWellCode() {
        return drawWellCode;
    }

    public boolean getDrawComments() {
        return drawComments;
    }

    public boolean getDrawImages() {
        return drawImages;
    }

    public boolean getDrawItalicNames() {
        return drawItalicNames;
    }
    
    public boolean getDrawSemiQuant() {
        return alwaysShowSemiQuant;
    }    

    /**
     * Small mode is inferred from the header size matching the small preset's 22.
     */
    public boolean getSmallFont() {
        if (fontHeader == 22) {
            return true;
        }
        return false;
    }

    public boolean getUseCodes() {
        return useCodes;
    }
    
    public boolean getDrawSpecType() {
        return drawSpecType;
    }

    public int getSort() {
        return this.sort;
    }

    public boolean getDrawBSComments() {
        return drawBSComments;
    }    

    /**
     * Lays out rows top to bottom across virtual pages, whatever page is requested, and paints
     * only those whose virtual page equals page.
     */
    @Override
    public void draw(Graphics g1, int x, int y, int unscaledWidth, int unscaledHeight, int page) {
        //Warning: having no real margins doesn't fully work
        //The SBPrint needs to implement a way to get the panel image to resize 
        //(maybe this can be done in the parent raster image).
        //Currently the canvas is doubled then scaled to the printing area (downwards)

        Graphics2D g = (Graphics2D) g1;
        g.scale(scale, scale);
        // The layout size is the printable size divided by scale, to match the scaled graphics.
        int width = (int) (unscaledWidth / scale);
        int height = (int) (unscaledHeight / scale);

        g.setColor(Color.BLACK);

        int yPos;

        //Cache semi-quant scheme
        AbundanceScheme abnScheme = null;
        // The scheme is looked up only when semi-quant display is forced. On failure the error is
        // shown and abnScheme stays null, so rows fall back to the plain sub-abundance.
        if (alwaysShowSemiQuant) {
            try {
                abnScheme = well.getDataModel().getAbundanceSchemeService().findAbundanceScheme(smpdtl.getHeader().getAbnSchID()).orElse(null);
            }
            catch(Exception e) {
                StackError.showStackError("Error getting abundance scheme: ", e);
            }
        }
        // The main header is measured on every page but painted only on page 0, so virtual page 0
        // lays out the same whichever page is requested and the onPage counting stays consistent.
        yPos = drawMainHeader(g, x, y, width, page, (page == 0)) ;
        if (page != 0) {
            drawSmallHeader(g, x, y, width, page, true);
        }

        yPos += fontPanel + pad;

        int xPos = x + margin;

        //fix Italics
             
        Map<AttributedCharacterIterator.Attribute,Object> atts = new HashMap<AttributedCharacterIterator.Attribute,Object>();
        // The attribute map copies the small plain font's family and size and sets black
        // foreground, so attributed taxon names match the other columns.
        g.setFont(fontPlainSmall);
        Font f = g.getFont();        
        atts.put(TextAttribute.FAMILY, f.getFamily());
        atts.put(TextAttribute.SIZE, f.getSize());
        atts.put(TextAttribute.FOREGROUND, Color.black);
        
        //Now we need to iterate to the maximum taxon string length
        int nameWidth = 0;
        // Measures every display name in the small plain font; the widest, plus margin, becomes
        // one shared name-column width for all rows.
        for (TaxonOcc occ : occs) {

            // Makes the same code-or-name choice as the painting step, so the measured width
            // matches what is drawn.
            String txstrg = (useCodes && occ.getTaxon().getAlphaCode() != null && !occ.getTaxon().getAlphaCode().isEmpty())
                    ? occ.getTaxon().getAlphaCode()
                    : occ.getTaxon().toString(false, false, false);
            if (drawSpecType && occ.getSpecType() > 0) {
                try {
                    txstrg += "," + occ.getSpecTypeString();
                } catch (SQLException sqle) {
                    sqle.printStackTrace();
                }
            }
            int strgwidth = g.getFontMetrics().stringWidth(txstrg);

            if (strgwidth > nameWidth) {
                nameWidth = strgwidth;
            }
        }
        nameWidth = nameWidth + margin; //Should this just be padding or margin?

        ListIterator<TaxonOcc> it = occs.listIterator();

        // Width of each flag column. The name starts 1.5 columns in, and six more columns follow
        // it (marker, Rw, ?, abundance, medium or split counts, caved), giving 7.5 × 44 = 330
        // before the comments.
        int col = 44;

        // The virtual page the current row falls on. It rises each time a row would pass the
        // bottom of the usable height.
        int onPage = 0;
        while (it.hasNext()) {

            //Get commentlines. Maybe use string tokenizer here.
            int commLines = 1;
            TaxonOcc occ = it.next();
            int xOcc = xPos;
            //Check for overspill of page and drawing comments/images out of printable area.    
            ImageSet imageSet = null;
            int imageOffset = 0;
            try {
                if (drawComments || drawImages) {
                    // Example: with xPos at x + 12 and nameWidth 200, and no split counts,
                    // comments start at x + 12 + 200 + 330. Split counts add 88 more.
                    xOccComms = xOcc + nameWidth + (int) (col * 7.5) + ((smpdtl.hasSplitCountData()) ? col * 2 : 0);
                    int imageSpace = width - xOccComms;
                    //Should check for space of all lists
                    if (imageSize > imageSpace) {
                        // Example: with 130 of space, the size steps 200 → 180 → 160 → 140 → 120
                        // and stops. With 40 of space it drops below 50 first, and comments and
                        // images are switched off in the fields for all later rows and draws.
                        while (imageSize > imageSpace) {
                            imageSize -= 20;
                            if (imageSize < 50) {
                                System.out.println("No space to write comments or print images");
                                drawImages = false;
                                drawComments = false; //reset draw
                                break;
                            }
                        }
                    }
                    g.setFont(fontPlainSmall);
                    // Measuring pass with draw false: returns the wrapped line count without
                    // painting.
                    commLines = drawComments(g, occ, yPos, xOccComms, width, false);
                    //we can't get the image size without getting the image
                    if (drawImages && occ.getImageSetID() > 0) {
                        // The image is loaded here only to learn its height, and loaded again when
                        // painted.
                        imageSet = new ImageSet(occ.getImageSetID());
                        Image firstImage = imageSet.getFirstImage(well.getDataModel().getImageRecordService(), well.getDataModel().getImageLoader(), new Dimension(imageSize, imageSize));
                        imageOffset = firstImage.getHeight(null);
                    }
                    //space for comments +images
                    int commOffset = 0;
                    // && binds tighter than ||, so this reads as (wrapped comments are shown) or
                    // (there is an image and any comment text). Example: 3 lines with small fonts
                    // gives (14 + 8) × 3 = 66.
                    if ((commLines > 1 && drawComments)
                            || imageOffset > 0
                            && (!occ.getComment().isEmpty()
                            || !occ.getColour().isEmpty()
                            || !occ.getPreservation().isEmpty())) {
                        commOffset = (fontSmall + pad) * commLines;
                    }

                    int commColOffset = yPos + imageOffset + commOffset; //Maybe not the most robust way to do this

                    // When the row's comments and image would reach the bottom, yPos restarts
                    // under a measured small header on the next virtual page. The iterator steps
                    // back so the same occurrence is handled again there, and continue skips
                    // painting it here.
                    if (commColOffset >= (height - pad)) {
                        //If next line goes below height, move to next page and create new small header
                        yPos = y + drawSmallHeader(g, x, y, width, page, false) + (fontSmall + pad);
                        onPage++;
                        it.previous();
                        continue;
                    }
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            // Rows on other virtual pages are still walked so yPos and onPage advance, but nothing
            // is painted.
            if (onPage == page) {
                g.setFont(fontPlainSmall);
                // First column: the taxon's category mnemonic, taking 1.5 columns.
                g.drawString(occ.getTaxon().getCatMnem(), xOcc, yPos);
                xOcc = (int) (xOcc + col * 1.5);
                //Spec type
                String occTypeString = "";
                // The spec-type suffix is added to italic and plain names, but not to alpha codes.
                if (drawSpecType && occ.getSpecType() > 0) {
                    try {
                        occTypeString = "," + occ.getSpecTypeString();
                    } catch (SQLException sqle) {
                        sqle.printStackTrace();
                    }
                }
                
                if (useCodes && occ.getTaxon().getAlphaCode() != null && !occ.getTaxon().getAlphaCode().isEmpty()) {
                    g.drawString(occ.getTaxon().getAlphaCode(), xOcc, yPos);
                } else if (drawItalicNames) {
                    AttributedString attstrg = occ.getTaxon().toAttributedString(true, false, false, occTypeString);
                    // Applies the small font's family, size and black colour across the whole
                    // string so it matches the plain columns.
                    attstrg.addAttributes(atts, 0, attstrg.getIterator().getEndIndex());
                    g.drawString(attstrg.getIterator(), xOcc, yPos);
                } else {
                    String strg = occ.getTaxon().toString(false, false) + occTypeString;
                    g.drawString(strg, xOcc, yPos);
                }
                xOcc += nameWidth;
                //Marker
                if (occ.isMarker()) {
                    g.setColor(Color.PINK);
                    g.fillRect(xOcc, yPos - fontSmall, fontSmall, fontSmall);
                    g.setColor(Color.BLACK);
                }
                xOcc += col;
                //Reworked
                if (occ.getReworked()) {
                    g.drawString("Rw", xOcc, yPos);
                }
                xOcc += col;
                //Identifier question mark
                if (occ.getIdentType() == '?') {
                    g.drawString("?", xOcc, yPos);
                }
                xOcc += col;
                //Abundance
                if (occ.isOutsideCount()) {
                    g.drawString("+", xOcc, yPos);
                } else if (alwaysShowSemiQuant && abnScheme != null) {
                    g.drawString("" + occ.getSubAbund(abnScheme), xOcc, yPos);
                } else {
                    g.drawString("" + occ.getSubAbund(), xOcc, yPos);
                }
                xOcc += col;
                //Coarse, medium and fine Abundance. If none, put in medium column
                if (smpdtl.hasSplitCountData()) {
                    g.drawString((occ.getCoarse() == 0) ? "" : "" + occ.getCoarse(), xOcc, yPos);
                    xOcc += col;
                    g.drawString((occ.getMedium() == 0) ? "" : "" + occ.getMedium(), xOcc, yPos);
                    xOcc += col;
                    g.drawString((occ.getFine() == 0) ? "" : "" + occ.getFine(), xOcc, yPos);
                } else {
                    g.drawString((occ.getMedium() == 0) ? "" : "" + occ.getMedium(), xOcc, yPos);
                }
                xOcc += col;
                
                //Caved
                if (occ.getCaved()) {
                    g.drawString("Cv", xOcc, yPos);
                }
                xOcc += col;        
                g.setFont(fontPlainSmall);
                if (drawComments) {
                    // Painting pass at the same x used for measuring, so wrapping matches the
                    // measured line count.
                    drawComments(g, occ, yPos, xOccComms, width, true);
                }
                //Images 
                if (drawImages) {
                    if (imageSet != null) {
                        try {
                            // The image top starts at the top of the text line (baseline minus
                            // fontSmall). If any comment text exists, it drops by the comment
                            // block height, e.g. 2 lines × 22 = 44 with small fonts.
                            int imagePos = yPos;
                            imagePos -= fontSmall;
                            if (occ.getComment().isEmpty()
                                    && occ.getColour().isEmpty()
                                    && occ.getPreservation().isEmpty()) {
                            } else {
                                //place the image below the comment lines
                                imagePos += (fontSmall + pad) * commLines;
                            }
                            Image image = imageSet.getFirstImage(well.getDataModel().getImageRecordService(), well.getDataModel().getImageLoader(), new Dimension(imageSize, imageSize));
                            g.drawImage(image, xOccComms, imagePos, null);
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // Advances by the row's line count. Example: 2 wrapped lines with small fonts move
            // down 44.
            yPos += (fontSmall + pad) * commLines;
            if (imageSet != null) {
                if (drawImages) {
                    // The image's real height plus pad is added, but only when an image was loaded
                    // and images are still enabled.
                    yPos += (imageOffset + pad);
                }
            }
            // Overflow check after a row is placed. No stepping back is needed here, because the
            // row was already handled on the previous virtual page.
            if (yPos >= (height - pad)) {
                //If next line goes below height, move to next page and create new small header
                yPos = y + drawSmallHeader(g, x, y, width, page, false) + (fontSmall + pad);
                onPage++;
            }

        }

        BasicStroke stroke = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);
        g.setStroke(stroke);
        // On the last or only page, when the rows stay within the page count, the frame ends at
        // the last row. Otherwise it spans the full page height.
        if (onPage <= (pages - 1) && ((page + 1) == pages || pages == 1)) {
            //If Canvas is not full height, draw box of table only
            g.drawRect(x, y, width, yPos - y);
        } else {
            //Draw full canvas margins
            g.drawRect(x, y, width, height);
        }
    }

    //Returns the number of lines the comments wrap to; draws them only if draw is set
    private int drawComments(Graphics2D g, TaxonOcc occ, int yPos, int xOcc, int width, boolean draw) {

        // At least one line is always reported, even for an empty comment.
        int lines = 1; //Create the minimum space for the occurrence    
        String comments = getOccComment(occ);
        // Wrapping starts only when the whole string exceeds the space between the comment column
        // and the right margin.
        if (g.getFontMetrics().stringWidth(comments) > (width - xOcc - margin)) {
            StringTokenizer tokeniser = new StringTokenizer(comments, " ");
            String text = "";
            while (tokeniser.hasMoreTokens()) {
                String tok = tokeniser.nextToken();
                // Greedy wrap: a token joins the current line (with a trailing space) while the
                // result stays narrower than the space. Otherwise the line is flushed and the
                // token starts a new one.
                if (g.getFontMetrics().stringWidth(text + tok) < (width - xOcc - margin)) {
                    text = text + tok + " ";
                } else {
                    if (draw) {
                        g.drawString(text, xOcc, yPos);
                        // yPos is a local copy, so moving down here does not affect the caller's
                        // row position.
                        yPos += (fontSmall + pad);
                    }
                    text = tok + " ";
                    // Counted in both modes, so measuring and painting agree on the line count.
                    lines++;
                }
            }
            // Paints the final partial line, which never triggered a flush.
            if (draw) {
                g.drawString(text, xOcc, yPos);
            }

        } else {
            if (draw) {
                g.drawString(comments, xOcc, yPos);
            }
        }
        return lines;
    }
    
    private String getOccComment(TaxonOcc occ) {
        // Joins comment, preservation and colour with "; ", skipping empty parts and never adding
        // a leading separator. For example, "", "poor", "red" gives "poor; red".
        String comment = occ.getComment();
        String preservation = occ.getPreservation();
        String colour = occ.getColour();
        String comments = comment;       
        comments += (preservation.isEmpty()) ? "" : (comments.isEmpty()) ? preservation : "; " + preservation;
        comments += (colour.isEmpty()) ? "" : (comments.isEmpty()) ? colour : "; " + colour;        
        return comments;        
    }

    //Need to make this wrap text
    private int drawMainHeader(Graphics2D g, int x, int y, int width, int page, boolean draw) {
        // Starts below the small header, which is painted or only measured depending on draw.
        int yPos = drawSmallHeader(g, x, y, width, page, draw);
        int xPos = x + margin;
        // Each line's y advance happens whether or not it is painted, so the returned height is
        // the same in both modes.
        yPos += fontHeader + pad;
        if (draw) {
            g.setFont(fontBoldHdr);
            String wellName = well.getWellName();
            wellName += (drawWellCode) ? " (" + well.getWellCode() + ")" : "";
            g.drawString(wellName, xPos, yPos);
        }
        yPos += (fontHeader + (int) (pad * 1.5));
        if (draw) {
            g.drawString("" + smpdtl.getSample().toString(units), xPos, yPos);
        }
        yPos += fontPanel + pad + pad;
        if (draw) {
            g.setFont(fontPlainPanel);
            g.drawString("Analysis suite: " + analyst + "/" + smpdtl.getAnalyNo(), xPos, yPos);
        }
        yPos += (fontSmall + pad);
        if (draw) {
            g.setFont(fontPlainSmall);
            // The timestamp is taken at the moment the header is drawn.
            g.drawString("Printed by: " + user.getName() + " on: " + new Date(), xPos, yPos);
        }
        yPos += pad * 2;
        if (draw) {
            g.drawLine(x, yPos, x + width, yPos);
        }
        yPos += (fontPanel + pad / 2);
        if (draw) {
            g.setFont(fontPlainPanel);
            g.drawString("Taxa: " + smpdtl.getNOccs() + ", Total count: " + smpdtl.getTotalCount(), xPos, yPos);
        }
        yPos += pad;
        if (draw) {
            g.drawLine(x, yPos, x + width, yPos);
        }
        //include biostrat comments
        if (drawBSComments) {
            yPos = drawBSComments(g, x, yPos, width, draw);
            if (draw) {
                g.drawLine(x, yPos, x + width, yPos);
            }
        }
        return yPos;
    }
    
    private int drawBSComments(Graphics2D g, int x, int yPos, int width, boolean draw) {
        // A null or empty comment adds no height and returns yPos unchanged.
        if (bsComment != null && !bsComment.isEmpty()) {
            int xPos = x + margin;
            yPos += fontSmall + pad;
            if (draw) {
                g.setFont(fontBoldSmall);
                g.drawString("Biostratigraphic comments:", xPos, yPos);
            }
            yPos += fontSmall + (pad / 2);
            if (draw) {
                g.setFont(fontPlainSmall);
            }

            //Without graphics the wrapping is estimated by character count
            final int APPROX_MAX_CHARS = usingSmallFonts ? 116 : 70;

            // Parsed as (draw and too wide in pixels) or (not draw and longer than the character
            // limit). When measuring, g is never used, which lets getnPages pass null.
            if (draw && (g.getFontMetrics().stringWidth(
                    bsComment) > (width - margin))
                    || !draw && bsComment.length() > APPROX_MAX_CHARS) {
                StringTokenizer tokeniser = new StringTokenizer(bsComment, " ");
                String text = "";
                while (tokeniser.hasMoreTokens()) {
                    String tok = tokeniser.nextToken();
                    //split comment here too; get substring of tok.

                    if (draw && (g.getFontMetrics().stringWidth(
                            text + tok) < (width - margin))
                            || !draw && (text + tok).length() < APPROX_MAX_CHARS) {
                        text = text + tok + " ";
                    } else {
                        if (draw) {
                            g.drawString(text, xPos, yPos);
                        }
                        // The y position advances for each flushed line in both modes, so the
                        // measured height follows the character-count estimate.
                        yPos += (fontSmall + (pad / 2));
                        text = tok + " ";
                    }
                }
                // The trailing partial line is painted but adds no extra advance; the final
                // fontSmall below covers it.
                if (!text.isEmpty() && draw) {
                    g.drawString(text, xPos, yPos);
                }
            } else {
                if (draw) {
                    g.drawString(bsComment, xPos, yPos);
                }
            }
            yPos += fontSmall;
            return yPos;
        }
        return yPos;
    }

    private int drawSmallHeader(Graphics2D g, int x, int y, int width, int page, boolean draw) {
        int xPos = x + margin;
        BasicStroke stroke = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);
        // The title baseline sits one panel-font height plus pad below the top.
        int yPos = y + fontPanel + pad;
        if (draw) {
            g.setFont(fontBoldPanel);
            g.setStroke(stroke);
            g.drawString("StrataBugs: " + SBdb.getDiscAdj(smpdtl.getDiscID()) + " Sample Logging Sheet", xPos, yPos);
            g.setFont(fontPlainPanel);
            // The label width is measured with a "Page XX of YY" placeholder, and the actual label
            // is right-aligned using that width.
            int strgw = g.getFontMetrics().stringWidth(((page > 0) ? String.valueOf(smpdtl.getSample()) + " " + String.valueOf(smpdtl.getHeader()) : "") + " - Page XX of YY");
            // Page labels appear only once getnPages has found more than one page.
            if (pages > 1) {
                g.drawString(((page > 0) ? String.valueOf(smpdtl.getSample()) + " " + String.valueOf(smpdtl.getHeader()) + " - " : "") + "Page " + (page + 1) + " of " + pages, width - strgw - margin, yPos);
            }
        }
        yPos += (int) (pad * 1.5);
        if (draw) {
            g.drawLine(x, yPos, x + width, yPos);
        }
        // Returns the y of the rule under the title, which callers use as the top of their
        // content.
        return yPos;
    }

    @Override
    public int getnPages(int unscaledHeight, int unscaledWidth) {
        int width = (int) (unscaledWidth / scale);
        int height = (int) (unscaledHeight / scale);
        // Passing null works because, with draw false, the header helpers never touch the
        // graphics.
        int headerHeight = drawMainHeader(null, 0, 0, width, 0, false);
        // Each taxon counts as one base row of fontSmall + pad.
        int txLineHeight = fontSmall + pad;
        int ntaxa = smpdtl.getNOccs();
        int totalHeight;

        //count lines for additional comment strings
        int nExtraCommentLines = getExtraCommentLines(smpdtl);

        // Example: a header of 200, 30 taxa and 5 extra comment lines at 22 each gives 200 + 22 ×
        // 35 = 970.
        totalHeight = headerHeight + (txLineHeight * (ntaxa + nExtraCommentLines));

        //count image space
        int imageSpace = 0;
        if (drawImages) {
            // Every occurrence with an image set adds the current imageSize plus pad, rather than
            // the real image height.
            for (TaxonOcc occ : smpdtl.getOccurUnsorted()) {
                if (occ.getImageSetID() > 0) {
                    imageSpace += (imageSize + pad);
                }
            }
        }
        totalHeight += imageSpace;
        int nPages = 1;
        // Rounds up. Example: 2500 of content on pages 1100 tall needs 3 pages.
        while (nPages * height < totalHeight) {
            nPages += 1;
        }

        //Keep the page count for the page labels and frame in draw()
        pages = nPages;
        return nPages;
    }
    
    private int getExtraCommentLines(Smpdtl smpdtl){
        int nExtraCommentLines = 0;
        String comments;
        for (TaxonOcc occ : smpdtl.getOccurUnsorted()) {
            comments = getOccComment(occ);
            if (comments.length() > 40) {
                // Estimates 40 characters per line: 95 characters adds 2 lines, 80 adds 2, and
                // exactly 40 adds none.
                nExtraCommentLines += Math.floorDiv(comments.length(), 40);
            }        
        }    
        return nExtraCommentLines;
    }
}
