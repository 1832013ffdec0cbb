package rensaza;

import com.stratadata.model3.Discipline;
import com.stratadata.model3.image.TaxonImageSet;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Observer;
import java.util.ResourceBundle;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.undo.UndoableEdit;
import javax.swing.undo.UndoableEditSupport;
import rensaza.userconnect.SbugsExceptionHandler;

import model3.AnalystHeader;
import model3.SBdb;
import model3.Sample;
import model3.Smpdtl;
import model3.TaxonOcc;
import model3.Well;
import org.apache.commons.lang3.StringUtils;
import util.SBException;
import util.SBPermissionException;
import util.exception.StackError;

public class JPanelWell extends JPanel implements Observer {

    final FrameSamples parent;

    final Well well;

    private final SBdb sbdb;

    /**
     * Discipline filter for analyses
     */
    private Discipline discID;

    /**
     * Coded units of well
     */
    char units;

    /**
     * Filter for analyst
     */
    private String analystString = null;

    private int analyNo = 0;

    private final TableModelSamples tableModelSamples = new TableModelSamples(false);

    final TableModelOccurrences tableModelOcc =
            new TableModelOccurrences();

    final TableModelAnalyses tableModelAnalyses =
            new TableModelAnalyses();

    // Undoable edits are for occurrence table
    private final UndoableEditSupport undoSupportOccs = new UndoableEditSupport();

    private int insertPrevLookback = 0;

    private static String insertPrevButtonLabel;

    private final ResourceBundle resources = ResourceBundle.getBundle("locale/UiText");

    private javax.swing.JButton jButtonOccInsertPrev;

    private javax.swing.JCheckBox jCheckBoxBarren;

    private javax.swing.JComboBox jComboBoxAnalysisNumber;

    private javax.swing.JComboBox jComboBoxAnalyst;

    private javax.swing.JComboBox jComboBoxDiscipline;

    private javax.swing.JPanel jPanelAnalyses;

    private javax.swing.JScrollPane jScrollPaneSamples;

    private javax.swing.JTabbedPane jTabbedPaneSampleData;

    private javax.swing.JTable jTableAnalyses;

    private javax.swing.JTable jTableSamples;

    private javax.swing.JTextField jTextFieldSample;

    private void jButtonAddSampleActionPerformed(ActionEvent evt) {
        DialogSample dialog = new DialogSample(parent, true, sbdb,
                well, units, null, true);
        dialog.setVisible(true);
        if (dialog.isOK()) {
            try {
                // Select new sample
                setSelectedSample(dialog.sample);
                // Add analysis, if requested
                if (dialog.addAnalysis()) {
                    AnalystHeader hdr;
                    // With exactly one analyst header it is used without asking; otherwise the
                    // user picks one, and cancelling leaves hdr null so no analysis is added.
                    if (well.getAnalystHeaders().size() == 1) {
                        hdr = well.getAnalystHeaders().get(0);
                    } else {
                        DialogAnalystHeaders dialogAnalystHeaders
                                = new DialogAnalystHeaders(
                                parent, true, sbdb, well, true);
                        dialogAnalystHeaders.setLocationRelativeTo(parent);
                        dialogAnalystHeaders.setVisible(true);
                        hdr = dialogAnalystHeaders.selection;
                    }
                    if (hdr != null) {
                        Smpdtl smpdtl = dialog.sample.addDtl(
                                well.getWellID(), hdr,
                                Smpdtl.AnalysisType.PREPARED, "", "", "",
                                "", 0, 0, 0, 0, 0, 0, 0);
                        // The new analysis is committed before observers are notified, so they see
                        // the stored row.
                        sbdb.commit();
                        // Select new smpdtl
                        well.setDataChanged();
                        well.notifyObservers(Smpdtl.class);
                        setSmpdtl(smpdtl);
                    }
                }
            } catch (Exception e) {
                StackError.showStackError("Error adding sample: ", e);
                e.printStackTrace();
            }
        }
    }

