/*
 * Shows a preview of a delimited or spreadsheet file in a table and lets the user map its columns
 * to sample fields (well, top and base depth, type, analyst, label, comments, weight) plus one
 * contiguous range of taxon columns. The constructor loads every cell into csvModel, then
 * scanFields guesses each mapping by searching the cells for whole-word labels, and guesses the
 * first data row from the depth column. colStart, titleRow, startRow, catRow and colTaxaEnd are
 * the shared state: the checkbox and spinner handlers edit them, and reColour repaints the preview
 * from them after each edit. The OK handler checks them and sets isOK before disposing, while
 * Cancel disposes with isOK still false.
 */
package rensaza;

import com.stratadata.util.ui.HelpUtils;

import java.awt.Color;
import java.awt.Cursor;
import java.io.IOException;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SpinnerNumberModel;
import javax.swing.table.TableColumn;

import rensaza.util.UserPrefsHelper;

import model3.SBdb;

import util.gridreader.GridReader;
import util.gridreader.GridReaderException;
import util.gridreader.XLSGridReader;

/**
 * Spinners show 1-based column and row numbers while colStart holds 0-based column indices, so
 * handlers add or subtract one at each crossing; a column spinner at 0 means that field is not
 * mapped.
 */
public class DialogCSVImport extends javax.swing.JDialog {

    /**
     * Set only by the OK handler, and only after every check there passes; stays false on Cancel
     * or when the window is closed.
     */
    boolean isOK = false;
    /**
     * Becomes true only when a comments column is mapped and the Biostrat. comments radio button
     * is selected at the moment OK is accepted.
     */
    boolean isBiocom = false;
    private final String fileName;
    /**
     * 1-based first data row. scanFirstRow may move it down to the first row whose depth cell
     * parses as a number, and the data-row spinner overwrites it directly.
     */
    int startRow = 1;
    /**
     * Ordered array with names of relevant columns
     */
    private final static String[] colLabels = new String[]{"WELL", "TOP", "BASE", "TYPE", "ANALYST", "LABEL",
            "COMMENTS", "WEIGHT", ""};

