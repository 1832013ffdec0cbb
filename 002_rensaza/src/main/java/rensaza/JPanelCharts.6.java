package rensaza;

import com.stratadata.model3.Discipline;
import com.stratadata.model3.scheme.Boundary;
import com.stratadata.model3.well.sample.SampleType;

import java.awt.Color;
import java.awt.Point;
import java.awt.dnd.DragGestureListener;
import java.awt.event.ActionEvent;
import java.sql.SQLException;
import java.util.Iterator;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.undo.UndoManager;
import jsbchart.core.Chart;
import jsbchart.core.ChartContainer;
import jsbchart.core.TemplatedBlockListener;
import jsbchart.panel.ChartPanel;
import jsbchart.panel.PanelBiocoms;
import jsbchart.panel.PanelTaxon;
import jsbchart.panel.PanelTaxonGroup;
import jsbchart.panel.PanelWellDepthAge;
import jsbchart.panel.PanelWellVS;
import rensaza.samplesandinterps.EventSelectionController;
import rensaza.userconnect.SbugsExceptionHandler;

import model3.Biocom;
import model3.CompositeStandardEvent;
import model3.LithBase;
import model3.LithInterval;
import model3.Lithology;
import model3.SBEvent;
import model3.SBdb;
import model3.Sample;
import model3.Smpdtl;
import model3.TVDList;
import model3.TVDepth;
import model3.Taxon;
import model3.TaxonOcc;
import model3.WellEvent;
import model3.WellInterp;
import util.SB;
import util.SBException;
import util.SBPermissionException;
import util.exception.StackError;

/**
 * Chart area of the well view: a tabbed set of JScrollPaneChart tabs plus context-menu actions
 * that act on whatever chart panel and object lie under popupPoint, the point where the popup menu
 * was opened. Every handler reads the selected tab afresh, so each action applies to the tab
 * visible when it runs.
 */
