/*
 * Lays out a taxon image gallery as pages of a square grid of captioned images and sends those
 * pages to a printer or a PDF file. getnPages sets the images-per-page and page-count fields that
 * draw and drawHeader read, so it has to run before any page is drawn. draw scales the graphics to
 * half size, draws the header, sorts the gallery images and then makes two passes over the current
 * page's slice: the first finds the tallest caption and the second draws the grid, captions and
 * images. Caption text comes from getCaptionLines, which wraps long text through
 * computeWrappedLines. The two PDF exports and print collect settings through dialogs, then call
 * getnPages and draw once per page.
 */
package rensaza.imagegallery;

import com.stratadata.model3.image.OccurrenceImage;
import com.stratadata.model3.taxon.TaxonService;
import com.stratadata.util.io.FileChooserUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Window;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import jsbchart.graphics.DimensionF;

import rensaza.ChartExporter;
import rensaza.DialogPrintPreview;
import rensaza.FrameRensaza;
import rensaza.PDFExporter;
import rensaza.PrintJPanel;
import rensaza.SBPrint;
import rensaza.userconnect.SbugsExceptionHandler;

import model3.SBdb;

import org.apache.commons.lang3.StringUtils;
import org.apache.fop.configuration.ConfigurationException;
import org.apache.fop.svg.PDFDocumentGraphics2D;
import org.apache.xmlgraphics.java2d.GraphicContext;
import org.apache.xmlgraphics.util.UnitConv;
import org.w3c.dom.Document;

public class TaxonImageGalleryPrint extends SBPrint {

    /**
     * draw multiplies the graphics by this factor and divides the page size by it, so layout is
     * done in units twice the page size; a 500-unit width becomes 1000 layout units drawn at half
     * size.
     */
    private static final double scale = 0.5;
    /**
     * Padding in layout units around the header, inside each image box and below each caption.
     */
    private static final int pad = 8;
    /**
     * Used both as the point size of fontTiny and as the vertical space kept free in each box for
     * the "n of m" label.
     */
    private static int TINY_FONY_SIZE = 8;
    private static final Font fontBoldHdr = new Font("Arial", Font.BOLD, 22);
    private static final Font fontCaption = new Font("Arial", Font.PLAIN, 14);
    private static final Font fontTiny = new Font("Arial", Font.PLAIN, TINY_FONY_SIZE);

    private static final Logger LOGGER = Logger.getLogger(TaxonImageGalleryPrint.class.getName());

    private final TaxonImageGallery gallery;
    private final ImageGalleryPrintProperties p;
    private final TaxonService taxonService;
    private final String title;

    public TaxonImageGalleryPrint(TaxonImageGallery gallery, ImageGalleryPrintProperties p, TaxonService taxonService, String title) {
        this.gallery = gallery;
        this.p = p;
        this.taxonService = taxonService;
        this.title = title;
    }

    public ImageGalleryPrintProperties getPrintProperties() {
        return p;
    }

    /**
     * Both are written by getnPages; draw uses imagesPerPage to pick the page's slice and
     * drawHeader uses pages for the page label. Before the first getnPages call imagesPerPage is
     * 0, so draw would select no images.
     */
    private int imagesPerPage = 0;
    private int pages = 1;

    @Override
    public int getnPages(int height, int width) {
        // With showAllImagesInSet the count includes every image of each set, not one per set.
        int nImages = gallery.getTotalImageCount(p.showAllImagesInSet());
        // An empty gallery returns 0 pages and leaves imagesPerPage and pages at their earlier
        // values.
        if (nImages == 0) {
            return 0;
        }
        int gridSize = getGridSize();
        this.imagesPerPage = (int) Math.pow(gridSize, 2);
        pages = 0;
        int done = 0;
        // Ceiling division by counting: 10 images at grid size 3 (9 per page) gives done 9 then
        // 18, so 2 pages.
        while (done < nImages) {
            done += imagesPerPage;
            pages += 1;
        }
        return pages;
    }

