/*
 * Turns mouse input on a rendered chart into cursor feedback, rubber-band previews, undoable data
 * edits and edit dialogs. Hovering updates the cursor, the info label and a lithology guide line.
 * The first drag event records an origin in fields (a zone, pick or environment boundary sample, a
 * lithology boundary depth, a depth-age node or disconformity, or the vertical-section prediction
 * point), later drag events draw previews in rubber-band mode, and release turns the origin and
 * the pointer position into an edit, commits the database and clears the drag fields. Edits go to
 * the undo manager and the edit support, and double-clicks open a dialog for the object under the
 * pointer.
 */
package rensaza;

import com.stratadata.model3.well.analysis.Situation;
import com.stratadata.util.depth.DepthUnits;
import com.stratadata.util.depth.DepthUtils;
import com.stratadata.util.ui.SBDialog;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;
import javax.swing.undo.UndoableEditSupport;

import jsbchart.block.BlockProperties;
import jsbchart.block.BlockType;
import jsbchart.block.ChartBlock;
import jsbchart.block.ChartBlockBase;
import jsbchart.block.WellBlock;
import jsbchart.core.Chart;
import jsbchart.core.ChartTemplate;
import jsbchart.panel.ChartPanel;
import jsbchart.panel.PanelBiocoms;
import jsbchart.panel.PanelEnv;
import jsbchart.panel.PanelEvents;
import jsbchart.panel.PanelIntLith;
import jsbchart.panel.PanelSQPicks;
import jsbchart.panel.PanelSampleLithology;
import jsbchart.panel.PanelTaxon;
import jsbchart.panel.PanelTaxonGroup;
import jsbchart.panel.PanelWellDepthAge;
import jsbchart.panel.PanelWellVS;
import jsbchart.panel.PanelZoneBoundary;
import jsbchart.panel.PanelZones;
import jsbchart.panel.SBPanel;

import rensaza.chart.component.SbugsUndoManager;
import rensaza.uiutil.CursorFactory;
import rensaza.userconnect.SbugsExceptionHandler;

import model3.Biocom;
import model3.IGDIntervalEnv;
import model3.IGDIntervalZone;
import model3.Intcom;
import model3.Lastval;
import model3.Lithology;
import model3.SQPick;
import model3.Sample;
import model3.Taxon;
import model3.TaxonOcc;
import model3.WellEvent;
import model3.WellInterp;
import model3.wellinterp.InterpEdit;

import util.InvalidFieldException;
import util.SB;
import util.SBException;
import util.SBPermissionException;
import util.SbugsCompoundEdit;

/**
 * The purpose of this class is to deal with user interaction with the panels
 * within a chart.
 *
 */
public class InteractiveChartJPanel extends ChartJPanel {

    //this is the containing panel, which is not a parent in the UI sense!
    final JPanelCharts parent;
    //for moving zone boundaries
    private Sample ZoneBndOrigin = null;
    /**
     * Panel in which a zone, pick or environment drag began; while a drag is active, previews and
     * the release use it even when the pointer has moved over another panel.
     */
    private SBPanel dragPanelOrigin = null;
    //for disconformities and lithology
    private Double depthBndOrigin = null;
    /**
     * Chart y (mm) where drawing a new lithology interval began; the next drag event turns it into
     * a depth in lithBndOrigin and sets it back to null, so the fixed start line is drawn only
     * once.
     */
    private Float lithBndOriginDraw = null;
    /**
     * Rounded start depth of a new lithology interval; when it is non-null, release adds an
     * interval from here to the release depth rather than moving an existing boundary.
     */
    private Double lithBndOrigin = null;
    /**
     * Placed in depthBndOrigin when a lithology drag must do nothing (pointer inside an interval,
     * or no drawable lithology selected); being non-null stops later drag events from picking a
     * new origin, and release checks for it and makes no edit.
     */
    private static final Double LITH_BND_DRAG = 0d; //sentinel, compared by identity
    /**
     * Last rubber-band point drawn, kept so that the next event can draw the same figure again to
     * erase it; every drag kind shares it, and the vertical-section drag also treats null as "not
     * started".
     */
    private Point2D.Float lastDragPoint;
    /**
     * Chart position of the lithology guide line drawn while hovering, so the next mouse move can
     * erase it.
     */
    private Point2D.Float lastLithMouseLoc;
    /**
     * Depth label drawn at lastDragPoint during a lithology drag, drawn again at that point to
     * erase it.
     */
    private String lastDepthString = null;
    //for moving deviation survey nodes
    private Point2D.Float LOCorigin = null;	//nearest LOC before drag
    /**
     * Stored in panel coordinates, then replaced by chart mm positions before the first preview is
     * drawn.
     */
    private Point2D.Float disconfMinOrigin, disconfMaxOrigin;	//nearest two LOCs before drag
	//where to limit LOC drag
    private Point2D.Float dragBaseLOC, dragTopLOC;
    private static final Logger LOGGER = Logger.getLogger(InteractiveChartJPanel.class.getName());

    /**
     * Either the manager handed in or one made in init; postEdit adds each edit to it.
     */
    private UndoManager undoManager = null;
    private UndoableEditSupport undoSupport = null;

    /**
     * Hands the chart to the base panel, keeps the containing panel for status, popup, database
     * and palette access, and sets up undo handling and mouse listeners.
     */
    public InteractiveChartJPanel(Chart chart, JPanelCharts parent, UndoManager undoManager, UndoableEditSupport support) {
        super(chart);
        this.parent = parent;
        init(undoManager, support);
    }

    /**
     * A null manager or null support is replaced by a new one, so postEdit can use both without
     * null checks.
     */
    private void init(UndoManager undoManager, UndoableEditSupport support) {
        if (undoManager == null) {
            this.undoManager = new SbugsUndoManager();
        } else {
            this.undoManager = undoManager;
        }
        if (support == null) {
            this.undoSupport = new UndoableEditSupport();
        } else {
            this.undoSupport = support;
        }
        // The lithology drop handler sends its own edits to this panel's undo manager, so
        // drag-and-drop lithology changes undo together with mouse edits; this must come after
        // undoManager is assigned.
        LithologyTransferHandler lithologyTransferHandler = new LithologyTransferHandler();
        lithologyTransferHandler.undoSupport.addUndoableEditListener(this.undoManager);
        setTransferHandler(lithologyTransferHandler);
        // Move, drag, press/release and click are each sent to one private handler; the handlers
        // share state only through the fields above.
        addMouseMotionListener(new MouseMotionAdapter() {

            @Override
			public void mouseMoved(MouseEvent evt) {
                mMoved(evt);
            }
        });
        addMouseMotionListener(new MouseMotionAdapter() {

            @Override
			public void mouseDragged(MouseEvent evt) {
                mDragged(evt);
            }
        });
        addMouseListener(new MouseAdapter() {

            @Override
			public void mouseReleased(MouseEvent evt) {
                mReleased(evt);
            }

            @Override
			public void mousePressed(MouseEvent evt) {
                mPressed(evt);
            }
        });
        addMouseListener(new MouseAdapter() {

            @Override
			public void mouseClicked(MouseEvent evt) {
                mClicked(evt);
            }
        });
    }

