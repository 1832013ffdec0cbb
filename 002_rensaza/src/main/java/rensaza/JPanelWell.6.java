package rensaza;

import com.stratadata.model3.Discipline;
import com.stratadata.model3.well.analysis.Situation;
import com.stratadata.model3.well.analysis.hdr.AbundanceScheme;
import com.stratadata.sblicense.SbugsLicense;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Observer;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.event.ChangeEvent;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEditSupport;
import rensaza.samplesandinterps.EventSelectionController;
import rensaza.userconnect.SbugsExceptionHandler;
import model3.Biocom;
import model3.SBEvent;
import model3.SBdb;
import model3.Smpdtl;
import model3.Taxon;
import model3.TaxonOcc;
import model3.Well;
import model3.WellInterp;
import util.SBException;
import util.SBPrivilegeException;
import util.exception.StackError;

/**
 * Well panel holding the analyses and occurrences tables, the chart panel and the biostratigraphic
 * comment area, and observing the well to refresh them.
 */
public class JPanelWell extends JPanel implements Observer {

    private static final Logger LOGGER = Logger.getLogger(JPanelWell.class.getName());

    final FrameSamples parent;
    final Well well;
    private final SBdb sbdb;
    char units;
    /**
     * Null when no comment is shown; focus-lost editing of the comment area does nothing while it
     * is null.
     */
    private Biocom biocom; // current/last value in Biocom comment window

    // Samples and annotations data models
    final TableModelOccurrences tableModelOcc = new TableModelOccurrences();
    final TableModelAnalyses tableModelAnalyses = new TableModelAnalyses();

    // Undo manager
    final UndoManager undoManagerOccs;
    private final UndoableEditSupport undoSupportOccs = new UndoableEditSupport();

    private final JPanelCharts jPanelCharts;

    private JButton jButtonOccComment;
    private JButton jButtonOccEvent;
    private JPanel jPanelAnalyses;
    private JPanel jPanelOccurences;
    private JScrollPane jScrollPaneOccurences;
    private JTabbedPane jTabbedPaneSampleData;
    private JTable jTableAnalyses;
    private JTable jTableOccurrences;
    private JTextArea jTextAreaComment;

