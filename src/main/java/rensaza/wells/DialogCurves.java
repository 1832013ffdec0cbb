/*
 * Shows a well's wireline curves in a sortable table and lets the user import, edit, delete,
 * activate or deactivate, and export them. Rows come from the database curves and, when the data
 * model has WITSML enabled, from WITSML curve headers matched to server curves by mnemonic.
 * initCurves rebuilds the shared curveList, and the inner table model reads that list by model
 * index on every call. The dialog registers as a listener on the well's curves, so
 * curveListUpdated rebuilds the rows whenever those curves change. Button handlers turn view
 * selections into model indexes because the table has a row sorter.
 */
package rensaza.wells;

import com.stratadata.model3.audit.AuditImpl;
import com.stratadata.model3.external.WebServiceDescription;
import com.stratadata.model3.well.curve.Curve;
import com.stratadata.model3.well.curve.Curves;
import com.stratadata.model3.well.curve.WellCurveService;
import com.stratadata.model3.well.curve.WitsmlCurveHeader;
import com.stratadata.model3.well.curve.WitsmlCurveHeaderService;
import com.stratadata.model3.well.curve.WitsmlCurveService;
import com.stratadata.util.depth.DepthUnits;
import com.stratadata.util.depth.DepthUtils;
import com.stratadata.util.io.FileChooserUtils;
import com.stratadata.util.ui.HelpUtils;
import com.stratadata.util.ui.table.ColumnSortResetHandler;
import com.stratadata.util.ui.table.TableUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableRowSorter;

import rensaza.DialogFilePreview;
import rensaza.DialogSelectVersion;
import rensaza.table.ColouredRenderer;
import rensaza.userconnect.SbugsExceptionHandler;

import model3.InterpHdr;
import model3.Lastval;
import model3.LogFile;
import model3.SBdb;
import model3.Well;
import model3.WellInterp;
import model3.exception.SuppressedSQLException;

import org.apache.commons.lang3.StringUtils;

import util.SB;
import util.SBException;
import util.SBPermissionException;

/** Show wireline logs.
 * */
public class DialogCurves extends JDialog implements ModelessWellInfoDialog, WellCurveService.Listener {
    /**
     * Records failures that are logged rather than shown: list refresh errors, curve parse errors
     * and errors when switching a curve active or inactive.
     */
    private static final Logger LOGGER = Logger.getLogger(DialogCurves.class.getName());

    /**
     * Created by a field initializer, so it exists before initComponents hands it to the table. It
     * reads curveList at call time, so reassigning curveList and firing a data-changed event is
     * enough to refresh the table.
     */
    private final TableModelCurves model = new TableModelCurves();

    /**
     * Assigned after initComponents, so the generated layout code must not touch it; initCurves
     * and every row wrapper read it.
     */
    private final Well well;
    /**
     * Rows in model order, sorted by abbreviation. initCurves replaces the whole list rather than
     * editing it, and its indexes are model indexes that view rows must be converted to.
     */
    private List<TableModelCurves.CurveTableRow> curveList = new ArrayList<>();
    /**
     * Column headers. Their order must match the COL_ constants in TableModelCurves, and the array
     * length sets the model's column count.
     */
    private static final String[] COL_TITLES = new String[]{"Abr.", "Type", "Mnemonic", "Top",      "Base", "Source", "Comment", "Active"};
    /**
     * Preferred widths, paired by index with COL_TITLES. setupTable loops over COL_TITLES.length
     * and indexes this array, so it must be at least as long.
     */
    private static final int[] COL_WIDTHS    =              {      30,     60,         30,    20,    20,     80,       120,       30};

    /**
     * Parsed log file kept between imports. importFile reuses it when the same path is imported
     * again and parses afresh when the path differs.
     */
    private LogFile logFile = null;

    /**
     * initComponents must run first so the table and buttons exist. The well must be stored before
     * init, because initCurves reads the field rather than the parameter.
     */
    public DialogCurves(Frame parent, boolean modal, Well well)
            throws SQLException, SBException {
        super(parent, modal);
        initComponents();
        this.well = well;
        init(well);
    }

    /**
     * Rows are loaded before setupTable styles the columns, and the sorter is attached afterwards.
     * A well without write access disables Read, Delete and WITSML. Edit stays enabled, and its
     * handler disables editing inside the edit dialog instead. The listener is registered last, so
     * refresh callbacks only arrive once the table is fully set up.
     */
    private void init(Well well) throws SQLException {
        initCurves();
        model.setupTable(jTableCurves);
        setTitle("Wireline Logs : " + well.getWellName());
        getRootPane().setDefaultButton(jButtonClose);
        jTableCurves.setRowSorter(new TableRowSorter<>(model));
        new ColumnSortResetHandler(jTableCurves).attach();
        model.fireTableDataChanged();

        if (!well.canWrite(well.getDataModel(), null)) {
            jButtonRead.setEnabled(false);
            jButtonDelete.setEnabled(false);
            jButtonWITSML.setEnabled(false);
        }
        well.getCurves().addListener(this);
    }

