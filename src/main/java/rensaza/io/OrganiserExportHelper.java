/*
 * Exports well interpretation and occurrence data from the organiser to spreadsheet workbooks and
 * JSON files. Each public write method follows the same path: choose a default name and location
 * from stored preferences, show an options or save dialog, confirm any overwrite, hand the wells
 * to a grid or workbook builder, write the result, then store the chosen location and commit the
 * database. The database handle and preference helper are fixed at construction and shared by
 * every export, and all dialogs are parented to the given frame. Failures while building or
 * writing are shown to the user and logged rather than rethrown.
 */
package rensaza.io;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.stratadata.util.io.FileChooserUtils;

import java.awt.Cursor;
import java.awt.Frame;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import rensaza.io.igdxlsworkbook.DialogIGDWorksheetOptions;
import rensaza.io.igdxlsworkbook.SampleFormatter;
import rensaza.io.spdcworkbook.DialogSPDCSummaryWorkbook;
import rensaza.io.welldata.DialogOccurrenceFlatFileOptions;
import rensaza.io.welldata.GridBuilderMultiWellOccurrenceFlatFile;
import rensaza.io.welldata.GridBuilderWellInterpSummary;
import rensaza.userconnect.SbugsSession;
import rensaza.util.UserPrefsHelper;

import model3.IGDScheme;
import model3.Lastval;
import model3.SBdb;
import model3.Well;
import model3.WellInterp;

import util.SB;
import util.SBException;
import util.exception.StackError;
import util.gridwriter.GridBook;
import util.gridwriter.GridSheet;
import util.gridwriter.GridWriter;
import util.gridwriter.XLSExportOptions;
import util.gridwriter.XLSGridWriter;

/**
 * Holds no per-export state beyond its final fields, so one instance can run any number of exports
 * one after another.
 */
public class OrganiserExportHelper {

    private Logger log = Logger.getLogger(OrganiserExportHelper.class.getName());
    /**
     * Taken from the current session when the helper is built; it supplies the author name for
     * every workbook and receives the commit that ends each successful export.
     */
    private final SBdb db = SbugsSession.getDb();
    private final Frame parent;
    /**
     * Built on the same database that each method commits, and every method stores its last-used
     * location through it just before calling db.commit().
     */
    private final UserPrefsHelper prefs;

    public OrganiserExportHelper(Frame dialogParent) {
        this.parent = dialogParent;
        this.prefs = new UserPrefsHelper(this.db);
    }

