/*
 * Embeds an ICEpdf viewer with some toolbar groups hidden. The viewer panel is built once in init
 * but only added on the first displayPdf, or again after clearDisplay has removed it. The
 * controller and the last file and title persist across those calls. createDetachedViewer reopens
 * that file in a new panel inside an unshown frame.
 */
package rensaza.samplesandinterps;

import java.awt.BorderLayout;
import java.io.File;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JPanel;

import org.icepdf.ri.common.SwingController;
import org.icepdf.ri.common.SwingViewBuilder;
import org.icepdf.ri.util.PropertiesManager;

public class JPanelPdfPreview extends JPanel {

	private final SwingController controller = new SwingController();
	private JPanel viewerComponentPanel;
	private File currentFile;
	private String currentDocTitle;

	public JPanelPdfPreview() {
		init();
	}

	private void init() {
		Properties props = new Properties();
		// Wraps the system properties so the toolbar flags set below apply only to the viewer
		// built from this manager.
		PropertiesManager iceProperties = new PropertiesManager(System.getProperties(), props, ResourceBundle.getBundle("org.icepdf.ri.resources.MessageBundle"));
		iceProperties.setBoolean("application.toolbar.show.utility.save", false);
		iceProperties.setBoolean("application.toolbar.show.forms", false);
		iceProperties.setBoolean("application.toolbar.show.tool", false);
		iceProperties.setBoolean("application.toolbar.show.annotation", false);
		iceProperties.setBoolean("application.toolbar.show.utility.upane", false);

		// build a component controller
		SwingViewBuilder factory = new SwingViewBuilder(controller, iceProperties);

		// Use the factory to build a JPanel that is pre-configured
		// with a complete, active Viewer UI.
		viewerComponentPanel = factory.buildViewerPanel();

		// The viewer panel is not added here; displayPdf adds it when the panel has no children.
		this.setLayout(new BorderLayout());
	}

	public void clearDisplay() {
		// Removes the viewer panel, which the next displayPdf adds back; the controller and the
		// remembered file are kept.
		removeAll();
		repaint();
	}

	public void displayPdf(File pdfFile, String documentTitle) {
		controller.openDocument(pdfFile.toString());
		controller.setPageFitMode(4, true);
		if (this.getComponentCount() < 1) { //panel has been cleared
			this.add(viewerComponentPanel);
		}
		currentFile = pdfFile;
		currentDocTitle = documentTitle;
		// Revalidation is needed so a newly added viewer panel is laid out.
		revalidate();
		repaint();
	}
	
	public JFrame createDetachedViewer(String WellName) {
		// Returns null when nothing has been displayed yet.
		if (currentFile == null) return null; //NO PDF to display
		// A separate panel has its own controller, so the detached view does not share page or
		// zoom state with this one.
		JPanelPdfPreview jPanelPdfPreview = new JPanelPdfPreview();
		jPanelPdfPreview.displayPdf(currentFile, currentDocTitle);
		JFrame frame = new JFrame();
		frame.setTitle("Well Document : " + WellName + " : " + currentDocTitle);
		frame.add(jPanelPdfPreview);
		// The frame is packed but not made visible; that is left to the caller.
		frame.pack();
		return frame;
	}

}