    /**
     * Database curves come first, then WITSML headers that have a non-blank abbreviation. Each
     * header is paired with the server curve that shares its mnemonic. For example, with headers
     * GR and RHOB and server curves holding only GR, the RHOB row gets a null curve and is drawn
     * red.
     */
    private void initCurves() throws SQLException {
        curveList = new ArrayList<>();
        Curves dbCurves = well.getCurves();
        for (Curve curve : dbCurves.getCurves(false))
            curveList.add(new CurveRow(curve));

        if (well.getDataModel().hasWITSML()) {
            WitsmlCurveHeaderService witsmlCurveHeaderService = well.getWitsmlCurveHeaderService();
            WitsmlCurveService witsmlCurveService = well.getWitsmlCurveService();
            List<Curve> witsmlCurves = witsmlCurveService.getCurves(false);

            // Headers with a blank abbreviation are never listed, so they cannot be edited or
            // deleted from this dialog.
            for (WitsmlCurveHeader header : witsmlCurveHeaderService.getWitsmlCurveHeaders()) {
                if (StringUtils.isBlank(header.abr()))
                    continue;
                // If several server curves share a mnemonic, only the first one found is used.
                // With no match the row keeps a null curve.
                Curve curve = witsmlCurves.stream().filter(c -> c.getMnem().equals(header.mnemonic())).findFirst().orElse(null);
                curveList.add(new WitsmlRow(header, curve));
            }
        }

        // List.sort is stable, so a database row and a WITSML row with the same abbreviation keep
        // the order they were added in, database first.
        curveList.sort(Comparator.comparing(TableModelCurves.CurveTableRow::getAbr));
    }

    /**
     * Called by the curve service as a listener and directly after deletes and WITSML imports.
     * Failures are only logged, so the table may keep showing the previous rows.
     */
    public void curveListUpdated() {
        try {
            initCurves();
            model.fireTableDataChanged();
        } catch (RuntimeException | SQLException e) {
            LOGGER.log(Level.WARNING, "Error updating DialogCurves", e);
        }
    }

    public Well getWell() {
        return well;
    }

    /** get user-selected curves
     * @return empty list if none selected
     */
    private List<TableModelCurves.CurveTableRow> getSelectedCurves() {
        // Each selected view row is mapped through convertRowIndexToModel. After a sort, view row
        // 0 may be curveList index 5, so indexing the list directly would pick the wrong curve.
        LinkedList<TableModelCurves.CurveTableRow> selected = new LinkedList<>();
        int[] selection = jTableCurves.getSelectedRows();
        for (int i = 0; i < selection.length; i++) {
            selected.add(curveList.get(jTableCurves.
                    convertRowIndexToModel(selection[i])));
        }
        return selected;
    }

