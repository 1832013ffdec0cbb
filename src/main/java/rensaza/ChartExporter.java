/*
 * Exports a chart for printing, as an SVG or PDF vector file, as a raster image, or as a
 * point-data shapefile, through static methods called from the Swing UI. Printing and every
 * drawing path temporarily change chart state (print colours for printing, cleared block selection
 * for drawing) and put it back afterwards. Vector saves run on a SwingWorker behind a modal
 * progress dialog and go through saveVectorImage, which picks SVG or one of two PDF writers. Both
 * PDF writers shrink charts beyond a fixed maximum side and draw with clips of 100 units per
 * millimetre, scaled down to points. Two static fields carry state through the session: the last
 * chosen print service and whether the PDFExporter route is still used.
 */
package rensaza;

import com.stratadata.util.io.FileChooserUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.RenderedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterAbortException;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.print.PrintService;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import jsbchart.block.ChartBlockBase;
import jsbchart.block.MapBlock;
import jsbchart.core.Chart;
import jsbchart.core.ChartProperties;
import jsbchart.core.ChartTemplateBase;
import jsbchart.graphics.DimensionF;
import jsbchart.graphics.SBGraphics;
import jsbchart.graphics.SBGraphicsConverter;
import jsbchart.panel.spatial.PointDataLayerFactory;
import jsbchart.panel.spatial.SBPointDataLayer;

import rensaza.io.DialogShapefileExport;
import rensaza.io.ImageFileType;
import rensaza.userconnect.SbugsExceptionHandler;
import rensaza.util.UserPrefsHelper;

import model3.Lastval;
import model3.SBdb;

import org.apache.batik.svggen.SVGGeneratorContext;
import org.apache.batik.svggen.SVGGraphics2D;
import org.apache.batik.transcoder.TranscoderException;
import org.apache.commons.io.FilenameUtils;
import org.apache.fop.configuration.Configuration;
import org.apache.fop.configuration.ConfigurationException;
import org.apache.fop.configuration.DefaultConfiguration;
import org.apache.fop.svg.PDFDocumentGraphics2D;
import org.apache.fop.svg.PDFDocumentGraphics2DConfigurator;
import org.apache.xmlgraphics.java2d.GraphicContext;
import org.apache.xmlgraphics.util.UnitConv;
import org.geotools.api.data.FeatureSource;
import org.geotools.api.data.SimpleFeatureStore;
import org.geotools.api.data.Transaction;
import org.geotools.api.feature.Feature;
import org.geotools.api.feature.simple.SimpleFeatureType;
import org.geotools.api.feature.type.FeatureType;
import org.geotools.data.DefaultTransaction;
import org.geotools.data.shapefile.ShapefileDataStore;
import org.geotools.data.shapefile.ShapefileDataStoreFactory;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureIterator;
import org.geotools.map.Layer;
import org.w3c.dom.Document;

import util.SB;
import util.SBException;
import util.exception.StackError;

/**
 * Methods for exporting StrataBugs charts to various different formats for printing and/or
 * saving.
 */
public class ChartExporter {

    /**
     * Private so the class is never instantiated; every member is static.
     */
    private ChartExporter() {
    }
    /**
     * Remembers the print service chosen in the last confirmed print dialog so the next printChart
     * preselects it. It is shared by every caller for the life of the JVM and is null until the
     * first confirmed dialog.
     */
    private static PrintService printService = null;
    private static final Logger LOGGER = Logger.getLogger(ChartExporter.class.getName());

