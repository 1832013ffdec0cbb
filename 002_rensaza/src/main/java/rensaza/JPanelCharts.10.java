package rensaza;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import jsbchart.block.BlockType;
import jsbchart.core.BlockTemplate;
import jsbchart.core.BlockTemplateChild;
import jsbchart.core.ChartContainer;
import jsbchart.core.ChartFactory;
import jsbchart.core.ChartTemplate;
import jsbchart.core.ChartTemplateBase;
import jsbchart.core.TemplateDescr;
import jsbchart.core.TemplatedBlockListener;
import jsbchart.panel.ChartPanel;
import jsbchart.panel.PanelTaxonGroup;
import jsbchart.panel.SBPanel;
import rensaza.uiutil.icon.IconFactory;
import rensaza.userconnect.SbugsExceptionHandler;
import model3.SBdb;

import net.java.balloontip.BalloonTip;
import net.java.balloontip.positioners.BalloonTipPositioner;
import net.java.balloontip.positioners.LeftBelowPositioner;
import util.SBException;

public class JPanelCharts extends javax.swing.JPanel
        implements ChartActions, ChartContainer, TemplatedBlockListener,
        DragGestureListener {

    final FrameSamples parent;
    final JPanelWell parentPanel;
    final SBdb sbdb;

    public void templateDescrUpdated(TemplateDescr template) {
        if (template instanceof ChartTemplateBase) {
            // Loops start at 1, so the tab at index 0 is never retitled; the jScrollPaneAHD check
            // below still guards the case where it sits at another index.
            for (int i = 1; i < jTabbedPaneChart.getTabCount(); i++) {
                JScrollPaneChart comp = (JScrollPaneChart) jTabbedPaneChart.getComponentAt(i);
                if (comp != jScrollPaneAHD) {
                    // A block template matches a chart built from a single block, while a chart
                    // template matches the chart's own template; the first match is retitled and
                    // the loop stops, so only one tab per template changes.
                    if ((template instanceof BlockTemplate
                            && comp.getChart().getBlockSingle().getTemplate() == template)
                            || (template instanceof ChartTemplate
                            && comp.getChart().getTemplate() == template)) {
                        jTabbedPaneChart.setTitleAt(i, template.toString());
                        return;
                    }
                }
            }
        }
    }

    public void templateAdded(TemplateDescr template) {
        // Only child block templates, those with a parent ID, can replace a block in an open
        // chart; the cast to BlockTemplateChild relies on a non-null parent ID.
        if (template instanceof BlockTemplate && ((BlockTemplate) template).getParentID() != null) {
            BlockTemplateChild child = (BlockTemplateChild) template;
            // Children created for another well are ignored, since this panel shows the well held
            // by the parent frame.
            if (child.getWellID() == parent.getWellPanel().getWell().getWellID()) {
                for (int i = 1; i < jTabbedPaneChart.getTabCount(); i++) {
                    JScrollPaneChart comp = (JScrollPaneChart) jTabbedPaneChart.getComponentAt(i);
                    try {
                        // Every chart tab except index 0 is offered the replacement; the tab title
                        // changes only when replaceBlock reports that a block was swapped.
                        if (ChartFactory.replaceBlock(comp.getChart(),
                                parent.getParent().getChartManager().getBlockTemplate(child.getParentID()), 
                                child.getWellID(), sbdb)) {
                            ((TabTitle) jTabbedPaneChart.getTabComponentAt(i)).setTitle(child);
                        }
                    } catch (SQLException | SBException | IOException sql) {
                        // A failure on one tab is shown to the user and the loop goes on with the
                        // remaining tabs.
                        SbugsExceptionHandler.showStackError(sql);
                    }
                }
            }
        }
    }
    public void corrTemplateWillBeDeleted(int corrID) {
    }

    /**
     * Matching tabs are gathered first and closed afterwards, because closing a tab inside the
     * loop would shift the indices still being walked.
     */
    public void wellWillbeRemovedFromProject(int wellID, int projID) {
        if (parentPanel.getWell().getWellID() == wellID) {
            //Close any charts for this project
            List<JScrollPaneChart> toClose = new LinkedList<>();
            for (int i = 0; i < jTabbedPaneChart.getTabCount(); i++) {
                if (jTabbedPaneChart.getComponentAt(i) != jScrollPaneAHD) {
                    JScrollPaneChart sPane = (JScrollPaneChart) jTabbedPaneChart.getComponentAt(i);
                    // A chart with no template of its own is a single-block chart, so its project
                    // is read from that block's template.
                    if (sPane.getChart().getTemplate() == null) {
                        if (sPane.getChart().getBlockSingle().getTemplate().getProjID() == projID) {
                            toClose.add(sPane);
                        }
                    } else if (sPane.getChart().getTemplate().getProjID() == projID) {
                        toClose.add(sPane);
                    }
                }
            }
            for (JScrollPaneChart tab : toClose) {
                // The second argument is true here, as in the other calls made by code rather than
                // by the close button.
                closeTab(tab, true);
            }
        }
    }

    /**
     * Closes the open tab showing the given template.
     */
    void removeTab(ChartTemplateBase templ) {
        // Index 0 is skipped; only the first tab showing the template is closed.
        for (int i = 1; i < jTabbedPaneChart.getTabCount(); i++) {
            JScrollPaneChart sPane = (JScrollPaneChart) jTabbedPaneChart.getComponentAt(i);
            // A block template matches only charts without their own chart template, so a chart
            // template that contains this block is left open.
            if (templ instanceof BlockTemplate
                    && sPane.getChart().getTemplate() == null
                    && sPane.getChart().getBlockSingle().getTemplate() == templ) {
                closeTab(sPane, true);
                return;
            } else if (templ instanceof ChartTemplate
                    && sPane.getChart().getTemplate() == templ) {
                closeTab(sPane, true);
                return;
            }
        }
    }
    public void dragGestureRecognized(DragGestureEvent dge) {
        Cursor cursor = null;
        // A move gesture is shown with the copy-drop cursor; any other action passes a null cursor
        // to startDrag.
        if (dge.getDragAction() == DnDConstants.ACTION_MOVE) {
            cursor = DragSource.DefaultCopyDrop;
        }

        JScrollPaneChart sPane = (JScrollPaneChart) jTabbedPaneChart.getSelectedComponent();
        //ALT key will mean no drag
        if (sPane == null || dge.getTriggerEvent().isAltDown()) {
            return;
        } else {
            ChartPanel panel = sPane.getSelectedPanel(dge.getDragOrigin());
            // Only taxon group panels supply a transferable object; other panels do nothing.
            if (panel != null
                    && panel instanceof PanelTaxonGroup) {

                Object transferable = ((PanelTaxonGroup) panel).getTransferableObject(
                        sPane.getObject(dge));
                if (transferable != null) {
                    // The transfer handler reads the dragged object back through getTxDragOrigin
                    // while createTransferable runs, so it must be set before that call.
                    txDragOrigin = transferable;
                    TaxonTransferHandler h = (TaxonTransferHandler) getTransferHandler();
                    dge.startDrag(cursor, h.createTransferable(this));
                }
            }
            // The field is cleared once the transferable has been built, so a later gesture never
            // sees a stale object.
            txDragOrigin = null;
            return;
        }
    }
    /**
     * Non-null only while a drag's transferable is being built in dragGestureRecognized.
     */
    private Object txDragOrigin;

    public Object getTxDragOrigin() {
        return txDragOrigin;
    }

    private JButton jButtonBlockProperties;
    private JButton jButtonChartProperties;

    private JButton jButtonChartZoomIn;
    private JButton jButtonEditChartTemplate;
    private JButton jButtonOpenChart;
    private JButton jButtonTemplateToAHD;
    private JPopupMenu jPopupMenuAHD;
    private JScrollPaneChart jScrollPaneAHD;
    private JTabbedPane jTabbedPaneChart;

    /**
     * Tab header holding the template label and a close button; it registers itself as a listener
     * on the template so the label follows later changes.
     */
    private class TabTitle extends JPanel implements TemplateDescr.Listener {

        private static final int LABEL_WIDTH = 150;
        private static final int LABEL_HEIGHT = 17;

        final JLabel label;
        private boolean saved = true;

        TabTitle(TemplateDescr templ) {
            setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
            setOpaque(false);
            label = new JLabel();
            setTitle(templ);
            label.setHorizontalTextPosition(SwingConstants.RIGHT);
            label.setAlignmentX(LEFT_ALIGNMENT);
            add(label);

            Icon closeTabIcon = IconFactory.getPrefIcon("closeTab");
            JButton closeButton = new JButton(closeTabIcon);
            closeButton.setRolloverIcon(IconFactory.getPrefIcon("closeTabRollover"));
            closeButton.setRolloverEnabled(true);
            closeButton.setFocusable(false);
            closeButton.setBorderPainted(false);
            closeButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // The index is looked up at click time rather than stored, because tabs to the
                    // left may have been closed in the meantime.
                    int index = jTabbedPaneChart.indexOfTabComponent(TabTitle.this);
                    // Passing false marks this as a close requested from the tab's own button.
                    closeTab((JScrollPaneChart) jTabbedPaneChart.getComponentAt(index), false);
                }
            });
            closeButton.setPreferredSize(new Dimension(closeTabIcon.getIconWidth(), closeTabIcon.getIconHeight()));
            closeButton.setContentAreaFilled(false);
            add(Box.createHorizontalStrut(3));
            add(Box.createHorizontalGlue());
            add(closeButton);
            templ.addListener(this);
        }

        private void setTitle(TemplateDescr templ) {
            String title = templ.toParentString();

            // A template counts as overridden when its own text differs from its parent's; the tab
            // always shows the parent text and marks the difference with an icon.
            boolean isOverridden = !templ.toString().equals(templ.toParentString());

            if (isOverridden) {
                label.setIcon(IconFactory.getOverriddenIcon());
            } else {
                label.setIcon(null);
            }
            // Unsaved templates get a leading asterisk and a bold font.
            if (!saved) {
                title = "*" + title;
            }

            // The limit is cut for wide text: more than 5 capitals cost 2 characters and the
            // override icon costs 3, so an overridden title with 6 capitals keeps 35 characters
            // followed by "..".
            int maxLength = 40;
            int nUpper = 0;
            for (int i = 0; i < title.length(); i++) {
                if (Character.isUpperCase(title.charAt(i))) {
                    nUpper++;
                }
            }
            if (nUpper > 5) {
                maxLength -= 2;
            }
            if (isOverridden) {
                maxLength -= 3;
            }
            
            // On macOS the title is never shortened.
            if (!FrameRensaza.isMacPlatform() && title.length() > maxLength)
            {
                title = title.substring(0, maxLength) + "..";
            }
            label.setText(title);
            Font font = label.getFont().deriveFont(saved ? Font.PLAIN : Font.BOLD);
            label.setFont(font);
        }

        public void onTemplateDescriptionChanged(TemplateDescr templateDescr) {
            setTitle(templateDescr);
        }
    };

    /**
     * Static, so the hint tour runs at most once per application run, whichever panel starts it.
     */
    private static boolean hintSequenceStarted = false;
    
    void initHintSequence() {
        // The tour starts only while just the untemplated tab is open and the main frame has hints
        // turned on.
        if (!hintSequenceStarted
                && jTabbedPaneChart.getTabCount() <= 1
                && parent.parent.showHints()) {
            final HintSequence hintSequence = HintSequence.createHintSequence(parent.parent);

            class SimpleStep implements Runnable {

                private final String hintString;
                final JComponent attach;
                final BalloonTip.Orientation orientation;
                final BalloonTip.AttachLocation attachLocation;

                SimpleStep(final String hint, final JComponent attach, final BalloonTip.Orientation orientation,
                        final BalloonTip.AttachLocation attachLocation) {
                    hintString = hint;
                    this.attach = attach;
                    this.orientation = orientation;
                    this.attachLocation = attachLocation;
                }

                public void run() {
                    hintSequence.setHintText(hintString);
                    hintSequence.setHint(new BalloonTip(attach,
                            hintSequence.getHintComponent(),
                            HintSequence.chartHintStyle,
                            orientation, attachLocation, 0, 20, true));
                }
            }
            // Steps run in this order, and later steps depend on earlier ones: the tab opened in
            // the seventh step is the one the tenth step closes.
            Runnable[] steps = {new Runnable() {

                    public void run() {
                        hintSequence.setHintText("The Untemplated tab is always visible.");
                        hintSequence.setHint(new BalloonTip(jScrollPaneAHD,
                                hintSequence.getHintComponent(),
                                HintSequence.chartHintStyle,
                                BalloonTip.Orientation.RIGHT_BELOW, BalloonTip.AttachLocation.NORTHEAST, 0, 20, true));
                    }
                },
                new Runnable() {

                    public void run() {
                        hintSequence.setHintText("It is automatically created with one panel for every data type in this well.\n\nThe panels are based on the default panel template for their panel type.");
                        hintSequence.setHint(new BalloonTip(jScrollPaneAHD,
                                hintSequence.getHintComponent(),
                                HintSequence.chartHintStyle,
                                BalloonTip.Orientation.RIGHT_BELOW, BalloonTip.AttachLocation.NORTHEAST, 0, 20, true));
                    }
                },
                new SimpleStep("As well as the zoom buttons here, you can use these keyboard shortcuts:\n\n- CTRL and + or - zooms in and out (or hold CTRL and scroll the mouse wheel)"
                + "\n- CTRL and 1 zooms to 100%"
                + "\n- SHIFT and mousewheel scrolls horizontally",
                        jButtonChartZoomIn, BalloonTip.Orientation.RIGHT_BELOW, BalloonTip.AttachLocation.SOUTH),
            new SimpleStep("Click here to set the chart properties (including scale). You can also add more panels.",
                        jButtonChartProperties, BalloonTip.Orientation.RIGHT_BELOW, BalloonTip.AttachLocation.SOUTH),
            new Runnable() {

                    public void run() {
                        hintSequence.setHintText("Right-click on a panel to show the pop-up menu. Here you can change the panel properties or reorganise the panels.");

                        // When no panel is selected the first panel of the chart's single block is
                        // used; if that is also null the hint is hidden and the step ends.
                        SBPanel panel = (SBPanel) ((JScrollPaneChart) jTabbedPaneChart.getSelectedComponent()).getSelectedPanel();
                        if (panel == null) {
                            panel = (SBPanel) ((JScrollPaneChart) jTabbedPaneChart.getSelectedComponent()).getChart().getChartBlockSingle().getPanels().get(0);
                            if (panel == null) {
                                hintSequence.hideHint();
                                return;
                            }
                        }

                        final Point2D.Float selectedPanelOrigin = ((JScrollPaneChart) jTabbedPaneChart.getSelectedComponent()).getSelectedPanelOrigin();
                        // The origin is moved down by the caption height so the pop-up opens over
                        // the panel body rather than its caption.
                        selectedPanelOrigin.y += ((JScrollPaneChart) jTabbedPaneChart.getSelectedComponent()).getChart().getProperties().panelCaptionHeight;
                        final Point point = ((JScrollPaneChart) jTabbedPaneChart.getSelectedComponent()).getPosition(selectedPanelOrigin);
                        // A synthetic click 2 pixels inside the panel opens the same pop-up a real
                        // popup-trigger right-click would.
                        showPopup(new MouseEvent(jScrollPaneAHD, 1, new Date().getTime(),
                                0, point.x + 2, point.y + 2, 1, true));
                        // After the pop-up is shown its size is known; the anchor moves to its
                        // bottom centre so the balloon sits below the menu.
                        point.x += jPopupMenuAHD.getWidth() / 2;
                        point.y += jPopupMenuAHD.getHeight();

                        // Places the balloon below the pop-up menu
                        BalloonTipPositioner positioner = new LeftBelowPositioner(0, 10) {

                            @Override
                            protected void determineLocation(Rectangle attached) {
                                // Location is fixed at the computed point with the balloon flipped
                                // vertically, ignoring the positioner's usual placement rules.
                                flipX = false;
                                flipY = true;
                                hOffset = preferredHorizontalOffset;
                                x = attached.x + point.x;
                                y = attached.y + point.y;
                                if (offsetCorrection) {
                                    applyOffsetCorrection();
                                }
                            }
                        };
                        hintSequence.setHint(new BalloonTip(((JScrollPaneChart) jTabbedPaneChart.getSelectedComponent()),
                                hintSequence.getHintComponent(),
                                HintSequence.chartHintStyle,
                                positioner,
                                BalloonTip.getDefaultCloseButton()));

                    }
                },
                new SimpleStep("You can open chart tabs for your own well block templates.\n\nClick here to select a template (or press next).",
                        jButtonOpenChart, BalloonTip.Orientation.RIGHT_BELOW, BalloonTip.AttachLocation.SOUTH),

                new Runnable() {

                    public void run() {
                        // A template tab is opened only if none is open yet; the first well block
                        // template in the list is used, and a loading error ends the tour with a
                        // runtime exception.
                        if (jTabbedPaneChart.getTabCount() == 1) {
                            try {//add the first one
                                BlockTemplate template = (BlockTemplate) parent.parent.getChartManager().getBlocks(BlockType.WELL, null, true).get(0);
                                JScrollPaneChart sPane = addChartTemplateTab(template, getDefaultBlockProperties().getProperties(), null, null, null, 0, true, null);
                                jTabbedPaneChart.setSelectedComponent(sPane);
                            } catch (SQLException sql) {
                                throw new RuntimeException("Error loading template", sql);
                            }
                        }
                        hintSequence.setHintText("This template is now open in its own tab.\n\n"
                                + "The tab and all its properties are saved to the database, even if you close this well.\n\n"
                                + "You can open as many chart tabs as you like.");
                        hintSequence.setHint(new BalloonTip(
                                ((TabTitle) jTabbedPaneChart.getTabComponentAt(jTabbedPaneChart.getSelectedIndex())),
                                hintSequence.getHintComponent(),
                                HintSequence.chartHintStyle,
                                BalloonTip.Orientation.RIGHT_BELOW, BalloonTip.AttachLocation.WEST, 0, 20, true));
                    }
                },
            new SimpleStep("Click here to set the block properties. These are automatically saved.",
                        jButtonBlockProperties, BalloonTip.Orientation.RIGHT_BELOW, BalloonTip.AttachLocation.SOUTH),
            new SimpleStep("You can't edit the design of this block template here; press this button to jump "
                        + "to the charts module where you can edit it.",
                        jButtonEditChartTemplate, BalloonTip.Orientation.RIGHT_BELOW, BalloonTip.AttachLocation.SOUTH),
            new Runnable() {

                    public void run() {
                        // Closes the tab opened earlier in the tour so the tour ends on the
                        // untemplated tab.
                        closeTab((JScrollPaneChart) jTabbedPaneChart.getSelectedComponent(), true);
                        hintSequence.setHintText("All chart tabs are interactive.\n\n"
                                + "Generally you can double-click to edit data, or click and drag where you see the hand cursor.\n\n"
                                + "Use the undo button if you make a mistake!");
                        hintSequence.setHint(new BalloonTip(jScrollPaneAHD,
                                hintSequence.getHintComponent(),
                                HintSequence.chartHintStyle,
                                BalloonTip.Orientation.RIGHT_BELOW, BalloonTip.AttachLocation.NORTHEAST, 0, 20, true));
                    }
                },
            new SimpleStep("Click this button to set up the Untemplated Chart tab as a copy of an existing well block template.",
                        jButtonTemplateToAHD, BalloonTip.Orientation.RIGHT_BELOW, BalloonTip.AttachLocation.SOUTH),
            new JPanelChartsClosure76(this, hintSequence)
        };
            // The flag is set only after the sequence is handed over, so a failure while building
            // the steps leaves the tour able to start again.
            hintSequence.initSequence(steps);
            hintSequenceStarted = true;
        }
    }
}