    /** write log as text
     */
    private void jButtonWrite(ActionEvent e) {
        // Only one row is used. With several rows selected, getSelectedCurve takes the first one
        // that JTable reports as selected.
        TableModelCurves.CurveTableRow row = getSelectedCurve();

        if (row == null) {
            JOptionPane.showMessageDialog(this,
                    "Select one curve to write",
                    getTitle(),
                    JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // A WITSML row whose server curve could not be matched has no curve and therefore no trace
        // to write.
        Curve curve = row.getCurve();
        if (curve == null) {
            JOptionPane.showMessageDialog(this,
                    "No curve to use",
                    getTitle(),
                    JOptionPane.WARNING_MESSAGE);
            return;
        }

        // "LOGOUT" identifies this chooser and is also the key under which the written path is
        // remembered. The suggested name joins the file-safe well code and the curve abbreviation.
        File file = FileChooserUtils.chooseFileToWrite(well.getDataModel(), this,
                "LOGOUT", new String[]{"txt", "csv"},
                new String[]{"Text files", "Comma Separated Value files"},
                SB.makeFileName(well.getWellCode()) + "_" + curve.getAbr());
        if (file == null) return;
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            // Names ending ".txt" in any case get tabs, and names ending exactly ".csv" get
            // commas. Anything else gets ".txt" appended and uses tabs, so "gr.CSV" becomes
            // "gr.CSV.txt".
            char delim = '\t';
            String fileName = file.getPath();
            if (!fileName.toLowerCase().endsWith(".txt")) {
                if (fileName.endsWith(".csv")) {
                    delim = ',';
                } else {
                    fileName += ".txt"; // just in case:-)
                }
            }
            // Try-with-resources closes the writer even when a write throws. Output is a "Depth"
            // header line, then one line per trace point with the depth converted from metres to
            // the well's units at 3 decimals, then a blank line. All lines end in CRLF.
            try (FileWriter out = new FileWriter(fileName)) {
                out.write("Depth" + delim + curve.getAbr() + "\r\n");
                for (Curve.CurveValue v : curve.getTrace()) {
                    out.write(
                            SB.floatString(DepthUtils.convFromM(v.depth(), DepthUnits.getUnits(well.getWellUnits())), 3) +
                                    delim +
                                    v.value() +
                                    "\r\n");
                }
                out.write("\r\n");
            }
            // The path is only remembered when the user presses OK. Cancel leaves the file written
            // but not recorded.
            if (JOptionPane.showConfirmDialog(this,
                    "File '" + fileName + "' written", "File Saved",
                    JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
                Lastval.tryPutString(well.getDataModel(), "LOGOUT", fileName);
            }
        } catch (IOException e1) {
            JOptionPane.showMessageDialog(this, "Error writing file: " + e1.getMessage());
            e1.printStackTrace();
        } finally {
            // Runs on success and on IOException alike, so the wait cursor never sticks.
            this.setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Returns null when nothing is selected; otherwise the row at the selected view index,
     * converted to a model index.
     */
    private TableModelCurves.CurveTableRow getSelectedCurve() {
        if (jTableCurves.getSelectedRow() < 0) {
            return null;
        }
        return curveList.get(jTableCurves.convertRowIndexToModel(jTableCurves.getSelectedRow()));
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jScrollPane1 = new javax.swing.JScrollPane();
        jTableCurves = new javax.swing.JTable();
        jButtonClose = new javax.swing.JButton();
        jButtonRead = new javax.swing.JButton();
        jButtonDelete = new javax.swing.JButton();
        jButtonHelp = new javax.swing.JButton();
        jButtonEdit = new javax.swing.JButton();
        jSeparator2 = new javax.swing.JSeparator();
        jButtonSaveAs = new javax.swing.JButton();
        jButtonWITSML = new javax.swing.JButton();
        jSeparator3 = new javax.swing.JSeparator();
        jButtonWrite = new javax.swing.JButton();
        jSeparator1 = new javax.swing.JSeparator();

        // Closing the window from its frame disposes it directly, without the inactive-curve
        // warning that the Close button shows.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new java.awt.Dimension(550, 250));

        // The table uses the model field, which is already set because field initializers run
        // before the constructor body.
        jTableCurves.setModel(model);
        jScrollPane1.setViewportView(jTableCurves);

        jButtonClose.setText("Close");
        // Each button only forwards its event to a handler method further down this class.
        jButtonClose.addActionListener(evt -> {
            jButtonCloseActionPerformed(evt);
        });

        jButtonRead.setText("Read...");
        jButtonRead.setToolTipText("Import curves from LAS or TXT files (also drag and drop files in Wells & Outcrops)");
        jButtonRead.addActionListener(evt -> {
            jButtonReadActionPerformed(evt);
        });

        jButtonDelete.setText("Delete");
        jButtonDelete.addActionListener(evt -> {
            jButtonDeleteActionPerformed(evt);
        });

        jButtonHelp.setText("Help");
        jButtonHelp.addActionListener(evt -> {
            jButtonHelpActionPerformed(evt);
        });

        jButtonEdit.setText("Edit...");
        jButtonEdit.setToolTipText("");
        jButtonEdit.addActionListener(evt -> {
            jButtonEditActionPerformed(evt);
        });

        jButtonSaveAs.setText("Save as...");
        jButtonSaveAs.setToolTipText("Save selected curve in age scale");
        jButtonSaveAs.addActionListener(evt -> {
            jButtonSaveAsActionPerformed(evt);
        });

        jButtonWITSML.setText("WITSML...");
        jButtonWITSML.setToolTipText("Read curves from WITSML server");
        jButtonWITSML.addActionListener(evt -> {
            jButtonWITSMLActionPerformed(evt);
        });

        jButtonWrite.setText("Write ...");
        jButtonWrite.setToolTipText("Write selected curve as text file");
        jButtonWrite.addActionListener(evt -> {
            jButtonWrite(evt);
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 546, Short.MAX_VALUE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addGroup(layout.createParallelGroup()
                                                .addGroup(layout.createParallelGroup()
                                                        .addGroup(layout.createParallelGroup()
                                                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                                                                        .addComponent(jButtonClose, javax.swing.GroupLayout.PREFERRED_SIZE, 83, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                                        .addComponent(jButtonHelp, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                                        .addComponent(jSeparator2)
                                                                        .addComponent(jButtonEdit, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                                                .addComponent(jButtonWITSML))
                                                        .addComponent(jButtonRead, javax.swing.GroupLayout.Alignment.TRAILING))
                                                .addComponent(jButtonDelete, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                        .addComponent(jSeparator3, javax.swing.GroupLayout.PREFERRED_SIZE, 83, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jButtonWrite)
                                        .addComponent(jButtonSaveAs))
                                .addContainerGap())
        );

        // Gives the listed buttons and the upper separator the same width. The WITSML button and
        // jSeparator3 are sized separately.
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[]{jButtonClose, jButtonDelete, jButtonEdit, jButtonHelp, jButtonRead, jButtonSaveAs, jButtonWrite, jSeparator2});

        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup()
                                        .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 0, Short.MAX_VALUE)
                                        .addGroup(layout.createSequentialGroup()
                                                .addComponent(jButtonRead)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(jButtonWITSML)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(jSeparator2, javax.swing.GroupLayout.PREFERRED_SIZE, 10, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(jButtonEdit)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(jButtonDelete)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(jSeparator3, javax.swing.GroupLayout.PREFERRED_SIZE, 10, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(jButtonWrite)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(jButtonSaveAs)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 87, Short.MAX_VALUE)
                                                .addComponent(jButtonHelp)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(jButtonClose)))
                                .addContainerGap())
        );

        // Packs to the preferred sizes and then centres the dialog over its owner, or on screen
        // when there is no owner.
        pack();
        setLocationRelativeTo(getOwner());
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Warns when any row holds a curve that is inactive, whether from the database or WITSML, and
     * then disposes the dialog.
     */
    private void jButtonCloseActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonCloseActionPerformed
        if (curveList.stream().anyMatch(row -> row.getCurve() != null && !row.getCurve().isActive()))
            JOptionPane.showMessageDialog(this, "Inactive logs will be restored next time you open StrataBugs.", getTitle(), JOptionPane.WARNING_MESSAGE);
        dispose();
    }//GEN-LAST:event_jButtonCloseActionPerformed

    /**
     * The chooser starts from the path stored under "WINLOGIMP". The new path is stored before
     * parsing, so a file that then fails to parse still sets the next starting location.
     */
    private void jButtonReadActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonReadActionPerformed
        File file = FileChooserUtils.chooseReadableFile(this,
                new FileNameExtensionFilter("Log files",
                        "las", "txt", "csv", "dat"),
                new File(Lastval.tryGetString(well.getDataModel(), "WINLOGIMP")));
        if (file != null) {
            Lastval.tryPutString(well.getDataModel(), "WINLOGIMP", file.getPath());
            importFile(file);
        }
    }//GEN-LAST:event_jButtonReadActionPerformed

    // @param file file to import from
    public void importFile(File file) {
        // import las file
        if (logFile != null && !file.getPath().equals(logFile.getPath()))
            logFile = null; // refresh different file
        // A file is parsed only when no LogFile is cached for its path. An IOException shows an
        // error and ends the import. Format errors and unsupported columns only warn, and the
        // format warning takes priority, so the unread columns are not listed when both apply.
        if (logFile == null) {
            try {
                logFile = new LogFile(file);
            } catch (IOException ioe) {
                JOptionPane.showMessageDialog(this,
                        "Could not parse log file", this.getTitle(), JOptionPane.ERROR_MESSAGE);
                return; // error - do nothing :-)
            }
            if (logFile.hasformatException()) {
                JOptionPane.showMessageDialog(this,
                        "Warning: there were errors encountered during file read. Check for missing or suspicious log values.",
                        this.getTitle(), JOptionPane.WARNING_MESSAGE);
            } else if (logFile.hasUnreadColumns()) {
                JOptionPane.showMessageDialog(this,
                        "Warning: the following columns could not be read because the format is not supported:\n" +
                                logFile.getUnreadColumns(),
                        this.getTitle(), JOptionPane.WARNING_MESSAGE);
            }
        }
        // The reader dialog is modal. Its parallel arrays logDef, getCurve and comment, plus units
        // and depthFilter, are read only after it closes.
        DialogCurveReader dialog;
        try {
            dialog = new DialogCurveReader(this, true,
                    well, logFile);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
        } catch (SQLException sqlException) {
            SbugsExceptionHandler.showDialogStackError(sqlException, this);
            return;
        }

        if (dialog.isOK()) { // import log
            try {
                this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                List<Curve> newCurves = new ArrayList<>();
                // Each ticked column i is parsed in turn. A parse RuntimeException logs the error,
                // opens a file preview and returns before storing, so curves parsed earlier in the
                // loop are discarded too.
                for (int i = 0; i < dialog.logDef.length; i++) {
                    if (dialog.getCurve[i]) {
                        Curve curve;
                        try {
                            curve = logFile.parseCurve(dialog.units,
                                    dialog.logDef[i], i, dialog.depthFilter,
                                    well.getType(), dialog.comment[i]);
                        } catch (RuntimeException e) {
                            JOptionPane.showMessageDialog(this, "Error reading curve: " + dialog.logDef[i]);
                            LOGGER.log(Level.WARNING, "Error reading curve" + dialog.logDef[i], e);
                            DialogFilePreview dialogFilePreview = new DialogFilePreview(this, true, file.getPath());
                            dialogFilePreview.setLocationRelativeTo(this);
                            dialogFilePreview.setVisible(true);
                            return;
                        }
                        // A null top depth means no data was read for this column, so that curve
                        // is skipped with a message.
                        if (curve.getTopDepth() == null) {
                            JOptionPane.showMessageDialog(this, "Could not read any data from file for curve: " + dialog.logDef[i]);
                        } else {
                            // Yes keeps the overlapping curve and No skips it. Cancel stops the
                            // loop, but curves collected so far are still stored. Closing the
                            // prompt returns neither No nor Cancel, so the curve is kept.
                            if (well.getCurves().checkOverlap(curve)) {
                                int opt = JOptionPane.showConfirmDialog(this, "The curve:" + dialog.logDef[i].getAbr()
                                                + " overlaps other curves in the database. Continue to add curve (not recommended)?",
                                        "Curves overlap",
                                        JOptionPane.YES_NO_CANCEL_OPTION);
                                if (opt == JOptionPane.CANCEL_OPTION) break;
                                if (opt == JOptionPane.NO_OPTION) continue;
                            }
                            newCurves.add(curve);
                        }
                    }
                }
                // This early return still passes through the finally block below, so the cursor is
                // restored.
                if (newCurves.isEmpty())
                    return;
                // All accepted curves are stored in one call, after the loop has finished.
                well.addAndStoreCurves(newCurves);
            } catch (SQLException | SBPermissionException | RuntimeException e) {
                SbugsExceptionHandler.showStackError("Error adding curves to database", e, this);
            } finally {
                this.setCursor(Cursor.getDefaultCursor());
            }
        } // Ok
    }

    /**
     * Rows are taken in model order from the current selection. The empty check reads the
     * selection again and gets the same result.
     */
    private void jButtonDeleteActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonDeleteActionPerformed
        List<TableModelCurves.CurveTableRow> toDelete = getSelectedCurves();
        if (getSelectedCurves().isEmpty()) {
            JOptionPane.showMessageDialog(this,
                    "No curves selected",
                    getTitle(),
                    JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        int opt = JOptionPane.showConfirmDialog(this,
                "Really delete " + ((toDelete.size() == 1) ? "this curve?" : ("these " + toDelete.size() + " curves?")),
                getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        // Anything other than Yes, including closing the prompt, cancels the delete.
        if (opt != JOptionPane.YES_OPTION)
            return;
        List<Curve> deleteFromDatabase = new ArrayList<>();
        List<WitsmlCurveHeader> deleteFromWitsml = new ArrayList<>();
        // Database rows are deleted through the curve store. WITSML rows remove their header
        // records through the header service.
        for (TableModelCurves.CurveTableRow row : toDelete) {
            if (row instanceof CurveRow dRow) {
                deleteFromDatabase.add(dRow.curve);
            } else if (row instanceof WitsmlRow wRow) {
                deleteFromWitsml.add(wRow.header);
            }
        }

        try {
            // Database deletes run first. If they throw, the WITSML deletes are not attempted and
            // no refresh happens.
            if (!deleteFromDatabase.isEmpty())
                well.getCurves().deleteCurves(deleteFromDatabase);
            if (!deleteFromWitsml.isEmpty())
                well.getWitsmlCurveHeaderService().deleteWitsmlCurveHeaders(deleteFromWitsml);
            // The list is rebuilt explicitly so the deleted rows disappear.
            curveListUpdated();
        } catch (SQLException | RuntimeException e) {
            SbugsExceptionHandler.showStackError(e, this);
        } finally {
            this.setCursor(Cursor.getDefaultCursor());
        }
    }//GEN-LAST:event_jButtonDeleteActionPerformed

    private void jButtonHelpActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonHelpActionPerformed
        // Opens the wireline help page.
        HelpUtils.openHelp("howtowireline.html");
    }//GEN-LAST:event_jButtonHelpActionPerformed

    /**
     * Edits a copy so that cancelling leaves the stored curve untouched. The copy keeps the
     * original ID and abbreviation and gets a fresh AuditImpl.
     */
    private void jButtonEditActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonEditActionPerformed
        TableModelCurves.CurveTableRow curveTableRow = getSelectedCurve();

        if (curveTableRow == null) {
            JOptionPane.showMessageDialog(this, "Select one curve to edit", getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        Curve curve = curveTableRow.getCurve();
        // An unmatched WITSML row has no curve data to edit here.
        if (curve == null && curveTableRow instanceof WitsmlRow) {
            JOptionPane.showMessageDialog(this, "Cannot access this curve. Use WITSML dialog to edit parameters", getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        Curve curveCopy = Curve.copyOf(curve, curve.getID(), new AuditImpl(), curve.getAbr());
        DialogCurve dialog = new DialogCurve(this, true,
                curveCopy,
                DepthUnits.getUnits(well.getWellUnits()), well.getSectionType());
        dialog.setLocationRelativeTo(this);
        try {
            // Users without write access still see the curve, with editing disabled and the denial
            // reason shown.
            if (!well.canWrite(well.getDataModel(), null))
                dialog.disableEditing(well.getDeniedReason(well.getDataModel(), "well", false));
        } catch (SQLException e) {
            SbugsExceptionHandler.showStackError(e, this);
            return;
        }

        dialog.setVisible(true);
        // Nothing is saved when the dialog is cancelled. For a database row, the copy is also
        // dropped when its size and comments match the original, so only a change in trace size or
        // comments gets stored. A WITSML row always continues once the dialog returns OK.
        if (!dialog.isOK() || (curveTableRow instanceof CurveRow && (curveCopy.getSize() == curve.getSize()) && StringUtils.equals(curve.getComments(), curveCopy.getComments()))) // do nothing
            return;

        try {
            if (curveTableRow instanceof CurveRow) {
                well.updateCurve(curveCopy);
            } else if (curveTableRow instanceof WitsmlRow witsmlRow) {
                // Declining the import prompt discards the edits. Accepting filters out-of-range
                // trace values, labels the source, stores the curve and deletes the WITSML header.
                // The listener notification then rebuilds curveList, so the WITSML row is replaced
                // by a database row.
                int opt = JOptionPane.showConfirmDialog(this, "Do you want to import this WITSML log into your database?", "Import Log", JOptionPane.YES_NO_OPTION);
                if (opt != JOptionPane.YES_OPTION)
                    return;

                curveCopy = Curve.copyWithFilterValue(curveCopy); // Remove out-of-range trace values according to DialogCurve filter
                curveCopy.setFilename("Imported from " + witsmlRow.getSource());
                well.addCurve(curveCopy);
                well.getWitsmlCurveHeaderService().deleteWitsmlCurveHeaders(List.of(witsmlRow.header));
                well.getCurves().notifyListeners();
            }
        } catch (SBPermissionException | SQLException | SuppressedSQLException e) {
            // This error dialog is shown without a parent component, unlike the other handlers.
            SbugsExceptionHandler.showStackError("Error updating wireline log", e);
            return;
        }

        // Re-reads every row from the current curveList.
        model.fireTableDataChanged();
    }//GEN-LAST:event_jButtonEditActionPerformed

    /**
     * write log as age/depth data
     */
    private void jButtonSaveAsActionPerformed(ActionEvent evt) {
        // Needs a selected row that has a trace, the same rules as the plain text export.
        TableModelCurves.CurveTableRow row = getSelectedCurve();

        if (row == null) {
            JOptionPane.showMessageDialog(this,
                    "Select one curve to save",
                    getTitle(),
                    JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        Curve curve = row.getCurve();
        if (curve == null) {
            JOptionPane.showMessageDialog(this,
                    "No curve to use",
                    getTitle(),
                    JOptionPane.WARNING_MESSAGE);
            return;
        }

        // Interpretations are counted by walking the iterator. With more than one, the user picks
        // a version and the first pick is used. Otherwise interpretation 0 is requested.
        try {
            SBdb db = well.getDataModel();
            well.loadInterps();
            Iterator it = well.getInterpIterator();
            int nInterps = 0;
            while (it.hasNext()) {
                nInterps++;
                it.next();
            } // count the interps
            WellInterp wellInterp;
            if (nInterps > 1) {
                List<Well> wells = new ArrayList<>();
                wells.add(well);
                DialogSelectVersion dialog =
                        new DialogSelectVersion(this, true,
                                db, wells);
                dialog.setLocationRelativeTo(this);
                dialog.setVisible(true);
                // Cancelling or picking nothing ends the export without writing a file.
                if (dialog.getSelection() == null || dialog.getSelection().isEmpty())
                    return;
                wellInterp = well.getInterp(dialog.getSelection().get(0).getInterpID());
            } else {
                wellInterp = well.getInterp(0);
            }
            // A missing interpretation for this well ends the export with a message.
            if (wellInterp == null) {
                JOptionPane.showMessageDialog(this,
                        "There is no are no data for this version, for this well.",
                        getTitle(),
                        JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            wellInterp.loadLOC(well.getWellID());
            // The depth/age curve needs at least two points to convert a depth to an age.
            if (wellInterp.getLOC() == null || wellInterp.getLOC().getSize() < 2) {
                JOptionPane.showMessageDialog(this,
                        "There is no depth/age curve selected for version: " + wellInterp.toString()
                                + ", for this well.",
                        getTitle(),
                        JOptionPane.INFORMATION_MESSAGE);
                return;
            }

            // Pre-check: at least one trace depth must convert, without extrapolation, to an age
            // above 0. This stops a file being written with only its header lines.
            boolean valueFound = false;
            for (Curve.CurveValue v : curve.getTrace()) {
                double age = wellInterp.getLOC().getAge(v.depth(), /* extrapolate */ false);
                if (age > 0.0) {
                    valueFound = true;
                    break;
                }
            }
            if (!valueFound) { // null result
                JOptionPane.showMessageDialog(this,
                        "The log curve depth values to not intersect the depth/age curve.",
                        getTitle(),
                        JOptionPane.INFORMATION_MESSAGE);
                return;
            }

            // we have curve and models for depth and age scales
            File file = FileChooserUtils.chooseFileToWrite(well.getDataModel(), this,
                    /* fileID */ "LOGAGE",
                    new String[]{"txt", "csv"},
                    new String[]{"Text files", "Comma Separated Value files"},
                    SB.makeFileName(well.getWellCode()) + "_" + curve.getAbr());
            if (file == null) return;
            this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            try {
                char delim = '\t';
                String fileName = file.getPath();
                // Same delimiter and extension rules as the plain text export.
                if (!fileName.toLowerCase().endsWith(".txt")) {
                    if (fileName.endsWith(".csv")) {
                        delim = ',';
                    } else {
                        fileName += ".txt"; // just in case:-)
                    }
                }
                // Writes a title line and an "Age, abbreviation, Depth" header. Each point follows
                // with the age at 2 decimals, the value, and the depth converted to well units
                // without rounding.
                try (FileWriter out = new FileWriter(fileName)) {
                    out.write("StrataBugs wireline curve on age scale\r\n");
                    out.write("Age" + delim + curve.getAbr() + delim + "Depth\r\n");
                    for (Curve.CurveValue v : curve.getTrace()) {
                        double age = wellInterp.getLOC().getAge(v.depth(), /* extrapolate */ false);
                        // Points with a negative age are left out. Points with an age of exactly 0
                        // are written, even though the pre-check needed an age above 0.
                        if (age >= 0) { // valuable age
                            out.write(
                                    SB.floatString(age, 2) +
                                            delim +
                                            v.value() +
                                            delim +
                                            DepthUtils.convFromM(v.depth(), DepthUnits.getUnits(well.getWellUnits())) +
                                            "\r\n"
                            );
                        }
                    }
                    out.write("\r\n");
                }
                // Pressing OK stores the path under "LOGAGE" and commits. A database error at this
                // step only prints a stack trace, and the file stays written.
                if (JOptionPane.showConfirmDialog(this,
                        "File '" + fileName + "' written", "File Saved",
                        JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
                    try {
                        Lastval.putString(db, "LOGAGE", fileName);
                        db.commit();
                    } catch (SQLException sql) {
                        sql.printStackTrace();
                    }
                }
            } catch (IOException e) {
                JOptionPane.showMessageDialog(this, "Error writing file: " + e.getMessage());
                e.printStackTrace();
            } finally {
                this.setCursor(Cursor.getDefaultCursor());
            }
        } catch (SQLException | SBException | RuntimeException e) {
            SbugsExceptionHandler.showStackError(e, this);
        }
    }

    /**
     * When the data model has WITSML enabled, the import dialog opens, and the rows are rebuilt
     * only when it closes with OK.
     */
    private void jButtonWITSMLActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonWITSMLActionPerformed
        if (!well.getDataModel().hasWITSML()) {
            JOptionPane.showMessageDialog(this, "This database is not enabled for WITSML.\nContact support for more information", getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        try {
            DialogWitsmlImport dialog = new DialogWitsmlImport(this, true, well.getDataModel(), well);
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);

            if (dialog.isOK()) {
                curveListUpdated();
            }
        } catch (SQLException | RuntimeException ex) {
            SbugsExceptionHandler.showDialogStackError(ex, this);
        }
    }//GEN-LAST:event_jButtonWITSMLActionPerformed


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton jButtonClose;
    private javax.swing.JButton jButtonDelete;
    private javax.swing.JButton jButtonEdit;
    private javax.swing.JButton jButtonHelp;
    private javax.swing.JButton jButtonRead;
    private javax.swing.JButton jButtonSaveAs;
    private javax.swing.JButton jButtonWITSML;
    private javax.swing.JButton jButtonWrite;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JSeparator jSeparator2;
    private javax.swing.JSeparator jSeparator3;
    private javax.swing.JTable jTableCurves;
    // End of variables declaration//GEN-END:variables

    private class TableModelCurves extends AbstractTableModel {

        @Override
        public int getColumnCount() {
            // Column count follows COL_TITLES, so adding a column means adding a title, a width
            // and a COL_ constant.
            return COL_TITLES.length;
        }

        @Override
        public int getRowCount() {
            // Read live from curveList, so a reassigned list shows after the next data-changed
            // event.
            return curveList.size();
        }

        /**
         * Indexes into COL_TITLES and COL_WIDTHS, and the switch cases in getValueAt and
         * setValueAt.
         */
        static final int COL_ABR = 0, COL_TYPE = 1, COL_MNEM = 2,
                COL_TOP = 3, COL_BASE = 4, COL_SOURCE = 5, COL_COMMENT = 6, COL_ACTIVE = 7;

        @Override
        public Object getValueAt(int rowIndex, int col) {
            // Depths come back as preformatted strings. Active is true only when the row has a
            // curve that is active, so unmatched WITSML rows show an unticked box. Unknown columns
            // give an empty string.
            TableModelCurves.CurveTableRow row = curveList.get(rowIndex);
            return switch (col) {
                case COL_ABR -> row.getAbr();
                case COL_TYPE -> row.getType();
                case COL_MNEM -> row.getMnem();
                case COL_TOP -> row.getTopDepth();
                case COL_BASE -> row.getBaseDepth();
                case COL_SOURCE -> row.getSource();
                case COL_COMMENT -> row.getComments();
                case COL_ACTIVE -> row.getCurve() != null && row.getCurve().isActive();
                default -> "";
            };
        }

        @Override
        public Class getColumnClass(int c) {
            if (c == COL_ACTIVE) {
                return Boolean.class;
            }
            return String.class;
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            // Only the Active cell is editable, and only for rows that have a curve, so the
            // unmatched-WITSML branch in setCurveActive is never reached through the table.
            return columnIndex == COL_ACTIVE && curveList.get(rowIndex).getCurve() != null;
        }

        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            // The value is unboxed into the row's own activation call, and then every row is
            // re-read. Edits to other columns are ignored.
            switch (columnIndex) {
                case COL_ACTIVE -> {
                    curveList.get(rowIndex).setCurveActive((Boolean) aValue);
                    fireTableDataChanged();
                }
                default -> {
                }
            }
        }

        /**
         * set up table model column names
         */
        void setupTable(JTable jTable) {
            // Assumes the table already has columns built from this model. The header text
            // replaces AbstractTableModel's default letter names such as "A" and "B".
            TableUtils.setTableHeaderBold(jTable);
            for (int i = 0; i < COL_TITLES.length; i++) {
                jTable.getColumnModel().getColumn(i).setHeaderValue(DialogCurves.COL_TITLES[i]);
                jTable.getColumnModel().getColumn(i).setPreferredWidth(DialogCurves.COL_WIDTHS[i]);
            }
            // Registered for String only, so the Active checkbox column keeps the default Boolean
            // renderer and is never tinted.
            jTable.setDefaultRenderer(String.class, new CurveStatusRenderer());
        }

        class CurveStatusRenderer extends ColouredRenderer {
            /**
             * Pale red tint, passed to ColouredRenderer and also used below for rows that are not
             * OK.
             */
            private static final Color RED = new Color(255, 204, 204);

            public CurveStatusRenderer() {
                super(false, RED);
            }

            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                // The renderer receives a view row, so it converts to a model index before reading
                // curveList.
                TableModelCurves.CurveTableRow curveRow = curveList.get(table.convertRowIndexToModel(row));

                Color backgroundColour;
                Color foregroundColour;
                // Rows that fail isOK stay red even when selected, so a problem stays visible.
                // Other rows use the normal selection colours. The colours are set after the super
                // call, so they override whatever it chose.
                if (!curveRow.isOK()) {
                    backgroundColour = RED;
                    foregroundColour = table.getForeground();
                } else {
                    backgroundColour = (isSelected ? table.getSelectionBackground() : table.getBackground());
                    foregroundColour = (isSelected ? table.getSelectionForeground() : table.getForeground());
                }
                Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                comp.setBackground(backgroundColour);
                comp.setForeground(foregroundColour);
                return comp;
            }
        }

        /**
         * Common view of a database curve or a WITSML header for the model and the handlers. isOK
         * defaults to true, and only WitsmlRow overrides it.
         */
        interface CurveTableRow {
            String getTopDepth();

            String getBaseDepth();

            String getAbr();

            String getType();

            String getMnem();

            String getSource();

            String getComments();

            default boolean isOK() {
                return true;
            }

            Curve getCurve();

            void setCurveActive(boolean active);
        }
    }

    /**
     * Wraps a curve loaded from the well's database curves. Delete and Edit use instanceof on this
     * class to choose the database path.
     */
    private class CurveRow implements TableModelCurves.CurveTableRow {
        private final Curve curve;

        public CurveRow(Curve curve) {
            this.curve = curve;
        }

        @Override
        public String getTopDepth() {
            // Formats the depth in the well's units to 2 decimals for the well's section type. A
            // null depth shows as an empty cell.
            if (curve.getTopDepth() != null) {
                return DepthUtils.depthString(
                        curve.getTopDepth(),
                        DepthUnits.getUnits(well.getWellUnits()),
                        /*dec=*/2,
                        well.getSectionType());
            }
            return "";
        }

        @Override
        public String getBaseDepth() {
            // Same formatting as the top depth; a null base depth gives an empty cell.
            if (curve.getBaseDepth() != null) {
                return DepthUtils.depthString(
                        curve.getBaseDepth(),
                        DepthUnits.getUnits(well.getWellUnits()),
                        /*dec=*/2,
                        well.getSectionType());
            }
            return "";
        }

        @Override
        public String getAbr() {
            return curve.getAbr();
        }

        @Override
        public String getType() {
            // Looks up the log definition's title by abbreviation. Any exception shows its message
            // in the Type cell instead of failing the paint.
            try {
                return well.getDataModel().getLogDef(curve.getAbr()).getTitle();
            } catch (Exception ex) {
                return ex.getMessage();
            }
        }

        @Override
        public String getMnem() {
            return curve.getMnem();
        }

        @Override
        public String getSource() {
            // A null file name shows as an empty cell.
            return Objects.requireNonNullElse(curve.getFilename(), "");
        }

        @Override
        public String getComments() {
            // A null comment shows as an empty cell.
            return Objects.requireNonNullElse(curve.getComments(), "");
        }

        @Override
        public Curve getCurve() {
            return curve;
        }

        @Override
        public void setCurveActive(boolean active) {
            // Writes through the well's curve store. A database error is only logged, and the
            // checkbox then shows whatever isActive reports after the refresh.
            try {
                well.getCurves().setCurveActive(curve.getID(), active);
            } catch (SQLException e) {
                LOGGER.log(Level.SEVERE, "Unexpected error", e);
            }
        }
    }

    /**
     * Pairs a WITSML header with its matched server curve, which may be null. Edit and Delete use
     * instanceof on this class to choose the WITSML path.
     */
    private class WitsmlRow implements TableModelCurves.CurveTableRow {
        final WitsmlCurveHeader header;
        Curve curve;

        public WitsmlRow(WitsmlCurveHeader header, Curve curve) {
            this.header = header;
            this.curve = curve;
        }

        @Override
        public String getTopDepth() {
            // Depths come from the matched server curve only. An unmatched header shows empty
            // cells.
            if (curve != null && curve.getTopDepth() != null) {
                return DepthUtils.depthString(
                        curve.getTopDepth(),
                        DepthUnits.getUnits(well.getWellUnits()),
                        /*dec=*/2,
                        well.getSectionType());
            }
            return "";
        }

        @Override
        public String getBaseDepth() {
            // Base depth, formatted like the top depth; empty when no server curve was matched or
            // its base depth is null.
            if (curve != null && curve.getBaseDepth() != null) {
                return DepthUtils.depthString(
                        curve.getBaseDepth(),
                        DepthUnits.getUnits(well.getWellUnits()),
                        /*dec=*/2,
                        well.getSectionType());
            }
            return "";
        }

        @Override
        public String getAbr() {
            return header.abr();
        }

        @Override
        public String getType() {
            try {
                // Same log-definition lookup as CurveRow, keyed by the header's abbreviation.
                return well.getDataModel().getLogDef(header.abr()).getTitle();
            } catch (Exception ex) {
                return ex.getMessage();
            }
        }

        @Override
        public String getMnem() {
            return header.mnemonic();
        }

        @Override
        public String getSource() {
            // Looks up the service name by the header's server ID. An unknown ID gives "WITSML
            // service ''". Edit's import also uses this text as the stored file name suffix.
            return "WITSML service '" + well.getDataModel().getWebServiceDescriptionService().getServiceDescription(header.serverID()).map(WebServiceDescription::name).orElse("") + "'";
        }

        @Override
        public String getComments() {
            // Empty when a curve was matched. Otherwise shows the server exception recorded by the
            // curve service, or a generic message when there is none.
            if (curve != null)
                return "";
            if (well.getWitsmlCurveService().getServerException() != null)
                return well.getWitsmlCurveService().getServerException().getMessage();
            return "Error reading curves";
        }

        @Override
        public boolean isOK() {
            // An unmatched header is not OK, which tints its row red.
            return curve != null;
        }

        @Override
        public Curve getCurve() {
            return curve;
        }

        @Override
        public void setCurveActive(boolean active) {
            // Does nothing without a curve. Otherwise the change is sent to the WITSML curve
            // service rather than to the database curve store.
            if (curve != null)
                well.getWitsmlCurveService().setCurveActive(curve.getID(), active);
        }
    }

}
