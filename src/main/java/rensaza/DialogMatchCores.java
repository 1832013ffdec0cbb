/*
 * Shows the workspace well's cored intervals beside those of its linked database well and lets the
 * user edit them. MatchData pairs the two lists into rows, and a table model renders each row.
 * init wires the exclude, delete, read, save and load actions into the base DialogMatch. After
 * changing the well's core list, each action re-pairs both lists with data.init, updates core
 * status and calls refreshSorter. The actions share data, well, units and db. Depths are held in
 * metres and converted to the chosen units for display.
 */
package rensaza;

import com.stratadata.util.io.FileChooserUtils;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Objects;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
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

import com.stratadata.util.depth.DepthUtils;
import util.MatchData;
import util.SB;
import util.SBException;
import util.SBPermissionException;
import util.SbugsFileFilter;
import util.exception.StackError;
import util.gridreader.GridReader;
import util.gridreader.GridReaderException;
import util.status.DoubleStatus;
import util.status.SbugsStatus;
import util.status.SbugsStatusRenderer;
import util.status.StringStatus;

public class DialogMatchCores extends rensaza.DialogMatch {

    /**
     * Columns 0–2 show the workspace interval, 3 the link arrow and 4–6 the database interval;
     * colTitles and colWidths are indexed by these constants, so all three must stay in the same
     * order.
     */
    private static final int COL_DONOR_TOP = 0;
    private static final int COL_DONOR_BASE = 1;
    private static final int COL_DONOR_NUMBER = 2;
    private static final int COL_ARROW = 3;
    private static final int COL_HOST_TOP = 4;
    private static final int COL_HOST_BASE = 5;
    private static final int COL_HOST_NUMBER = 6;
    private static final String[] colTitles = new String[]{
        "Top", "Base", "Number", "",
        "Top", "Base", "Number"
    };

    /**
     * Widths follow the colTitles order; init applies them to each column and also caps the arrow
     * column at its 20.
     */
    private static final int[] colWidths = {40, 40, 30, 20, 40, 40, 30};


    /**
     * Reads straight from the enclosing data pairs and keeps no copy, so a change to data shows
     * only after refreshSorter redraws the table.
     */
    private class TableModelMatchCores extends AbstractTableModel {

        @Override
        public int getRowCount() {
            // Reports zero rows instead of failing if the pair list is absent.
            if (data == null) {
                return 0;
            }
            return data.size();
        }

        @Override
        public int getColumnCount() {
            return colTitles.length;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            // A null pair renders every column as an empty string.
            MatchData.MatchPair<CoredInterval> pair = data.get(rowIndex);
            if (pair == null) {
                return "";
            }
            CoredInterval ws = pair.getWs();
            CoredInterval db = pair.getDb();
            switch (columnIndex) {
                case COL_DONOR_TOP:
                    // Workspace depths are converted using the well type and wrapped with the
                    // interval's status so the status renderer can mark them; host depths below
                    // are converted without the well type and carry no status.
                    return ws != null ? new DoubleStatus(DepthUtils.convFromM(ws.getTopDepth(), units, well.getType()),
                            ws.getStatus()) : null;
                case COL_DONOR_BASE:
                    return ws != null ? new DoubleStatus(DepthUtils.convFromM(ws.getBaseDepth(), units, well.getType()),
                            ws.getStatus()) : null;
                case COL_DONOR_NUMBER:
                    return ws != null ? new StringStatus(ws.getCorenum(), ws.getStatus()) : null;
                case COL_ARROW:
                    // Shows the linked arrow only when both sides exist and the workspace interval
                    // is STORED; a pair that has both sides in any other status shows unlinked.
                    return ws != null && db != null && ws.getStatus() == SbugsStatus.STORED ? TableModelSB.linked : TableModelSB.unlinked;
                case COL_HOST_TOP:
                    return db != null ? DepthUtils.convFromM(db.getTopDepth(), units) : "";
                case COL_HOST_BASE:
                    return db != null ? DepthUtils.convFromM(db.getBaseDepth(), units) : "";
                case COL_HOST_NUMBER:
                    return db != null ? db.getCorenum() : "";

            }
            return "";
        }