    /**
     * Print the current chart.
     * Shows a printer selection dialog before printing.
     *
     * @param chart
     * @param parent
     * @param db
     * @param demoLicense
     */
    static void printChart(final Chart chart, Frame parent, SBdb db, boolean demoLicense) {

        // A fresh job is made on each call; only the print service carries over between calls,
        // through the static field.
        final PrinterJob job = PrinterJob.getPrinterJob();
        PrintRequestAttributeSet prset = new HashPrintRequestAttributeSet();
        // A remembered printer that can no longer be set only prints the exception; the dialog
        // then opens with the job's own default service.
        if (printService != null) {
            try {
                job.setPrintService(printService);
            } catch (PrinterException ex) {
                System.out.println("PrinterException setting service");
                ex.printStackTrace();
            }
        }
        // Cancelling the printer dialog returns before any chart state is touched, which is why
        // this check sits outside the try whose finally restores the properties.
        if (!job.printDialog()) {
            return;
        }
        // Stored only after the dialog is confirmed, so a cancelled dialog keeps the earlier
        // choice.
        printService = job.getPrintService();
        final ChartProperties cp = chart.getProperties();
        // Printing uses a copy of the current properties forced to a white background and black
        // foreground, with header and key assigned from the original. The original cp is put back
        // in finally, whatever path leaves the try.
        ChartProperties tempCP = new ChartProperties(chart.getProperties().getProperties(), chart.getProperties().bgSchID);
        tempCP.header = cp.header;
        tempCP.key = cp.key;
        tempCP.background = Color.WHITE;
        tempCP.foreground = Color.BLACK;

        try {
            // From here on the chart draws with print colours until finally restores cp, including
            // the early return when the preview is cancelled.
            chart.setProperties(tempCP);

            //unselect any selected blocks
            ChartBlockBase selectedBlock = null;
            // Selection highlights would otherwise be printed. If more than one block is selected,
            // only the last one in block order is remembered.
            for (ChartBlockBase block : chart.getBlocks()) {
                if (block.isSelected()) {
                    selectedBlock = block;
                }
                block.setSelected(false);
                block.setTemplateSelected(false);
            }

            // The wait cursor covers only the page-format query.
            parent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            final PageFormat pf = job.getPageFormat(prset);
            parent.setCursor(Cursor.getDefaultCursor());
            //remove paper margins - fix in terms of print panel, not about paper in the printer
            System.out.println("Paper size: " + pf.getPaper().getWidth() * 25.4 / 72. + " x " + pf.getPaper().getHeight() * 25.4 / 72.);
            // The imageable area is widened to the whole sheet, so the print panel, not the
            // paper's default margins, decides where the chart sits. The sizes printed above and
            // below are in millimetres: points × 25.4 / 72, e.g. 595 pt gives about 209.9 mm.
            Paper paper = pf.getPaper();
            paper.setImageableArea(0, 0, pf.getPaper().getWidth(), pf.getPaper().getHeight());
            pf.setPaper(paper);
            System.out.print("Orientation: ");
            if (pf.getOrientation() == PageFormat.LANDSCAPE) {
                System.out.println("Landscape");
            } else if (pf.getOrientation() == PageFormat.PORTRAIT) {
                System.out.println("Portrait");
            }
            System.out.println("Imageable area: " + pf.getImageableWidth() * 25.4 / 72. + " x " + pf.getImageableHeight() * 25.4 / 72.);

            // The panel is built from the chart, the margin-free page format and the print
            // preferences decoded from the database; demo licences also set its watermark flag.
            ChartJPanel printPanel = new ChartJPanel(chart, pf, db.decodeChartPrintPrefs());
            if (demoLicense) {
                printPanel.watermark = true;
            }

            // Modal preview; closing it without confirming leaves without printing, while finally
            // still restores the properties.
            DialogPrintPreviewChart dialog = new DialogPrintPreviewChart(parent, true, printPanel, job, db);
            dialog.setVisible(true);
            if (!dialog.isOK()) {
                return;
            }

            // The page format is read back from the panel rather than reusing pf, so whatever the
            // panel holds after the preview is what gets printed.
            job.setPrintable(printPanel, printPanel.getPf());
            
            @SuppressWarnings("deprecation") int c = job.getCopies();
            System.out.println("Copies: " + c);
            // Block selection is restored only when print returns normally; the cancel and
            // exception paths leave the chart's blocks unselected.
            job.print();
            chart.setSelectedBlock(selectedBlock);
        } catch (PrinterAbortException exp) {
            JOptionPane.showMessageDialog(parent, exp.getMessage());
        } catch (Exception exp) {
            StackError.showStackError("Problem printing", exp);
        } finally {
            // Reset the chart properties to what they were before printing.
            chart.setProperties(cp);
        }
    }

