package rensaza;
import com.stratadata.model3.event.EventType;
import com.stratadata.model3.scheme.Boundary;
import com.stratadata.model3.wellinterp.LOCNode;
import com.stratadata.util.depth.DepthUnits;
import java.awt.Point;
import java.awt.dnd.DragGestureListener;
import java.awt.event.ActionEvent;
import java.awt.geom.Point2D;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.undo.UndoableEdit;
import jsbchart.block.ChartBlock;
import jsbchart.block.WellBlock;
import jsbchart.core.ChartContainer;
import jsbchart.core.TemplatedBlockListener;
import jsbchart.panel.ChartPanel;
import jsbchart.panel.PanelWellDepthAge;
import rensaza.depthage.DialogLOCnode;
import rensaza.depthage.DialogSnapSingleNodeToEvent;
import rensaza.depthage.LOCNodeShiftRequest;
import rensaza.userconnect.SbugsExceptionHandler;
import model3.CompositeStandard;
import model3.CompositeStandardEvent;
import model3.IGDScheme;
import model3.LOC;
import model3.SBdb;
import model3.WellEvent;
import model3.WellInterp;

import util.AgeFormat;
import util.InvalidFieldException;
import util.SB;
import util.SBException;
import util.SBPermissionException;
import util.exception.StackError;

public class JPanelCharts extends JPanel implements ChartActions, ChartContainer, TemplatedBlockListener, DragGestureListener {

    final FrameSamples parent;

    final JPanelWell parentPanel;

    final SBdb sbdb;

    private JTabbedPane jTabbedPaneChart;

