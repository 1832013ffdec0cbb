/*
 * Renders drawing callbacks into a multi-page PDF of fixed millimetre size through PDFBox's
 * Graphics2D bridge, optionally embedding fonts. The PDDocument and font drawer are created on the
 * first drawPage call. Each later call appends one page whose content is drawn into a form object
 * and then placed on that page. Fonts come either from every font file found on the system or from
 * a supplied list matched to files by FontMatchManager. Callers draw pages, then save, then close.
 */
package rensaza;

import de.rototor.pdfbox.graphics2d.PdfBoxGraphics2D;
import de.rototor.pdfbox.graphics2d.PdfBoxGraphics2DFontTextDrawer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.AbstractMap;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.logging.Logger;

import jsbchart.graphics.DimensionF;

import org.apache.fontbox.util.autodetect.FontFileFinder;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.form.PDFormXObject;
import org.apache.xmlgraphics.util.UnitConv;

public class PDFExporter implements AutoCloseable {
    private static final Logger LOGGER = Logger.getLogger(PDFExporter.class.getName());

    /**
     * Page size in millimetres, shared by every page and converted to points each time a page is
     * added.
     */
    private final DimensionF documentSizeInMM;
    private final boolean embedFonts;
    private PDDocument document;
    private PdfBoxGraphics2DFontTextDrawer textDrawer;
    /**
     * When this is null and embedding is on, all system fonts are registered instead of a chosen
     * subset.
     */
    private List<Font> fontList = null;
    private FontMatchManager fontMatchManager = new FontMatchManager();
    
    public PDFExporter(DimensionF documentSizeInMM, List<Font> fontList, boolean embedFonts) {
        this.documentSizeInMM = documentSizeInMM;
        this.embedFonts = embedFonts;
        this.fontList = fontList;
    }

    /**
     * The document is created on first use, so any number of pages can be added before save. The
     * caller's function receives a Graphics2D preset to black with a default stroke, and its
     * drawing is read back as a form object only after dispose.
     */
    public void drawPage(Consumer<Graphics2D> drawingFunction) throws IOException {
        if (document == null) {
            setupDocument();
        }
        
        // The page box is rounded to whole points; for example, 210 mm is about 595.28 pt and
        // rounds to 595.
        int widthPt = (int)Math.round(UnitConv.mm2pt(documentSizeInMM.getWidth()));
        int heightPt = (int)Math.round(UnitConv.mm2pt(documentSizeInMM.getHeight()));
        PDPage page = new PDPage(new PDRectangle(widthPt, heightPt));
        document.addPage(page);

        // The drawing surface scales the millimetre size by a fixed factor without rounding, so it
        // can differ from the page box by a fraction of a point.
        PdfBoxGraphics2D pdfBoxGraphics2D = new PdfBoxGraphics2D(document, documentSizeInMM.getWidth() * 2.8346457f, documentSizeInMM.getHeight() * 2.8346457f);
        // Without a registered drawer, the graphics object keeps its default text handling.
        if (embedFonts && textDrawer != null) {
            pdfBoxGraphics2D.setFontTextDrawer(textDrawer);
        }

        pdfBoxGraphics2D.setColor(Color.BLACK);
        pdfBoxGraphics2D.setStroke(new BasicStroke());
        drawingFunction.accept(pdfBoxGraphics2D);
        pdfBoxGraphics2D.dispose();
        PDFormXObject pdFormXObject = pdfBoxGraphics2D.getXFormObject();

        // OVERWRITE replaces any content stream on the new page, and the false flag leaves the
        // stream uncompressed.
        PDPageContentStream contentStream = new PDPageContentStream(document, page, PDPageContentStream.AppendMode.OVERWRITE, false);
        contentStream.drawForm(pdFormXObject);
        contentStream.close();
    }

    /**
     * Fonts are registered once here, so they apply to every page of the document.
     */
    private void setupDocument() {
        document = new PDDocument();
        if (embedFonts) {
            textDrawer = new PdfBoxGraphics2DFontTextDrawer();
            if (fontList == null) {
                loadAllFonts();
            } else {
                loadFontList();
            }
        }
    }

    private void loadAllFonts() {
        FontFileFinder fontFinder = new FontFileFinder();
        List<URI> fontURIs = fontFinder.find();
        
        for (URI uri : fontURIs) {
            File font = new File(uri);
            textDrawer.registerFont(font);
        }
    }
    
    private void loadFontList() {
        if (fontList == null) return;
        
        // Each match pairs a requested Font with a file, which is registered under the Font's name
        // so text drawn in that font maps to the file.
        List<AbstractMap.SimpleEntry<Font, File>> fontMatches = fontMatchManager.getFontMatches(fontList, false);
        for (AbstractMap.SimpleEntry<Font, File> entry : fontMatches) {
            textDrawer.registerFont(entry.getKey().getFontName(), entry.getValue());
        }
    }
    
    public void save(File file) throws IOException {
        document.save(file);
    }

    @Override
    public void close() throws IOException {
        // Both closes are null-guarded, so closing an exporter that never drew a page does
        // nothing.
        if (textDrawer != null) {
            textDrawer.close();
        }
        if (document != null) {
            document.close();
        }
    }
    
    /**
     * Returns true when FontMatchManager gives at least one match for this single font, using the
     * same matching call as loadFontList.
     */
    public boolean canFindFont(Font font) {
        List<AbstractMap.SimpleEntry<Font, File>> result = fontMatchManager.getFontMatches(Arrays.asList(font), false);
        return result.size() > 0;
    }
}
