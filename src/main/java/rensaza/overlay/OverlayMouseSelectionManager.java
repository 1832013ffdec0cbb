package rensaza.overlay;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.DragSource;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

import rensaza.FrameRensaza;
import rensaza.imagegallery.DialogTaxonImages;

import model3.Overlay;
import model3.SBdb;
import model3.Taxon;

import util.SBException;
import util.exception.StackError;

/**
 * Turns mouse input on the overlay grid into cell selection, rubber-band selection, drag-and-drop
 * starts, tooltips and double-click actions. In count mode, press and drag are ignored and only
 * clicks act.
 */
public class OverlayMouseSelectionManager implements MouseListener, MouseMotionListener {

    private final OverlayJPanel overlayPanel;
    private final SBdb db;
    private static final Logger log = Logger.getLogger(OverlayMouseSelectionManager.class.getName());
    private final Overlay overlay;
    /**
     * Click counts per component, shared by every instance. A ClickResetter removes an entry 800
     * ms after a click that did not complete a double-click.
     */
    public static final Map<Component, Integer> MULTI_CLICK_MAP = new HashMap<>();
    private final Timer timer = new Timer(); // resets the MULTI_CLICK_MAP when no clicks made for a while
    // Record the last two cells clicked for determine whether a double-click is valid, and not a
    // cluster for a different cell, random clicking...
    Point[] cellClicked = new Point[2];
    private Point lastCellMoved = null; // for the tool tip
    private boolean dragMode;
    private boolean appendSelection;
    private Point selectionStart;
    private Point selectionEnd;
    private Point dragStartCell;
    private Point dragEndCell;
    private boolean[][] selectionBeingAppended;

    public OverlayMouseSelectionManager(OverlayJPanel overlayPanel, Overlay overlay, SBdb db) {

        this.overlayPanel = overlayPanel;
        this.overlay = overlay;
        this.db = db;
    }

    public Point getSelectionStartCell() {
        return selectionStart;
    }

    public Point getSelectionEndCell() {
        return selectionEnd;
    }

    public Point getDragStartCell() {
        return dragStartCell;
    }

    public Point getDragEndCell() {
        return dragEndCell;
    }

    public void setDragEndCell(Point cell) {
        dragEndCell = cell;
    }

    public boolean areDragCellsSet() {
        return dragEndCell != null && dragStartCell != null;
    }

    /*
     * ------ Mouse Listener implementation --------------------
     */
    @Override
    public void mouseClicked(MouseEvent evt) {
        try {
            onMouseClicked(evt);
        } catch (SBException | SQLException | IOException ex) {
            // Roll back any partial database work before the error is shown, so later clicks do
            // not commit it.
            db.doRollback();
            FrameRensaza.showStackError("Error in mouse click", ex, db);
            overlayPanel.repaint();
        } catch (RuntimeException re) {
            StackError.showStackError("", re);
        }
    }

    @Override
    public void mousePressed(MouseEvent evt) {

        if (!overlayPanel.isCountMode()) {

            Point targetCell = overlayPanel.getCell(evt);
            // Pressing shift on a cell with data is a drag operation; ctrl appends to the selection.
            dragMode = (evt.getModifiersEx() & InputEvent.SHIFT_DOWN_MASK) != 0;
            appendSelection = (evt.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) != 0;

            // check if this mousePressed is event part of a dnd operation
            //          start DnD if shift down and on a data cell { or } clicked on to a selected cell without ctrl
            if ((dragMode && overlayPanel.hasData(targetCell.y, targetCell.x))
                    || (overlay.getSelection(targetCell.y, targetCell.x) && !appendSelection)) {

                // With shift on an unselected data cell, that cell is selected so the drag carries
                // at least it.
                if (dragMode && !overlay.getSelection(targetCell.y, targetCell.x)) {
                    overlay.setSelection(targetCell.y, targetCell.x, true);
                }
                // Forced true so that a plain press on a selected cell also makes mouseDragged
                // export.
                dragMode = true;
                selectionStart = null;
                selectionEnd = null;
                dragStartCell = targetCell;
                overlayPanel.setCursor(DragSource.DefaultMoveDrop);

            } else { // start a rubberbanding selection
                dragMode = false;
                selectionStart = targetCell;
                selectionEnd = targetCell;
                dragStartCell = null;
                dragEndCell = null;
                if (appendSelection) {
                    // Snapshot of the selection before ctrl-rubber-banding. Each drag step
                    // restores it, so shrinking the rectangle releases cells it had added.
                    selectionBeingAppended = overlay.getSelectionArrayCopy();
                } else {
                    overlay.clearSelection();
                }
                // toggle selection of this cell provided there is data
                if (overlayPanel.hasData(selectionStart.y, selectionStart.x)) {
                    boolean existingSelection = overlay.getSelection(selectionStart.y, selectionStart.x);
                    overlay.setSelection(selectionStart.y, selectionStart.x, !existingSelection);
                }
            }
        }
        overlayPanel.repaint();
    }

