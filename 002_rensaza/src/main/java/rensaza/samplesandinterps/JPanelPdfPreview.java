/*
 * Shows a PDF in an embedded ICEpdf viewer whose panel is built once, with the save, forms, tool,
 * annotation and utility-pane toolbar items hidden. displayPdf opens the file through the shared
 * controller, adds the viewer panel on first use and remembers the file and title. clearDisplay
 * removes the panel, and the next displayPdf adds it back. createDetachedViewer builds a second
 * instance for the remembered file inside its own frame.
 */
package rensaza.samplesandinterps;

import java.awt.BorderLayout;
import java.io.File;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JPanel;

import org.icepdf.ri.common.SwingController;
import org.icepdf.ri.common.SwingViewBuilder;
import org.icepdf.ri.util.PropertiesManager;

/**
 * Panel that wraps the {@link org.icepdf.ri.common.SwingViewBuilder} component.
 * Responsible for setting up the SwingViewBuilder and reacting to loading a new PDF file.
 *
 */
public class JPanelPdfPreview extends JPanel {

    /**
     * The builder in init and every displayPdf call use this same controller, so opening a new
     * file replaces the one shown.
     */
    private final SwingController controller;
    /**
     * Built once in init and not attached there; displayPdf attaches it when the panel has no
     * children.
     */
    private JPanel viewerComponentPanel;

    /**
     * Stays null until displayPdf runs; createDetachedViewer returns null while it is unset.
     */
    private File currentFile;
    private String currentDocTitle;

    public JPanelPdfPreview() {
        this.controller = new SwingController();
        init();
    }

    /**
     * Sets up the {@link org.icepdf.ri.common.SwingViewBuilder}
     */
    private void init() {
        Properties props = new Properties();
        // logging is switched off while the properties manager is created
        Logger.getLogger("class org.icepdf.core.pobjects.Document").setLevel(Level.OFF);
        PropertiesManager iceProperties = new PropertiesManager(System.getProperties(), props, ResourceBundle
                .getBundle("org.icepdf.ri.resources.MessageBundle"));
        Logger.getLogger("class org.icepdf.core.pobjects.Document").setLevel(Level.INFO);
        iceProperties.setBoolean("application.toolbar.show.utility.save", false);
        iceProperties.setBoolean("application.toolbar.show.forms", false);
        iceProperties.setBoolean("application.toolbar.show.tool", false);
        iceProperties.setBoolean("application.toolbar.show.annotation", false);
        iceProperties.setBoolean("application.toolbar.show.utility.upane", false);
        SwingViewBuilder factory = new SwingViewBuilder(controller, iceProperties);
        viewerComponentPanel = factory.buildViewerPanel();
        // The BorderLayout has to be set before displayPdf adds the viewer panel, so the panel
        // fills this container.
        setLayout(new BorderLayout());
    }

    public void clearDisplay() {
        // Removing every child brings the component count to zero, which makes the next displayPdf
        // add the viewer panel again.
        removeAll();
        repaint();
    }

    public void displayPdf(File pdfFile, String documentTitle) {
        controller.openDocument(pdfFile.toString());
        controller.setPageFitMode(4, true);
        // The count check keeps the viewer panel from being added again on later loads.
        if (getComponentCount() < 1) {
            add(viewerComponentPanel);
        }
        currentFile = pdfFile;
        currentDocTitle = documentTitle;
        revalidate();
        repaint();
    }

    /**
     * The new frame has its own panel and controller, so closing it does not affect this viewer.
     * The frame is packed but not made visible, so the caller must show it.
     */
    public JFrame createDetachedViewer(String WellName) {
        if (currentFile == null) {
            return null;
        }
        JPanelPdfPreview jPanelPdfPreview = new JPanelPdfPreview();
        jPanelPdfPreview.displayPdf(currentFile, currentDocTitle);
        JFrame frame = new JFrame();
        frame.setTitle("Well Document : " + WellName + " : " + currentDocTitle);
        frame.add(jPanelPdfPreview);
        frame.pack();
        return frame;
    }
}
