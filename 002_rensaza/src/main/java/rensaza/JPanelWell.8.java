package rensaza;
import com.stratadata.model3.event.EventType;
import com.stratadata.util.io.FileChooserUtils;
import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Observer;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.undo.UndoManager;
import rensaza.imagegallery.DialogTaxonImages;
import rensaza.samplesandinterps.DialogWellDocRefs;
import rensaza.samplesandinterps.EventSelectionController;
import rensaza.samplesandinterps.JPanelPdfPreview;
import rensaza.userconnect.SbugsExceptionHandler;
import model3.IGDScheme;
import model3.IGDUnitBase;
import model3.InterpHdr;
import model3.SBEvent;
import model3.SBdb;
import model3.Sample;
import model3.Smpdtl;
import model3.Surface;
import model3.Taxon;
import model3.TaxonOcc;
import model3.Well;
import model3.WellDocument;
import model3.WellDocumentService;
import model3.WellInterp;
import model3.WsWell;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import util.SBException;
import util.SBPermissionException;
import util.exception.StackError;
import util.table.TableEventUtils;

/**
 * Panel for editing samples and sample data for a single well.
 */
@SuppressWarnings("serial")
public class JPanelWell extends javax.swing.JPanel implements Observer {

    private static final Logger LOGGER = Logger.getLogger(JPanelWell.class.getName());

    //MDI parent frame
    final FrameSamples parent;

    final Well well;

    private final SBdb sbdb;

    boolean inStartup = true;

    //table model for well samples
    private final TableModelSamples tableModelSamples = new TableModelSamples(false);

    //table model for occurrences
    final TableModelOccurrences tableModelOcc = new TableModelOccurrences();

    // table model for analyses ("sample data rows") in a cuttings sample
    final TableModelAnalyses tableModelAnalyses = new TableModelAnalyses();

    //table model for documents
    final TableModelDocuments tableModelDocuments = new TableModelDocuments();

    //undo manager for occurrence edits
    final UndoManager undoManagerOccs;

    // charts and interpretations panels
    final JPanelWellInterp jPanelInterpretations;
    private final JPanelCharts jPanelCharts;

    private JButton jButtonOccRedo;
    private JButton jButtonOccUndo;
    private JPanel jPanelOccurences;
    private JPanelPdfPreview jPanelPdfPreview;
    private JPopupMenu jPopupMenuAnalyses;
    private JPopupMenu jPopupMenuOcc;
    private JPopupMenu jPopupMenuSamples;
    private JRadioButton jRadioButtonExternal;
    private JTabbedPane jTabbedPaneSampleData;
    private JTable jTableAnalyses;
    private JTable jTableDocuments;
    private JTable jTableOccurrences;
    private JTable jTableSamples;
    private JTextArea jTextAreaComment;