    private void jButtonEditSampleActionPerformed(ActionEvent evt) {
        if (jTableSamples.getSelectedRowCount() != 1) {
            JOptionPane.showMessageDialog(parent, "Select one sample to edit", parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        try {
            Sample sample = tableModelSamples.getSamples().get(
                    jTableSamples.convertRowIndexToModel(
                            jTableSamples.getSelectedRow()));
            DialogSample dialog = new DialogSample(parent, true, sbdb,
                    well, units, sample, false);
            dialog.setVisible(true);
            if (dialog.isOK()) {
                jTableSamples.clearSelection();
                tableModelSamples.fireTableDataChanged();
                // Reselect the edited sample in the (possibly sorted) table
                int modelIndex = tableModelSamples.getSamples().indexOf(dialog.sample);
                // A sample missing from the model gives -1, and the selection is then left empty.
                int index = modelIndex < 0 ? -1 : jTableSamples.convertRowIndexToView(modelIndex);
                if (index >= 0) {
                    jTableSamples.getSelectionModel().setSelectionInterval(index, index);
                }
            }
        } catch (Exception e) {
            StackError.showStackError("Error", e);
        }
    }

    private void jButtonDeleteSamplesActionPerformed(ActionEvent evt) {
        try {
            // Deletion is refused before anything else when the well is not writable; an SQL error
            // while checking also aborts without deleting.
            if (!well.canWrite(sbdb, null)) {
                JOptionPane.showMessageDialog(this, well.getDeniedReason(sbdb, "well", false), parent.getTitle(), JOptionPane.WARNING_MESSAGE);
                return;
            }
        } catch (SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
            return;
        }
        int selected[] = jTableSamples.getSelectedRows();
        if (selected.length == 0) {
            JOptionPane.showMessageDialog(parent, "No samples selected", parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        LinkedList<Sample> samples = new LinkedList<>();
        try {
            // Selected view rows are mapped through the sorter to model indexes before looking up
            // samples, so sorting the table does not change which samples are deleted.
            for (int i : selected) {
                samples.add(well.getSamples().get(
                        jTableSamples.convertRowIndexToModel(i)));
            }
            // Make sure none of the samples have IG data
            for (Sample sample : samples) {
                int p;
                // A nonzero return is used directly as an index into SBdb.dTypeNames to name the
                // blocking data type in the message.
                if ((p = well.hasSampleIGD(sample)) != 0) {
                    String msg = "Can't delete sample '"
                            + sample.toString(units) + "'"
                            + " because of associated interpreted data, which should be deleted first.\nData type: " + SBdb.dTypeNames[p];
                    JOptionPane.showMessageDialog(parent, msg, parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
            }
            if (samples.isEmpty()) {
                return;
            }
            // Confirm deletions
            String msg = "Really delete "
                    + (samples.size() > 1
                    ? "these " + samples.size() + " samples?"
                    : "this sample?");
            // Counts the analyses attached to every selected sample, so the confirmation can warn
            // that they go too; e.g. two samples with 3 and 1 analyses report "4 analyses".
            int analyses = 0;
            for (Sample s : samples) {
                analyses += s.getSmpdtls().size();
            }
            // Report analyses that will be deleted with the samples
            if (analyses > 0) {
                msg += ("\n" + analyses
                        + (analyses == 1 ? " analysis" : " analyses")
                        + " will also be deleted.");
            }
            if (JOptionPane.showConfirmDialog(parent, msg,
                    parent.getTitle(), JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
                return;
            }
            // The well is changed and observers are notified before the commit; a failure in
            // either path rolls back the database work.
            well.deleteSamples(samples);
            well.setDataChanged();
            // samples is known to be non-empty here, so get(0) always has an element to pass to
            // observers.
            well.notifyObservers(samples.get(0));
            sbdb.commit();
        } catch (IllegalArgumentException pe) {
            JOptionPane.showMessageDialog(this, pe.getMessage(), parent.getTitle(), JOptionPane.WARNING_MESSAGE);
        } catch (SBPermissionException pe) {
            JOptionPane.showMessageDialog(this, pe.getMessage(), parent.getTitle(), JOptionPane.WARNING_MESSAGE);
        } catch (SQLException | util.SBException e) {
            sbdb.doRollback();
            FrameRensaza.showStackError("SQL Error", e, sbdb);
        }
    }

    private void jTableSamplesMouseClicked(MouseEvent evt) {
        if (evt.getClickCount() > 1) {
            int col = jTableSamples.getColumnModel().getColumn(
                    jTableSamples.getSelectedColumn()).getModelIndex();
            int row = jTableSamples.getSelectedRow();
            Sample sample;
            try {
                sample = tableModelSamples.getSamples().get(
                        jTableSamples.convertRowIndexToModel(
                                row));
            } catch (Exception e) {
                StackError.showStackError("Error", e);
                return;
            }
            // Model column 11 opens the lithology dialog, column 7 jumps to the analyses, and any
            // other column edits the sample.
            if (col == 11 && sample != null) {
                try {
                    DialogSampleLithology dialog
                            = new DialogSampleLithology(parent, true,
                                    sbdb, well, sample);
                    dialog.setLocationRelativeTo(jScrollPaneSamples);
                    dialog.setVisible(true);
                    if (dialog.isOK()) {
                        tableModelSamples.fireTableDataChanged();
                    }
                } catch (Exception e) {
                    StackError.showStackError("Error", e);
                }
            } else if (col == 7 && sample != null) {
                // Double-click on analysis column
                selectAnalyses(sample);
            } else {
                jButtonEditSampleActionPerformed(null);
            }
        }
    }

    private void selectAnalyses(Sample sample) {
        // Select analyses for sample
        if (sample.getSmpdtls().isEmpty()) {
            // For a sample with no analyses, the user is offered to add one; if that is cancelled
            // and none exist, the tab is not switched.
            jButtonAddSmpdtlActionPerformed(null);
            if (sample.getSmpdtls().isEmpty()) {
                return;
            }
        } else {
            List<Smpdtl> smpdtls = tableModelAnalyses.getSmpdtls();
            boolean first = true;
            for (int i = 0; i < smpdtls.size(); i++) {
                Smpdtl smpdtl = smpdtls.get(i);
                if (smpdtl.getSample() == sample) {
                    int index = jTableAnalyses.convertRowIndexToView(i);
                    // Rows hidden by the sorter's filter have no view index and are skipped.
                    if (index < 0) {
                        continue;
                    }
                    // The first match replaces any earlier selection, and later matches are added
                    // to it.
                    if (first) {
                        jTableAnalyses.setRowSelectionInterval(index, index);
                        first = false;
                    } else {
                        jTableAnalyses.addRowSelectionInterval(index, index);
                    }
                }
            }
        }
        jTabbedPaneSampleData.setSelectedComponent(jPanelAnalyses);
    }

    private void jButtonAddSampleSmpdtlActionPerformed(ActionEvent evt) {
        if (addAnalysis(true)) {
            jTabbedPaneSampleData.setSelectedComponent(jPanelAnalyses);
        }
    }

    private void jTableAnalysesMouseClicked(MouseEvent evt) {
        if (evt.getClickCount() > 1) {
            // Double-click on analysis
            showOccurrences();
            updateOverlay();
            setPicklistHighlighting(getSmpdtl());
        } else {
            super.processMouseEvent(evt);
        }
    }

    private void jComboBoxDisciplineActionPerformed(ActionEvent evt) {
        Object o = jComboBoxDiscipline.getSelectedItem();
        Discipline d;
        if (o instanceof Discipline) {
            d = (Discipline) o;
        } else {
            d = null;
        }
        // Comparison is by reference; the analyses are only refreshed when a different Discipline
        // object, or null for a non-Discipline item, is chosen.
        if (d != discID) {
            discID = d;
            refreshAnalyses();
        }
    }

    private void jComboBoxAnalystActionPerformed(ActionEvent evt) {

        String tempAnalyst = (String) jComboBoxAnalyst.getSelectedItem();

        // "<all>" is stored as the empty string, so choosing it is a change only when the previous
        // filter was something else.
        if ("<all>".equals(tempAnalyst)) {
            tempAnalyst = "";
        }
        if (tempAnalyst != null) {
            if (!tempAnalyst.equals(analystString)) {
                try {
                    analystString = tempAnalyst;
                    refreshAnalyses();
                } catch (Exception e) {
                    JOptionPane.showMessageDialog(parent, "Error getting analyst", parent.getTitle(), JOptionPane.ERROR_MESSAGE);
                }
            }
        }
    }

    private void jButtonAnalystHeaderActionPerformed(ActionEvent evt) {
        try {
            DialogAnalystHeaders dialog = new DialogAnalystHeaders(parent, true, sbdb, well, false);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
        } catch (Exception e) {
            StackError.showStackError("Error creating dialog", e);
        }
    }

    private void jButtonAddSmpdtlActionPerformed(ActionEvent evt) {
        addAnalysis(false);
    }

    private void jButtonEditSmpdtlActionPerformed(ActionEvent evt) {
        editAnalysis();
    }

    private void jButtonDeleteSmpdtlActionPerformed(ActionEvent evt) {
        if (jTableAnalyses.getSelectedRowCount() < 1) {
            JOptionPane.showMessageDialog(parent, "Select one or more analyses from the list", parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        try {
            // If the permission check throws SQLException, the error is shown but deletion carries
            // on to the confirmation step.
            if (!well.canWrite(sbdb, null)) {
                JOptionPane.showMessageDialog(this, well.getDeniedReason(sbdb, "delete analyses", "well", false), "Delete Analyses", JOptionPane.WARNING_MESSAGE);
                return;
            }
        } catch (SQLException sql) {
            SbugsExceptionHandler.showStackError(sql, parent);
        }
        LinkedList<Smpdtl> smpdtlsToDelete = new LinkedList<>();
        // Direct selection models are not supported for sorter
        int selection[] = jTableAnalyses.getSelectedRows();
        for (int i : selection) {
            Smpdtl smpdtl = tableModelAnalyses.getSmpdtls().get(
                    jTableAnalyses.convertRowIndexToModel(i));
            smpdtlsToDelete.add(smpdtl);
        }
        String msg;
        try {
            // Counts selected analyses per analyst abbreviation for the confirmation text; e.g.
            // two by one analyst and one by another give "AB (2), CD (1)", in hash order.
            HashMap<String, Integer> analyMap = new HashMap<>();
            for (Smpdtl smpdtl : smpdtlsToDelete) {
                if (analyMap.get(smpdtl.getAnalystAbr()) == null) {
                    analyMap.put(smpdtl.getAnalystAbr(), 1);
                } else {
                    analyMap.put(smpdtl.getAnalystAbr(), analyMap.get(smpdtl.getAnalystAbr()) + 1);
                }
            }
            if (smpdtlsToDelete.size() == 1) {
                msg = "Really delete this analysis?";
            } else {
                msg = "Really delete these " + smpdtlsToDelete.size() + " analyses from: ";
                msg += StringUtils.join(analyMap.keySet().stream()
                        .map(analyst -> analyst + " (" + analyMap.get(analyst) + ")")
                        .toList(), ", ") + "?";
            }
            // Report taxon image sets associated with occurrences to be deleted
            msg += getOccImageDeleteConfirmMessage(smpdtlsToDelete.stream().flatMap(smpdtl -> smpdtl.getOccurUnsorted().stream()).toList());
            if (JOptionPane.showConfirmDialog(parent, msg,
                    parent.getTitle(), JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
                return;
            }
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            Sample lastSample = null;
            // Each deletion is committed on its own, so an exception part way through leaves the
            // earlier deletions in place.
            for (Smpdtl smpdtl : smpdtlsToDelete) {
                Sample sample = well.getSample(smpdtl.getSample().getSampID());
                sample.deleteDtl(well.getWellID(), smpdtl.getHeader().getAnalyID(), smpdtl);
                sbdb.commit();
                lastSample = sample;
            }
            sbdb.updateAuditTrail("ANALYSES",
                    new String[]{
                        "DELETE " + smpdtlsToDelete.size() + " from " + well.toString() + " [" + well.getWellID() + "]"
                    });
            // lastSample is non-null here because at least one row was selected, so the loop ran
            // at least once.
            lastSample.notifyObservers();
            jTableAnalyses.clearSelection();
            refreshAnalyses();
            well.setDataChanged();
            well.notifyObservers(Smpdtl.class);
        } catch (SQLException | util.SBException | RuntimeException ex) {
            SbugsExceptionHandler.showStackError(ex, null);
        } finally {
            // The wait cursor set before deleting is reset here on every path, including a
            // failure.
            setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Builds the extra confirmation lines about image sets; returns an empty string when no
     * occurrence has an image set id above zero.
     */
    private String getOccImageDeleteConfirmMessage(List<TaxonOcc> occsToDelete) {
        String msg = "";
        int nImageSetsToDelete = 0;
        int nImagesToDelete = 0;
        int nTypeImageSetsToRetain = 0;
        for (TaxonOcc occ : occsToDelete) {
            if (occ.getImageSetID() > 0) {
                TaxonImageSet imageSet = sbdb.getTaxonImageService().getTaxonImageSet(occ.getImageSetID());
                // Type image sets are counted as retained, not deleted, and their images are not
                // added to the image total.
                if (!imageSet.isType()) {
                    nImageSetsToDelete++;
                    nImagesToDelete += imageSet.getImageRecords(sbdb.getImageRecordService()).size();
                } else {
                    nTypeImageSetsToRetain++;
                }
            }
        }
        if (nImageSetsToDelete > 0) {
            msg += "\n" + nImageSetsToDelete + " image set" + (nImageSetsToDelete > 1 ? "s (" : " (") + nImagesToDelete + " image" + (nImagesToDelete > 1 ? "s)" : ")") + " will also be deleted.";
        }
        if (nTypeImageSetsToRetain > 0) {
            msg += "\n" + nTypeImageSetsToRetain + " type image sets will be retained.";
        }
        return msg;
    }

    private void jComboBoxAnalysisNumberActionPerformed(ActionEvent evt) {

        int tempNo = 0;

        try {
            // A selection that is not an Integer, or is null, leaves tempNo at 0, which is treated
            // as a selected number of 0.
            tempNo = (int) jComboBoxAnalysisNumber.getSelectedItem();
        } catch (Exception e) {
            ;
        }

        // The analyses are only refreshed when the number actually changes, so choosing the
        // current value again does nothing.
        if (tempNo != analyNo) {
            try {
                analyNo = tempNo;
                refreshAnalyses();
            } catch (Exception e) {
                JOptionPane.showMessageDialog(parent, "Error getting analyst", parent.getTitle(), JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    private void jTextFieldSampleFocusGained(FocusEvent evt) {
        jTextFieldSample.setSelectionStart(0);
        jTextFieldSample.setSelectionEnd(jTextFieldSample.getText().length());
    }

    private void jButtonNextActionPerformed(ActionEvent evt) {
        try {
            nextOcc(true);
        } catch (SBException se) {
            JOptionPane.showMessageDialog(parent, se.getMessage(), parent.getTitle(), JOptionPane.WARNING_MESSAGE);
        }
    }

    private void jButtonPreviousActionPerformed(ActionEvent evt) {
        try {
            nextOcc(false);
        } catch (SBException se) {
            JOptionPane.showMessageDialog(parent, se.getMessage(), parent.getTitle(), JOptionPane.WARNING_MESSAGE);
        }
    }

    /**
     * Selects next/previous sample when next/previous button pressed
     *
     * @param forward true if next
     * @throws util.SBException trapped and displayed in parent frame
     */
    void nextOcc(boolean forward)
            throws util.SBException {
        // Stop editing
        stopCellEditor();
        int selectedRow = jTableAnalyses.getSelectedRow();
        // Nothing happens unless an analysis row is already selected.
        if (selectedRow < 0) {
            throw new SBException("Make a selection from list of Analyses");
        }
        if (forward) {
            selectedRow++;
        } else {
            selectedRow--;
        }
        try {
            // Used only as a bounds check: an index past either end throws, and that is reported
            // as having no next or previous sample.
            jTableAnalyses.convertRowIndexToModel(selectedRow);
        } catch (Exception e) {
            throw new SBException("There is no " + (forward ? "next" : "previous")
                    + " sample in selected data set");
        }
        jTableAnalyses.getSelectionModel().setSelectionInterval(selectedRow, selectedRow);
        // Display occurrences
        if (!showOccurrences()) {
            if (forward) {
                selectedRow--;
                jTableAnalyses.getSelectionModel().setSelectionInterval(selectedRow, selectedRow);
            } else {
                selectedRow++;
                jTableAnalyses.getSelectionModel().setSelectionInterval(selectedRow, selectedRow);
            }
        }
        // Update comments
        updateComments();
        updateOverlay();
        // Update totals
        updateTotals();
        // Reset insert previous
        jButtonOccInsertPrev.setText(insertPrevButtonLabel);
        // Moving to another analysis resets the insert-previous lookback and the button label to
        // their starting state.
        insertPrevLookback = 0;
        // Show current smpdtl as picked(s) on any associated picklists
        for (JPanelPicklist picklist : parent.getPicklists()) {
            picklist.restorePicklist();
        }
        // The row is converted to the model index because the analyses table may be sorted.
        setPicklistHighlighting(tableModelAnalyses.getSmpdtls().get(jTableAnalyses.convertRowIndexToModel(selectedRow)));
    }

    private void jCheckBoxBarrenActionPerformed(ActionEvent evt) {
        // Applies a change of the Barren checkbox to the current analysis
        Smpdtl smpdtl = tableModelOcc.smpdtl;
        // Without a current analysis the checkbox is forced back to unchecked.
        if (smpdtl == null) {
            jCheckBoxBarren.setSelected(false);
            return;
        }
        boolean clearOcc = false;
        if (jCheckBoxBarren.isSelected() != smpdtl.getBarren()) {
            // The clear-occurrences prompt appears only when turning barren on for an analysis
            // that has occurrences; turning it off never clears them.
            if (!smpdtl.getBarren() && smpdtl.getNOccs() > 0) {
                int nInSitu = smpdtl.getNOccs(true);
                String[] options = {resources.getString("button.yes"), resources.getString("button.no"), resources.getString("button.cancel")};
                // "No" is the default option, so accepting the dialog as shown keeps the
                // occurrences.
                int opt = JOptionPane.showOptionDialog(parent, "Clear occurrences (" + nInSitu + " in-situ)?", parent.getTitle(), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[1]);
                // Cancel restores the checkbox and makes no change.
                if (opt == JOptionPane.CANCEL_OPTION) {
                    jCheckBoxBarren.setSelected(false);
                    return;
                } else if (opt == JOptionPane.YES_OPTION) {
                    clearOcc = true;
                }
            }
            try {
                UndoableEdit e = smpdtl.setBarren(well.getWellID(),
                        jCheckBoxBarren.isSelected(), clearOcc);
                // setBarren may return null, in which case nothing is added to the occurrence undo
                // history.
                if (e != null) {
                    undoSupportOccs.postEdit(e);
                }
                well.setDataChanged();
                well.notifyObservers(smpdtl);
                smpdtl.notifyObservers();
                sbdb.commit();
            } catch (SQLException | util.SBException ex) {
                sbdb.doRollback();
                FrameRensaza.showStackError("Error setting barren flag", ex, sbdb);
                // After a rollback the checkbox is reset to the analysis's stored barren value.
                jCheckBoxBarren.setSelected(smpdtl.getBarren());
                return;
            }
        }
    }
}