    /**
     * A null edit means the action changed nothing, so nothing is recorded or repainted; otherwise
     * the edit goes to the undo manager and to the support's listeners, then the undo tooltips and
     * the chart are refreshed.
     */
    private void postEdit(UndoableEdit edit) {
        if (edit != null) {
            undoManager.addEdit(edit);
            undoSupport.postEdit(edit);
            parent.setUndoTooltips();
            this.repaint();
        }
    }

    @Override
    public UndoManager getUndoManager() {
        return this.undoManager;
    }

    @Override
    public UndoableEditSupport getUndoSupport() {
        return this.undoSupport;
    }

    /**
     * Set the chart version
     */
    void setVersion(int interpID) throws SQLException, SBException {
        // Without a template every chart block gets the interpretation; with a template only
        // occurrences that have no fixed well (well ID 0) and whose block type inherits the well
        // are changed.
        ArrayList<ChartBlock> blocks = new ArrayList<>();
        if (chart.getTemplate() == null) {
            for (ChartBlock block : chart.getChartBlocks()) {
                blocks.add(block);
            }
        } else {
            // i counts every template occurrence, matched or not, so it indexes chart.getBlocks()
            // at the same position as the occurrence being checked.
            int i = 0;
            for (ChartTemplate.BlockOcc occ : chart.getTemplate().getBlocks()) {
                if (occ.getWellID() == 0
						&& BlockType.inheritsWell(parent.parent.getParent().getChartManager().getBlockTemplate(occ.getBlockID()).getType())) {
                    blocks.add((ChartBlock) chart.getBlocks().get(i));
                }
                i++;
            }
        }
        for (ChartBlock block : blocks) {
            block.setInterpID(interpID);
        }
    }

    /**
     * Rubber-band selection owns the mouse, so hover feedback stops while a marquee exists.
     */
    private void mMoved(MouseEvent evt) {
        if (hasMarquee()) {
            return;
        }
        // Alt with neither Control nor Shift leaves the label, tooltip and guide line unchanged.
        if (evt.isAltDown() && !evt.isControlDown() && !evt.isShiftDown()) {
            return;
        }
        Point2D.Float mmPoint = getPoint(evt.getPoint());
        String text;
        //application dependent code here:
        if (parent.getInterp() == null) {
            parent.setJLabelInfoColour(Color.RED);
            text = "Warning: no version loaded";
        } else {
            ChartBlockBase block = chart.getBlock(mmPoint, hMode(), vMode());
            // Cursor changes apply only to non-well blocks or blocks of this panel's own well,
            // which matches the well check in mDragged.
            if (!(block instanceof WellBlock wellBlock)
					|| wellBlock.getWell() == parent.parentPanel.getWell()) {
                // While a zone or lithology drag is active, the cursor set when the drag began is
                // kept.
                if (this.ZoneBndOrigin == null && depthBndOrigin == null) {
                    String tooltip = getTooltip(evt);
                    // Boundaries and SQ picks get a hand cursor only in MD-scaled blocks, the only
                    // scale for which mDragged starts such drags.
                    if ((tooltip != null && tooltip.contains("Bnd: ")) || getObject(evt) instanceof SQPick) {
                        if (block != null && ((ChartBlock) block).getProp().getScaleType() == BlockProperties.ScaleType.MD) {
                            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                        }
                    } else {
                        Object o = getObject(evt);
                        if (o instanceof Point2D.Float) {
                            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                        } else {
                            setCursor(Cursor.getDefaultCursor());
                        }
                    }
                }
                // A depth-age node or disconformity under the pointer gives a hand cursor; this
                // runs after the boundary check, so over a depth-age panel its result wins.
                if (LOCorigin == null && disconfMinOrigin == null && disconfMaxOrigin == null) {
                    try {
                        Point2D.Float pInPanel = new Point2D.Float();
                        ChartPanel panel = chart.getPanel(mmPoint, hMode(), vMode(), pInPanel);
                        if (panel != null && panel instanceof PanelWellDepthAge wellPanel) {
                            if (wellPanel.interactive()
									&& wellPanel.getLOCorigin(pInPanel.x, pInPanel.y, zm.getZoom()) != null) {
                                setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                            } else if (wellPanel.interactive()
									&& wellPanel.getDisconfNeighbours(pInPanel.x, pInPanel.y) != null) {
                                setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                            } else {
                                setCursor(Cursor.getDefaultCursor());
                            }
                        }
                    } catch (RuntimeException re) {
                        re.printStackTrace();
                    }
                }
            }
            // The label and tooltip are set for every block, including blocks of other wells, that
            // had no cursor handling.
            text = getTooltip(evt);
        }
        parent.setJLabelInfoText(text);
        this.setToolTipText(text);
        //update lithology drawing
        if (parent.parent.getLithPalette() != null) {
            Lithology lith = parent.parent.getLithPalette().getSelectedLithology();
            if (lith != null && !lith.isQual()) {
                Point2D.Float pInPanel = new Point2D.Float();
                Point2D.Float panelOrigin = new Point2D.Float();
                ChartPanel panel = chart.getPanel(mmPoint, hMode(), vMode(), pInPanel, panelOrigin);
                // Runs when a previous line needs erasing or the pointer is over a lithology
                // panel, so leaving the panel erases the line without drawing a new one.
                if (lastLithMouseLoc != null || (panel != null && panel instanceof PanelIntLith)) {
                    Graphics g = getGraphics();
                    AffineTransform tf = setRubberBandMode(g);
                    //undraw last selected position if it exists
                    if (lastLithMouseLoc != null) {
                        g.setColor(Color.gray);
                        this.drawLine(g, new Point2D.Float(0, lastLithMouseLoc.y), new Point2D.Float(this.getMaximumSize().width, lastLithMouseLoc.y));
                        g.setColor(Color.black);
                        lastLithMouseLoc = null;
                    }
                    //draw selection line
                    if (panel != null && panel instanceof PanelIntLith) {
                        // Only the y of the stored point is used, to erase the line across the
                        // full width on the next move.
                        Point2D.Float target = new Point2D.Float(panelOrigin.x, mmPoint.y);
                        g.setColor(Color.gray);
                        this.drawLine(g, new Point2D.Float(0, mmPoint.y), new Point2D.Float(this.getMaximumSize().width, mmPoint.y));
                        g.setColor(Color.black);
                        lastLithMouseLoc = target;
                    }
                    clearRubberBandMode(g, tf);
                }
            }
        }
    }

