package rensaza;
import com.stratadata.sblicense.SbugsLicense;
import com.stratadata.util.depth.DepthUnits;
import com.stratadata.util.ui.HelpUtils;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.io.IOException;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;
import javax.swing.event.ChangeEvent;
import jsbchart.core.ChartProperties;

import rensaza.abnsch.DialogAbnSchemes;
import rensaza.userconnect.SbugsExceptionHandler;
import rensaza.util.SBFrame;
import rensaza.wellheader.DialogSelectWell;
import model3.Biocom;
import model3.Lastval;
import model3.SBdb;
import model3.Smpdtl;
import model3.Taxon;
import model3.Well;

import util.SB;
import util.SBException;
import util.exception.StackError;

public class FrameSamples extends SBFrame {
    /** Database */
    final SBdb sbdb;
    /** localised resources */
    private final ResourceBundle resources = ResourceBundle.getBundle("locale/UiText");

    /** List of picklists. */
    private final List<JPanelPicklist> picklists = new LinkedList<>();
    /** List of frames for well tabs that have been detached. */
    List<FrameWellDetached> wellFrames = new LinkedList<>();
    /**
     * Set of frames for charts that have been detached.  Populated by a call to
     * JPanelWell.detachChartTab()
     */
    HashSet<FrameWellChartsDetached> chartsFrames = new HashSet<>();
    /** Parent frame. */
    final FrameRensaza parent;
    DialogTaxonCodeInput dialogTaxonCodeInput = null;
    private JTabbedPaneWell jTabbedPaneWell;
    /** Count total for picklist. */
    private int picklistTotaliser = 0;

    private JCheckBoxMenuItem jCheckBoxMenuItemPickAuthor;
    private JCheckBoxMenuItem jCheckBoxMenuItemTotaliser;


    /**
     * Update block chart properties into every well panel.
     *
     * @param blockTemplateID block chart template being updated
     * @param updatedProperties properties for this block chart template
     */
    void updateChartProperties(int blockTemplateID, ChartProperties updatedProperties) {
        // For the event dispatch thread model:
        // - Wrap time consuming task in a SwingWorker.
        // - The GUI can get the value of the task via its get method.

        SwingWorker task = new SwingWorker() {
            // Runs off the event dispatch thread, so every well panel is updated in turn without
            // blocking the GUI. The result is always null.
            @Override
            protected Object doInBackground() {
                try {
                    // An exception from one panel stops the loop, so panels after it keep their
                    // old chart properties; hence "some tabs may not be updated".
                    for (JPanelWell wellPanel : getWellPanels()) {
                        wellPanel.updateChartProperties(blockTemplateID, updatedProperties);
                    }
                }
                catch(SQLException sql) {
                    FrameRensaza.showStackError("SQL Error - some tabs may not be updated",
                            sql, sbdb);
                }
                catch(SBException|IOException sbe) {
                    StackError.showStackError("Error - some tabs may not be updated", sbe);
                }
                return null;
            }
        }; // end of anonymous inner class

        // Start the background task and return.
        task.execute();
    }


    private void jMenuItemParseSampleActionPerformed(ActionEvent evt) {
        JOptionPane.showMessageDialog(this, "Not implemented - dialog for illustration only.\n" +
                "We have work in progress that can be completed if it will be of use, " +
                "contact Example Labs for details.", getTitle(), JOptionPane.WARNING_MESSAGE);
        DialogParseSample dialog = new DialogParseSample(this, true);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
    }

    private void jMenuItemClearActionPerformed(ActionEvent evt) {
        if (getSelectedPicklist() != null) getSelectedPicklist().clear();
    }

    private void jMenuItemClearSelectionActionPerformed(ActionEvent evt) {
        if (getSelectedPicklist() != null) getSelectedPicklist().clearSelection();
    }

    private void jMenuItemSaveAsGroupActionPerformed(ActionEvent evt) {
        if (getSelectedPicklist() == null) {
            JOptionPane.showMessageDialog(this, "Select a picklist", "Save as group", JOptionPane.WARNING_MESSAGE);
            return;
        }
        getSelectedPicklist().saveAsGroup();
    }

    private void jMenuItemPrintChartActionPerformed(ActionEvent evt) {
        getWellPanel().printChart();
    }

