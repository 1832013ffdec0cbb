/*
 * Hosts scheme charts as closable tabs inside a Swing internal frame. Each tab is a
 * JScrollPaneChart around an InteractiveChartJPanelScheme, and a toolbar offers zoom, undo and
 * redo, printing, vector export, properties and template actions. Tabs opened from a block
 * template are kept per user and location in the CHTPREF_SCH table: addBlockTemplateTab inserts a
 * row, chartProperties updates it, closeTab deletes it, and createLoadedInstance reads the rows
 * back to rebuild a frame. One "Untemplated" tab, recognised by its block having no template,
 * collects panels from addStandardSchemePanels and can be saved as a new block template. As a
 * listener on the ChartManager, the frame drops or trims tabs when charts, wells, blocks or panel
 * templates are about to be deleted.
 */
package rensaza;

import com.stratadata.sblicense.SbugsLicense;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingWorker;
import javax.swing.undo.UndoManager;

import jsbchart.block.BlockType;
import jsbchart.block.ChartBlock;
import jsbchart.block.ChartBlockBase;
import jsbchart.block.SchemeBlock;
import jsbchart.core.BlockTemplate;
import jsbchart.core.Chart;
import jsbchart.core.ChartContainer;
import jsbchart.core.ChartFactory;
import jsbchart.core.ChartManager;
import jsbchart.core.ChartTemplate;
import jsbchart.core.PanelOcc;
import jsbchart.core.PanelTemplate;
import jsbchart.core.TemplateDescr;
import jsbchart.core.TemplateFactory;
import jsbchart.graphics.SBGraphics;
import jsbchart.panel.ChartPanel;
import jsbchart.panel.PanelFactory;
import jsbchart.panel.PanelRange;
import jsbchart.panel.SBPanel;

import rensaza.chart.DialogChartProperties;
import rensaza.io.ImageFileType;
import rensaza.uiutil.icon.IconFactory;
import rensaza.userconnect.SbugsExceptionHandler;

import model3.IGDUnit;
import model3.Lastval;
import model3.SBdb;
import model3.Taxon;

import org.apache.batik.transcoder.TranscoderException;

import util.InvalidFieldException;
import util.SB;
import util.SBException;
import util.SBPermissionException;
import util.SbugsFileFilter;
import util.exception.StackError;

/**
 * The ChartActions overrides (zoom, undoRedo, chartProperties) act on the selected tab. The
 * ChartContainer callbacks keep the open tabs in step with template and well deletions, and
 * dragGestureRecognized starts taxon drags from range panels.
 */
public class InternalFrameChart extends JInternalFrame implements ChartActions, DragGestureListener, ChartContainer {

    /**
     * Owner for the dialogs opened here; jButtonEditChartActionPerformed also uses it to reach the
     * main frame.
     */
    final JFrame parent;
    final SBdb sbdb;
    private final ChartManager chartManager;
    /**
     * Non-null only while dragGestureRecognized is inside startDrag; it is reset to null before
     * that method returns.
     */
    private Taxon txDragOrigin;
    /**
     * Run with a null event by closeTab once the tab count drops to zero; it may be null, in which
     * case nothing happens.
     */
    Action lastTabClosedAction;
    /**
     * Location value written to the location column of every CHTPREF_SCH row this frame inserts,
     * updates or deletes, so that rows from different places that host this frame stay apart.
     */
    private final String LOC_FIELD;
    
    /**
     * The order matters: initComponents must create the label, tabbed pane and toolbar before
     * initKeyBindings and init use them.
     */
    InternalFrameChart(JFrame parent, SBdb sbdb, ChartManager chartManager, String title, Action lastTabClosedAction, String prefString) {
        this.parent = parent;
        this.sbdb = sbdb;
        this.chartManager = chartManager;
        this.lastTabClosedAction = lastTabClosedAction;
        this.LOC_FIELD = prefString;

        initComponents();
        initKeyBindings();
        init(title);
    }

    private void init(String title) {
        setTitle(title);
        // Replaces the placeholder text that initComponents puts in the status label with an empty
        // string.
        setTooltip(null);
        // From here on the ChartManager calls the ChartContainer methods below whenever templates
        // or wells are about to be deleted.
        chartManager.addChartListener(this);
        setTransferHandler(new TaxonTransferHandler(sbdb, null));
    }

    @Override
    public void zoom(boolean in) {
        // The selected component is cast without a null check, so this expects at least one open
        // tab.
        JScrollPaneChart scrollPane = ((JScrollPaneChart)jTabbedPaneChart.getSelectedComponent());
        scrollPane.zoom(in);
    }

    /**
     * Null is turned into an empty string, so the label never shows the text "null".
     */
    void setTooltip(String toolTip) {
        if (toolTip == null) {
            toolTip = "";
        }
        jLabelTooltip.setText(toolTip);
    }

