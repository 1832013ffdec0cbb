/*
 * A Swing dialog that sets the cored intervals of a workspace well beside those of its linked
 * database well, one pair per table row. The shared MatchData field holds the pairs, and the inner
 * table model renders them: the workspace side is on the left, a link arrow sits in the middle and
 * the database side is on the right. The base dialog invokes exclude, delete, read-file, save and
 * load through listeners wired in init. Each of these actions first changes the well's core lists.
 * It then recomputes core status, rebuilds the pairs from both lists and refreshes the sorter so
 * the table shows the change.
 */
package rensaza;

import com.stratadata.util.depth.DepthParseException;
import com.stratadata.util.depth.DepthUnits;
import com.stratadata.util.depth.DepthUtils;
import com.stratadata.util.io.FileChooserUtils;
import com.stratadata.util.ui.table.TableUtils;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

import rensaza.table.ArrowCellRenderer;
import rensaza.table.DepthRenderer;
import rensaza.table.DepthStatusRenderer;
import rensaza.userconnect.SbugsExceptionHandler;
import rensaza.util.UserPrefsHelper;

import model3.Audit;
import model3.CoredInterval;
import model3.Lastval;
import model3.SBdb;
import model3.Well;
import model3.WsWell;

import util.MatchData;
import util.SBException;
import util.SBPermissionException;
import util.exception.StackError;
import util.gridreader.GridReader;
import util.gridreader.GridReaderException;
import util.status.DoubleStatus;
import util.status.SbugsStatus;
import util.status.SbugsStatusRenderer;
import util.status.StringStatus;

public class DialogMatchCores extends DialogMatch {

    /**
     * Column indices shared by getValueAt, getColumnClass and the header loop in init; colTitles
     * and colWidths must keep this same order. Columns 0–2 show the workspace interval, 3 the link
     * arrow and 4–6 the database interval.
     */
    private static final int COL_DONOR_TOP = 0;
    private static final int COL_DONOR_BASE = 1;
    private static final int COL_DONOR_NUMBER = 2;
    private static final int COL_ARROW = 3;
    private static final int COL_HOST_TOP = 4;
    private static final int COL_HOST_BASE = 5;
    private static final int COL_HOST_NUMBER = 6;

    /**
     * The length of this array sets the table's column count through getColumnCount.
     */
    private static final String[] colTitles = {
        "Top", "Base", "Number", "",
        "Top", "Base", "Number"
    };

    /**
     * Widths are in pixels. The arrow column's width is also applied as its maximum width in init.
     */
    private static final int[] colWidths = {
        40, 40, 30, 20, 40, 40, 30
    };

    private UserPrefsHelper prefs;
    private final WsWell well;
    /**
     * Converts stored metre depths for display, and gives the unit in which depth strings read
     * from files are parsed.
     */
    private final DepthUnits units;

    /**
     * Row i shows pair i of the shared data field, so the table must be refreshed after every
     * data.init call.
     */
    private class TableModelMatchCores extends AbstractTableModel {

        @Override
        public int getRowCount() {
            if (data == null) {
                return 0;
            }
            return data.size();
        }

        @Override
        public int getColumnCount() {
            return colTitles.length;
        }

