/*
 * Edits a lithostratigraphic scheme on a chart: one scheme block whose builder panel draws each
 * LithostratUnit.Builder in model.scheme as a four-cornered outline, nested by hierarchy, and
 * mouse drags reshape, move or create those builders. init builds the chart in one of two ways:
 * from the user's stored preference row, or as a default chart. It then wires the mouse listeners
 * and a global key dispatcher whose Ctrl, Alt and Shift flags change how drags behave. mDragged
 * picks a drag mode on its first event and draws rubber-band outlines on later ones; mReleased
 * applies the result to the builders and posts undoable BuilderUpdate edits. Builder x values are
 * fractions of the column width and y values are ages; createForeground and getAge convert between
 * these and panel coordinates.
 */
package rensaza.model2.igdscheme;

import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Graphics;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import javax.swing.JOptionPane;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;
import javax.swing.undo.UndoableEditSupport;

import jsbchart.block.BlockProperties;
import jsbchart.block.BlockType;
import jsbchart.block.ChartBlock;
import jsbchart.block.SchemeBlock;
import jsbchart.core.BlockTemplate;
import jsbchart.core.Chart;
import jsbchart.core.ChartFactory;
import jsbchart.core.ChartManager;
import jsbchart.core.ChartProperties;
import jsbchart.core.ChartTemplate;
import jsbchart.core.PanelKey;
import jsbchart.core.PanelOcc;
import jsbchart.core.PanelTemplate;
import jsbchart.core.PanelWellHeader;
import jsbchart.graphics.SBGraphics;
import jsbchart.panel.PanelLithostratScheme;
import jsbchart.panel.PanelLithostratSchemeProperties;
import jsbchart.panel.PanelScale;
import jsbchart.panel.PanelScaleProperties;
import jsbchart.panel.SBPanel;

import rensaza.ChartJPanel;
import rensaza.DialogChartTemplates;
import rensaza.FrameRensaza;
import rensaza.uiutil.CursorFactory;
import rensaza.userconnect.SbugsExceptionHandler;

import model3.IGDIntervalZone;
import model3.IGDScheme;
import model3.IGDUnitBase;
import model3.LithostratUnit;
import model3.LithostratUnitClass;
import model3.SBdb;

import util.InvalidFieldException;
import util.SB;
import util.SBException;
import util.SbugsCompoundEdit;
import util.SbugsEdit;

public class InteractiveChartJPanelLithostrat extends ChartJPanel {

    /**
     * Table model whose scheme list holds the builders drawn and edited here; adding or removing a
     * builder fires a table change so the table matches the chart.
     */
    private final LithostratTableModel model;
    /**
     * The builder panel inside the chart's block; every mouse handler acts only while the pointer
     * is over this panel, and each block build reassigns it.
     */
    private PanelLithostratSchemeBuilder panel;
    private final SBdb sbdb;
    /**
     * The scheme being edited; zero yields no location string, so no preference row is read or
     * written for it.
     */
    private final int schID;
    /**
     * Modifier state set by the key dispatcher registered in init and read by mDragged and
     * mReleased; shiftKeyDown starts false by default like the other two.
     */
    private boolean ctrlKeyDown=false, altKeyDown=false,shiftKeyDown;

    InteractiveChartJPanelLithostrat(LithostratTableModel model,
            SBdb sbdb, int schID, ChartManager chartManager)
            throws SQLException, SBException{
        // init may keep this empty chart and add the stored block to it, or setupChart replaces it
        // with a new one.
        super(new Chart());
        this.sbdb = sbdb;
        this.model = model;
        this.schID = schID;
        init(chartManager);
    }