    private void jMenuItemSelectWellActionPerformed(ActionEvent evt) {
        try {
            // Stops here if the licence check fails, before any dialog opens, and disposes this
            // frame instead of opening a well.
            if (!SbugsLicense.checkRLMlicense()) {
                JOptionPane.showMessageDialog(this, "StrataBugs licence no longer available.", "StrataBugs", JOptionPane.ERROR_MESSAGE);
                dispose();
                return;
            }
            String[] options = new String[]{ resources.getString("button.yes"),
                    resources.getString("button.no"), resources.getString("button.cancel")};
            int opt = JOptionPane.showOptionDialog(this, "Clear existing wells?",
                    "Open Well", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[1]);
            // Cancel and closing the dialog both abort. Only Yes clears existing tabs below; No
            // keeps them and adds the selected wells alongside.
            if (opt == JOptionPane.CANCEL_OPTION || opt == JOptionPane.CLOSED_OPTION) return;

            DialogSelectWell dialog = new DialogSelectWell(this, true, sbdb, true);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            // A null selection means the well dialog was dismissed, so nothing is cleared and no
            // tabs are added.
            if (dialog.getSelection() == null) return;
            this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // Charts and overlay servers are shut down and picklist listeners removed before the
            // tabs close, so no listener is left pointing at a removed panel.
            if (opt == JOptionPane.YES_OPTION) {
                for (JPanelWell wellPanel : getWellPanels()) {
                    wellPanel.removeChart();
                    wellPanel.closeOverlayServer();
                }
                removeAllPicklistListeners();
                jTabbedPaneWell.closeAllTabs();
            }
            for (Well well : dialog.getSelection()) {
                addWellTab(well);
            }
            // Re-sends the current taxon selection so that newly added well tabs pick up what the
            // picklist already has selected.
            if (getSelectedPicklist() != null)
                getSelectedPicklist().notifyTaxonSelectionListeners();
        } catch (Exception e) {
            StackError.showStackError("Error opening well tab", e);
        } finally {
            // Always restores the normal cursor, including after an exception.
            this.setCursor(Cursor.getDefaultCursor());
        }
    }


    private void formWindowGainedFocus(WindowEvent evt) {
    }

    private void formWindowLostFocus(WindowEvent evt) {
    }

    private void jMenuItemCloseWellActionPerformed(ActionEvent evt) {
        jTabbedPaneWell.closeTabAt(jTabbedPaneWell.getSelectedIndex(), false);
    }

    private void beforeCloseTab(JPanelWell panel) {
        if (panel != null) removeTaxonSelectionListener(panel.tableModelAnalyses);
    }

    public void removeWell(Well well) {
        boolean removed = jTabbedPaneWell.removeWell(well);
        // The well is not in a docked tab, so the detached well frames are searched by well ID.
        // Only the first match is closed.
        if (!removed) {
            for (FrameWellDetached wellFrame : wellFrames) {
                JPanelWell panel = wellFrame.getPanel();
                if (panel.well.getWellID() == well.getWellID()) {
                    panel.removeChart();
                    panel.closeOverlayServer();
                    wellFrame.exit();
                    jTabbedPaneWell.remove(panel);
                    removed = true;
                    break;     // just break out of the detached tabs loop
                }
            }
        }
        // Closing the last tab disposes this frame. Nothing is disposed when no tab or detached
        // frame held the well.
        if (removed) if (jTabbedPaneWell.getTabCount() == 0) dispose();
    }

