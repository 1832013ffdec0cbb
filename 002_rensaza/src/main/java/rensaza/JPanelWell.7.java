package rensaza;

import com.stratadata.model3.Discipline;
import com.stratadata.model3.image.ImageSet;
import com.stratadata.model3.image.TaxonImageSet;
import com.stratadata.model3.well.sample.SampleStringFactory;
import com.stratadata.util.io.FileChooserUtils;
import com.stratadata.util.ui.HelpUtils;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.filechooser.FileNameExtensionFilter;

import rensaza.image.DialogImageSet;
import rensaza.samplesandinterps.DialogWellDoc;
import rensaza.samplesandinterps.JPanelPdfPreview;
import rensaza.uiutil.FileOverwriteCheck;
import rensaza.userconnect.SbugsExceptionHandler;
import rensaza.util.DontAskMeAgainFactory;
import model3.Lastval;
import model3.TaxonOcc;
import model3.WellDocument;
import model3.WellDocumentService;
import model3.WellInterp;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

import util.SB;
import util.SBException;

public class JPanelWell extends javax.swing.JPanel implements java.util.Observer {

    final FrameSamples parent;
    final model3.Well well;
    private final model3.SBdb sbdb;
    private Discipline discID; // this is the filtered discipline
    char units;
    private String analystString = null;
    private int analyNo = 0;
    private final TableModelSamples tableModelSamples = new TableModelSamples(false);
    final TableModelOccurrences tableModelOcc = new TableModelOccurrences();
    final TableModelAnalyses tableModelAnalyses = new TableModelAnalyses();
    final TableModelDocuments tableModelDocuments = new TableModelDocuments();

    // count insertions from previous analyses
    private int insertPrevLookback = 0;
    private static String insertPrevButtonLabel;
    private final ResourceBundle resources = ResourceBundle.getBundle("locale/UiText");
    private JButton jButtonNext;
    private JButton jButtonOccInsertPrev;
    private JButton jButtonPrevious;
    private JButton jButtonSetRwCv;
    private JComboBox jComboBoxAnalysisNumber;
    private JComboBox jComboBoxAnalyst;
    private JComboBox jComboBoxDiscipline;
    private JPanelPdfPreview jPanelPdfPreview;
    private JTable jTableAnalyses;
    private JTable jTableOccurrences;
    private JTable jTableSamples;

    private void jButtonShowAllActionPerformed(java.awt.event.ActionEvent evt) {
        jComboBoxDiscipline.setSelectedIndex(0);
        jComboBoxAnalyst.setSelectedIndex(0);
        jComboBoxAnalysisNumber.setSelectedIndex(0);
    }