    //Graphics.XORMode
    private void mDragged(MouseEvent evt) {
        // Each drag kind records its origin on the first drag event and draws previews on the
        // later ones; mReleased consumes the origin. Drags are ignored while a marquee is active
        // and over blocks of another well.
        if (hasMarquee()) {
            return;
        }
        Point2D.Float mmPoint = getPoint(evt.getPoint());
        ChartBlockBase block = chart.getBlock(mmPoint, hMode(), vMode());
        if (block instanceof WellBlock wellBlock
				&& wellBlock.getWell() != parent.parentPanel.getWell()) {
            return;
        }
        Point2D.Float pInPanel = new Point2D.Float();
        Point2D.Float panelOrigin = new Point2D.Float();
        ChartPanel pan = chart.getPanel(mmPoint, hMode(), vMode(), pInPanel, panelOrigin);
        // Vertical-section panels accept drags only when TVD-scaled, all other panels only when
        // MD-scaled; any other combination ignores the event.
        if (pan != null && pan instanceof SBPanel) {
            BlockProperties.ScaleType scaleType = ((ChartBlock) pan.getBlock()).getProp().getScaleType();
            if (pan instanceof PanelWellVS) {
                if (scaleType != BlockProperties.ScaleType.TVD) {
                    return;
                }
            } else if (scaleType != BlockProperties.ScaleType.MD) {
                return;
            }
            SBPanel panel = (SBPanel) pan;
            // Once a boundary sample has been captured, every later drag event goes to the zone
            // preview, whichever panel is now under the pointer.
            if (this.ZoneBndOrigin != null) {
                continueZonePanelDrag(pInPanel, panel, mmPoint, evt);
            } else if (panel instanceof PanelZones || panel instanceof PanelSQPicks || panel instanceof PanelEnv) {
                if (ZoneBndOrigin == null) {
                    this.dragPanelOrigin = panel;
                    if (panel instanceof PanelZones p) {
                        // The boundary is found from the pointer position in the panel and the
                        // zoom; for picks the picked object gives its own sample, and for
                        // environments only y and zoom are used.
                        this.ZoneBndOrigin = p.getBoundarySample(pInPanel.x, pInPanel.y, zm.getZoom(), chart.getProperties(), ((ChartBlock) block).getProp());
                    } else if (panel instanceof PanelSQPicks) {
                        Object o = this.getObject(evt);
                        if (o instanceof SQPick pick) {
                            this.ZoneBndOrigin = pick.getSample();
                        }
                    } else {
                        this.ZoneBndOrigin = ((PanelEnv) panel).getBoundarySample(pInPanel.y, zm.getZoom());
                    }
                    // With no boundary found the origin stays null, so the next drag event tries
                    // again.
                    if (this.ZoneBndOrigin != null) {
                        setCursor(CursorFactory.getDragMoveCursor());
                    }
                }
            } else if (panel instanceof PanelIntLith panelIntLith) {
                // The first lithology event picks one mode: move a boundary near the pointer, do
                // nothing inside an interval, draw a new interval from the pointer depth when a
                // drawable lithology is selected, or do nothing otherwise.
                if (depthBndOrigin == null) {
                    depthBndOrigin = panelIntLith.getBndDepth(pInPanel.y, zm.getZoom());
                    if (depthBndOrigin == null) {
                        if (panelIntLith.isWithinInterval(pInPanel.y)) {
                            depthBndOrigin = LITH_BND_DRAG;
                        } else {
                            DialogLithPalette lithPalette = parent.parent.getLithPalette();
                            if (lithPalette != null && lithPalette.getSelectedLithology() != null && !lithPalette.getSelectedLithology().isQual()) {
                                //start drawing
                                depthBndOrigin = panelIntLith.getDepth(pInPanel.y);
                                lithBndOriginDraw = mmPoint.y;
                            } else {
                                depthBndOrigin = LITH_BND_DRAG;
                            }
                        }
                    }
                } else if (depthBndOrigin != LITH_BND_DRAG) {
                    Graphics g = getGraphics();
                    AffineTransform tf = setRubberBandMode(g);
                    double depth = panelIntLith.getDepth(pInPanel.y);
                    // The depth is rounded to a precision that depends on zoom and scale (see
                    // getRounding), so the label shows the depth that release will store.
                    depth = SB.round(depth, getRounding(depth));
                    String depthString = DepthUtils.convFromM(depth, chart.getWellBlock().getProp().getDepthUnits(), chart.getWellBlock().getWell().getSectionType()) + DepthUnits.getUnits(chart.getWellBlock().getProp().getUnits()).getAbr();
                    // On the first preview the start line of a new interval is drawn and its depth
                    // is found by looking up the panel at the stored start y; clearing
                    // lithBndOriginDraw keeps this line from being drawn again, which would erase
                    // it.
                    if (lithBndOriginDraw != null) {
                        this.drawLine(g, new Point2D.Float(0, lithBndOriginDraw), new Point2D.Float(this.getMaximumSize().width, lithBndOriginDraw));
                        Point2D.Float lithBndOriginDrawInPanel = new Point2D.Float();
                        chart.getPanel(new Point2D.Float(mmPoint.x, lithBndOriginDraw), hMode(), vMode(), lithBndOriginDrawInPanel);
                        double depth1 = panelIntLith.getDepth(lithBndOriginDrawInPanel.y);
                        lithBndOrigin = SB.round(depth1, getRounding(depth1));
                        lithBndOriginDraw = null;
                    }
                    // Erase the previous label and line by drawing them again before drawing the
                    // new ones.
                    if (lastDragPoint != null && lastDepthString != null) {
                        drawString(g, lastDragPoint, lastDepthString);
                        //draw line
                        g.setColor(Color.gray);
                        this.drawLine(g, new Point2D.Float(0, lastDragPoint.y), new Point2D.Float(this.getMaximumSize().width, lastDragPoint.y));
                        g.setColor(Color.black);
                    }
                    // The label sits at the left edge of the panel as drawn, at the pointer's
                    // height.
                    Point2D.Float target = new Point2D.Float();
                    Point2D.Float panelOriginAsDrawn = chart.getMmPanelOrigin(panel, hMode(), vMode(), 0);
                    target.x = panelOriginAsDrawn.x;
                    target.y = mmPoint.y;
                    drawString(g, target, depthString);
                    //draw selection line
                    g.setColor(Color.gray);
                    this.drawLine(g, new Point2D.Float(0, mmPoint.y), new Point2D.Float(this.getMaximumSize().width, mmPoint.y));
                    g.setColor(Color.black);
                    lastDragPoint = target;
                    lastDepthString = depthString;
                    clearRubberBandMode(g, tf);
                }
            } else if (panel instanceof PanelWellDepthAge wellPanel) {
                // The first event looks for a node near the pointer, then for a disconformity; the
                // neighbours found set how far the drag may go.
                if (LOCorigin == null && disconfMinOrigin == null && disconfMaxOrigin == null) {
                    if (!wellPanel.interactive()) {
                        return;
                    }
                    LOCorigin = wellPanel.getLOCorigin(pInPanel.x, pInPanel.y, zm.getZoom());
                    if (LOCorigin != null) {
                        setCursor(CursorFactory.getDragMoveCursor());
                        // The neighbours are found while LOCorigin is still in panel coordinates;
                        // only afterwards are they converted to chart mm.
                        dragTopLOC = wellPanel.getNeighbourPoint(LOCorigin.x, LOCorigin.y, true);
                        dragBaseLOC = wellPanel.getNeighbourPoint(LOCorigin.x, LOCorigin.y, false);
                    } else if (wellPanel.getDisconfNeighbours(pInPanel.x, pInPanel.y) != null) {
                        setCursor(CursorFactory.getDragMoveCursor());
                        // The pair is read again rather than reusing the check result; index 0
                        // bounds the top side and index 1 the base side.
                        Point2D.Float[] disconfNeighbours = wellPanel.getDisconfNeighbours(pInPanel.x, pInPanel.y);
                        this.disconfMinOrigin = disconfNeighbours[0];
                        this.dragTopLOC = wellPanel.getNeighbourPoint(disconfMinOrigin.x, disconfMinOrigin.y, true);
                        // Each origin is converted only after its neighbour has been looked up in
                        // panel coordinates.
                        disconfMinOrigin = chart.getMmPoint(disconfMinOrigin, wellPanel, hMode(), vMode(), mmPoint.x);
                        this.disconfMaxOrigin = disconfNeighbours[1];
                        this.dragBaseLOC = wellPanel.getNeighbourPoint(disconfMaxOrigin.x, disconfMaxOrigin.y, false);
                        //converted back from panelOrigin too
                        disconfMaxOrigin = chart.getMmPoint(disconfMaxOrigin, wellPanel, hMode(), vMode(), mmPoint.x);
                    }
                    // The neighbour limits are converted to chart mm here, using the pointer's x
                    // for the horizontal position.
                    if (dragTopLOC != null) {
                        dragTopLOC = chart.getMmPoint(dragTopLOC, wellPanel, hMode(), vMode(), mmPoint.x); //drag origin has no x absolute!
                    }
                    if (dragBaseLOC != null) {
                        dragBaseLOC = chart.getMmPoint(dragBaseLOC, panel, hMode(), vMode(), mmPoint.x); //drag origin has no x absolute!
                    }
                } else {
                    //draw current LOC
                    Graphics g = getGraphics();
                    AffineTransform tf = setRubberBandMode(g);
                    // Clamp the pointer y between the top and base neighbours, so the preview and
                    // the stored lastDragPoint never pass them; release clamps in the same way.
                    if (dragBaseLOC != null && mmPoint.y > dragBaseLOC.y) {
                        mmPoint.y = dragBaseLOC.y;
                    }
                    if (dragTopLOC != null && mmPoint.y < dragTopLOC.y) {
                        mmPoint.y = dragTopLOC.y;
                    }
                    // Draw the previous preview again to erase it: a horizontal bar with its links
                    // for a disconformity, or the neighbour links and crosshair for a node.
                    if (lastDragPoint != null) {
                        if (disconfMinOrigin != null && disconfMaxOrigin != null) {
                            this.drawLine(g, new Point2D.Float(disconfMinOrigin.x, lastDragPoint.y), new Point2D.Float(disconfMaxOrigin.x, lastDragPoint.y));
                            if (dragTopLOC != null) {
                                this.drawLine(g, dragTopLOC, new Point2D.Float(disconfMinOrigin.x, lastDragPoint.y));
                            }
                            if (dragBaseLOC != null) {
                                this.drawLine(g, dragBaseLOC, new Point2D.Float(disconfMaxOrigin.x, lastDragPoint.y));
                            }
                        } else {
                            if (dragTopLOC != null) {
                                this.drawLine(g, dragTopLOC, lastDragPoint);
                            }
                            if (dragBaseLOC != null) {
                                this.drawLine(g, dragBaseLOC, lastDragPoint);
                            }
                            //erase selection lines here
                            g.setColor(Color.gray);
                            this.drawLine(g, new Point2D.Float(lastDragPoint.x, 0), new Point2D.Float(lastDragPoint.x, this.getMaximumSize().height));
                            this.drawLine(g, new Point2D.Float(0, lastDragPoint.y), new Point2D.Float(this.getMaximumSize().width, lastDragPoint.y));
                            g.setColor(Color.black);

                        }
                    }
                    // Draw the new preview at the clamped y, in the same shape as the erase step
                    // above.
                    if (disconfMinOrigin != null && disconfMaxOrigin != null) {
                        this.drawLine(g, new Point2D.Float(disconfMinOrigin.x, mmPoint.y), new Point2D.Float(disconfMaxOrigin.x, mmPoint.y));

                        if (dragTopLOC != null) {
                            this.drawLine(g, dragTopLOC, new Point2D.Float(disconfMinOrigin.x, mmPoint.y));
                        }
                        if (dragBaseLOC != null) {
                            this.drawLine(g, dragBaseLOC, new Point2D.Float(disconfMaxOrigin.x, mmPoint.y));
                        }
                    } else {
                        if (dragTopLOC != null) {
                            this.drawLine(g, dragTopLOC, mmPoint);
                        }
                        if (dragBaseLOC != null) {
                            this.drawLine(g, dragBaseLOC, mmPoint);
                        }
                        //draw selection lines here
                        g.setColor(Color.gray);
                        this.drawLine(g, new Point2D.Float(mmPoint.x, 0), new Point2D.Float(mmPoint.x, this.getMaximumSize().height));
                        this.drawLine(g, new Point2D.Float(0, mmPoint.y), new Point2D.Float(this.getMaximumSize().width, mmPoint.y));
                        g.setColor(Color.black);

                    }
                    clearRubberBandMode(g, tf);
                    parent.setJLabelInfoText(getTooltip(evt));
                    // The clamped point is stored, so the next erase matches what was drawn.
                    lastDragPoint = mmPoint;
                }
            } else if (pan instanceof PanelWellVS vspanel) {
                // The drag starts only when the pointer is on the prediction point; after that
                // each event draws a line from the last survey node to the pointer.
                if (lastDragPoint == null && getObject(evt) == vspanel.getPredictPoint()) {
                    lastDragPoint = mmPoint;
                    setCursor(CursorFactory.getDragMoveCursor());
                } else {
                    Point2D.Float p1 = vspanel.getLastNodePoint();
                    // The last node point is relative to the panel; adding the panel origin gives
                    // chart mm, the space drawLine and lastDragPoint use.
                    p1.setLocation(p1.x + panelOrigin.x, p1.y + panelOrigin.y);
                    Graphics g = getGraphics();
                    AffineTransform tf = setRubberBandMode(g);
                    setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                    if (lastDragPoint != null) {
                        this.drawLine(g, p1, lastDragPoint);
                    }
                    this.drawLine(g, p1, mmPoint);
                    lastDragPoint = mmPoint;
                    // Refreshes the tooltip while the line is shown; this may also reset the
                    // cursor.
                    mMoved(evt); //set alignment tooltip
                    clearRubberBandMode(g, tf);
                }
            }
        }
    }