    private void jMenuItemDetachWellActionPerformed(ActionEvent evt) {
        // At least one tab must stay docked in this frame, so detaching the only well tab is
        // refused.
        if (getWellPanels().size() == 1) {
            JOptionPane.showMessageDialog(this, "Cannot detach - there is only one well tab.", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        JPanelWell panel = (JPanelWell) jTabbedPaneWell.getSelectedComponent();
        // The panel is taken out of the tabbed pane before it is handed to the detached frame,
        // which then hosts it.
        jTabbedPaneWell.remove(panel);
        FrameWellDetached frame = new FrameWellDetached(this, panel);
        frame.setVisible(true);
        wellFrames.add(frame);
    }

    private void formWindowClosing(WindowEvent evt) {
        exit(false);
    }

    private void jRadioButtonMenuItemQuantActionPerformed(ActionEvent evt) {
        setNumeric();
    }

    private void jRadioButtonMenuItemSemiQuantActionPerformed(ActionEvent evt) {
        setNumeric();
    }

    /**
     * Shared by both quantity radio items: the picklists and the taxon code dialog are switched to
     * the current mode, then the mode is stored.
     */
    private void setNumeric() {
        for (JPanelPicklist picklist : picklists) {
            picklist.setControls(isCMF(), isNumeric());
        }
        if (dialogTaxonCodeInput != null) dialogTaxonCodeInput.setNumeric();
        try {
            // Stored inverted: SEMIQUANT is 0 when numeric entry is selected and 1 otherwise.
            Lastval.putInt(sbdb, "SEMIQUANT", isNumeric() ? 0 : 1);
            sbdb.commit();
        } catch (Exception e) {
            // A failure to save the setting is only printed; the mode change still applies for
            // this session.
            e.printStackTrace();
        }
    }

    private void jCheckBoxMenuItemGrainSizeActionPerformed(ActionEvent evt) {
        if (parent.getFrameOverlay() != null) parent.getFrameOverlay().setCMF(isCMF());
        for (JPanelPicklist picklist : picklists) {
            picklist.setControls(isCMF(), isNumeric());
        }
        for(JPanelWell wellPanel: getWellPanels()) wellPanel.setCMF(isCMF());
    }

    private void jMenuItemOpenOverlayActionPerformed(ActionEvent evt) {
        getWellPanel().openOverlay();
    }

    void setOverlayTotaliser() {
        if (parent.getFrameOverlay() != null) parent.getFrameOverlay().jPanelOverlay.setTotaliser(picklistTotaliser);
    }

    private void jMenuItemNewOverlayActionPerformed(ActionEvent evt) {
        // Only one overlay frame is allowed at a time; it belongs to the parent frame.
        if (parent.getFrameOverlay() != null) {
            JOptionPane.showMessageDialog(this, "An overlay is currently in use.", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        try {
            DialogOverlay dialog = new DialogOverlay(this, true, sbdb, null);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            // A null overlay means the dialog was cancelled, so no frame is built.
            if (dialog.overlay != null) {
                FrameOverlay frameOverlay = new FrameOverlay(parent.getAltGC(), parent, sbdb,
                        getWellPanel().well, getWellPanel().getSmpdtl(), dialog.overlay, isCMF(), this);
                frameOverlay.setDesignMode();
                parent.setFrameOverlay(frameOverlay);
                // Overlay edits go to the selected well's occurrence undo manager, so they can be
                // undone together with that well's edits.
                frameOverlay.getUndoSupport().addUndoableEditListener(getWellPanel().undoManagerOccs);
                // Passes any count limit already set on to the new overlay.
                setOverlayTotaliser();
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, "Error creating overlay frame: " + e.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE );
            e.printStackTrace();
        }
    }

    private void jTabbedPaneWellStateChanged(ChangeEvent evt) {
        // close block properties dialog when user navigates to different well tab
        for(Component c: jTabbedPaneWell.getComponents()) {
            // Every tab component is cast to JPanelWell, so the tabbed pane must hold only well
            // panels.
            if (c != jTabbedPaneWell.getSelectedComponent()) ((JPanelWell) c).hideBlockPropertiesDialog();
        }
        setSchemeChartVersion();
    }

    private void jMenuItemOverlayEditActionPerformed(ActionEvent evt) {
        if (parent.getFrameOverlay() == null) {
            JOptionPane.showMessageDialog(this, "No overlay currently selected.", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        try {
            DialogOverlay dialog = new DialogOverlay(this, true,
                    sbdb, parent.getFrameOverlay().getOverlay());
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if(dialog.overlay != null) {
            	parent.getFrameOverlay().setVisible(true);        
            	parent.getFrameOverlay().repaint();
            }
        } catch (Exception e) {
             JOptionPane.showMessageDialog(this, "Error: " + e.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
            e.printStackTrace();
        }
    }

    private void jMenuItemHelpMenuActionPerformed(ActionEvent evt) {
        HelpUtils.openHelp("samples_menu.html");
    }

    private void jMenuItemHelpSamplesActionPerformed(ActionEvent evt) {
        HelpUtils.openHelp("samples_samplestab.html");
    }

    private void jMenuItemHelpAnalysesActionPerformed(ActionEvent evt) {
        HelpUtils.openHelp("samples_analysestab.html");
    }

    private void jMenuItemHelpOccurrencesActionPerformed(ActionEvent evt) {
        HelpUtils.openHelp("samples_occurrencestab.html");
    }

    private void jMenuItemHelpInterpActionPerformed(ActionEvent evt) {
        HelpUtils.openHelp("samples_interpretationstab.html");
    }

    private void jMenuItemHelpchartActionPerformed(ActionEvent evt) {
        HelpUtils.openHelp("samples_chartstab.html");
    }

    private void jMenuItemHelpSchemesActionPerformed(ActionEvent evt) {
        HelpUtils.openHelp("samples_schemestab.html");
    }

    private void jMenuItemHelpPicklistActionPerformed(ActionEvent evt) {
        HelpUtils.openHelp("samples_picklisttab.html");
    }

    private void jCheckBoxMenuItemTotaliserActionPerformed(ActionEvent evt) {
        // Zero means no count limit, so this toggle either asks for a limit or clears the one in
        // force.
        if (picklistTotaliser == 0) {
            // The prompt starts with 100 filled in. Cancel returns null and leaves the box
            // unchecked.
            String strg = JOptionPane.showInputDialog(this,"Enter analysis total", 100);
            if (strg != null) {
                try {
                    // Input that is not a whole number is caught below, which unticks the box and
                    // returns before the well panel's taxa text is refreshed.
                    int total = Integer.parseInt(strg);
                    picklistTotaliser = total;
                    // The count limit is set in memory first; if saving it then fails, the catch
                    // below resets the label and checkbox but the limit stays in effect.
                    jCheckBoxMenuItemTotaliser.setText("Count limit set to: " + total);
                    if (parent.getFrameOverlay() != null) parent.getFrameOverlay().jPanelOverlay.setTotaliser(total);
                    Lastval.putInt(sbdb, "PICKTOTAL", total);
                    sbdb.commit();
                } catch (Exception ex) {
                    jCheckBoxMenuItemTotaliser.setSelected(false);
                    jCheckBoxMenuItemTotaliser.setText("Set count limit");
                    return;
                }
            } else jCheckBoxMenuItemTotaliser.setSelected(false);
            getWellPanel().setNTaxaText();
        } else {
            picklistTotaliser = 0;
            jCheckBoxMenuItemTotaliser.setSelected(false);
            jCheckBoxMenuItemTotaliser.setText("Set count limit");
            if (parent.getFrameOverlay() != null) parent.getFrameOverlay().jPanelOverlay.setTotaliser(0);
            ((JPanelWell) jTabbedPaneWell.getSelectedComponent()).setNTaxaText();
            try {
                Lastval.putInt(sbdb, "PICKTOTAL", 0);
                sbdb.commit();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void jMenuItemOpenProjectActionPerformed(ActionEvent evt) {
        int opt = JOptionPane.NO_OPTION;
        // The clear prompt is shown only when wells are open. Otherwise opt stays NO_OPTION and
        // nothing is removed.
        if (jTabbedPaneWell.getComponentCount() > 0) {
            opt = JOptionPane.showConfirmDialog(this, "Clear existing wells?", "Open project", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (opt == JOptionPane.CANCEL_OPTION || opt == JOptionPane.CLOSED_OPTION) return;
        }
        DialogSelectProjectWellList dialog;
        try {
            dialog = new DialogSelectProjectWellList(this, sbdb, null, null);
        } catch (RuntimeException e) {
            SbugsExceptionHandler.showDialogStackError(e, this);
            return;
        }
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
        if (dialog.getSelection() == null) return;
        // Existing tabs are removed only after a project has actually been chosen, so cancelling
        // keeps them.
        if (opt == JOptionPane.YES_OPTION) jTabbedPaneWell.removeAll();
        try {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // Wells are added one at a time, so an error part way leaves the wells already added
            // open.
            for (Iterator<Well> it = sbdb.getWellIterator(dialog.getSelection().getID()); it.hasNext(); ) {
                addWellTab(it.next());
            }
        } catch (SQLException|SBException|RuntimeException e) {
            SbugsExceptionHandler.showStackError("Error loading wells", e, this);
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }
    }

    private void jMenuItemAbnSchemesActionPerformed(ActionEvent evt) {
        try {
            DialogAbnSchemes dialog = new DialogAbnSchemes(this, sbdb);
            SB.centreDialog(dialog);
            dialog.setVisible(true);
        } catch (RuntimeException ex) {
            SbugsExceptionHandler.showDialogStackError(ex, this);
        }
    }

    private void jMenuItemCreateVoiceRecognitionFileActionPerformed(ActionEvent evt) {
        JOptionPane.showMessageDialog(this, "Not implemented.\n" +
                "We have work in progress that can be completed if it will be of use, " +
                "contact Example Labs for details.", getTitle(), JOptionPane.INFORMATION_MESSAGE);
    }

    private void jMenuItemMultiplierActionPerformed(ActionEvent evt) {
        JOptionPane.showMessageDialog(this, "Not implemented.", getTitle(), JOptionPane.INFORMATION_MESSAGE);
    }

    private void jMenuItemHelpHomeActionPerformed(ActionEvent evt) {
        HelpUtils.openHelp("samples.html");
    }

    private void jMenuItemPrintAnalysesActionPerformed(ActionEvent evt) {
        JPanelWell panel = (JPanelWell) jTabbedPaneWell.getSelectedComponent();

        List<Smpdtl> smpdtls = panel.getSelectedSmpdtls();
        // Both null and an empty list mean nothing to print.
        if (smpdtls == null || smpdtls.isEmpty()) {
            JOptionPane.showMessageDialog(this, "Select one or more analyses", getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        PrinterJob job = PrinterJob.getPrinterJob();
        // Returns if the user cancels the system print dialog.
        if (!job.printDialog()) return;
        PageFormat pf = job.defaultPage();

        LoggingSheet logSheet;
        List<LoggingSheet> logSheets = new LinkedList<>();
        try {
            for (Smpdtl smpdtl : smpdtls) {
                logSheets.add(logSheet = new LoggingSheet(panel.getWell(), smpdtl, sbdb.getUser(), panel.units));
                // Each log sheet gets at most one comment: the first interpretation comment
                // matching the sample's discipline, sample ID and analyst abbreviation.
                if (panel.getInterp() != null) {
                    for (Biocom comment : panel.getInterp().getComments()) {
                        if (comment.getDiscID() == smpdtl.getDiscID() &&
                                comment.getTopID() == smpdtl.getSample().getSampID() &&
                                comment.getAnalystString().equals(smpdtl.getAnalystAbr())) {
                            logSheet.setBSComment(comment.getText());
                            break;
                        }
                    }
                }
            }
            // Preferences are applied to all sheets before the print panel is built from them.
            decodeLogSheetPrefs(logSheets);

            PrintJPanel printPanel = new PrintJPanel(logSheets, pf);

            DialogPrintPreview dialog = new DialogPrintPreview(this, true, logSheets, printPanel, job, pf, sbdb);
            dialog.setVisible(true);
            // The page format chosen in the preview is used only when the preview confirms
            // printing.
            if (dialog.isPrint) job.setPrintable(printPanel, dialog.pf);

            // printing errors are reported, not thrown
            try {
                // Printing errors are shown to the user and not passed on.
                job.print();
            } catch (Exception exp) {
                JOptionPane.showMessageDialog(this, "Problem printing");
                exp.printStackTrace();
            }
        }
        catch(SQLException | SBException sql) {
            sql.printStackTrace();
        }
    }

    private void jMenuItemViewFilteredOccsActionPerformed(ActionEvent evt) {
        if (getWellPanel().getWell() == null) {
            JOptionPane.showMessageDialog(this, "No well panel selected.", getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        DialogTaxonWellOccFiltered dialog = new DialogTaxonWellOccFiltered(this, true, getWellPanel().getWell(),
                DepthUnits.getUnits(getWellPanel().units));
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
    }

    private void jMenuItemDetachChartActionPerformed(ActionEvent evt) {
        JPanelWell panel = (JPanelWell) jTabbedPaneWell.getSelectedComponent();
        // A null selection means there is no well tab to detach a chart from.
        if (panel !=  null && panel instanceof JPanelWell) {
            // False means this well's chart tab is already detached. When it returns true, the new
            // frame is kept in chartsFrames.
            if (!panel.detachChartTab()) {
                JOptionPane.showMessageDialog(this, "Chart tab already detached for this well", getTitle(), JOptionPane.INFORMATION_MESSAGE);
            } else chartsFrames.add(panel.chartsFrameDetached);
        }
        else JOptionPane.showMessageDialog(this, "No well panel selected.", getTitle(), JOptionPane.INFORMATION_MESSAGE);
    }

    private void jMenuItemHelpOverlaysActionPerformed(ActionEvent evt) {
        HelpUtils.openHelp("howtouseoverlays.html");
    }

    private void jCheckBoxMenuItemPickAuthorActionPerformed(ActionEvent evt) {
        // This is a static flag on Taxon, so it changes how taxon names are shown everywhere; the
        // picklists are repainted so they show it at once.
        Taxon.includeAuthorInString = jCheckBoxMenuItemPickAuthor.isSelected();
        try {
            // Saved as TAXONAUTH, 1 when the author is included and 0 when not.
            Lastval.putInt(sbdb, "TAXONAUTH", Taxon.includeAuthorInString ? 1 : 0);
            sbdb.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        for (JPanelPicklist list : picklists) list.repaintList();
    }

}