    /**
     * Adds, edits or deletes the LOC node under the popup point in the selected depth-age panel.
     * When adding, an existing node near the cursor is edited through a dialog, and an empty spot
     * gets a new node. When deleting, there must be a node near the cursor. Every edit that
     * succeeds is pushed onto the tab's undo manager and the tab is repainted.
     */
    private void addDeleteLOCNode(boolean add) {
        try {
            JScrollPaneChart sPane = (JScrollPaneChart) jTabbedPaneChart.getSelectedComponent();
            ChartPanel p = sPane.getSelectedPanel(popupPoint);
            if (p != null && p instanceof PanelWellDepthAge panel) {
                WellInterp interp = parentPanel.well.getInterp(panel.getInterpID(panel.getBlock()));
                if (interp == null) {
                    JOptionPane.showMessageDialog(this, "Select a version", (add ? "Add node" : "Delete node"), JOptionPane.WARNING_MESSAGE);
                } else if (interp.getLOC() == null) {
                    JOptionPane.showMessageDialog(this, "You must add an LOC first", (add ? "Add node" : "Delete node"), JOptionPane.WARNING_MESSAGE);
                } else {
                    Object edit = null;
                    // The popup point is turned into panel coordinates. The zoom is passed with
                    // the point so that finding a nearby node works at any zoom level.
                    java.awt.geom.Point2D.Float pt = sPane.getPointInPanel(this.popupPoint);
                    double age = panel.getAge((float) pt.x);
                    double depth = ((WellBlock) panel.getBlock()).getDepth((float) pt.y);
                    LOCNode node = panel.getLocNode((float) pt.x, (float) pt.y, sPane.getZoom());
                    if (add) {
                        if (node != null) {
                            // The dialog edits a copy of the node. The original node is still
                            // passed to updateLOCNode so the interp can locate it, and cancelling
                            // the dialog leaves it untouched.
                            LOCNode n = new LOCNode(node);
                            DialogLOCnode dlg = new DialogLOCnode(this.parent, DepthUnits.getUnits(getUnits()), getChart().getProperties().ageFormat, parentPanel.well.getSectionType(), n);
                            dlg.setLocationRelativeTo(this);
                            dlg.setVisible(true);
                            if (dlg.isOK()) {
                                n = dlg.getNode();
                                edit = interp.updateLOCNode(node, n.getDepth(), n.getAge(), n.getBnd(), parentPanel.well.getWellID());
                            }
                        } else {
                            edit = interp.addLOCNode(3, depth, age, parentPanel.well.getWellID());
                        }
                    } else {
                        if (node != null) {
                            edit = interp.deleteLOCNode(node, parentPanel.getWell().getWellID());
                        } else {
                            JOptionPane.showMessageDialog(this, "No node point found near cursor (expand depth/age range if at edge of panel)", "Delete node", JOptionPane.WARNING_MESSAGE);
                            return;
                        }
                    }
                    // A null edit means nothing changed, so nothing is added to the undo history
                    // and observers are not notified.
                    if (edit != null) {
                        interp.notifyObservers(interp.getLOC());
                        sPane.getUndoManager().addEdit((UndoableEdit) edit);
                        sPane.repaint();
                    }
                }
            } else {
                JOptionPane.showMessageDialog(this.parent.parent, "No LOC panel selected", this.parent.parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
            }
        } catch (InvalidFieldException ife) {
            JOptionPane.showMessageDialog(null, "Cannot " + (add ? "add" : "delete") + " node: " + ife.getMessage(), this.parent.parent.getTitle(), JOptionPane.WARNING_MESSAGE);
        } catch (SQLException sql) {
            SbugsExceptionHandler.showStackError("SQL Error " + (add ? "adding" : "deleting") + " node", sql, parent);
        } catch (SBException | RuntimeException ex) {
            SbugsExceptionHandler.showStackError(ex, parent);
        }
    }

    private void snapLOCNodeToEvent() {
        try {
            PanelWellDepthAge panel = getSelectedDepthAgePanel();
            if (panel == null) {
                JOptionPane.showMessageDialog(this.parent.parent, "No LOC panel selected", this.parent.parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            WellInterp interp = parentPanel.well.getInterp(panel.getInterpID(panel.getBlock()));
            if (interp == null) {
                JOptionPane.showMessageDialog(this, "Select a version", this.parent.parent.getTitle(), JOptionPane.WARNING_MESSAGE);
                return;
            }
            if (interp.getLOC() == null) {
                JOptionPane.showMessageDialog(this, "You must add an LOC first", this.parent.parent.getTitle(), JOptionPane.WARNING_MESSAGE);
                return;
            }
            LOCNode node = getSelectedLOCNode();
            if (node == null) {
                JOptionPane.showMessageDialog(this, "No node point found near cursor (expand depth/age range if at edge of panel)", this.parent.parent.getTitle(), JOptionPane.WARNING_MESSAGE);
                return;
            }
            DialogSnapSingleNodeToEvent dlg = new DialogSnapSingleNodeToEvent(parent, true, 'M', AgeFormat.MA, sbdb, interp, node);
            dlg.pack();
            dlg.setLocationRelativeTo(this);
            // Preselect the composite standard being displayed, if any
            CompositeStandard cs = panel.getProperties().getCmpStd();
            if (cs != null) {
                dlg.setSelectedCompositeStandardById(cs.getID());
            }
            dlg.setVisible(true);
            if (dlg.isOK()) {
                LOCNodeShiftRequest request = dlg.getNodeShiftRequest();
                // The new depth and age are rounded to 3 decimal places, for example 1234.56789
                // becomes 1234.568. The node keeps its existing boundary.
                UndoableEdit edit = interp.updateLOCNode(node, SB.round(request.getNewDepth(), 3), SB.round(request.getNewAge(), 3), node.getBnd(), parentPanel.well.getID());
                // addUndoableEdit ignores a null edit, so the null check below only guards the
                // observer notification.
                addUndoableEdit(edit);
                if (edit != null) {
                    interp.notifyObservers(interp.getLOC());
                }
            }
        } catch (SQLException | InvalidFieldException | SBException sbe) {
            StackError.showStackError("Error", sbe);
        }
    }

    /**
     * Sets the boundary type of the LOC node under the popup point. Each boundary menu item calls
     * this method with its own Boundary value.
     */
    private void updateLOCNodeBnd(Boundary bnd) {
        JScrollPaneChart sPane = (JScrollPaneChart) jTabbedPaneChart.getSelectedComponent();
        ChartPanel p = sPane.getSelectedPanel(popupPoint);
        if (p != null && p instanceof PanelWellDepthAge panel) {
            try {
                WellInterp interp = parentPanel.well.getInterp(panel.getInterpID(panel.getBlock()));
                if (interp == null) {
                    JOptionPane.showMessageDialog(this, "Select a version", "Edit Boundary", JOptionPane.WARNING_MESSAGE);
                } else if (interp.getLOC() == null) {
                    JOptionPane.showMessageDialog(this, "You must add an LOC first", "Edit Boundary", JOptionPane.WARNING_MESSAGE);
                } else {
                    java.awt.geom.Point2D.Float pt = sPane.getPointInPanel(this.popupPoint);
                    LOCNode node = panel.getLocNode((float) pt.x, (float) pt.y, sPane.getZoom());
                    // The node can be null when there is no node near the cursor. updateLOCNodeBnd
                    // receives it as it is.
                    UndoableEdit edit = interp.updateLOCNodeBnd(node, bnd, parentPanel.well.getWellID());
                    addUndoableEdit(edit);
                    if (edit != null) {
                        interp.notifyObservers(interp.getLOC());
                    }
                }
            } catch (InvalidFieldException ife) {
                JOptionPane.showMessageDialog(this, ife.getMessage(), "Edit Boundary", JOptionPane.WARNING_MESSAGE);
            } catch (SBException sbe) {
                StackError.showStackError("Error", sbe);
            } catch (SQLException sql) {
                FrameRensaza.showStackError("SQL Error", sql, this.sbdb);
            } catch (RuntimeException re) {
                StackError.showStackError("", re);
            }
        } else {
            JOptionPane.showMessageDialog(this.parent.parent, "No LOC panel selected", this.parent.parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
        }
    }

    /**
     * Records an edit on the undo manager of the currently selected chart tab and repaints that
     * tab. A null edit is ignored.
     */
    private void addUndoableEdit(UndoableEdit edit) {
        if (edit != null) {
            JScrollPaneChart sPane = (JScrollPaneChart) jTabbedPaneChart.getSelectedComponent();
            sPane.getUndoManager().addEdit(edit);
            sPane.repaint();
        }
    }

    /**
     * Returns the LOC node near the popup point in the selected depth-age panel, or null when
     * there is no such panel or no node close enough.
     */
    private LOCNode getSelectedLOCNode() {
        PanelWellDepthAge panel = getSelectedDepthAgePanel();
        if (panel == null) {
            return null;
        }
        // Get the LOCNode that was selected, if any
        JScrollPaneChart sPane = (JScrollPaneChart) jTabbedPaneChart.getSelectedComponent();
        Point2D.Float pt = sPane.getPointInPanel(this.popupPoint);
        return panel.getLocNode((float) pt.x, (float) pt.y, sPane.getZoom());
    }

    /**
     * Returns the panel under the popup point only if it is a depth-age panel. Otherwise it
     * returns null.
     */
    private PanelWellDepthAge getSelectedDepthAgePanel() {
        JScrollPaneChart sPane = (JScrollPaneChart) jTabbedPaneChart.getSelectedComponent();
        ChartPanel p = sPane.getSelectedPanel(popupPoint);
        if (p != null && p instanceof PanelWellDepthAge) {
            return (PanelWellDepthAge) p;
        } else {
            return null;
        }
    }

    private void jMenuItemDAAddLOCActionPerformed(java.awt.event.ActionEvent evt) {
        addLOC();
    }

    private void jMenuItemDADeriveLOCActionPerformed(java.awt.event.ActionEvent evt) {
        deriveLOC();
    }

    private void jMenuItemLOCPossActionPerformed(java.awt.event.ActionEvent evt) {
        updateLOCNodeBnd(Boundary.POSS);
    }

    private void jMenuItemLOCProbActionPerformed(java.awt.event.ActionEvent evt) {
        updateLOCNodeBnd(Boundary.PROB);
    }

    private void jMenuItemConfidentActionPerformed(java.awt.event.ActionEvent evt) {
        updateLOCNodeBnd(Boundary.CONF);
    }

    private void jMenuItemLOCUncfActionPerformed(java.awt.event.ActionEvent evt) {
        updateLOCNodeBnd(Boundary.UNCF);
    }

    private void jMenuItemLOCQuncfActionPerformed(java.awt.event.ActionEvent evt) {
        updateLOCNodeBnd(Boundary.QUNCF);
    }

    private void jMenuItemDADeriveStratActionPerformed(java.awt.event.ActionEvent evt) {
        // Get the panel in which the click occurred
        JScrollPaneChart sPane = (JScrollPaneChart) jTabbedPaneChart.getSelectedComponent();
        ChartPanel p = sPane.getSelectedPanel(popupPoint);
        if (p != null && p instanceof PanelWellDepthAge wellPanel) {

            String msgTitle = "Derive Stratigraphy";
            try {
                WellInterp wellInterp = parentPanel.well.getInterp(wellPanel.getInterpID((ChartBlock) p.getBlock()));
                // Scheme to use for the derivation
                IGDScheme scheme = wellPanel.getProperties().getScheme();
                if (scheme != null) {
                    // If the panel already has a scheme, the user is offered it first. Answering
                    // No falls through to choosing a type and scheme manually.
                    int opt = JOptionPane.showConfirmDialog(this, "Use the panel's scheme: '" + scheme + "'?", msgTitle, JOptionPane.YES_NO_OPTION);
                    if (opt == JOptionPane.NO_OPTION) {
                        scheme = null;
                    }
                }
                if (scheme == null) {
                    // Allow the user to select the scheme type AND scheme to use:
                    // Choose the scheme type
                    DialogSelectIGDType dialog = new DialogSelectIGDType(parent, true, false, false, false, false);
                    dialog.setLocationRelativeTo(parent);
                    dialog.setVisible(true);
                    if (!dialog.isOK()) {
                        return;
                    }
                    List<IGDScheme> igdSchemes = wellInterp.getIGDSchemes(dialog.igdType);
                    // Type 4 always offers the database schemes as well
                    if (igdSchemes.isEmpty() || dialog.igdType == 4) {
                        igdSchemes.addAll(sbdb.getIGDSchemes(dialog.igdType));
                        Collections.sort(igdSchemes);
                    } else if (igdSchemes.size() == 1) {
                        scheme = igdSchemes.get(0);
                    }
                    if (scheme == null) {
                        // Choose the scheme from the type
                        DialogList<IGDScheme> d2
                                = new DialogList<>(parent, true, "Select Scheme", null, igdSchemes, true, false);
                        d2.setLocationRelativeTo(parent);
                        d2.setVisible(true);
                        if (d2.getSelection() == null) {
                            return;
                        }
                        scheme = d2.getSelection();
                    }
                    if (scheme == null) {
                        return;
                    }
                }

                // Switch based on IGD type
                if (scheme.getIGDType() == 10) {
                    DialogLOCSQPicks dialog = new DialogLOCSQPicks(this.parent, true, this.parentPanel.well, wellPanel.getInterpID(wellPanel.getBlock()), scheme);
                    dialog.setLocationRelativeTo(this.parent);
                    dialog.setVisible(true);
                } else {
                    DialogLOCIntervals dialog = new DialogLOCIntervals(this.parent, true, this.parentPanel.well, wellPanel.getInterpID(wellPanel.getBlock()), scheme);
                    dialog.setLocationRelativeTo(this.parent);
                    dialog.setVisible(true);
                }
            } catch (SBException sbe) {
                StackError.showStackError("Error", sbe);
            } catch (SQLException sql) {
                FrameRensaza.showStackError("SQL Error", sql, this.sbdb);
            }
            // repaint the panel
            jTabbedPaneChart.getSelectedComponent().repaint();
        } else {
            JOptionPane.showMessageDialog(this.parent, "No LOC panel selected", this.parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
        }
    }

    private void jMenuItemDAMigrateCompositeActionPerformed(java.awt.event.ActionEvent evt) {
        // Get the panel in which the click occurred
        JScrollPaneChart sPane = (JScrollPaneChart) jTabbedPaneChart.getSelectedComponent();
        ChartPanel p = sPane.getSelectedPanel(popupPoint);
        if (!(p instanceof PanelWellDepthAge panel)) {
            return;
        }
        // Find the event under the popup menu
        Object obj = sPane.getObject(popupPoint);
        String msgTitle = "Extend Event Age";
        if (!(obj instanceof WellEvent wellEvent)) {
            JOptionPane.showMessageDialog(this, "No event under cursor", msgTitle, JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        if (wellEvent.getTypeObj() == EventType.SINGLE) {
            JOptionPane.showMessageDialog(this.parent, "You can't migrate a single event: " + wellEvent.getEvent().getName(), msgTitle, JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        try {
            // Get the curve (LOC)
            WellInterp wellInterp = parentPanel.well.getInterp(panel.getInterpID(panel.getBlock()));
            LOC loc = wellInterp.getLOC();
            // Pick the age for the event's depth from the loc
            double age;
            try {
                double depth = parentPanel.well.getDepth(wellEvent.getSample(), sPane.getChart().getProperties().correctDepths, sPane.getChart().getProperties().correctCuttings);
                // The age is rounded to 4 significant figures, for example 12.34567 becomes 12.35.
                // A negative result means the curve has no age at this depth.
                age = SB.roundToSignificantFigures(loc.getAge(depth, false), 4);
            } catch (SQLException sql) {
                FrameRensaza.showStackError("SQL Error", sql, this.sbdb);
                return;
            }
            if (age < 0.0) {
                JOptionPane.showMessageDialog(this.parent, "There is no depth/age curve available to project onto.", msgTitle, JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            // Get the composite standard
            CompositeStandard cmpStd = panel.getProperties().getCmpStd();
            if (cmpStd == null) {
                JOptionPane.showMessageDialog(this.parent, "No composite standard selected.", msgTitle, JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            // Find the composite standard event
            CompositeStandardEvent cmpStdEvt = cmpStd.getEvent(wellEvent.getEvent().getEvID(), wellEvent.getTypeObj(), true);
            if (cmpStdEvt == null) {
                JOptionPane.showMessageDialog(this.parent, "Event is not in composite.", msgTitle, JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            // Check if the event is inherited from a parent composite
            boolean eventIsInherited = cmpStd.getEvent(wellEvent.getEvent().getEvID(), wellEvent.getTypeObj(), false) == null;
            double cmpStdAge = cmpStd.getAge(cmpStdEvt.getCSU());
            // Warn if the new age reduces the event's range in the composite
            if (wellEvent.getTypeObj() == EventType.TOP && age >= cmpStdAge) {
                if (JOptionPane.showConfirmDialog(this, "WARNING: Curve age (" + age + ") for event '" + wellEvent.getEvent().getName()
                        + "' is older than (or equal to) composite standard age (" + cmpStdAge
                        + ")\nThis REDUCES the range in the composite.\nDo you still want to update it?", msgTitle, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != 0) {
                    return;
                }
            } else if (wellEvent.getTypeObj() == EventType.BASE && age <= cmpStdAge) {
                if (JOptionPane.showConfirmDialog(this, "WARNING: Curve age (" + age + ") for event: " + wellEvent.getEvent().getName()
                        + " is younger than (or equal to) composite standard age (" + cmpStdAge
                        + ")\nThis REDUCES the range in the composite.\nDo you still want to update it?", msgTitle, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != 0) {
                    return;
                }
            } else if (eventIsInherited) {
                String messageTemplate = "Add a new event in child composite for '%s' at %s which overrides age in parent composite of %s?";
                String message = String.format(messageTemplate, wellEvent.getEvent().getName(), "" + age, "" + cmpStdAge);
                if (JOptionPane.showConfirmDialog(parent, message, msgTitle, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
                    return;
                }
                CompositeStandardEvent.Builder builder = new CompositeStandardEvent.Builder()
                        .type(cmpStdEvt.getType()).event(cmpStdEvt.getEvent())
                        .csu(age);
                cmpStd.addEvent(builder);
                sbdb.commit();
                cmpStd.notifyObservers();
                return;
            } else if (JOptionPane.showConfirmDialog(this.parent, "Extend range in standard from: " + cmpStdAge + " to: " + age + " for event: " + wellEvent.getEvent().getName() + "?", msgTitle, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != 0) {
                return;
            }

            // Do the update
            cmpStd.updateCsu(cmpStdEvt, age, cmpStdEvt.getErrPlus(), cmpStdEvt.getErrMinus(), cmpStdEvt.getConfidence());
            // The commit happens before observers are notified, so listeners only ever read the
            // saved state.
            sbdb.commit();
            cmpStd.notifyObservers();
        } catch (InvalidFieldException | SBPermissionException | SQLException | SBException | RuntimeException ex) {
            SbugsExceptionHandler.showStackError(ex, parent);
        }
        // repaint the panel
        sPane.repaint();
    }

    /**
     * This is the screen point where the popup menu was opened. Every popup action uses it to find
     * the panel, node or event it targets.
     */
    private Point popupPoint = null;

    /**
     * Projects the depth of the event under the cursor onto the LOC, converts the resulting age to
     * the chosen composite's CSU scale, and after confirmation adds the event to that composite.
     */
    private void addEventToComposite() {

        /*
         Finds the age of the event on the LOC and creates a
         composite standard event at that age.
         */
        // Find the event under the popup menu
        JScrollPaneChart sPane = (JScrollPaneChart) jTabbedPaneChart.getSelectedComponent();
        Object obj = sPane.getObject(popupPoint);
        String msgTitle = "Add Event to Composite";
        if (!(obj instanceof WellEvent wellEvent)) {
            JOptionPane.showMessageDialog(this, "No event under cursor\n(Move mouse until event shows in tooltip, zoom in if necessary)", msgTitle, JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // Get the curve (LOC)
        WellInterp wellInterp = this.getInterp();
        LOC loc = wellInterp.getLOC();
        if (loc == null) {
            JOptionPane.showMessageDialog(this.parent, "There is no LOC available to project onto.", msgTitle, JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        try {
            // Choose a composite standard - include sub-composites as the chart might be showing one
            DialogSelectCmpStd dialog = new DialogSelectCmpStd(parent, true, sbdb, true);
            dialog.setLocationRelativeTo(parent);
            dialog.setVisible(true);
            if (dialog.selection == null) {
                return;
            }
            CompositeStandard cmpStd = dialog.selection;
            // Check that the event is not already in the composite
            CompositeStandardEvent cmpStdEvt = cmpStd.getEvent(wellEvent.getEvent().getEvID(), wellEvent.getTypeObj());
            if (cmpStdEvt != null) {
                JOptionPane.showMessageDialog(this.parent, "Event is already in composite!", msgTitle, JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            // Pick the age for the event's depth from the loc
            double depth = parentPanel.well.getDepth(wellEvent.getSample(), sPane.getChart().getProperties().correctDepths, sPane.getChart().getProperties().correctCuttings);
            // This method rounds to 4 decimal places, for example 12.345678 becomes 12.3457,
            // whereas the migrate action rounds to significant figures. A negative age means no
            // LOC segment covers this depth.
            double age = SB.round(loc.getAge(depth, false), 4);
            if (age < 0) {
                JOptionPane.showMessageDialog(this.parent, "There is no LOC segment available to project onto.", msgTitle, JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            // The age is converted to the composite's CSU scale. A negative CSU means the age lies
            // outside the composite's range, and no event is added.
            double CSU = cmpStd.getCSU(age);
            if (CSU < 0) {
                JOptionPane.showMessageDialog(this, "Age is outside composite range", "Error", JOptionPane.WARNING_MESSAGE);
                return;
            }
            if (JOptionPane.showConfirmDialog(getParentFrame(), "Create composite standard event at: " + SB.floatString(age, 4) + " for event: " + wellEvent.getEvent().getName() + "?", msgTitle, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == 0) {
                // Create the composite event, default error
                cmpStd.addEvent(new CompositeStandardEvent.Builder().event(wellEvent.getEvent()).type(wellEvent.getTypeObj()).csu(CSU));
                sbdb.commit();
                cmpStd.notifyObservers();
            }
        } catch (InvalidFieldException | SBPermissionException ife) {
            JOptionPane.showMessageDialog(this, ife.getMessage(), "Error", JOptionPane.WARNING_MESSAGE);
        } catch (SQLException sql) {
            // The failed write is rolled back before the error is shown. Without this, partial
            // changes could stay in the open transaction.
            sbdb.doRollback();
            FrameRensaza.showStackError("SQL Error", sql, this.sbdb);
        } catch (RuntimeException re) {
            StackError.showStackError("", re);
        }
    }
}