    /**
     * 0-based column for each handle below, -1 while unmapped. For TAXA it is the first taxon
     * column, with the range ending at colTaxaEnd; actionSpinner steers a moved field away from
     * any column another handle already holds.
     */
    final int[] colStart = new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1};
    /**
     * Use these numerical handles in data table columns.
     */
    final static int WELL = 0;
    final static int TOP = 1;
    final static int BASE = 2;
    final static int TYPE = 3;
    final static int ANALYST = 4;
    final static int LABEL = 5;
    final static int COMMENTS = 6;
    final static int WEIGHT = 7;
    final static int TAXA = 8;
    /**
     * 1-based row of the column titles; it picks the row on which the taxa band is painted and
     * must stay above startRow for OK to accept.
     */
    int titleRow;
    /**
     * 1-based row of taxon categories, 0 meaning none; it is only stored and plays no part in
     * colouring or in the OK checks.
     */
    int catRow;
    /**
     * 0-based inclusive last taxon column, -1 while no taxa range is set.
     */
    int colTaxaEnd = -1;
    String delim = null;

    /**
     * One colour per handle, TAXA included, filled in init and shared by checkbox backgrounds and
     * cell highlights.
     */
    private final Color[] colColour = new Color[DialogCSVImport.colLabels.length];
    /**
     * Indexed by the handles WELL to WEIGHT only; TAXA has its own start and end spinners and
     * checkbox, so these arrays are one entry shorter than colLabels.
     */
    private final JSpinner[] spinners = new JSpinner[DialogCSVImport.colLabels.length - 1];
    private final JCheckBox[] checkBoxes = new JCheckBox[DialogCSVImport.colLabels.length - 1];
    private final SpinnerNumberModel rowModel = new SpinnerNumberModel(0, 0, 20, 1);
    private final SpinnerNumberModel titleModel = new SpinnerNumberModel(0, 0, 20, 1);
    /**
     * Holds the grid of CellBackground cells shown in jTableFile; the scanning and colouring code
     * reads its rowCount, columnCount and data directly.
     */
    private final TableModelCSVImport csvModel = new TableModelCSVImport();
    /**
     * Supplies useSampleTops, which decides whether a generic DEPTH column and the first-data-row
     * scan use the top or the base depth, and backs the preferences helper given to the sheet
     * chooser.
     */
    private final SBdb db;
    /**
     * Set when the worksheet chooser is closed without a choice; the constructor then stops before
     * any scanning.
     */
    boolean isCancelled = false;
    /**
     * Name of the sheet picked in the chooser; stays null for single-sheet or non-spreadsheet
     * files.
     */
    String workSheetName = null;

    /**
     * Creates new form DialogCSVImport
     *
     * @param parent parent
     * @param modal is modal
     * @param db db
     * @param fileName fileName
     * @param isDiatomFile isDiatomFile
     * @throws java.io.IOException IOException
     */
    public DialogCSVImport(java.awt.Frame parent, boolean modal, SBdb db, String fileName, boolean isDiatomFile)
            throws IOException {
        super(parent, modal);
        this.fileName = fileName;
        this.db = db;
        // initComponents must run first: init and scanFields use the table, spinners and
        // checkboxes it creates, and its change listeners are already attached, so every setValue
        // made during scanning passes through the spinner handlers.
        initComponents();
        init();
        if (isCancelled) {
            return;
        }
        // For diatom files nothing is guessed: all checkboxes stay clear and colStart stays all
        // -1, leaving every mapping to the user.
        if (!isDiatomFile) {
            scanFields();
        }
        // Tells the table the model contents have changed so the loaded and coloured cells are
        // painted.
        csvModel.fireTableDataChanged();
    }

    private void init() throws IOException {
        setUpColorRenderer(jTableFile);
        setTitle("CSV File Import Parameters");
        this.getRootPane().setDefaultButton(jButtonOK);
        // Set up colors
        float factor = 1f / colColour.length;
        for (int i = 0; i < colColour.length; i++) {
            colColour[i] = new Color(Color.HSBtoRGB(i * factor, 0.4f, 0.9f));
        }
        // Set up field/spinner mapping
        spinners[WELL] = jSpinnerWell;
        spinners[TOP] = jSpinnerTop;
        spinners[BASE] = jSpinnerBase;
        spinners[TYPE] = jSpinnerType;
        spinners[ANALYST] = jSpinnerAnalyst;
        spinners[LABEL] = jSpinnerLabel;
        spinners[COMMENTS] = jSpinnerComments;
        spinners[WEIGHT] = jSpinnerWeight;
        // Checkboxes
        checkBoxes[WELL] = jCheckBoxWellName;
        checkBoxes[TOP] = jCheckBoxDepthTop;
        checkBoxes[BASE] = jCheckBoxDepthBase;
        checkBoxes[TYPE] = jCheckBoxType;
        checkBoxes[ANALYST] = jCheckBoxAnalyst;
        checkBoxes[LABEL] = jCheckBoxLabel;
        checkBoxes[COMMENTS] = jCheckBoxComments;
        checkBoxes[WEIGHT] = jCheckBoxWeight;
        // Finally populate data model
        jTextFieldFile.setText(fileName);
        GridReader in = null;
        int nRows = 0;
        int nCols = 0;
        try {
            in = GridReader.getGridReader(fileName, null);
            if (in instanceof XLSGridReader) {
                XLSGridReader xin = (XLSGridReader)in;
                List<String> sheets = xin.getSheets();
                // With a single sheet the reader's current sheet is used and workSheetName stays
                // null.
                if (sheets.size() > 1) { // show dialog for user to choose sheet
                    DialogList<String> dialog = new DialogList<>(this, true, "Select Worksheet", new UserPrefsHelper(db),
                            sheets, true, false, null);
                    dialog.setLocationRelativeTo(this);
                    dialog.setVisible(true);
                    // A null selection means the chooser closed without a pick; returning here
                    // still runs the finally block, so the reader is closed.
                    if (dialog.getSelection() == null) {
                        // Must have cancelled
                        isCancelled = true;
                        return;
                    }
                    workSheetName = dialog.getSelection();
                    xin.setSheet(workSheetName);
                }
            }
            // First pass only measures: nRows counts rows and nCols keeps the widest row, since
            // rows can hold different numbers of cells. Example: rows of 3, 5 and 4 cells give
            // nRows 3 and nCols 5.
            while (in.nextRow()) {
                nRows++;
                int cols = 0;
                while (in.getNextCell(false) != null) {
                    cols++;
                }
                if (cols > nCols) {
                    nCols = cols;
                }
            }
            // The grid has to be sized before any cell is stored, so the cells are read in a
            // second pass from the start of the file.
            in.rewind(); // back to the beginning
            csvModel.setSize(nRows, nCols);
            // Table column 0 is a narrow blank-headed column drawn by GreyRenderer with a hand
            // cursor; the file's columns follow from table index 1.
            TableColumn firstColumn = jTableFile.getColumnModel().getColumn(0);
            firstColumn.setHeaderValue(" ");
            firstColumn.setPreferredWidth(30);
            GreyRenderer renderer = new GreyRenderer(false);
            renderer.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            firstColumn.setCellRenderer(renderer);
            // Headers are numbered from 1 so they match the values shown on the column spinners.
            for (int i = 1; i <= nCols; i++) {
                jTableFile.getColumnModel().getColumn(i).setHeaderValue(i + "");
            }
            int row = 0;
            while (in.nextRow()) {
                int col = 0;
                String strg; // add empty strings also
                // Rows shorter than nCols leave their trailing cells null; colourGrid creates
                // cells there when it needs to paint them.
                while ((strg = in.getNextCell(false)) != null) {
                    CellBackground cell = new CellBackground();
                    cell.data = strg;
                    cell.colour = Color.white;
                    csvModel.setValueAt(cell, row, col);
                    col++;
                }
                row++;
            }
        } catch (GridReaderException eio) {
            Throwable cause = eio.getCause();
            JOptionPane.showMessageDialog(null, eio.getMessage() + "\n" + (cause != null ? cause.toString() : ""));
            eio.printStackTrace();
            return;
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }

    /**
     * Guesses the whole mapping in order: label columns, then the taxa range, then the first data
     * row, then the title and category rows, and finally repaints. titleRow ends as the row of the
     * last of WELL, TOP, BASE, generic DEPTH, TYPE and ANALYST that was found; LABEL, COMMENTS and
     * WEIGHT never change it.
     */
    final void scanFields() {
        int temp;
        titleRow = 0;
        // Start by looking for obvious fields
        temp = scanColumn(WELL, jCheckBoxWellName, jSpinnerWell, null);
        if (temp > 0) {
            titleRow = temp;
        }
        temp = scanColumn(TOP, jCheckBoxDepthTop, jSpinnerTop, null);
        if (temp > 0) {
            titleRow = temp;
        }
        temp = scanColumn(BASE, jCheckBoxDepthBase, jSpinnerBase, null);
        if (temp > 0) {
            titleRow = temp;
        }
        // If neither depth column is found, search for generic depth
        if (colStart[TOP] < 0 && colStart[BASE] < 0) {
            if (db.useSampleTops()) {
                temp = scanColumn(TOP, jCheckBoxDepthTop, jSpinnerTop, "DEPTH");
                if (temp > 0) {
                    titleRow = temp;
                }
            } else {
                temp = scanColumn(BASE, jCheckBoxDepthBase, jSpinnerBase, "DEPTH");
                if (temp > 0) {
                    titleRow = temp;
                }
            }
        }
        temp = scanColumn(TYPE, jCheckBoxType, jSpinnerType, null);
        if (temp > 0) {
            titleRow = temp;
        }
        temp = scanColumn(ANALYST, jCheckBoxAnalyst, jSpinnerAnalyst, null);
        if (temp > 0) {
            titleRow = temp;
        }
        scanColumn(LABEL, jCheckBoxLabel, jSpinnerLabel, null);
        scanColumn(COMMENTS, jCheckBoxComments, jSpinnerComments, null);
        // NOTES is tried only after no COMMENTS title was found anywhere.
        if (colStart[COMMENTS] < 0) {
            // 2nd attempt
            scanColumn(COMMENTS, jCheckBoxComments, jSpinnerComments, "NOTES");
        }
        scanColumn(WEIGHT, jCheckBoxWeight, jSpinnerWeight, null);

        // Anything left is assumed to be a taxon column
        colStart[TAXA] = -1; // default
        int taxaColumnStart = -1;
        for (int i = 0; i < colStart.length; i++) {
            if (colStart[i] >= taxaColumnStart) {
                taxaColumnStart = colStart[i] + 1;
            }
        }
        // When the rightmost mapped column is already the last one there is no room, so TAXA stays
        // -1 and the taxa controls are disabled below.
        if (taxaColumnStart < csvModel.columnCount) {
            colStart[TAXA] = taxaColumnStart;
        }
        if (colStart[TAXA] >= 0) {
            jCheckBoxTaxa.setSelected(true);
            jCheckBoxTaxa.setBackground(colColour[TAXA]);
            // This setValue fires the taxa spinner handler while colTaxaEnd still holds its old
            // value, which can raise colTaxaEnd to the start; the next two lines then set the end
            // to the last column.
            jSpinnerTaxa.setValue(colStart[TAXA] + 1);
            colTaxaEnd = csvModel.columnCount - 1;
            jSpinnerTaxaEnd.setValue(colTaxaEnd + 1);
            // Each field spinner is capped at the 1-based value colStart[TAXA], which is the last
            // column before the taxa; unmapped fields get value 0 and are disabled.
            for (int i = 0; i < spinners.length; i++) {
                if (spinners[i] != jSpinnerTaxa && colStart[TAXA] > 0) {
                    spinners[i].setModel(new SpinnerNumberModel(colStart[i] + 1, 0, colStart[TAXA], 1));
                }
                if (colStart[i] < 0) {
                    spinners[i].setEnabled(false);
                }
            }
        } else {
            jSpinnerTaxa.setEnabled(false);
            jSpinnerTaxaEnd.setEnabled(false);
        }
        // Must follow the depth scans, since it reads colStart[TOP] or colStart[BASE] to pick the
        // column it tests.
        scanFirstRow();
        // startRow is at least 1 before this point, so this branch always runs. The spinner is
        // limited to 1..rowCount, or to startRow when the grid has fewer rows.
        if (startRow > 0) {
            jSpinnerRow.setModel(new SpinnerNumberModel(startRow, 1, Math.max(csvModel.rowCount, startRow), 1));
        }
        // With no title found the layout is guessed backwards from the data row: titleRow =
        // startRow - 2 and catRow the row just under it. Example: data at row 4 gives titles at 2
        // and categories at 3; data at row 1 gives -1 and 0, and titleRow is then lifted to 1.
        if (titleRow == 0) {
            // No title row found
            if (startRow > 0) {
                titleRow = startRow - 2;
                catRow = titleRow + 1;
            } else {
                titleRow = 1;
                catRow = 0;
            }
        } else if (startRow - titleRow > 1) {
            catRow = titleRow + 1;
        }
        // The title spinner's minimum is 1, so titleRow is clamped to it before the model is
        // built.
        if (titleRow <= 0) {
            titleRow = 1;
        }
        jSpinnerTitles.setModel(new SpinnerNumberModel(titleRow, 1, Math.max(csvModel.rowCount, titleRow), 1));
        // Minimum 0 lets the user state that there is no category row.
        jSpinnerCategories.setModel(new SpinnerNumberModel(catRow, 0, Math.max(csvModel.rowCount, catRow), 1));
        reColour();
    }

    /**
     * Moves startRow down to the first row, from the current startRow on, whose depth cell holds a
     * number; if no row qualifies startRow is left as it is. The depth column is TOP or BASE
     * according to useSampleTops, falling back to column 0 when that column is unmapped.
     */
    void scanFirstRow() {
        int column;
        if (db.useSampleTops()) {
            column = colStart[TOP];
        } else {
            column = colStart[BASE];
        }
        if (column < 0) {
            column = 0;
        }
        CellBackground[][] data = csvModel.data;
        for (int row = startRow - 1; row < csvModel.rowCount; row++) {
            if (data[row][column] != null) {
                String strg = data[row][column].data;
                if (strg != null && strg.trim().length() > 0) {
                    try {
                        // A range like 1200-1210 is split on hyphens and its first part tested;
                        // text that does not split into exactly two parts is skipped, so -5 (one
                        // token) or 1-2-3 (three tokens) never marks the data start.
                        if (strg.contains("-")) {
                            StringTokenizer tok = new StringTokenizer(strg, "-");
                            if (tok.countTokens() != 2) {
                                continue;
                            }
                            strg = tok.nextToken();
                        }
                        // The parse is only a test: a NumberFormatException sends the loop on to
                        // the next row, so title text above the data is passed over.
                        Float.parseFloat(strg);
                        // row is 0-based while startRow is 1-based.
                        startRow = row + 1;
                        return;
                    } catch (NumberFormatException e) { // keep trying
                    }
                }
            }
        }
    }

    /**
     * Locate the column 1st passed, if it exists; return title row else 0 if not
     * found. Some, e.g. TYPE, may still be found in lower rows.
     *
     * @param index index
     * @param jCheckBox jCheckBox
     * @param spinner spinner
     * @param override override
     * @return the 1-based row of the column title, or 0 if not found
     */
    int scanColumn(int index, JCheckBox jCheckBox, JSpinner spinner, String override) {
        CellBackground[][] data = csvModel.data;
        int sRow = 0;
        int sCol = 0;
        boolean found = false;
        String strg, columnLabel;
        CellBackground cell;
        int iCol;
        int iRow = 0, charIndex;
        // The search covers every row, not just a header area, in row-major order, so the match
        // kept is the topmost and, within that row, the leftmost.
        findColumn:
        while (iRow < csvModel.rowCount) {
            iCol = 0;
            while (iCol < csvModel.columnCount) {
                if ((cell = data[iRow][iCol]) == null) {
                    iCol++;
                    continue;
                }
                strg = cell.data;
                columnLabel = colLabels[index];
                // override replaces the built-in label, as for DEPTH and NOTES, but the result is
                // still stored under index.
                if (override != null) {
                    columnLabel = override;
                }
                // Match whole words only
                if (strg != null && (charIndex = strg.toUpperCase().indexOf(columnLabel)) >= 0) {
                    if (charIndex == 0 || strg.charAt(charIndex - 1) == ' ') {
                        if (strg.length() == (columnLabel.length() + charIndex)
                                || strg.charAt(columnLabel.length() + charIndex) == ' ') {
                            found = true;
                            sRow = iRow + 1;
                            sCol = iCol;
                            break findColumn;
                        }
                    }
                }
                iCol++;
            }
            iRow++;
        }
        if (found) {
            jCheckBox.setSelected(true);
            // colStart is stored before the spinner is set, so the spinner handler fired by
            // setValue finds the column already recorded under index and keeps it.
            colStart[index] = sCol;
            spinner.setValue(sCol + 1);
            jCheckBox.setBackground(colColour[index]);
            return sRow;
        }
        // On a miss only the checkbox is cleared and uncoloured; colStart[index] and the spinner
        // keep their previous values.
        jCheckBox.setSelected(false);
        jCheckBox.setBackground(jPanel1.getBackground());
        return 0;
    }

    /**
     * Paints a block of cells: startRow and endRow are 1-based and both inclusive, columns are
     * 0-based and inclusive. Example: rows 3 to 10 and columns 2 to 2 paint data[2..9][2]. A
     * startRow of 0 or less paints nothing, and the columns are cut at each row's length.
     */
    void colourGrid(Color colour, int startRow, int endRow, int startColumn, int endColumn) {
        CellBackground[][] data = csvModel.data;
        if (startColumn >= csvModel.data[0].length) {
            return;
        }
        int iCol;
        for (int iRow = startRow - 1; iRow >= 0 && iRow < endRow; iRow++) {
            for (iCol = startColumn; iCol <= endColumn && iCol < data[iRow].length; iCol++) {
                // Null cells from short rows get an empty cell so the colour can still be shown.
                if (data[iRow][iCol] == null) {
                    data[iRow][iCol] = new CellBackground();
                }
                data[iRow][iCol].colour = colour;
            }
        }
    }

    /**
     * Rebuilds all highlighting from the current state: every existing cell goes white, each
     * mapped field column is painted from startRow down to the last row, and the taxa range is
     * painted on the title row only.
     */
    void reColour() {
        CellBackground[][] data = csvModel.data;
        for (int iRow = 0; iRow < csvModel.rowCount; iRow++) {
            for (int iCol = 0; iCol < csvModel.columnCount; iCol++) {
                if (data[iRow][iCol] != null) {
                    data[iRow][iCol].colour = Color.white;
                }
            }
        }
        // Stops before TAXA, whose colour covers a column range and is painted separately below.
        for (int i = 0; i < colLabels.length - 1; i++) {
            if (colStart[i] >= 0) {
                colourGrid(colColour[i], startRow, csvModel.rowCount, colStart[i], colStart[i]);
            }
        }
        if (colStart[TAXA] >= 0) {
            colourGrid(colColour[TAXA], titleRow, titleRow, colStart[TAXA], colTaxaEnd);
        }
        // Makes the table redraw with the new cell colours.
        jTableFile.updateUI();
    }

    /**
     * Each cell value in the model is a CellBackground, so registering the renderer by that class
     * applies it to every data cell.
     */
    private void setUpColorRenderer(JTable table) {
        table.setDefaultRenderer(CellBackground.class, new BackgroundRenderer(false));
    }

    /**
     * Shared by the field checkboxes. Checking rescans for the field's built-in label only, not
     * the DEPTH or NOTES fallback; unchecking clears the column and sets the spinner to 0, which
     * fires actionSpinner with -1 so the field stays off.
     */
    void actionCheckBox(int index) {
        if (checkBoxes[index].isSelected()) {
            checkBoxes[index].setBackground(colColour[index]);
            // If the rescan finds nothing it clears the checkbox again, yet the spinner is still
            // enabled below, so the user can then pick a column by hand.
            scanColumn(index, checkBoxes[index], spinners[index], null);
            reColour();
            spinners[index].setEnabled(true);
        } else {
            colStart[index] = -1;
            checkBoxes[index].setBackground(this.getBackground());
            spinners[index].setValue(0);
            spinners[index].setEnabled(false);
            reColour();
        }
    }

    /**
     * Wired to the Well Name checkbox in initComponents; the method shares that checkbox's name.
     */
    private void jCheckBoxWellName(java.awt.event.ActionEvent e) {
        actionCheckBox(WELL);
    }

    /**
     * Applies a field spinner, converting its value to a 0-based column; spinner 0 (newValue -1)
     * turns the field off. A column another handle holds, TAXA included, is skipped one step in
     * the direction of movement by setting the spinner again, which re-enters this method;
     * colStart[index] is not updated until a free column is reached, so oldValue and the direction
     * stay fixed across re-entries.
     */
    void actionSpinner(int index) {
        int oldValue = colStart[index];
        int newValue = ((Integer)spinners[index].getValue()) - 1;
        if (newValue != -1) { // spinner not at zero
            boolean ascending = false;
            if (newValue > oldValue) {
                ascending = true;
            }
            boolean valueChanged = false;
            for (int i = 0; i < colStart.length; i++) {
                if (i == index || colStart[i] != newValue) {
                    continue;
                }
                if (ascending) {
                    // Example: WELL at 0 and TOP at 1; moving WELL's spinner from 1 to 2 gives
                    // newValue 1, which TOP holds, so the spinner is set to 3 and the re-entry
                    // finds column 2 free.
                    newValue++;
                } else {
                    newValue--;
                }
                valueChanged = true;
                break;
            }
            if (valueChanged) {
                // Stepping onto or past the taxa start leaves no free column before the taxa, so
                // the field is switched off with a message instead.
                if (colStart[TAXA] >= 0 && newValue >= colStart[TAXA]) {
                    colStart[index] = -1;
                    checkBoxes[index].setSelected(false);
                    checkBoxes[index].setBackground(this.getBackground());
                    JOptionPane.showMessageDialog(this, "No space for data column before start of the taxa column",
                            "CSV Import", JOptionPane.INFORMATION_MESSAGE);
                    spinners[index].setValue(0);
                    spinners[index].setEnabled(false);
                } else {
                    // Moving down onto an occupied column 0 gives newValue -1 here, so the spinner
                    // goes to 0 and the re-entry turns the field off.
                    spinners[index].setValue(newValue + 1);
                }
            } else {
                colStart[index] = newValue;
                checkBoxes[index].setSelected(true);
                checkBoxes[index].setBackground(colColour[index]);
            }
        } else {
            // Here newValue is -1, so storing it marks the field as unmapped.
            checkBoxes[index].setBackground(this.getBackground());
            checkBoxes[index].setSelected(false);
            colStart[index] = newValue;
            spinners[index].setEnabled(false);
        }
        reColour();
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
        jTableFile = new javax.swing.JTable();
        jButtonOK = new javax.swing.JButton();
        jButtonCancel = new javax.swing.JButton();
        jButtonHelp = new javax.swing.JButton();
        jLabel1 = new javax.swing.JLabel();
        jTextFieldFile = new javax.swing.JTextField();
        jPanel1 = new javax.swing.JPanel();
        jRadioButtonBioComments = new javax.swing.JRadioButton();
        jRadioButtonCommentsSamples = new javax.swing.JRadioButton();
        jPanel2 = new javax.swing.JPanel();
        jSpinnerTop = new javax.swing.JSpinner();
        jCheckBoxDepthTop = new javax.swing.JCheckBox();
        jSpinnerBase = new javax.swing.JSpinner();
        jCheckBoxDepthBase = new javax.swing.JCheckBox();
        jSpinnerType = new javax.swing.JSpinner();
        jCheckBoxType = new javax.swing.JCheckBox();
        jSpinnerAnalyst = new javax.swing.JSpinner();
        jCheckBoxAnalyst = new javax.swing.JCheckBox();
        jSpinnerLabel = new javax.swing.JSpinner();
        jCheckBoxLabel = new javax.swing.JCheckBox();
        jSpinnerComments = new javax.swing.JSpinner();
        jCheckBoxComments = new javax.swing.JCheckBox();
        jCheckBoxTaxa = new javax.swing.JCheckBox();
        jSpinnerTaxa = new javax.swing.JSpinner();
        jSpinnerTaxaEnd = new javax.swing.JSpinner();
        jLabel4 = new javax.swing.JLabel();
        jCheckBoxWeight = new javax.swing.JCheckBox();
        jSpinnerWeight = new javax.swing.JSpinner();
        jCheckBoxWellName = new javax.swing.JCheckBox();
        jSpinnerWell = new javax.swing.JSpinner();
        jLabel5 = new javax.swing.JLabel();
        jSpinnerTitles = new javax.swing.JSpinner();
        jLabel6 = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        jSpinnerRow = new javax.swing.JSpinner();
        jSpinnerCategories = new javax.swing.JSpinner();
        buttonGroupComments = new javax.swing.ButtonGroup();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new java.awt.Dimension(650, 540));

        // MigLayout with no outer insets, hidemode 3 so hidden components take no space, and
        // 5-pixel gaps; the third column and sixth row grow, so the preview table takes any spare
        // space.
        getContentPane().setLayout(new net.miginfocom.swing.MigLayout("insets 0,hidemode 3,gap 5 5", "[fill][fill][grow,fill][fill][fill][60,fill][fill]", "[fill][fill][fill][fill][fill][grow,fill][fill][]"));

        // Binding csvModel here is what lets init size the table's columns and fill its cells.
        jTableFile.setModel(csvModel);
        jTableFile.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_OFF);
        jTableFile.setGridColor(new java.awt.Color(204, 204, 204));
        jScrollPane1.setViewportView(jTableFile);

        // The cell constraint is column, row, then column and row spans: the table sits in column
        // 2 from row 1 and spans five rows.
        getContentPane().add(jScrollPane1, "cell 2 1 1 5");

        jButtonOK.setText("OK");
        // Each button forwards its event through a lambda to a handler method below.
        jButtonOK.addActionListener(e -> jButtonOKActionPerformed(e));

        getContentPane().add(jButtonOK, "cell 3 6");

        jButtonCancel.setText("Cancel");
        jButtonCancel.setMargin(new java.awt.Insets(2, 12, 2, 12));
        jButtonCancel.addActionListener(e -> jButtonCancelActionPerformed(e));

        getContentPane().add(jButtonCancel, "cell 5 6");

        jButtonHelp.setText("Help");
        jButtonHelp.addActionListener(e -> jButtonHelpActionPerformed(e));

        getContentPane().add(jButtonHelp, "cell 4 6");

        jLabel1.setText("File:");
        getContentPane().add(jLabel1, "cell 1 0");

        jTextFieldFile.setEditable(false);
        jTextFieldFile.setBackground(new java.awt.Color(255, 255, 204));
        getContentPane().add(jTextFieldFile, "cell 2 0");

        jPanel1.setBorder(new javax.swing.border.TitledBorder("Comments"));

        jRadioButtonBioComments.setText("Biostrat. comments");

        jRadioButtonCommentsSamples.setText("Sample analyses");

        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup()
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup()
                    .addComponent(jRadioButtonBioComments)
                    .addComponent(jRadioButtonCommentsSamples))
                .addContainerGap(76, Short.MAX_VALUE))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup()
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addComponent(jRadioButtonBioComments)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jRadioButtonCommentsSamples)
                .addContainerGap())
        );

        getContentPane().add(jPanel1, "cell 3 5 3 1");

        jPanel2.setBorder(new javax.swing.border.TitledBorder("Columns"));

        // Change listeners are attached here, before init and scanFields run, so programmatic
        // setValue calls during scanning reach the handlers exactly as user edits do.
        jSpinnerTop.addChangeListener(e -> jSpinnerTopStateChanged(e));

        jCheckBoxDepthTop.setText("Top depth");
        jCheckBoxDepthTop.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jCheckBoxDepthTop.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);
        jCheckBoxDepthTop.addActionListener(e -> jCheckBoxDepthTopActionPerformed(e));

        jSpinnerBase.addChangeListener(e -> jSpinnerBaseStateChanged(e));

        jCheckBoxDepthBase.setText("Base depth");
        jCheckBoxDepthBase.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jCheckBoxDepthBase.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);
        jCheckBoxDepthBase.addActionListener(e -> jCheckBoxDepthBaseActionPerformed(e));

        jSpinnerType.addChangeListener(e -> jSpinnerTypeStateChanged(e));

        jCheckBoxType.setText("Sample type");
        jCheckBoxType.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jCheckBoxType.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);
        jCheckBoxType.addActionListener(e -> jCheckBoxTypeActionPerformed(e));

        jSpinnerAnalyst.addChangeListener(e -> jSpinnerAnalystStateChanged(e));

        jCheckBoxAnalyst.setText("Analyst");
        jCheckBoxAnalyst.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jCheckBoxAnalyst.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);
        jCheckBoxAnalyst.addActionListener(e -> jCheckBoxAnalystActionPerformed(e));

        jSpinnerLabel.addChangeListener(e -> jSpinnerLabelStateChanged(e));

        jCheckBoxLabel.setText("Label");
        jCheckBoxLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jCheckBoxLabel.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);
        jCheckBoxLabel.addActionListener(e -> jCheckBoxLabelActionPerformed(e));

        jSpinnerComments.addChangeListener(e -> jSpinnerCommentsStateChanged(e));

        jCheckBoxComments.setText("Comments");
        jCheckBoxComments.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jCheckBoxComments.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);
        jCheckBoxComments.addActionListener(e -> jCheckBoxCommentsActionPerformed(e));

        jCheckBoxTaxa.setText("Taxa");
        jCheckBoxTaxa.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);
        jCheckBoxTaxa.addActionListener(e -> jCheckBoxTaxaActionPerformed(e));

        jSpinnerTaxa.addChangeListener(e -> jSpinnerTaxaStateChanged(e));

        jSpinnerTaxaEnd.addChangeListener(e -> jSpinnerTaxaEndStateChanged(e));

        jLabel4.setText("to:");

        jCheckBoxWeight.setText("Weight");
        jCheckBoxWeight.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jCheckBoxWeight.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);
        jCheckBoxWeight.addActionListener(e -> jCheckBoxWeightActionPerformed(e));

        jSpinnerWeight.addChangeListener(e -> jSpinnerWeightStateChanged(e));

        jCheckBoxWellName.setText("Well Name");
        jCheckBoxWellName.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jCheckBoxWellName.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);
        // The listener calls the method of the same name as this checkbox field.
        jCheckBoxWellName.addActionListener(e -> jCheckBoxWellName(e));

        jSpinnerWell.addChangeListener(e -> jSpinnerWellStateChanged(e));

        javax.swing.GroupLayout jPanel2Layout = new javax.swing.GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup()
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addGroup(jPanel2Layout.createParallelGroup()
                    .addGroup(jPanel2Layout.createSequentialGroup()
                        .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGroup(jPanel2Layout.createParallelGroup()
                            .addComponent(jCheckBoxWellName, javax.swing.GroupLayout.Alignment.TRAILING)
                            .addComponent(jCheckBoxDepthTop, javax.swing.GroupLayout.Alignment.TRAILING)
                            .addComponent(jCheckBoxDepthBase, javax.swing.GroupLayout.Alignment.TRAILING)
                            .addComponent(jCheckBoxType, javax.swing.GroupLayout.Alignment.TRAILING)
                            .addComponent(jCheckBoxAnalyst, javax.swing.GroupLayout.Alignment.TRAILING)
                            .addComponent(jCheckBoxLabel, javax.swing.GroupLayout.Alignment.TRAILING)
                            .addComponent(jCheckBoxComments, javax.swing.GroupLayout.Alignment.TRAILING)
                            .addComponent(jCheckBoxWeight, javax.swing.GroupLayout.Alignment.TRAILING))
                        .addGroup(jPanel2Layout.createParallelGroup()
                            .addGroup(jPanel2Layout.createSequentialGroup()
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addGroup(jPanel2Layout.createParallelGroup()
                                    .addComponent(jSpinnerBase, javax.swing.GroupLayout.DEFAULT_SIZE, 65, Short.MAX_VALUE)
                                    .addComponent(jSpinnerTop, javax.swing.GroupLayout.DEFAULT_SIZE, 65, Short.MAX_VALUE)
                                    .addComponent(jSpinnerType, javax.swing.GroupLayout.DEFAULT_SIZE, 65, Short.MAX_VALUE)
                                    .addComponent(jSpinnerAnalyst, javax.swing.GroupLayout.DEFAULT_SIZE, 65, Short.MAX_VALUE)
                                    .addComponent(jSpinnerLabel, javax.swing.GroupLayout.DEFAULT_SIZE, 65, Short.MAX_VALUE)
                                    .addComponent(jSpinnerComments, javax.swing.GroupLayout.DEFAULT_SIZE, 65, Short.MAX_VALUE)
                                    .addComponent(jSpinnerWeight, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
                            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
                                .addGap(12, 12, 12)
                                .addComponent(jSpinnerWell, javax.swing.GroupLayout.PREFERRED_SIZE, 65, javax.swing.GroupLayout.PREFERRED_SIZE)))
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addGroup(jPanel2Layout.createSequentialGroup()
                        .addGap(6, 6, 6)
                        .addComponent(jCheckBoxTaxa)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jSpinnerTaxa, javax.swing.GroupLayout.PREFERRED_SIZE, 44, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jLabel4)
                        .addGap(7, 7, 7)
                        .addComponent(jSpinnerTaxaEnd, javax.swing.GroupLayout.DEFAULT_SIZE, 50, Short.MAX_VALUE)))
                .addContainerGap())
        );

        // linkSize gives each listed group one common width so the labels and spinners line up in
        // columns.
        jPanel2Layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {jSpinnerAnalyst, jSpinnerBase, jSpinnerComments, jSpinnerLabel, jSpinnerTop, jSpinnerType});

        jPanel2Layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {jCheckBoxAnalyst, jCheckBoxComments, jCheckBoxDepthBase, jCheckBoxDepthTop, jCheckBoxLabel, jCheckBoxType, jCheckBoxWeight, jCheckBoxWellName});

        jPanel2Layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {jSpinnerTaxa, jSpinnerTaxaEnd});

        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup()
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(jPanel2Layout.createParallelGroup()
                    .addComponent(jSpinnerWell, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addGroup(jPanel2Layout.createSequentialGroup()
                        .addGap(1, 1, 1)
                        .addComponent(jCheckBoxWellName)))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jSpinnerTop, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jCheckBoxDepthTop))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jSpinnerBase, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jCheckBoxDepthBase))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jSpinnerType, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jCheckBoxType))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jSpinnerAnalyst, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jCheckBoxAnalyst))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jSpinnerLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jCheckBoxLabel))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jSpinnerComments, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jCheckBoxComments))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jSpinnerWeight, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jCheckBoxWeight))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jCheckBoxTaxa)
                    .addComponent(jSpinnerTaxa, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jSpinnerTaxaEnd, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel4))
                .addContainerGap())
        );

        // The Columns panel takes row 4 across three grid columns, with the Comments panel below
        // it in row 5.
        getContentPane().add(jPanel2, "cell 3 4 3 1");

        jLabel5.setFont(jLabel5.getFont().deriveFont(jLabel5.getFont().getStyle() | java.awt.Font.BOLD));
        jLabel5.setText("Column titles at row:");
        getContentPane().add(jLabel5, "cell 3 1 2 1");

        // The title, data-row and category spinners keep the default unbounded model until
        // scanFields installs bounded ones, so for diatom files they stay unbounded.
        jSpinnerTitles.addChangeListener(e -> jSpinnerTitlesStateChanged(e));

        getContentPane().add(jSpinnerTitles, "cell 5 1");

        jLabel6.setText("Taxon categories at row:");
        getContentPane().add(jLabel6, "cell 3 3 2 1");

        jLabel3.setFont(jLabel3.getFont().deriveFont(jLabel3.getFont().getStyle() | java.awt.Font.BOLD));
        jLabel3.setText("Data starts at row:");
        getContentPane().add(jLabel3, "cell 3 2 2 1");

        jSpinnerRow.addChangeListener(e -> jSpinnerRowStateChanged(e));

        getContentPane().add(jSpinnerRow, "cell 5 2");

        jSpinnerCategories.addChangeListener(e -> jSpinnerCategoriesStateChanged(e));

        getContentPane().add(jSpinnerCategories, "cell 5 3");

        // pack sizes the dialog from its layout, within the 650 by 540 minimum, before it is
        // centred on its owner.
        pack();
        setLocationRelativeTo(getOwner());
        // Grouping the radio buttons makes them exclusive; while neither is chosen the group's
        // selection is null, which the OK handler checks.
        buttonGroupComments.add(jRadioButtonBioComments);
        buttonGroupComments.add(jRadioButtonCommentsSamples);
    }// </editor-fold>//GEN-END:initComponents

    private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_jButtonCancelActionPerformed
        // Closes without touching isOK, so the caller sees the mapping as declined.
        this.dispose();
    }// GEN-LAST:event_jButtonCancelActionPerformed

    // GEN-FIRST:event_jButtonHelpActionPerformed
    private void jButtonHelpActionPerformed(java.awt.event.ActionEvent evt) {
        // Opens this dialog's help page.
        HelpUtils.openHelp("dialogcsvimport.html");
    }// GEN-LAST:event_jButtonHelpActionPerformed

    private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_jButtonOKActionPerformed
        // Checks run in order and the first failure warns and returns, leaving the dialog open for
        // correction.
        if (titleRow <= 0 || startRow <= 0) {
            JOptionPane.showMessageDialog(this, "No title/data row selected", "CSV Import", JOptionPane.WARNING_MESSAGE);
            return;
        } else if (titleRow >= startRow) {
            JOptionPane.showMessageDialog(this, "Title row must be less than start of data", "CSV Import", JOptionPane.WARNING_MESSAGE);
            return;
        } else if (colStart[TOP] < 0 && colStart[BASE] < 0) {
            JOptionPane.showMessageDialog(this, "No depth column selected", "CSV Import", JOptionPane.WARNING_MESSAGE);
            return;
        } else if (colStart[ANALYST] < 0) {
        }
        // A destination is required only when a comments column is mapped; isBiocom records which
        // radio button was chosen.
        if (colStart[COMMENTS] >= 0) {
            if (buttonGroupComments.getSelection() == null) {
                JOptionPane.showMessageDialog(this, "Select destination for comments", this.getTitle(),
                        JOptionPane.WARNING_MESSAGE);
                return;
            } else if (jRadioButtonBioComments.isSelected()) {
                isBiocom = true;
            }
        }
        isOK = true;
        this.dispose();
    }// GEN-LAST:event_jButtonOKActionPerformed

    private void jCheckBoxDepthTopActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_jCheckBoxDepthTopActionPerformed
        actionCheckBox(TOP);
    }// GEN-LAST:event_jCheckBoxDepthTopActionPerformed

    private void jCheckBoxDepthBaseActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_jCheckBoxDepthBaseActionPerformed
        actionCheckBox(BASE);
    }// GEN-LAST:event_jCheckBoxDepthBaseActionPerformed

    private void jCheckBoxTypeActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_jCheckBoxTypeActionPerformed
        actionCheckBox(TYPE);
    }// GEN-LAST:event_jCheckBoxTypeActionPerformed

    private void jCheckBoxAnalystActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_jCheckBoxAnalystActionPerformed
        actionCheckBox(ANALYST);
    }// GEN-LAST:event_jCheckBoxAnalystActionPerformed

    private void jCheckBoxLabelActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_jCheckBoxLabelActionPerformed
        actionCheckBox(LABEL);
    }// GEN-LAST:event_jCheckBoxLabelActionPerformed

    private void jCheckBoxCommentsActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_jCheckBoxCommentsActionPerformed
        actionCheckBox(COMMENTS);
    }// GEN-LAST:event_jCheckBoxCommentsActionPerformed

    private void jCheckBoxTaxaActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_jCheckBoxTaxaActionPerformed
        // Checking places the taxa range from just right of the rightmost mapped field to the last
        // column, with the same max(colStart)+1 rule as scanFields. If no column is left, the
        // checkbox is still coloured but colStart[TAXA] is left unchanged.
        if (jCheckBoxTaxa.isSelected()) {
            int taxaColumn = -1;
            for (int i = 0; i < (colStart.length - 1); i++) {
                if (colStart[i] > (taxaColumn - 1)) {
                    taxaColumn = colStart[i] + 1;
                }
            }
            if (taxaColumn < csvModel.columnCount) {
                colStart[TAXA] = taxaColumn;
                jSpinnerTaxa.setEnabled(true);
                // This setValue fires the taxa spinner handler before colTaxaEnd is set, so the
                // end is written after it to the last column.
                jSpinnerTaxa.setValue(colStart[TAXA] + 1);
                colTaxaEnd = csvModel.columnCount - 1;
                jSpinnerTaxaEnd.setEnabled(true);
                jSpinnerTaxaEnd.setValue(colTaxaEnd + 1);
            }
            jCheckBoxTaxa.setBackground(colColour[TAXA]);
        } else {
            jSpinnerTaxa.setEnabled(false);
            // Setting 0 fires the taxa spinner handler with -1, which also clears the end spinner;
            // the lines below repeat that reset directly.
            jSpinnerTaxa.setValue(0);
            colStart[TAXA] = -1;
            jCheckBoxTaxa.setBackground(this.getBackground());
            jSpinnerTaxaEnd.setEnabled(false);
            jSpinnerTaxaEnd.setValue(0);
            colTaxaEnd = -1;
        }
        reColour();
    }// GEN-LAST:event_jCheckBoxTaxaActionPerformed

    private void jSpinnerTopStateChanged(javax.swing.event.ChangeEvent evt) {// GEN-FIRST:event_jSpinnerTopStateChanged
        actionSpinner(TOP);
    }// GEN-LAST:event_jSpinnerTopStateChanged

    private void jSpinnerBaseStateChanged(javax.swing.event.ChangeEvent evt) {// GEN-FIRST:event_jSpinnerBaseStateChanged
        actionSpinner(BASE);
    }// GEN-LAST:event_jSpinnerBaseStateChanged

    private void jSpinnerTypeStateChanged(javax.swing.event.ChangeEvent evt) {// GEN-FIRST:event_jSpinnerTypeStateChanged
        actionSpinner(TYPE);
    }// GEN-LAST:event_jSpinnerTypeStateChanged

    private void jSpinnerAnalystStateChanged(javax.swing.event.ChangeEvent evt) {// GEN-FIRST:event_jSpinnerAnalystStateChanged
        actionSpinner(ANALYST);
    }// GEN-LAST:event_jSpinnerAnalystStateChanged

    private void jSpinnerLabelStateChanged(javax.swing.event.ChangeEvent evt) {// GEN-FIRST:event_jSpinnerLabelStateChanged
        actionSpinner(LABEL);
    }// GEN-LAST:event_jSpinnerLabelStateChanged

    private void jSpinnerCommentsStateChanged(javax.swing.event.ChangeEvent evt) {// GEN-FIRST:event_jSpinnerCommentsStateChanged
        actionSpinner(COMMENTS);
    }// GEN-LAST:event_jSpinnerCommentsStateChanged

    private void jSpinnerRowStateChanged(javax.swing.event.ChangeEvent evt) {// GEN-FIRST:event_jSpinnerRowStateChanged
        // startRow takes the spinner value as is; field columns are then repainted from the new
        // row down.
        int value = ((Integer)jSpinnerRow.getValue()).intValue();
        startRow = value;
        reColour();
    }// GEN-LAST:event_jSpinnerRowStateChanged

    /**
     * Applies the taxa start spinner; 0 turns the range off. Otherwise, if any field column lies
     * at or right of the requested start, the start moves one column right and the spinner is set
     * again, re-entering this handler until the start lies right of every field. Example: WELL 0
     * and TOP 4, spinner set to 3 (column 2): it steps through columns 3 and 4 and settles on
     * column 5, spinner 6.
     */
    private void jSpinnerTaxaStateChanged(javax.swing.event.ChangeEvent evt) {// GEN-FIRST:event_jSpinnerTaxaStateChanged

        int oldValue = colStart[TAXA];
        int newValue = (((Integer)jSpinnerTaxa.getValue()).intValue()) - 1; // spinner starts at 1, not 0
        if (newValue != -1) {
            boolean ascending = false;
            if (newValue > oldValue) {
                ascending = true;
            }
            boolean valueChanged = false;
            for (int i = 0; i < (colStart.length - 1); i++) {
                if (colStart[i] < newValue) {
                    continue;
                }
                if (ascending) {
                    newValue++;
                    valueChanged = true;
                } else {
                    newValue++;
                    valueChanged = true;
                }
                break;
            }
            if (valueChanged) {
                // Update the spinner - which will also retrigger this method.
                jSpinnerTaxa.setValue(newValue + 1); // spinner values start at 1
            } else {
                colStart[TAXA] = newValue;
                jCheckBoxTaxa.setSelected(true);
                jCheckBoxTaxa.setBackground(colColour[TAXA]);
            }
        } else {
            // Spinner 0 means no taxa: start and end are cleared and both taxa spinners disabled.
            jCheckBoxTaxa.setBackground(this.getBackground());
            jCheckBoxTaxa.setSelected(false);
            colStart[TAXA] = newValue;
            colTaxaEnd = -1;
            jSpinnerTaxa.setEnabled(false);
            jSpinnerTaxaEnd.setEnabled(false);
            jSpinnerTaxaEnd.setValue(0);
        }
        // The end is never left before the start; raising it sets the end spinner, which fires its
        // own handler.
        if (colStart[TAXA] > colTaxaEnd) {
            colTaxaEnd = colStart[TAXA];
            jSpinnerTaxaEnd.setValue(colTaxaEnd + 1); // spinner values start at 1
        }
        reColour();
    }// GEN-LAST:event_jSpinnerTaxaStateChanged

    private void jSpinnerTaxaEndStateChanged(javax.swing.event.ChangeEvent evt) {// GEN-FIRST:event_jSpinnerTaxaEndStateChanged
        // Taxa region end column
        int oldValue = colTaxaEnd;
        int newValue = (((Integer)jSpinnerTaxaEnd.getValue()).intValue()) - 1; // spinner starts at 1, not 0
        // Moving the end before the start switches the taxa range off entirely. Example: start at
        // column 5 and the end spinner lowered to 5 (column 4) clears both.
        if (newValue < colStart[TAXA]) {
            jCheckBoxTaxa.setBackground(this.getBackground());
            jCheckBoxTaxa.setSelected(false);
            colStart[TAXA] = -1;
            colTaxaEnd = -1;
            jSpinnerTaxa.setEnabled(false);
            jSpinnerTaxaEnd.setEnabled(false);
        } else {
            boolean ascending = false;
            if (newValue > oldValue) {
                ascending = true;
            }
            boolean valueChanged = false;
            if (colStart[TAXA] > newValue) {
                if (ascending) {
                    newValue++;
                    valueChanged = true;
                } else {
                    newValue++;
                    valueChanged = true;
                }
            }
            if (valueChanged) {
                // Update the spinner - which will also retrigger this method.
                jSpinnerTaxaEnd.setValue(newValue + 1); // spinner values start at 1
            } else {
                // Otherwise the value is kept as the new 0-based last taxon column.
                colTaxaEnd = newValue;
            }
        }
        reColour();
    }// GEN-LAST:event_jSpinnerTaxaEndStateChanged

    private void jSpinnerTitlesStateChanged(javax.swing.event.ChangeEvent evt) {// GEN-FIRST:event_jSpinnerTitlesStateChanged
        // Column title row
        int value = ((Integer)jSpinnerTitles.getValue()).intValue();
        // Only the taxa band is drawn on the title row, so repainting moves it to the new row.
        titleRow = value;
        reColour();
    }// GEN-LAST:event_jSpinnerTitlesStateChanged

    private void jSpinnerCategoriesStateChanged(javax.swing.event.ChangeEvent evt) {// GEN-FIRST:event_jSpinnerCategoriesStateChanged
        // catRow drives no colouring, so this handler stores it without repainting.
        int value = ((Integer)jSpinnerCategories.getValue()).intValue();
        catRow = value;
    }// GEN-LAST:event_jSpinnerCategoriesStateChanged

    private void jSpinnerWellStateChanged(javax.swing.event.ChangeEvent evt) {// GEN-FIRST:event_jSpinnerWellStateChanged
        actionSpinner(WELL);
    }// GEN-LAST:event_jSpinnerWellStateChanged

    private void jCheckBoxWeightActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_jCheckBoxWeightActionPerformed
        actionCheckBox(WEIGHT);
    }// GEN-LAST:event_jCheckBoxWeightActionPerformed

    private void jSpinnerWeightStateChanged(javax.swing.event.ChangeEvent evt) {// GEN-FIRST:event_jSpinnerWeightStateChanged
        actionSpinner(WEIGHT);
    }// GEN-LAST:event_jSpinnerWeightStateChanged

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.ButtonGroup buttonGroupComments;
    private javax.swing.JButton jButtonCancel;
    private javax.swing.JButton jButtonHelp;
    private javax.swing.JButton jButtonOK;
    private javax.swing.JCheckBox jCheckBoxAnalyst;
    private javax.swing.JCheckBox jCheckBoxComments;
    private javax.swing.JCheckBox jCheckBoxDepthBase;
    private javax.swing.JCheckBox jCheckBoxDepthTop;
    private javax.swing.JCheckBox jCheckBoxLabel;
    /**
     * The taxa checkbox and its two spinners sit outside the checkBoxes and spinners arrays and
     * are handled by their own methods.
     */
    private javax.swing.JCheckBox jCheckBoxTaxa;
    private javax.swing.JCheckBox jCheckBoxType;
    private javax.swing.JCheckBox jCheckBoxWeight;
    private javax.swing.JCheckBox jCheckBoxWellName;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JRadioButton jRadioButtonBioComments;
    private javax.swing.JRadioButton jRadioButtonCommentsSamples;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JSpinner jSpinnerAnalyst;
    private javax.swing.JSpinner jSpinnerBase;
    private javax.swing.JSpinner jSpinnerCategories;
    private javax.swing.JSpinner jSpinnerComments;
    private javax.swing.JSpinner jSpinnerLabel;
    /**
     * Holds startRow, 1-based; the titles and categories spinners hold titleRow and catRow, with
     * categories also allowing 0.
     */
    private javax.swing.JSpinner jSpinnerRow;
    private javax.swing.JSpinner jSpinnerTaxa;
    private javax.swing.JSpinner jSpinnerTaxaEnd;
    private javax.swing.JSpinner jSpinnerTitles;
    private javax.swing.JSpinner jSpinnerTop;
    private javax.swing.JSpinner jSpinnerType;
    private javax.swing.JSpinner jSpinnerWeight;
    private javax.swing.JSpinner jSpinnerWell;
    private javax.swing.JTable jTableFile;
    private javax.swing.JTextField jTextFieldFile;
    // End of variables declaration//GEN-END:variables

}