        /**
         * Workspace cells are wrapped with the interval's status so that the status renderers can
         * mark them, while database cells are bare values. Only the workspace depths pass the
         * well's section type to the conversion. Where a side is missing, the workspace cells
         * return null and the database cells return an empty string.
         */
        @Override
        public Object getValueAt(int rowIndex, int columnIndex
        ) {
            MatchData.MatchPair pair = data.get(rowIndex);
            if (pair == null) {
                return "";
            }

            CoredInterval ws = (CoredInterval) pair.getWs();
            CoredInterval db = (CoredInterval) pair.getDb();

            switch (columnIndex) {
                case COL_DONOR_TOP:
                    return (ws != null
                            ? new DoubleStatus(DepthUtils.convFromM(ws.getTopDepth(),
                                            units, well.getSectionType()),
                                    ws.getStatus()) : null);
                case COL_DONOR_BASE:
                    return (ws != null
                            ? new DoubleStatus(DepthUtils.convFromM(ws.getBaseDepth(),
                                            units, well.getSectionType()),
                                    ws.getStatus()) : null);
                case COL_DONOR_NUMBER:
                    return (ws != null
                            ? new StringStatus(ws.getCorenum(), ws.getStatus()) : null);
                case COL_ARROW:
                    // Linked needs both sides present and the workspace status STORED. For
                    // example, a workspace interval whose database side is null always shows the
                    // unlinked arrow.
                    return ws != null && db != null && ws.getStatus() == SbugsStatus.STORED
                            ? TableModelSB.linked : TableModelSB.unlinked;
                case COL_HOST_TOP:
                    return (db != null
                            ? DepthUtils.convFromM(db.getTopDepth(), units) : "");
                case COL_HOST_BASE:
                    return (db != null
                            ? DepthUtils.convFromM(db.getBaseDepth(), units) : "");
                case COL_HOST_NUMBER:
                    return (db != null ? db.getCorenum() : "");
                default:
                    return "";
            }
        }

        /**
         * The class chosen here picks the renderer registered in init. The arrow column reports
         * Boolean so that ArrowCellRenderer draws TableModelSB.linked or unlinked. Any other index
         * falls back to CoredInterval, which maps to SbugsStatusRenderer.
         */
        @Override
        public Class getColumnClass(int c
        ) {
            switch (c) {
                case COL_DONOR_TOP:
                case COL_DONOR_BASE:
                    return DoubleStatus.class;
                case COL_DONOR_NUMBER:
                    return StringStatus.class;
                case COL_ARROW:
                    return Boolean.class;
                case COL_HOST_TOP:
                case COL_HOST_BASE:
                    return Double.class;
                case COL_HOST_NUMBER:
                    return String.class;
            }
            return CoredInterval.class;
        }

    }

    /**
     * Rebuilt wholesale by data.init after every change, so row indices are only valid until the
     * next rebuild.
     */
    private final MatchData<CoredInterval> data = new MatchData<>();
    private final SBdb db;

    /**
     * Both constructors assign well, units and db before calling init, because init reads all
     * three. The units character is mapped by DepthUnits.getUnits.
     */
    public DialogMatchCores(Frame parent, boolean modal, SBdb db, WsWell well, char units) throws SQLException, SBException {
        super(parent, modal, false);
        this.well = well;
        this.units = DepthUnits.getUnits(units);
        this.db = db;
        init();
    }

    public DialogMatchCores(JDialog parent, boolean modal, SBdb db, WsWell well, char units) throws SQLException, SBException {
        super(parent, modal, false);
        this.well = well;
        this.units = DepthUnits.getUnits(units);
        this.db = db;
        init();
    }