    /**
     * Seek selection from analyses table or use all if no selections present
     *
     * @return the chosen analyses in table order
     */
    private List<model3.Smpdtl> getSelectedSmpdtlsOrAll() {
        List<model3.Smpdtl> selection = new LinkedList<>();
        if (jTableAnalyses.getSelectedRowCount() > 0) {
            int opt = JOptionPane.showConfirmDialog(this, "Restrict to the selected " + jTableAnalyses.getSelectedRowCount() + " analyses only?", parent.getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (opt == JOptionPane.YES_OPTION) {
                int[] selected = jTableAnalyses.getSelectedRows();
                for (int i = 0; i < selected.length; i++) {
                    selection.add(
                            tableModelAnalyses.getSmpdtls().get(
                                    jTableAnalyses.convertRowIndexToModel(selected[i])
                            )
                    );
                }
            }
        }
        // Falls back to every visible row when nothing is selected or the user declined the
        // restriction, so the result is empty only when the table has no rows.
        if (selection.isEmpty()) {
            for (int i = 0; i < jTableAnalyses.getRowCount(); i++) {
                selection.add(
                        tableModelAnalyses.getSmpdtls().get(
                                jTableAnalyses.convertRowIndexToModel(i)
                        )
                );
            }
        }
        return selection;
    }

    /**
     * Export the selected (or all) analyses; if none of them is analysed yet,
     * offer to create a directory structure for importing annotation files
     */
    private void jButtonSaveAsAnalysesActionPerformed(java.awt.event.ActionEvent evt) {

        // Bit 0x4000 of the user's privilege mask blocks export; any user with it set is stopped
        // before any dialog or file access.
        if ((sbdb.getUser().getPriv() & 0x4000) > 0) {
            JOptionPane.showMessageDialog(this, "You are not allowed to export data.\n(See config | Personnel for privilege options)", parent.getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }

        try {

            List<model3.Smpdtl> selection = getSelectedSmpdtlsOrAll();

            if (selection.isEmpty()) {
                JOptionPane.showMessageDialog(this, "No analyses to export", parent.getTitle(), JOptionPane.WARNING_MESSAGE);
                return;
            }

            // True only when no chosen analysis is analysed yet; a single analysed one sends the
            // whole selection down the normal file export path.
            boolean allPrepared = selection.stream()
                    .noneMatch(smpdtl -> smpdtl.isAnalysed());
            if (allPrepared) {
                String[] options = new String[3];
                options[0] = resources.getString("button.yes");
                options[1] = resources.getString("button.no");
                options[2] = resources.getString("button.help");
                String message
                        = "Export prepared analyses to directory structure for importing annotation files?";
                int opt = JOptionPane.showOptionDialog(this, message, "Export Analyses",
                        JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
                // The third option is labelled Help, and JOptionPane reports it as CANCEL_OPTION,
                // so it opens the help page instead of cancelling.
                if (opt == JOptionPane.CANCEL_OPTION) {
                    HelpUtils.openHelp("organiser_import_annotations.html");
                    return;
                }
                if (opt == JOptionPane.YES_OPTION) {
                    JFileChooser fc = new JFileChooser();
                    fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                    int result = fc.showSaveDialog(parent);
                    if (result == JFileChooser.APPROVE_OPTION) {
                        File wellDir;
                        String parentDir = fc.getSelectedFile().getPath();
                        // If the chosen directory already ends with the well code it is used as
                        // the well directory, so the code is not nested twice. The check is a
                        // plain suffix match on the path string.
                        if (parentDir.endsWith(well.getWellCode())) {
                        wellDir = fc.getSelectedFile();
                        }
                        else {
                          wellDir = new File(parentDir + File.separator + well.getWellCode());
                        }                        
                        for (model3.Smpdtl dtl : selection) {
                            // Directory name is the sample string, depth unit abbreviation, sample
                            // type, discipline character, analyst and analysis number joined by
                            // underscores. Each directory is one analysis ready for annotation
                            // import.
                            String dirName = StringUtils.joinWith("_",
                                    SampleStringFactory.toString(dtl.getSample(), well.getHeader().getDepthUnits(), false, false, false, false, null, null),
                                    well.getHeader().getDepthUnits().getAbr(), dtl.getSample().getType(), dtl.getHeader().getDiscipline().getChar(), dtl.getHeader().getAnalyst(), dtl.getHeader().getAnalyNumber());
                            File dtlDir = new File(wellDir, dirName);
                            // mkdirs creates the well directory and any missing parents too; its
                            // result is not checked, so existing directories are accepted
                            // silently.
                            dtlDir.mkdirs();
                        }
                        JOptionPane.showMessageDialog(this, "Directories created. Use Organiser to import.");
                    }
                    // Answering No falls through to the normal export below; Yes always returns
                    // here even if the directory chooser was cancelled.
                    return;
                }

            }

            // Distinct disciplines in first seen order; each adds "_" plus its lowercase
            // abbreviation to the suggested file name.
            List<Discipline> discs = new LinkedList<>();
            for (model3.Smpdtl smpdtl : selection) {
                if (!discs.contains(smpdtl.getDiscipline())) {
                    discs.add(smpdtl.getDiscipline());
                }
            }

            String lastFile = model3.Lastval.tryGetString(sbdb, well.getWellID(), "SMPDTL");

            String suffix = "";

            for (Discipline disc : discs) {
                suffix += "_" + disc.getAbr(false).toLowerCase();
            }

            File file = FileChooserUtils.saveAsDialogWithFilters(
                    this,
                    lastFile,
                    SB.makeFileName(well.getWellCode() + suffix),
                    new FileNameExtensionFilter[]{
                        FileChooserUtils.SBG_FILTER,
                        FileChooserUtils.EXCEL_FILTER,
                        FileChooserUtils.CSV_FILTER,
                        FileChooserUtils.LEGACY_EXCEL_FILTER
                    });
            if (file == null) {
                return;
            }
            // Takes the text after the last dot; a name with no dot yields the whole name, which
            // then goes to the CSV or Excel dialog.
            String extension = file.getName().substring(file.getName().lastIndexOf(".") + 1);

            if (extension.equalsIgnoreCase("sbg")) {
                // The last used path is stored only after the overwrite check passes, so a
                // cancelled overwrite keeps the previous value.
                if (FileOverwriteCheck.checkForFileOverwrite(file, parent)) {
                    model3.Lastval.tryPutString(sbdb, well.getWellID(), "SMPDTL", file.getPath());
                    exportSmpdtlXML(file, selection);

                }
            } else {

                DialogCSVExport dialog = new DialogCSVExport(
                        parent, true, sbdb, selection, well, units, discID, sbdb.getUserID(analystString),
                        analyNo, file.getPath());
                dialog.setLocationRelativeTo(this);
                dialog.setVisible(true);
            }
        } catch (java.sql.SQLException | util.SBException e) {
            util.exception.StackError.showStackError("Error writing file", e);
            // Rolls back the shared connection after a database or application error during
            // export.
            sbdb.doRollback();
        } finally {
            this.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.DEFAULT_CURSOR));
        }
    }

    /**
     * Export the selected samples, or all samples in the table
     */
    private void jButtonSaveSamplesActionPerformed(java.awt.event.ActionEvent evt) {
        // Same export privilege check as for analyses: bit 0x4000 set means export is refused.
        if ((sbdb.getUser().getPriv() & 0x4000) > 0) {
            JOptionPane.showMessageDialog(this, "You are not allowed to export data.\n(See config | Personnel for privilege options)", parent.getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }

        List<model3.Sample> selection = null;
        try {

            if (jTableSamples.getSelectedRowCount() > 0) {
                int opt = JOptionPane.showConfirmDialog(this, "Restrict output to the selected " + jTableSamples.getSelectedRowCount() + " samples only?", parent.getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                if (opt == JOptionPane.YES_OPTION) {
                    selection = new LinkedList<>();
                    int[] selected = jTableSamples.getSelectedRows();
                    for (int i = 0; i < selected.length; i++) {
                        selection.add(tableModelSamples.getSamples().get(jTableSamples.convertRowIndexToModel(selected[i])));
                    }
                }
            }

            // Null, not empty, marks that no restriction was chosen, so all visible rows are used
            // in view order.
            if (selection == null) {
                selection = new LinkedList<>();
                for (int i = 0; i < jTableSamples.getRowCount(); i++) {
                    selection.add(tableModelSamples.getSamples().get(jTableSamples.convertRowIndexToModel(i)));
                }
            }

            if (selection.isEmpty()) {
                JOptionPane.showMessageDialog(this, "No samples to export", parent.getTitle(), JOptionPane.WARNING_MESSAGE);
                return;
            }

            String lastFile = model3.Lastval.tryGetString(sbdb, well.getWellID(), "SMPRPT");

            File file = FileChooserUtils.saveAsDialogWithFilters(
                    this,
                    lastFile,
                    SB.makeFileName(well.getWellCode() + "_samples"),
                    new FileNameExtensionFilter[]{
                        FileChooserUtils.EXCEL_FILTER,
                        FileChooserUtils.CSV_FILTER
                    });

            if (file == null) {
                return;
            }
            DialogSampleReport dialog = new DialogSampleReport(
                    parent, true, well, file.getPath(), sbdb, selection);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
        } catch (java.sql.SQLException | util.SBException | RuntimeException e) {
            SbugsExceptionHandler.showStackError(e, null);
        }
    }

    private void jButtonOccUndoActionPerformed(java.awt.event.ActionEvent evt) {
        undoRedoOccs(true);
    }

    private void jButtonOccRedoActionPerformed(java.awt.event.ActionEvent evt) {
        undoRedoOccs(false);
    }

    private void jButtonOccInsertPrevActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            if (!well.canWrite(sbdb, null)) {
                return;
            }
        } catch (java.sql.SQLException sql) {
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
            return;
        }

        int selectedRow = jTableAnalyses.getSelectedRow();
        if (selectedRow < 0) {
            JOptionPane.showMessageDialog(this, "No analysis", "Copy", JOptionPane.WARNING_MESSAGE);
            return;
        }
        model3.Smpdtl smpdtl = tableModelAnalyses.getSmpdtls().get(jTableAnalyses.convertRowIndexToModel(selectedRow));
        model3.Smpdtl prevDtl = null;
        int lookback = this.insertPrevLookback;
        // Lookback counts how many qualifying earlier analyses to skip: 0 takes the nearest one
        // above, 1 the one before that, and so on. Each press raises it by one, so repeated
        // presses step further back.
        while (prevDtl == null && selectedRow > 0) {
            selectedRow--;
            model3.Smpdtl candidate = tableModelAnalyses.getSmpdtls().get(jTableAnalyses.convertRowIndexToModel(selectedRow));
            // Only rows above the selected one in view order are candidates, and only those of the
            // same discipline that are analysed and not barren count toward the lookback.
            // Disciplines are compared by reference, not equals.
            if (candidate.getHeader().getDiscipline() == smpdtl.getHeader().getDiscipline() && candidate.isAnalysed() && !candidate.getBarren()) {
                if (lookback == 0) {
                    prevDtl = candidate;
                }
                // Decremented on every qualifying candidate, so once prevDtl is found the loop
                // stops before lookback goes negative.
                lookback--;
            }
        }
        // Reached when fewer qualifying analyses exist above the selection than the lookback asks
        // for, e.g. lookback 2 with only two matches above.
        if (prevDtl == null) {
            JOptionPane.showMessageDialog(this, "No previous analysis in " + smpdtl.getHeader().getDiscipline().getAbr(true), "copy", JOptionPane.WARNING_MESSAGE);
            return;
        }

        java.util.List<model3.Taxon> list = new java.util.ArrayList<>();
        for (model3.TaxonOcc occ : prevDtl.getOccurUnsorted()) {
            list.add(occ.getTaxon());
        }

        doSampleCopy(prevDtl, smpdtl, 3, false, false, list);

        // The counter is never reset in this method, so the next press copies from one analysis
        // further back, and the button label shows the depth, e.g. "(-2)".
        insertPrevLookback++;
        jButtonOccInsertPrev.setText(insertPrevButtonLabel + " (-" + insertPrevLookback + ")");
    }

    private void jButtonEditSelectionActionPerformed(java.awt.event.ActionEvent evt) {
        List<model3.Sample> samples = new LinkedList<>();
        int[] selection = jTableSamples.getSelectedRows();
        try {

            for (int index = 0; index < selection.length; index++) {
                samples.add(tableModelSamples.getSamples().get(jTableSamples.convertRowIndexToModel(selection[index])));
            }

            if (samples.isEmpty()) {
                JOptionPane.showMessageDialog(parent, "No sample(s) selected", "Sample Edit", JOptionPane.INFORMATION_MESSAGE);
                return;
            }

            DialogEditSamples dialog = new DialogEditSamples(parent, true, sbdb, this.well, this.units, samples);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
        } catch (java.sql.SQLException | SBException sqle) {
            FrameRensaza.showStackError(sqle.getMessage(), sqle, sbdb);
            sqle.printStackTrace();
        }
    }

    private void jButtonSetRwCvActionPerformed(java.awt.event.ActionEvent evt) {
        setCvRw();
    }                                           

    private void setCvRw(){
            if (this.jTableOccurrences.getSelectedRowCount() < 1) {
            JOptionPane.showMessageDialog(parent, "Select one or more rows from the table.", parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // make sure all rows are saved
        int[] selectedRows = this.jTableOccurrences.getSelectedRows();
        for (int selectedRow : selectedRows) {
            // Every selected occurrence must be saved first; a single unsaved row aborts with only
            // a beep.
            if (!tableModelOcc.getSaved(jTableOccurrences.convertRowIndexToModel(selectedRow))) {
                this.getToolkit().beep();
                return;
            }
        }

        java.util.List<TaxonOcc> list = new java.util.LinkedList<>();
        for (int selectedRow : selectedRows) {
            TaxonOcc fss = tableModelOcc.smpdtl.getOccur(jTableOccurrences.convertRowIndexToModel(selectedRow));
            if (fss != null) {
                list.add(fss);
            }
        }
        DialogSetRwCv dialog = new DialogSetRwCv(
                parent, true, sbdb, list, this.well, tableModelOcc.smpdtl);
        dialog.setLocationRelativeTo(this.jButtonSetRwCv);
        dialog.setVisible(true);
        // Observers are notified only when the dialog was confirmed, the analysis first and then
        // the well with the analysis as argument.
        if (dialog.isOK) {
            tableModelOcc.smpdtl.notifyObservers();
            well.setDataChanged();
            well.notifyObservers(tableModelOcc.smpdtl);
        }
        
    }

    private void jButtonNextKeyPressed(java.awt.event.KeyEvent evt) {
        // Insert (155) or I inserts the picklist taxon
        if (evt.getKeyCode() == 155 || evt.getKeyCode() == 73) {
            insertPicklistTaxon(false);
        } else // # (520) or Q inserts it as questionable
        {
            if (evt.getKeyCode() == 520 || evt.getKeyCode() == 81) {
                insertPicklistTaxon(true);
            } else if (evt.getKeyCode() == KeyEvent.VK_LEFT) {// go to previous button on left arrow
            jButtonPrevious.requestFocusInWindow();                               
            } else if (evt.getKeyCode() == KeyEvent.VK_UP) {
                jButtonPreviousActionPerformed(null);                               
            }else if (evt.getKeyCode() == KeyEvent.VK_DOWN) {
                jButtonNextActionPerformed(null);                               
            }
            else if (evt.getKeyCode() == KeyEvent.VK_DELETE) { // Delete existing occurences
                jButtonDeleteOccurencesActionPerformed(null);                               
            }
        }

    }

    private void jButtonPreviousKeyPressed(java.awt.event.KeyEvent evt) {
        // Insert (155) or I inserts the picklist taxon
        if (evt.getKeyCode() == 155 || evt.getKeyCode() == 73) {
            insertPicklistTaxon(false);
        } else // # (520) or Q inserts it as questionable
        {
            if (evt.getKeyCode() == 520 || evt.getKeyCode() == 81) {
                insertPicklistTaxon(true);
            } else if (evt.getKeyCode() == KeyEvent.VK_RIGHT ){
                jButtonNext.requestFocusInWindow();
            }
            else if (evt.getKeyCode() == KeyEvent.VK_UP) {
                jButtonPreviousActionPerformed(null);                               
            }else if (evt.getKeyCode() == KeyEvent.VK_DOWN) {
                jButtonNextActionPerformed(null);                               
            }
            else if (evt.getKeyCode() == KeyEvent.VK_DELETE) { // Delete existing occurences
                jButtonDeleteOccurencesActionPerformed(null);                               
            }
        }

    }

    

    private void jButtonTaxonImageActionPerformed(java.awt.event.ActionEvent evt) {
        int selectedRow = jTableOccurrences.getSelectedRow();
        if (selectedRow < 0 || jTableOccurrences.getSelectedRowCount() != 1) {
        JOptionPane.showMessageDialog(parent, "Select one row in the table.", parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        if (!tableModelOcc.getSaved(jTableOccurrences.convertRowIndexToModel(selectedRow))) {
            this.getToolkit().beep();
            return;
        }
        TaxonOcc fss = tableModelOcc.smpdtl.getOccur(jTableOccurrences.convertRowIndexToModel(selectedRow));
        ImageSet imageSet = null;
        // Zero or negative means no image set yet, so the dialog opens with null and can create
        // one.
        if (fss.getImageSetID() > 0) {
            imageSet = new ImageSet(fss.getImageSetID());
        }

        try {
            DialogImageSet dialog = new DialogImageSet(parent, true, sbdb, imageSet, well.canWrite(sbdb, null));
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            if (dialog.isOK()) {
                fss.updateImageSet(well.getWellID(), getSmpdtl().getAnalyID(), getSmpdtl().getSample().getSampID(), dialog.getImageSetID());
                tableModelOcc.clearCachedImage(dialog.getImageSetID());
                // check if image is type
                if (dialog.getImageSetID() > 0 && !sbdb.getTaxonImageService().hasTypeImage(fss.getTaxon().getSpecID())) {
                    int setAsType = DontAskMeAgainFactory.getConfirmOption("TAXONOCCTYPE", parent, 0,
                            "There is no type reference image for this taxon. Use this image?", fss.getTaxon().toString(false),
                            new int[]{1});
                    if (setAsType == 0) {
                        sbdb.getTaxonImageService().setTaxonImageSetType(fss.getTaxon().getSpecID(),
                                new TaxonImageSet(dialog.getImageSetID(), fss.getTaxon().getSpecID(), false), true);
                    }
                }
            }
        } catch (java.sql.SQLException | RuntimeException e) {
            SbugsExceptionHandler.showStackError(e, parent);

        }
    }

    private void jButtonAddDocActionPerformed(java.awt.event.ActionEvent evt) {
        final String PREF_STRING = "WELLDOC";
        File file = FileChooserUtils.chooseReadableFile(this,
                new FileNameExtensionFilter("PDF", "pdf"),
                new File(Lastval.tryGetString(sbdb, PREF_STRING)));

        if (file == null) {
            return;
        }

        long size;

        // check file size >20Mb
        try {
            size = java.nio.file.Files.size(file.toPath());

        } catch (java.io.IOException ioe) {
            SbugsExceptionHandler.showStackError("Error reading file", ioe);
            return;
        }

        // Files above 20,000,000 bytes (decimal, about 19 MiB) need explicit confirmation; the
        // limit is not a hard cap.
        if (size > 20000000) {
            int opt = JOptionPane.showConfirmDialog(
                    parent,
                    "This is a large file (" + FileUtils.byteCountToDisplaySize(size) + "). Large documents may cause performance issues.\nAre you sure you want to continue?",
                    "Import Well Document",
                    JOptionPane.YES_NO_OPTION);
            if (opt != JOptionPane.YES_OPTION) {
                return;
            }
        }

        DialogWellDoc dialog = new DialogWellDoc(parent, true);
        dialog.setDocName(file.getName());

        // New interp selection
        javax.swing.JComboBox jComboBoxVersion = dialog.getInterpCombo();
        jComboBoxVersion.removeAllItems();
        // Index 0 is the "None" string, so any selection that is not a WellInterp leaves interpID
        // null and the document is not linked to an interpretation.
        jComboBoxVersion.addItem("None");
        for (Iterator<model3.WellInterp> interpIt = well.getInterpIterator();
                interpIt.hasNext();) {
            jComboBoxVersion.addItem(interpIt.next());
        }

        jComboBoxVersion.setSelectedIndex(0);

        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);

        if (!dialog.isOK()) {
            return;
        }

        String docName = dialog.getDocName();
        Integer interpID = null;

        Object ver = dialog.getVersion();
        if (ver instanceof WellInterp) {
            WellInterp interp = (WellInterp) ver;
            interpID = interp.getInterpId();
        }
        try {

            java.io.FileInputStream fis = new java.io.FileInputStream(file);
            // available() of 0 on a new stream is taken as an empty file. The stream is not closed
            // on this return or after storing.
            if (fis.available() == 0) {
                JOptionPane.showMessageDialog(this, "File is empty!", "Problem Reading File", JOptionPane.WARNING_MESSAGE);
                return;
            }

            (new WellDocumentService(sbdb))
                    .storeDocument(well.getID(),
                            interpID,
                            docName,
                            file.toString(),
                            fis);
            // Commit only after the document is stored; on failure the error is shown and no
            // commit is made.
            sbdb.commit();

        } catch (java.io.FileNotFoundException ex) {
            JOptionPane.showMessageDialog(parent, "File not found: " + file.toString());
        } catch (java.sql.SQLException ex) {
            SbugsExceptionHandler.showStackError("Failed to write PDF to the database", ex, parent);
        } catch (java.io.IOException ex) {
            SbugsExceptionHandler.showStackError("Error reading file", ex, parent);
        }
        // The documents table is reloaded after every attempt past the dialog, whether it
        // succeeded or failed.
        tableModelDocuments.populateTable(well.getWellID(), sbdb);
        tableModelDocuments.fireTableDataChanged();

    }

    private java.io.File getWellDocumentContentAtRow(int row) {
        WellDocument doc = tableModelDocuments.getDocumentAt(row);
        try {
            return doc.getTempPDF(new WellDocumentService(sbdb));
        } catch (java.sql.SQLException | java.io.IOException ex) {
            SbugsExceptionHandler.showStackError("Error reading document content", ex, parent);
            // Null tells the caller the content could not be read; the error has already been
            // shown.
            return null;
        }
    }

    public void documentPreviewDetach() {

        javax.swing.JFrame frame = jPanelPdfPreview.createDetachedViewer(getWell().getWellName());
        // A null frame means the preview has nothing to detach.
        if (frame == null) {
            JOptionPane.showMessageDialog(this, "No document preview to show",
                    "Document Viewer", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        frame.setVisible(true);
    }

    private void jTableDocumentsMouseClicked(java.awt.event.MouseEvent evt) {
        if (evt.getClickCount() > 1) {
            openWellDocument();
        }
    }

} // end class JPanelWell