    /**
     * Opens the selected row in the document table.
     */
    private void openWellDocument() {
        if (this.jTableDocuments.getSelectedRowCount() != 1) {
            JOptionPane.showMessageDialog(this, "Select a single document to show from the table", "Document Viewer", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        int row = this.jTableDocuments.getSelectedRow();

        File tempFile = this.getWellDocumentContentAtRow(row);
        if (tempFile == null) {
            return;  //exit without displaying
        }

        String fileName = tempFile.toPath().toString();

        // PDFs go to the embedded preview unless the external option is chosen; other types always
        // go to the desktop's associated application.
        if (fileName.toLowerCase().endsWith(".pdf") && !this.jRadioButtonExternal.isSelected()) {
            this.jPanelPdfPreview.displayPdf(tempFile, this.tableModelDocuments.getDocumentAt(row).getDescr());
        }else {
            try {
                // Desktop.open uses the platform's file association and throws IOException when
                // none exists.
                Desktop.getDesktop().open(tempFile);
            } catch (IOException ex) {
                JOptionPane.showMessageDialog(this, "Unable to find a suitable viewer associated with the file type.\n(Try writing the file out and opening it.)",
                        "Document Viewer", JOptionPane.INFORMATION_MESSAGE);
                ex.printStackTrace();
            }
        }
    }

    private void jButtonDeleteDocActionPerformed(java.awt.event.ActionEvent evt) {
        int[] rows = this.jTableDocuments.getSelectedRows();
        if (rows.length == 0) {
            JOptionPane.showMessageDialog(this, "No rows selected", "Delete Documents", JOptionPane.WARNING_MESSAGE);
            return;
        }
        try {
            //for the selected rows
            for (int row : rows) {
                WellDocument doc = this.tableModelDocuments.getDocumentAt(row);
                // Documents shared with other wells can only be deleted from their primary well's
                // tab; the first such row stops the loop.
                if (doc.getPrimaryWellID() != this.well.getWellID()) {
                    JOptionPane.showMessageDialog(this, "Use the " + doc.getPrimaryWellName() + " tab to delete this document", "Delete Document", JOptionPane.WARNING_MESSAGE);
                    return;
                }
                // Each document is confirmed separately; answering No stops the loop, but
                // documents already deleted stay committed.
                if (JOptionPane.showConfirmDialog(this, "Delete document '" + doc.getDescr() + "' from database?", "Delete Document", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
                    return;
                }
                new WellDocumentService(sbdb).deleteDocument(doc.getDocID());
                // Committing per document means a later failure cannot roll back earlier
                // deletions.
                this.sbdb.commit();
            }
        } catch (SQLException ex) {
            SbugsExceptionHandler.showStackError("Error deleting document", ex, this.parent);
        }

        // The preview is cleared and the table reloaded after any exit from the loop, since the
        // displayed document may have been removed.
        this.jPanelPdfPreview.clearDisplay();
        this.tableModelDocuments.populateTable(this.well.getWellID(), this.sbdb);
        this.tableModelDocuments.fireTableDataChanged();
    }

    private void jButtonShowDocActionPerformed(java.awt.event.ActionEvent evt) {
        this.openWellDocument();
    }

    private void jButtonDocRefsActionPerformed(java.awt.event.ActionEvent evt) {
        if (this.jTableDocuments.getSelectedRowCount() != 1) {
            JOptionPane.showMessageDialog(this, "Select a single row to edit", "Update well associations", JOptionPane.WARNING_MESSAGE);
            return;
        }
        // get doc to edit
        WellDocument doc = this.tableModelDocuments.getDocumentAt(this.jTableDocuments.getSelectedRow());
        if (doc.getPrimaryWellID() != this.well.getWellID()) {
            JOptionPane.showMessageDialog(this, "Use the " + doc.getPrimaryWellName() + " tab to update this document's associated wells", "Update well associations", JOptionPane.WARNING_MESSAGE);
            return;
        }
        // open dialog to pick the references
        WellDocumentService docService = new WellDocumentService(this.sbdb);
        DialogWellDocRefs dialog;
        try {
            dialog = new DialogWellDocRefs(this.parent, true, doc, docService, this.sbdb.getWellService(), this.sbdb);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
        } catch (SQLException sql) {
            SbugsExceptionHandler.showDialogStackError(sql, this.parent);
            return;
        }
        if (dialog.isOK()) {
            List<Well> refs = dialog.getWells();
            // The picked wells are reduced to a set of IDs, so picking the same well twice stores
            // one reference.
            Set<Integer> wellIDs = refs.stream().map(Well::getWellID).collect(Collectors.toSet());
            try {
                // storeReferences replaces references with the set as given by the dialog and is
                // committed only on success.
                docService.storeReferences(doc.getDocID(), wellIDs);
                this.sbdb.commit();
            } catch (SQLException sql) {
                SbugsExceptionHandler.showStackError("Error storing references", sql, this.parent);
            }
        }
    }

    private void jTabbedPaneSampleDataFocusGained(java.awt.event.FocusEvent evt) {
        // The documents list is reloaded whenever the tab pane gets focus, so documents attached
        // from other tabs show here.
        this.tableModelDocuments.populateTable(this.well.getWellID(), this.sbdb);
        this.tableModelDocuments.fireTableDataChanged();
    }

    private void jMenuItemOccEditActionPerformed(java.awt.event.ActionEvent evt) {
        jButtonOccEditActionPerformed(evt);
    }

    private void jMenuItemOccDeleteActionPerformed(java.awt.event.ActionEvent evt) {
        jButtonDeleteOccurencesActionPerformed(evt);
    }

    private void jMenuItemOccImageActionPerformed(java.awt.event.ActionEvent evt) {
        jButtonTaxonImageActionPerformed(evt);
    }

    private void jTableOccurrencesMousePressed(java.awt.event.MouseEvent evt) {
        if (this.parent.showOccPopup) {
            TableEventUtils.setRowSelectionPopup(this.jTableOccurrences, evt, this.jPopupMenuOcc);
        }
    }

    private void jTableOccurrencesMouseReleased(java.awt.event.MouseEvent evt) {
        if (this.parent.showOccPopup) {
            TableEventUtils.setRowSelectionPopup(this.jTableOccurrences, evt, this.jPopupMenuOcc);
        }
    }

    private void jMenuItemOccBiostratCommentActionPerformed(java.awt.event.ActionEvent evt) {
        jButtonOccCommentActionPerformed(evt);
    }

    private void jTableSamplesMousePressed(java.awt.event.MouseEvent evt) {
        TableEventUtils.setRowSelectionPopup(this.jTableSamples, evt, this.jPopupMenuSamples);
    }

    private void jTableSamplesMouseReleased(java.awt.event.MouseEvent evt) {
        TableEventUtils.setRowSelectionPopup(this.jTableSamples, evt, this.jPopupMenuSamples);
    }

    private void jMenuItemSamplesEditActionPerformed(java.awt.event.ActionEvent evt) {
        jButtonEditSampleActionPerformed(evt);
    }

    private void jMenuItemSamplesDeleteActionPerformed(java.awt.event.ActionEvent evt) {
        jButtonDeleteSamplesActionPerformed(evt);
    }

    private void jTableAnalysesMousePressed(java.awt.event.MouseEvent evt) {
        TableEventUtils.setRowSelectionPopup(this.jTableAnalyses, evt, this.jPopupMenuAnalyses);
    }

    private void jTableAnalysesMouseReleased(java.awt.event.MouseEvent evt) {
        TableEventUtils.setRowSelectionPopup(this.jTableAnalyses, evt, this.jPopupMenuAnalyses);
    }

    private void jMenuItemAnalyEditActionPerformed(java.awt.event.ActionEvent evt) {
        jButtonEditSmpdtlActionPerformed(evt);
    }

    private void jMenuItemDeleteActionPerformed(java.awt.event.ActionEvent evt) {
        jButtonDeleteSmpdtlActionPerformed(evt);
    }

    private void jMenuItemAnalysesActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            Sample sample = this.tableModelSamples.getSamples().get(this.jTableSamples.convertRowIndexToModel(this.jTableSamples.getSelectedRow()));
            if (sample != null) {
                this.selectAnalyses(sample);
            }
        } catch (SQLException sbe) {
            LOGGER.log(Level.WARNING, "Error selecting sample", sbe);
        } catch (SBException ex) {
            LOGGER.log(Level.WARNING, "Error selecting sample", ex);
        }
    }

    private void jMenuItemOccSetCvReActionPerformed(java.awt.event.ActionEvent evt) {
        this.setCvRw();
    }

    private void jMenuItemAnalyEditOccActionPerformed(java.awt.event.ActionEvent evt) {
        Smpdtl smpdtl = this.tableModelAnalyses.getSmpdtls().get(this.jTableAnalyses.convertRowIndexToModel(this.jTableAnalyses.getSelectedRow()));
        if (smpdtl == null) {
            return;
        }
        if (this.tableModelAnalyses.getCurrentTaxon() != null) {
            //if we don't have current occurrences
            if (this.tableModelOcc.smpdtl == null) {
                // If no analysis is loaded in the occurrence model, it is loaded first so editing
                // has an occurrence context.
                this.showOccurrences();
            }
            //while our table model might not have the occurrence (i.e. different smpdtl) we only want to edit it if it shows in the analysis table
            List<TaxonOcc> list = this.tableModelAnalyses.getOccurrencesForTaxon(this.tableModelAnalyses.getCurrentTaxon(), smpdtl);
            // An edit needs exactly one occurrence; with duplicates of the taxon in the analysis
            // it would be unclear which to change.
            if (list.size() > 1) {
                JOptionPane.showMessageDialog(this, "There is more than one occurrence of this taxon in this sample.", "Samples", JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            if (!list.isEmpty()) {      //edit
                try {
                    this.editOccurrence(list.get(0));
                    this.tableModelAnalyses.fireTableDataChanged();
                } catch (SQLException | SBException sql) {
                    // A failed edit rolls back the open transaction so partial changes are not
                    // committed later.
                    this.sbdb.doRollback();
                    FrameRensaza.showStackError("SQL Error", sql, this.sbdb);
                }

            } else {
                JOptionPane.showMessageDialog(this, "No occurrence to edit for selected taxon.", "Samples", JOptionPane.INFORMATION_MESSAGE);
            }
        } else {
            JOptionPane.showMessageDialog(this, "No taxon selected in picklist.", "Samples", JOptionPane.INFORMATION_MESSAGE);
        }

    }

    private void jMenuItemAnalyEventActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            Smpdtl smpdtl = this.tableModelAnalyses.getSmpdtls().get(this.jTableAnalyses.convertRowIndexToModel(this.jTableAnalyses.getSelectedRow()));
            if (smpdtl == null) {
                return;
            }
            if (this.tableModelAnalyses.getCurrentTaxon() == null) {
                JOptionPane.showMessageDialog(this, "No taxon selected in picklist.", "Samples", JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            // let the user pick an event for the current taxon
            Taxon taxon = this.tableModelAnalyses.getCurrentTaxon();
            SBEvent event = new EventSelectionController(this.sbdb, this.parent, null)
                    .setSynSchId(this.parent.getSynSchID())
                    .selectEvent(taxon);
            // A null event means the user cancelled selection; declining to re-pick also aborts
            // before the dialog opens.
            if (event == null || !this.checkEventPicked(event)) {
                return;
            }
            Sample sample = smpdtl.getSample();
            DialogWellEvent dialog = new DialogWellEvent(this.parent, true, this.sbdb, this.well, this.getInterp(), this.well.getWellUnits(), null, sample, event, null);
            dialog.setLocationRelativeTo(this.parent);
            dialog.setSmpdtl(smpdtl.getDiscID(), smpdtl.getAnalystAbr());
            dialog.setVisible(true);
        } catch (SQLException | SBException | RuntimeException e) {
            SbugsExceptionHandler.showStackError(e, this.parent);
        }
    }

    private void jButtonAnalysesImagesActionPerformed(java.awt.event.ActionEvent evt) {
        // Returns the selected analyses, or all of them when none are selected; empty means there
        // is nothing to show.
        List<Smpdtl> smpdtls = this.getSelectedSmpdtlsOrAll();
        if (smpdtls.isEmpty()) {
            return;
        }
        // images for multiple analyses
        // display the gallery
        DialogTaxonImages dialog = DialogTaxonImages.imageGalleryDialogForAnalyses(this.parent, smpdtls, this.sbdb);
        dialog.setLocationRelativeTo(this.parent);
        // enable analysis selection
        dialog.enableAnalysisSelection();
        // The dialog is modal, so this call waits until it closes and the selection can be read
        // afterwards.
        dialog.setVisible(true); //block..
        if (dialog.getSelectedAnalysis() != null) {
            DialogTaxonImages.SelectedAnalysis selectedAnalysis = dialog.getSelectedAnalysis();
            //set selected analysis to that shown by the image
            this.setSelectedAnalysis(null, selectedAnalysis.smpdtl());
            this.showOccurrences();
        }
    }

    private void jButtonWriteDocActionPerformed(java.awt.event.ActionEvent evt) {
        if (this.jTableDocuments.getSelectedRowCount() != 1) {
            JOptionPane.showMessageDialog(this, "Select a single document from the table", "Document Viewer", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        int row = this.jTableDocuments.getSelectedRow();
        WellDocument doc = this.tableModelDocuments.getDocumentAt(row);
        try {
            File tempfile = doc.getTempPDF(new WellDocumentService(this.sbdb));
            if (tempfile == null) {
                return;
            }
            String filepath = doc.getPath();
            String fileName = null;
            String fileType = "";
            if (!StringUtils.isEmpty(filepath)) {
                // Only the text after the first separator is taken, so a path with several
                // separators keeps its inner directories in the suggested name.
                if (filepath.contains(File.separator)) {
                    fileName = filepath.substring(filepath.indexOf(File.separator) + 1);
                } else {
                    fileName = filepath;
                }
                // Without a dot, lastIndexOf gives -1 and the whole name becomes the extension
                // filter, e.g. "report" gives "report".
                fileType = fileName.substring(fileName.lastIndexOf(".") + 1);
            }

            File file = FileChooserUtils.chooseFileToWrite(this.sbdb, this.parent, "DOCFILE", new String[]{fileType}, new String[]{"Image or document files"}, fileName);
            if (file == null) {
                return;
            }
            FileUtils.copyFile(tempfile, file);
            JOptionPane.showMessageDialog(this, "File written: " + file.getPath(), "Samples", JOptionPane.INFORMATION_MESSAGE);

        } catch (SQLException | IOException ex) {
            SbugsExceptionHandler.showStackError("Error reading document content", ex, this.parent);
        }

    }

    //=====================================================================
    // the following deal with interpretation/event
    //=====================================================================
    /** if there are existing picks, get user permission to pick
     *
     * @param event the event to pick
     * @return false if the user declined to continue
     */
    private boolean checkEventPicked(SBEvent event) {
        String msg = this.getInterp().checkEventPicked(event);
        // A null message means there are no existing picks, so the pick goes ahead without asking;
        // only an explicit Yes continues when there are.
        if (msg != null && JOptionPane.showConfirmDialog(this.parent, msg + "\nContinue?\n", "Pick Event", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
            return false;
        }
        return true;
    }

    private void insertPicklistTaxon(boolean isQuestionable) {
        // Only the first picklist is used; the taxon is added to the sample through it when
        // present.
        JPanelPicklist picklist = this.parent.getPicklists().get(0);
        if (picklist != null) {
            picklist.addToSample(true, isQuestionable);
        }
    }

    private class UndoAction extends AbstractAction {

        //true for undo, false for redo
        private boolean undo;

        UndoAction(boolean undo) {
            this.undo = undo;
        }

        @Override
		public void actionPerformed(ActionEvent e) {
            // One shortcut serves two tabs: the chart panel keeps its own undo history, the
            // occurrence tab uses undoManagerOccs, and other tabs ignore the keystroke.
            if (JPanelWell.this.jTabbedPaneSampleData.getSelectedComponent() == JPanelWell.this.jPanelCharts) {
                new UndoRedoAction(this.undo, JPanelWell.this.jPanelCharts).actionPerformed(e);
            } else if (JPanelWell.this.jTabbedPaneSampleData.getSelectedComponent() == JPanelWell.this.jPanelOccurences) {
                new UndoOccsAction(this.undo).actionPerformed(e);
            }
        }
    }

    private class UndoOccsAction extends AbstractAction {

        private boolean undo;

        public UndoOccsAction(boolean undo) {
            this.undo = undo;
        }

        @Override
		public void actionPerformed(ActionEvent e) {
            if (undo) {
                JPanelWell.this.undoRedoOccs(true);
            } else {
                JPanelWell.this.undoRedoOccs(false);
            }
        }
    }

    private void undoRedoOccs(boolean undo) {
        // Any in-progress cell edit is stopped first so its pending value is committed before the
        // undo history is applied.
        this.stopCellEditor();
        // Beeps when the requested direction has nothing to do, so undo()/redo() never get called
        // in a state where UndoManager would throw CannotUndoException or CannotRedoException.
        if (!(undo && this.undoManagerOccs.canUndo() || !undo && this.undoManagerOccs.canRedo())) {
            this.getToolkit().beep();
            return;
        }
        //do it
        if (undo) {
            this.undoManagerOccs.undo();
        } else {
            this.undoManagerOccs.redo();
        }
        this.tableModelOcc.fireTableDataChanged();
        //signal observers of the analysis
        this.tableModelOcc.smpdtl.notifyObservers();
        setUndoTooltips();
    }

    //sets tooltips displaying the current operation and ctrl/command + z keys
    private void setUndoTooltips() {
        String modifier = "Ctrl";
        if (FrameRensaza.isMacPlatform()) {
            // Mac tooltips show the Command key symbol instead of "Ctrl".
            char appleCmd = '\u2318';  //command key symbol
            modifier = "" + appleCmd;
        }
        jButtonOccUndo.setToolTipText(
                undoManagerOccs.getUndoPresentationName() + " (" + modifier + " + Z)");
        jButtonOccRedo.setToolTipText(
                undoManagerOccs.getRedoPresentationName() + " (" + modifier + " + Shift + Z)");
    }

    private void exportSmpdtlXML(File file, List<Smpdtl> dtls) throws SQLException, SBException {
        //prepare to export analyses by creating a workspace and adding the well
        SBdb ws = new SBdb(this.sbdb);
        WsWell wsWell = ws.addWellToWorkspace(this.well);
        // A synonym scheme ID above zero means one is selected, and the export would apply it, so
        // the user confirms first; closing the dialog is not NO_OPTION and still continues.
        if (this.parent.getSynSchID() > 0) {
            int opt = JOptionPane.showConfirmDialog(this, "Continue to export data using selected synonym scheme?", this.parent.getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (opt == JOptionPane.NO_OPTION) {
                return;
            }
        }
        wsWell.fillAnalyses(dtls, true, this.parent.getSynSchID());
        // Creator and modifier users are copied into the workspace only when it lacks them and the
        // ID is positive, so the exported file can resolve those references.
        if (ws.getUser(this.well.getHeader().getModifier()) == null && this.well.getHeader().getModifier() > 0) {
            ws.fillUser(this.sbdb, this.well.getHeader().getModifier());
        }
        if (ws.getUser(this.well.getHeader().getCreator()) == null && this.well.getHeader().getCreator() > 0) {
            ws.fillUser(this.sbdb, this.well.getHeader().getCreator());
        }
        // data types to write
        Set<Integer> dTypes = new HashSet<Integer>();
        dTypes.add(6);
        dTypes.add(2);
        dTypes.add(4);
        dTypes.add(8);

        try {
            //write out the workspace
            SbugsIO.saveSBGfile(this.sbdb, null, ws, file, this.parent, dTypes, false);
        } catch (SBPermissionException pe) {
            JOptionPane.showMessageDialog(this, pe.getMessage(), "Export Analyses", JOptionPane.WARNING_MESSAGE);
        } catch (IOException e) {
            StackError.showStackError("Error writing file", e);
        }
    }

    //=====================================================================
    // the following provide package visibility for naviagation within FrameSamples
    //=====================================================================
    /**
     * Gets the first selected sample, or null if none is selected.
     */
    Sample getSelectedSample() throws SQLException, SBException {
        Sample sample = null;
        if (this.jTableSamples.getSelectedRowCount() > 0) {
            // getSelectedRows() is in ascending view order, so index 0 is the topmost selected
            // row; convertRowIndexToModel maps it back through any sorting before indexing the
            // sample list.
            sample = this.tableModelSamples.getSamples().get(this.jTableSamples.convertRowIndexToModel(this.jTableSamples.getSelectedRows()[0]));
        }
        return sample;
    }

    Sample getSelectedTopSample() throws SQLException, SBException {
        Sample sample = null;
        if (jTableSamples.getSelectedRowCount() > 0) {
            sample = tableModelSamples.getSamples().get(jTableSamples.convertRowIndexToModel(jTableSamples.getSelectedRows()[0]));
        }
        return sample;
    }

    Sample getSelectedBaseSample() throws SQLException, SBException {
        Sample sample = null;
        if (jTableSamples.getSelectedRowCount() > 0) {
            // The last entry of getSelectedRows() is the bottommost selected view row, so a
            // top/base pair brackets the whole selection even when it is not contiguous.
            sample = tableModelSamples.getSamples().get(jTableSamples.convertRowIndexToModel(jTableSamples.getSelectedRows()[jTableSamples.getSelectedRowCount() - 1]));
        }
        return sample;
    }

    void clearSampleSelection() {
        this.jTableSamples.clearSelection();
    }

    void setSamplesInterp(WellInterp wellInterp) throws SQLException, SBException {
        this.tableModelSamples.setInterp(this.well, wellInterp, this.sbdb);
        this.jTableSamples.setToolTipText(null);
        this.jTextAreaComment.setToolTipText("Biostratigraphic Comments - " + wellInterp.getHeader().toString());
    }

    void setVersion(WellInterp wellInterp, Object caller) throws SQLException, SBException {
        //could be deleted version
        try {
            // A version that no longer exists on the well throws here, and the method quietly
            // returns so panels are not pointed at a deleted interpretation.
            this.well.getInterp(wellInterp.getInterpId());
        } catch (SBException sbe) {
            return;
        }
        //refill the samples table
        this.setSamplesInterp(wellInterp);
        //notify charts unless the change came from the charts' own version listener
        if (this.jPanelCharts != null && !(caller instanceof JPanelCharts.JPanelChartsVersionItemListener)) {
            this.jPanelCharts.setInterp(wellInterp);
        }
        //sync the interpretations panel unless it was the caller
        if (this.jPanelInterpretations != null && caller != jPanelInterpretations) {
            this.jPanelInterpretations.setVersion(wellInterp.getHeader(), true);
        }
        //notify parent frame
        this.parent.setSchemeChartVersion(well, wellInterp.getHeader().getInterpID());

        // set interpretation display name in parent (if not being initialized)
        if (!inStartup) {
            this.parent.setTabVersion(this, wellInterp.getHeader());
        }
    }

    void fillChartInterpCombo(WellInterp wellInterp) {
        if (this.jPanelCharts != null) {
            this.jPanelCharts.fillInterpCombo(this.well, wellInterp);
        }
    }

    void setVersion(InterpHdr header) throws SQLException, SBException {
        this.jPanelInterpretations.setVersion(header, false);
    }

    void addZone(int igdType, IGDUnitBase unit, IGDScheme scheme) {
        this.jPanelInterpretations.addZone(igdType, unit, scheme);
    }

    void addEvent(SBEvent event, EventType evType) {
        this.jPanelInterpretations.addEvent(event, evType);
    }

    void addSQPick(Surface surface) {
        this.jPanelInterpretations.addSQPick(surface);
    }

    void setSelectedSample(Sample sample) throws SQLException, SBException {
        int index;
        index = this.tableModelSamples.getSamples().indexOf(sample);
        if (index >= 0) {
            // indexOf gives a model index, but selection and scrolling work in view coordinates,
            // so it must be converted when the table is sorted; a sample not in the model gives -1
            // and nothing is selected.
            index = this.jTableSamples.convertRowIndexToView(index);
            this.jTableSamples.setRowSelectionInterval(index, index);
            this.jTableSamples.scrollRectToVisible(
                    this.jTableSamples.getCellRect(index, 0, true));
        }
    }

}