    /**
     * Moves a horizontal preview line to the sample the pointer is over in the origin panel,
     * placed at that sample's corrected well depth scaled into the chart, and shows the sample in
     * the label.
     */
    private void continueZonePanelDrag(Point2D.Float pInPanel, SBPanel panel, Point2D.Float mmPoint, MouseEvent evt) //some boundary stuff
    {
        Graphics g = getGraphics();
        AffineTransform tf = setRubberBandMode(g);
        if (dragPanelOrigin != null) {
			//find the Y value of the nearest pick, assuming
            //the predicton depends only on distance and zonation
            Sample sample;
            // The sample comes from the origin panel's lookup for its kind, using the pointer
            // position passed in.
            if (dragPanelOrigin instanceof PanelZones) {
                sample = ((PanelZones) dragPanelOrigin).getNearestSampleWithinBounds(
                        pInPanel.y, //only y matters
                        (chart.getProperties()));
            } else if (dragPanelOrigin instanceof PanelSQPicks) {
                sample = ((PanelSQPicks) dragPanelOrigin).getSample(pInPanel.x, pInPanel.y, zm.getZoom(),
						(chart.getProperties()));
            } else {
                sample = ((PanelEnv) dragPanelOrigin).getSample(pInPanel.x, pInPanel.y, zm.getZoom(),
						(chart.getProperties()));
            }
            Point2D.Float newDragPoint = null;
            // The width is that of the origin panel, so every line drawn here and every erase of
            // it has the same length.
            float panelWidth = dragPanelOrigin.getWidth(chart.getWellBlock().getProp());
            if (sample != null) {
                try {
                    //we can assume that both blocks are MD
                    float panelX = 0;
                    if (dragPanelOrigin.equals(panel)) {
                        panelX = mmPoint.x;
                    }
                    Point2D.Float panelOriginAsDrawn = chart.getMmPanelOrigin(dragPanelOrigin, hMode(), vMode(), 0); //own origin
                    newDragPoint = new Point2D.Float();
                    // The sample depth uses the chart's depth and cuttings corrections, so the
                    // line sits where the chart draws that sample.
                    float sampleDepth = (float) chart.getWellBlock().getWell().getDepth(sample, chart.getProperties().correctDepths, chart.getProperties().correctCuttings);
                    newDragPoint.x = panelOriginAsDrawn.x;
                    newDragPoint.y = panelOriginAsDrawn.y + chart.getWellBlock().scaleDepth(sampleDepth);
                } catch (SQLException sql) {
                    sql.printStackTrace();
                    if (lastDragPoint != null) {
						drawHozLine(g, lastDragPoint, panelWidth);
                    }
                    lastDragPoint = null;
                    return;
                }
            }
            // The old line is erased only if the new one differs or there is none; unchanged
            // positions are not redrawn, which in rubber-band mode would remove the line.
            if (lastDragPoint != null && (newDragPoint == null || !newDragPoint.equals(lastDragPoint))) {
                drawHozLine(g, lastDragPoint, panelWidth);
                lastDragPoint = null;
            }
            if (newDragPoint != null && (lastDragPoint == null || !newDragPoint.equals(lastDragPoint))) {
                drawHozLine(g, newDragPoint, panelWidth);
                lastDragPoint = newDragPoint;
            }
            // mMoved runs first to refresh the cursor, then its text is replaced with the sample,
            // or "No sample" when none is found.
            mMoved(evt);
            //overwrite sample label
            String text = sample != null ? sample.toString() : "No sample";
            parent.setJLabelInfoText(text);
            this.setToolTipText(text);
        }
        clearRubberBandMode(g, tf);
    }