    /**
     * Columns per row, which is also the number of rows: S gives 16 images per page, M gives 9 and
     * L gives 4.
     */
    private int getGridSize() {
        return switch (p.imageSize()) {
            case S ->
                4;
            case M ->
                3;
            case L ->
                2;
        };
    }

    @Override
    public void draw(Graphics graphics, int x, int y, int unscaledWidth, int unscaledHeight, int pageIndex) {
        Graphics2D g = (Graphics2D) graphics;
        // Scaling comes before the header so the header is also drawn at half size in layout
        // units.
        g.scale(scale, scale);
        int width = (int) (unscaledWidth / scale);
        int height = (int) (unscaledHeight / scale);
        // drawHeader returns the y of the rule under the title; the grid fills the height below
        // it.
        int yPos = drawHeader(g, x, y, width, height, pageIndex);

        int gridSize = getGridSize();
        int boxWidth = width / gridSize;
        int boxHeight = (height - (yPos - y)) / gridSize;
        int xref = 0;
        int yref = 0;

        // The page's slice is [pageIndex*imagesPerPage, +imagesPerPage); for page 1 at 9 per page
        // that is indices 9 to 17.
        int startIndex = pageIndex * imagesPerPage;
        int endIndex = startIndex + imagesPerPage;
        int n;

        // The caption font is set before metrics are taken; computeWrappedLines also measures with
        // the font currently set on g, so both passes wrap with this font.
        g.setFont(fontCaption);
        FontMetrics fm = g.getFontMetrics();

        //get caption height:
        int captionLines = 0;
        int iterations = 0;
        // The list is re-read and re-sorted on every page so that the index slice matches the same
        // order on each page. TAXON compares the looked-up taxon objects by their natural order,
        // CAPTION compares caption strings, and any other order keeps the gallery's own order.
        List<TaxonImageGallery.GalleryImage> galleryImages = gallery.getGalleryImages(p.showAllImagesInSet());
        // Sort concrete list according to sort order
        List<TaxonImageGallery.GalleryImage> list = switch (p.getSortOrder()) {
            case TAXON ->
                galleryImages.stream()
                        .sorted(Comparator.comparing(galleryImage
                                -> taxonService.findTaxon(galleryImage.imageSet().getSpecID()).get()))
                        .toList();
            case CAPTION ->
                galleryImages.stream()
                        .sorted(Comparator.comparing(galleryImage
                                -> galleryImage.imageRecord().caption()))
                        .toList();
            default ->
                galleryImages;
        };
        galleryImages = list;

        // Any runtime failure while laying out the page stops drawing that page and is reported
        // through the error handler instead of propagating to the caller.
        try {
            // First pass to get the number of caption lines
            // Second pass for the drawing
            while (iterations < 2) {
                xref = 0;
                yref = 0;
                n = -1;
                //work out the caption height:
                int captionHeight = fm.getHeight() * captionLines + pad;
                // The space left for the image is the box less padding on both sides, the caption
                // area and the tiny label strip.
                final Dimension imageDimension = new Dimension(boxWidth - pad * 2,
                        boxHeight - pad * 2 - captionHeight - TINY_FONY_SIZE);
                for (TaxonImageGallery.GalleryImage gi : galleryImages) {
                    n++;
                    // n starts at -1 so the first image gets index 0; images before the page's
                    // slice are skipped and the loop stops at its end.
                    if (n < startIndex) {
                        continue;
                    }
                    if (n >= endIndex) {
                        break;
                    }

                    List<String> captionLinesForImage = getCaptionLines(gi, g, x + xref * boxWidth, boxWidth, y);
                    if (iterations == 0) {
                        int thisCaptionLines = captionLinesForImage.size();
                        if (thisCaptionLines > captionLines) {
                            captionLines = thisCaptionLines;
                        }
                        // The first pass only measures, so it skips the grid advance below; xref
                        // and yref are reset before the second pass anyway.
                        continue;
                    } else {

                        //draw a line, caption, number etc:
                        int ycap = yPos + yref * boxHeight + (boxHeight - captionHeight);

                        //draw a line for caption:
                        g.setColor(Color.LIGHT_GRAY);
                        g.drawLine(x + xref * boxWidth, ycap, x + (xref + 1) * boxWidth, ycap);
                        g.setColor(Color.BLACK);

                        //draw the 1:n
                        if (p.showAllImagesInSet() && gi.imageSet().getSize(gallery.imageRecordService) > 1) {
                            g.setFont(fontTiny);
                            String no = (gi.imageNo() + 1) + " of " + gi.imageSet().getSize(gallery.imageRecordService);
                            g.drawString(no, x + (xref + 1) * boxWidth - g.getFontMetrics().stringWidth(no) - 2, ycap - fm.getDescent());
                            g.setFont(fontCaption);
                        }

                        // The first caption baseline sits one line height below the rule, and each
                        // further line moves down by one more.
                        ycap += fm.getHeight();
                        for (int i = 0; i < captionLinesForImage.size(); i++) {
                            String text = captionLinesForImage.get(i);
                            //centralise 
                            int xcap = x + (xref + 1) * boxWidth - boxWidth / 2;
                            int xpos = xcap - fm.stringWidth(text) / 2;
                            g.drawString(text, xpos, ycap);
                            ycap += fm.getHeight();
                        }

                        Dimension maxDim = new Dimension(imageDimension.width * 2, imageDimension.height * 2);
                        ImageIcon icon = null;
                        // The image is requested at imageDimension, and ImageIcon gives its actual
                        // size for positioning.
                        Image image = gi.imageSet().getImage(gallery.imageRecordService, gallery.imageLoader, gi.imageRecord().imageID(), imageDimension);
                        if (image != null) {
                            icon = new ImageIcon(image);
                        }
                        if (icon != null) {
                            //draw image at bottom (above caption):
                            int yimg = yPos + (yref + 1) * boxHeight - icon.getIconHeight() - captionHeight - pad - TINY_FONY_SIZE;
                            g.drawImage(icon.getImage(), x + xref * boxWidth + boxWidth / 2 - icon.getIconWidth() / 2, yimg, null);
                        } else {
                            LOGGER.log(Level.WARNING, "Image is null for taxon {0}", gi.imageSet().getSpecID());
                        }
                    }
                    //draw vertical line if not last in line:
                    if (xref < (gridSize - 1)) {
                        xref++;
                        g.drawLine(x + xref * boxWidth, yPos + yref * boxHeight, x + xref * boxWidth, yPos + (yref + 1) * boxHeight + 1);
                    } else {
                        //move to next line:
                        yref++;
                        xref = 0;
                        if (yref < (gridSize)) {
                            //draw horizontal line above the next row
                            g.drawLine(x, yPos + yref * boxHeight, x + width, yPos + yref * boxHeight);
                        }
                    }
                }
                iterations++;
            }
            // xref and yref now hold where the second pass stopped. On a partly filled page the
            // filled width of the last row gets a bottom rule: 5 images in a 3x3 grid leave yref 1
            // and xref 2, so the line runs under two boxes.
            if (yref < gridSize - 1) {
                g.drawLine(x, yPos + (yref + 1) * boxHeight, x + xref * boxWidth, yPos + (yref + 1) * boxHeight);
                // Last line is short
            }
            // The page border covers the full layout area.
            g.drawRect(x, y, width, height);
        } catch (RuntimeException ex) {
            SbugsExceptionHandler.showStackError("Error drawing gallery: ", ex);
        }
    }

