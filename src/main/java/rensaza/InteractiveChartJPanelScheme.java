/*
 * Makes a scheme chart panel interactive by routing mouse moves, drags, presses, releases and
 * clicks to private handlers registered in init. Hovering updates the cursor and the tooltip shown
 * by the parent. A double-click opens an edit dialog chosen from the pair of object and panel
 * under the cursor, and commits the database when the dialog reports OK. Dragging a
 * CompositeStandardEvent inside a PanelRange draws a live age label; on release the event is moved
 * to the rounded age there, and the returned edit is put on the undo manager. dragOriginEvent,
 * lastDragPoint and lastAgeString carry drag state between handlers, and every release clears the
 * origin event. Ages are rounded to a digit count worked out from the chart scale and zoom.
 */
package rensaza;

import com.stratadata.model3.event.EventType;
import com.stratadata.util.ui.SBDialog;

import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;
import javax.swing.undo.UndoableEditSupport;

import jsbchart.block.ChartBlock;
import jsbchart.block.SchemeBlock;
import jsbchart.core.Chart;
import jsbchart.panel.ChartPanel;
import jsbchart.panel.PanelCompositeStandard;
import jsbchart.panel.PanelLithostratScheme;
import jsbchart.panel.PanelRange;
import jsbchart.panel.PanelSurfaces;
import jsbchart.panel.panelIGDScheme.PanelIGDScheme;

import rensaza.igdunits.DialogLithostratUnit;
import rensaza.model2.event.DialogCmpStdEvent;
import rensaza.uiutil.CursorFactory;

import model3.CompositeStandard;
import model3.CompositeStandardEvent;
import model3.IGDScheme;
import model3.IGDUnitBase;
import model3.LithostratUnit;
import model3.Surface;

import util.InvalidFieldException;
import util.SB;
import util.SBException;
import util.exception.StackError;

public class InteractiveChartJPanelScheme extends ChartJPanel   {
    
    private final InternalFrameChart parent;
    /**
     * Event picked up at the start of a drag; non-null means a drag is in progress, and mReleased
     * always resets it to null.
     */
    private CompositeStandardEvent dragOriginEvent;
    /**
     * Position and text of the age label last drawn during a drag, kept so the next drag step can
     * erase it by drawing it again.
     */
    private Point2D.Float lastDragPoint;
    private String lastAgeString;
    
    // undo/redo
    private UndoManager undoManager = null;
    private UndoableEditSupport undoSupport = null;

    
    public InteractiveChartJPanelScheme(Chart chart, InternalFrameChart parent) {
        super(chart);
        this.parent=parent;
        init();
    }
    