    private void init() throws SQLException, SBException {

        TableUtils.setTableHeaderBold(jTableMatch);
        prefs = new UserPrefsHelper(db);
        // When the well has no linked database well, null is passed for the database side.
        data.init(well.getCores().getList(),
                well.getLink() != null ? well.getLink().getCores().getList() : null);
        TableModelMatchCores model = new TableModelMatchCores();

        // Exclude removes the selected intervals from the workspace well only, while delete
        // removes them from the linked database well.
        ActionListener excludeAction = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                deleteCore(false);
            }
        };
        ActionListener deleteAction = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                deleteCore(true);
            }
        };

        ActionListener readAction = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e
            ) {
                readGrid();
            }
        };

        ActionListener saveAction = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e
            ) {
                save();
            }
        };

        ActionListener loadAction = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e
            ) {
                load();
            }
        };

        // The four null arguments leave those base-dialog actions without a handler.
        super.init(model, "Match Cored Intervals", excludeAction, deleteAction,
                null, null, null, null,
                readAction, saveAction, loadAction);

        // Titles and widths are applied after super.init, which installs the model and so creates
        // the columns being configured here.
        TableColumnModel columnModel = jTableMatch.getTableHeader().getColumnModel();
        for (int i = 0; i < model.getColumnCount(); i++) {
            columnModel.getColumn(i).setHeaderValue(colTitles[i]);
            columnModel.getColumn(i).setWidth(colWidths[i]);
        }
        columnModel.getColumn(COL_ARROW).setMaxWidth(colWidths[COL_ARROW]);

        jTableMatch.setDefaultRenderer(CoredInterval.class, new SbugsStatusRenderer());
        jTableMatch.setDefaultRenderer(StringStatus.class, new SbugsStatusRenderer());
        jTableMatch.setDefaultRenderer(DoubleStatus.class, new DepthStatusRenderer(2));
        jTableMatch.setDefaultRenderer(Double.class, new DepthRenderer(2));
        jTableMatch.setDefaultRenderer(Boolean.class, new ArrowCellRenderer());

    }

    /**
     * Returns without any message when the workspace has no cores or no linked well. A failed
     * store is reported, but the status refresh and re-pairing below still run.
     */
    private void save() {
        try {
            if (well.getCores().getSize() == 0) {
                return;
            }
            if (well.getLink() == null) {
                return;
            }

            HashSet<Integer> dType = new HashSet<>();
            // A single data-type code is passed to store, which limits what gets written.
            dType.add(19);
            try {
                well.store(dType);
            } catch (Exception ex) {
                SbugsExceptionHandler.showStackError(ex, this);
            }

            // Status is recomputed before the pairs are rebuilt so that the arrows reflect what
            // was just stored.
            well.updateCoreStatus(true);
            data.init(well.getCores().getList(),
                    well.getLink() != null ? well.getLink().getCores().getList() : null);
            refreshSorter();

        } catch (Exception ex) {
            SbugsExceptionHandler.showStackError(ex, this);
        }
    }

    /**
     * Maps a header cell to a field. Matching is exact after trimming and upper-casing, so " top
     * depth " becomes TOP and "core_no" becomes NUM. An unknown title throws, which
     * parseColumnTitles turns into a null column. A blank title gives NULLCOLUMN, which has no
     * case in readGrid's switch, so its cells are ignored.
     */
    private enum CoreXLSColumn {
        TOP(new String[]{"TOP", "TOP DEPTH", "TOP_DEPTH"}),
        BASE(new String[]{"BASE", "BASE DEPTH", "BASE_DEPTH"}),
        NUM(new String[]{"NUMBER", "CORE_NO"}),
        NULLCOLUMN(new String[]{"XXXXXXXXXXXXXXXXXXX"});
        private final String[] titles;

        CoreXLSColumn(String[] titles) {
            this.titles = titles;
        }

        static CoreXLSColumn getColumnType(String title) {
            if (title == null || title.trim().isEmpty()) {
                return NULLCOLUMN;
            }
            title = title.toUpperCase().trim();
            for (CoreXLSColumn col : CoreXLSColumn.values()) {
                for (String title1 : col.titles) {
                    if (title.equals(title1)) {
                        return col;
                    }
                }
            }
            throw new IllegalStateException("Unrecognised column title: " + title);
        }
    };

    /**
     * Lets the user pick a CSV or Excel file and remembers its path under JCOREFLE, committing
     * that straight away. Each row is then parsed into a top, base and core number. Qualifying
     * rows are appended to the workspace cores, and finally the pairs are rebuilt.
     */
    private void readGrid() {
        File file = null;
        try {
            FileNameExtensionFilter filter = new FileNameExtensionFilter("Excel or CSV file", "csv", "xls", "xlsx");
            file = FileChooserUtils.chooseReadableFile(DialogMatchCores.this, filter, new File(Lastval.getString(db, "JCOREFLE")));
            if (file == null) {
                return;
            }

            GridReader in = GridReader.getGridReader(file.getPath(), null);
            Lastval.putString(db, "JCOREFLE", file.getPath());
            db.commit();

            //Try to find a column title row
            boolean firstRow = true;
            // Set when any top depth is raised; this triggers a single warning dialog after the
            // whole file has been read.
            boolean warnDepths = false;
            CoreXLSColumn[] columns = null;
            String pendingCell = null;

            // lastBase starts at 0, so the first core's top is only raised when it is negative.
            double lastBase = 0, topDepth, baseDepth;
            while (in.nextRow()) {
                //Read the column titles, if present
                if (firstRow) {
                    String cell = in.getNextCell(false);
                    // Leading empty rows leave firstRow true, so the header test moves on to the
                    // next row.
                    if (cell == null || cell.isEmpty()) {
                        continue;
                    }

                    //No column titles present, so default to conventional input format
                    try {
                        // If the first non-empty cell parses as a number, the file is taken to
                        // have no header and the fixed order top, base, number is assumed. That
                        // first row is then read as data.
                        Double.parseDouble(cell);

                        String[] colNames = new String[]{"TOP", "BASE", "NUMBER"};
                        columns = new CoreXLSColumn[colNames.length];
                        for (int i = 0; i < colNames.length; i++) {
                            columns[i] = CoreXLSColumn.getColumnType(colNames[i]);
                        }
                        pendingCell = cell;
                    } catch (NumberFormatException ne) {
                        //Column titles present, so try to parse them
                        columns = parseColumnTitles(in, cell);
                    }
                    firstRow = false;
                    // After a header row, the loop skips to the next row. After a numeric first
                    // cell, control falls through so that the same row is parsed as data, starting
                    // with pendingCell.
                    if (pendingCell == null) {
                        continue;
                    }
                }

                //Read a row of data
                int colnum = 0;
                topDepth = 0.0;
                baseDepth = 0.0;
                String coreNumber = "";
                String cell;
                // pendingCell stands in for the first cell of the row exactly once and is then
                // cleared, so later cells come from the reader.
                while ((cell = pendingCell != null ? pendingCell : in.getNextCell(false)) != null) {
                    pendingCell = null;
                    // A null column, from an unrecognised or missing title, has its cell read and
                    // discarded.
                    if (columns[colnum] == null) {
                        colnum++;
                        if (colnum >= columns.length) {
                            break;
                        }
                        continue;
                    }
                    CoreXLSColumn type = columns[colnum];
                    switch (type) {
                        case TOP:
                            try {
                                // A depth that fails to parse is logged and stays 0.0 for this
                                // row.
                                topDepth = DepthUtils.parseDepthString(cell, units);
                            } catch (DepthParseException e) {
                                Logger.getLogger(DialogMatchCores.class.getName()).log(Level.WARNING, "Error parsing top depth : " + cell, e);
                            }
                            break;
                        case BASE:
                            try {
                                baseDepth = DepthUtils.parseDepthString(cell, units);
                            } catch (DepthParseException e) {
                                Logger.getLogger(DialogMatchCores.class.getName()).log(Level.WARNING, "Error parsing base depth : " + cell, e);
                            }
                            break;
                        case NUM:
                            // Strips only the three listed spellings of the word core. For
                            // example, "Core 12" becomes "12", while "cORE 3" is kept as "cORE 3".
                            coreNumber = cell.replace("Core", "").replace("CORE", "").replace("core", "").trim();
                            break;
                    }
                    colnum++;
                    if (colnum >= columns.length) {
                        break;
                    }
                }

                //Add this core
                if (topDepth > 0 || baseDepth > 0) {
                    if (topDepth < lastBase) {//fix too small top depths to agree with previous core
                        topDepth = lastBase;
                        System.out.println("Warning: top depth of core number " + coreNumber
                                + " modified to fit base of upper unit: " + topDepth);
                        warnDepths = true;
                    }
                    CoredInterval coredInterval = new CoredInterval(topDepth, baseDepth,
                            coreNumber, true, new Audit());
                    try {
                        well.getCores().add(coredInterval);
                    } catch (SBException sbe) {
                        // A rejected interval is reported and reading continues with the next row.
                        JOptionPane.showMessageDialog(DialogMatchCores.this, "Error adding interval: " + coredInterval + " : " + sbe.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
                    }
                }
                // Updated for every row, including rows that were skipped, so a blank row resets
                // lastBase to 0.
                lastBase = baseDepth;
            }
            if (warnDepths) {
                JOptionPane.showMessageDialog(DialogMatchCores.this, "Warning: some depths adjusted or rounded to avoid top of cores overlapping base of overlying core", getTitle(), JOptionPane.WARNING_MESSAGE);
            }
            in.close();
            // Re-pairing runs before the status update here, whereas save updates the status
            // first.
            data.init(well.getCores().getList(),
                    well.getLink() != null ? well.getLink().getCores().getList() : null);
            well.updateCoreStatus(true);
            refreshSorter();
        } catch (GridReaderException | SQLException | SBException ex) {
            StackError.showStackError("An error occurred while reading the file " + (file == null ? "<no file>" : file.getName()) + ".", ex);
        }
    }

    /**
     * The first title cell has already been read by the caller and is passed in. maxCol records
     * the last non-null title index, so trailing nulls do not widen the result. Example: "Top",
     * "Base", "", "Core_no" gives [TOP, BASE, NULLCOLUMN, NUM], so the empty title's column is
     * ignored when rows are read.
     */
    private CoreXLSColumn[] parseColumnTitles(GridReader in, String cell) throws GridReaderException {
        CoreXLSColumn[] columns;
        String[] colNames = new String[30];
        int maxCol = 0;

        int cellNum = 0;
        do {
            // The title array holds 30 entries. Title cells beyond that are ignored.
            if (cellNum >= colNames.length) {
                System.out.println("CellNumber: " + cellNum + " exceeds column title length!");
                break;
            }
            if (cell != null) {
                colNames[cellNum] = cell;
                maxCol = cellNum;
            }
            cellNum++;
        } while ((cell = in.getNextCell()) != null);

        columns = new CoreXLSColumn[maxCol + 1];
        for (int i = 0; i <= maxCol; i++) {
            try {
                if (colNames[i] == null) {
                    columns[i] = null;
                } else {
                    columns[i] = CoreXLSColumn.getColumnType(colNames[i]);
                }
            } catch (IllegalStateException | IllegalArgumentException e) {
                columns[i] = null;
            }
        }
        return columns;
    }

    /**
     * Read in a list of cored intervals (top depth, base depth, core number)
     * from a delimited text file and add them to the workspace well.
     */
    @Deprecated
    private void readCoredIntervals() {

        // Splits each line on a semicolon, comma or tab, and skips the first line when it contains
        // "depth" in any case. Lines with fewer than three fields are ignored. A depth parse error
        // ends the read at that line and is shown through the exception handler.
        FileNameExtensionFilter filter = new FileNameExtensionFilter("Text files", "dat", "csv", "txt");
        File file = FileChooserUtils.chooseReadableFile(DialogMatchCores.this, filter, new File(Lastval.tryGetString(db, "JCOREFLE")));
        if (file == null) {
            return;
        }
        String fileName = file.getPath();

        try {
            Lastval.tryPutString(db, "JCOREFLE", fileName);

            BufferedReader in = new BufferedReader(new FileReader(fileName));
            String delim = "[;,\t]";

            String buff = in.readLine();
            if (buff != null && buff.toLowerCase().contains("depth")) { //header present
                buff = in.readLine();
            }

            while (buff != null) {
                if (buff.length() > 0) {
                    String cols[] = buff.split(delim);
                    if (cols.length > 2) {

                        double topDepth = DepthUtils.parseDepthString(cols[0], units);
                        double baseDepth = DepthUtils.parseDepthString(cols[1], units);
                        String coreNumber = cols[2];

                        coreNumber = coreNumber.replace("Core", "");
                        coreNumber = coreNumber.replace("CORE", "");
                        coreNumber = coreNumber.replace("core", "");
                        coreNumber = coreNumber.trim();

                        CoredInterval coredInterval = new CoredInterval(topDepth, baseDepth,
                                coreNumber, true, new Audit());
                        well.getCores().add(coredInterval);
                    }
                }
                buff = in.readLine();
            }

            in.close();
            data.init(well.getCores().getList(),
                    well.getLink() != null ? well.getLink().getCores().getList() : null);
            well.updateCoreStatus(true);
            refreshSorter();

        } catch (Exception eio) {
            SbugsExceptionHandler.showStackError(eio, this);
        }
    }

    /**
     * fromDatabase selects the side taken from each selected pair: true deletes from the linked
     * well, and false excludes from the workspace. Selected rows with no interval on that side are
     * skipped; for example, three selected rows with one missing database side delete two. Only
     * database deletes ask for confirmation, and only they commit and notify observers.
     */
    private void deleteCore(boolean fromDatabase) {
        // Deleting from the database requires a linked well, so without one the user is pointed to
        // Exclude.
        if (fromDatabase && well.getLink() == null) {
            JOptionPane.showMessageDialog(DialogMatchCores.this, "No well data - use Exclude to remove from workspace",
                    getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        if (jTableMatch.getSelectedRowCount() == 0) {
            JOptionPane.showMessageDialog(DialogMatchCores.this, "No intervals selected",
                    getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }

        LinkedList<CoredInterval> toRemove = new LinkedList<>();
        for (int i : getSeletedRows()) {
            CoredInterval coredInterval;
            if (fromDatabase) {
                coredInterval = (CoredInterval) data.get(i).getDb();
            } else {
                coredInterval = (CoredInterval) data.get(i).getWs();
            }
            if (coredInterval != null) {
                toRemove.add(coredInterval);
            }
        }

        if (fromDatabase && toRemove.size() > 0) {
            String msg = "Really delete " + (toRemove.size() == 1 ? "this core?" : "these " + toRemove.size() + " cores?");
            if (JOptionPane.showConfirmDialog(DialogMatchCores.this, msg,
                    getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != 0) {
                return;
            }
        }

        try {
            Well deleteWell = fromDatabase ? well.getLink() : well;
            deleteWell.deleteCoredIntervals(toRemove);

            String text = (fromDatabase ? "deleted" : "excluded");
            JOptionPane.showMessageDialog(DialogMatchCores.this, "Cored intervals " + text + ": " + toRemove.size(), getTitle(), JOptionPane.INFORMATION_MESSAGE);
            well.updateCoreStatus(true);
            data.init(well.getCores().getList(),
                    well.getLink() != null ? well.getLink().getCores().getList() : null);
            refreshSorter();

            // Commit and notification come after the table has been refreshed, and only for
            // database deletes; a workspace exclusion is not committed here.
            if (fromDatabase) {
                deleteWell.getDataModel().commit();
                deleteWell.notifyObservers();
                deleteWell.getCores().notifyObservers();
            }
        } catch (SBPermissionException pe) {
            JOptionPane.showMessageDialog(DialogMatchCores.this, pe.getMessage(), getTitle(), JOptionPane.WARNING_MESSAGE);
        } catch (SQLException | SBException e) {
            // On failure, a database delete is rolled back so that no partial removal stays
            // pending.
            if (fromDatabase) {
                well.getLink().getDataModel().doRollback();
            }
            FrameRensaza.showStackError("Error " + (fromDatabase ? "deleting" : "excluding"), e, well.getLink() != null ? well.getLink().getDataModel() : null);
        }
    }

    /**
     * Loads the linked well's cores into the workspace through loadFromView, then recomputes
     * status and rebuilds the pairs. The confirmation appears only when the workspace already
     * holds cores.
     */
    public void load() {
        try {
            // The load goes ahead only when the user answers Yes; answering No or closing the
            // dialog abandons it.
            if (well.getCores().getSize() > 0
                    && JOptionPane.showConfirmDialog(DialogMatchCores.this, "Clear workspace?",
                            getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
                return;
            }

            well.getCores().loadFromView(well.getLink().getDataModel(), well.getLink().getWellCode());
            well.updateCoreStatus(true);
            data.init(well.getCores().getList(),
                    well.getLink() != null ? well.getLink().getCores().getList() : null);
            refreshSorter();

        } catch (Exception ex) {
            FrameRensaza.showStackError(ex.toString(), ex, well.getLink() != null ? well.getLink().getDataModel() : null);
        }
    }
}