    /**
     * Builds a box's caption lines in order: occurrence or taxon details, then optional image
     * caption, then optional file name or path. When gi.occ() is set, the image set is cast to
     * OccurrenceImage, so occurrence images must come from such sets.
     */
    private List<String> getCaptionLines(TaxonImageGallery.GalleryImage gi, Graphics g, int x, int boxWidth, int y) {
        List<String> captionLines = new ArrayList<>();
        if (gi.occ() != null) {
            OccurrenceImage occImage = (OccurrenceImage) gi.imageSet();
            if (occImage.getWell() != null && !p.excludeWellInfo()) {
                captionLines.add(occImage.getWell().toString());
            }
            if (occImage.getSmpdtl() != null) {
                captionLines.add(occImage.getSample() + (p.showSuite() ? " " + occImage.getSmpdtl().getHeader().toString() : ""));
            }
            captionLines.add(gi.occ().toString(p.showAuthor(), !p.excludeCats()));

            //occ comment:
            if (p.showOccComments() && gi.occ() != null && !StringUtils.isBlank(gi.occ().getComment())) {
                captionLines.addAll(computeWrappedLines(g, x, y, boxWidth, gi.occ().getComment()));
            }
        } else {
            // A taxon that isn't found gives an empty first line; the reference and notes lookups
            // below expect the taxon to be present.
            captionLines.add(taxonService.findTaxon(gi.imageSet().getSpecID()).map(t -> t.toString(p.showAuthor(), !p.excludeCats())).orElse(""));
            if (p.showReferences()) {
                String reference = taxonService.findTaxon(gi.imageSet().getSpecID()).get().getReference();
                if (!StringUtils.isBlank(reference)) {
                    captionLines.addAll(computeWrappedLines(g, x, y, boxWidth, reference));
                }
            }
            if (p.showNotes()) {
                String notes = taxonService.findTaxon(gi.imageSet().getSpecID()).get().getNotes();
                if (!StringUtils.isBlank(notes)) {
                    captionLines.addAll(computeWrappedLines(g, x, y, boxWidth, notes));
                }
            }
        }

// caption:
        if (p.showImageCaption() && !StringUtils.isBlank(gi.imageRecord().caption())) {
            captionLines.addAll(computeWrappedLines(g, x, y, boxWidth, gi.imageRecord().caption()));
        }

        // picPath
        if ((p.showFileName() || p.showFullFilePath()) && !StringUtils.isBlank(gi.imageRecord().picPath())) {
            captionLines.addAll(computeWrappedLines(g, x, y, boxWidth, p.showFullFilePath() ? gi.imageRecord().picPath() : gi.imageRecord().fileName()));
        }
        return captionLines;
    }