    private void init() {
        
        // undo/redo
        undoManager = new UndoManager();                
        undoSupport = new UndoableEditSupport();
        
        this.addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseMoved(MouseEvent evt) {
                mMoved(evt);
            }
        });
        
        this.addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseDragged(MouseEvent evt) {
               mDragged(evt);
            }            
        });
        this.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent evt) {
                mReleased(evt);
            }
        });
        this.addMouseListener(new MouseAdapter() { 
            @Override
            public void mousePressed(MouseEvent evt) {
                mPressed(evt);
            }         
        });
        this.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                mClicked(evt);
            }
        });
    }
    
    private void mMoved(MouseEvent evt) {
        if (hasMarquee() || evt.isAltDown())  // not currently dragging marquee
            return;
            
        // if events can be moved interactively, show hand cursor over an event
        if (parent.isInteractive() && dragOriginEvent==null) {
            Object obj = getObject(evt);
            if (obj instanceof CompositeStandardEvent)
                this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            else
                this.setCursor(Cursor.getDefaultCursor());
        }

        // set the tooltip string to the tooltip for the hovered object
        String tooltipString = this.getTooltip(evt);
        // The same string goes to the parent's display and to the Swing tooltip.
        parent.setTooltip(tooltipString);
        this.setToolTipText(tooltipString);

    } 
    private void mClicked(MouseEvent evt) {   
            
        // only double clicks handled
        if (evt.getClickCount()<=1)
            return;

        
        try {
            // Converts the mouse position to chart millimetres, the unit chart.getPanel expects.
            Point2D pTemp = getPoint(evt.getPoint());
            Point2D.Float mmPoint = new Point2D.Float((float)pTemp.getX(), (float)pTemp.getY());  // mm            
            Dialog dialog = null;

            Object obj = this.getObject(evt);
            Point2D.Float pInPanel = new Point2D.Float();
            // pInPanel is filled with the point relative to the found panel; its y gives the age
            // under the cursor.
            ChartPanel panel = chart.getPanel(mmPoint, hMode(), vMode(), pInPanel);

            // range panel: edit the clicked event, or add the missing top/base of an open range
            if (panel instanceof PanelRange) {
                PanelRange rangePanel = (PanelRange)panel;
                if (obj instanceof CompositeStandardEvent) {
                    CompositeStandardEvent event = (CompositeStandardEvent)obj;
                    dialog = new DialogCmpStdEvent(parent.parent, true, parent.sbdb, rangePanel.getComposite(),
                            event, null);
                    
                } else if (obj instanceof PanelRange.EventRange er && er.singleAge==null) {

                    // selected range has min/max, else null if single age
                    boolean addBase = true;
                    // Only half-open ranges qualify: exactly one of min and max is set. With min
                    // set, a base is offered; with max set, a top is offered.
                    if (er.minAge==null && er.maxAge!=null || er.minAge!=null && er.maxAge==null) {
                        if (er.minAge==null)
                            addBase=false;

                        double csu = rangePanel.getComposite().getCSU(rangePanel.getAge(pInPanel.y));
                        // The click must lie beyond the existing end: e.g. with a min at CSU 100,
                        // a click at CSU 120 prefills a BASE event at 120, rounded, while a click
                        // at 90 opens nothing.
                        if (addBase && csu>er.minAge.getCSU() || !addBase && csu<er.maxAge.getCSU()) {
                            dialog = new DialogCmpStdEvent(parent.parent, true, parent.sbdb, rangePanel.getComposite(), null,
                                new CompositeStandardEvent.Builder()
                                    .event(er.event)
                                    .type(addBase?EventType.BASE:EventType.TOP)
                                    .csu(SB.round(csu, getRounding(csu)))
                            );
                        }
                    }
                }
            } else if (obj!=null){
                // Each object type opens a dialog only over its matching panel type; any other
                // pairing leaves dialog null and only repaints.
                if (obj instanceof IGDUnitBase && panel instanceof PanelIGDScheme) {
                    dialog = new DialogUnit(parent.parent, true,
                        ((PanelIGDScheme)panel).getScheme(),                    
                        (IGDUnitBase)obj);

                } else if (obj instanceof CompositeStandardEvent && (Object)panel instanceof PanelCompositeStandard) {
                    dialog = new DialogCmpStdEvent(parent.parent, true, parent.sbdb, 
                        ((PanelCompositeStandard)(Object)panel).getStd(),
                        (CompositeStandardEvent)obj, null);
                    
                } else if (obj instanceof LithostratUnit && panel instanceof PanelLithostratScheme) {
                    dialog = new DialogLithostratUnit(parent.parent, true);
                    ((DialogLithostratUnit)dialog).setup( (LithostratUnit)obj, ((PanelLithostratScheme)panel).getScheme());

                } else if (obj instanceof Surface && (Object)panel instanceof PanelSurfaces) {
                    dialog = new DialogSurface(parent.parent, true, (Surface)obj,
                        ((PanelSurfaces)(Object)panel).getProperties().getScheme());
                }
            }

            if (dialog!=null) {
                dialog.setLocationRelativeTo(parent);
                dialog.setVisible(true);
                // Commit happens only for SBDialog instances that report OK; other dialogs and
                // cancels write nothing.
                if (dialog instanceof SBDialog && ((SBDialog)dialog).isOK()) {
                    
                    // special handling of lithostrat edit - auto updates scheme
                    if (dialog instanceof DialogLithostratUnit && panel instanceof PanelLithostratScheme) {
                        IGDScheme scheme = ((PanelLithostratScheme)panel).getScheme();
                        DialogLithostratUnit lithDialog = (DialogLithostratUnit)dialog;
                        // The lithostrat dialog only returns a builder, so the scheme is updated
                        // from it here, before the commit.
                        scheme.updateUnit(lithDialog.getBuilder());
                    }
                    
                    parent.sbdb.commit();
                }
            }
            
        } catch (SQLException sql) {                   
            // Each failure path returns after reporting; the finally block still repaints.
            FrameRensaza.showStackError("SQL Error", sql, parent.sbdb);
            return;
            
        } catch (RuntimeException ex) {
            ex.printStackTrace();
            return;
            
        } catch (InvalidFieldException | SBException ex) {
            Logger.getLogger(InteractiveChartJPanelScheme.class.getName()).
                    log(Level.WARNING, "Error occurred updating scheme item.", ex);
            return;
            
        } finally {
            repaint();         
        }        
    }

    // undo/redo
    private void postEdit(UndoableEdit edit) {
        // A null edit is ignored; otherwise it goes to the manager for undo and redo and to the
        // support, which passes it on to registered listeners.
        if (edit != null) {
            undoManager.addEdit(edit);
            undoSupport.postEdit(edit);
            repaint();
        }
    }

    private void mDragged(MouseEvent evt) {
        if (hasMarquee())
            return;            

        Point2D pTemp = getPoint(evt.getPoint());
        Point2D.Float mmPoint = new Point2D.Float((float)pTemp.getX(), (float)pTemp.getY());  // mm

        // Drags do nothing unless the parent allows interactive editing.
        if (!parent.isInteractive())
            return;
            
        try {
            
            // depending on panel, drag in scheme diagram
            
            Point2D.Float pInPanel = new Point2D.Float();
            ChartPanel panel = chart.getPanel(mmPoint, hMode(), vMode(), pInPanel);  // will get correct panel based on pointIn_mm
            // Only PanelRange panels take part in dragging; the pattern variable panelRange is
            // used below.
            if (panel==null || !(panel instanceof PanelRange panelRange))
                return;            
                        
            // The first drag event over a CompositeStandardEvent starts the drag; over anything
            // else the origin stays null and the next drag event tries again.
            if (dragOriginEvent==null) {
                Object o = getObject(evt);
                if (o instanceof CompositeStandardEvent cse)
                    dragOriginEvent=cse;                
                if (dragOriginEvent!=null)
                    setCursor(CursorFactory.getDragMoveCursor());    
                
            } else {
                // dragging an event
                
                Graphics g = getGraphics();
                // Rubber-band mode is set on the graphics for the label drawing and cleared at the
                // end of this branch.
                AffineTransform tf = setRubberBandMode(g);

                // The age is read from the y offset within the panel.
                double age = panelRange.getAge(pInPanel.y);
                age = SB.round(age, getRounding(age));
                String ageString = String.valueOf(age + " Ma");  

                SchemeBlock sBlock = (SchemeBlock)panel.getBlock();
                // Drawing the previous label again at its old spot erases it before the new one is
                // drawn.
                if (lastDragPoint!=null && lastAgeString!=null) {
                    drawString(g, lastDragPoint, lastAgeString); // remove the last ageString
                }
                // A new label is drawn only when the age lies strictly between the block's min and
                // max.
                if ( age < sBlock.getProp().getMax() && age > sBlock.getProp().getMin() ) {
                    drawString(g, mmPoint, ageString);  
                    lastDragPoint=mmPoint;
                    lastAgeString=ageString;
                }

                this.clearRubberBandMode(g, tf); 
                
            }
            
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        }            
    }      
  
    // display popup menu if popup trigger
    private void evaluatePopup(MouseEvent evt) {        
        if (evt.isPopupTrigger()) {
            parent.showPopup(evt);                
        } 
    }    
    
    private void mPressed(MouseEvent evt) {
        evaluatePopup(evt);
    }
    
    // drop a dragged event bar when released inside a PanelRange
    private void mReleased(MouseEvent evt) {
        
        if (hasMarquee())   // marquee incomplete
            return;
            
        // Popups are checked on release as well as press, because platforms differ on which event
        // is the popup trigger.
        evaluatePopup(evt);
            
        try {
            // With no drag in progress this returns at once, but the finally block still resets
            // the cursor and repaints.
            if (dragOriginEvent==null)
                return;

            Point2D.Float mmPoint = getPoint(evt.getPoint());
            
            Point2D.Float pInPanel = new Point2D.Float();

            ChartPanel basePanel = chart.getPanel(mmPoint, hMode(), vMode(), pInPanel);  // will get correct panel based on pointIn_mm
            if (basePanel instanceof PanelRange panelRange) {
                
                // ensure cursor still within the panel's vertical extent

                Point2D panelOrigin = chart.getMmPanelOrigin(panelRange, hMode(), vMode(), mmPoint.x);                
                // The release point must be strictly between the panel's top and top plus block
                // height; otherwise the event is left unchanged.
                if (mmPoint.y > panelOrigin.getY() && mmPoint.y < panelOrigin.getY()+((SchemeBlock)basePanel.getBlock()).getHeight()) {
                    
                    // attempt to update event and put on undo stack
                    
                    try {
                        CompositeStandard std = panelRange.getComposite();
                        double age = panelRange.getAge( pInPanel.y );
                        double newAge = SB.round(age, getRounding(age));
                        // updateEventCsu returns the UndoableEdit for the move, given the rounded
                        // age at the release point.
                        postEdit(std.updateEventCsu(dragOriginEvent, newAge));  // create and register UndoableEdit
                        // Commit comes before notifying observers, so observers see stored data.
                        parent.sbdb.commit();
                        std.notifyObservers();        
                    } 
                    catch (SBException sbe) { // rethrow if not a problem moving event
                        // Messages starting with this prefix are shown as a warning; any other
                        // SBException is rethrown to the outer handler's error dialog.
                        if (!sbe.getMessage().startsWith("Can't update event: "))
                            throw sbe;
                        else {                                
                            JOptionPane.showMessageDialog(parent, sbe.getMessage(), "Update event", JOptionPane.WARNING_MESSAGE);
                        }
                    }                    

                } else {                    // cursor no longer in origin panel
                    System.out.println("No longer in Range panel");
                }                
                // Only the drag point is cleared; the label text stays, but the guard at the top
                // of the next drag needs both.
                lastDragPoint=null;
            }
            
        } catch (InvalidFieldException ife) {
            JOptionPane.showMessageDialog(parent, ife.getMessage(), parent.getTitle(), JOptionPane.WARNING_MESSAGE);
        } catch (SQLException | SBException sql) { 
            FrameRensaza.showStackError("SQL Error updating event", sql, parent.sbdb);
        } catch (RuntimeException re) {            
            // The dialog title combines the exception and cause messages when a cause exists, else
            // it is empty.
            StackError.showStackError( re.getCause()!=null ? re.getMessage() +"\n"+ re.getCause().getMessage() : "", re);
        } finally {
            // Runs on every path, so a drag never outlives its release.
            this.setCursor(Cursor.getDefaultCursor());
            dragOriginEvent=null;
            this.repaint();
        }        
    }
    
    /**
     * round to correct magnitude based on the displayed chart diagram resolution
     * @return number of digits to round an age to
     */
    private int getRounding(double age) {
        // Uses the chart's single block; when no scale exists at the age, the longest section's
        // scale is used instead.
        ChartBlock block = (ChartBlock)chart.getBlockSingle();
        Float scale = block.getProp().getScale((float)age);
        if (scale == null)
            scale = block.getProp().getScale(block.getProp().getLongestSection());
        // For zoom 1 and scale 100: 0.5 × 2.8346457 × 100 × 10 ≈ 1417.3, log10 ≈ 3.15, giving 3;
        // at zoom 8 it gives 4. The int cast truncates toward zero, so any value from 0.1 to 9.99
        // gives 0.
        double ageRes = zm.getZoom() / 2 * 2.8346457F * scale * 10;
        return (int)Math.log10(ageRes);
    }
    
    /**
     * Returns the single manager created in init, which holds every edit posted by drags.
     */
    @Override
    public UndoManager getUndoManager() {
        return undoManager;
    }

    @Override
    public UndoableEditSupport getUndoSupport() {
        return undoSupport;
    }    
}