    /**
     * Draws a horizontal line of the given width starting at point, used both to draw and to erase
     * zone previews.
     */
    private void drawHozLine(Graphics g, Point2D.Float point, float width) {
        drawLine(g, point, new Point2D.Float(point.x + width, point.y));
    }

    /**
     * Get the rounding for this depth at the current zoom and scale
     *
     * @param depth the depth to round
     * @return the number of decimal places to round to
     */
    private int getRounding(double depth) {
        // When the scale for this depth is null, the scale of the longest section is used.
        Float scale = ((ChartBlock) chart.getWellBlock()).getProp().getScale((float) depth);
        if (scale == null) {
            scale = ((ChartBlock) chart.getWellBlock()).getProp().getScale(chart.getWellBlock().getProp().getLongestSection());
        }
        // For example, zoom 1 and scale 1000 give 2.835, log10 0.45, so 0 places; zoom 10 gives
        // 28.35, so 1 place; scale 100000 at zoom 1 gives 0.028, and the cast truncates log10
        // -1.55 to -1.
        double depthRes = zm.getZoom() * 2.8346457F / scale * 1000; //resolution in mm
        return (int) Math.log10(depthRes);
    }

    private void mReleased(MouseEvent evt) {
        // Drag fields are not cleared on this early return.
        if (hasMarquee()) {
            return;
        }
        Point2D.Float mmPoint = getPoint(evt.getPoint());
        //don't use button fields.
		if (evt.isPopupTrigger()) {
            ChartBlockBase block = chart.getBlock(mmPoint, hMode(), vMode());
            if (block instanceof WellBlock) {
                if (((WellBlock) block).getWell() != parent.parentPanel.getWell()) {
                    return;
                }
            }
            this.parent.showPopup(evt);
            return;
        }
        //application dependent code here:
        Point2D.Float pInPanel = new Point2D.Float();
        Point2D.Float panelOrigin = new Point2D.Float();
        ChartPanel panel = chart.getPanel(mmPoint, hMode(), vMode(), pInPanel, panelOrigin);
        // Releases outside a data panel leave the drag fields set.
        if (!(panel instanceof SBPanel)) {
            return;
        }
        // Each of the early returns inside this try still runs the finally block, which clears
        // drag state and repaints, but they skip the commit.
        panel.setExpectingUrgentChange();
        try {
            if (ZoneBndOrigin != null) {
                if (dragPanelOrigin == null) {
                    return;
                }
                //update X and Y for location-dependent panels
                float xPos = 0f;
                // The x offset is used only when the release is over the origin panel; otherwise
                // the origin is looked up with x 0.
                if (dragPanelOrigin.equals(panel)) {
                    xPos = mmPoint.x;
                }
                panelOrigin = chart.getMmPanelOrigin(dragPanelOrigin, hMode(), vMode(), xPos);
                if (panelOrigin == null) {
                    LOGGER.log(Level.WARNING, "PanelOrigin null at {0}", dragPanelOrigin);
                    return;
                }
                // The pointer is made relative to the origin panel, so the drop sample is looked
                // up in the panel where the drag began.
                pInPanel = new Point2D.Float((float) (mmPoint.getX() - panelOrigin.getX()), (float) (mmPoint.getY() - panelOrigin.getY()));
                if (dragPanelOrigin instanceof PanelZones panelZones) {
                    WellInterp interp = panelZones.getBlock().getWell().getInterp(panelZones.getInterpID());
                    Sample newSample = panelZones.getSample(pInPanel.x, pInPanel.y, zm.getZoom(), (chart.getProperties()));
                    // Dropping with no sample under the pointer, or on the original sample, makes
                    // no edit.
                    if (newSample != null && !newSample.equals(ZoneBndOrigin)) {
                        dragPanelOrigin.setExpectingUrgentChange();
                        postEdit(interp.updateIntervalBoundary(ZoneBndOrigin, newSample, (panelZones.getBlock().getWell().getWellID()), panelZones.getIGDType(), panelZones.getSchID()));
                    }
                } else if (dragPanelOrigin instanceof PanelSQPicks pickPanel) {
                    WellInterp interp = pickPanel.getBlock().getWell().getInterp(pickPanel.getInterpID());
                    Sample newSample = pickPanel.getSample(pInPanel.x, pInPanel.y, zm.getZoom(), (chart.getProperties()));
                    if (newSample != null && !newSample.equals(ZoneBndOrigin)) {
                        dragPanelOrigin.setExpectingUrgentChange();
                        // This path commits and notifies observers itself before recording the
                        // edit; the other boundary paths only post the edit returned by the
                        // interpretation.
                        InterpEdit<SQPick> edit = interp.updateSQPick(pickPanel.getBlock().getWell(), ZoneBndOrigin, newSample);
                        parent.sbdb.commit();
                        interp.notifyObservers(edit.getNotifier());
                        postEdit(edit);
                    }
                } else if (dragPanelOrigin instanceof PanelEnv envPanel) {
                    WellInterp interp = envPanel.getBlock().getWell().getInterp(envPanel.getInterpID());
                    Sample newSample = envPanel.getSample(pInPanel.x, pInPanel.y, zm.getZoom(), (chart.getProperties()));
                    if (newSample != null && !newSample.equals(ZoneBndOrigin)) {
                        dragPanelOrigin.setExpectingUrgentChange();
                        postEdit(interp.updateEnvBoundary(ZoneBndOrigin, newSample, (envPanel.getBlock().getWell().getWellID())));
                    }
                }
                lastDragPoint = null; //in case left the panel
            } else if (depthBndOrigin != null && depthBndOrigin != LITH_BND_DRAG) { //lith boundary
                if (panel instanceof PanelIntLith lithPanel) {
                    double depthTemp = lithPanel.getDepth(pInPanel.y);
                    double newDepth = SB.round(depthTemp, getRounding(depthTemp));
                    if (lithBndOrigin != null) {
                        double origDepth = lithBndOrigin;
                        // A new interval runs from the start depth to the release depth, using the
                        // lithology selected in the palette.
                        postEdit(lithPanel.getBlock().getWell().addLithInterval(parent.parent.getLithPalette().getSelectedLithology(), origDepth, newDepth));
                    } else {
                        double origDepth = depthBndOrigin;
                        // The boundary move is applied with doEdits here before it is recorded.
                        SbugsCompoundEdit edit = lithPanel.getBlock().getWell().updateLithInterval(origDepth, newDepth);
                        edit.doEdits();
                        postEdit(edit);
                    }
                }
            } else if (panel instanceof PanelWellDepthAge wellPanel) { //check LOC
                // The depth-age origin is taken with x 0, matching the previews, which allow no
                // sideways movement.
                panelOrigin = chart.getMmPanelOrigin(wellPanel, hMode(), vMode(), 0);	//no relative X movement
                // bnd stays -1 unless the release is clamped to the base neighbour, in which case
                // updateLOCNode receives 4; a top clamp leaves it at -1.
                int bnd = -1;
                if (dragBaseLOC != null && mmPoint.y > dragBaseLOC.y) {
                    mmPoint.y = dragBaseLOC.y;
                    pInPanel.y = mmPoint.y - panelOrigin.y;
                    bnd = 4;
                }
                if (dragTopLOC != null && mmPoint.y < dragTopLOC.y) {
                    mmPoint.y = dragTopLOC.y;
                    pInPanel.y = mmPoint.y - panelOrigin.y;
                }
                if (LOCorigin != null) {
                    // Failures are shown to the user and the cursor is reset; the outer commit
                    // still runs.
                    try {
                        postEdit(wellPanel.updateLOCNode(LOCorigin, pInPanel, bnd));
                    } catch (InvalidFieldException | SQLException | SBException | RuntimeException ex) {
                        SbugsExceptionHandler.showStackError("Error updating node", ex, parent);
                    } finally {
                        setCursor(Cursor.getDefaultCursor());
                    }
                } else if (disconfMinOrigin != null && disconfMaxOrigin != null) {
                    // Old and new disconformity positions are turned back into panel y values by
                    // looking up the panel at the stored chart points.
                    Point2D.Float oldMinPoint = new Point2D.Float();
                    chart.getPanel(disconfMinOrigin, hMode(), vMode(), oldMinPoint);
                    Point2D.Float newMinPoint = new Point2D.Float();
                    chart.getPanel(new Point2D.Float(disconfMinOrigin.x, mmPoint.y), hMode(), vMode(), newMinPoint);
                    try {
                        postEdit(wellPanel.updateDisconf(oldMinPoint.y, newMinPoint.y));
                    } catch (InvalidFieldException | SQLException | SBException | RuntimeException ex) {
                        SbugsExceptionHandler.showStackError("Error updating disconformity", ex, parent);
                    } finally {
                        setCursor(Cursor.getDefaultCursor());
                    }
                }
                // The node and disconformity origins are cleared only in this branch, not in the
                // finally block below.
                lastDragPoint = null;
                LOCorigin = null;
                disconfMaxOrigin = null;
                disconfMinOrigin = null;
            } else if (panel instanceof PanelWellVS && lastDragPoint != null) {
                PanelWellVS panelvs = (PanelWellVS) panel;
                // The panel rejects a prediction point that does not lie beyond the last survey
                // point; the user is told and no change is made.
                if (!panelvs.setPredictPoint(pInPanel)) {
                    JOptionPane.showMessageDialog(this, "Vertical section must be greater than last point on deviation survey", parent.parent.getTitle(), JOptionPane.ERROR_MESSAGE);
                }
            }
            // A single commit covers the edits made above.
            parent.sbdb.commit();
        } catch (InvalidFieldException | SQLException | SBPermissionException ex) {
            SbugsExceptionHandler.showStackError("Error on mouse release", ex, parent.parent);
        } catch (SBException ex) {
            JOptionPane.showMessageDialog(this, "Error on mouse release: " + ex.getMessage(), parent.parent.getTitle(), JOptionPane.ERROR_MESSAGE);
        } finally {
            // A hand cursor is kept so hover feedback stays correct; any other cursor goes back to
            // the default.
            if (getCursor() != null && getCursor() != Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)) {
                setCursor(Cursor.getDefaultCursor());
            }
            // Zone, lithology and preview fields are cleared on every exit from the try, including
            // errors and early returns.
            this.lastDragPoint = null;
            this.ZoneBndOrigin = null;
            this.dragPanelOrigin = null;
            this.depthBndOrigin = null;
            this.lithBndOriginDraw = null;
            this.lithBndOrigin = null;
            this.lastLithMouseLoc = null;
            this.repaint();
        }
    }

    /**
     * Opens the popup on platforms that report the trigger on press, except over blocks of another
     * well.
     */
    private void mPressed(MouseEvent evt) {
		if (evt.isPopupTrigger()) {
			Point2D pTemp = getPoint(evt.getPoint());
			Point2D.Float mmPoint = new Point2D.Float((float) pTemp.getX(), (float) pTemp.getY());
			ChartBlockBase block = chart.getBlock(mmPoint, hMode(), vMode());
            if (block instanceof WellBlock) {
                if (((WellBlock) block).getWell() != parent.parentPanel.getWell()) {
                    return;
                }
            }
			this.parent.showPopup(evt);
        }
    }

    /**
     * Opens a dialog on double-click only, for the object under the pointer in this panel's own
     * well; single clicks do nothing.
     */
    private void mClicked(MouseEvent evt) {
        if (evt.getClickCount() < 2) {
            return;
        }
        Point2D.Float mmPoint = getPoint(evt.getPoint());
        ChartBlockBase block = chart.getBlock(mmPoint, hMode(), vMode());
        if (block instanceof WellBlock wellBlock
				&& wellBlock.getWell() != parent.parentPanel.getWell()) {
            return;
        }
        Dialog dialog = null;
        Object obj = getObject(evt);
        Point2D.Float pInPanel = new Point2D.Float();
        ChartPanel panel = chart.getPanel(mmPoint, hMode(), vMode(), pInPanel);
        try {
            if (panel instanceof PanelZones zonesPanel) {
                // A zone boundary is resolved to its zone, so a double-click on it edits the zone.
                if (obj instanceof PanelZoneBoundary panelZoneBoundary) {
                    obj = panelZoneBoundary.getZone();
                }
                if (obj instanceof IGDIntervalZone zone) {
                    dialog = new DialogInterval(parent.getParentFrame(), true, zone.getIGDType(), parent.sbdb, zonesPanel.getBlock().getWell(), zonesPanel.getBlock().getWell().getInterp(zonesPanel.getInterpID()), parent.getUnits(), zone, null, null, null, null, true);
                } else if (obj instanceof Intcom intcom) {
                    dialog = new DialogIntervalComment(parent.getParentFrame(), true, parent.sbdb, zonesPanel.getBlock().getWell(), zonesPanel.getBlock().getWell().getInterp(zonesPanel.getInterpID()), intcom, parent.getUnits(), zonesPanel.getIGDType());
                } else if (obj == null && zonesPanel.hasData(((ChartBlock) block).getProp())) {
                    //now need current column and value below mouse
                    int column = zonesPanel.getColumn(pInPanel.x);
                    // A double-click on an empty spot of a data-bearing zone panel, in a column
                    // above 0, opens a new interval prefilled with the scheme, column and depth
                    // under the pointer.
                    if (column > 0) {
                        WellInterp interp = zonesPanel.getBlock().getWell().getInterp(zonesPanel.getInterpID());
                        IGDIntervalZone.Builder newIntervalSettings = interp.getNewIntervalSettings(zonesPanel.getBlock().getWell(), zonesPanel.getIGDType(), zonesPanel.getSchID(pInPanel.x), zonesPanel.getPanelType().getDiscipine(), column, zonesPanel.getBlock().getDepth(pInPanel.y));
                        dialog = new DialogInterval(parent.getParentFrame(), true, parent.sbdb, zonesPanel.getBlock().getWell(), zonesPanel.getBlock().getWell().getInterp(zonesPanel.getInterpID()), parent.getUnits(), newIntervalSettings);
                    }
                }
            } else if (panel instanceof PanelSQPicks pickPanel && obj instanceof SQPick pick) {
                dialog = new DialogSQPick(parent.getParentFrame(), true, parent.sbdb, parent.sbdb.getIGDScheme(pickPanel.getSchID()), pickPanel.getBlock().getWell(), pickPanel.getBlock().getWell().getInterp(pickPanel.getInterpID(pickPanel.getBlock())), parent.getUnits(), pick, null, null);
            } else if (panel instanceof PanelEnv envPanel && obj instanceof IGDIntervalEnv env) {
                dialog = new DialogEnv(parent.getParentFrame(), true, parent.sbdb, envPanel.getBlock().getWell(), envPanel.getBlock().getWell().getInterp(envPanel.getInterpID()), parent.getUnits(), env, null, null);
            } else if (panel instanceof PanelEvents panelEvents && obj instanceof WellEvent event) {
                dialog = new DialogWellEvent(parent.getParentFrame(), true, parent.sbdb, panelEvents.getBlock().getWell(), panelEvents.getBlock().getWell().getInterp(panelEvents.getInterpID(panelEvents.getBlock())), parent.getUnits(), event, null, null, null);
            } else if (panel instanceof PanelBiocoms panelBiocoms
                    && (obj instanceof Biocom || obj instanceof Biocom.Builder)) {
                Biocom biocom = null;
                // A builder stands for a comment not yet resolved; the stored comment with the
                // same top sample and analyst (matched by identity) is looked up, and if none
                // exists no dialog opens.
                if (!(obj instanceof Biocom)) //temporary comments
				{
                    Biocom.Builder builder = (Biocom.Builder) obj;
                    WellInterp interp = panelBiocoms.getBlock().getWell().getInterp(panelBiocoms.getInterpID(panelBiocoms.getBlock()));
                    for (Biocom b : interp.getComments(builder.getDiscID())) {
                        if (b.getSample() == builder.getTopSample() && b.getAnalyst() == builder.getAnalyst()) {
                            biocom = b;
                            break;
                        }
                    }
                } else {
                    biocom = (Biocom) obj;
                }
                if (biocom == null) {
                    return;
                }
                dialog = new DialogBiocom(parent.getParentFrame(), true, parent.sbdb, panelBiocoms.getBlock().getWell(), panelBiocoms.getBlock().getWell().getInterp(panelBiocoms.getInterpID(panelBiocoms.getBlock())), parent.getUnits(), biocom, null, null);
            } else if (obj instanceof Intcom intcom) {
                dialog = new DialogIntervalComment(parent.getParentFrame(), true, parent.sbdb, panel.getBlock().getWell(), panel.getBlock().getWell().getInterp(
						((SBPanel) panel).getInterpID((ChartBlock) panel.getBlock())),
						intcom, parent.getUnits(), 0);
            } else if (panel instanceof PanelSampleLithology psl && obj instanceof Sample sample) {
                dialog = new DialogSampleLithology(parent.getParentFrame(), true, parent.sbdb, psl.getBlock().getWell(), sample);
            } else if (panel instanceof PanelTaxonGroup && obj instanceof PanelTaxon.PanelTaxonObject pto) {
				//get the actual taxon occurrence objects
				ArrayList<TaxonOcc> occs = new ArrayList<>();
                if (pto.getObject() instanceof Taxon && pto.getSmpdtl() != null) {
                    // A well event on the taxon takes precedence over its occurrences.
                    if (pto.getEvent() != null) //event is first
					{
                        dialog = new DialogWellEvent(parent.getParentFrame(), true, parent.sbdb, panel.getBlock().getWell(), panel.getBlock().getWell().getInterp(
								((SBPanel) panel).getInterpID((ChartBlock) panel.getBlock())),
								parent.getUnits(), pto.getEvent(), null, null, null);
                    } else {
						//user must choose the one they want, IF there is more than one
						for (TaxonOcc occ : pto.getSmpdtl().getOccurUnsorted()) {
                            if (occ.getTaxon() == pto.getObject()) {
                                occs.add(occ);
                            }
                        }
                    }
                }
                // One occurrence opens directly; more than one can't be picked here, so the user
                // is sent to the analysis view.
                if (occs.size() == 1) {
                    dialog = new DialogOccurrence(parent.getParentFrame(), true, parent.sbdb,
							Lastval.getInt(parent.sbdb, "SYNSCHID", 1), panel.getBlock().getWell(), pto.getSmpdtl(), occs.get(0), null, Situation.INSITU, false, false, false);
                } else if (occs.size() > 1) {
                    JOptionPane.showMessageDialog(this, "There is more than one occurrence here. Right click and go to analysis to edit.", "Edit Occurrence", JOptionPane.INFORMATION_MESSAGE);
                }
            }
            if (dialog != null) {
                panel.setExpectingUrgentChange(); //note that for readonly dialogs this is superfluous
                dialog.setLocationRelativeTo(parent);
                dialog.setVisible(true);
                // Only an occurrence dialog closed with OK makes the panel refresh its data here.
                if (dialog instanceof DialogOccurrence && ((SBDialog) dialog).isOK()) {
                    panel.doDataChangeNotify();
                }
            }
        } catch (SBException | SQLException e) {
            // Database and application errors during lookup or dialog setup are shown with their
            // stack trace.
            SbugsExceptionHandler.showStackError(e, parent.parent);
        }
    }
}