    /**
     * Greedy word wrap on spaces: text narrower than width comes back as one unchanged line;
     * otherwise tokens are added while line plus token stays narrower than width, and each kept
     * line keeps a trailing space. Widths are measured with the font currently set on g.
     */
    private List<String> computeWrappedLines(Graphics g, int x, int y, int width, String text) {
        List<String> lines = new ArrayList<>();
        FontMetrics fm = g.getFontMetrics();
        if (fm.stringWidth(text) > width) {
            //wrap text
            String line = "";
            int yPos = y;
            StringTokenizer tokeniser = new StringTokenizer(text, " ");
            while (tokeniser.hasMoreTokens()) {
                String tok = tokeniser.nextToken();
                if (fm.stringWidth(line + tok) < width) {
                    //append token to line:
                    line += tok + " ";
                } else {
                    //add line:
                    lines.add(line);
                    yPos += fm.getHeight();
                    line = tok + " ";
                }
            }
            //add line:
            lines.add(line);
        } else {
            //fits on one line:
            lines.add(text);
        }
        return lines;
    }

    /**
     * Draws the title at the top left and, for more than one page, "n of m" at the top right, then
     * a full-width rule under them. It returns the rule's y so the grid starts below it.
     */
    private int drawHeader(Graphics2D g, int x, int y, int width, int height, int pageNo) {
        g.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER));
        // draw the header:
        g.setFont(fontBoldHdr);
        int yPos = y + pad + g.getFontMetrics().getAscent();
        g.drawString(title, x + pad, yPos);

        //page no
        if (pages > 1) {
            String pageString = (pageNo + 1) + " of " + pages;
            g.drawString(pageString, x + width - g.getFontMetrics().stringWidth(pageString) - 4, yPos);
        }
        yPos += g.getFontMetrics().getDescent() + pad;

        g.drawLine(x, yPos, x + width, yPos);
        return yPos;
    }

    /**
     * Asks for a target file, then shows the print settings dialog, whose parent must be a
     * JDialog, and writes A4 pages through PDFExporter with embedded fonts. A runtime failure
     * falls back to exportPdf, which asks for a file and settings again; other failures are
     * reported and the file is still offered for opening.
     */
    public void exportPdfPDFBox(Window parent, SBdb sbdb) {
        File pdfFile = FileChooserUtils.chooseFileToWrite(sbdb, parent, "WINGLPDF", new String[]{"PDF"}, new String[]{"PDF"},
                StringUtils.replace(title, " ", "_") + "_Images");
        if (pdfFile == null) {
            return;
        }

        DialogPrintImageGallery dialog = new DialogPrintImageGallery((JDialog) parent, p, sbdb);
        dialog.setLocationRelativeTo(parent);
        dialog.setVisible(true);
        if (!dialog.isOK()) {
            return;
        }
        // The arguments are not used; the count depends only on the gallery and the settings just
        // confirmed in the dialog, so the call comes after the dialog closes.
        int nPages = getnPages(0, 0);
        int mmWidth = 210;
        int mmHeight = 297;
        DimensionF pageSizeMM = new DimensionF(mmWidth, mmHeight);
        // A4 in points: 210 mm is 210/25.4*72 ≈ 595.3, rounded to 595, and 297 mm rounds to 842.
        // Both margins are widthPt/20, which is 29.
        int widthPt = (int) Math.round(UnitConv.mm2pt(mmWidth));
        int heightPt = (int) Math.round(UnitConv.mm2pt(mmHeight));
        int borderWidth = widthPt / 20;
        int borderHeight = widthPt / 20;
        List<Font> fonts = Arrays.asList(fontCaption, fontTiny, fontBoldHdr);
        try (PDFExporter exporter = new PDFExporter(pageSizeMM, fonts, true)) {
            for (int i = 0; i < nPages; i++) {
                int pageNum = i;
                // pageNum is a per-iteration copy because the lambda cannot capture the changing
                // loop variable i.
                exporter.drawPage(g2d -> {
                    draw(g2d, borderWidth, borderHeight, widthPt - borderWidth, heightPt - borderHeight, pageNum);
                });
            }
            exporter.save(pdfFile);
        } catch (RuntimeException e) {
            JOptionPane.showMessageDialog(
                    null,
                    "There was an error creating a compact PDF file using embedded fonts: "
                    + e.getMessage() + "\nPress OK to create the PDF using vector fonts (larger files).",
                    "Error",
                    JOptionPane.ERROR_MESSAGE
            );
            exportPdf(parent, sbdb);
            return;
        } catch (Exception e) {
            SbugsExceptionHandler.showStackError(e, parent);
        }
        // Opens the PDF in the system viewer where possible; if opening fails, the user is only
        // told that the file was written.
        if (Desktop.isDesktopSupported()) {
            try {
                Desktop.getDesktop().open(pdfFile);
            } catch (IOException ex) {
                JOptionPane.showMessageDialog(parent, "File written", "StrataBugs", JOptionPane.INFORMATION_MESSAGE);
            }
        }
    }

    /**
     * Writes the PDF through Apache FOP's PDFDocumentGraphics2D with auto-configured fonts. On a
     * Mac the user first confirms going ahead despite the font limits, and answering No returns
     * before a file is chosen.
     */
    public void exportPdf(Window parent, SBdb sbdb) {
        //set up pdf export:
        if (FrameRensaza.isMacPlatform()) {
            int opt = JOptionPane.showConfirmDialog(parent, "Warning: output directly to PDF on a Mac platform is currently limited to simple fonts.\n"
                    + "We recommend that you use the 'Print' menu, and select the PDF option within the print driver.\n"
                    + "Continue?", "Print to PDF", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (opt == JOptionPane.NO_OPTION) {
                return;
            }
        }

        File pdfFile = FileChooserUtils.chooseFileToWrite(sbdb, parent, "WINGLPDF", new String[]{"PDF"}, new String[]{"PDF"},
                StringUtils.replace(title, " ", "_") + "_Images");
        if (pdfFile == null) {
            return;
        }

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document document = null;
        try {
            document = factory.newDocumentBuilder().newDocument();
        } catch (ParserConfigurationException p) {
            LOGGER.log(Level.WARNING, "Image gallery:  ", p);
        }

        PDFDocumentGraphics2D g = new PDFDocumentGraphics2D(false);

        g.setGraphicContext(new GraphicContext());
        try {
            // A font configuration failure is logged and rethrown unchecked, before any file is
            // opened.
            ChartExporter.configure(g, ChartExporter.createAutoFontsConfiguration());
        } catch (ConfigurationException e) {
            LOGGER.log(Level.WARNING, "Image gallery: Throwing runtime exception ", e);
            throw new RuntimeException(e);
        }
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(pdfFile))) {
            int mmWidth = 210;
            int mmHeight = 297;
            int widthPt = (int) Math.round(UnitConv.mm2pt(mmWidth));
            int heightPt = (int) Math.round(UnitConv.mm2pt(mmHeight));
            // The document page is 1.1 times A4, 654 by 926 points, which leaves room beyond the
            // drawn area.
            g.setupDocument(out, (int) (widthPt * 1.1), (int) (heightPt * 1.1));
            LOGGER.log(Level.INFO, "Image gallery:  set up document");
            DialogPrintImageGallery dialog = new DialogPrintImageGallery((JDialog) parent, this.p, sbdb);
            dialog.setLocationRelativeTo(parent);
            dialog.setVisible(true);
            // If the dialog is cancelled the method returns here, after setupDocument has already
            // opened the file; the stream is closed on leaving the try block.
            if (dialog.isOK()) {
                int nPages = getnPages(0, 0);
                for (int page = 0; page < nPages; page++) {
                    // Margins here are a twentieth of the width and of the height separately;
                    // nextPage ends each page before the next one is drawn.
                    draw(g, widthPt / 20, heightPt / 20, widthPt, heightPt, page);
                    g.nextPage();
                }
            } else {
                return;
            }
            // finish completes the PDF output before the stream is flushed and closed; the
            // try-with-resources close runs again on exit.
            g.finish();
            out.flush();
            out.close();
            if (Desktop.isDesktopSupported()) {
                try {
                    Desktop.getDesktop().open(pdfFile);
                } catch (IOException ex) {
                    JOptionPane.showMessageDialog(parent, "File written", "StrataBugs", JOptionPane.INFORMATION_MESSAGE);
                }
            }
        } catch (IOException | RuntimeException ex) {
            SbugsExceptionHandler.showStackError(ex, parent);
            return;
        }

    }

    /**
     * Shows the system print dialog, then a preview built around this gallery in a PrintJPanel,
     * and prints only if the preview is confirmed. The wait cursor set before printing is always
     * restored in the finally block.
     */
    public void print(Window parentFrame, SBdb sbdb) {
        PrinterJob job = PrinterJob.getPrinterJob();
        if (!job.printDialog()) {
            return;
        }

        PageFormat pf = job.defaultPage();
        List<SBPrint> prints = List.of(this);
        final PrintJPanel printPanel = new PrintJPanel(prints, pf);
        DialogPrintPreview dialog = new DialogPrintPreview(parentFrame, true, prints, printPanel, job, pf, sbdb);
        dialog.setVisible(true);
        if (!dialog.isPrint()) {
            return;
        }
        try {
            // The preview dialog's page format is used rather than pf, so changes made in the
            // preview apply to the print.
            job.setPrintable(printPanel, dialog.getPageFormat());
            parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            job.print();
            JOptionPane.showMessageDialog(parentFrame, "Print complete", "StrataBugs", JOptionPane.INFORMATION_MESSAGE);
        } catch (PrinterException exp) {
            JOptionPane.showMessageDialog(parentFrame, "Problem printing: " + exp.getMessage());
            exp.printStackTrace();
        } catch (RuntimeException e) {
            SbugsExceptionHandler.showStackError(e, parentFrame);
        } finally {
            parentFrame.setCursor(Cursor.getDefaultCursor());
        }
    }
}