    /**
     * Shows the IGD worksheet options dialog, then builds and writes one workbook for all given
     * wells, warning instead of writing when the builder finds no matching interpretation data.
     */
    public void writeIGDXLSWorkbook(List<Well> wells, int interpId) {

        // The default name is the generic workbook name unless exactly one well is selected, in
        // which case it comes from that well's code, e.g. a single well with code W gives
        // SB.makeFileName(W) + ".xlsx".
        File lastFileFile = prefs.getLastIGDXLSWorkbookFile();
        String fileName = "IGDWorkbook.xlsx";
        if (wells.size() == 1) {
            fileName = SB.makeFileName(wells.get(0).getWellCode()) + ".xlsx";
        }

        DialogIGDWorksheetOptions optionsDialog = new DialogIGDWorksheetOptions(this.parent, true);
        // Without a remembered file the dialog keeps its own defaults; otherwise the proposed
        // output is placed in the folder that held the last written workbook.
        if (lastFileFile != null) {
            optionsDialog.setDefaultDirectory(getFilePath(lastFileFile));
            optionsDialog.setOutputFile(new File(getFilePath(lastFileFile.getParentFile()) + File.separator + fileName));
        }
        optionsDialog.pack();
        optionsDialog.setLocationRelativeTo(parent);
        optionsDialog.setVisible(true);
        // Cancelling the options dialog ends the export before any file or preference is touched.
        if (!optionsDialog.isOK()) {
            optionsDialog = null;
            return;
        }

        File file = optionsDialog.getOutputFile();
        if (file != null) {
            // Any answer other than Yes, including closing the prompt, abandons the export and
            // leaves the existing file untouched.
            if (file.exists()) {
                if (JOptionPane.showConfirmDialog(parent, "Overwrite file?", "Confirm File Overwrite", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
                    return;
                }
            }

            XLSGridWriter gw = new XLSGridWriter();
            // The formatter carries the dialog's sample labelling choices and the separate core
            // and cutting depth corrections into the builder.
            SampleFormatter sf = new SampleFormatter(
                    optionsDialog.getIncludeSampleType(),
                    optionsDialog.getIncludeUnitChar(),
                    optionsDialog.getCoreSampleCorrection(),
                    optionsDialog.getCuttingSampleCorrection());

            IGDXLSWorkbookBuilder wbBuilder = new IGDXLSWorkbookBuilder(sf);
            wbBuilder.setSeparateChronostrat(optionsDialog.getChronoSeparated());
            wbBuilder.setSeparateBiozone(optionsDialog.getBioSeparated());
            wbBuilder.setSeparateLithostrat(optionsDialog.getLithoSeparated());
            gw.getOptions().setAuthorName(this.db.getUser().getName());
            try {
                GridBook book = wbBuilder.buildWorkbookData(wells, interpId);
                // An empty book means nothing matched the selected interpretation, so no file is
                // written and the remembered location is not updated.
                if (book.isEmpty()) {
                    JOptionPane.showMessageDialog(this.parent,
                            "No matching interpretation data were found on the selected wells. \nNo output was written.",
                            "Export aborted", JOptionPane.WARNING_MESSAGE);
                } else {
                    gw.write(file, book, false);
                    JOptionPane.showMessageDialog(this.parent, "File written", "Export complete", JOptionPane.INFORMATION_MESSAGE);
                    // The location is remembered and committed only after the write has succeeded.
                    prefs.setLastIGDXLSWorkbookFile(file);
                    this.db.commit();
                }

            } catch (Exception ex) {
                StackError.showStackError("Error writing file: " + ex.getMessage(), ex);
                log.log(Level.SEVERE, "Error exporting xls workbook file", ex);
                ex.printStackTrace();
            }
        }
    }

    // BHP summary sheet
    public void writeBHPSummaryWorkbook(List<Well> wells, int interpId, Set<Integer> dataTypes) {

        File lastFileFile = prefs.getLastInterpSummaryFile();
        String fileName = "";
        if (wells.size() == 1) {
            fileName = SB.makeFileName(wells.get(0).getWellCode());
        }
        File file = FileChooserUtils.saveAsGridDataDialog(this.parent, getFilePath(lastFileFile), fileName);
        if (file != null) {
            if (file.exists()) {
                if (JOptionPane.showConfirmDialog(parent, "Overwrite file?", "Confirm File Overwrite", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
                    return;
                }
            }
            GridWriter gw = new GridWriter();
            gw.getXLSOptions().setSheetName("StrataBugs Picks");
            gw.getXLSOptions().setAuthorName(this.db.getUser().getName());
            gw.getXLSOptions().setAutoSizeColumns(true);
            // Buffered output is turned on only for names ending in ".xlsx", so "w.xlsx" is
            // buffered while "w.xls" is written without it.
            if (file.getName().endsWith(".xlsx")) {
                gw.getXLSOptions().setEnableBufferedOutput(true);
            }
            // Core sample corrections are applied and cutting corrections are not; including the
            // well code and version name columns is what sets this grid apart from the Adura
            // export.
            GridBuilderWellInterpSummary gb = new GridBuilderWellInterpSummary(this.db);
            gb.setUseCoreSampleCorrections(true);
            gb.setUseCuttingSampleCorrections(false);
            gb.setIncludeWellCode(true);
            gb.setIncludeVersionName(true);
            gb.setDuplicateSingleDepths(false);
            gb.setIncludeUncorrectedDepths(false);

            try {

                Object[][] grid = null;
                // The grid comes from the BHP-specific builder method for the chosen
                // interpretation and data types.
                grid = gb.buildGridBHP(wells, interpId, dataTypes);
                if (grid != null) {
                    gw.write(file, grid);
                }

                JOptionPane.showMessageDialog(this.parent, "File written: " + file.getPath(), "Export complete", JOptionPane.INFORMATION_MESSAGE);
                this.prefs.setLastInterpSummaryFile(file);
                this.db.commit();
            } catch (Exception ex) {
                StackError.showStackError("Error writing file: " + ex.getMessage(), ex);
                Logger.getLogger(Lastval.class.getName()).log(Level.SEVERE, "Error exporting BHP xls file", ex);
                ex.printStackTrace();
            }
        }

    }

    /**
     * Follows the same dialog, overwrite and writer steps as the BHP export but leaves out the
     * well code and version name columns and builds its grid with the Adura-specific method.
     */
    public void writeAduraSummaryWorkbook(List<Well> wells, int interpId, Set<Integer> dataTypes) {

        File lastFileFile = prefs.getLastInterpSummaryFile();
        String fileName = "";
        if (wells.size() == 1) {
            fileName = SB.makeFileName(wells.get(0).getWellCode());
        }
        File file = FileChooserUtils.saveAsGridDataDialog(this.parent, getFilePath(lastFileFile), fileName);
        if (file != null) {
            if (file.exists()) {
                if (JOptionPane.showConfirmDialog(parent, "Overwrite file?", "Confirm File Overwrite", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
                    return;
                }
            }
            GridWriter gw = new GridWriter();
            gw.getXLSOptions().setSheetName("StrataBugs Picks");
            gw.getXLSOptions().setAuthorName(this.db.getUser().getName());
            gw.getXLSOptions().setAutoSizeColumns(true);
            if (file.getName().endsWith(".xlsx")) {
                gw.getXLSOptions().setEnableBufferedOutput(true);
            }
            GridBuilderWellInterpSummary gb = new GridBuilderWellInterpSummary(this.db);
            gb.setUseCoreSampleCorrections(true);
            gb.setUseCuttingSampleCorrections(false);
            gb.setIncludeWellCode(false);
            gb.setIncludeVersionName(false);
            gb.setDuplicateSingleDepths(false);
            gb.setIncludeUncorrectedDepths(false);

            try {

                Object[][] grid = null;
                grid = gb.buildGridAdura(wells, interpId, dataTypes);
                if (grid != null) {
                    gw.write(file, grid);
                }

                JOptionPane.showMessageDialog(this.parent, "File written: " + file.getPath(), "Export complete", JOptionPane.INFORMATION_MESSAGE);
                this.prefs.setLastInterpSummaryFile(file);
                this.db.commit();
            } catch (Exception ex) {
                StackError.showStackError("Error writing file: " + ex.getMessage(), ex);
                Logger.getLogger(Lastval.class.getName()).log(Level.SEVERE, "Error exporting Adura xls file", ex);
                ex.printStackTrace();
            }
        }

    }

    /**
     * Writes one SPDC summary workbook per well into a chosen folder, naming each file from the
     * well name rather than its code, and asks about overwriting file by file.
     */
    public void writeSPDCSummaryWorkbooks(List<Well> wells, int interpId, Set<Integer> dataTypes) throws SQLException, SBException {

        // The starting folder is read from the stored last value under the "SPDCDIR" key and is
        // written back under the same key after the loop.
        File lastFileFolder = new File(Lastval.getString(this.db, "SPDCDIR"));

        // get a list of biozone schemes on these wells that are attached to the selected interpretation
        List<IGDScheme> bzSchemes = new LinkedList<>();
        // Collects each distinct biozone scheme attached to the chosen interpretation across all
        // wells; contains() compares by equals, so wells with schemes {1,2} and {2,3} yield three
        // schemes, not four.
        for (Well well : wells) {
            WellInterp wellInterp = well.getInterp(interpId);
            Set<Integer> schemeIDs = wellInterp.getBiozoneSchemes(null);
            for (Integer schemeID : schemeIDs) {
                IGDScheme scheme = this.db.getIGDScheme(schemeID);
                if (!bzSchemes.contains(scheme)) {
                    bzSchemes.add(scheme);
                }
            }
        }
        // Collections.sort uses the natural ordering, so IGDScheme must be Comparable for the
        // dialog list to be ordered.
        Collections.sort(bzSchemes);    // sort for the dialog

        DialogSPDCSummaryWorkbook dialog = new DialogSPDCSummaryWorkbook(this.parent, true, this.db, bzSchemes);
        if (lastFileFolder != null) {
            dialog.setDefaultDirectory(lastFileFolder.getPath());
        }
        dialog.pack();
        dialog.setLocationRelativeTo(parent);
        dialog.setVisible(true);
        if (!dialog.isOK()) {
            dialog = null;
            return;
        }

        File outputFolder = dialog.getOutputFolder();
        String extension = ".xlsx";
        // The legacy option switches every file in this run to ".xls"; otherwise all files use
        // ".xlsx".
        if (dialog.getUseLegacyExcelOutput()) {
            extension = ".xls";
        }

        // Stays null while each existing file is asked about; once the user picks "Yes to all" it
        // becomes true and no further prompts appear, and nothing in the loop sets it to false.
        Boolean overwriteAll = null;    // true to overwrite all, null to ask...
        try {
            for (Well well : wells) {
                // The path is the output folder, the platform separator, the cleaned well name and
                // the extension, so two wells whose names clean to the same string target the same
                // file.
                File file = new File(outputFolder + File.separator + SB.makeFileName(well.getWellName()) + extension);

                // ask if we should overwrite
                if (file.exists() && overwriteAll == null) {
                    String[] buttons = {"Yes", "Yes to all", "No", "Cancel"};
                    int opt = JOptionPane.showOptionDialog(this.parent,
                            "The file " + file.toString() + " already exists. \r\nOverwrite file?",
                            "Confirm file overwrite",
                            JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
                            null, buttons,
                            buttons[1]);

                    // The option index matches the buttons array: 0 overwrites this file, 1
                    // overwrites it and every later one, 2 skips this well, 3 cancels the rest.
                    // Closing the dialog returns -1, which is handled the same as "Cancel".
                    switch (opt) {
                        case 0:
                            //yes we should overwrite this file
                            break;
                        case 1:
                            overwriteAll = true;
                            break;
                        case 2:
                            // This continue applies to the enclosing for loop, so the current well
                            // is skipped and the next one is processed.
                            continue;
                        case JOptionPane.CLOSED_OPTION:
                        case 3:
                            // Returning here keeps any files already written but skips saving the
                            // folder, the completion message and the commit.
                            return;
                    }
                }

                //this is where all the action happens
                XLSGridWriter gw = new XLSGridWriter();
                XLSExportOptions options = new XLSExportOptions();
                options.setAuthorName(this.db.getUser().getName());
                gw.setOptions(options);
                GridBuilderWellInterpSummary gb = new GridBuilderWellInterpSummary(this.db);

                gb.setUseCoreSampleCorrections(true);
                gb.setUseCuttingSampleCorrections(false);
                gb.setIncludeWellCode(false);
                // Each file covers one well, so the well code column is omitted while the version
                // name column is kept.
                gb.setIncludeVersionName(true);
                gb.setDuplicateSingleDepths(false);
                gb.setIncludeUncorrectedDepths(false);

                // The dialog's depth corrections, colour choice, chronostrat layout and selected
                // biozone schemes shape the single sheet built for this well.
                GridSheet sheet = gb.buildGridSPDC(well, interpId, dataTypes,
                        dialog.getCoreSampleCorrection(),
                        dialog.getCuttingSampleCorrection(),
                        dialog.getUseColours(),
                        dialog.isSingleChronoStratColumn(),
                        dialog.getSelectedSchemes());

                // A null sheet means no file is created for this well, and the loop carries on
                // with the next one.
                if (sheet != null) {
                    GridBook book = new GridBook();
                    book.addSheet("StrataBugs", sheet);
                    gw.write(file, book);
                }

            }

            // Falls back to the previously stored folder when the dialog returned no output
            // folder.
            Lastval.putString(db, "SPDCDIR", outputFolder != null ? outputFolder.getPath() : lastFileFolder.getPath());
            JOptionPane.showMessageDialog(this.parent, "File(s) written", "Export complete", JOptionPane.INFORMATION_MESSAGE);
            this.db.commit();
        } catch (SBException | IOException | SQLException ex) {
            StackError.showStackError("Error writing file: " + ex.getMessage(), ex);
            Logger.getLogger(Lastval.class.getName()).log(Level.SEVERE, "Error exporting SPDC file", ex);
            ex.printStackTrace();
        }
    }

    /**
     * Lets callers pass a missing preference straight through, so a null file gives a null path
     * and the dialog falls back to its own default location.
     */
    private String getFilePath(File file) {
        if (file != null) {
            return file.getPath();
        } else {
            return null;
        }
    }

    /**
     * Exports occurrence data for many wells into one flat spreadsheet, looping on the options
     * dialog until the builder accepts the chosen options.
     */
    public void writeMultiWellFlatFile(List<Well> wells, String projectName) {

        File lastExportFolder = prefs.getLastExportFolder();
        // A project name takes priority for the default name, then a single well's code; with
        // neither, the name stays empty and the dialog keeps its own default.
        String fileName = "";
        if (projectName != null) {
            fileName = projectName + ".xlsx";
        } else if (wells.size() == 1) {
            fileName = SB.makeFileName(wells.get(0).getWellCode()) + ".xlsx";
        }

        DialogOccurrenceFlatFileOptions dialog = new DialogOccurrenceFlatFileOptions(this.parent, true);
        // Depth units are taken from the first well only; an empty list leaves the dialog's
        // default units.
        if (wells.size() > 0) {
            dialog.setDepthUnits(wells.get(0).getWellUnits());
        }
        if (lastExportFolder != null) {
            dialog.setDefaultDirectory(lastExportFolder.getAbsolutePath());
        }
        if (!fileName.isEmpty()) {
            dialog.setDefaultFileName(fileName);
        }

        dialog.setWellsList(wells);
        dialog.setLocationRelativeTo(this.parent);
        // One builder is kept for the whole method, so each retry overwrites the options set by
        // the previous attempt.
        GridBuilderMultiWellOccurrenceFlatFile gb = new GridBuilderMultiWellOccurrenceFlatFile();

        // The OK flag is cleared before each showing so that isOK() reflects only the latest
        // press, not an earlier accepted showing.
        dialog.setIsOK(false);
        dialog.setVisible(true);
        if (!dialog.isOK()) {
            return;
        }
        updateMultiWellBuilderOptions(gb, dialog);

        boolean canContinue = false;

        try {
            // Each pass validates the current options; if there are errors, every message is shown
            // on its own line, the same dialog is reopened with the user's previous choices, and
            // cancelling at that point ends the export, e.g. two problems produce one message
            // listing both.
            do {
                List<String> validationErrors = gb.validateOptions(wells);
                if (!validationErrors.isEmpty()) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("Can't generate output with the selected options for the following reasons:\n\n");
                    for (String error : validationErrors) {
                        sb.append(error).append("\n");
                    }
                    sb.append("\nPlease update the export options to coninue.");
                    JOptionPane.showMessageDialog(this.parent, sb.toString(), "Can't generate selected output.", JOptionPane.ERROR_MESSAGE);
                    dialog.setIsOK(false);
                    dialog.setVisible(true);
                    if (!dialog.isOK()) {
                        return;
                    }
                    updateMultiWellBuilderOptions(gb, dialog);
                } else {
                    canContinue = true;
                }
            } while (canContinue == false);

            // The output file is read only after validation passes, so it reflects the final
            // accepted showing of the dialog.
            File file = dialog.getOutputFile();
            if (file == null) {
                return;
            }

            if (file.exists()) {
                if (JOptionPane.showConfirmDialog(parent, "Overwrite file?", "Confirm File Overwrite", JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
                    return;
                }
            }

            parent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            // now write the file
            GridWriter gw = new GridWriter();
            gw.getXLSOptions().setSheetName("Occurrence Summary");
            gw.getXLSOptions().setAuthorName(this.db.getUser().getName());
            // Column auto-sizing is off and buffered output is always on here, whatever extension
            // the chosen file has.
            gw.getXLSOptions().setAutoSizeColumns(false);
            gw.getXLSOptions().setEnableBufferedOutput(true);

            Object[][] grid = null;
            grid = gb.buildGrid(wells);
            if (grid != null) {
                gw.write(file, grid);
            }
            JOptionPane.showMessageDialog(this.parent, "File written", "Export complete", JOptionPane.INFORMATION_MESSAGE);
            // Only the folder of the written file is remembered, resolved through the absolute
            // path so that a relative name still has a parent.
            this.prefs.setLastExportFolder(file.getAbsoluteFile().getParentFile());
            this.db.commit();

        } catch (Exception ex) {
            StackError.showStackError("Error writing file: " + ex.getMessage(), ex);
            Logger.getLogger(Lastval.class.getName()).log(Level.SEVERE, "Error exporting multi well flat file", ex);
            ex.printStackTrace();
        }
    }

    /**
     * Copies every dialog selection onto the builder; it is called after each accepted showing so
     * validation and grid building see the latest choices.
     */
    private void updateMultiWellBuilderOptions(GridBuilderMultiWellOccurrenceFlatFile gb, DialogOccurrenceFlatFileOptions dialog) {

        //disciplines
        gb.setIncludeMacro(dialog.getIncludeMacroDisc());
        gb.setIncludeMicro(dialog.getIncludeMicroDisc());
        gb.setIncludeNanno(dialog.getIncludeNanoDisc());
        gb.setIncludePally(dialog.getIncludePalyDisc());

        //depths
        gb.setCoreCorrectionForCore(dialog.getUseCoreCorrections());
        gb.setCoreCorrectionForCutting(dialog.getUseCuttingCorrections());

        gb.setSelectedAnalysts(dialog.getSelectedAnalysts());

        gb.setExportUnits(dialog.getDepthUnits());
        gb.setInsertZeroWhenNoCount(dialog.getInsertZeroWhenNoCount());
        gb.setOneSamplePerRow(dialog.getUseOneSamplePerRow());
    }

    /**
     * Serialises a JsonExport built from the wells, interpretation and data types as
     * pretty-printed JSON; the save dialog offers only the JSON filter, with a default name only
     * when one well is selected.
     */
    public void writeJSON(List<Well> wells, int interpId, Set<Integer> dataTypes) {
        prefs.getLastInterpSummaryFile();
        String fileName = "";
        if (wells.size() == 1) {
            fileName = SB.makeFileName(wells.get(0).getWellCode()) + ".json";
        }

        File file = FileChooserUtils.saveAsDialogWithFilters(this.parent, fileName, new FileNameExtensionFilter[]{FileChooserUtils.JSON_FILTER});
        if (file != null) {
            if (file.exists()) {
                if (JOptionPane.showConfirmDialog(parent, "Overwrite file?", "Confirm File Overwrite", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
                    return;
                }
            }

            // FileWriter uses the platform default encoding, and try-with-resources closes the
            // file whether serialisation succeeds or throws.
            try (FileWriter out = new FileWriter(file)) {
                JsonExport jso = new JsonExport(wells, interpId, dataTypes);
                GsonBuilder builder = new GsonBuilder();
                builder.setPrettyPrinting();
                // Gson builds the output by reflecting over the JsonExport object's fields, so the
                // JSON layout follows that class's structure.
                Gson gson = builder.create();
                out.write(gson.toJson(jso));
                JOptionPane.showMessageDialog(this.parent, "File written", "Export complete", JOptionPane.INFORMATION_MESSAGE);
                // The JSON file is stored under the same preference as the BHP and Adura summary
                // files, so those exports then open in this file's location.
                this.prefs.setLastInterpSummaryFile(file);
                this.db.commit();
            } catch (Exception ex) {
                StackError.showStackError("Error writing file: " + ex.getMessage(), ex);
                Logger.getLogger(Lastval.class.getName()).log(Level.SEVERE, "Error exporting JSON file", ex);
                ex.printStackTrace();
            }
        }
    }

}