        @Override
        public Class getColumnClass(int c) {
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
                default:
                    return CoredInterval.class;
            }
        }
    };
    /**
     * Pairs of workspace interval and database interval, rebuilt with init after every change to
     * either list.
     */
    private final MatchData<CoredInterval> data = new MatchData();
    private final SBdb db;
    private UserPrefsHelper prefs;
    private final WsWell well;
    /**
     * Depth unit code used both to parse depths from input files and to convert stored metres for
     * display.
     */
    private final char units;

    /**
     * Creates the dialog for matching cored intervals.
     *
     * @throws SQLException
     */
    public DialogMatchCores(java.awt.Frame parent, boolean modal, SBdb db, WsWell _well, char _units) throws SQLException, SBException {
        super(parent, modal, false);

        this.well = _well;
        this.units = _units;
        this.db = db;
        init();
    }

    public DialogMatchCores(javax.swing.JDialog parent, boolean modal, SBdb db, WsWell _well, char _units) throws SQLException, SBException {
        super(parent, modal, false);

        this.well = _well;
        this.units = _units;
        this.db = db;
        init();
    }

    /**
     * The data is paired before the model is built so the first row count is right, and headers
     * and widths are set only after super.init has received the model.
     */
    private void init() throws SQLException, SBException {

        SB.setTableHeaderBold(jTableMatch);
        prefs = new UserPrefsHelper(db);
        // With no linked well, the workspace list is paired against null.
        data.init(well.getCores().getList(), well.getLink() != null ? well.getLink().getCores().getList() : null);
        TableModelMatchCores model = new TableModelMatchCores();

        // Exclude and delete share deleteCore; the flag chooses between removing from the
        // workspace well and deleting from the linked database well.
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
            public void actionPerformed(ActionEvent e) {
                readGrid();
            }
        };
        ActionListener saveAction = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                save();
            }
        };
        ActionListener loadAction = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                load();
            }
        };
        // The four null slots are actions this dialog does not supply; read, save and load fill
        // the last three positions.
        super.init(model, "Match Cored Intervals", excludeAction, deleteAction, null, null, null, null, readAction, saveAction, loadAction);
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
     * Stores only the cored-interval data type from the workspace into the database. It returns
     * silently when the workspace has no cores or no linked well.
     */
    private void save() {
        try {
            /**
             * Check that following conditions are observed otherwise return
             * with no action.
             */
            if (well.getCores().getSize() == 0) {
                return;
            }
            if (well.getLink() == null) {
                return;
            }
            final HashSet<Integer> dType = new HashSet<>();
            // data type code for cored intervals
            dType.add(19);

            // A store failure is shown but does not stop the method: the status update and
            // re-pairing still run, so the table reflects whatever was stored.
            try {
                well.store(dType);
            } catch (Exception ex) {
                SbugsExceptionHandler.showStackError(ex, this);
            }
            well.updateCoreStatus(true);

            data.init(well.getCores().getList(), well.getLink() != null ? well.getLink().getCores().getList() : null);
            refreshSorter();
        } catch (Exception ex) {
            SbugsExceptionHandler.showStackError(ex, this);
        }

    }

    /**
     * Maps header titles in an input sheet to the field they fill. Matching is case-insensitive
     * after trimming, so " top depth " becomes "TOP DEPTH" and maps to TOP.
     */
    private enum CoreXLSColumn {

        TOP(new String[]{"TOP", "TOP DEPTH", "TOP_DEPTH"}),
        BASE(new String[]{"BASE", "BASE DEPTH", "BASE_DEPTH"}),
        NUM(new String[]{"NUMBER", "CORE_NO"}),
        NULLCOLUMN(new String[]{"XXXXXXXXXXXXXXXXXXX"});
        private final String[] titles;

        private CoreXLSColumn(String[] titles) {
            this.titles = titles;
        }

        /**
         * A blank or null title returns NULLCOLUMN, which has no case in readGrid's switch, so its
         * cells are ignored.
         */
        static CoreXLSColumn getColumnType(String title) {

            if (title == null || title.trim().isEmpty()) {
                return NULLCOLUMN;
            }
            title = title.toUpperCase().trim();
            for (CoreXLSColumn col : values()) {
                for (String title1 : col.titles) {
                    if (title.equals(title1)) {
                        return col;
                    }
                }
            }
            // parseColumnTitles catches this and leaves the column null, so an unknown title such
            // as "Remarks" is skipped rather than failing the read.
            throw new IllegalStateException("Unrecognised column title: " + title);
        }
    }

    /**
     * Lets the user pick a CSV or Excel file, then adds each data row as a new cored interval in
     * the workspace well.
     */
    private void readGrid() {
        File file = null;
        try {
            FileNameExtensionFilter filter = new FileNameExtensionFilter("Excel or CSV file", "csv", "xls", "xlsx");
            file = FileChooserUtils.chooseReadableFile(this, filter, new File(Lastval.getString(db, "JCOREFLE")));
            GridReader in = GridReader.getGridReader(file.getPath(), null);
            // The chosen path is saved under JCOREFLE and committed before any rows are parsed, so
            // it is kept even if parsing fails later.
            Lastval.putString(db, "JCOREFLE", file.getPath());
            db.commit();
            boolean firstRow = true;
            boolean warnDepths = false;
            CoreXLSColumn[] columns = null;
            double lastBase = 0;
            String firstCell = null;

            while (in.nextRow()) {
                // The first non-empty first cell decides the layout. If it parses as a number, the
                // file has no header: the fixed order TOP, BASE, NUMBER is assumed, and the cell
                // is kept in firstCell to serve as that row's first value. Otherwise the row is
                // read as titles. Rows with an empty first cell are skipped while the header is
                // still being sought.
                if (firstRow) {
                    String cell = in.getNextCell(false);
                    if (cell == null || cell.isEmpty()) {
                        continue;
                    }
                    try {
                        Double.parseDouble(cell);
                        firstCell = cell;
                        String[] colNames = new String[]{"TOP", "BASE", "NUMBER"};
                        columns = new CoreXLSColumn[colNames.length];
                        for (int i = 0; i < colNames.length; i++) {
                            columns[i] = CoreXLSColumn.getColumnType(colNames[i]);
                        }
                    } catch (NumberFormatException ne) {
                        columns = parseColumnTitles(in, cell);

                    }
                    firstRow = false;
                    // A header row holds no data, so the loop moves on; a numeric first row falls
                    // through and is parsed as data.
                    if (firstCell == null) {
                        continue;
                    }
                }

                int colnum = 0;
                double topDepth = 0;
                double baseDepth = 0;
                String coreNumber = "";
                // Starts with the held firstCell when there is one, because the reader has already
                // consumed it. The loop stops at a null cell or once one value per column type has
                // been read, and null column types are skipped.
                for (String cell = firstCell != null ? firstCell : in.getNextCell(false); cell != null; cell = in.getNextCell(false)) {
                    if (columns[colnum] != null) {
                        CoreXLSColumn type = columns[colnum];
                        switch (type) {
                            case TOP:
                                topDepth = DepthUtils.parseDepthString(cell, units);
                                break;
                            case BASE:
                                baseDepth = DepthUtils.parseDepthString(cell, units);
                                break;
                            case NUM:
                                coreNumber = cell;
                                // Strips "Core" in three casings, then trims, so "Core 3" gives
                                // "3"; other casings such as "cOre" are left in place.
                                coreNumber = coreNumber.replace("Core", "");
                                coreNumber = coreNumber.replace("CORE", "");
                                coreNumber = coreNumber.replace("core", "");
                                coreNumber = coreNumber.trim();
                                break;
                        }
                    }
                    colnum++;
                    if (colnum >= columns.length) {
                        break;
                    }
                }
                firstCell = null;
                // Rows whose top and base are both zero or less add nothing, but lastBase is still
                // taken from this row's base further down.
                if (topDepth > 0 || baseDepth > 0) {

                    // A top above the previous row's base is raised to that base. For example, a
                    // previous base of 1012.5 and a top of 1010.0 give a top of 1012.5, and one
                    // warning is shown after the loop. The check uses file order, not sorted depth
                    // order.
                    if (topDepth < lastBase) {
                        topDepth = lastBase;
                        System.out.println("Warning: top depth of core number " + coreNumber + " modified to fit base of upper unit: " + topDepth);
                        warnDepths = true;
                    }

                    // Each row becomes a new interval with a fresh Audit; if adding it fails, the
                    // error is shown for that row and reading continues.
                    CoredInterval coredInterval = new CoredInterval(topDepth, baseDepth, coreNumber, true, new Audit());
                    try {
                        well.getCores().add(coredInterval);
                    } catch (SBException sbe) {
                        JOptionPane.showMessageDialog(this, "Error adding interval: " + coredInterval + " : " + sbe.getMessage(),
                                getTitle(), JOptionPane.ERROR_MESSAGE);
                    }

                }
                lastBase = baseDepth;
            }
            if (warnDepths) {
                JOptionPane.showMessageDialog(this,
                        "Warning: some depths adjusted or rounded to avoid top of cores overlapping base of overlying core",
                        getTitle(), JOptionPane.WARNING_MESSAGE);
            }
            in.close();

            data.init(well.getCores().getList(), well.getLink() != null ? well.getLink().getCores().getList() : null);
            well.updateCoreStatus(true);
            refreshSorter();
        } catch (GridReaderException | SQLException | SBException ex) {
            // Only reader, SQL and SB exceptions are caught here; the message names the file when
            // one was chosen.
            StackError.showStackError("An error occurred while reading the file "+(file==null?"<no file>":file.getName())+".", ex);            
        }
    }

    /**
     * Builds one column type per header cell, starting from the cell already read. Only the first
     * 30 titles are kept; extra cells are counted and logged. The array ends at the last non-null
     * title, so "Top","Base","Remarks","Number" gives [TOP, BASE, null, NUM].
     */
    private CoreXLSColumn[] parseColumnTitles(GridReader in, String cell) throws GridReaderException {
        String[] colNames = new String[30];
        int maxCol = 0;
        int cellNum = 0;
        do {
            if (cellNum >= colNames.length) {
                System.out.println("CellNumber: " + cellNum + " exceeds column title length!");
            }
            if (cell != null && cellNum < colNames.length) {
                colNames[cellNum] = cell;
                maxCol = cellNum;
            }
            cellNum++;
        } while ((cell = in.getNextCell()) != null);


        CoreXLSColumn[] columns = new CoreXLSColumn[maxCol + 1];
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
     * Reads .dat, .csv or .txt lines split on semicolon, comma or tab and takes the first three
     * fields as top, base and number. The first line is skipped when it contains "depth" in any
     * case.
     */
    private void readCoredIntervals() {


        SbugsFileFilter filter = new SbugsFileFilter();
        JFileChooser jFileChooser = new javax.swing.JFileChooser();

        File setDir = null;
        // If Lastval fails, or the stored path no longer exists, the chooser starts in the current
        // directory.
        try {
            setDir = new File(Lastval.getString(db, "JCOREFLE"));
        } catch (SQLException e) {
        }
        if (setDir == null || !setDir.exists()) {
            setDir = new File(".");
        }

        jFileChooser.setCurrentDirectory(setDir);

        SbugsFileFilter sf = new SbugsFileFilter();
        sf.addExtension("dat");
        sf.addExtension("csv");
        sf.addExtension("txt");
        jFileChooser.setFileFilter(sf);

        if (jFileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            String fileName = jFileChooser.getSelectedFile().getPath();
            try {
                Lastval.putString(db, "JCOREFLE", fileName);
                db.commit();
                BufferedReader in = new BufferedReader(new FileReader(fileName));
                String delim = "[;,\t]";
                String buff = in.readLine();
                if (buff != null && buff.toLowerCase().contains("depth")) {
                    buff = in.readLine();
                }

                while (buff != null) {

                    if (buff.length()
                            > 0) {
                        String[] cols = buff.split(delim);
                        // Lines with fewer than three fields are skipped. Tops are not adjusted
                        // for overlap here, and any failure ends the whole file through the outer
                        // catch.
                        if (cols.length > 2) {

                            double topDepth = DepthUtils.parseDepthString(cols[0], units);
                            double baseDepth = DepthUtils.parseDepthString(cols[1], units);
                            String coreNumber = cols[2];
                            coreNumber = coreNumber.replace("Core", "");
                            coreNumber = coreNumber.replace("CORE", "");
                            coreNumber = coreNumber.replace("core", "");
                            coreNumber = coreNumber.trim();
                            CoredInterval coredInterval = new CoredInterval(topDepth, baseDepth, coreNumber, true, new Audit());
                            well.getCores().add(coredInterval);
                        }
                    }
                    buff = in.readLine();
                }
                in.close();
                data.init(well.getCores().getList(), well.getLink() != null ? well.getLink().getCores().getList() : null);
                well.updateCoreStatus(true);
                refreshSorter();
            } catch (Exception eio) {
                SbugsExceptionHandler.showStackError(eio, this);
            }
        }
    }

    /**
     * Collects each selected row's interval from one side, the database side when fromDatabase is
     * set and the workspace side otherwise. Rows with nothing on that side are skipped, so the
     * reported count can be smaller than the selection.
     */
    private void deleteCore(boolean fromDatabase) {

        if (fromDatabase && well.getLink() == null) {
            JOptionPane.showMessageDialog(this, "No well data - use Exclude to remove from workspace", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        if (jTableMatch.getSelectedRowCount() == 0) {
            JOptionPane.showMessageDialog(this, "No intervals selected", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }

        LinkedList<CoredInterval> toRemove = new LinkedList<>();

        for (int i : getSeletedRows()) {

            CoredInterval coredInterval;
            if (fromDatabase) {
                coredInterval = data.get(i).getDb();
            } else {
                coredInterval = data.get(i).getWs();
            }
            if (coredInterval != null) {
                toRemove.add(coredInterval);
            }
        }
        // Only database deletion asks for confirmation; exclusion from the workspace happens at
        // once.
        if (fromDatabase && toRemove.size() > 0) {
            String msg = "Really delete " + (toRemove.size() == 1 ? "this core?" : "these " + toRemove.size() + " cores?");
            if (JOptionPane.showConfirmDialog(this, msg, getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
                return;
            }
        }
        try {
            Well deleteWell = fromDatabase ? well.getLink() : well;
            // An empty list is still passed on, and the message then reports 0.
            deleteWell.deleteCoredIntervals(toRemove);
            String text = fromDatabase ? "deleted" : "excluded";
            JOptionPane.showMessageDialog(this, "Cored intervals " + text + ": " + toRemove.size(), getTitle(), JOptionPane.INFORMATION_MESSAGE);
            well.updateCoreStatus(true);
            data.init(well.getCores().getList(), well.getLink() != null ? well.getLink().getCores().getList() : null);
            refreshSorter();
            // The database delete is committed only after the table refresh, and observers of the
            // linked well and its core list are notified after the commit.
            if(fromDatabase) {
                deleteWell.getDataModel().commit();
                deleteWell.notifyObservers();
                deleteWell.getCores().notifyObservers();
            }
        } catch (SBPermissionException pe) {
            JOptionPane.showMessageDialog(this, pe.getMessage(), getTitle(), JOptionPane.WARNING_MESSAGE);
        } catch (SQLException | SBException e) {
            if(fromDatabase) well.getLink().getDataModel().doRollback();
            FrameRensaza.showStackError("Error " + (fromDatabase ? "deleting" : "excluding"), e,
                    well.getLink()!=null?well.getLink().getDataModel():null);
        }

    }

    public void load() {

        try {
            if (well.getCores().getSize() > 0) {
                // Only an explicit Yes loads; No or closing the dialog cancels. This load expects a
                // linked well and reports the error when there is none.
                if (JOptionPane.showConfirmDialog(this, "Clear workspace?", getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
                    return;
                }
            }
            // Replaces the workspace cores with those read from the linked well's data model by
            // well code, then updates status and re-pairs.
            well.getCores().loadFromView(well.getLink().getDataModel(), well.getLink().getWellCode());
            well.updateCoreStatus(true);
            data.init(well.getCores().getList(), well.getLink() != null ? well.getLink().getCores().getList() : null);
            refreshSorter();

        } catch (Exception ex) {
            FrameRensaza.showStackError(ex.toString(), ex,
                    well.getLink()!=null?well.getLink().getDataModel():null);
        }
    }
}