    /**
     * Delete selected occurrences.
     * @param evt
     */
    private void jButtonDeleteOccurencesActionPerformed(ActionEvent evt) {
        stopCellEditor();
        if (jTableOccurrences.getSelectedRowCount() == 0) {
            JOptionPane.showMessageDialog(parent, "No occurrences selected.",parent.getTitle(),JOptionPane.WARNING_MESSAGE);
            return;
        }

        try {
            if (!well.canWrite(sbdb, null)) {
                JOptionPane.showMessageDialog(this, well.getDeniedReason(sbdb,"delete occurrences","well",false), "Delete Occurrences", JOptionPane.WARNING_MESSAGE);
                return;
            }
        } catch (SQLException sql) {
            SbugsExceptionHandler.showStackError(sql);
            return;
        }

        int[] selection = jTableOccurrences.getSelectedRows();
        for (int i : selection) {
            // Rows are checked through convertRowIndexToModel because the table may be sorted; a
            // single unsaved row among the selection cancels the whole delete with only a beep.
            if (!tableModelOcc.getSaved(jTableOccurrences.convertRowIndexToModel(i))) {
                getToolkit().beep();
                return;
            }
        }

        Smpdtl smpdtl = tableModelOcc.smpdtl;
        // Ask for deletion
        String msg = "Really delete "
                + (selection.length > 1 ? "these " + selection.length + " " : "this ")
                + "occurrence" + (selection.length > 1 ? "s?" : "?");

        // Occurrences are collected before the confirmation dialog, so the list matches the rows
        // the user saw selected even if the table changes afterwards.
        final List<TaxonOcc> occsToDelete = Arrays.stream(selection)
                .map(jTableOccurrences::convertRowIndexToModel)
                .mapToObj(index -> smpdtl.getOccur(index))
                .toList();
        // An empty string means no image sets are affected; only then is the extra undo warning
        // left off the prompt.
        String imageDeleteConfirmMessage = getOccImageDeleteConfirmMessage(occsToDelete);
        if (!imageDeleteConfirmMessage.isEmpty()) {
            imageDeleteConfirmMessage += "\nImage sets may not be restored by undo actions.";
        }
        msg += imageDeleteConfirmMessage;

        try {
            int opt = JOptionPane.showConfirmDialog(parent, msg, parent.getTitle(),
                    JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (opt != JOptionPane.YES_OPTION) {
                return;
            }

            // The deletion edit is posted to the undo support before the commit, so undo covers
            // exactly what was committed; an exception leaves the selection unchanged and skips
            // observer notification.
            undoSupportOccs.postEdit(smpdtl.deleteOccs(well.getWellID(), occsToDelete));
            sbdb.commit();
            well.setDataChanged();
        } catch (SBPrivilegeException ex) {
            JOptionPane.showMessageDialog(parent, ex.getMessage(), parent.getTitle(),JOptionPane.WARNING_MESSAGE);
            return;
        } catch (SQLException | SBException | RuntimeException ex) {
            SbugsExceptionHandler.showStackError(ex, parent);
            return;
        }
        // Observers are notified only after a successful commit, never on the privilege or error
        // paths, which return first.
        well.notifyObservers(smpdtl);
        jTableOccurrences.clearSelection();
    }

    /**
     * Create a well event that has this taxon's FAD/LAD.
     * @param evt
     */
    private void jButtonOccEventActionPerformed(ActionEvent evt) {

        stopCellEditor();

        if (jTableOccurrences.getSelectedRowCount() == 0) {
            JOptionPane.showMessageDialog(parent, "Select an occurrence to create a well event from",
                    parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        int selection = jTableOccurrences.getSelectedRow();
        // Only the lead selected row is used even if several are selected; unsaved occurrences
        // have no stored record to build an event from.
        if (!tableModelOcc.getSaved(jTableOccurrences.convertRowIndexToModel(selection))) {
            JOptionPane.showMessageDialog(parent, "Cannot create event for unsaved occurrence",
                    parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        WellInterp interp = getInterp();
        if (interp == null) {
            JOptionPane.showMessageDialog(parent, "Select a version", parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // Reached only after getSaved has already been called with this index, so a negative
        // selection is effectively caught by the row count check above.
        if (selection < 0) {
            JOptionPane.showMessageDialog(parent, "Select an occurrence", parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // The analysis is taken from the selected row of the analyses table, not from
        // tableModelOcc, so both tables must be on the same analysis.
        Smpdtl smpdtl = tableModelAnalyses.getSmpdtls().get(jTableAnalyses.convertRowIndexToModel(jTableAnalyses.getSelectedRow()));
        if (smpdtl == null) {
            return;
        }

        // The occurrence is looked up in the unsorted list, so the model index must follow that
        // list's order.
        Taxon taxon = smpdtl.getOccurUnsorted().get(jTableOccurrences.convertRowIndexToModel(selection)).getTaxon();

        // Create and show dialog, set event
        Point dialog_location = jButtonOccEvent.getLocationOnScreen();
        // Offsets the dialog 25 pixels right and down from the button so the button stays visible.
        dialog_location.translate(25, 25);
        EventSelectionController evController = new EventSelectionController(sbdb, parent, dialog_location);
        SBEvent event = evController.selectEvent(taxon);
        if (event == null) {
            // Cancelled from selection dialog
            return;
        }

        try {
            DialogWellEvent dialog = new DialogWellEvent(parent, true, sbdb,
                    well, interp, units, null, smpdtl.getSample(), event, null);
            dialog.setSmpdtl(smpdtl.getDiscID(), smpdtl.getAnalystAbr());
            dialog.setLocation(dialog_location);
            dialog.setVisible(true);
        } catch (SQLException | SBException | RuntimeException e) {
            SbugsExceptionHandler.showDialogStackError(e, parent);
        }
    }

    /**
     * jTableOccurrences mouse event: add or subtract an unsaved occurrence, abundance, or popup menu
     * @param evt
     */
    private void jTableOccurrencesMouseClicked(MouseEvent evt) {
        // With multi-click enabled any click count above one acts, otherwise only an exact
        // double-click; a triple-click then falls through to selection handling.
        if (parent.isMultiClick() && evt.getClickCount() > 1 || !parent.isMultiClick() && evt.getClickCount() == 2) {
            try {
                int selectedRow = jTableOccurrences.getSelectedRow();
                if (selectedRow < 0) {
                    return;
                }
                Object o = tableModelOcc.getOcc( jTableOccurrences.convertRowIndexToModel(selectedRow));
                if (o == null) {
                    return;
                }
                boolean saved = true; // State may be modified
                if (!tableModelOcc.getSaved(jTableOccurrences.convertRowIndexToModel(selectedRow))) {
                    saved = false; // State may be modified
                }
                // Model column 2 opens taxon images instead of changing abundance, whatever the
                // logging mode.
                if (jTableOccurrences.convertColumnIndexToModel(jTableOccurrences.getSelectedColumn()) == 2) {
                    jButtonTaxonImageActionPerformed(null); // Will show all images if multiple rows selected
                    return;
                }
                // Increment abundance by event origin
                if (parent.getLogging()) {
                    if (!well.canWrite(sbdb, null)) {
                        return;
                    }
                    // Fig out what to increment
                    TaxonOcc newFss = null;
                    if (parent.isNumeric()) {
                        // Numeric abundances
                        if (parent.getPicklistTotaliser() > 0) {
                            int total = tableModelOcc.smpdtl.getTotalCount();

                            if (total >= parent.getPicklistTotaliser()) {
                                getToolkit().beep();
                                // Show total message if required
                                if (JPanelPicklist.getSampleTotalMessage()) {
                                    JOptionPane.showMessageDialog(this, "Total count reached", "Samples", JOptionPane.INFORMATION_MESSAGE);
                                    // The message is shown once and then suppressed by the
                                    // picklist flag.
                                    JPanelPicklist.setSampleTotalMessage();
                                }
                                return;
                            }
                        }
                        // Defaults to 2, the plain count, when no picklist is selected; 1 is
                        // coarse and 3 is fine.
                        int sizeFraction = 2; // Only choose size fraction if slide is selected
                        JPanelPicklist picklistPanel = parent.getSelectedPicklist(null);
                        if (picklistPanel != null) {
                            sizeFraction = picklistPanel.getSelectedSizeFraction();
                        }
                        if (!saved) {
                            // Insert unsaved occurrence
                            TaxonOcc.Builder occBuilder = (TaxonOcc.Builder) o;
                            // The builder leaves the unsaved list before insertion so the row is
                            // not shown twice once it is saved.
                            tableModelOcc.unsaved.remove(occBuilder);
                            // Increment abundance (if not popup menu)
                            if (evt.getButton() == MouseEvent.BUTTON1) {
                                switch (sizeFraction) {
                                    case 1 -> occBuilder.coarse(1);
                                    case 2 -> occBuilder.count(1);
                                    case 3 -> occBuilder.fine(1);
                                }
                            }
                            Smpdtl.OccAddDelete edit = tableModelOcc.smpdtl.insertOccurrence(occBuilder, well.getWellID());
                            newFss = edit.getOccurrence();
                            undoSupportOccs.postEdit(edit);
                        } else {
                            int increment;
                            // With a popup menu in use, alt or control marks a decrement;
                            // otherwise any non-primary button decrements.
                            if (parent.showOccPopup) {
                                increment = evt.isAltDown() || evt.isControlDown() ? -1 : 1;
                            } else {
                                increment = evt.getButton() == MouseEvent.BUTTON1 ? 1 : -1;
                            }
                            TaxonOcc fss = (TaxonOcc) o;
                            if (increment == -1) {
                                // A "+" abundance or a zero medium count in size fraction 0 cannot
                                // be decremented, so the click only beeps.
                                if (fss.getSubAbund(true).equals("+") || (sizeFraction == 0 && fss.getMedium() == 0)) {
                                    getToolkit().beep();
                                    return;
                                }
                            }
                            undoSupportOccs.postEdit(tableModelOcc.smpdtl.incrementOcc(well.getWellID(),
                                    tableModelOcc.smpdtl.getSample().getSampID(), fss, sizeFraction, increment, true));
                        }
                    } else {
                        // Subjective abundance
                        AbundanceScheme abundanceScheme = sbdb.getAbundanceSchemeService()
                                .findAbundanceScheme(tableModelOcc.smpdtl.getHeader().getAbnSchID())
                                .orElse(null);
                        if (!saved) {
                            // Insert (with new default abundance if any)
                            TaxonOcc.Builder occBuilder = (TaxonOcc.Builder) o;
                            tableModelOcc.unsaved.remove(occBuilder);
                            if (abundanceScheme != null) {
                                // A new subjective occurrence starts at the first entry of the
                                // scheme; without a scheme it is inserted with no abundance.
                                String defaultAbundance = abundanceScheme.getEntry(0).abr();
                                occBuilder.subjAbund(defaultAbundance);
                            }
                            Smpdtl.OccAddDelete addition = tableModelOcc.smpdtl.insertOccurrence(
                                    (TaxonOcc.Builder) o, well.getWellID());
                            undoSupportOccs.postEdit(addition);
                            newFss = addition.getOccurrence();
                            // Set selection to modified row
                            int select = jTableOccurrences.convertRowIndexToModel(tableModelOcc.smpdtl.getOccurUnsorted().indexOf(newFss));
                            jTableOccurrences.setRowSelectionInterval(select, select);
                        } else {
                            TaxonOcc fss = (TaxonOcc) o;
                            // Make sure an abundance scheme has been set
                            if (abundanceScheme == null) {
                                JOptionPane.showMessageDialog(parent,
                                        "You must set an abundance scheme for this analyst suite\n"
                                                + "before recording semi-quantitative data.",
                                        "Edit abundance", JOptionPane.WARNING_MESSAGE);
                                return;
                            }
                            // If previous quantitative data has been recorded then warn user re deletion
                            if (fss.getTotalCount() > 0) {
                                if (JOptionPane.showConfirmDialog(parent,
                                        "You can't mix semi-quantitative and quantitative abundance.\n"
                                                + "Delete quantitative data?",
                                        "Edit abundance", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                                    return;
                                }
                            }
                            // A decrement needs a current abundance above "+"; empty or "+" values
                            // only beep.
                            if (evt.getButton() != MouseEvent.BUTTON1 && (fss.getSubAbund().isEmpty() || fss.getSubAbund(true).equals("+"))) {
                                getToolkit().beep();
                                return;
                            }
                            if (evt.getButton() == MouseEvent.BUTTON1 && !abundanceScheme.canIncrementSubjAbund(fss.getSubAbund())) {
                                getToolkit().beep();
                                return;
                            }
                            undoSupportOccs.postEdit(tableModelOcc.smpdtl.incrementOcc(well.getWellID(),
                                    tableModelOcc.smpdtl.getSample().getSampID(), fss, 0, (evt.getButton() == MouseEvent.BUTTON1 ? 1 : -1), false));
                        }
                    }
                    // One commit covers insertion or increment; a failure rolls back in the catch
                    // below, leaving the undo edit already posted.
                    sbdb.commit();
                    // Mark indicates change to occurrence
                    tableModelOcc.smpdtl.notifyObservers();
                    // Get the updated object because it has a primary keys.
                    if (!saved && newFss != null) {
                        int select = jTableOccurrences.convertRowIndexToView(tableModelOcc.smpdtl.getIndexOfOccur(newFss));
                        jTableOccurrences.setRowSelectionInterval(select, select);
                    } else {
                        int select = jTableOccurrences.convertRowIndexToView(tableModelOcc.smpdtl.getIndexOfOccur((TaxonOcc) o));
                        jTableOccurrences.setRowSelectionInterval(select, select);
                    }
                    if (parent.playOccSounds()) {
                        parent.playOccSound();
                    }
                    return;
                }
                // Not in logging mode - edit
                if (!saved) {
                    System.out.println("Didn't edit unsaved occ");
                    return;
                }
                editOccurrence((TaxonOcc) o);
            } catch (SQLException | SBException e) {
                sbdb.doRollback();
                FrameRensaza.showStackError("Error", e, sbdb);
            } catch (RuntimeException re) {
                StackError.showStackError("", re);
            }
        } else if (evt.isShiftDown() || evt.isControlDown()) {
            // Let the standard Swing combined selection policy happen (ctrl or shift selection)
        } else {
            // Single click selection
            int row = jTableOccurrences.rowAtPoint(evt.getPoint());
            if (row < 0) {
                return;
            }
            // Selecting directly without toggling keeps a single click from extending or clearing
            // a multi-row selection.
            jTableOccurrences.changeSelection(row, jTableOccurrences.getSelectedColumn(), false, false);
        }
    }

    /**
     * Edit an occurrence in dialog.
     * @param fss Occurrence to edit
     */
    private void editOccurrence(TaxonOcc fss) throws SQLException, SBException {

        stopCellEditor();
        DialogOccurrence dialog = new DialogOccurrence(
                parent, true, sbdb, parent.getSynSchID(), well, tableModelOcc.smpdtl, fss, null, Situation.INSITU,
                false, false, parent.isCMF());
        dialog.setLocationRelativeTo(jScrollPaneOccurences);
        // The dialog's edits join this panel's undo manager so they can be undone from the well
        // window.
        dialog.undoSupport.addUndoableEditListener(undoManagerOccs);
        dialog.setVisible(true);
        // The image set may have changed in the dialog, so the cached image is dropped to force a
        // reload.
        tableModelOcc.clearCachedImage(fss.getImageSetID());
    }

    private void jTabbedPaneSampleDataMouseClicked(MouseEvent evt) {
        if (jTabbedPaneSampleData.getSelectedComponent() == jPanelOccurences) {
            // If occurrences cannot be shown, the tab falls back to analyses before the overlay is
            // refreshed.
            if (!showOccurrences()) {
                jTabbedPaneSampleData.setSelectedComponent(jPanelAnalyses);
            }
            updateOverlay();
        }
    }

    private void jTabbedPaneSampleDataStateChanged(ChangeEvent evt) {

        // Each tab change re-checks the licence; losing it exits the application before any other
        // handling.
        if (!SbugsLicense.checkRLMlicense()) {
            JOptionPane.showMessageDialog(parent, "StrataBugs licence no longer available.", "StrataBugs", JOptionPane.ERROR_MESSAGE);
            parent.exit(false);
            return;
        }
        stopCellEditor();

        if (jTabbedPaneSampleData.getSelectedComponent() == jPanelCharts) {
            // The charts are refreshed only when their tab is chosen; leaving any other way hides
            // the block properties dialog.
            jPanelCharts.stateChanged();
            jPanelCharts.initHintSequence();
        } else if (jPanelCharts != null) {
            jPanelCharts.hideBlockPropertiesDialog();
            WellInterp interp = parent.getWellPanel().getInterp();
            if (interp == null){
            }
        }
    }

    private void jRadioButtonMetresActionPerformed(java.awt.event.ActionEvent evt) {
        // Reselecting the current unit does nothing, avoiding a needless redraw.
        if (units != 'M') {
            setUnits('M');
        }
    }

    private void jRadioButtonFeetActionPerformed(java.awt.event.ActionEvent evt) {
        if (units != 'F') {
            setUnits('F');
        }
    }

    /**
     * Edit an occurrence
     * @param evt
     */
    private void jButtonOccEditActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            int selectedRow = jTableOccurrences.getSelectedRow();
            if (selectedRow < 0) {
                return;
            }
            // Editing works on exactly one row; a multiple selection is refused rather than
            // editing the first.
            if (jTableOccurrences.getSelectedRowCount() != 1) {
                JOptionPane.showMessageDialog(parent, "Select one row in the table.", parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            if (!tableModelOcc.getSaved(jTableOccurrences.convertRowIndexToModel(selectedRow))) {
                getToolkit().beep();
                return;
            }
            TaxonOcc fss = tableModelOcc.smpdtl.getOccur(jTableOccurrences.convertRowIndexToModel(selectedRow));
            if (fss != null) {
                editOccurrence(fss);
            }
        } catch (SQLException | SBException sql) {
            sbdb.doRollback();
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
        }
    }

    /**
     * Delete key pressed in jTableSamples, delete samples.
     * @param evt
     */
    private void jTableSamplesKeyPressed(KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_DELETE) {
            jButtonDeleteSamplesActionPerformed(null);
        }

    }

    /**
     * Delete key pressed in jTableAnalyses, delete analysis.
     * @param evt
     */
    private void jTableAnalysesKeyPressed(KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_DELETE) {
            jButtonDeleteSmpdtlActionPerformed(null);
        }
    }

    /**
     * Delete key pressed in jTableOccurrences, delete occurrences
     * @param evt
     */
    private void jTableOccurrencesKeyPressed(KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_DELETE) {
            jButtonDeleteOccurencesActionPerformed(null);
        }
    }

    /**
     * Show and edit a biocom for the top sample.
     * @param evt
     */
    private void jButtonOccCommentActionPerformed(java.awt.event.ActionEvent evt) {
        editBiocomOcc(true);
    }

    private void editBiocomOcc(boolean useSelection) {

        stopCellEditor();

        WellInterp interp = getInterp();
        if (interp == null) {
            JOptionPane.showMessageDialog(parent, "No version selected", parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        if (jTableAnalyses.getSelectedRowCount() == 0) {
            JOptionPane.showMessageDialog(this, "No analysis selected!", parent.getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }

        try {
            Smpdtl smpdtl = tableModelAnalyses.getSmpdtls().get(jTableAnalyses.convertRowIndexToModel(jTableAnalyses.getSelectedRow()));
            if (smpdtl != null) {
                // Users restricted to one discipline may not edit comments of another, and get the
                // message as a warning.
                if (sbdb.restrictedToDiscID(smpdtl.getDiscID())) {
                    throw new SBPrivilegeException("You can only add/edit data within " + sbdb.getUser().getDiscipline());
                }
                // Get the comment from this discipline, analyst and interpretation, for the top sample
                Iterator<Biocom> it = interp.getComments().iterator();
                Biocom comment = null;
                while (it.hasNext()) {
                    Biocom b = it.next();
                    // References are compared with ==, so a comment matches only when it holds the
                    // same sample object and identical analyst and discipline values.
                    if (b.getTopSample() == smpdtl.getSample() &&
                            b.getAnalyst() == smpdtl.getHeader().getAnalystUsrid() &&
                            b.getDiscID() == smpdtl.getHeader().getDiscID()) {
                        comment = b;
                        break;
                    }
                }
                DialogBiocom dialog;
                if (comment != null) {
                    // Edit existing biostrat comment
                    dialog = new DialogBiocom(parent, true, sbdb, well, interp, units, comment, null, null);
                } else {
                    // New biostrat comment
                    dialog = new DialogBiocom(parent, true, sbdb, well, interp, units,
                            null, smpdtl.getSample(), null);
                    dialog.setAnalyst(smpdtl.getAnalystAbr());
                    dialog.setDiscipline(Discipline.getDisc(smpdtl.getDiscID()));
                }
                // Comment edits share the occurrences undo manager, so they are undone in one
                // sequence with occurrence changes.
                dialog.undoSupport.addUndoableEditListener(undoManagerOccs);
                // Initialise with the selected taxa
                if (useSelection) {
                    boolean abr = parent.isAbrBiocom();
                    String text = "";
                    int[] selection = jTableOccurrences.getSelectedRows();
                    for (int i = 0; i < selection.length; i++) {
                        // Unsaved rows are skipped, so only stored taxa are written into the
                        // comment text.
                        if (tableModelOcc.getSaved(jTableOccurrences.convertRowIndexToModel(selection[i]))) {
                            TaxonOcc occ = smpdtl.getOccur(jTableOccurrences.convertRowIndexToModel(selection[i]));
                            if (occ==null)
                              LOGGER.log(Level.WARNING,"Null TaxonOcc pointer in jtableOcc index: "+ jTableOccurrences.convertRowIndexToModel(selection[i]) +
                                      " selection[i]: "+ selection[i]+", i="+i);    
                            else {
                              Taxon taxon = occ.getTaxon();
                              // Taxon names are joined with ", ", for example "A, B, C" for three
                              // saved rows.
                              if (text.length() > 0) {
                                  text += ", ";
                              }
                              text += taxon.toGenString(abr,false /*showDiscipline*/);
                            }
                        }
                    }
                    dialog.addText(text);
                }
                dialog.setLocation(jButtonOccComment.getLocationOnScreen());
                dialog.setVisible(true);
                if (dialog.isOK() && useSelection) {
                    // Clearing the selection also clears the comment text, so it must happen after
                    // the dialog has created the comment.
                    jTableOccurrences.clearSelection(); // Clears text, must clear after creation!
                }
                updateComments();
            }
        } catch (SBPrivilegeException e) {
            JOptionPane.showMessageDialog(parent, e.getMessage(), parent.getTitle(), JOptionPane.WARNING_MESSAGE);
            e.printStackTrace(); // Stack trace output
        } catch (Exception e) {
            StackError.showStackError("Error opening dialog", e);
        }
    }

    /**
     * Show the biocom view when in comment pane in edit mode.
     * @param evt
     */
    private void jTextAreaCommentMouseClicked(MouseEvent evt) {
        // Only the placeholder text opens the dialog, so double-clicking a real comment keeps
        // in-place editing.
        if (evt.getClickCount() > 1 && jTextAreaComment.getText().equals("Double-click to add a biostratigraphic comment...")) {
            stopCellEditor();
            editBiocomOcc(true);
        }
    }

    /**
     * Mouse focus lost on jTextAreaComment, if modified update biocom for in place modification.
     * or new comment if not exists.
     * @param evt
     */
    private void jTextAreaCommentFocusLost(FocusEvent evt) {
        String comment = jTextAreaComment.getText().trim();
        // The placeholder is never saved as a comment.
        if (comment.equals("Double-click to add a biostratigraphic comment...")) {
            return;
        }
        if (biocom != null) {
            if (sbdb.restrictedToDiscID(biocom.getDiscID())) {
                JOptionPane.showMessageDialog(parent, "You can only add/edit data within " + sbdb.getUser().getDiscipline());
                return;
            }
            // An unchanged comment is not written, which avoids an empty undo step and commit.
            if (!biocom.getText().equals(comment)) {
                try {
                    // Clearing the text deletes the stored comment rather than saving an empty
                    // one.
                    if (comment.isEmpty()) {
                        // In place comment deletion
                        undoSupportOccs.postEdit(getInterp().deleteBiocom(biocom, well.getWellID()));
                        biocom = null;
                    } else {
                        Biocom.Builder builder = new Biocom.Builder(sbdb, biocom.getDiscipline(),
                                biocom.getAnalyst(), biocom.getTopSample(), comment);
                        WellInterp.BiocomEdit edit = getInterp().updateBiocom(biocom, builder, well.getWellID());
                        biocom = edit.getBiocom();
                        // Ensure updated data to comments in the well panel
                        getInterp().notifyObservers(biocom);
                        undoSupportOccs.postEdit(edit);
                    }
                    sbdb.commit();
                } catch (SQLException | SBException ex) {
                    sbdb.doRollback();
                    FrameRensaza.showStackError("Error updating comment", ex, sbdb);
                    // After a rollback the text area is reloaded so it matches the stored comment
                    // again.
                    updateComments(); // For restore existing
                }
            }
        } else {
            System.out.println("Biocom null in focus lost!");
        }
    }
}