    @Override
    public void mouseReleased(MouseEvent evt) {

        // A drag that started but never reached a drop target clears the selection.
        if (dragStartCell != null && dragEndCell == null) {
            overlay.clearSelection();
        }
        selectionStart = null;
        selectionEnd = null;
        dragEndCell = null;
        dragStartCell = null;
        // Shifted on every release, including after drags, so a double-click is recognised only
        // when the last two releases were on the same cell.
        cellClicked[0] = cellClicked[1];
        cellClicked[1] = overlayPanel.getCell(evt);

        overlayPanel.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        overlayPanel.repaint();
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    /*
     * ---------- Mouse Motion Listener implementation ---------------------
     */
    @Override
    public void mouseDragged(MouseEvent evt) {

        try {
            if (!overlayPanel.isCountMode()) {
                Point currentCell = overlayPanel.getCell(evt);

                if (dragMode) {
                    // Do nothing except start the dnd process.
                    // This stipulates that the TransferHandler on the component (the overlay)
                    // be used as the one for drag&drop exports.
                    JComponent c = (JComponent) evt.getSource();
                    TransferHandler handler = c.getTransferHandler();
                    // Exported as COPY through the component's own TransferHandler. A component
                    // without one would fail here, and the catch below only prints it.
                    handler.exportAsDrag(c, evt, TransferHandler.COPY);
                } else if (!currentCell.equals(selectionStart)) { // don't want to become a drag operation accidently
                    // Restore or clear the preexisting selection and add cells defined by square of starting Point and this current Point
                    if (appendSelection) {
                        overlay.setSelectionArray(selectionBeingAppended);
                    } else {
                        overlay.clearSelection();
                    }
                    // Normalised bounds, so dragging up or left works. For example, start (5,2)
                    // and current (3,4) covers x 3..5 and y 2..4.
                    int minX = Math.min(currentCell.x, selectionStart.x);
                    int maxX = Math.max(currentCell.x, selectionStart.x);
                    int minY = Math.min(currentCell.y, selectionStart.y);
                    int maxY = Math.max(currentCell.y, selectionStart.y);
                    for (int x = minX; x <= maxX; x++) {
                        for (int y = minY; y <= maxY; y++) {
                            if (overlayPanel.hasData(y, x)) {
                                overlay.setSelection(y, x, true);
                            }
                        }
                    }
                    selectionEnd = currentCell;
                }
            }
        } catch (Exception e) {
            System.out.println("Exception in mouseDragged: " + e.getMessage());
        }
        overlayPanel.repaint();
    }

    @Override
    public void mouseMoved(MouseEvent evt) {
        // The cursor is refreshed on every move, but the tooltip text only changes when the cell
        // changes, which avoids a taxon lookup per pixel.
        Point targetCell = overlayPanel.getCell(evt);
        boolean isDrag = (evt.getModifiersEx() & InputEvent.SHIFT_DOWN_MASK) != 0;
        if ((isDrag && overlayPanel.hasData(targetCell.y, targetCell.x))
                || overlay.getSelection(targetCell.y, targetCell.x)) {
            overlayPanel.setCursor(DragSource.DefaultMoveDrop);
        } else {
            overlayPanel.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }

        if (!targetCell.equals(lastCellMoved)) {
            try {
                // A spec ID above zero marks a cell holding a taxon. Otherwise the tooltip is
                // removed.
                if (overlay.getSpecID(targetCell.y, targetCell.x) > 0) {
                    Taxon taxon = overlay.getTaxon(targetCell.y, targetCell.x);
                    //TODO if a taxon is pressented with multiple situations, they should all appear in the tooltip.
                    overlayPanel.setToolTipText(taxon.toString(false, false));
                } else {
                    overlayPanel.setToolTipText(null);
                }
            } catch (Exception e) {
                System.out.println("Exception in mouseMoved: " + e.getMessage());
            }
        }
        lastCellMoved = targetCell;
    }

    /*
     * ------------------- Class methods -------------------------------------------
     */
 /**
     * Handle a mouse click on the Overlay Panel. If count mode, notify listeners upon a double-click on a valid
     * taxon. When not in count mode, display the taxon image gallery dialog for a taxon on a double-click.
     *
     * @param evt the mouse event
     * @return always true
     * @throws SBException
     * @throws java.sql.SQLException
     * @throws java.io.IOException
     */
    boolean onMouseClicked(MouseEvent evt) throws SBException, SQLException, IOException {

        boolean isDoubleClick = false;

        // Sometimes, a click intended as a double-click will not be reported as one, because a drag or
        // selection operation occurs instead, so clicks are also counted per component below.
        if (evt.getClickCount() > 1 && cellClicked[0].equals(cellClicked[1])) {
            isDoubleClick = true;
        } else {
            // Map the clicks to the component; two clicks on the same cell before the reset count as a double-click
            Component comp = evt.getComponent();
            int oldCounter;
            // Fallback counter: the second counted click on the same component, within 800 ms of
            // the first, is a double-click even when getClickCount reported 1.
            if (!MULTI_CLICK_MAP.containsKey(comp)) {
                MULTI_CLICK_MAP.put(comp, 1);
            } else {
                oldCounter = MULTI_CLICK_MAP.get(comp);
                MULTI_CLICK_MAP.put(comp, oldCounter + 1);
            }
            if (MULTI_CLICK_MAP.get(comp) == 2 && cellClicked[0].equals(cellClicked[1])) {
                // Removed on success so a third click starts a new count.
                MULTI_CLICK_MAP.remove(comp);
                isDoubleClick = true;

            } else {
                // Each non-double click schedules its own reset. An older pending reset can
                // therefore clear a count that a later click started.
                timer.schedule(new ClickResetter(comp), 800);
            }
        }

        int clickedCell = overlayPanel.getCellNumber(evt);
        Point targetCell = overlayPanel.getCell(evt);
        Taxon taxon = overlay.getTaxon(targetCell.y, targetCell.x);

        // Listeners hear about every click, including clicks on empty cells, where the taxon is
        // null.
        overlayPanel.notifyTaxonSelectionListeners(taxon);

        if (overlayPanel.isCountMode()) {
            overlay.clearSelection();
            if (taxon == null) {
                // -1 marks that no cell is selected in count mode.
                overlayPanel.selectedCell = -1;
            } else {
                overlayPanel.selectedCell = clickedCell;
            }
            if (taxon != null && isDoubleClick) {
                // The flag passed on is true only for the primary button.
                overlayPanel.notifyTaxonClickListeners(taxon, evt.getButton() == MouseEvent.BUTTON1);
            }
            overlayPanel.repaint();
            return true;
            // End if count mode
        } else { // like spec image mode, not count mode

            if (taxon != null && isDoubleClick) {
                // Selection listeners were notified at each click. On a double-click, show the image gallery.

                overlayPanel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                DialogTaxonImages dialog = DialogTaxonImages.imageGalleryDialogForTaxon(null, taxon, db);
                dialog.setAlwaysOnTop(true);
                // Centre the dialog on the mouse position, kept within the screen's top-left bounds
                Point p = evt.getLocationOnScreen();
                Rectangle bounds = overlayPanel.getGraphicsConfiguration().getBounds();
                // The dialog is centred on the pointer but clamped so its top-left corner never
                // lies above or left of the screen's origin. The right and bottom edges are not
                // clamped.
                dialog.setLocation(Math.max((int) p.getX() - dialog.getWidth()/2, bounds.x), Math.max((int) p.getY() - dialog.getHeight()/2, bounds.y));
                overlayPanel.setCursor(Cursor.getDefaultCursor());
                dialog.setVisible(true);
                overlayPanel.repaint();
            }
        }
        return true;
    }

    private static class ClickResetter extends TimerTask {

        private final Component component;

        public ClickResetter(Component component) {
            this.component = component;
        }

        @Override
        public void run() {
            OverlayMouseSelectionManager.MULTI_CLICK_MAP.remove(component);
        }

    }
}