    /**
     * Pop up a dialog for the user choose a filename to save which will then
     * call the export to file routine for whatever file format is decided by
     * the extension.
     *
     * @param chart
     * @param defaultFileName The default name to suggest, if any
     * @param vector
     * @param frame
     * @param sbdb
     * @throws SBException
     */
    static void saveChart(Chart chart, String defaultFileName, boolean vector, JFrame frame, SBdb sbdb, boolean demoLicense) throws SBException {
        // A null chart ends the call with an information message before any file dialog opens.
        if (chart == null) {
            JOptionPane.showMessageDialog(frame, "No chart selected/created. Use the Chart tab and select chart", frame.getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        List<String> extensions = new ArrayList<String>();
        List<String> descriptions = new ArrayList<String>();
        // Only file types whose vector flag matches the request are offered, and the extension and
        // description lists are filled in step so their indexes line up for the chooser.
        for (ImageFileType vtype : ImageFileType.values()) {
            if (vtype.isVector() == vector) {
                extensions.add(vtype.getExtension());
                descriptions.add(vtype.name());
            }
        }
        // The chooser is given a different setting name for vector and raster saves; the suggested
        // name falls back to one derived from the chart template. A null file means the user
        // cancelled.
        File file = FileChooserUtils.chooseFileToWrite(
                sbdb,
                null,
                vector ? "WINVECIMG" : "WINRASIMG",
                extensions.toArray(new String[extensions.size()]),
                descriptions.toArray(new String[descriptions.size()]),
                defaultFileName == null ? getDefaultExportFileName(chart.getTemplate()) : defaultFileName);
        if (file == null) {
            return;
        }
        try {
            // The wait cursor is reset in finally on every exit, including the early returns
            // below.
            frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            if (vector) {
                final File dir = file;
                // The format comes from the extension of the chosen path.
                final ImageFileType type = ImageFileType.getType(FilenameUtils.getExtension(file.getPath()));
                Boolean embedFonts = true;
                // For SVG, embedFonts stays true and createSVGFile does not take it.
                if (type == ImageFileType.PDF) {
                    // Only the Cancel button (index 1) stops the export; any other result
                    // continues. The shrink to the 5000 mm limit is then done by the PDF writers
                    // themselves.
                    if (chart.getMMheight() > PDF_MAX_DIMENSION_MM || chart.getMMwidth() > PDF_MAX_DIMENSION_MM) {
                        Object[] options = {"Resize", "Cancel"};
                        int n = JOptionPane.showOptionDialog(frame,
                                "PDF Files are restricted to 5000mm maximum dimension. Would you like to resize the chart to fit within this limit?",
                                frame.getTitle(),
                                JOptionPane.YES_NO_OPTION,
                                JOptionPane.QUESTION_MESSAGE,
                                null, //do not use a custom Icon
                                options, //the titles of buttons
                                options[1]); //default button title
                        if (n == 1) {
                            return;
                        }
                    }
                    // A null result means the font question was cancelled. The SQLException this
                    // call can throw is caught below and rethrown unchecked.
                    embedFonts = getEmbedFontsOption(sbdb);
                    if (embedFonts == null) {
                        return;
                    }
                    // Each style of the chart font is probed with an exporter built on a zero-size
                    // page. The loop stops at the first font it cannot find: No ends the export
                    // and any other answer continues.
                    if (embedFonts) {
                        List<Font> fontsToEmbed = getChartFonts(chart);
                        PDFExporter exporter = new PDFExporter(new DimensionF(0, 0), null, false);
                        for (Font f : fontsToEmbed) {
                            if (!exporter.canFindFont(f)) {
                                LOGGER.log(Level.INFO, "Couldn't find the font " + f.getFontName() + " for embedding into pdf output.");
                                String message = "The font " + f.getFontName() + " was not found to be embedded in the pdf, if you continue without embedding a font the resulting file may be much larger than normal. ";
                                message += "Other options are to change the font used in the chart to another option (such as Helvetica), or use the print option and choose to print to a pdf file.";
                                message += "\n\nWould you like to continue without embedding a font?";

                                int opt = JOptionPane.showConfirmDialog(null, message, "Print to PDF", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                                if (opt == JOptionPane.NO_OPTION) {
                                    return;
                                }
                                break;
                            }
                        }
                    }
                }
                //makes pseudo-final versions of objects
                final SBdb sbdb1 = sbdb;
                final Chart chart1 = chart;
                final boolean demoLicense1 = demoLicense;
                final boolean embedFonts1 = embedFonts;
                final Component messageParent = frame;
                // Modal progress dialog: its setVisible call blocks the calling thread until
                // done() disposes it, so the worker has to be started first.
                final DialogProcessing dialog = new DialogProcessing(frame, true);
                dialog.setMessage("Writing image file...");
                dialog.setLocationRelativeTo(frame);
                // A raw SwingWorker that returns nothing. doInBackground catches what it expects
                // itself, so a failure shows up only as the dialog not being marked complete.
                SwingWorker worker = new SwingWorker() {

                    boolean done = false;

                    @Override
                    protected Object doInBackground() throws IOException, TranscoderException {
                        try {
                            // Runs off the event thread. setComplete is reached only when the
                            // write returns without throwing, and it is the flag that both done()
                            // and the caller test.
                            saveVectorImage(dir, type, chart1, sbdb1, demoLicense1, embedFonts1);
                            dialog.setComplete();
                        } catch (FileNotFoundException fnf) {
                            // A missing-file error also puts its message on the progress dialog
                            // before done() disposes it.
                            JOptionPane.showMessageDialog(messageParent, fnf.getMessage(), "Error saving chart", JOptionPane.ERROR_MESSAGE);
                            dialog.setMessage(fnf.getMessage());
                        } catch (IOException ioe) {
                            StackError.showStackError("IO Error creating file", ioe);
                        } catch (NoClassDefFoundError c) {
                            //for those without batik installed
                            JOptionPane.showMessageDialog(messageParent, "A required library may be missing - please contact your system administrator\n" + c.getMessage(), "Error saving chart", JOptionPane.ERROR_MESSAGE);
                        } catch (OutOfMemoryError e) {
                            // OutOfMemoryError is caught here so the worker finishes normally and
                            // the dialog still closes.
                            JOptionPane.showMessageDialog(
                                    messageParent,
                                    "Error writing image - out of memory!\n"
                                    + "Note that some chart panels are more memory-intensive than others:\n"
                                    + "try removing lithology and wireline log panels, or save to SVG.",
                                    "Memory error",
                                    JOptionPane.ERROR_MESSAGE);

                        } catch (Exception e) {
                            StackError.showStackError("Error creating file", e);
                        }
                        return null;
                    }

                    @Override
                    protected void done() {
                        // Runs on the event thread after doInBackground; disposing the dialog
                        // releases the blocked setVisible call in saveChart.
                        dialog.dispose();
                        // The written file is opened in the system's default application only on
                        // success and where Desktop is supported; a failure to open it is ignored.
                        if (dialog.isTaskComplete() && Desktop.isDesktopSupported()) {
                            try {
                                Desktop.getDesktop().open(dir);
                            } catch (IOException e1) {
                            }
                        }
                    }
                };

                // execute has to come before setVisible, since setVisible does not return until
                // the worker's done() disposes the dialog.
                worker.execute();
                dialog.setVisible(true);
                // A failed vector write skips the final "Image written." message.
                if (!dialog.isTaskComplete()) {
                    return;
                }
            } else {
                try {
                    // The raster path runs on the calling thread. A null image is reported as not
                    // enough memory.
                    RenderedImage img = Chart.getChartImage(chart, demoLicense);
                    if (img != null) {
                        // ImageIO chooses its writer from the file's extension, e.g. "png".
                        if (ImageIO.write(img, FilenameUtils.getExtension(file.getPath()), file)) {
                            System.out.println("Image written.");
                        }
                    } else {
                        JOptionPane.showMessageDialog(frame, "Not enough memory to write this image", "Image", JOptionPane.WARNING_MESSAGE);
                        return;
                    }
                } catch (Exception e) {
                    StackError.showStackError("Error writing file", e);
                    return;
                }
            }
        } catch (SQLException e) {
            // The SQLException declared by getEmbedFontsOption ends up here and is rethrown
            // unchecked.
            throw new RuntimeException(e);
        } finally {
            frame.setCursor(Cursor.getDefaultCursor());
        }
        // Reached by both the raster path and a completed vector write.
        JOptionPane.showMessageDialog(frame, "Image written.", "Export image", JOptionPane.INFORMATION_MESSAGE);
    }

    //Cleared to fall back to the older PDF driver for the rest of the session if the PDFBox route fails.
    private static boolean usePDFBox = true;

    /**
     * @param type - only vector file-types are permitted. 
     */
    public static void saveVectorImage(File file,
            ImageFileType type,
            Chart chart,
            SBdb sbdb,
            boolean demoLicense,
            boolean embedFonts) throws IOException {
        // Assertions run only with -ea; without them a raster type falls to the default branch and
        // nothing is written.
        assert type.isVector();
        switch (type) {
            case SVG:
                createSVGFile(file, chart, sbdb, demoLicense);
                break;
            case PDF:
                // Once usePDFBox is cleared, every later PDF save in the session goes straight to
                // the FOP-based writer.
                if (!usePDFBox) {
                    createPDFFile(file, chart, demoLicense);
                } else {
                    try {
                        // Any exception from the PDFExporter route is shown, clears the flag and
                        // leads to one retry by recursion. With the flag now false, the retry
                        // takes the createPDFFile branch, so it cannot recurse again; fonts are
                        // not embedded in the retry.
                        createPDFFilePDFBox(file, chart, demoLicense, embedFonts);
                    } catch (Exception e) {
                        //Set a flag to revert to the old exporter, and do it anyway this time.
                        JOptionPane.showMessageDialog(null, "There was an error creating a compact PDF file: "
                                + e.getMessage() + "\nPress OK to create the PDF using vector fonts (larger file) and and alternative driver, to continue to use this setting during this session.", "Error", JOptionPane.ERROR_MESSAGE);
                        usePDFBox = false;
                        LOGGER.log(Level.CONFIG, "Exception creating PDF from PDFBox: ", e);
                        saveVectorImage(file, type, chart, sbdb, demoLicense, false);
                    }
                }
                break;
            default:
                //should never call this method with anything but a vector image type
                assert false;
                break;
        }
    }

    /**
     * @param sbdb
     * @return whether we should embed fonts in the pdf.
     * returns null if the user cancelled the operation.
     */
    public static Boolean getEmbedFontsOption(SBdb sbdb) throws SQLException {
        // Embedding is the default. The user is asked only when the stored PDFQEMBED value is 1:
        // Yes keeps true, No gives false, and Cancel or closing the dialog gives null, which
        // saveChart treats as abandoning the export.
        boolean embedFonts = true;
        if (Lastval.getInt(sbdb, "PDFQEMBED", 0) == 1) {
            int opt = JOptionPane.showConfirmDialog(null, "Do you want to embed fonts in the PDF? \n\n"
                    + "Yes: Smaller files.\n"
                    + "No: Larger files, avoids font compatibility problems in some graphics programs", "Font Choice", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (opt == JOptionPane.NO_OPTION) {
                embedFonts = false;
            } else if (opt != JOptionPane.YES_OPTION) {
                return null;
            }
        }
        return embedFonts;
    }

    /**
     * Builds an empty namespace-aware DOM for Batik, draws the chart into an SVGGraphics2D over it
     * and streams the SVG as UTF-8 to the file. The returned document is the one the generator
     * context was built on.
     */
    private static Document createSVGFile(File svgFile, Chart chart, SBdb sbdb, boolean demoLicense) {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document document = null;
        try {
            document = factory.newDocumentBuilder().newDocument();
        } catch (ParserConfigurationException p) {
            p.printStackTrace();
        }

        // The generator context adds a comment to the output naming the licence customer's company
        // and location and today's date in the default locale's medium format.
        SVGGeneratorContext ctx = SVGGeneratorContext.createDefault(document);

        // 1.Comments in the SVG output
        ctx.setComment("Generated in StrataBugs version v3.0 on "
                + DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date())
                + " by " + sbdb.getLicenceCustomer().getCompany() + ", " + sbdb.getLicenceCustomer().getLocation());

        // The false flag keeps text as SVG text elements rather than converting it to shapes.
        SVGGraphics2D g = new SVGGraphics2D(ctx, false);
        int width = (int) (chart.getMMwidth());
        int height = (int) (chart.getMMheight());

        // The canvas size is in points: millimetres × 2.8346457 (72 / 25.4), rounded up, e.g. a
        // 100 mm chart gives ceil(283.46) = 284.
        g.setSVGCanvasSize(new Dimension((int) Math.ceil(chart.getMMwidth() * 2.8346457F),
                (int) Math.ceil(chart.getMMheight() * 2.8346457F)));

        // The clip below is 100 units per millimetre, so the scale is the same
        // points-per-millimetre factor divided by 100: the 10000 units of a 100 mm chart become
        // 283.46 points.
        AffineTransform tnf = new AffineTransform();
        tnf.scale(0.028346456587314606, 0.028346456587314606);
        g.transform(tnf);

        //3. Only set the clip the width of the paper
        g.setClip(0, 0, (int) Math.ceil(chart.getMMwidth() * 100), (int) Math.ceil(chart.getMMheight() * 100));
        // SBGraphics wraps the Batik graphics with the same two true flags used by every writer
        // here; fillRect is given the chart's size in millimetres.
        SBGraphics sbg = new SBGraphics(g, null, true, true);
        sbg.setColor(chart.getProperties().background);
        sbg.fillRect(0, 0, chart.getMMwidth(), chart.getMMheight());
        ChartBlockBase selectedBlock = null;
        // Selection is cleared so highlights are not drawn, and the last selected block is put
        // back after streaming.
        for (ChartBlockBase block : chart.getBlocks()) {
            if (block.isSelected()) {
                selectedBlock = block;
            }
            block.setSelected(false);
            block.setTemplateSelected(false);
        }
        // Demo licences draw through drawWatermark instead of the normal draw call.
        if(demoLicense) {
            chart.drawWatermark(sbg, true);
        } else {
            chart.draw(sbg, Chart.Mode.NORMAL, Chart.Mode.NORMAL);
        }
        // The writer is closed after streaming; write failures are printed and the method still
        // returns the document.
        try (OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(svgFile), "UTF-8")) {
            g.stream(out);
        } catch (IOException s) {

            s.printStackTrace();
        }
        // Restored even when the write failed, since the IOException is caught above.
        chart.setSelectedBlock(selectedBlock);

        return document;
    }

    /**
     * Older PDF writer built on FOP's PDFDocumentGraphics2D. The output stream is opened before
     * setupDocument and closed after finish; the returned document is empty and is created as in
     * createSVGFile.
     */
    static Document createPDFFile(File pdfFile, Chart chart, boolean demoLicense) throws IOException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document document = null;
        try {
            document = factory.newDocumentBuilder().newDocument();
        } catch (ParserConfigurationException p) {
            p.printStackTrace();
        }

        // The false flag keeps text as text; the configuration below lets FOP find fonts to render
        // it.
        PDFDocumentGraphics2D g = new PDFDocumentGraphics2D(false);
        g.setGraphicContext(new GraphicContext());

        try {
            // A ConfigurationException is rethrown unchecked, before the output file is created.
            configure(g, createAutoFontsConfiguration());
        } catch (ConfigurationException ex) {
            throw new RuntimeException(ex);
        }
        OutputStream out = new FileOutputStream(pdfFile);
        out = new BufferedOutputStream(out);

        //1. Determine Size at start to see if we need to resize
        DimensionF outputSize = new DimensionF(chart.getMMwidth(), chart.getMMheight());
        // Points per hundredth of a millimetre, the same factor as in createSVGFile.
        double chartScale = 0.028346456587314606;

        //Only shrink charts that exceed the limit
        if (outputSize.getWidth() > PDF_MAX_DIMENSION_MM || outputSize.getHeight() > PDF_MAX_DIMENSION_MM) {
            // A chart over 5000 mm on either side is scaled by limit / larger side: 8000 × 3000 mm
            // gives 0.625, a 5000 × 1875 mm page and a drawing scale of about 0.01772. Charts
            // within the limit keep factor 1.
            float shrinkFactor = 1f;
            if (chart.getMMwidth() > chart.getMMheight()) {
                shrinkFactor = PDF_MAX_DIMENSION_MM / chart.getMMwidth();
            } else {
                shrinkFactor = PDF_MAX_DIMENSION_MM / chart.getMMheight();
            }
            chartScale *= shrinkFactor;
            outputSize = new DimensionF(outputSize.getWidth() * shrinkFactor, outputSize.getHeight() * shrinkFactor);
        }

        // Page size in whole points, e.g. 5000 mm gives 14173 pt.
        int widthPt = (int) Math.round(UnitConv.mm2pt(outputSize.getWidth()));
        int heightPt = (int) Math.round(UnitConv.mm2pt(outputSize.getHeight()));

        // Binds the output stream and fixes the page size before any transform or drawing.
        g.setupDocument(out, widthPt, heightPt);




        //2. Scale the graphics from chart units to the page
        AffineTransform tnf = new AffineTransform();
        tnf.scale(chartScale, chartScale);
        g.transform(tnf);
        // The clip is in chart units scaled by device DPI / 72; at 72 DPI the factor is 1 and a
        // 100 mm chart clips at 10000 units. It is not shrunk, because the shrink is already in
        // the transform.
        float resolutionScaling = g.getDeviceDPI() / 72f;
        int clipW = (int) (chart.getMMwidth() * 100 * resolutionScaling);
        int clipH = (int) (chart.getMMheight() * 100 * resolutionScaling);
        g.setClip(0, 0, clipW, clipH);
        SBGraphics sbg = new SBGraphics(g, null, true, true);
        ChartBlockBase selectedBlock = unselectChartBlocks(chart);
        drawChart(sbg, chart, demoLicense);
        // finish writes the PDF to the buffered stream, which is then flushed and closed before
        // the selection is put back.
        g.finish();
        out.flush();
        out.close();
        chart.setSelectedBlock(selectedBlock);

        return document;
    }

    /**
     * Largest chart side, in millimetres, written to PDF. Both PDF writers shrink to it and
     * saveChart warns about it.
     */
    private static final float PDF_MAX_DIMENSION_MM = 5000;

    /**
     * Current PDF writer: the page is the chart size after shrinking, and the drawing callback
     * applies the same shrink to the graphics so the whole chart fits the page. try-with-resources
     * closes the exporter even when drawPage or save throws.
     */
    public static void createPDFFilePDFBox(File pdfFile,
            Chart chart,
            boolean demoLicense,
            boolean embedFonts) throws IOException {
        // Charts larger than the maximum PDF dimension are scaled down to fit
        final DimensionF chartSizeMM = new DimensionF(chart.getMMwidth(), chart.getMMheight());

        float shrinkFactor = calculateChartShrinkFactor(chartSizeMM);
        final DimensionF scaledChartSize = new DimensionF(chartSizeMM.getWidth() * shrinkFactor, chartSizeMM.getHeight() * shrinkFactor);

        // The four styles of the chart font are passed to the exporter together with the embedding
        // flag.
        List<Font> fontsToEmbed = getChartFonts(chart);

        //use try-with-resources so that it is closed automatically at the end if an exception occurs
        try (PDFExporter exporter = new PDFExporter(scaledChartSize, fontsToEmbed, embedFonts)) {
            exporter.drawPage(g2d -> scaleGraphicsAndDrawChart(g2d, chart, demoLicense, shrinkFactor));
            exporter.save(pdfFile);
        }
    }

    /**
     * Returns 1 for charts within the limit, otherwise limit / larger side, e.g. 4000 × 6000 mm
     * gives 5000 / 6000 ≈ 0.833. When width equals height the height branch gives the same value.
     */
    private static float calculateChartShrinkFactor(DimensionF chartSizeMM) {
        float shrinkFactor = 1f;
        if (chartSizeMM.getWidth() > PDF_MAX_DIMENSION_MM || chartSizeMM.getHeight() > PDF_MAX_DIMENSION_MM) {
            if (chartSizeMM.getWidth() > chartSizeMM.getHeight()) {
                shrinkFactor = PDF_MAX_DIMENSION_MM / chartSizeMM.getWidth();
            } else {
                shrinkFactor = PDF_MAX_DIMENSION_MM / chartSizeMM.getHeight();
            }
        }
        return shrinkFactor;
    }

    /**
     * Called by the exporter with its page graphics. The transform is saved first and restored in
     * finally, so anything the exporter draws later is unaffected by the chart scaling, even if
     * drawing throws.
     */
    private static void scaleGraphicsAndDrawChart(Graphics2D g2d, Chart chart, boolean demoLicense, float shrinkFactor) {
        AffineTransform saveTransform = g2d.getTransform();

        SBGraphicsConverter converter = new SBGraphicsConverter(0.028346456587314606);
        try {
            // The factor the converter derives from the points-per-hundredth-millimetre value,
            // times the shrink, so the full clip of width × 100 units still lands on the smaller
            // page.
            double scaleFactor = converter.getTransformFactor() * shrinkFactor;
            AffineTransform tnf = new AffineTransform();
            tnf.scale(scaleFactor, scaleFactor);
            g2d.transform(tnf);

            //3. Only set the clip the width of the paper
            g2d.setClip(0, 0, (int) (chart.getMMwidth() * 100), (int) (chart.getMMheight() * 100));
            SBGraphics sg = new SBGraphics(g2d, null, true, true);

            ChartBlockBase selectedBlock = unselectChartBlocks(chart);
            drawChart(sg, chart, demoLicense);

            chart.setSelectedBlock(selectedBlock);
        } finally {
            g2d.setTransform(saveTransform);
        }
    }

    /**
     * Gets a list of Fonts to embed in a PDF
     */
    private static List<Font> getChartFonts(Chart chart) {
        List<Font> fontsToEmbed = new ArrayList<>();
        // Each font size is 100 × the chart font size, truncated to int, e.g. 2.5 gives 250.
        fontsToEmbed.add(new Font(chart.getProperties().font, Font.PLAIN, (int) (100 * chart.getProperties().getFontSize())));
        fontsToEmbed.add(new Font(chart.getProperties().font, Font.BOLD, (int) (100 * chart.getProperties().getFontSize())));
        fontsToEmbed.add(new Font(chart.getProperties().font, Font.ITALIC, (int) (100 * chart.getProperties().getFontSize())));
        fontsToEmbed.add(new Font(chart.getProperties().font, Font.BOLD | Font.ITALIC, (int) (100 * chart.getProperties().getFontSize())));
        return fontsToEmbed;
    }

    /**
     * Clears both selection flags on every block and returns the last selected one in block order,
     * or null; callers pass it back to setSelectedBlock after drawing.
     */
    private static ChartBlockBase unselectChartBlocks(Chart c) {

        //Unselect any selected blocks, returning the one that was selected
        ChartBlockBase selectedBlock = null;
        for (ChartBlockBase block : c.getBlocks()) {
            if (block.isSelected()) {
                selectedBlock = block;
            }
            block.setSelected(false);
            block.setTemplateSelected(false);
        }
        return selectedBlock;
    }

    private static void drawChart(SBGraphics sg, Chart chart, boolean demoLicense) {
        // Fills the chart area in the background colour before drawing, as createSVGFile does
        // inline.
        sg.setColor(chart.getProperties().background);
        sg.fillRect(0, 0, chart.getMMwidth(), chart.getMMheight());
        if(demoLicense) {
            chart.drawWatermark(sg, true);
        } else {
            chart.draw(sg, Chart.Mode.NORMAL, Chart.Mode.NORMAL);
        }
    }

    /**
     * Create a suitable configuration for auto-detection of fonts. FOP looks for/expects
     * configuration files making suitable settings for the content of the document being created.
     * <p>
     * This configuration could alternatively be loaded from any URL, so optionally, we could create
     * some text entries and load them from any file.</p>
     *
     * @return the font configuration
     */
    public static Configuration createAutoFontsConfiguration() {
        LOGGER.log(Level.CONFIG, "Chart exporter: configuring cfg ");

        // Builds the tree cfg, fonts, auto-detect: the element layout FOP reads from a
        // configuration file.
        DefaultConfiguration c = new DefaultConfiguration("cfg");
        LOGGER.log(Level.CONFIG, "Chart exporter: configuring fonts ");

        DefaultConfiguration fonts = new DefaultConfiguration("fonts");
        c.addChild(fonts);

        //font auto-detection is skipped on the Mac
        if (!FrameRensaza.isMacPlatform()) {

            // Outside the Mac an auto-detect child asks FOP to look for installed fonts; on the
            // Mac the fonts element stays empty.
            LOGGER.log(Level.CONFIG, "Chart exporter: configuring auto-detect ");
            DefaultConfiguration autodetect = new DefaultConfiguration("auto-detect");
            fonts.addChild(autodetect);
        } else {
            LOGGER.log(Level.CONFIG, "Chart exporter: skipping auto-detect for mac ");
        }

        LOGGER.log(Level.CONFIG, "Chart exporter: returning configuration ");
        return c;
    }

    /**
     * Applies the given FOP configuration to the PDF graphics, without complex script features.
     *
     * @param g2d
     * @param cfg
     * @throws ConfigurationException
     */
    public static void configure(PDFDocumentGraphics2D g2d, Configuration cfg) throws ConfigurationException {
        PDFDocumentGraphics2DConfigurator configurator = new PDFDocumentGraphics2DConfigurator();
        // Complex script features, such as glyph shaping, are turned off.
        boolean useComplexScriptFeatures = false;
        LOGGER.log(Level.CONFIG, "Chart exporter: configurator.configure ...");
        configurator.configure(g2d, cfg, useComplexScriptFeatures);
        LOGGER.log(Level.CONFIG, "Chart exporter: configured ");
    }

    /**
     * Exports the data from the chart to a shapefile.
     * <p>
     * If there is only one map block in the current chart, this is used for export, else the user is
     * given the choice of which map block should be used for export.
     * </p><p>
     * Only layers corresponding to an SBPointDataLayer are exported.
     * </p>
     *
     * @param parent
     * @param sbdb
     * @param c A currently open and active chart
     * @throws Exception
     */
    public static void saveShapefileData(Frame parent, SBdb sbdb, Chart c) throws Exception {
        try {
            // Map blocks in chart block order. Their count picks the path: none shows a warning,
            // one prompts for a file directly, and several open a dialog that chooses both block
            // and file.
            List<MapBlock> mapBlocks = c.getBlocks().stream()
                    .filter(b -> b instanceof MapBlock)
                    .map(b -> (MapBlock) b)
                    .collect(Collectors.toList());

            MapBlock exportMapBlock = null;
            File exportFile = null;
            if (mapBlocks.isEmpty()) {
                JOptionPane.showMessageDialog(parent, "No map block found in the current chart. A map block is required for a shapefile export.",
                        "Shapefile Export", JOptionPane.WARNING_MESSAGE);
            } else if (mapBlocks.size() == 1) {
                exportMapBlock = mapBlocks.get(0);

                /*
                 * Prompt for a file name, and check with user if file exists
                 */
                boolean retry = false;
                // Asks for a file and, if it already exists, whether to overwrite it; Choose
                // another file repeats the prompt.
                do {
                    exportFile = getShapefileExportFile(sbdb, c.getTemplate().getName(), exportMapBlock);
                    if (exportFile == null) {
                        //user escaped file choose dialog
                        return;
                    }
                    if (exportFile.exists() || exportFile.isDirectory()) {
                        String[] options = {"Overwrite", "Choose another file", "Cancel"};
                        String msg = "The file " + exportFile.getName() + " already exists. \r\nOverwrite file?";
                        int option = JOptionPane.showOptionDialog(parent, msg, "Confirm file overwrite",
                                JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[2]);

                        // showOptionDialog returns the button index, so Overwrite, Choose another
                        // file and Cancel match YES_OPTION 0, NO_OPTION 1 and CANCEL_OPTION 2, and
                        // closing the window gives CLOSED_OPTION -1.
                        switch (option) {
                            case JOptionPane.YES_OPTION:
                                retry = false;
                                break;
                            case JOptionPane.NO_OPTION:
                                retry = true;
                                break;
                            case JOptionPane.CANCEL_OPTION:
                            case JOptionPane.CLOSED_OPTION:
                                //exit method
                                retry = false;
                                // A null file makes the check after the branches skip writing, so
                                // Cancel ends the method without a message.
                                exportFile = null;
                                break;
                            default:
                                break;
                        }
                    }
                } while (retry);
            } else {
                DialogShapefileExport dlg = new DialogShapefileExport(parent, true, mapBlocks, sbdb);
                dlg.setSuggestedChartName(c.getTemplate().getName());
                dlg.setLocationRelativeTo(parent);
                dlg.pack();
                dlg.setVisible(true);
                // Block and file are taken only when the dialog was confirmed; otherwise both stay
                // null and nothing is written.
                if (dlg.isOK()) {
                    exportMapBlock = dlg.getSelectedMapBlock();
                    exportFile = dlg.getExportFile();
                }
                dlg.dispose();
            }
            // Reached with both a block and a file. Any exception from here or above is logged at
            // SEVERE and shown, not rethrown.
            if (exportMapBlock != null && exportFile != null) {
                doShapefileExport(exportMapBlock, c, exportFile);
                JOptionPane.showMessageDialog(parent, exportFile.getName() + " written.", parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
            }
        } catch (Exception ex) {
            String msg = "An error occurred while exporting the shapefile";
            LOGGER.log(Level.SEVERE, msg, ex);
            SbugsExceptionHandler.showStackError(msg, ex);
        }
    }

    /**
     * Writes the point data layers of the map block to a new shapefile.
     *
     * @param mapBlock
     * @param c
     * @param shapefile
     * @throws MalformedURLException
     * @throws IOException
     */
    private static void doShapefileExport(MapBlock mapBlock, Chart c, File shapefile) throws MalformedURLException, IOException {
        // Builds one layer from all point-data layers of the map block with the chart properties,
        // then copies its features into a new shapefile inside a transaction.
        PointDataLayerFactory pdlFactory = new PointDataLayerFactory(mapBlock);

        final List<SBPointDataLayer> pointLayers = mapBlock.getLayers().stream()
                .filter(l -> l instanceof SBPointDataLayer)
                .map(l -> (SBPointDataLayer) l)
                .collect(Collectors.toList());

        Layer l = pdlFactory.getLayer(c.getProperties(), pointLayers);
        FeatureSource fs = l.getFeatureSource();
        FeatureCollection fc = fs.getFeatures();
        FeatureIterator fi = fc.features();
        // The schema of the new shapefile comes from the type of the first feature; the whole
        // collection is then written under that schema.
        Feature f = fi.next();
        //The map block doesn't have anything in it
        if (f == null) {
            return;
        }
        FeatureType type = f.getType();

        ShapefileDataStoreFactory dataStoreFactory = new ShapefileDataStoreFactory();

        Map<String, Serializable> params = new HashMap<String, Serializable>();
        // The data-store factory takes the target as a URL and is also asked to build a spatial
        // index.
        params.put("url", shapefile.toURI().toURL());
        params.put("create spatial index", Boolean.TRUE);

        ShapefileDataStore newDataStore = (ShapefileDataStore) dataStoreFactory.createNewDataStore(params);

        // The feature type is cast to SimpleFeatureType because a shapefile holds simple features
        // only.
        newDataStore.createSchema((SimpleFeatureType) type);
        /*
         * Write the features to the shapefile
         */
        Transaction transaction = new DefaultTransaction("create");

        // A newly created shapefile store has a single type name, taken at index 0.
        String typeName = newDataStore.getTypeNames()[0];
        FeatureSource featureSource = newDataStore.getFeatureSource(typeName);
        if (featureSource instanceof SimpleFeatureStore) {
            SimpleFeatureStore featureStore = (SimpleFeatureStore) featureSource;
            featureStore.setTransaction(transaction);
            // Commits on success. On failure it prints the stack trace, rolls back and rethrows;
            // close runs in either case.
            try {
                featureStore.addFeatures(fc);
                transaction.commit();
            } catch (Exception problem) {
                problem.printStackTrace();
                transaction.rollback();
                throw problem;
            } finally {
                transaction.close();
            }
        } else {
            // A store without write access gets no features; only a console line reports it.
            System.out.println(typeName + " does not support read/write access");
        }
    }

    /**
     * Create a suggested filename for a chart save/export.
     *
     * @param template
     * @return a String which is a suitable filename, or "export" if the
     * chart is not defined.
     */
    public static String getDefaultExportFileName(ChartTemplateBase template) {
        // The template name is trimmed before being turned into a file name; a null template gives
        // "export".
        if (template != null) {
            return SB.makeFileName(template.getName().trim());
        } else {
            return "export";
        }
    }

    /**
     * Get the export file location and name..
     *
     * @param chartName
     * @param mapBlock
     * @return the chosen file, or null if the user cancelled
     */
    public static File getShapefileExportFile(SBdb sbdb, String chartName, MapBlock mapBlock) {
        // Starts in the folder of the last exported shapefile stored in user preferences, suggests
        // a name built from chart and map block, and filters to shapefiles.
        UserPrefsHelper prefs = new UserPrefsHelper(sbdb);
        String suggestedPath = prefs.getLastExportShapefileFile().getPath();
        String suggestedName = getDefaultShapefileExportFileName(chartName, mapBlock);
        return FileChooserUtils.saveAsDialogWithFilters(
                null,
                suggestedPath,
                suggestedName,
                new FileNameExtensionFilter[]{FileChooserUtils.SHAPFEILE_FILTER});
    }

    /**
     * A suggested file name for the shapefile export, not including extension, based on chart name
     * and map block title.
     *
     * @param chartName
     * @param mapBlock
     * @return the suggested file name
     */
    public static String getDefaultShapefileExportFileName(String chartName, MapBlock mapBlock) {
        // A null or blank chart name, or no map block, gives "export". Otherwise the chart and map
        // names are joined by an underscore and spaces become hyphens: "North Sea" and "Map 1"
        // give "North-Sea_Map-1".
        if (chartName == null || "".equals(chartName.trim()) || mapBlock == null) {
            return "export";
        }
        String filename = chartName + "_" + mapBlock.getTemplate().getName();
        return filename.replace(' ', '-');
    }
}