public class JPanelCharts extends JPanel implements ChartActions, ChartContainer,
        TemplatedBlockListener, DragGestureListener {

    final FrameSamples parent;
    final JPanelWell parentPanel;
    final SBdb sbdb;

    private Point popupPoint = null;
    private final JLabel jLabelChartSize = new JLabel();
    private JLabel jLabelInfo;
    private JTabbedPane jTabbedPaneChart;

    /**
     * Opens the well-event dialog for the event under the cursor. It only works when the cursor is
     * over a depth-age panel and the object there is a WellEvent; anything else shows a hint
     * instead.
     */
    private void jMenuItemDAEditEventActionPerformed(ActionEvent evt) {

        //get the chartpanel over which cursor currently is
        final ChartPanel cPanel = ((JScrollPaneChart) jTabbedPaneChart.getSelectedComponent()).getSelectedPanel(popupPoint);
        final Object obj = ((JScrollPaneChart) jTabbedPaneChart.getSelectedComponent()).getObject(popupPoint);
        // Both checks are needed: the object lookup and the panel lookup are separate, and a
        // WellEvent is only editable through a depth-age panel's interp.
        if (cPanel instanceof PanelWellDepthAge && obj instanceof WellEvent) {
            final PanelWellDepthAge wellPanel = (PanelWellDepthAge) cPanel;
            final WellEvent wellEvt = (WellEvent) obj;
            try {
                final WellInterp interp = parentPanel.well.getInterp(wellPanel.getInterpID(wellPanel.getBlock())); ///???> should this just work on interp selected on jpanelwell?
                final DialogWellEvent dialog = new DialogWellEvent(getParentFrame(), true, sbdb, parentPanel.well, interp, getUnits(), wellEvt, null, null, null);
                SB.centreDialog(dialog);
                dialog.setVisible(true);
            } catch (SQLException | SBException sbe) {
                SbugsExceptionHandler.showDialogStackError(sbe, null);
            }
        } else {
            JOptionPane.showMessageDialog(this,
                    "No event under cursor\n"
                            + "(Move mouse until event shows in tooltip, zoom in if necessary)",
                    parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
        }
    }

    /**
     * Sets the projection point on a vertical-section panel from the popup location, converted to
     * panel coordinates.
     */
    private void jMenuItemVSProjectPathActionPerformed(ActionEvent evt) {
        final JScrollPaneChart sPane = (JScrollPaneChart) jTabbedPaneChart.getSelectedComponent();
        final ChartPanel cPanel = ((JScrollPaneChart) jTabbedPaneChart.getSelectedComponent()).getSelectedPanel(popupPoint);
        if (!(cPanel instanceof PanelWellVS)) return;
        final PanelWellVS panel = (PanelWellVS) cPanel;
        // setPredictPoint reports false when the point is not beyond the last deviation survey
        // point; nothing is repainted in that case.
        if (!panel.setPredictPoint(sPane.getPointInPanel(popupPoint))) {
            JOptionPane.showMessageDialog(this, "Vertical section must be greater than last point on deviation survey", parent.getTitle(), JOptionPane.ERROR_MESSAGE);
            return;
        }
        sPane.repaint();
    }

    private void jMenuItemVSClearProjectionActionPerformed(ActionEvent evt) {
        final JScrollPaneChart sPane = (JScrollPaneChart) jTabbedPaneChart.getSelectedComponent();
        final ChartPanel cPanel = (((JScrollPaneChart) jTabbedPaneChart.getSelectedComponent()).getSelectedPanel(popupPoint));
        if (!(cPanel instanceof PanelWellVS)) return;
        ((PanelWellVS) cPanel).setPredictPoint(null);
        sPane.repaint();
    }

    /**
     * Stores the projected node as a new TVD point on the well, then clears the projection.
     */
    private void jMenuItemVSAddPointActionPerformed(ActionEvent evt) {
        final JScrollPaneChart sPane = (JScrollPaneChart) jTabbedPaneChart.getSelectedComponent();
        final ChartPanel cPanel = (((JScrollPaneChart) jTabbedPaneChart.getSelectedComponent()).getSelectedPanel(popupPoint));
        if (!(cPanel instanceof PanelWellVS)) return;
        final PanelWellVS panel = (PanelWellVS) cPanel;
        try {
            final TVDepth tvdepth = panel.getPredictNode();
            final TVDList tvdList = parentPanel.well.getTVDlist(false);
            tvdList.add(tvdepth, parentPanel.well.getWellID());
            // Commit comes before notifying observers, so observers that reload see the stored
            // point.
            sbdb.commit();
            tvdList.notifyObservers();
        } catch (SBException sbe) {
            StackError.showStackError("Error", sbe);
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
        }
        ((PanelWellVS) cPanel).setPredictPoint(null);
        sPane.refreshView();
    }

    private void jMenuItemAHDAddSampleActionPerformed(ActionEvent evt) {
        try {
            final double depth = ((JScrollPaneChart) jTabbedPaneChart.getSelectedComponent()).getDepth(popupPoint);
            final DialogSample dialog = new DialogSample(getParentFrame(), true, sbdb, parentPanel.well, getUnits(), null, false);
            dialog.setDepth(depth);
            dialog.setType(SampleType.LOG);
            dialog.setLocationRelativeTo(parent);
            dialog.setVisible(true);
        } catch (RuntimeException re) {
            SbugsExceptionHandler.showStackError(re);
        }
    }

    /**
     * Picks an event for a taxon occurrence under the cursor and opens a well-event dialog
     * prefilled with its sample and event. An interp version must be selected first.
     */
    private void jMenuItemAHDEventPickActionPerformed(ActionEvent evt) {
        try {
            Object o = ((JScrollPaneChart) jTabbedPaneChart.getSelectedComponent()).getObject(popupPoint);
            if (!(o instanceof PanelTaxon.PanelTaxonObject)) return;
            final PanelTaxon.PanelTaxonObject pto = (PanelTaxon.PanelTaxonObject) o;
            if (getInterp() == null) {
                JOptionPane.showMessageDialog(parentPanel, "Select a version on the interpretations tab", "Select Version", JOptionPane.WARNING_MESSAGE);
                return;
            }
            PanelTaxonGroup panel = (PanelTaxonGroup) (((JScrollPaneChart) jTabbedPaneChart.getSelectedComponent()).getSelectedPanel(popupPoint));
            // Property 7 of the taxon-group panel supplies the synonymy scheme id used to filter
            // event choices.
            int synschID = (int) panel.getProperties().getProperty(7);
            Taxon taxon = pto.getTaxon();
            Sample sample = pto.getSample();
            SBEvent event = new EventSelectionController(sbdb, getParentFrame(), getLocationOnScreen()).setSynSchId(synschID).selectEvent(taxon);
            // A null event means the selection was cancelled.
            if (event == null) return;
            if (!checkEventPicked(event)) return;
            final DialogWellEvent dialog = new DialogWellEvent(getParentFrame(), true, sbdb, parentPanel.well, getInterp(), parentPanel.well.getWellUnits(), null, sample, event, null);
            dialog.setLocationRelativeTo(parent);
            if (pto.getSmpdtl() != null) {
                dialog.setSmpdtl(pto.getSmpdtl().getDiscID(), pto.getSmpdtl().getAnalystAbr());
            }
            // Set before the modal dialog opens, because setVisible blocks until it closes and any
            // change made in the dialog must already be expected by the panel.
            panel.setExpectingUrgentChange();
            dialog.setVisible(true);
        } catch (SQLException | SBException | RuntimeException e) {
            SbugsExceptionHandler.showStackError(e, parentPanel);
        }
    }

    /**
     * Returns true when the interp has no objection (null message) or the user confirms the
     * warning; false only on a No answer.
     */
    private boolean checkEventPicked(SBEvent event) {
        final String msg = getInterp().checkEventPicked(event);
        if (msg != null
                && JOptionPane.showConfirmDialog(parentPanel,
                msg + "\nContinue?\n",
                "Pick Event", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) return false;
        return true;
    }

    /**
     * Adds a composite standard event as a well event at the sample under the cursor. Needs a
     * depth-age panel, a CompositeStandardEvent and a sample at the cursor depth.
     */
    private void jMenuItemDAAddWellEventActionPerformed(ActionEvent evt) {
        final JScrollPaneChart sPane = (JScrollPaneChart) jTabbedPaneChart.getSelectedComponent();
        final ChartPanel cPanel = (sPane.getSelectedPanel(popupPoint));
        final Object o = sPane.getObject(popupPoint);
        if (!(cPanel instanceof PanelWellDepthAge) || !(o instanceof CompositeStandardEvent)) return;
        try {
            final PanelWellDepthAge panel = (PanelWellDepthAge) cPanel;
            final SBEvent event = ((CompositeStandardEvent) o).getEvent();
            final Sample sample = panel.getSample(sPane.getPointInPanel(popupPoint).y, sPane.getZoom(), sPane.getChart().getProperties());
            if (sample == null) {
                JOptionPane.showMessageDialog(parentPanel, "Cursor must be over a sample", "Pick Event", JOptionPane.WARNING_MESSAGE);
                return;
            }
            if (!checkEventPicked(event)) return;
            final WellInterp interp = parentPanel.well.getInterp(panel.getInterpID(panel.getBlock())); //???> should this just work on interp selected on jpanelwell?
            final DialogWellEvent dialog = new DialogWellEvent(getParentFrame(), true, sbdb, parentPanel.well, interp, parentPanel.well.getWellUnits(), null, sample, event, null);
            dialog.setLocationRelativeTo(parent);
            dialog.setVisible(true);
        } catch (SQLException | SBException | RuntimeException e) {
            SbugsExceptionHandler.showDialogStackError(e, getParentFrame());
        }
    }

    /**
     * Opens the comment dialog for the sample under the cursor: the existing comment when one
     * matches, otherwise a new one for that analysis. When the clicked object is a taxon its name
     * is appended to the text.
     */
    private void jMenuItemAHDAddCommentActionPerformed(ActionEvent evt) {
        try {
            final ChartPanel cPanel = (((JScrollPaneChart) jTabbedPaneChart.getSelectedComponent()).getSelectedPanel(popupPoint));
            final Object o = (((JScrollPaneChart) jTabbedPaneChart.getSelectedComponent()).getObject(popupPoint));
            if (!(o instanceof PanelTaxon.PanelTaxonObject)
                    || !(cPanel instanceof PanelTaxonGroup)) return;
            final PanelTaxon.PanelTaxonObject pto = (PanelTaxon.PanelTaxonObject) o;
            Object obj = pto.getObject();
            if (!(obj instanceof Taxon)) {
            }
            if (getInterp() == null) {
                JOptionPane.showMessageDialog(parentPanel, "Select a version on the interpretations tab", "Select Version", JOptionPane.WARNING_MESSAGE);
                return;
            }
            Taxon taxon = null;
            if (obj instanceof Taxon) taxon = (Taxon) obj;
            final Sample sample = pto.getSample();
            final PanelTaxonGroup ptg = (PanelTaxonGroup) cPanel;
            final char discID = ptg.getPanelType().getDiscipine().getChar();
            // Only the first comment matching both the top sample and the analyst is taken.
            final Iterator<Biocom> it = getInterp().getComments(discID).listIterator();
            Biocom comment = null;
            Biocom b;
            while (it.hasNext()) {
                b = it.next();
                // Both comparisons use identity, not equals, so a match needs the same Sample
                // instance and the same analyst value.
                if (b.getTopSample() == sample && b.getAnalyst() == pto.getSmpdtl().getHeader().getAnalystUsrid()) {
                    comment = b;
                    break;
                }
            }
            final DialogBiocom dialog;
            if (comment != null) {
                dialog = new DialogBiocom(getParentFrame(), true, sbdb, parentPanel.well, getInterp(), parentPanel.well.getWellUnits(), comment, null, null);
            } else {
                dialog = new DialogBiocom(getParentFrame(), true, sbdb, parentPanel.well, getInterp(), parentPanel.well.getWellUnits(), null, pto.getSmpdtl().getSample(), null);
                dialog.setAnalyst(pto.getSmpdtl().getAnalystAbr());
                dialog.setDiscipline(Discipline.getDisc(pto.getSmpdtl().getDiscID()));
            }
            if (taxon != null) {
                // isAbrBiocom decides whether the taxon name is written abbreviated.
                final boolean abr = parent.isAbrBiocom();
                String text = taxon.toGenString(abr, false);
                dialog.addText(text);
            }
            dialog.setLocationRelativeTo(parent);
            dialog.setVisible(true);
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
        } catch (SBException sbe) {
            StackError.showStackError("Error", sbe);
        } catch (RuntimeException re) {
            StackError.showStackError("", re);
        }
    }

    /**
     * Shows where the event under the cursor is used; both composite and well events resolve to
     * their underlying SBEvent.
     */
    private void jMenuItemDAEventUsageActionPerformed(ActionEvent evt) {
        final Object o = ((JScrollPaneChart) jTabbedPaneChart.getSelectedComponent()).getObject(popupPoint);
        final SBEvent event;
        if (o instanceof CompositeStandardEvent) {
            event = ((CompositeStandardEvent) o).getEvent();
        } else if (o instanceof WellEvent) {
            event = ((WellEvent) o).getEvent();
        } else {
            return;
        }
        final DialogEventOcc dialog = new DialogEventOcc(getParentFrame(), true, 20, sbdb);
        dialog.setEvent(event);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
    }

    /**
     * A label shows a single line, so an HTML text's line breaks are joined with "; ", e.g.
     * "<html>A<br>B" becomes "<html>A; B". Plain text and null pass through unchanged.
     */
    void setJLabelInfoText(String text) {
        if (text != null
                && text.startsWith("<html>")
                && text.contains("<br>")) {
            text = text.replaceAll("<br>", "; ");
        }
        jLabelInfo.setText(text);
    }

    void setJLabelInfoColour(Color colour) {
        jLabelInfo.setForeground(colour);
    }

    /**
     * Shows the chart size in whole millimetres, floored: 210.9 x 297.4 gives "210 x 297 mm". The
     * block template name is prefixed only when the chart has no template of its own but its
     * single block has one.
     */
    void setChartSizeLabel() {
        final Chart chart = getChart();
        String text = "";
        if (chart.getTemplate() == null
                && chart.getBlockSingle() != null
                && chart.getBlockSingle().getTemplate() != null) {
            text += chart.getBlockSingle().getTemplate().toParentString() + " / ";
        }
        text += ((int) Math.floor(((Chart) chart).getMMwidth())
                + " x "
                + ((int) Math.floor(((Chart) chart).getMMheight())
                + " mm"));
        jLabelChartSize.setText(text);
    }

    private JToggleButton jToggleButtonFreezeHeader;

    private JButton jButtonRedo;
    private JButton jButtonUndo;

    void setUndoTooltips() {
        jButtonUndo.setToolTipText(getUndoTooltip(true));
        jButtonRedo.setToolTipText(getUndoTooltip(false));
    }

    private String getUndoTooltip(boolean undo) {
        // No tooltips while the parent panel is still starting up.
        if (this.parentPanel.inStartup) {
            return null;
        }
        final UndoManager manager = ((JScrollPaneChart) jTabbedPaneChart.getSelectedComponent()).getUndoManager();
        if (manager == null) return null;
        // Tooltip shows the platform shortcut, e.g. "Undo Delete (Ctrl + Z)"; on Mac the command
        // symbol replaces Ctrl.
        String modifier = "Ctrl";
        if (FrameRensaza.isMacPlatform()) {
            char appleCmd = 0x2318;  // Unicode char for Mac command symbol
            modifier = "" + appleCmd;
        }
        if (undo) {
            return manager.getUndoPresentationName() + " (" + modifier + " + Z)";
        }
        return manager.getRedoPresentationName() + " (" + modifier + " + Shift + Z)";
    }

    /**
     * Perform an undo or redo
     *
     * @param undo whether to undo or redo
     */
    @Override
    public void undoRedo(boolean undo) {
        final UndoManager manager = ((JScrollPaneChart) jTabbedPaneChart.getSelectedComponent()).getUndoManager();
        // Beeps instead of acting when the tab has no manager or nothing is available to undo or
        // redo.
        if (manager == null
                || (undo && !manager.canUndo())
                || (!undo && !manager.canRedo())) {
            getToolkit().beep();
        } else {
            final JScrollPaneChart cPane = (JScrollPaneChart) jTabbedPaneChart.getSelectedComponent();
            // Panels are told to expect changes only for the duration of the undo or redo, and are
            // reset before repainting.
            cPane.setPanelsToExpectChange();
            if (undo) manager.undo();
            else manager.redo();
            cPane.setPanelsToNotExpectChange();
            cPane.repaint();
            // Presentation names change after each undo or redo, so tooltips are rebuilt.
            setUndoTooltips();
        }
    }

    private void jButtonUndoActionPerformed(ActionEvent evt) {
        undoRedo(true);
    }

    private void jButtonRedoActionPerformed(ActionEvent evt) {
        undoRedo(false);
    }

    private void jMenuItemDepthAgeAddToCompositeActionPerformed(ActionEvent evt) {
        addEventToComposite();
    }

    private void jMenuItemLOCFaultActionPerformed(ActionEvent evt) {
        updateLOCNodeBnd(Boundary.FAULT);
    }

    private void jMenuItemLOCQFaultActionPerformed(ActionEvent evt) {
        updateLOCNodeBnd(Boundary.QFAULT);
    }

    private void jMenuItemLOCRFaultActionPerformed(ActionEvent evt) {
        updateLOCNodeBnd(Boundary.RFAULT);
    }

    /**
     * Deletes the lithology base or comment under the cursor and records the deletion on the tab's
     * undo manager so it can be undone.
     */
    private void jMenuItemAHDDeleteObjectActionPerformed(ActionEvent evt) {
        try {
            final JScrollPaneChart sPane = (JScrollPaneChart) jTabbedPaneChart.getSelectedComponent();
            final Object o = sPane.getObject(popupPoint);
            final ChartPanel cPanel = sPane.getSelectedPanel(popupPoint);
            final UndoManager manager = sPane.getUndoManager();
            try {
                if (o instanceof LithBase) {
                    manager.addEdit(parentPanel.well.deleteLithBase((LithBase) o));
                } else if (o instanceof Biocom
                        && cPanel instanceof PanelBiocoms panelBiocoms) {
                    manager.addEdit(parentPanel.well.getInterp(panelBiocoms.getInterpID(panelBiocoms.getBlock()))
                            .deleteBiocom((Biocom) o, parentPanel.well.getWellID()));
                }
            } catch (SQLException sql) {
                // An SQL failure rolls back the open transaction before reporting it.
                sbdb.doRollback();
                FrameRensaza.showStackError("SQL Error", sql, sbdb);
            } catch (SBException sbe) {
                StackError.showStackError("Error", sbe);
            }
            // Repaint and tooltip refresh run whether or not the delete succeeded.
            sPane.repaint();
            setUndoTooltips();
        } catch (RuntimeException re) {
            StackError.showStackError("", re);
        }
    }

    private void jMenuItemAHDLithPaletteActionPerformed(ActionEvent evt) {
        parent.showLithPalette(this);
    }

    /**
     * Replaces the lithology of the interval under the cursor with the palette selection; nothing
     * changes without both an interval and a selected lithology.
     */
    private void jMenuItemAHDLithUpdateActionPerformed(ActionEvent evt) {
        try {
            final JScrollPaneChart sPane = (JScrollPaneChart) jTabbedPaneChart.getSelectedComponent();
            final Object o = sPane.getObject(popupPoint);
            final Lithology selectedLithology = parent.getLithPalette().getSelectedLithology();
            if (o instanceof LithInterval && selectedLithology != null) {
                sPane.getUndoManager().addEdit(parentPanel.well.updateLithInterval((LithInterval) o, selectedLithology));
            }
            sPane.repaint();
            setUndoTooltips();
        } catch (SBException | SBPermissionException sbe) {
            StackError.showStackError("Error", sbe);
        } catch (SQLException sql) {
            sbdb.doRollback();
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
        } catch (RuntimeException re) {
            StackError.showStackError("", re);
        }
    }

    /**
     * Fills lithology intervals with the palette selection as one undoable edit.
     */
    private void jMenuItemAHDLithFillActionPerformed(ActionEvent evt) {
        try {
            ((JScrollPaneChart) jTabbedPaneChart.getSelectedComponent()).getUndoManager()
                    .addEdit(parentPanel.well.fillLithIntervals(parent.getLithPalette().getSelectedLithology()));
        } catch (SBException | SQLException ex) {
            SbugsExceptionHandler.showStackError(ex, this);
        }
    }

    private void jToggleButtonFreezeHeaderActionPerformed(ActionEvent evt) {
        ((JScrollPaneChart) jTabbedPaneChart.getSelectedComponent()).setHeader(true, jToggleButtonFreezeHeader.isSelected());
    }

    /**
     * Jumps from an event under the cursor to the first analysis at the cursor's sample holding an
     * occurrence of the event's taxon.
     */
    private void jMenuItemDAGoToAnalysisActionPerformed(ActionEvent evt) {
        final JScrollPaneChart sPane = (JScrollPaneChart) jTabbedPaneChart.getSelectedComponent();
        final ChartPanel cPanel = ((JScrollPaneChart) jTabbedPaneChart.getSelectedComponent()).getSelectedPanel(popupPoint);
        if (!(cPanel instanceof PanelWellDepthAge)) return;
        final Object object = ((JScrollPaneChart) jTabbedPaneChart.getSelectedComponent()).getObject(popupPoint);
        final Taxon taxon;
        if (object instanceof CompositeStandardEvent compEvt) {
            taxon = compEvt.getEvent().getTaxon();
        } else if (object instanceof WellEvent wellEvt) {
            taxon = wellEvt.getEvent().getTaxon();
        } else {
            System.out.println("Returning from jMenuItemDAGoToAnalysis with object: " + object);
            return;
        }
        if (taxon == null) {
            JOptionPane.showMessageDialog(this, "Event has no taxon", "Go to Occurrence", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        final PanelWellDepthAge daPanel = (PanelWellDepthAge) cPanel;
        final Sample sample = daPanel.getSample(sPane.getPointInPanel(popupPoint).y, sPane.getZoom(), sPane.getChart().getProperties());
        if (sample == null) {
            JOptionPane.showMessageDialog(this, "No analyses under cursor", "Go to Occurrence", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        Smpdtl targetDtl = null;
        TaxonOcc targetOcc = null;
        // stop at the first analysis holding an occurrence of the taxon
        search:
        for (Smpdtl dtl : sample.getSmpdtls()) {
            Iterator iterator = dtl.getOccurUnsorted().iterator();
            while (iterator.hasNext()) {
                final TaxonOcc occ = (TaxonOcc) iterator.next();
                if (occ.getTaxon() == taxon) {
                    targetDtl = dtl;
                    targetOcc = occ;
                    break search;
                }
            }
        }
        if (targetDtl == null) {
            JOptionPane.showMessageDialog(this, "No analyses near cursor with occurrences of " + taxon.toString(false, false), "Go to occurrence", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // The analysis is set before the occurrence so the occurrence is selected within that
        // analysis.
        parentPanel.setSmpdtl(targetDtl);
        parentPanel.setSelectedTaxonOcc(targetOcc);
    }

}