    /**
     * WHEN_IN_FOCUSED_WINDOW lets each shortcut fire whichever component in the window has focus.
     * Each input-map entry is tied to its action only through the shared name string, such as
     * "zoomIn", so the two names must match.
     */
    private void initKeyBindings() {
        //Zoom
        getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_EQUALS, KeyEvent.CTRL_DOWN_MASK), "zoomIn");
        getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, KeyEvent.CTRL_DOWN_MASK), "zoomOut");
        getActionMap().put("zoomIn", new ZoomAction(true, this));
        getActionMap().put("zoomOut", new ZoomAction(false, this));

        //Undo, Redo
        getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, KeyEvent.CTRL_DOWN_MASK), "undo");
        getActionMap().put("undo", new UndoRedoAction(true, this));
        // The Shift modifier is part of the KeyStroke's identity, so Ctrl+Shift+Z gets its own
        // "redo" entry and does not replace the Ctrl+Z "undo" entry.
        getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK), "redo");
        getActionMap().put("redo", new UndoRedoAction(false, this));

        //Chart properties
        getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_P, KeyEvent.CTRL_DOWN_MASK), "chartProperties");
        getActionMap().put("chartProperties", new ChartPropertiesAction(this));

        //Zoom to natural
        getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_1, KeyEvent.CTRL_DOWN_MASK), "zoomToNatural");
        // Ctrl+1 returns the selected tab to natural size; like the other shortcuts it casts the
        // selected tab directly.
        getActionMap().put("zoomToNatural", new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                ((JScrollPaneChart)jTabbedPaneChart.getSelectedComponent()).zoomToNatural();
            }

        });
        //Fit to screen         
        getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_0, KeyEvent.CTRL_DOWN_MASK), "fitToScreen");
        getActionMap().put("fitToScreen", new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                ((JScrollPaneChart)jTabbedPaneChart.getSelectedComponent()).fitToScreen();
            }

        });

    }

    public Taxon getTxDragOrigin() {
        return txDragOrigin;
    }

    /**
     * Returns null when no tab is selected, for example after the last tab has been closed.
     */
    private Chart getChart() {
        if (jTabbedPaneChart.getSelectedComponent() != null) {
            JScrollPaneChart sPane = (JScrollPaneChart)jTabbedPaneChart.getSelectedComponent();
            return sPane.getChart();
        } else {
            return null;
        }
    }

    /**
     * Reports the state of the hand toggle button; this class only reads it here and in the item
     * listener below.
     */
    boolean isInteractive() {
        return jToggleButtonInteractive.isSelected();
    }
    
    /**
     * Returns quietly when no tab is open. It beeps instead of acting when the tab has no
     * UndoManager or the requested direction has nothing to apply. After a successful undo or redo
     * the pane is repainted so the change shows at once.
     */
    @Override
    public void undoRedo(boolean undo) {
        if(jTabbedPaneChart.getSelectedComponent() == null) return;
        UndoManager manager = ((JScrollPaneChart)jTabbedPaneChart.getSelectedComponent()).getUndoManager();
        if (manager == null
                || (undo && !manager.canUndo())
                || (!undo && !manager.canRedo())) {
            getToolkit().beep();
        } else {
            if (undo) {
                manager.undo();
            } else {
                manager.redo();
            }
            ((JScrollPaneChart)jTabbedPaneChart.getSelectedComponent()).repaint();
        }

    }
    /**
     * Remember last page format used for printing by this class
     */
    private static PageFormat printFormat = null;
    /**
     * Null until "Copy unit colour" has picked up a unit; paste does nothing while it is null.
     */
    private Color copiedColour;
    /**
     * Where the last popup trigger happened, in the coordinates of that event's component; copy
     * and paste use it to find the unit under the menu. It is stored before the checks in
     * showPopup, so it changes even when no menu appears.
     */
    private Point popupPoint;
    private javax.swing.JButton jButtonChartProperties;
    private javax.swing.JButton jButtonEditChart;
    private javax.swing.JButton jButtonExport;
    private javax.swing.JButton jButtonOpenTemplate;
    private javax.swing.JButton jButtonPrint;
    private javax.swing.JButton jButtonRedo;
    private javax.swing.JButton jButtonSaveStandardAsTemplate;
    private javax.swing.JButton jButtonUndo;
    private javax.swing.JButton jButtonZoomIn;
    private javax.swing.JButton jButtonZoomOut;
    private javax.swing.JLabel jLabelTooltip;
    private javax.swing.JMenuItem jMenuItemCopyUnitColour;
    private javax.swing.JMenuItem jMenuItemPasteUnitColour;
    private javax.swing.JPopupMenu jPopupMenu1;
    private javax.swing.JToolBar.Separator jSeparator1;
    private javax.swing.JToolBar.Separator jSeparator2;
    private javax.swing.JToolBar.Separator jSeparator3;
    private javax.swing.JToolBar.Separator jSeparator4;
    private javax.swing.JTabbedPane jTabbedPaneChart;
    private javax.swing.JToggleButton jToggleButtonFreezeHeader;
    private javax.swing.JToggleButton jToggleButtonInteractive;
    private javax.swing.JToolBar jToolBar1;

    /**
     * Runs in three steps, and the user can cancel at either of the first two: the system print
     * dialog, a modal preview built on a ChartJPanel, then the print itself. The preview starts
     * from the remembered page format, or the job's default page on first use, and from the print
     * preferences decoded from the database.
     */
    void printChart(SBdb db, JFrame parentFrame) {
        Chart chart = this.getChart();
        PrinterJob job = PrinterJob.getPrinterJob();
        if (!job.printDialog()) {
            return;
        }
        ChartJPanel printPanel = new ChartJPanel(chart, printFormat != null ? printFormat : job.defaultPage(), 
                db.decodeChartPrintPrefs());
        DialogPrintPreviewChart dialog = new DialogPrintPreviewChart(parentFrame, true, printPanel, job, db);
        dialog.setVisible(true);
        if (!dialog.isOK()) {
            return;
        }

        //Make the preview panel the printable element
        job.setPrintable(printPanel, printPanel.getPf());
        try {
            job.print();
        } catch (PrinterException exp) {
            JOptionPane.showMessageDialog(this, "Problem printing: " + exp.getMessage());
            exp.printStackTrace();
        }
        //Store the page format to use as the default next time
        printFormat = printPanel.getPf();

    }

    /**
     * Exports only vector formats (vector is fixed true). The parent frame's own parent must be a
     * FrameRensaza, otherwise an IllegalArgumentException is thrown before any UI appears.
     */
    void exportChart(final SBdb db, final JFrame parentFrame) {
        if (!(parentFrame.getParent() instanceof FrameRensaza)) {
            throw new IllegalArgumentException("Attempt to use wrong type of Frame");
        }
        // Because this is constant true, only vector filters are offered, the "WINVECIMG" key is
        // read and written, and the background worker branch always runs.
        final boolean vector = true;
        final Chart chart = this.getChart();
        if (chart == null) {
            JOptionPane.showMessageDialog(this,
                    "No chart selected/created. Use the Chart tab and select chart",
                    "Scheme Chart", JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        JFileChooser jFileChooser = new JFileChooser();
        ImageFileType vtype;
        // Adds one chooser filter for each ImageFileType whose isVector() matches; vtype ends up
        // holding only the last one that matched.
        for (ImageFileType type : ImageFileType.values()) {
            if (type.isVector() != vector) {
                continue;
            }
            vtype = type;
            jFileChooser.addChoosableFileFilter(vtype.getFilter());
        }

        // With the accept-all filter turned off, the chooser's current filter is normally one of
        // the vector filters added above.
        jFileChooser.setAcceptAllFileFilterUsed(false);
        File setDir = null;
        try {
            if (vector) {
                // The last-used export path comes from Lastval. A SQLException leaves setDir null,
                // and the check below then falls back.
                setDir = new File(Lastval.getString(db, "WINVECIMG", "UNXVECIMG"));
            } else {
                setDir = new File(Lastval.getString(db, "WINRASIMG", "UNXRASIMG"));
            }
        } catch (SQLException sql) {
            /*Do nothing!*/
        }
        // Falls back to the working directory when there is no stored path, the path has no
        // parent, or the parent folder no longer exists. For example, a stored "/out/a.svg" whose
        // "/out" folder was deleted gives ".".
        if (setDir == null || setDir.getParent() == null || !setDir.getParentFile().exists()) {
            setDir = new File(".");
        }
        try {
            jFileChooser.setCurrentDirectory(setDir);
        } catch (Exception e) {
            //Do nothing
        }
        if (JFileChooser.APPROVE_OPTION == jFileChooser.showSaveDialog(this)) {
            try {
                this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                setDir = jFileChooser.getSelectedFile();
                //deduce the file type
                SbugsFileFilter filter = (SbugsFileFilter)jFileChooser.getFileFilter();
                // Only reached if the chooser reports no filter. The text after the last dot is
                // then matched to an ImageFileType, and the default vector filter is used if
                // nothing matches. A name whose only dot is its first character, such as ".svg",
                // is not parsed, because lastIndexOf must be greater than 0.
                if (filter == null) {
                    //try and find the filter based on text extension
                    if (setDir.getName().lastIndexOf(".") > 0) {
                        ImageFileType type = ImageFileType.getType(setDir.getName().substring(setDir.getName().lastIndexOf(".") + 1));
                        if (type != null) {
                            filter = type.getFilter();
                        }
                    }
                    //still have not found the filter - so use default
                    if(filter==null){
                        filter = ImageFileType.getDefaultFilter(vector);
                    }
                }
                // Appends the filter's extension when it is missing: "chart" becomes "chart.svg".
                // The endsWith test is case-sensitive, so "chart.SVG" becomes "chart.SVG.svg".
                if(!setDir.getName().endsWith("." + filter.getExtension()))
                {
                    setDir = new File(setDir.getPath() + "." + filter.getExtension());
                }
                // Answering anything other than Yes returns at once; the finally block still
                // restores the cursor.
                if (setDir.exists()) {
                    int result = JOptionPane.showConfirmDialog(this, "Overwrite file?", "Confirm File Overwrite", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                    if (result != JOptionPane.YES_OPTION) {
                        return;
                    }
                }
                if (vector) {
                    final File dir = setDir;
                    // The type is derived again from the final filter, so it always matches the
                    // extension the file name was given.
                    final ImageFileType type = ImageFileType.getType(filter.getExtension());
                    final Component messageParent = this;
                    final DialogProcessing dialog = new DialogProcessing(parentFrame, true);
                    dialog.setMessage("Writing image file...");
                    dialog.setLocationRelativeTo(this);
                    // A null answer ends the export before any worker starts or any file is
                    // written; the finally block resets the cursor.
                    final Boolean embedFonts = ChartExporter.getEmbedFontsOption(sbdb);
                    if (embedFonts == null) {
                        return;
                    }
                    (new SwingWorker() {

                        boolean done;
                        
                        @Override
                        protected Object doInBackground() throws IOException, TranscoderException {
                            try {
                                // getChart() runs on the worker thread and reads whichever tab is
                                // selected at that moment, not the chart captured earlier.
                                // setComplete is reached only if saving does not throw.
                                ChartExporter.saveVectorImage(dir, type, getChart(), db, SbugsLicense.isDemoLicense(), embedFonts);
                                dialog.setComplete();
                            } catch (FileNotFoundException fnf) {
                                JOptionPane.showMessageDialog(messageParent, fnf.getMessage(), "Error saving chart", JOptionPane.ERROR_MESSAGE);
                                dialog.setMessage(fnf.getMessage());
                            } catch (IOException ioe) {
                                StackError.showStackError("IO Error creating file", ioe);
                            } catch (NoClassDefFoundError c) {
                                JOptionPane.showMessageDialog(messageParent, "A required library may be missing - please contct your system administrator\n" + c.getMessage(),
                                        "Error saving chart", JOptionPane.ERROR_MESSAGE);
                            } catch (OutOfMemoryError e) {
                                JOptionPane.showMessageDialog(messageParent, "Error writing image - out of memory!\nNote that some chart panels are more memory-intensive than others:\ntry removing lithology and wireline log panels, or save to SVG.",
                                        "Memory error", JOptionPane.ERROR_MESSAGE);
                            } catch (Exception e) {
                                StackError.showStackError("Error creating file", e);
                            }
                            return null;
                        }

                        // Runs whether or not the save succeeded, so the modal dialog always
                        // closes and setVisible below returns.
                        @Override
                        protected void done() {
                            dialog.dispose();
                        }
                    }).execute();
                    dialog.setVisible(true);
                    // Any failure in the worker leaves the task incomplete. The method then
                    // returns without storing the path or showing "Image written."; the error has
                    // already been reported from the worker.
                    if (!dialog.isTaskComplete()) {
                        return;
                    }
                }
                try {
                    // Saves the chosen file as the next starting location; failures here are
                    // ignored so a finished export is not reported as failed.
                    Lastval.putString(db, vector ? "WINVECIMG" : "WINRASIMG", setDir.getPath());
                    db.commit();
                } catch (Exception e1) {
                    //Do nothing
                }
            } catch(SQLException e1){
               // A SQLException from this block is rethrown unchecked;
               // jButtonExportActionPerformed catches RuntimeException and shows it.
               throw new RuntimeException(e1);
            } finally {
                this.setCursor(Cursor.getDefaultCursor());
            }
            JOptionPane.showMessageDialog(this, "Image written.", "Export image", JOptionPane.INFORMATION_MESSAGE);
        }


    }

    /**
     * Unless force is set, the user is asked to confirm closing a tab whose chart or block has a
     * template; untemplated tabs close without asking. The stored row is deleted only when the
     * chart has no chart template but its block has a block template, matched on block id,
     * location and user. A SQL failure is reported, but the tab is still removed.
     */
    private void closeTab(JScrollPaneChart sPane, boolean force) {
        //Confirm close
        if (!force && (sPane.getChart().getTemplate() != null || sPane.getChart().getBlockSingle().getTemplate() != null)) {
            int opt = JOptionPane.showConfirmDialog(this, "Really close this tab?\nSettings for this template will be lost.",
                    "Close tab", JOptionPane.YES_NO_OPTION);
            if (opt != JOptionPane.YES_OPTION) {
                return;
            }
        }
        //If this is a block template not also present in any chart templates then remove from preferences table
        if (sPane.getChart().getTemplate() == null) {
            ChartBlockBase block = sPane.getChart().getBlockSingle();
            if (block.getTemplate() != null) {
                try {
                    String sql = "DELETE FROM " + sbdb.DBTableName("CHTPREF_SCH") + " WHERE block_id=" + block.getTemplate().getID() + " AND location=" + SB.DBString(LOC_FIELD) + " AND user_id=" + sbdb.getUserID();
                    try (Statement stmt = sbdb.getDatabase().createStatement()) {
                        stmt.executeUpdate(sbdb.modQuery(sql));
                    }
                    sbdb.commit();
                } catch (SQLException sql) {
                    FrameRensaza.showStackError("SQL Error", sql, sbdb);
                }
            }
        }
        // indexOfComponent returns -1 for a pane that is not in this tabbed pane, and then nothing
        // is removed.
        int index = jTabbedPaneChart.indexOfComponent(sPane);
        if (index > -1) {
            jTabbedPaneChart.removeTabAt(index);
        }
        // Fires only when this call leaves no tabs at all; closing one tab of several does not
        // trigger the action.
        if(jTabbedPaneChart.getTabCount()==0 && lastTabClosedAction!=null){
            lastTabClosedAction.actionPerformed(null);
        }
    }

    //<editor-fold defaultstate="collapsed" desc="  Generated Code  ">
    private void initComponents() {

        jPopupMenu1 = new javax.swing.JPopupMenu();
        jMenuItemCopyUnitColour = new javax.swing.JMenuItem();
        jMenuItemPasteUnitColour = new javax.swing.JMenuItem();
        jToolBar1 = new javax.swing.JToolBar();
        jButtonZoomIn = new javax.swing.JButton();
        jButtonZoomOut = new javax.swing.JButton();
        jToggleButtonFreezeHeader = new javax.swing.JToggleButton();
        jSeparator3 = new javax.swing.JToolBar.Separator();
        jButtonUndo = new javax.swing.JButton();
        jButtonRedo = new javax.swing.JButton();
        jToggleButtonInteractive = new javax.swing.JToggleButton();
        jSeparator1 = new javax.swing.JToolBar.Separator();
        jButtonPrint = new javax.swing.JButton();
        jButtonExport = new javax.swing.JButton();
        jSeparator2 = new javax.swing.JToolBar.Separator();
        jButtonChartProperties = new javax.swing.JButton();
        jSeparator4 = new javax.swing.JToolBar.Separator();
        jButtonOpenTemplate = new javax.swing.JButton();
        jButtonEditChart = new javax.swing.JButton();
        jButtonSaveStandardAsTemplate = new javax.swing.JButton();
        jTabbedPaneChart = new javax.swing.JTabbedPane();
        jLabelTooltip = new javax.swing.JLabel();

        jMenuItemCopyUnitColour.setText("Copy unit colour");
        jMenuItemCopyUnitColour.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemCopyUnitColourActionPerformed(evt);
            }
        });
        jPopupMenu1.add(jMenuItemCopyUnitColour);

        jMenuItemPasteUnitColour.setText("Paste unit colour");
        jMenuItemPasteUnitColour.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemPasteUnitColourActionPerformed(evt);
            }
        });
        jPopupMenu1.add(jMenuItemPasteUnitColour);

        setClosable(true);
        // Clicking the frame's close box does not hide or dispose the frame by itself.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setIconifiable(true);
        setMaximizable(true);
        setResizable(true);
        // Resources are loaded from the classpath; a missing icon makes getResource return null
        // and the ImageIcon constructor fail during construction.
        setFrameIcon(new javax.swing.ImageIcon(this.getClass().getResource("/resources/icon/openTemplate16.png"))); // NOI18N

        jToolBar1.setFloatable(false);
        jToolBar1.setRollover(true);

        jButtonZoomIn.setIcon(new javax.swing.ImageIcon(this.getClass().getResource("/resources/icon/ZoomIn16.png"))); // NOI18N
        jButtonZoomIn.setToolTipText("Zoom in");
        jButtonZoomIn.setBorderPainted(false);
        jButtonZoomIn.setFocusable(false);
        jButtonZoomIn.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jButtonZoomIn.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jButtonZoomIn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonZoomInActionPerformed(evt);
            }
        });
        jToolBar1.add(jButtonZoomIn);

        jButtonZoomOut.setIcon(new javax.swing.ImageIcon(this.getClass().getResource("/resources/icon/ZoomOut16.png"))); // NOI18N
        jButtonZoomOut.setToolTipText("Zoom out");
        jButtonZoomOut.setBorderPainted(false);
        jButtonZoomOut.setFocusable(false);
        jButtonZoomOut.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jButtonZoomOut.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jButtonZoomOut.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonZoomOutActionPerformed(evt);
            }
        });
        jToolBar1.add(jButtonZoomOut);

        jToggleButtonFreezeHeader.setIcon(new javax.swing.ImageIcon(this.getClass().getResource("/resources/icon/freezePanes16.png"))); // NOI18N
        jToggleButtonFreezeHeader.setToolTipText("Freeze header");
        jToggleButtonFreezeHeader.setFocusable(false);
        jToggleButtonFreezeHeader.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jToggleButtonFreezeHeader.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jToggleButtonFreezeHeader.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jToggleButtonFreezeHeaderActionPerformed(evt);
            }
        });
        jToolBar1.add(jToggleButtonFreezeHeader);
        jToolBar1.add(jSeparator3);

        jButtonUndo.setIcon(new javax.swing.ImageIcon(this.getClass().getResource("/resources/icon/undo16.png"))); // NOI18N
        jButtonUndo.setToolTipText("Undo");
        jButtonUndo.setBorderPainted(false);
        jButtonUndo.setFocusable(false);
        jButtonUndo.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jButtonUndo.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jButtonUndo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonUndoActionPerformed(evt);
            }
        });
        jToolBar1.add(jButtonUndo);

        jButtonRedo.setIcon(new javax.swing.ImageIcon(this.getClass().getResource("/resources/icon/redo16.png"))); // NOI18N
        jButtonRedo.setToolTipText("Redo");
        jButtonRedo.setBorderPainted(false);
        jButtonRedo.setFocusable(false);
        jButtonRedo.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jButtonRedo.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jButtonRedo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonRedoActionPerformed(evt);
            }
        });
        jToolBar1.add(jButtonRedo);

        jToggleButtonInteractive.setIcon(new javax.swing.ImageIcon(this.getClass().getResource("/resources/icon/hand.png"))); // NOI18N
        jToggleButtonInteractive.setToolTipText("Toggle interactivity");
        jToggleButtonInteractive.setFocusable(false);
        jToggleButtonInteractive.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jToggleButtonInteractive.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        // An ItemListener is used here instead of an ActionListener, so the handler gets the
        // SELECTED and DESELECTED state changes it checks.
        jToggleButtonInteractive.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jToggleButtonInteractiveItemStateChanged(evt);
            }
        });
        jToolBar1.add(jToggleButtonInteractive);
        jToolBar1.add(jSeparator1);

        jButtonPrint.setIcon(new javax.swing.ImageIcon(this.getClass().getResource("/resources/icon/print16.png"))); // NOI18N
        jButtonPrint.setToolTipText("Print");
        jButtonPrint.setBorderPainted(false);
        jButtonPrint.setFocusable(false);
        jButtonPrint.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jButtonPrint.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jButtonPrint.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonPrintActionPerformed(evt);
            }
        });
        jToolBar1.add(jButtonPrint);

        jButtonExport.setIcon(new javax.swing.ImageIcon(this.getClass().getResource("/resources/icon/export16.png"))); // NOI18N
        jButtonExport.setToolTipText("Export vector image");
        jButtonExport.setBorderPainted(false);
        jButtonExport.setFocusable(false);
        jButtonExport.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jButtonExport.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jButtonExport.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonExportActionPerformed(evt);
            }
        });
        jToolBar1.add(jButtonExport);
        jToolBar1.add(jSeparator2);

        jButtonChartProperties.setIcon(new javax.swing.ImageIcon(this.getClass().getResource("/resources/icon/chartProperties16.png"))); // NOI18N
        jButtonChartProperties.setToolTipText("Block Layout Properties");
        jButtonChartProperties.setBorderPainted(false);
        jButtonChartProperties.setFocusable(false);
        jButtonChartProperties.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jButtonChartProperties.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jButtonChartProperties.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonChartPropertiesActionPerformed(evt);
            }
        });
        jToolBar1.add(jButtonChartProperties);
        jToolBar1.add(jSeparator4);

        jButtonOpenTemplate.setIcon(new javax.swing.ImageIcon(this.getClass().getResource("/resources/icon/openTemplate16.png"))); // NOI18N
        jButtonOpenTemplate.setToolTipText("Open chart template");
        jButtonOpenTemplate.setBorderPainted(false);
        jButtonOpenTemplate.setFocusable(false);
        jButtonOpenTemplate.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jButtonOpenTemplate.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jButtonOpenTemplate.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonOpenTemplateActionPerformed(evt);
            }
        });
        jToolBar1.add(jButtonOpenTemplate);

        jButtonEditChart.setIcon(new javax.swing.ImageIcon(this.getClass().getResource("/resources/icon/editChart16.png"))); // NOI18N
        jButtonEditChart.setToolTipText("Edit template in Charts module...");
        jButtonEditChart.setBorderPainted(false);
        jButtonEditChart.setFocusable(false);
        jButtonEditChart.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jButtonEditChart.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jButtonEditChart.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonEditChartActionPerformed(evt);
            }
        });
        jToolBar1.add(jButtonEditChart);

        jButtonSaveStandardAsTemplate.setIcon(new javax.swing.ImageIcon(this.getClass().getResource("/resources/icon/save16.png"))); // NOI18N
        jButtonSaveStandardAsTemplate.setToolTipText("Save Untemplated chart as template...");
        jButtonSaveStandardAsTemplate.setBorderPainted(false);
        jButtonSaveStandardAsTemplate.setFocusable(false);
        jButtonSaveStandardAsTemplate.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jButtonSaveStandardAsTemplate.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jButtonSaveStandardAsTemplate.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonSaveStandardAsTemplateActionPerformed(evt);
            }
        });
        jToolBar1.add(jButtonSaveStandardAsTemplate);

        jTabbedPaneChart.setFocusable(false);
        // Every change of the selected tab, including one caused by removing a tab, brings the
        // toolbar toggles in line with the new tab.
        jTabbedPaneChart.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                jTabbedPaneChartStateChanged(evt);
            }
        });

        // Placeholder only; init clears it through setTooltip(null).
        jLabelTooltip.setText("~~~~~~~~~~~~~");

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The toolbar keeps its preferred width of 428 and a stretchable gap fills the rest of the
        // row. The tabbed pane takes all extra height, while the toolbar (31) and the status label
        // (19) keep fixed heights.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jTabbedPaneChart)
            .addGroup(layout.createSequentialGroup()
                .addComponent(jToolBar1, javax.swing.GroupLayout.PREFERRED_SIZE, 428, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(0, 253, Short.MAX_VALUE))
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabelTooltip)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(jToolBar1, javax.swing.GroupLayout.PREFERRED_SIZE, 31, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jTabbedPaneChart, javax.swing.GroupLayout.DEFAULT_SIZE, 532, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabelTooltip, javax.swing.GroupLayout.PREFERRED_SIZE, 19, javax.swing.GroupLayout.PREFERRED_SIZE))
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void jButtonZoomInActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonZoomInActionPerformed
        zoom(true);
    }//GEN-LAST:event_jButtonZoomInActionPerformed

    private void jButtonZoomOutActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonZoomOutActionPerformed
        zoom(false);
    }//GEN-LAST:event_jButtonZoomOutActionPerformed

    private void jButtonOpenTemplateActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonOpenTemplateActionPerformed
        openTemplate();
    }//GEN-LAST:event_jButtonOpenTemplateActionPerformed

    private void jButtonChartPropertiesActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonChartPropertiesActionPerformed
        chartProperties();
    }//GEN-LAST:event_jButtonChartPropertiesActionPerformed

    /**
     * Runtime failures from printing, such as a cast or null error, are shown in a stack-trace
     * dialog instead of escaping into the event thread.
     */
    private void jButtonPrintActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonPrintActionPerformed
        try{
            printChart(sbdb, parent);
        }catch(RuntimeException re){
            StackError.showStackError("", re);
        }
    }//GEN-LAST:event_jButtonPrintActionPerformed

    /**
     * Also catches the IllegalArgumentException from the parent-frame check and the wrapped
     * SQLException that exportChart throws.
     */
    private void jButtonExportActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonExportActionPerformed
        try{
            exportChart(sbdb, parent);
        }catch(RuntimeException re){
            StackError.showStackError("", re);
        }
    }//GEN-LAST:event_jButtonExportActionPerformed

    /**
     * Changes only the selected tab's frozen header and then refreshes its view; it expects a tab
     * to be open.
     */
    private void jToggleButtonFreezeHeaderActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jToggleButtonFreezeHeaderActionPerformed
        JScrollPaneChart sPane = (JScrollPaneChart)jTabbedPaneChart.getSelectedComponent();
        sPane.setHeader(true, jToggleButtonFreezeHeader.isSelected());
        sPane.refreshView();
    }//GEN-LAST:event_jToggleButtonFreezeHeaderActionPerformed

    /**
     * The selected component is null after the last tab is removed, so nothing is updated then.
     * Exactly one of Save-as-template and Edit is shown: Save for a block without a template, Edit
     * for a block that has one.
     */
    private void jTabbedPaneChartStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_jTabbedPaneChartStateChanged
        if(jTabbedPaneChart.getSelectedComponent() != null){
            JScrollPaneChart sPane = (JScrollPaneChart)jTabbedPaneChart.getSelectedComponent();
            jToggleButtonFreezeHeader.setSelected(sPane.hasHeader());
            jButtonSaveStandardAsTemplate.setVisible(sPane.getChart().getBlockSingle().getTemplate()==null);
            jButtonEditChart.setVisible(sPane.getChart().getBlockSingle().getTemplate()!=null);
        }
    }//GEN-LAST:event_jTabbedPaneChartStateChanged

    private void jButtonUndoActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonUndoActionPerformed
        undoRedo(true);
    }//GEN-LAST:event_jButtonUndoActionPerformed

    private void jButtonRedoActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonRedoActionPerformed
        undoRedo(false);
    }//GEN-LAST:event_jButtonRedoActionPerformed

    /**
     * Opens the colour menu only for a popup-trigger event over a panel whose object at that point
     * is an IGDUnit. Platforms report the trigger on press or on release, so callers may pass
     * either kind of event.
     */
    void showPopup(MouseEvent evt) {
        if (!evt.isPopupTrigger()) {
            return;
        }
        popupPoint = evt.getPoint();
        JScrollPaneChart scrollPane = (JScrollPaneChart) jTabbedPaneChart.getSelectedComponent();
        ChartPanel panel = scrollPane.getSelectedPanel(evt);
        if (panel == null) {
            return;
        }
        Object obj = scrollPane.getObject(evt);
        if (obj instanceof IGDUnit) {
            jPopupMenu1.show(evt.getComponent(), evt.getX(), evt.getY());
        }
    }

    /**
     * Takes the colour of the unit found at the stored popup point. A 10 by 10 swatch is drawn
     * through SBGraphics, with a 0.01 scale applied first, and set as the icon of the paste item
     * so the menu shows what will be pasted. If no unit is found, the earlier copied colour and
     * icon stay.
     */
    private void jMenuItemCopyUnitColourActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItemCopyUnitColourActionPerformed
        JScrollPaneChart scrollPane = (JScrollPaneChart) jTabbedPaneChart.getSelectedComponent();
        if (scrollPane == null) {
            return;
        }
        Object o = scrollPane.getObject(popupPoint);
        if (o != null && o instanceof IGDUnit) {
            copiedColour = ((IGDUnit) o).getColour();
            //Make an image for the menu item
            final int d = 10;
            BufferedImage bufferedImage = new BufferedImage(d, d, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = bufferedImage.createGraphics();

            //Scale the image to 1/100th
            AffineTransform tnf = new AffineTransform();
            final float scale = 0.01f;
            tnf.scale(scale, scale);
            g.transform(tnf);
            SBGraphics sbg = new SBGraphics(g, null, true,true);
            sbg.setColor(copiedColour);
            sbg.fillRect(0f, 0f, d, d);
            ImageIcon icon = new ImageIcon(bufferedImage);
            jMenuItemPasteUnitColour.setIcon(icon);

        }
    }//GEN-LAST:event_jMenuItemCopyUnitColourActionPerformed

    /**
     * Writes the copied colour into the unit under the popup point and commits. A SQLException
     * rolls back and is reported. The pane is repainted in both cases, so the display then shows
     * whatever colour the unit object holds.
     */
    private void jMenuItemPasteUnitColourActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItemPasteUnitColourActionPerformed
        if (copiedColour == null) {
            return;
        }
        JScrollPaneChart scrollPane = (JScrollPaneChart) jTabbedPaneChart.getSelectedComponent();
        if (scrollPane == null) {
            return;
        }
        Object o = scrollPane.getObject(popupPoint);
        if (o != null && o instanceof IGDUnit) {
            IGDUnit unit = (IGDUnit) o;
            try {
                unit.setColour(copiedColour);
                sbdb.commit();
            } catch (SQLException sql) {
                sbdb.doRollback();
                FrameRensaza.showStackError("SQL Error", sql, sbdb);
            }
            scrollPane.repaint();
        }
    }//GEN-LAST:event_jMenuItemPasteUnitColourActionPerformed

    /**
     * Only a tab whose block has a block template gets a template here; tabs with a chart template
     * reach the first assert. The main window is found through the parent frame, which must be a
     * FrameTaxaDB or a FrameInterpretations; for any other parent nothing happens.
     */
    private void jButtonEditChartActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonEditChartActionPerformed
        BlockTemplate template = null;
        if (getChart().getTemplate() != null) {
            assert (false);
        } else if (getChart().getBlockSingle() != null) {
            template = getChart().getBlockSingle().getTemplate();
        }
        if (template != null) {
            FrameRensaza parentParent = null;
            if (parent instanceof FrameTaxaDB) {
                parentParent = ((FrameTaxaDB) parent).getParent();
            } else if (parent instanceof FrameInterpretations) {
                parentParent = ((FrameInterpretations) parent).getParent();
            }
            if (parentParent != null) {
                parentParent.openCharts(template);
            }
        } else {
            assert (false);
        }
    }//GEN-LAST:event_jButtonEditChartActionPerformed

    /**
     * Turns the untemplated tab into a new SCHEME block template. The user names it in a dialog
     * restricted to the global project, and the block's current panel occurrences are written to
     * it and committed. The untemplated tab is then force-closed and the chart reopened from the
     * template with storeDB true, so a CHTPREF_SCH row is stored for it.
     */
    private void jButtonSaveStandardAsTemplateActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonSaveStandardAsTemplateActionPerformed
        Chart chart = getChart();
        // Returns at once for any tab that already has a template, so this only acts on
        // untemplated tabs.
        if (chart.getTemplate() != null || chart.getBlockSingle().getTemplate() != null) {
            return;
        }
        DialogChartDesc dialog = new DialogChartDesc(parent, "Template : Add : " + BlockType.SCHEME,
                "New " + BlockType.SCHEME, null, true, false);
        try {
            dialog.restrictProjectToGlobal();
        } catch (SQLException ex) {
            FrameRensaza.showStackError("Error loading projects", ex, sbdb);
            return;
        }
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
        if (!dialog.isOK()) {
            return;
        }
        try {
            BlockTemplate template = TemplateFactory.newBlockTemplate(chartManager, BlockType.SCHEME, dialog.name, dialog.comments, dialog.projID);
            chartManager.addBlockTemplate(template);
            ChartBlock block = (ChartBlock) chart.getBlockSingle();
            List<PanelOcc> panelOccs = new ArrayList<>();
            for (SBPanel panel : block.getPanels()) {
                panelOccs.add(panel.getPanelOcc());
            }
            // The panel list is written to the template before the commit and before observers are
            // told, so listeners see the finished template.
            template.updatePanels(sbdb, BlockTemplate.createPanelOccUpdates(panelOccs));
            sbdb.commit();
            template.notifyObservers();

            // Forced, so there is no confirmation; because this block has no template, closeTab
            // deletes no stored row.
            closeTab((JScrollPaneChart)jTabbedPaneChart.getSelectedComponent(), true);
            // A block with no well passes well id 0. The block properties and caption are carried
            // over, so the reopened tab keeps the untemplated chart's settings.
            ChartTemplate.BlockOcc occ = new ChartTemplate.BlockOcc(template.getID(), block.getWell() != null ? block.getWell().getWellID() : 0, block.getWellListID(), block.getInterpID(), block.getProperties(), block.getCaption());
            addBlockTemplateTab(template, occ, chart.getProperties().getProperties(), true, null, null, 0);

        } catch (InvalidFieldException ife) {
            JOptionPane.showMessageDialog(this, ife.getMessage(), this.getTitle(), JOptionPane.ERROR_MESSAGE);
        } catch (SBPermissionException | SQLException | SBException sql) {
            FrameRensaza.showStackError("Error", sql, sbdb);
        } catch (RuntimeException re){
            StackError.showStackError("", re);
        }
    }//GEN-LAST:event_jButtonSaveStandardAsTemplateActionPerformed

    /**
     * Leaving interactive mode reloads data into every tab, not just the selected one. A failure
     * in one tab is reported with that tab's title, and the loop goes on with the rest.
     */
    private void jToggleButtonInteractiveItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_jToggleButtonInteractiveItemStateChanged
        if(evt.getStateChange()==ItemEvent.DESELECTED){
            assert(jToggleButtonInteractive.isSelected()==false);
            System.out.println("Not selected");
            //Need to make sure all data up to date
            for(int i=0; i < jTabbedPaneChart.getTabCount(); i++){
                JScrollPaneChart sPane = (JScrollPaneChart)jTabbedPaneChart.getComponentAt(i);
                try{
                    sPane.getChart().setData();
                    sPane.repaint();
                }
                catch(SQLException | SBException | IOException e){
                    FrameRensaza.showStackError("Error setting data for " + jTabbedPaneChart.getTitleAt(i), e, sbdb);
                }
            }
        }
    }//GEN-LAST:event_jToggleButtonInteractiveItemStateChanged

    /**
     * Opens a tab only when exactly one item is selected and that item is a BlockTemplate; any
     * other selection, or a cancel, does nothing. The new tab is stored in the database.
     */
    void openTemplate() {
        DialogChartTemplates dialog = new DialogChartTemplates(parent, true, sbdb,
                chartManager, BlockType.SCHEME, null, null);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
        if (dialog.selection != null && dialog.selection.size() == 1) {
            if (dialog.selection.get(0) instanceof BlockTemplate) {
                BlockTemplate templ = (BlockTemplate) dialog.selection.get(0);
                addBlockTemplateTab(templ, null, null, true, null, null, 0);
            }
        }
    }

    /**
     * If a tab already shows this template (compared as the same object), that tab is selected and
     * the method returns without creating a chart or writing a row. Otherwise the chart is built
     * from the template, the stored settings and occ, filled with data and added as the selected
     * tab. storeDB is false when createLoadedInstance rebuilds tabs from rows that already exist.
     */
    void addBlockTemplateTab(BlockTemplate templ, ChartTemplate.BlockOcc occ, String chartProp, boolean storeDB, String header, String key, int schID) {
        //Check it isn't already open
        for (java.awt.Component c : jTabbedPaneChart.getComponents()) {
            if (c instanceof JScrollPaneChart) {
                Chart chart = ((JScrollPaneChart) c).getChart();
                if (chart.getBlockSingle() != null && chart.getBlockSingle().getTemplate() == templ) {
                    jTabbedPaneChart.setSelectedComponent(c);
                    return;
                }
            }
        }
        try {
            Chart chart = ChartFactory.createChart(templ, chartManager, sbdb, chartProp, header, key, schID, occ);
            // Data is loaded before the chart is wrapped, so the first refreshView already lays
            // out real content.
            chart.setData();
            JScrollPaneChart scrollPane = new JScrollPaneChart(new InteractiveChartJPanelScheme(chart, this));
            scrollPane.setBorder(null);
            scrollPane.refreshView();
            scrollPane.registerDragRecognizer(this);
            this.jTabbedPaneChart.addTab(templ.toString(), scrollPane);

            int index = jTabbedPaneChart.indexOfComponent(scrollPane);
            // Puts the custom title with its close button in place of the plain text title that
            // addTab created.
            jTabbedPaneChart.setTabComponentAt(index, new TabTitle(templ.toString()));
            jTabbedPaneChart.setSelectedComponent(scrollPane);
            if (storeDB) {
                // A background scheme ID of 0 or less is stored as NULL, as are absent well, well
                // list and interpretation IDs; the other settings are stored as quoted strings.
                ChartBlock block = (ChartBlock) chart.getBlockSingle();
                // For example, a block with well list 7, no interpretation and bgSchID 0 is stored
                // with well_id NULL, wellist_id 7, interp_id NULL and sch_id NULL.
                String sql = "INSERT INTO " + sbdb.DBTableName("CHTPREF_SCH") + "(block_id,user_id,location,well_id,wellist_id,interp_id,b_prop,c_prop,header,cht_key,sch_id) VALUES (" + templ.getID() + "," + sbdb.getUserID() + "," + SB.DBString(LOC_FIELD) + "," + (block.getWellList() == null && block.getWell() != null ? block.getWell().getWellID() : "NULL") + "," + (block.getWellList() != null ? block.getWellListID() : "NULL") + "," + (block.getInterpID() > 0 ? block.getInterpID() : "NULL") + "," + SB.DBString(block.getProperties()) + "," + SB.DBString(chart.getProperties().getProperties()) + "," + SB.DBString(chart.getProperties().getHeader()) + "," + SB.DBString(chart.getProperties().getKey()) + "," + (chart.getProperties().bgSchID > 0 ? chart.getProperties().bgSchID : "NULL") + ")";
                // The tab is already open at this point, so a failed insert is reported but the
                // tab stays without a stored row.
                try (Statement stmt = sbdb.getDatabase().createStatement()) {
                    stmt.executeUpdate(sbdb.modQuery(sql));
                    sbdb.commit();
                }
            }
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
        } catch (SBException | IOException sbe) {
            StackError.showStackError("Error", sbe);
        }
    }

    /**
     * Only a chart without a chart template passes its block to the dialog; otherwise block stays
     * null and nothing follows after OK. After OK, only a block with a block template gets its
     * data reloaded, its view refreshed and its CHTPREF_SCH row updated; an untemplated tab gets
     * none of these here.
     */
    @Override
    public void chartProperties() {
        Chart chart = getChart();
        if (chart == null) {
            return;
        }
        try {
            ChartBlock block = null;
            if (chart.getTemplate() == null) {
                block = (ChartBlock) chart.getBlockSingle();
            }
            DialogChartProperties dialog = new DialogChartProperties(parent, true, chart.getProperties(),
                    sbdb, block, true, true, true, false);
            dialog.setLocationRelativeTo(parent);
            dialog.setVisible(true);
            if (dialog.isOK()) {
                if (block != null) {
                    if (block.getTemplate() != null) {
                        try {
                            chart.setData();
                            ((JScrollPaneChart) jTabbedPaneChart.getSelectedComponent()).refreshView();
                            // Uses the same NULL rules as the insert in addBlockTemplateTab and
                            // targets the row by block id, user and location.
                            String sql = "UPDATE " + sbdb.DBTableName("CHTPREF_SCH") + " set well_id=" + (block.getWellList() == null && block.getWell() != null ? block.getWell().getWellID() : "NULL") + ",wellist_id=" + (block.getWellList() != null ? block.getWellListID() : "NULL") + ",interp_id=" + (block.getInterpID() > 0 ? block.getInterpID() : "NULL") + ",b_prop=" + SB.DBString(block.getProperties()) + ",c_prop=" + SB.DBString(chart.getProperties().getProperties()) + ",header=" + SB.DBString(chart.getProperties().getHeader()) + ",cht_key=" + SB.DBString(chart.getProperties().getKey()) + ",sch_id=" + (chart.getProperties().bgSchID > 0 ? chart.getProperties().bgSchID : "NULL") + " WHERE block_id=" + block.getTemplate().getID() + " AND user_id=" + sbdb.getUserID() + " AND location=" + SB.DBString(LOC_FIELD);
                            try (Statement stmt = sbdb.getDatabase().createStatement()) {
                                stmt.executeUpdate(sbdb.modQuery(sql));
                                sbdb.commit();
                            }
                        } catch (SQLException sql) {
                            FrameRensaza.showStackError("SQL Error", sql, sbdb);
                        } catch (SBException | IOException sbe) {
                            StackError.showStackError("Error", sbe);
                        }
                    }
                }
            }
        } catch (RuntimeException re) {
            StackError.showStackError("", re);
        }
    }

    /**
     * Adds scheme panels to the single untemplated tab, creating it at index 0 if none exists.
     * Panels already plotted are taken out of the caller's list with a warning, and the method
     * returns if none are left. When the existing age range does not cover the request, the user
     * is asked whether to replace it. For example, an existing 10–50 with a request of 5–60
     * prompts, because 10 > 5, and Yes sets 5–60.
     */
    void addStandardSchemePanels(List<PanelTemplate> panels, float minAge, float maxAge) {
        //See if there's a standard (untemplated) chart to add them too
        Chart sChart = null;
        for (java.awt.Component c : jTabbedPaneChart.getComponents()) {
            if (c instanceof JScrollPaneChart) {
                Chart chart = ((JScrollPaneChart) c).getChart();
                if (chart.getBlockSingle() != null && chart.getBlockSingle().getTemplate() == null) {
                    sChart = chart;
                    break;
                }
            }
        }
        if (sChart == null) {
            SchemeBlock block = new SchemeBlock(sbdb);
            // A new block takes exactly the requested ages and a scale from
            // SchemeBlock.calcIdealScale for that range.
            block.getProp().setLimits(minAge, maxAge);
            block.getProp().setScale(SchemeBlock.calcIdealScale(minAge, maxAge));

            //Spacing
            sChart = new Chart();
            sChart.getProperties().margin = 5;        //Ensure vertical panels do not go right to edge
            sChart.getProperties().setPanelHeaderHeight(75);  //Default is a bit high
            sChart.getProperties().setPanelCaptionHeight(9);  //Default is a bit high
            sChart.getProperties().plotBlockCaptions = false;

            
            sChart.addBlock(block);
            JScrollPaneChart scrollPane = new JScrollPaneChart(new InteractiveChartJPanelScheme(sChart, this));
            scrollPane.setBorder(null);
            scrollPane.refreshView();
            scrollPane.registerDragRecognizer(this);
            // Inserted at index 0 so the untemplated tab comes before the template tabs.
            jTabbedPaneChart.insertTab("Untemplated", null, scrollPane, null, 0);
            int index = jTabbedPaneChart.indexOfComponent(scrollPane);
            jTabbedPaneChart.setTabComponentAt(index, new TabTitle("Untemplated"));
            jTabbedPaneChart.setSelectedComponent(scrollPane);
        } else {
            //Check that some of the panels are not already present
            ChartBlock block = (ChartBlock) sChart.getBlockSingle();
            // The ListIterator lets matching entries be removed from panels while walking it; this
            // changes the list the caller passed in.
            ListIterator<PanelTemplate> lit = panels.listIterator();
            while (lit.hasNext()) {
                PanelTemplate templ = lit.next();
                for (SBPanel p : block.getPanels()) {
                    // Matches on panel template id; getTemplateID() is unboxed, so a panel with a
                    // null id would throw here.
                    if (p.getTemplateID().intValue() == templ.getID()) {
                        JOptionPane.showMessageDialog(this, "\'" + templ.getName() + "\' is already plotted.", this.getTitle(), JOptionPane.WARNING_MESSAGE);
                        lit.remove();
                        break;
                    }
                }
            }
            if (panels.isEmpty()) {
                return;
            }
            if (block.getProp().getMin() > minAge || block.getProp().getMax() < maxAge) {
                int opt = JOptionPane.showConfirmDialog(this, "Expand age range to " + minAge + " - " + maxAge + " Ma?", "Plot Schemes", JOptionPane.YES_NO_OPTION);
                if (opt == JOptionPane.YES_OPTION) {
                    block.getProp().setLimits(minAge, maxAge);
                }
            }
        }
        try {
            ChartBlock block = (ChartBlock) sChart.getBlockSingle();
            for (PanelTemplate templ : panels) {
                block.addPanel((SBPanel)PanelFactory.createPanel(block,templ,null));
            }
            // Data is reloaded after all panels are added, so one setData call covers the whole
            // batch.
            sChart.setData();
            // Refreshes the selected tab. In the new-tab branch that is the tab just created; in
            // the other branch the selection is left as it was.
            JScrollPaneChart scrollPane = (JScrollPaneChart) jTabbedPaneChart.getSelectedComponent();
            scrollPane.refreshView();
        } catch (SQLException | SBException | IOException e) {
            FrameRensaza.showStackError("Error", e, sbdb);
        }
    }

    /**
     * Ignores drags with Alt held and drags with no tab open. A drag starts only from a PanelRange
     * event range whose event has a taxon. A move gesture uses the copy-drop cursor; otherwise the
     * cursor is null, which lets the drag source pick its default.
     */
    @Override
    public void dragGestureRecognized(DragGestureEvent dge) {
        Cursor cursor = null;
        if (dge.getDragAction() == DnDConstants.ACTION_MOVE) {
            cursor = DragSource.DefaultCopyDrop;
        }
        JScrollPaneChart sPane = (JScrollPaneChart) jTabbedPaneChart.getSelectedComponent();
        if (sPane == null || dge.getTriggerEvent().isAltDown()) {
            return;
        }
        ChartPanel panel = sPane.getSelectedPanel(dge.getDragOrigin());
        if (panel != null && panel instanceof PanelRange) {
            Object o = sPane.getObject(dge);
            if (o instanceof PanelRange.EventRange) {
                PanelRange.EventRange er = (PanelRange.EventRange) o;
                if (er.event.getTaxon() != null) {
                    // Set just before startDrag so the transfer handler's createTransferable can
                    // read the taxon through getTxDragOrigin during that call.
                    txDragOrigin = er.event.getTaxon();
                    TaxonTransferHandler h = (TaxonTransferHandler) getTransferHandler();
                    dge.startDrag(cursor, h.createTransferable(this));
                }
            }
        }
        txDragOrigin = null;
    }

    /**
     * Removes only the first tab whose chart template has the given id, by calling remove
     * directly. Because closeTab is bypassed, no stored row is deleted and lastTabClosedAction
     * does not run, even if this was the last tab.
     */
    @Override
    public void chartWillBeDeleted(int chartTemplateID) {
        for (int i = 0; i < jTabbedPaneChart.getTabCount(); i++) {
            JScrollPaneChart pane = (JScrollPaneChart) jTabbedPaneChart.getComponentAt(i);
            if (pane.getChart().getTemplate() != null) {
                if (pane.getChart().getTemplate().getID() == chartTemplateID) {
                    jTabbedPaneChart.remove(pane);
                    break;
                }
            }
        }
    }

    @Override
    public void templateAdded(TemplateDescr template) {
        //not for the moment
    }

    @Override
    public void templateDescrUpdated(TemplateDescr template) {
    }

    /**
     * Loops start at 0, so the untemplated tab inserted at index 0 is also checked.
     */
    @Override
    public void wellWillBeDeleted(int wellID) {
        for (int i = 0; i < jTabbedPaneChart.getTabCount(); i++) {
            JScrollPaneChart sPane = (JScrollPaneChart) jTabbedPaneChart.getComponentAt(i);
            // Tabs with a chart template are skipped; only charts without one are told about the
            // deleted well.
            if (sPane.getChart().getTemplate() == null) {
                sPane.getChart().wellDeleted(wellID);
            }
        }
    }

    @Override
    public void wellWillbeRemovedFromProject(int wellID, int projID) {
    }

    /**
     * The check is for tabs with no chart template; untemplated tabs, having no block template,
     * are skipped. A matching tab is force-closed, which also deletes its saved row.
     */
    @Override
    public void blockWillBeDeleted(int blockTemplateID, boolean fromRefresh) {
        //This only applies to untemplated charts
        for (int i = 0; i < jTabbedPaneChart.getTabCount(); i++) {
            JScrollPaneChart sPane = (JScrollPaneChart) jTabbedPaneChart.getComponentAt(i);

            if (sPane.getChart().getTemplate() == null) {
                if (sPane.getChart().getBlockSingle().getTemplate() != null && sPane.getChart().getBlockSingle().getTemplate().getID() == blockTemplateID) {
                    closeTab(sPane, true);
                    // Stops after the first match, so at most one tab is closed per call.
                    break;
                }
            }
        }
    }

    @Override
    public void corrTemplateWillBeDeleted(int corrID) {
        //Not done for the moment
    }

    @Override
    public void templateWellBlockRemovedFromChart(int chartTemplateID) {
    }

    /**
     * Acts only on the untemplated tab. Every panel in it made from the deleted panel template is
     * removed, and the tab is force-closed if that leaves it with no panels.
     */
    @Override
    public void panelTemplateWillBeDeleted(int panelTemplateID) {
        //If this is a standard (untemplated chart) - then need to manually remove this panel
        ChartBlock standardBlock = null;
        JScrollPaneChart sPane = null;
        for (java.awt.Component c : jTabbedPaneChart.getComponents()) {
            if (c instanceof JScrollPaneChart) {
                Chart chart = ((JScrollPaneChart) c).getChart();
                if (chart.getBlockSingle() != null && chart.getBlockSingle().getTemplate() == null) {
                    standardBlock = (ChartBlock) chart.getBlockSingle();
                    sPane = (JScrollPaneChart) c;
                    break;
                }
            }
        }
        if (standardBlock == null) {
            return; //This chart is not present
        }
        //There could be panels loaded from different chart templates that use this panel template so go through all of them
        //since we can't go through from this side such as to know which instances of the panel should be removed

        ArrayList<SBPanel> panelsToRemove = new ArrayList<>();
        // Matching panels are collected first and removed in a second loop, so the block's panel
        // list is not changed while it is being iterated.
        for (SBPanel p : standardBlock.getPanels()) {
            if (p.getTemplateID().intValue() == panelTemplateID) {
                panelsToRemove.add(p);
            }
        }
        for (SBPanel p : panelsToRemove) {
            standardBlock.removePanel(p);
        }
        if (standardBlock.getPanels().isEmpty()) {
            closeTab(sPane, true);
        }

    }

    /**
     * Tab header made of a label on the left and an icon-only close button on the right,
     * transparent so the tab's own background shows through.
     */
    private class TabTitle extends JPanel {

        final JLabel label;

        TabTitle(String labelText) {
            super(new BorderLayout(5, 0));
            setOpaque(false);
            label = new JLabel(labelText);
            this.add(label, BorderLayout.WEST);
            Icon closeTabIcon = IconFactory.getIcon("closeTab");
            JButton closeButton = new JButton(closeTabIcon);
            closeButton.setRolloverIcon(IconFactory.getIcon("closeTabRollover"));
            closeButton.setRolloverEnabled(true);
            closeButton.setFocusable(false);
            closeButton.setBorderPainted(false);
            closeButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    // The tab index is looked up when the button is clicked, not when it is built,
                    // so it stays correct after other tabs are inserted or removed. closeTab is
                    // called unforced, so templated tabs ask for confirmation.
                    int index = jTabbedPaneChart.indexOfTabComponent(TabTitle.this);
                    closeTab((JScrollPaneChart) jTabbedPaneChart.getComponentAt(index), false);
                }
            });
            // Sized to the icon so the button adds nothing to the tab's height.
            closeButton.setPreferredSize(new Dimension(closeTabIcon.getIconWidth(), closeTabIcon.getIconHeight()));
            closeButton.setContentAreaFilled(false);
            this.add(closeButton, BorderLayout.EAST);
        }

        void updateLabel(String newLabel) {
            label.setText(newLabel);
        }
    }

    /**
     * Rebuilds a frame from this user's stored rows for the given location; the location is
     * matched upper-cased. The frame is created on the first row, so the method returns null when
     * there are no rows, and also after a reported SQL error. Rows whose block template is no
     * longer known are skipped, but they still cause the frame to be created.
     */
    static InternalFrameChart createLoadedInstance(String prefString, JFrame parent, SBdb sbdb, ChartManager chartManager,
            String title, Action lastTabClosedAction) {
        String sql = "SELECT block_id,well_id,wellist_id,interp_id,b_prop,c_prop,header,cht_key,sch_id FROM "
                + sbdb.DBTableName("CHTPREF_SCH")
                + " WHERE user_id=" + sbdb.getUserID() + " AND location=" + SB.DBString(prefString.toUpperCase());
        try {
            try (Statement stmt = sbdb.getDatabase().createStatement()) {
                // The ResultSet is not closed on its own; under JDBC, closing the Statement at the
                // end of the try block closes it too.
                ResultSet rs = stmt.executeQuery(sbdb.modQuery(sql));
                InternalFrameChart frame = null;
                while (rs.next()) {
                    if (frame == null) {
                        frame = new InternalFrameChart(parent, sbdb, chartManager, title, lastTabClosedAction,prefString);
                    }
                    BlockTemplate templ = chartManager.getBlockTemplate(rs.getInt("block_id"));
                    // Under JDBC, getInt returns 0 for SQL NULL, so NULL well, well list,
                    // interpretation and scheme ids come back as 0. For example, a row stored with
                    // sch_id NULL gives schID 0.
                    int wellID = rs.getInt("well_id");
                    int wellListID = rs.getInt("wellist_id");
                    int interpID = rs.getInt("interp_id");

                    String bProp = rs.getString("b_prop");
                    String cProp = rs.getString("c_prop");
                    String header = rs.getString("header");
                    String key = rs.getString("cht_key");
                    int schID = rs.getInt("sch_id");
                    if (templ != null) {
                        ChartTemplate.BlockOcc occ = new ChartTemplate.BlockOcc(templ.getID(), wellID, wellListID, interpID, bProp, null);
                        // storeDB is false because the row being read is already stored; inserting
                        // again would duplicate it.
                        frame.addBlockTemplateTab(templ, occ, cProp, false, header, key, schID);
                    }
                }
                return frame;
            }
        } catch (SQLException sqle) {
            SbugsExceptionHandler.showStackError("Error loading saved chart tabs", sqle, parent);
            return null;
        }
    }

    /**
     * True while at least one tab, templated or not, is open.
     */
    boolean hasCharts() {
        return jTabbedPaneChart.getTabCount() > 0;
    }

}