    /**
     * Only a positive schID reads a preference row. The row supplies the block template id, the
     * block and chart property strings, the header and the key. If the read finds no row, the
     * template id is unknown, or the query fails, templ stays null and setupChart(null) builds the
     * default chart.
     */
    private void init(ChartManager chartManager) throws SQLException, SBException {
        BlockTemplate templ = null;
        if(schID > 0) {
            String sql = "SELECT block_id,b_prop,c_prop,header,cht_key "
                    + "FROM " + sbdb.DBTableName("CHTPREF_SCH")
                    + " WHERE user_id=" + sbdb.getUserID()
                    + " AND location=" + SB.DBString(getLocationString());
            try (Statement stmt = sbdb.getDatabase().createStatement()) {
                ResultSet rs = stmt.executeQuery(sbdb.modQuery(sql));
                // Only the first row is read, so one row per user and location is expected.
                if (rs.next()) {
                    templ = chartManager.getBlockTemplate(rs.getInt("block_id"));
                    String bProp = rs.getString("b_prop");
                    String cProp = rs.getString("c_prop");
                    String header = rs.getString("header");
                    String key = rs.getString("cht_key");
                    if (templ != null) {
                        // The stored block properties enter through a BlockOcc at the origin, so
                        // the created block carries them before its scheme panel is swapped for a
                        // builder panel.
                        ChartTemplate.BlockOcc occ = new ChartTemplate.BlockOcc(templ.getID(), 0, 0, 0, bProp, null);
                        ChartBlock block = getBlockWithReplacedPanel(templ, occ, chartManager);
                        chart.addBlock(block);
                        // Chart properties come from the stored string; header and key are set
                        // only when their strings are non-empty, otherwise the defaults of those
                        // properties stay.
                        chart.setProperties(new ChartProperties(cProp, 0));
                        if(header!=null && !header.isEmpty())
                            chart.getProperties().header = new PanelWellHeader(header);
                        if(key!=null && !key.isEmpty())
                            chart.getProperties().key = new PanelKey(key);
                    }
                }
            } catch (SQLException sqle) {
                // After an SQL failure templ may still be null, which sends control to the default
                // chart below.
                FrameRensaza.showStackError("SQL Error", sqle, sbdb);
            }
        }
        if (templ == null) {
            setupChart(null, chartManager);
        }

        // Moving only changes the cursor; dragging and releasing do all the editing.
        addMouseMotionListener(new MouseMotionAdapter(){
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
        addMouseListener(new MouseAdapter(){
            @Override
            public void mouseReleased(MouseEvent evt){
                mReleased(evt);
            }
        });
        removeAltKeyListener();

        // The dispatcher is registered with the current KeyboardFocusManager, so the flags follow
        // key presses anywhere in the application, not only while this panel has focus.
        KeyboardFocusManager.getCurrentKeyboardFocusManager()
                .addKeyEventDispatcher(new KeyEventDispatcher() {

                @Override
                    public boolean dispatchKeyEvent(KeyEvent ke) {
                    switch (ke.getID()) {
                        case KeyEvent.KEY_PRESSED:
                            if (ke.getKeyCode() == KeyEvent.VK_CONTROL) {
                                ctrlKeyDown = true;
                            } else if (ke.getKeyCode() == KeyEvent.VK_ALT) {
                                altKeyDown = true;
                            } else if (ke.getKeyCode() == KeyEvent.VK_SHIFT) {
                                shiftKeyDown = true;
                            }
                            break;
                        case KeyEvent.KEY_RELEASED:
                            if (ke.getKeyCode() == KeyEvent.VK_CONTROL) {
                                ctrlKeyDown = false;
                            } else if (ke.getKeyCode() == KeyEvent.VK_ALT) {
                                altKeyDown = false;
                            } else if (ke.getKeyCode() == KeyEvent.VK_SHIFT) {
                                shiftKeyDown = false;
                            }
                            break;
                    }
                    // Returning false lets the KeyboardFocusManager keep dispatching the event as
                    // usual, so the dispatcher only observes keys and consumes none.
                    return false;
                    }
                });
        // postEdit uses both objects, so no edit can be posted before init has reached this point.
        undoManager = new UndoManager();
        undoSupport = new UndoableEditSupport();
    }

    private UndoManager undoManager = null;
    private UndoableEditSupport undoSupport = null;
    /**
     * A null edit is ignored. Otherwise the edit goes into this panel's own UndoManager, is
     * announced to listeners of undoSupport, and the chart is repainted to show the changed
     * builder.
     */
    private void postEdit(UndoableEdit edit) {
        if (edit != null) {
            undoManager.addEdit(edit);
            undoSupport.postEdit(edit);
            repaint();
        }
    }
    @Override
    public UndoManager getUndoManager() {
        return undoManager;
    }
    @Override
    public UndoableEditSupport getUndoSupport() {
        return undoSupport;
    }

    /**
     * Creates the block from the template and puts a builder panel in it. The builder panel takes
     * the place of the block's PanelLithostratScheme for this scheme if there is one; otherwise it
     * is added at the end. Either way the field panel ends up as the block's builder panel and is
     * selected.
     */
    private SchemeBlock getBlockWithReplacedPanel(BlockTemplate template, ChartTemplate.BlockOcc occ,
                    ChartManager chartManager) throws SQLException, SBException {
        SchemeBlock block = (SchemeBlock) ChartFactory.createBlock(sbdb, template, occ);
        // A default builder panel, kept only if the template's block has no scheme panel showing
        // this scheme.
        panel = new PanelLithostratSchemeBuilder(block);
        PanelLithostratScheme p1 = null;
        for (SBPanel p : block.getPanels()) {
            // The first scheme panel whose properties name this schID is chosen; scheme panels for
            // other schemes stay as they are.
            if (p instanceof PanelLithostratScheme && 
                    ((PanelLithostratSchemeProperties) p.getProperties()).getIGDSchemeID() == schID) {
                p1 = (PanelLithostratScheme) p;
                break;
            }
        }
        if (p1 != null) {
            // The old index keeps the replacement in the same place in the block's panel order.
            int index = block.getPanels().indexOf(p1);
            block.removePanel(p1);
            panel = new PanelLithostratSchemeBuilder(
                    chartManager.getPanelTemplate(p1.getTemplateID()), block, p1.getPanelOcc());
            // Copying the old panel's properties keeps its scheme id, column width and other
            // settings on the builder panel.
            panel.setProperties(p1.getProperties());
            block.addPanelAt(index, panel);
        } else {
            block.addPanel(panel);
        }
        block.setSelectedPanel(panel);
        return block;
    }

    /**
     * A null template builds the default block: an age scale panel followed by the builder panel,
     * with limits taken from the scheme. A given template goes through getBlockWithReplacedPanel
     * with no stored block properties. In both cases a new chart replaces the current one and the
     * result is saved as the preference.
     */
    void setupChart(BlockTemplate template, ChartManager chartManager) {
        try {
            SchemeBlock block;
            if (template != null) {
                block = getBlockWithReplacedPanel(template, null, chartManager);
            } else {
                block = new SchemeBlock(sbdb);
                PanelScale p = new PanelScale(block, new PanelScaleProperties(null));
                p.getProperties().setProperty(1, PanelScaleProperties.ScaleType._AGE);
                block.addPanel(p);
                panel = new PanelLithostratSchemeBuilder(block);
                block.addPanel(panel);
                block.setSelectedPanel(panel);

                IGDScheme scheme = sbdb.getIGDScheme(schID);
                if (scheme != null) {
                    // The block's age limits pad the scheme's age range by 5 each side; a scheme
                    // spanning 100 to 150 gives limits 95 to 155. An unknown scheme leaves the
                    // block's own limits.
                    float minAge = (float) scheme.getMinAge() - 5;
                    float maxAge = (float) scheme.getMaxAge() + 5;
                    block.getProp().setLimits(minAge, maxAge);
                }
                block.setIdealScale();
            }
            // The new chart replaces any chart init built, so blocks from a stored preference are
            // discarded.
            chart = new Chart();
            chart.getProperties().setPanelSubHeaderHeight(40);
            chart.addBlock(block);
            chart.setData();
            // Saves the new layout as this location's preference, so init rebuilds it next time.
            updatePref();
        } catch (IOException | SQLException | SBException e) {
            // On failure the chart is left empty and panel null, so the mouse handlers find no
            // matching panel.
            SbugsExceptionHandler.showStackError("Error setting up chart", e);
            chart = new Chart();
            panel = null;
        }
    }

    /**
     * Replaces the stored preference row for this user and location by deleting and then
     * inserting, since a plain insert would leave duplicate rows; init reads one row per location,
     * so the row of a template chosen before is deleted too. This is skipped when
     * there is no single block, no template, or no location string. A zero or negative bgSchID is
     * stored as NULL.
     */
    void updatePref() {
        BlockTemplate template = chart.getBlockSingle() != null
                ? chart.getBlockSingle().getTemplate() : null;
        if (template != null && getLocationString() != null) {
            String sql1 = "DELETE FROM " + sbdb.DBTableName("CHTPREF_SCH")
                    + " WHERE location=" + SB.DBString(getLocationString())
                    + " AND user_id=" + sbdb.getUserID();
            String sql2 = "INSERT INTO " + sbdb.DBTableName("CHTPREF_SCH")
                    + "(block_id,user_id,location,b_prop,c_prop,header,cht_key,sch_id) "
                    + "VALUES ("
                    + template.getID()
                    + "," + sbdb.getUserID()
                    + "," + SB.DBString(getLocationString())
                    + "," + SB.DBString(chart.getBlockSingle().getProperties())
                    + "," + SB.DBString(chart.getProperties().getProperties())
                    + "," + SB.DBString(chart.getProperties().getHeader())
                    + "," + SB.DBString(chart.getProperties().getKey())
                    + "," + (chart.getProperties().bgSchID>0?chart.getProperties().bgSchID:"NULL")
                    + ")";
            try (Statement stmt = sbdb.getDatabase().createStatement()) {
                stmt.executeUpdate(sbdb.modQuery(sql1));
                stmt.executeUpdate(sbdb.modQuery(sql2));
                // Both statements run before the single commit; an SQL failure is only printed.
                sbdb.commit();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    //<editor-fold defaultstate="collapsed" desc="Mouse listeners">
    private static class UnitBuilderForegroundCorner {
                final int address;
        final PanelLithostratSchemeBuilder.UnitBuilderForeground unit;
        public UnitBuilderForegroundCorner(int address,
                PanelLithostratSchemeBuilder.UnitBuilderForeground unit) {
            this.address = address;
            this.unit = unit;
        }
    }
    /**
     * At most one of cornerDragOrigin, newUnitDragOrigin and unitDragOrigin is set during a drag;
     * it is chosen on the first drag event and cleared in mReleased.
     */
    private UnitBuilderForegroundCorner cornerDragOrigin;
    /**
     * Bounds in chart coordinates for a corner drag, set when the drag starts from the dragged
     * corner's neighbours.
     */
    private Float minDragY, maxDragY, minDragX, maxDragX;
    /**
     * The last point drawn in rubber-band mode; it stays null until the second drag event, and
     * mReleased converts it in place to panel coordinates.
     */
    private Point2D.Float lastDragPoint;
    private Point2D.Float newUnitDragOrigin;
    private Point2D.Float unitDragOriginPoint;
    /**
     * The unit being moved, with the chart point where the move began held in unitDragOriginPoint.
     */
    private PanelLithostratSchemeBuilder.UnitBuilderForeground unitDragOrigin;
    /**
     * On the first drag event the handler picks a mode: a corner under the pointer starts a
     * reshape, Ctrl starts a new-unit rectangle, and otherwise the deepest unit under the pointer
     * starts a move. Later events constrain the pointer, draw the outline for the chosen mode at
     * the previous point and then at the new one, and record the new point.
     */
    private void mDragged(MouseEvent evt){
        Point2D.Float mmPoint = getPoint(evt.getPoint());
        Point2D.Float pInPanel = new Point2D.Float();
        // Events over any other panel are ignored, whether a drag is starting or already running.
        if(chart.getPanel(mmPoint,hMode(),vMode(),pInPanel)!=panel)
            return;
        Point2D.Float panelOrigin=chart.getMmPanelOrigin(panel,hMode(),vMode(),0);
        if (cornerDragOrigin == null && newUnitDragOrigin == null && unitDragOrigin == null) {
            // pInPanel, filled by chart.getPanel, is already relative to the panel, as getCorner
            // expects.
            UnitBuilderForegroundCorner corner = panel.getCorner(pInPanel.x, pInPanel.y);
            if (corner != null) {
                cornerDragOrigin = corner;
                setCursor(CursorFactory.getDragMoveCursor());
                // The defaults span the whole column (x fractions 0 to 1) and ages from 0 to the
                // block's age limit; the switch narrows one x and one age bound by the neighbours.
                float minX = 0, maxX = 1;
                double minAge = 0,maxAge=panel.getBlock().getAgeLimit(false);

                // Each corner may not cross its horizontal neighbour's x or its vertical
                // neighbour's age. Corner 0 stays left of corner 1 and younger than corner 3.
                // Corner 2 stays right of corner 3 and older than corner 1.
                switch (corner.address) {
                    case 0:
                        maxX = corner.unit.builder.getX(1);
                        maxAge = corner.unit.builder.getAge(3);
                        break;
                    case 1:
                        minX = corner.unit.builder.getX(0);
                        maxAge = corner.unit.builder.getAge(2);
                        break;
                    case 2:
                        minX = corner.unit.builder.getX(3);
                        minAge = corner.unit.builder.getAge(1);
                        break;
                    case 3:
                        maxX = corner.unit.builder.getX(2);
                        minAge = corner.unit.builder.getAge(0);
                        break;
                }
                // Bounds move to chart coordinates. For corner 0 with x(1) = 0.6, a column width
                // of 50 and a panel origin x of 20, maxDragX is 0.6 * 50 + 20 = 50.
                minDragY = panel.getBlock().scale((float) minAge, BlockProperties.ScaleType.AGE) + panelOrigin.y;
                maxDragY = panel.getBlock().scale((float) maxAge, BlockProperties.ScaleType.AGE) + panelOrigin.y;
                minDragX = minX * panel.getColumnWidth() + panelOrigin.x;
                maxDragX = maxX * panel.getColumnWidth() + panelOrigin.x;
            } else if (ctrlKeyDown) {
                newUnitDragOrigin = new Point2D.Float(mmPoint.x,mmPoint.y);
            } else {
                // getChildAtPoint expects panel coordinates, so the panel origin is subtracted
                // here.
                PanelLithostratSchemeBuilder.UnitBuilderForeground toMove = panel.getChildAtPoint(
                        new Point2D.Float(mmPoint.x - panelOrigin.x, mmPoint.y - panelOrigin.y));
                if (toMove != null) {
                    unitDragOrigin = toMove;
                    unitDragOriginPoint = new Point2D.Float(mmPoint.x,mmPoint.y);
                }
            }
        } else {
            // Every later drag event draws directly on the component's Graphics between
            // setRubberBandMode and clearRubberBandMode instead of repainting.
            Graphics g = getGraphics();
            AffineTransform tf = setRubberBandMode(g);
            // Shift keeps x at the previous point, so the drag runs only vertically; Alt keeps y,
            // so it runs only horizontally.
            if (lastDragPoint != null && shiftKeyDown) {
                mmPoint.x = lastDragPoint.x;
            }
            if (lastDragPoint != null && altKeyDown) {
                mmPoint.y = lastDragPoint.y;
            }
            if (cornerDragOrigin != null) {
                //if not in parent, revert to the previous point
                PanelLithostratSchemeBuilder.UnitBuilderForeground parent = 
                        panel.getParentOf(cornerDragOrigin.unit);
                // A corner of a nested unit may not leave its parent's area; a pointer outside it
                // snaps back to the previous point. Top-level units skip this test and rely on the
                // clamping below.
                if (parent != null) {
                    Point2D.Float mmPointi = new Point2D.Float(
                            mmPoint.x - panelOrigin.x, mmPoint.y - panelOrigin.y);
                    if (!parent.area.contains(mmPointi) && lastDragPoint != null) {
                        mmPoint.setLocation(lastDragPoint.x, lastDragPoint.y);
                    }
                }
                // Clamping to the bounds set at the start keeps the corner from crossing its
                // neighbours' x and age.
                if (mmPoint.x < minDragX) {
                    mmPoint.x = minDragX;
                } else if (mmPoint.x > maxDragX) {
                    mmPoint.x = maxDragX;
                }
                if (mmPoint.y < minDragY) {
                    mmPoint.y = minDragY;
                } else if (mmPoint.y > maxDragY) {
                    mmPoint.y = maxDragY;
                }
                // The neighbours are the corners at the two ends of the edges that meet the
                // dragged corner; they come in panel coordinates and are shifted by the panel
                // origin.
                Point2D.Float cornerPointBefore = cornerDragOrigin.unit.getNeighbour(
                        cornerDragOrigin.address, true);
                cornerPointBefore.setLocation(
                        cornerPointBefore.x + panelOrigin.x, cornerPointBefore.y + panelOrigin.y);
                Point2D.Float cornerPointAfter = cornerDragOrigin.unit.getNeighbour(
                        cornerDragOrigin.address, false);
                cornerPointAfter.setLocation(
                        cornerPointAfter.x + panelOrigin.x, cornerPointAfter.y + panelOrigin.y);
                // The two edges are drawn at the previous point before being drawn at the new one;
                // on the first event only the new edges are drawn.
                if (lastDragPoint != null) {
                    drawLine(g, cornerPointBefore, lastDragPoint);
                    drawLine(g, cornerPointAfter, lastDragPoint);
                }
                drawLine(g, cornerPointBefore, mmPoint);
                drawLine(g, cornerPointAfter, mmPoint);
            } else if (newUnitDragOrigin != null) {
                if (lastDragPoint != null) {
                    Point2D.Float p1 = new Point2D.Float(newUnitDragOrigin.x, lastDragPoint.y);
                    Point2D.Float p2 = new Point2D.Float(lastDragPoint.x, newUnitDragOrigin.y);
                    drawLine(g, newUnitDragOrigin, p1);
                    drawLine(g, newUnitDragOrigin, p2);
                    drawLine(g, lastDragPoint, p1);
                    drawLine(g, lastDragPoint, p2);
                }
                Point2D.Float p1 = new Point2D.Float(newUnitDragOrigin.x, mmPoint.y);
                Point2D.Float p2 = new Point2D.Float(mmPoint.x, newUnitDragOrigin.y);
                drawLine(g, newUnitDragOrigin, p1);
                drawLine(g, newUnitDragOrigin, p2);
                drawLine(g, mmPoint, p1);
                drawLine(g, mmPoint, p2);
            } else if (unitDragOrigin != null) {
                // A nested unit must stay inside its parent's area; a top-level unit must stay
                // inside the column, which spans the column width and the block's age range times
                // its scale.
                PanelLithostratSchemeBuilder.UnitBuilderForeground parent = panel.getParentOf(unitDragOrigin);
                Area confines;
                if (parent != null) {
                    confines = parent.area;
                } else {
                    confines = new Area(new Rectangle2D.Float(0, 0, panel.getColumnWidth(),
                            (panel.getBlock().getProp().getMax() - panel.getBlock().getProp().getMin())
                            * panel.getBlock().getProp().getScale()));
                }
                // The offset is origin minus pointer, so subtracting it moves each corner by the
                // pointer's displacement; a pointer 10 to the right of the origin gives dx = -10
                // and shifts every x by +10.
                float dx = unitDragOriginPoint.x - mmPoint.x,
                        dy = unitDragOriginPoint.y - mmPoint.y;
                float[] xPoints = new float[4], yPoints = new float[4];
                for (int i = 0; i < yPoints.length; i++) {
                    Point2D.Float corner = unitDragOrigin.getPoint(i);
                    xPoints[i] = corner.x - dx;
                    yPoints[i] = corner.y - dy;
                    // The first corner found outside the confines stops the check.
                    if (!confines.contains(new Point2D.Float(xPoints[i], yPoints[i]))) {
                            if (lastDragPoint != null) {
                                // When an edge is within 5 of the full column width, only x snaps
                                // back and y follows the pointer, so a unit that nearly fills the
                                // column can still move vertically.
                                if (panel.getColumnWidth()-Math.abs(xPoints[1]-xPoints[0]) < 5 ||
                                        panel.getColumnWidth()-Math.abs(xPoints[2]-xPoints[3]) < 5) {
                                    mmPoint.setLocation(lastDragPoint.x, mmPoint.y);
                                } else
                                    mmPoint.setLocation(lastDragPoint.x, lastDragPoint.y);
                            } else
                                return;
                        break;
                    }
                }
                // The outline is drawn at the previous point, when there is one, and then at the
                // new one, both shifted by the panel origin into chart coordinates.
                Point2D.Float[] toDraw = new Point2D.Float[]{lastDragPoint, mmPoint};
                for (Point2D.Float p : toDraw) {
                    if (p != null) {
                        float dx1 = unitDragOriginPoint.x - p.x;
                        float dy1 = unitDragOriginPoint.y - p.y;
                        float[] xPoints1 = new float[4], yPoints1 = new float[4];
                        for (int i = 0; i < yPoints1.length; i++) {
                            Point2D.Float corner = unitDragOrigin.getPoint(i);
                            xPoints1[i] = corner.x + panelOrigin.x - dx1;
                            yPoints1[i] = corner.y + panelOrigin.y - dy1;
                        }
                        drawPolygon(g, xPoints1, yPoints1);
                    }
                }
            }

            // The point that was just drawn becomes the previous point for the next event.
            lastDragPoint = mmPoint;
            clearRubberBandMode(g, tf);
        }
    }

    /**
     * Applies the drag chosen in mDragged using the last drawn point. A click, or a drag with only
     * one event, leaves lastDragPoint null and changes nothing. The finally block clears every
     * piece of drag state and repaints on each path, including the early returns.
     */
    private void mReleased(MouseEvent evt){
        setCursor(Cursor.getDefaultCursor());
        try {
            if (lastDragPoint == null) {
                return;
            }
            // A release whose last point is over another panel applies nothing.
            if (chart.getPanel(lastDragPoint, hMode(), vMode()) != panel) {
                return;
            }

            Point2D.Float panelOrigin = chart.getMmPanelOrigin(panel, hMode(), vMode(), 0);

            // From here lastDragPoint is in panel coordinates, as checkCornerUpdate and
            // getChildAtPoint need.
            lastDragPoint.setLocation(lastDragPoint.x - panelOrigin.x,
                    lastDragPoint.y - panelOrigin.y);

            // The release point as a column fraction and an age; with a column width of 50, x = 35
            // gives 0.7.
            float x = lastDragPoint.x / panel.getColumnWidth();
            float age = panel.getAge(lastDragPoint.y);

            if (cornerDragOrigin != null) {

                // An invalid corner position is dropped with no edit posted. Otherwise the
                // BuilderUpdate snapshots the old corners before they change, so undo restores
                // them.
                if (cornerDragOrigin.unit.checkCornerUpdate(cornerDragOrigin.address, lastDragPoint)) {
                    postEdit(new BuilderUpdate(cornerDragOrigin.unit.builder));
                    // Ctrl keeps the corner's x fraction unchanged and Alt keeps its age
                    // unchanged.
                    if (!ctrlKeyDown) {
                        cornerDragOrigin.unit.builder.x(cornerDragOrigin.address, x);
                    }
                    if (!altKeyDown) {
                        cornerDragOrigin.unit.builder.age(cornerDragOrigin.address, age);
                    }
                }
            } else if (unitDragOrigin != null) {
                // The move's origin goes to panel coordinates so both points share one frame.
                unitDragOriginPoint.setLocation(unitDragOriginPoint.x-panelOrigin.x,
                        unitDragOriginPoint.y-panelOrigin.y);
                // Offsets become builder units: with origin x 40, release x 50 and column width
                // 50, dx = -0.2, and move subtracts it, so every x rises by 0.2. dy is turned into
                // an age difference through the block's age scale.
                float dx = unitDragOriginPoint.x - lastDragPoint.x;
                dx /= panel.getColumnWidth();
                float dy = unitDragOriginPoint.y - lastDragPoint.y;
                dy *= panel.getBlock().getAgeScale();
                SbugsCompoundEdit edit = new SbugsCompoundEdit("Move");
                // Ctrl cancels the x part of the move and Alt the age part. The compound edit
                // collects one BuilderUpdate for the unit and one for each descendant.
                unitDragOrigin.move(edit, ctrlKeyDown ? 0 : dx, altKeyDown ? 0 : dy);
                postEdit(edit);
            } else if (newUnitDragOrigin == null) {
                return;
            } else {
                newUnitDragOrigin.setLocation(newUnitDragOrigin.x - panelOrigin.x,
                        newUnitDragOrigin.y - panelOrigin.y);
                // The new builder's parent is the deepest existing unit under the drag's starting
                // point, not under its end.
                LithostratUnit.Builder builder = model.newBuilder(sbdb);
                int hier;
                PanelLithostratSchemeBuilder.UnitBuilderForeground parent =
                        panel.getChildAtPoint(newUnitDragOrigin);
                if (parent != null) {
                    hier = parent.builder.getHier() + 1;
                    // A child is one hierarchy level below its parent. Creation stops when that
                    // would go past IGDIntervalZone.getNHier(2, true), and a unit with no parent
                    // starts at level 2.
                    if (hier > IGDIntervalZone.getNHier(2, true)) {
                        return;
                    } else {
                        builder.hier(hier);
                    }
                } else {
                    builder.hier(2);
                }
                float originX = newUnitDragOrigin.x / panel.getColumnWidth();
                float orinAge = panel.getAge(newUnitDragOrigin.y);

                // The two points become an axis-aligned rectangle. From ages 100 and 90 and x
                // fractions 0.2 and 0.7, ages are {90, 90, 100, 100} and x is {0.2, 0.7, 0.7,
                // 0.2}.
                double[] ageArr = new double[4];
                ageArr[0] = Math.min(orinAge, age);
                ageArr[1] = ageArr[0];
                ageArr[2] = Math.max(orinAge, age);
                ageArr[3] = ageArr[2];
                builder.age(ageArr);
                float[] xArr = new float[4];
                xArr[0] = Math.min(originX, x);
                xArr[3] = xArr[0];
                xArr[1] = Math.max(originX, x);
                xArr[2] = xArr[1];
                builder.x(xArr);
                // addBuilder refuses a child that cannot be trimmed into a valid unit inside its
                // parent; nothing is then added to the model.
                if (!panel.addBuilder(builder, parent)) {
                    return;
                }
                // The unit is added before the name is asked for, so it is visible in the dialog.
                // If the dialog is cancelled or the name is empty, the unit is removed again.
                String name = JOptionPane.showInputDialog(this, "Enter new unit name:", "New Unit", JOptionPane.PLAIN_MESSAGE);
                if (name != null && !name.isEmpty()) {
                    builder.name(name);
                } else {
                    panel.removeBuilder(builder);
                }
            }
        } finally {
            // Clearing all drag state lets the next drag pick a new mode, and the repaint redraws
            // the chart over the rubber-band lines.
            cornerDragOrigin = null;
            lastDragPoint = null;
            newUnitDragOrigin = null;
            unitDragOrigin = null;
            unitDragOriginPoint = null;
            repaint();
        }
    }

    /**
     * Shows a hand cursor while the pointer is within corner tolerance of a unit corner in the
     * builder panel, and the default cursor anywhere else.
     */
    private void mMoved(MouseEvent evt){
        Point2D.Float mmPoint = getPoint(evt.getPoint());
        if (chart.getPanel(mmPoint, hMode(), vMode()) == panel) {
            Point2D.Float panelOrigin = chart.getMmPanelOrigin(
                    panel, hMode(), vMode(), 0);
            UnitBuilderForegroundCorner corner =
                    panel.getCorner(mmPoint.x - panelOrigin.x, mmPoint.y - panelOrigin.y);
            if (corner != null) {
                setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            } else {
                setCursor(Cursor.getDefaultCursor());
            }
        } else {
            setCursor(Cursor.getDefaultCursor());
        }
    }
    //</editor-fold>

    /**
     * Lets the user pick a scheme block template and rebuilds the chart with it.
     * @param parent
     * @param chartManager 
     */
    void chooseTemplate(Dialog parent,
            ChartManager chartManager) {

        // The modal dialog lists only scheme block templates and starts with none selected.
        DialogChartTemplates dialog = new DialogChartTemplates(
                parent,
                true,				//modal
                sbdb,
                chartManager,
                BlockType.SCHEME,		//only want schemes
                null,				// no template to start
                null);
        
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);			//modal - waits until the dialog is closed
        // Only a selection of exactly one BlockTemplate rebuilds the chart; setupChart also stores
        // it as this location's preference.
        if (dialog.selection != null && dialog.selection.size() == 1 &&
                (dialog.selection.get(0) instanceof BlockTemplate)) {
            setupChart((BlockTemplate) dialog.selection.get(0), chartManager);
            repaint();
        }


        
    } //end chooseTemplate method


    /**
     * The key for preference rows is "DSC" plus the scheme id, up to 10 characters: schID 1234567
     * gives "DSC1234567", while 12345678 would need 11 characters and returns null, which turns
     * off preference storage.
     */
    String getLocationString() {
        if (schID == 0) {
            return null;
        } else {
            String s = "DSC" + schID; //key has max 10 chars
            if (s.length() > 10) {
                return null;
            } else {
                return s;
            }
        }
    }
    /**
     * A scheme panel that draws builders instead of stored units. setData turns model.scheme into
     * a tree of UnitBuilderForeground objects kept in data, and the hit-test and edit methods
     * search that tree in panel coordinates.
     */
    private class PanelLithostratSchemeBuilder extends PanelLithostratScheme{

        /**
         * Top-level units of the tree; set by setData and extended or pruned by addBuilder and
         * removeBuilder.
         */
        List<UnitBuilderForeground> data;

        //<editor-fold defaultstate="collapsed" desc="Private methods">
        UnitBuilderForegroundCorner getCorner(float x, float y) {
            // data is null until setData has run. Top-level units are searched in order, and the
            // first corner found wins.
            if (data == null) {
                return null;
            }
            for (UnitBuilderForeground unit : data) {
                UnitBuilderForegroundCorner corner = unit.getCorner(x, y);
                if (corner != null) {
                    return corner;
                }
            }
            return null;
        }
        /**
         * A child is trimmed to its parent by checkAndTrim and attached under it; a top-level
         * builder is attached as it is. Only once attached is the builder added to model.scheme,
         * and the table is told its data changed.
         */
        boolean addBuilder(LithostratUnit.Builder builder, UnitBuilderForeground parent) {
            if (parent != null) {
                UnitBuilderForeground f = checkAndTrim(builder, parent);
                if (f == null) {
                    return false;
                } else {
                    parent.addChild(f);
                }
            } else
                data.add(createForeground(builder));
            model.scheme.add(builder);
            model.fireTableDataChanged();
            return true;
        }
        /**
         * Identity search through the whole tree. The builder leaves model.scheme and its
         * foreground is detached.
         */
        void removeBuilder(LithostratUnit.Builder builder) {
            model.scheme.remove(builder);
            model.fireTableDataChanged();
            Iterator<UnitBuilderForeground> it = data.listIterator();
            // Each top-level unit is tested first and then its subtree, so the first identity
            // match in depth-first order is removed along with its own children.
            while (it.hasNext()) {
                UnitBuilderForeground f = it.next();
                if (f.builder == builder) {
                    it.remove();
                    return;
                } else if (f.removeChild(builder))
                    return;
            }
        }
        /**
         * Returns the unit whose children hold f, searched top-level tree by tree. Null means f is
         * top-level or not in the tree.
         */
        UnitBuilderForeground getParentOf(UnitBuilderForeground f) {
            UnitBuilderForeground parent = null;
            for (UnitBuilderForeground fg : data) {
                if ((parent = fg.getDirectParent(f)) != null) {
                    break;
                }
            }
            return parent;
        }
        /**
         * Checks validity of changes as hier and area.  If invalid area, trims
         * if possible.
         * @param builder updated builder (x,age values changed only)
         * @param parent parent UnitBuilderForeground (existing parent)
         * @return new UnitBuilderForeground represented by the input builder or
         * null if no valid represntation was able to be made (invalid unit).
         */
        private UnitBuilderForeground checkAndTrim(LithostratUnit.Builder builder,
                UnitBuilderForeground parent) {
            // Intersects the builder's area with the parent builder's area. If they match, the
            // builder already fits and keeps its corners. Otherwise the builder's corners are
            // rebuilt from the intersection outline and tested against the parent; the new
            // foreground is built from the builder's current corners.
            Area copyOfChild = new Area(builder.getArea());
            copyOfChild.intersect(parent.builder.getArea());
            if (!copyOfChild.equals(builder.getArea())) {
                // The outline is walked up to SEG_CLOSE. A vertex is kept only if it differs from
                // the one kept before it by more than 0.001 in x or 0.01 in y, and at most four
                // are kept.
                PathIterator pathIterator = copyOfChild.getPathIterator(null);
                float newXpoints[] = new float[4];
                double newYpoints[] = new double[4];
                int i = 0;
                while (!pathIterator.isDone()) {
                    double[] coords = new double[6];
                    int type = pathIterator.currentSegment(coords);
                    if (type == PathIterator.SEG_CLOSE) {
                        break;
                    }
                    System.out.println("coords: " + coords[0] + "," + coords[1]
                            + "  type: " + type);
                    if (i < 4 && (i == 0 ||
                            (Math.abs(coords[0] - newXpoints[i - 1]) > .001
                            || Math.abs(coords[1] - newYpoints[i - 1]) > .01))) {
                        //fails if more than 4 - must check
                        newXpoints[i] = (float) coords[0];
                        newYpoints[i] = coords[1];
                        i++;
                    }
                    pathIterator.next();
                }
                // Swapping entries 1 and 3 reverses the direction of the four kept vertices while
                // vertex 0 stays first.
                float tempx = newXpoints[1];
                double tempy = newYpoints[1];
                newXpoints[1] = newXpoints[3];
                newYpoints[1] = newYpoints[3];
                newXpoints[3] = tempx;
                newYpoints[3] = tempy;
                // Outline coordinates go back to ages and x fractions through the fixed divisors
                // below before they are written into the builder.
                double[] age = new double[4];
                float[] x = new float[4];
                for (int j = 0; j < 4; j++) {
                    age[j] = newYpoints[j] / 1000000;
                    x[j] = newXpoints[j] / 100000;
                }
                builder.age(age);
                builder.x(x);
                try {
                    // A trimmed builder that fails IGDScheme.testLithostratUnits against its
                    // parent is refused with null.
                    IGDScheme.testLithostratUnits(builder, parent.builder);
                } catch (InvalidFieldException ife) {
                    System.out.println("It didn't work");
                    return null;
                }
            }
            return createForeground(builder);
        }
        /**
         * Returns the deepest unit containing p from the first top-level tree that contains it, or
         * null when no unit does.
         */
        UnitBuilderForeground getChildAtPoint(Point2D.Float p) {
            UnitBuilderForeground f=null;
            for (UnitBuilderForeground u : data) {
                if ((f=u.getChildAtPoint(p))!=null)
                    return f;
            }
            return f;
        }
        //</editor-fold>

        private class UnitBuilderForeground extends UnitForeground {

            /**
             * The builder this outline shows; identity comparisons against it drive removal.
             */
            private final LithostratUnit.Builder builder;
            /**
             * Filled region of the outline in panel coordinates, used for containment tests when
             * moving, nesting and hit-testing.
             */
            private final Area area;

            //<editor-fold defaultstate="collapsed" desc="Private methods">
            UnitBuilderForegroundCorner getCorner(float x, float y) {
                // A corner is hit when the point lies within 1.5 in both x and y. The unit's own
                // corners are tested before any child's, so where a child corner sits on a parent
                // corner, the parent's corner is returned.
                float tolerance = 1.5f;
                for (int i = 0; i < xPoints.length; i++) {
                    if (Math.abs(xPoints[i] - x) < tolerance
                            && Math.abs(yPoints[i] - y) < tolerance) {
                        return new UnitBuilderForegroundCorner(i, this);
                    }
                }
                // Children are searched only when the point is inside this unit, which keeps the
                // search off subtrees that cannot match.
                if (containsPoint(x, y) != null) {
                    if(children!=null) {
                        for (UnitForeground uf : children) {
                            UnitBuilderForegroundCorner corner =
                                    ((UnitBuilderForeground) uf).getCorner(x, y);
                            if (corner != null) {
                                return corner;
                            }
                        }
                    }
                }
                return null;
            }

            /**
             * @param address :corner point
             * @param before :return x,y pair before true, after false
             * @return x,y pair before or after corner at address
             */
            Point2D.Float getNeighbour(int address, boolean before) {
                // Corners form a ring: for address 0 the previous corner is 3 and the next is 1;
                // for address 3 the next is 0.
                if (before) {
                    if (--address < 0) {
                        address = xPoints.length - 1;
                    }
                } else {
                    if (++address >= xPoints.length) {
                        address = 0;
                    }
                }
                return getPoint(address);
            }
            /**
             * Depth-first search by identity; returns this unit when child is one of its direct
             * children, or the parent found deeper down.
             */
            UnitBuilderForeground getDirectParent(UnitBuilderForeground child) {
                if (children == null) {
                    return null;
                } else {
                    for (UnitForeground c : children) {
                        if (c == child) {
                            return this;
                        }
                        UnitBuilderForeground parent = ((UnitBuilderForeground) c).getDirectParent(child);
                        if (parent != null) {
                            return parent;
                        }
                    }
                }
                return null;
            }
            /**
             * Returns the deepest descendant containing p, this unit when no child does, or null
             * when p is outside this unit.
             */
            UnitBuilderForeground getChildAtPoint(Point2D.Float p) {
                if (area.contains(p)) {
                    UnitBuilderForeground f = null;
                    if (children != null) {
                        for (UnitForeground child : children) {
                            if ((f = ((UnitBuilderForeground) child).getChildAtPoint(p)) != null) {
                                break;
                            }
                        }
                    }
                    return f == null ? this : f;
                } else {
                    return null;
                }
            }
            /**
             * Returns a fresh point, so callers may change it without changing the outline.
             */
            Point2D.Float getPoint(int address) {
                return new Point2D.Float(xPoints[address], yPoints[address]);
            }

            /**
             * The unit must be a LithostratUnit.Builder, since it is cast on storing. The path
             * joins the corners in order and is left open; Area closes open subpaths, so area is
             * the filled quadrilateral.
             */
            public UnitBuilderForeground(LithostratUnitClass unit,
                    float[] xPoints, float[] yPoints) {
                super(PanelLithostratSchemeBuilder.this, unit, xPoints, yPoints);
                this.builder = (LithostratUnit.Builder) unit;
                GeneralPath path = new GeneralPath();
                for (int i = 0; i < yPoints.length; i++) {
                    if (i == 0) {
                        path.moveTo(xPoints[i], yPoints[i]);
                    } else {
                        path.lineTo(xPoints[i], yPoints[i]);
                    }
                }
                this.area = new Area(path);
            }

            @Override
            protected float[][] draw(SBGraphics g, ChartProperties cp,
                    Area parentArea, float x, float y) {
                // After the base drawing, a filled dot of size 1.5 is drawn at each point the base
                // draw returns, marking the corners that can be dragged.
                float[][] points = super.draw(g, cp, parentArea, x, y);
                float[] ixPoints = points[0];
                float[] iyPoints = points[1];
                g.setColor(cp.foreground);
                float pointSize = 1.5f;
                for (int i = 0; i < iyPoints.length; i++) {
                    g.fillEllipse(ixPoints[i] - pointSize / 2, iyPoints[i] - pointSize / 2,
                            pointSize, pointSize, cp.foreground);
                }
                return points;
            }

            @Override
            //just so it can be accessed
            protected boolean addChild(UnitForeground child) {
                return super.addChild(child);
            }
            /**
             * Removes the first descendant holding builder, by identity, in depth-first order,
             * along with that descendant's subtree; returns whether one was removed.
             */
            boolean removeChild(LithostratUnit.Builder builder) {
                if (children != null) {
                    ListIterator it = children.listIterator();
                    while (it.hasNext()) {
                        UnitBuilderForeground child = (UnitBuilderForeground) it.next();
                        if (child.builder == builder) {
                            it.remove();
                            return true;
                        } else if(child.removeChild(builder))
                            return true;
                    }
                }
                return false;
            }
            /**
             * Tests the outline as it would be with the corner at address moved to newLocation, in
             * panel coordinates, and changes nothing. It rejects a shape whose top and bottom
             * edges, or left and right edges, cross or touch. It also rejects any corner that has
             * passed its diagonal opposite in both x and y.
             */
            boolean checkCornerUpdate(int address, Point2D.Float newLocation) {
                float[] newXPoints = Arrays.copyOf(xPoints, xPoints.length);
                newXPoints[address] = newLocation.x;
                float[] newYPoints = Arrays.copyOf(yPoints, yPoints.length);
                newYPoints[address] = newLocation.y;
                //area
                Line2D.Float upper = new Line2D.Float(newXPoints[0], newYPoints[0],
                        newXPoints[1], newYPoints[1]);
                Line2D.Float lower = new Line2D.Float(newXPoints[3], newYPoints[3],
                        newXPoints[2], newYPoints[2]);
                // Line2D.intersectsLine also counts segments that only touch, so a corner placed
                // on the opposite edge is refused too.
                if (upper.intersectsLine(lower)) {
                    return false;
                } else {
                    Line2D.Float west = new Line2D.Float(newXPoints[0],
                            newYPoints[0], newXPoints[3], newYPoints[3]);
                    Line2D.Float east = new Line2D.Float(newXPoints[1],
                            newYPoints[1], newXPoints[2], newYPoints[2]);
                    if (west.intersectsLine(east)) {
                        return false;
                    }
                }
                //hier
                boolean[] extremeE = new boolean[]{newXPoints[0] > newXPoints[2],
                    newXPoints[1] < newXPoints[3], newXPoints[2] < newXPoints[0],
                newXPoints[3] > newXPoints[1]};
                boolean[] extremeY = new boolean[]{newYPoints[0] > newYPoints[2],
                    newYPoints[1] > newYPoints[3], newYPoints[2] < newYPoints[0],
                newYPoints[3] < newYPoints[1]};
                // With x {0, 10, 10, 0} and y {0, 0, 20, 20}, moving corner 0 to (15, 25) crosses
                // no edges, but x0 15 > x2 10 and y0 25 > y2 20, so the move is rejected.
                for (int i = 0; i < 4; i++) {
                    if (extremeE[i] && extremeY[i]) {
                        return false;
                    }
                }
                return true; //success
            }
            /**
             * Shifts this builder and every descendant by the same x fraction and age; each one
             * adds a BuilderUpdate to edit before it changes, so a single undo restores the whole
             * subtree.
             */
            private void move(SbugsCompoundEdit edit, float dX, float dAge) {
                edit.addEdit(new BuilderUpdate(builder));
                for (int i = 0; i < 4; i++) {
                    builder.x(i, builder.getX(i) - dX);
                    builder.age(i, builder.getAge(i) - dAge);
                }
                if (children != null) {
                    for (UnitForeground child : children) {
                        ((UnitBuilderForeground) child).move(edit, dX, dAge);
                    }
                }
            }
            //</editor-fold>
        }

        //<editor-fold defaultstate="collapsed" desc="overridden methods">
        public PanelLithostratSchemeBuilder(SchemeBlock block) throws SQLException, SBException {
            super(block, null);
        }
        public PanelLithostratSchemeBuilder(PanelTemplate template, SchemeBlock block,
                PanelOcc occ) throws SQLException, SBException {
            super(template, block, occ);
        }
        /**
         * Property 1 of the panel properties, read as the width that x fractions are multiplied
         * by.
         */
        float getColumnWidth() {
            return ((Number) getProperties().getProperty(1)).floatValue();
        }
        private UnitBuilderForeground createForeground(LithostratUnitClass builder) {
            // Converts a unit to panel coordinates: x fractions times the column width, and ages
            // through the block's age scale.
            float columnWidth = getColumnWidth();
            LithostratUnitClass unit = builder;
            float[] xPoints = new float[4];
            for (int i = 0; i < xPoints.length; i++) {
                xPoints[i] = unit.getX(i) * columnWidth;
            }
            float[] yPoints = new float[4];
            for (int i = 0; i < yPoints.length; i++) {
                double age = unit.getAge(i);
                switch (i) {
                    case 0:
                    case 1:
                        // The upper corners 0 and 1 are raised to at least the block's minimum,
                        // and the lower corners 2 and 3 lowered to at most its maximum, so an
                        // outline that runs past the block's age limits is drawn cut at those
                        // limits.
                        if (age < getBlock().getProp().getMin()) {
                            age = getBlock().getProp().getMin();
                        }
                        break;
                    case 2:
                    case 3:
                        if (age > getBlock().getProp().getMax()) {
                            age = getBlock().getProp().getMax();
                        }
                        break;
                }
                yPoints[i] = getBlock().scale((float) age, BlockProperties.ScaleType.AGE);
            }
            return new UnitBuilderForeground(unit, xPoints, yPoints);
        }

        protected List<UnitForeground> setData(ChartProperties cp,
                double[][] sections, BlockProperties bp) throws SBException {
            // Rebuilds the unit tree from model.scheme on each data load; every builder is
            // expected to be a LithostratUnitClass, since each is cast.
            List<LithostratUnitClass> bases = new ArrayList<LithostratUnitClass>();
            for (IGDUnitBase.Builder b : model.scheme) {
                bases.add((LithostratUnitClass) b);
            }
            // Sorting by IGDScheme.UnitHierComparator decides the order in which units are offered
            // as children below.
            Collections.sort(bases, new IGDScheme.UnitHierComparator());
            List<UnitBuilderForeground> foregrounds = new ArrayList<UnitBuilderForeground>();
            for (LithostratUnitClass base : bases) {
                if (base.hasAges()) {
                    // Builders without ages, or whose getLage() is at or below the block minimum
                    // or whose getUage() is at or above the maximum, are not shown.
                    if (!(base.getLage() <= bp.getMin() || base.getUage() >= bp.getMax())) {
                        UnitBuilderForeground unitF = createForeground(base);
                        boolean isChild = false;
                        for (UnitBuilderForeground f : foregrounds) {
                            // A unit is attached under the first top-level unit whose addChild
                            // accepts it; if none does, it becomes a new top-level unit.
                            if (f.addChild(unitF)) {
                                isChild = true;
                                break;
                            }
                        }
                        if (!isChild) {
                            foregrounds.add(unitF);
                        }
                    }
                }
            }
            // The tree is kept for hit-testing, while the base panel receives a separate list of
            // the same top-level units.
            data = foregrounds;
            List<UnitForeground> list = new LinkedList<UnitForeground>();
            list.addAll(foregrounds);
            return list;
        }
        public String getLithostratCaption() {
            return "Caption";
        }
        float getAge(float yPos) {
            // Converts a panel y to an age: with y = 30, an age scale of 0.5 and a block minimum
            // of 100, the age is 115.
            return yPos * getBlock().getAgeScale() + getBlock().getProp().getMin();
        }
        //</editor-fold>
    }

    /**
     * Undo record for a builder's four x fractions and ages. The constructor snapshots them, so it
     * must run before the builder is changed; undo and redo both swap the snapshot with the
     * builder's current values.
     */
    private static class BuilderUpdate extends SbugsEdit {

        private final LithostratUnit.Builder builder;
        private final float[] x = new float[4];
        private final double[] age = new double[4];

        BuilderUpdate(LithostratUnit.Builder builder) {
            // Callers change the builder after this snapshot.
            this.builder = builder;
            for (int i = 0; i < x.length; i++) {
                x[i] = builder.getX(i);
                age[i] = builder.getAge(i);
            }
        }

        /**
         * Empty because the change is made by the caller, not by the edit.
         */
        public void doEdit() throws SBException, SQLException {
        }

        @Override
        public void undo() {
            // The builder's state is swapped back before the base undo runs.
            swap();
            super.undo();
        }

        @Override
        public void redo() {
            swap();
            super.redo();
        }
        private void swap() {
            // Copies are needed because the arrays are overwritten with the builder's current
            // values before being applied. If the snapshot holds x 0.2 and the builder has 0.4,
            // undo sets the builder to 0.2 and keeps 0.4, and the next redo reverses it.
            float[] xCopy = Arrays.copyOf(x, 4);
            double[] ageCopy = Arrays.copyOf(age, 4);
            for (int i = 0; i < x.length; i++) {
                x[i] = builder.getX(i);
                age[i] = builder.getAge(i);
            }
            builder.x(xCopy);
            builder.age(ageCopy);
        }
    }

}
