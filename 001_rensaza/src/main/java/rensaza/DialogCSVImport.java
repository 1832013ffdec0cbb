/*
 * Loads a CSV or spreadsheet grid into a coloured preview table so the user can mark which columns
 * hold top and base depths, sample type, analyst, label, comments, weight and a block of taxa, and
 * which rows hold titles, taxon categories and the first data. The constructor builds the widgets,
 * then init reads the file twice through a GridReader, once to size the model and once to fill it.
 * Unless the worksheet choice was cancelled or the file is a diatom sheet, scanFields then guesses
 * the columns from header words and the first data row from the first numeric depth. All choices
 * live in shared fields (colStart, colTaxaEnd, titleRow, catRow and the one-based startRow, which
 * scanFirstRow both reads and overwrites), and every checkbox and spinner handler edits them and
 * then calls reColour to repaint. The OK handler checks that rows and columns agree before calling
 * setOK.
 */
package rensaza;

import com.stratadata.util.ui.SBDialog;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Frame;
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
 * This dialog used for determining column types and import from CSV and also for Diatom spreadsheets extracted to .csv
 * format.
 *
 * The code is overly dependent on the side-effect of the shared variable, startRow.
 *
 * This dialog seems to be quite complicated, but it is basically trying to determine, from columns and their contents
 * where everything is.
 */
public class DialogCSVImport extends SBDialog {

  /**
   * Set to true by the OK handler only when a comments column is chosen and the Biostrat. comments
   * radio button is selected; otherwise it stays false.
   */
  boolean isBiocom = false;
  /**
   * Path handed to GridReader.getGridReader and shown read-only in the file field.
   */
  private final String fileName;
  // one-based first row of data
  int startRow = 1;
  /**
   * Header words searched for by scanColumn, kept in upper case because the cell text is
   * upper-cased before matching. Each entry's index matches the TOP to TAXA constants below, and
   * scanFields never searches for the empty TAXA entry, because the taxa block is placed by
   * position after the other columns.
   */
  private static final String[] colLabels = {"TOP", "BASE", "TYPE", "ANALYST", "LABEL", "COMMENTS", "WEIGHT", ""};
  /**
   * Zero-based grid column chosen for each type, indexed by the constants below, with -1 meaning
   * the type is unused; colStart[TAXA] is the first column of the taxa block. Spinners show these
   * values plus one, so a spinner reading 0 means none.
   */
  final int[] colStart = {-1, -1, -1, -1, -1, -1, -1, -1};
  /**
   * Indices shared by colLabels, colStart, colColour and, for all but TAXA, the spinners and
   * checkBoxes arrays; TAXA is last, so loops bounded by colLabels.length - 1 cover the
   * single-column types and skip it.
   */
  static final int TOP = 0;
  static final int BASE = 1;
  static final int TYPE = 2;
  static final int ANALYST = 3;
  static final int LABEL = 4;
  static final int COMMENTS = 5;
  static final int WEIGHT = 6;
  static final int TAXA = 7;
  // row with column titles (one-based)
  /**
   * Row holding the taxon categories; zero means there is none.
   */
  int titleRow, catRow;
  /**
   * Zero-based, inclusive last column of the taxa block, or -1 when there is no block; reColour
   * paints from colStart[TAXA] to this column on the title row.
   */
  int colTaxaEnd = -1;
  String delim = null;
  /**
   * One background colour per type, filled in init; a ticked checkbox takes the same colour as its
   * column's cells, so the panel doubles as a legend.
   */
  private final Color[] colColour = new Color[colLabels.length];
  /**
   * Entry i is the spinner for type i; TAXA has no entry because its start and end spinners have
   * their own handlers.
   */
  private final JSpinner[] spinners = new JSpinner[colLabels.length - 1];
  private final JCheckBox[] checkBoxes = new JCheckBox[colLabels.length - 1];
  private final SpinnerNumberModel rowModel = new SpinnerNumberModel(0, 0, 20, 1);
  private final SpinnerNumberModel titleModel = new SpinnerNumberModel(0, 0, 20, 1);
  /**
   * Holds the grid as CellBackground cells together with the row and column counts that bound
   * every scan and colouring loop here.
   */
  private final TableModelCSVImport csvModel = new TableModelCSVImport();
  /**
   * Read for useSampleTops, which decides whether a bare DEPTH header and the first-data-row
   * search use the top or the base column; also handed to the worksheet picker's preferences
   * helper.
   */
  private final SBdb db;
  /**
   * Set when the worksheet picker is closed without a choice, so the constructor stops before
   * scanning.
   */
  boolean isCancelled = false;
  /**
   * Sheet picked from a workbook with more than one sheet; stays null for CSV files and
   * single-sheet workbooks.
   */
  String workSheetName = null;

  /**
   * Creates new form CSVImport
   *
   * @param parent parent
   * @param modal modal
   * @param db db
   * @param fileName file to import
   * @param isDiatomFile is for diatom spreadsheet files
   * @throws java.io.IOException for problems
   */
  public DialogCSVImport(final Frame parent, final boolean modal, final SBdb db,
          final String fileName, final boolean isDiatomFile) throws IOException {
    super(parent, modal);
    this.fileName = fileName;
    this.db = db;
    // The widgets must exist before init fills the table and before scanFields sets spinner
    // values, because those values fire the listeners wired up here.
    initComponents();
    // Reads the file into csvModel and may ask for a worksheet, setting isCancelled when none is
    // chosen.
    init();
    // worksheet selection was cancelled
    if (this.isCancelled) {
      return;
    }
    // column detection is skipped for diatom files
    if (!isDiatomFile) {
      // scanFields searches the cells loaded by init, so it must come after it; for diatom files
      // the columns and rows are left for the user to set.
      scanFields();
    }
    // Tells the table the whole model changed so the loaded and coloured cells are redrawn.
    csvModel.fireTableDataChanged();
  }

  /**
   * The table will be drawn with the highest number of columns in the file.
   *
   * First column is blank as it contains the row numbers. Following columns are indexed numerically beginning at 1.
   *
   * Each cell contains a class with a colour and a string value
   */
  private void init() throws IOException {
    // The renderer is registered before any data arrives so CellBackground cells are drawn with
    // their colour from the first paint.
    setUpColorRenderer(this.jTableFile);
    this.setTitle("CSV File Import Parameters");
    this.getRootPane().setDefaultButton(this.jButtonOK);
    //
    // Make up a colour scheme, one hue per column type
    //
    final float factor = 1f / this.colColour.length;
    for (int i = 0; i < colColour.length; i++) {
      this.colColour[i] = new Color(Color.HSBtoRGB(i * factor, .4f, .9f));
    }
    //
    // Map array of checkBoxes and array of spinners onto the CSV column indices
    //
    this.spinners[0] = this.jSpinnerTop;
    this.spinners[1] = this.jSpinnerBase;
    this.spinners[2] = this.jSpinnerType;
    this.spinners[3] = this.jSpinnerAnalyst;
    this.spinners[4] = this.jSpinnerLabel;
    this.spinners[5] = this.jSpinnerComments;
    this.spinners[6] = this.jSpinnerWeight;

    this.checkBoxes[0] = this.jCheckBoxDepthTop;
    this.checkBoxes[1] = this.jCheckBoxDepthBase;
    this.checkBoxes[2] = this.jCheckBoxType;
    this.checkBoxes[3] = this.jCheckBoxAnalyst;
    this.checkBoxes[4] = this.jCheckBoxLabel;
    this.checkBoxes[5] = this.jCheckBoxComments;
    this.checkBoxes[6] = this.jCheckBoxWeight;
    //
    // Fill in the file name box and set up the table model
    //
    this.jTextFieldFile.setText(this.fileName);
    // Grid size found by the first pass: nRows counts rows and nCols is the widest row.
    int nRows = 0;
    int nCols = 0;
    //
    // Count rows and columns
    //
    GridReader in = null;
    // The finally block closes the reader on every exit from this try, including the return after
    // a cancelled worksheet choice.
    try {
      in = GridReader.getGridReader(this.fileName, null);
      /*
       * Allow user to select sheet from Excel file
       */
      if (in instanceof XLSGridReader) {
        // Only workbook readers offer sheets; other readers go straight to counting.
        final XLSGridReader xin = (XLSGridReader) in;
        final List<String> sheets = xin.getSheets();
        // only ask when there is more than one worksheet
        if (sheets.size() > 1) {
          // The picker is modal, so setVisible blocks until the user chooses or closes it.
          final DialogList<String> dial = new DialogList<String>(this,
                  true, "Select Worksheet",
                  new UserPrefsHelper(db), sheets, true, false, null);
          dial.setLocationRelativeTo(this);
          dial.setVisible(true);
          // A null selection means the picker was closed without a choice; the flag makes the
          // constructor return before scanning.
          if (dial.getSelection() == null) {
            isCancelled = true;
            return;
          }
          this.workSheetName = dial.getSelection();
          // The sheet is set before the counting pass so both passes below read the chosen sheet.
          xin.setSheet(workSheetName);
        }
      }
      // The first pass only sizes the grid: rows with 3, 7 and 5 cells give nRows 3 and nCols 7.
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
      // Rewinding lets the second pass read the same rows again; setSize comes before it so the
      // model has room for every cell written below.
      in.rewind();
      this.csvModel.setSize(nRows, nCols);
      // set up the grey row-number column
      final TableColumn firstColumn = this.jTableFile.getColumnModel().getColumn(0);
      // Table column 0 is the grey row-number column with a blank header and a hand cursor, so
      // grid columns start at table index 1.
      firstColumn.setHeaderValue(" ");
      firstColumn.setPreferredWidth(30);
      final GreyRenderer renderer = new GreyRenderer(false);
      renderer.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
      firstColumn.setCellRenderer(renderer);
      //
      // Set the columns headers
      //
      for (int i = 1; i <= nCols; i++) {
        // Data columns are headed 1 to nCols, the same one-based numbers the column spinners show.
        this.jTableFile.getColumnModel().getColumn(i).setHeaderValue(i + "");
      }
      //
      // Loop through reading in data and filling in CellBackground info
      //
      int row = 0;
      // The second pass wraps each cell text in a white CellBackground at its zero-based row and
      // column.
      while (in.nextRow()) {
        int col = 0;
        String strg;
        while ((strg = in.getNextCell(false)) != null) {
          final CellBackground cell = new CellBackground();
          cell.data = strg;
          cell.colour = Color.white;
          // Positions past the end of a short row are not written, which is why the scanning and
          // colouring code tests for null cells.
          this.csvModel.setValueAt(cell, row, col);
          col++;
        }
        row++;
      }
    } catch (GridReaderException eio) {
      // A read failure shows the message and any cause in a dialog, prints the trace, and returns
      // without finishing the load.
      final Throwable cause = eio.getCause();
      JOptionPane.showMessageDialog(null, eio.getMessage() + "\n" + (cause != null ? cause.toString() : ""));
      eio.printStackTrace();
      return;
    } finally {
      // Closes the reader whether the load finished, failed or was cancelled.
      if (in != null) {
        in.close();
      }
    }
  }

  /**
   * Runs through entries looking for column headings Also determines first row of valid data
   */
  final void scanFields() {
    int temp;
    // titleRow ends as the one-based row of the last header found among TOP, BASE, the DEPTH
    // fallback, TYPE and ANALYST. A value of 0 means none was found, and the row is then guessed
    // further down.
    this.titleRow = 0;
    // First search for "TOP" and "BASE"
    // If not found then search for DEPTH
    // Then change heading that is found to TOP or BASE depending on database mode.
    temp = scanColumn(TOP, jCheckBoxDepthTop, this.jSpinnerTop, null);
    // scanColumn returns the matching row or 0, so only a real match moves titleRow.
    if (temp > 0) {
      this.titleRow = temp;
    }
    // A BASE header found on a later row replaces the TOP row found above.
    temp = scanColumn(BASE, jCheckBoxDepthBase, this.jSpinnerBase, null);
    if (temp > 0) {
      this.titleRow = temp;
    }
    // DEPTH is tried only when neither TOP nor BASE matched, and useSampleTops decides whether
    // that single column counts as top or base. A file headed "Depth (m)" therefore fills just one
    // of the two.
    if ((this.colStart[TOP] < 0) && (this.colStart[BASE] < 0)) {
      if (this.db.useSampleTops()) {
        temp = scanColumn(TOP, jCheckBoxDepthTop, this.jSpinnerTop, "DEPTH");
        if (temp > 0) {
          this.titleRow = temp;
        }
      } else {
        temp = scanColumn(BASE, jCheckBoxDepthBase, this.jSpinnerBase, "DEPTH");
        if (temp > 0) {
          this.titleRow = temp;
        }
      }
    }
    // TYPE and ANALYST headers also update titleRow, so it ends at the row of the last of these to
    // match.
    temp = scanColumn(TYPE, jCheckBoxType, this.jSpinnerType, null);
    if (temp > 0) {
      this.titleRow = temp;
    }
    temp = scanColumn(ANALYST, jCheckBoxAnalyst, this.jSpinnerAnalyst, null);
    if (temp > 0) {
      this.titleRow = temp;
    }
    // LABEL, COMMENTS and WEIGHT headers are recorded but do not move titleRow.
    scanColumn(LABEL, jCheckBoxLabel, this.jSpinnerLabel, null);
    scanColumn(COMMENTS, jCheckBoxComments, this.jSpinnerComments, null);
    // A NOTES header stands in for COMMENTS only when no COMMENTS header matched.
    if (this.colStart[COMMENTS] < 0) {
      scanColumn(COMMENTS, jCheckBoxComments, this.jSpinnerComments, "NOTES");
    }

    // The return value is ignored, like LABEL's.
    scanColumn(WEIGHT, jCheckBoxWeight, this.jSpinnerWeight, null);
    // Cleared first so the loop below ignores any earlier taxa start.
    this.colStart[TAXA] = -1;
    //
    // Set taxa column to the column after the last data column
    //
    int taxaColumnStart = -1;
    // Finds the rightmost chosen column and puts taxa just right of it: with TOP at 0, BASE at 1
    // and LABEL at 3, taxaColumnStart becomes 4. With no column chosen it stays -1.
    for (int i = 0; i < colStart.length; i++) {
      if ((this.colStart[i] >= 0) && (this.colStart[i] >= taxaColumnStart)) {
        taxaColumnStart = this.colStart[i] + 1;
      }
    }
    // When the rightmost chosen column is already the last grid column there is no room, and
    // colStart[TAXA] stays -1.
    if (taxaColumnStart < this.csvModel.columnCount) {
      this.colStart[TAXA] = taxaColumnStart;
    }
    // With a taxa block, it runs by default from its start to the last grid column.
    if (this.colStart[TAXA] >= 0) {
      jCheckBoxTaxa.setSelected(true);
      jCheckBoxTaxa.setBackground(colColour[TAXA]);
      jSpinnerTaxa.setValue(this.colStart[TAXA] + 1);
      this.colTaxaEnd = this.csvModel.columnCount - 1;
      this.jSpinnerTaxaEnd.setValue(this.colTaxaEnd + 1);
      //
      // Disable Spinners that aren't in use
      //
      for (int i = 0; i < this.spinners.length; i++) {
        // Each type spinner is capped at colStart[TAXA], which is the one-based number of the
        // column just left of the block, so a data column cannot be spun into the taxa range.
        // Types that were not found start at 0 and are disabled.
        this.spinners[i].setModel(new SpinnerNumberModel(this.colStart[i] + 1, 0, this.colStart[TAXA], 1));
        if (this.colStart[i] < 0) {
          this.spinners[i].setEnabled(false);
        }
      }
    } else {
      // With no taxa block, both taxa spinners are disabled and the type spinners keep their
      // default models, which have no bounds.
      jSpinnerTaxa.setEnabled(false);
      this.jSpinnerTaxaEnd.setEnabled(false);
    }
    //
    // What is the first row of valid data
    //
    scanFirstRow();
    // scanFirstRow, just called, needs the colStart values found above to know which column to
    // test, and starts from the current startRow.
    if (startRow > 0) {
      // startRow is one-based; the model limits it to the rows present, or to startRow when the
      // grid has fewer rows.
      this.jSpinnerRow.setModel(new SpinnerNumberModel(this.startRow, 1, Math.max(this.csvModel.rowCount, this.startRow), 1));
    }
    //
    // Guess the title row
    if (this.titleRow == 0) {
      // With no header found, titles go two rows above the data and categories one row above: data
      // from row 3 gives titles at 1 and categories at 2.
      if (this.startRow > 0) {
        this.titleRow = this.startRow - 2;
        this.catRow = (this.titleRow + 1);
      } else {
        this.titleRow = 1;
        this.catRow = 0;
      }
    } else {
      // With a header found, a category row is assumed only when at least one row lies between
      // titles and data. Titles at 2 with data at 4 give categories at 3, while data at 3 leaves
      // catRow unchanged.
      if ((this.startRow - this.titleRow) > 1) {
        this.catRow = (this.titleRow + 1);
      }
    }
    // Guessing gives 0 or -1 when data starts at row 2 or 1; the title row is clamped to 1 so the
    // spinner model below accepts it.
    if (this.titleRow <= 0) {
      this.titleRow = 1;
    }
    // As with the data-row spinner, the upper bound stretches to the value when the grid has fewer
    // rows; the category spinner goes down to 0, meaning no category row.
    this.jSpinnerTitles.setModel(new SpinnerNumberModel(this.titleRow, 1,
            Math.max(this.csvModel.rowCount, this.titleRow), 1));
    this.jSpinnerCategories.setModel(new SpinnerNumberModel(this.catRow, 0,
            Math.max(this.csvModel.rowCount, this.catRow), 1));
    // Paints the guessed columns and the taxa block so the user sees the result before editing.
    reColour();
  }

  /**
   * Scan the first likely column for a column that appears to be numbers. Then take the first row with a recognisable
   * number in that column to be the start of data.
   */
  void scanFirstRow() {
    int column;
    // Assume first row of data is the first row for this column
    // It could be a category row, but the depth is more likely
    if (this.db.useSampleTops()) {
      column = this.colStart[TOP];
    } else {
      column = this.colStart[BASE];
    }
    // Falls back to the first grid column when that depth column was not found.
    if (column < 0) {
      column = 0;
    }
    // if nothing is found, startRow is left unchanged
    final CellBackground[][] data = this.csvModel.data;
    // Starts at the current startRow turned into a zero-based index, so a larger startRow stops
    // the search from looking above it.
    for (int row = this.startRow - 1; row < this.csvModel.rowCount; row++) {
      // Empty positions from short rows are skipped.
      if (data[row][column] == null) {
        continue;
      }
      String strg = data[row][column].data;
      // cope with trailing spaces
      if ((strg == null) || (strg.trim().length() == 0)) {
        continue;
      }
      try {
        // a depth range "top-base" is judged by its first part
        if (strg.contains("-")) {
          // Exactly two parts are required: "1200-1210" is judged by "1200", while "-5" gives one
          // token and "1-2-3" gives three, so both of those rows are skipped.
          final StringTokenizer tok = new StringTokenizer(strg, "-");
          if (tok.countTokens() != 2) {
            continue;
          }
          strg = tok.nextToken();
        }
        // Only success matters here. Float.parseFloat ignores surrounding whitespace and also
        // accepts forms such as "1.5e3", "NaN" and "Infinity", so such rows count as data too.
        Float.parseFloat(strg);
        // Stores the first match as a one-based row and stops; a header such as "Depth (m)" throws
        // instead, and the search moves on to the next row.
        this.startRow = row + 1;
        break;
      } catch (NumberFormatException ignore) {
      }
    }
  }

  /**
   * Scans the grid row by row, left to right, for the first cell that contains the column label as a separate word.
   *
   * @param col Index of the column type to look for
   * @param checkBox Status of checkBox applied to whole colum
   * @param spinner Position notifier
   * @param override label to search for instead of the default one, or null
   * @return one-based row of the matching title cell, or 0 if none is found
   */
  int scanColumn(final int col, final JCheckBox checkBox, final JSpinner spinner, final String override) {
    // sRow is one-based for the caller's titleRow, and sCol is zero-based for colStart.
    int sRow = 0;
    int sCol = 0;
    boolean found = false;
    final CellBackground[][] data = this.csvModel.data;
    // Searches row by row, left to right, so the first match in reading order wins, and any later
    // repeat of the header is ignored.
    for (int iRow = 0; iRow < this.csvModel.rowCount; iRow++) {
      for (int iCol = 0; iCol < this.csvModel.columnCount; iCol++) {
        // Positions past the end of a short row hold no cell.
        if (data[iRow][iCol] == null) {
          continue;
        }
        final String strg = data[iRow][iCol].data;
        String columnLabel = colLabels[col];
        if (override != null) {
          columnLabel = override;
        }
        // The label must stand as a whole word, with the start or a space before it and the end or
        // a space after it. "Depth (m)" matches DEPTH and "Sample Type" matches TYPE, but "TOPS"
        // and "Top-depth" do not match TOP. Only the cell text is upper-cased, so case is ignored.
        // Only the first occurrence is tested, so "STOP TOP" fails at the S before TOP.
        final int charIndex;
        // pattern used to check for "BASE COMMENT" being "BASE"
        // this allows for "Depth (m)" to be a valid indicator of column not just "DEPTH"
        if ((strg != null)
                // check char before
                && ((charIndex = strg.toUpperCase().indexOf(columnLabel)) >= 0)
                && ((charIndex == 0) || (strg.charAt(charIndex - 1) == ' '))
                // check char after
                && ((strg.length() == charIndex + columnLabel.length())
                || (strg.charAt(charIndex + columnLabel.length()) == ' '))) {
          // The break only leaves the column loop; the found test below then leaves the row loop.
          found = true;
          sRow = iRow + 1;
          sCol = iCol;
          break;
        }
      }
      if (found) {
        break;
      }
    }
    // colStart is written before the spinner, so when the spinner's listener runs actionSpinner
    // for this type, it reads the new column as its old value. If another type already holds that
    // column, actionSpinner shifts this one to a free neighbour.
    if (found) {
      checkBox.setSelected(true);
      this.colStart[col] = sCol;
      spinner.setValue(sCol + 1);
      checkBox.setBackground(this.colColour[col]);
      return sRow;
    } else {
      checkBox.setSelected(false);
      checkBox.setBackground(this.jPanel1.getBackground());
      return 0;
    }
  }

  /**
   * Colours a block of cells
   *
   * @param col desired colour
   * @param firstRow row coord
   * @param lastRow row coord
   * @param firstColumn column coord
   * @param lastColumn column coord
   */
  void colourGrid(final Color col, final int firstRow, final int lastRow, final int firstColumn, final int lastColumn) {
    final CellBackground[][] data = this.csvModel.data;
    // Nothing is painted when the first column lies beyond the width of row 0.
    if (firstColumn >= this.csvModel.data[0].length) {
      return;
    }
    // Rows are one-based and inclusive, so firstRow 3 and lastRow 10 paint indices 2 to 9. Columns
    // are zero-based and inclusive, and each row is clipped to its own length.
    for (int iRow = firstRow - 1; iRow < lastRow; iRow++) {
      for (int iCol = firstColumn; iCol <= lastColumn && iCol < data[iRow].length; iCol++) {
        // Empty positions get a blank cell so the colour still shows where a short row has no
        // value.
        if (data[iRow][iCol] == null) {
          data[iRow][iCol] = new CellBackground();
        }
        data[iRow][iCol].colour = col;
      }
    }
  }

  /**
   * Resets all cells to white background and recolours cells as required
   */
  void reColour() {
    final CellBackground[][] data = this.csvModel.data;
    // First clears every existing cell to white, including blank cells made by colourGrid, so a
    // moved or dropped column loses its old colour.
    for (int iRow = 0; iRow < this.csvModel.rowCount; iRow++) {
      for (int iCol = 0; iCol < this.csvModel.columnCount; iCol++) {
        if (data[iRow][iCol] != null) {
          data[iRow][iCol].colour = Color.white;
        }
      }
    }

    // Covers TOP through WEIGHT: each chosen column is painted from startRow to the last row,
    // leaving the title and category rows above it white.
    for (int i = 0; i < colLabels.length - 1; i++) {
      if (this.colStart[i] >= 0) {
        colourGrid(this.colColour[i], this.startRow, this.csvModel.rowCount, this.colStart[i], this.colStart[i]);
      }
    }
    // The taxa block is painted on the title row only, from its start to colTaxaEnd, marking the
    // header cells across the block.
    if (this.colStart[TAXA] >= 0) {
      colourGrid(this.colColour[TAXA], this.titleRow, this.titleRow, this.colStart[TAXA],
              this.colTaxaEnd);
    }
    // Reinstalls the table's UI delegate, which repaints it with the new colours.
    jTableFile.updateUI();
  }

  /**
   * Registers a BackgroundRenderer as the table's default renderer for the CellBackground class,
   * the type of every cell the model is filled with.
   */
  private void setUpColorRenderer(final JTable table) {
    final BackgroundRenderer colorRend = new BackgroundRenderer(false);
    table.setDefaultRenderer(CellBackground.class, colorRend);
  }

  /**
   * Handles ticking or unticking the box for the type at index. Ticking searches again for the
   * default header word only, so a column first found through DEPTH or NOTES is not found this
   * way; the spinner is enabled either way so the column can be set by hand. Unticking sets the
   * spinner to 0, which also fires actionSpinner with -1.
   */
  void actionCheckBox(final int index) {
    if (this.checkBoxes[index].isSelected()) {
      this.checkBoxes[index].setBackground(colColour[index]);
      scanColumn(index, this.checkBoxes[index], this.spinners[index], null);
      reColour();
      this.spinners[index].setEnabled(true);
    } else {
      // colStart is cleared before the spinner is reset so the listener fired by setValue sees the
      // type as already unused.
      this.colStart[index] = -1;
      this.checkBoxes[index].setBackground(getBackground());
      this.spinners[index].setValue(0);
      this.spinners[index].setEnabled(false);
      reColour();
    }
  }

  /**
   * Handles a type spinner move. The one-based value becomes a zero-based column, and 0 on the
   * spinner clears the type. If another type, taxa included, holds that column, the value is
   * stepped one further in the direction of travel and written back, which fires this method again
   * until a free column is reached. Example: TOP at 0 and BASE at 1, TOP spun from 1 to 2 hits
   * BASE and steps to 3, and the repeated call stores colStart[TOP] = 2.
   */
  void actionSpinner(final int index) {
    final int oldValue = this.colStart[index];
    int newValue = (Integer) this.spinners[index].getValue();
    newValue--;
    if (newValue != -1) {
      boolean ascending = false, valueChanged = false;
      if (newValue > oldValue) {
        ascending = true;
      }
      //
      // Find a free column?
      //
      for (int i = 0; i < this.colStart.length; i++) {
        if (i == index) {
          continue;
        }
        if (this.colStart[i] == newValue) {
          if (ascending) {
            newValue++;
            valueChanged = true;
            break;
          } else {
            newValue--;
            valueChanged = true;
            break;
          }
        }
      }
      // If the step reaches or passes the taxa start there is no room, so the type is cleared and
      // the user is told.
      if (valueChanged) {
        if ((this.colStart[TAXA] >= 0) && (newValue >= this.colStart[TAXA])) {
          this.colStart[index] = -1;
          this.checkBoxes[index].setSelected(false);
          this.checkBoxes[index].setBackground(getBackground());
          JOptionPane.showMessageDialog(this, "No space for data column before start of the taxa column",
                  "CSV Import", JOptionPane.INFORMATION_MESSAGE);
          this.spinners[index].setValue(0);
          this.spinners[index].setEnabled(false);
        } else {
          // Writing the stepped value fires this method again, which checks the new column. A
          // downward step from column 0 writes 0, and that call clears the type.
          this.spinners[index].setValue(newValue + 1);
        }
      } else {
        // A free column is stored and the type is marked as chosen.
        this.colStart[index] = newValue;
        this.checkBoxes[index].setSelected(true);
        this.checkBoxes[index].setBackground(this.colColour[index]);
      }
    } else {
      this.checkBoxes[index].setBackground(getBackground());
      this.checkBoxes[index].setSelected(false);
      this.colStart[index] = newValue;
      this.spinners[index].setEnabled(false);
    }
    // Runs on every path, including the nested calls, so the grid colours follow colStart.
    reColour();
  }

  /**
   * This method is called from within the constructor to initialize the form.
   */
  // <editor-fold defaultstate="collapsed" desc="Generated Code">
  private void initComponents() {

    // Builds every widget, wires each listener to its handler, and lays the widgets out with the
    // org.jdesktop.layout GroupLayout.
    buttonGroupComments = new javax.swing.ButtonGroup();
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
    jLabel5 = new javax.swing.JLabel();
    jSpinnerTitles = new javax.swing.JSpinner();
    jLabel6 = new javax.swing.JLabel();
    jLabel3 = new javax.swing.JLabel();
    jSpinnerRow = new javax.swing.JSpinner();
    jSpinnerCategories = new javax.swing.JSpinner();

    // Closing the window disposes it just as Cancel does, without the OK checks.
    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setMinimumSize(new java.awt.Dimension(650, 540));

    // The table shows csvModel directly, so filling or colouring the model changes what the table
    // draws.
    jTableFile.setModel(csvModel);
    // With auto-resize off, wide files keep readable column widths and scroll sideways instead of
    // squeezing.
    jTableFile.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_OFF);
    jTableFile.setGridColor(new java.awt.Color(204, 204, 204));
    jScrollPane1.setViewportView(jTableFile);

    jButtonOK.setText("OK");
    jButtonOK.addActionListener(new java.awt.event.ActionListener() {

      public void actionPerformed(java.awt.event.ActionEvent evt) {
        DialogCSVImport.this.jButtonOKActionPerformed(evt);
      }
    });

    jButtonCancel.setText("Cancel");
    jButtonCancel.setMargin(new java.awt.Insets(2, 12, 2, 12));
    jButtonCancel.addActionListener(new java.awt.event.ActionListener() {

      public void actionPerformed(java.awt.event.ActionEvent evt) {
        DialogCSVImport.this.jButtonCancelActionPerformed(evt);
      }
    });

    jButtonHelp.setText("Help");
    jButtonHelp.addActionListener(new java.awt.event.ActionListener() {

      public void actionPerformed(java.awt.event.ActionEvent evt) {
        DialogCSVImport.this.jButtonHelpActionPerformed(evt);
      }
    });

    jLabel1.setText("File:");

    // The field only displays the path passed to the constructor.
    jTextFieldFile.setEditable(false);
    jTextFieldFile.setBackground(new java.awt.Color(255, 255, 204));

    jPanel1.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Comments", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, javax.swing.UIManager.getFont("TitledBorder.font"), javax.swing.UIManager.getColor("TitledBorder.titleColor"))); // NOI18N

    // Both radio buttons share one group, so at most one can be on. Neither starts selected, and
    // the OK check for a comments destination tests for exactly that.
    buttonGroupComments.add(jRadioButtonBioComments);
    jRadioButtonBioComments.setText("Biostrat. comments");

    buttonGroupComments.add(jRadioButtonCommentsSamples);
    jRadioButtonCommentsSamples.setText("Sample analyses");

    org.jdesktop.layout.GroupLayout jPanel1Layout = new org.jdesktop.layout.GroupLayout(jPanel1);
    jPanel1.setLayout(jPanel1Layout);
    jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
            .addContainerGap()
            .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jRadioButtonBioComments)
            .add(jRadioButtonCommentsSamples))
            .addContainerGap(69, Short.MAX_VALUE))
    );
    jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
            .add(jRadioButtonBioComments)
            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
            .add(jRadioButtonCommentsSamples)
            .addContainerGap())
    );

    jPanel2.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Columns", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, javax.swing.UIManager.getFont("TitledBorder.font"), javax.swing.UIManager.getColor("TitledBorder.titleColor"))); // NOI18N

    // Each type spinner forwards its changes to actionSpinner, and each type checkbox forwards its
    // actions to actionCheckBox, with its type index. setValue calls made by the code fire these
    // spinner listeners too, not only user input.
    jSpinnerTop.addChangeListener(new javax.swing.event.ChangeListener() {

      public void stateChanged(javax.swing.event.ChangeEvent evt) {
        DialogCSVImport.this.jSpinnerTopStateChanged(evt);
      }
    });

    jCheckBoxDepthTop.setText("Top depth");
    jCheckBoxDepthTop.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
    jCheckBoxDepthTop.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);
    jCheckBoxDepthTop.addActionListener(new java.awt.event.ActionListener() {

      public void actionPerformed(java.awt.event.ActionEvent evt) {
        DialogCSVImport.this.jCheckBoxDepthTopActionPerformed(evt);
      }
    });

    jSpinnerBase.addChangeListener(new javax.swing.event.ChangeListener() {

      public void stateChanged(javax.swing.event.ChangeEvent evt) {
        DialogCSVImport.this.jSpinnerBaseStateChanged(evt);
      }
    });

    jCheckBoxDepthBase.setText("Base depth");
    jCheckBoxDepthBase.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
    jCheckBoxDepthBase.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);
    jCheckBoxDepthBase.addActionListener(new java.awt.event.ActionListener() {

      public void actionPerformed(java.awt.event.ActionEvent evt) {
        DialogCSVImport.this.jCheckBoxDepthBaseActionPerformed(evt);
      }
    });

    jSpinnerType.addChangeListener(new javax.swing.event.ChangeListener() {

      public void stateChanged(javax.swing.event.ChangeEvent evt) {
        DialogCSVImport.this.jSpinnerTypeStateChanged(evt);
      }
    });

    jCheckBoxType.setText("Sample type");
    jCheckBoxType.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
    jCheckBoxType.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);
    jCheckBoxType.addActionListener(new java.awt.event.ActionListener() {

      public void actionPerformed(java.awt.event.ActionEvent evt) {
        DialogCSVImport.this.jCheckBoxTypeActionPerformed(evt);
      }
    });

    jSpinnerAnalyst.addChangeListener(new javax.swing.event.ChangeListener() {

      public void stateChanged(javax.swing.event.ChangeEvent evt) {
        DialogCSVImport.this.jSpinnerAnalystStateChanged(evt);
      }
    });

    jCheckBoxAnalyst.setText("Analyst");
    jCheckBoxAnalyst.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
    jCheckBoxAnalyst.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);
    jCheckBoxAnalyst.addActionListener(new java.awt.event.ActionListener() {

      public void actionPerformed(java.awt.event.ActionEvent evt) {
        DialogCSVImport.this.jCheckBoxAnalystActionPerformed(evt);
      }
    });

    jSpinnerLabel.addChangeListener(new javax.swing.event.ChangeListener() {

      public void stateChanged(javax.swing.event.ChangeEvent evt) {
        DialogCSVImport.this.jSpinnerLabelStateChanged(evt);
      }
    });

    jCheckBoxLabel.setText("Label");
    jCheckBoxLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
    jCheckBoxLabel.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);
    jCheckBoxLabel.addActionListener(new java.awt.event.ActionListener() {

      public void actionPerformed(java.awt.event.ActionEvent evt) {
        DialogCSVImport.this.jCheckBoxLabelActionPerformed(evt);
      }
    });

    jSpinnerComments.addChangeListener(new javax.swing.event.ChangeListener() {

      public void stateChanged(javax.swing.event.ChangeEvent evt) {
        DialogCSVImport.this.jSpinnerCommentsStateChanged(evt);
      }
    });

    jCheckBoxComments.setText("Comments");
    jCheckBoxComments.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
    jCheckBoxComments.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);
    jCheckBoxComments.addActionListener(new java.awt.event.ActionListener() {

      public void actionPerformed(java.awt.event.ActionEvent evt) {
        DialogCSVImport.this.jCheckBoxCommentsActionPerformed(evt);
      }
    });

    // The taxa checkbox and its start and end spinners have their own handlers, because taxa cover
    // a block of columns rather than one.
    jCheckBoxTaxa.setText("Taxa");
    jCheckBoxTaxa.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);
    jCheckBoxTaxa.addActionListener(new java.awt.event.ActionListener() {

      public void actionPerformed(java.awt.event.ActionEvent evt) {
        DialogCSVImport.this.jCheckBoxTaxaActionPerformed(evt);
      }
    });

    jSpinnerTaxa.addChangeListener(new javax.swing.event.ChangeListener() {

      public void stateChanged(javax.swing.event.ChangeEvent evt) {
        DialogCSVImport.this.jSpinnerTaxaStateChanged(evt);
      }
    });

    jSpinnerTaxaEnd.addChangeListener(new javax.swing.event.ChangeListener() {

      public void stateChanged(javax.swing.event.ChangeEvent evt) {
        DialogCSVImport.this.jSpinnerTaxaEndStateChanged(evt);
      }
    });

    jLabel4.setText("to:");

    jCheckBoxWeight.setText("Weight");
    jCheckBoxWeight.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
    jCheckBoxWeight.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);
    jCheckBoxWeight.addActionListener(new java.awt.event.ActionListener() {

      public void actionPerformed(java.awt.event.ActionEvent evt) {
        DialogCSVImport.this.jCheckBoxWeightActionPerformed(evt);
      }
    });

    jSpinnerWeight.addChangeListener(new javax.swing.event.ChangeListener() {

      public void stateChanged(javax.swing.event.ChangeEvent evt) {
        DialogCSVImport.this.jSpinnerWeightStateChanged(evt);
      }
    });

    org.jdesktop.layout.GroupLayout jPanel2Layout = new org.jdesktop.layout.GroupLayout(jPanel2);
    jPanel2.setLayout(jPanel2Layout);
    jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel2Layout.createSequentialGroup()
            .add(jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel2Layout.createSequentialGroup()
            .add(21, 21, 21)
            .add(jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
            .add(jCheckBoxDepthTop)
            .add(jCheckBoxDepthBase)
            .add(jCheckBoxType)
            .add(jCheckBoxAnalyst)
            .add(jCheckBoxLabel)
            .add(jCheckBoxComments)
            .add(jCheckBoxWeight))
            .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
            .add(jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jSpinnerBase, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 65, Short.MAX_VALUE)
            .add(jSpinnerTop, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 65, Short.MAX_VALUE)
            .add(jSpinnerType, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 65, Short.MAX_VALUE)
            .add(jSpinnerAnalyst, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 65, Short.MAX_VALUE)
            .add(jSpinnerLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 65, Short.MAX_VALUE)
            .add(jSpinnerComments, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 65, Short.MAX_VALUE)
            .add(jSpinnerWeight, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
            .add(jPanel2Layout.createSequentialGroup()
            .addContainerGap()
            .add(jCheckBoxTaxa)
            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
            .add(jSpinnerTaxa, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 44, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
            .add(jLabel4)
            .add(7, 7, 7)
            .add(jSpinnerTaxaEnd, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 50, Short.MAX_VALUE))).addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
    );

    // linkSize gives the grouped spinners, checkboxes and taxa spinners equal widths so the rows
    // line up.
    jPanel2Layout.linkSize(new java.awt.Component[]{jSpinnerAnalyst, jSpinnerBase, jSpinnerComments, jSpinnerLabel, jSpinnerTop, jSpinnerType}, org.jdesktop.layout.GroupLayout.HORIZONTAL);

    jPanel2Layout.linkSize(new java.awt.Component[]{jCheckBoxAnalyst, jCheckBoxComments, jCheckBoxDepthBase, jCheckBoxDepthTop, jCheckBoxLabel, jCheckBoxType, jCheckBoxWeight}, org.jdesktop.layout.GroupLayout.HORIZONTAL);

    jPanel2Layout.linkSize(new java.awt.Component[]{jSpinnerTaxa, jSpinnerTaxaEnd}, org.jdesktop.layout.GroupLayout.HORIZONTAL);

    jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel2Layout.createSequentialGroup()
            .add(jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
            .add(jSpinnerTop, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
            .add(jCheckBoxDepthTop))
            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
            .add(jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
            .add(jSpinnerBase, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
            .add(jCheckBoxDepthBase))
            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
            .add(jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
            .add(jSpinnerType, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
            .add(jCheckBoxType))
            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
            .add(jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
            .add(jSpinnerAnalyst, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
            .add(jCheckBoxAnalyst))
            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
            .add(jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
            .add(jSpinnerLabel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
            .add(jCheckBoxLabel))
            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
            .add(jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
            .add(jSpinnerComments, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
            .add(jCheckBoxComments))
            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
            .add(jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
            .add(jSpinnerWeight, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
            .add(jCheckBoxWeight))
            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
            .add(jCheckBoxTaxa)
            .add(jSpinnerTaxa, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
            .add(jSpinnerTaxaEnd, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
            .add(jLabel4))
            .addContainerGap())
    );

    // Bold labels mark the title-row and data-row spinners, the two rows the OK check requires.
    jLabel5.setFont(jLabel5.getFont().deriveFont(jLabel5.getFont().getStyle() | java.awt.Font.BOLD));
    jLabel5.setText("Column titles at row:");

    jSpinnerTitles.addChangeListener(new javax.swing.event.ChangeListener() {

      public void stateChanged(javax.swing.event.ChangeEvent evt) {
        DialogCSVImport.this.jSpinnerTitlesStateChanged(evt);
      }
    });

    jLabel6.setText("Taxon categories at row:");

    jLabel3.setFont(jLabel3.getFont().deriveFont(jLabel3.getFont().getStyle() | java.awt.Font.BOLD));
    jLabel3.setText("Data starts at row:");

    // The row spinners store startRow, titleRow and catRow through their handlers.
    jSpinnerRow.addChangeListener(new javax.swing.event.ChangeListener() {

      public void stateChanged(javax.swing.event.ChangeEvent evt) {
        DialogCSVImport.this.jSpinnerRowStateChanged(evt);
      }
    });

    jSpinnerCategories.addChangeListener(new javax.swing.event.ChangeListener() {

      public void stateChanged(javax.swing.event.ChangeEvent evt) {
        DialogCSVImport.this.jSpinnerCategoriesStateChanged(evt);
      }
    });

    org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
    getContentPane().setLayout(layout);
    layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
            .addContainerGap()
            .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
            .add(jLabel1)
            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
            .add(jTextFieldFile, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 459, Short.MAX_VALUE))
            .add(jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 486, Short.MAX_VALUE))
            .add(18, 18, 18)
            .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
            .add(layout.createSequentialGroup()
            .add(jButtonOK)
            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
            .add(jButtonHelp, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 53, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
            .add(jButtonCancel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, jPanel2, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, jPanel1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            .add(layout.createSequentialGroup()
            .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
            .add(jLabel6)
            .add(3, 3, 3))
            .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
            .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
            .add(jLabel5)
            .add(jLabel3))
            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)))
            .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
            .add(jSpinnerTitles)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
            .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING, false)
            .add(jSpinnerRow)
            .add(jSpinnerCategories))
            .add(3, 3, 3)))))
            .addContainerGap())
    );

    layout.linkSize(new java.awt.Component[]{jButtonCancel, jButtonHelp, jButtonOK}, org.jdesktop.layout.GroupLayout.HORIZONTAL);

    layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
            .addContainerGap()
            .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
            .add(jTextFieldFile, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
            .add(jLabel1))
            .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
            .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
            .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
            .add(jSpinnerTitles, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
            .add(jLabel5))
            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
            .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
            .add(jSpinnerRow, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
            .add(jLabel3, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 16, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
            .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
            .add(jLabel6)
            .add(jSpinnerCategories, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
            .add(18, 18, 18)
            .add(jPanel2, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
            .add(jPanel1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
            .add(26, 26, 26)
            .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
            .add(jButtonCancel)
            .add(jButtonHelp)
            .add(jButtonOK)))
            .add(jScrollPane1))
            .addContainerGap())
    );

    // Sizes the dialog to its preferred layout, no smaller than the 650 by 540 minimum set above.
    pack();
  }// </editor-fold>//GEN-END:initComponents

  /**
   * Closes the dialog without calling setOK, so the choices are not confirmed.
   */
  private void jButtonCancelActionPerformed(final java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonCancelActionPerformed
    dispose();
  }//GEN-LAST:event_jButtonCancelActionPerformed

  /**
   * Asks FrameRensaza to open the help page for this dialog.
   */
  private void jButtonHelpActionPerformed(final java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonHelpActionPerformed
    FrameRensaza.openHelp("dialogcsvimport.html");
  }//GEN-LAST:event_jButtonHelpActionPerformed

  /**
   * Checks that the choices agree before confirming. Each failed check shows a warning and
   * returns, leaving the dialog open for correction.
   */
  private void jButtonOKActionPerformed(final java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonOKActionPerformed
    //
    // Simple continuity checks
    //
    if ((this.titleRow <= 0) || (this.startRow <= 0)) {
      JOptionPane.showMessageDialog(this, "No title/data row selected", "CSV Import", JOptionPane.WARNING_MESSAGE);
      return;
    }
    // Titles and data both at row 3 fail here; the title row must lie strictly above the data.
    if (this.titleRow >= this.startRow) {
      JOptionPane.showMessageDialog(this, "Title row must be less than start of data", "CSV Import",
              JOptionPane.WARNING_MESSAGE);
      return;
    }
    // One depth column, top or base, is enough.
    if ((this.colStart[TOP] < 0) && (this.colStart[BASE] < 0)) {
      JOptionPane.showMessageDialog(this, "No depth column selected", "CSV Import", JOptionPane.WARNING_MESSAGE);
      return;
    }
    if (this.colStart[ANALYST] < 0) {
      // the analyst column is optional
    }
    // A comments column needs a destination radio button; isBiocom records bio comments and stays
    // false for sample analyses.
    if (this.colStart[COMMENTS] >= 0) {
      if (this.buttonGroupComments.getSelection() == null) {
        JOptionPane.showMessageDialog(this, "Select destination for commments", getTitle(), JOptionPane.WARNING_MESSAGE);
        return;
      }
      if (this.jRadioButtonBioComments.isSelected()) {
        this.isBiocom = true;
      }
    }
    // Reached only when every check passed.
    setOK();
  }//GEN-LAST:event_jButtonOKActionPerformed

  /**
   * Each type checkbox handler passes its constant to actionCheckBox.
   */
  private void jCheckBoxDepthTopActionPerformed(final java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jCheckBoxDepthTopActionPerformed
    actionCheckBox(TOP);
  }//GEN-LAST:event_jCheckBoxDepthTopActionPerformed

  private void jCheckBoxDepthBaseActionPerformed(final java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jCheckBoxDepthBaseActionPerformed
    actionCheckBox(BASE);
  }//GEN-LAST:event_jCheckBoxDepthBaseActionPerformed

  private void jCheckBoxTypeActionPerformed(final java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jCheckBoxTypeActionPerformed
    actionCheckBox(TYPE);
  }//GEN-LAST:event_jCheckBoxTypeActionPerformed

  private void jCheckBoxAnalystActionPerformed(final java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jCheckBoxAnalystActionPerformed
    actionCheckBox(ANALYST);
  }//GEN-LAST:event_jCheckBoxAnalystActionPerformed

  private void jCheckBoxLabelActionPerformed(final java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jCheckBoxLabelActionPerformed
    actionCheckBox(LABEL);
  }//GEN-LAST:event_jCheckBoxLabelActionPerformed

  private void jCheckBoxCommentsActionPerformed(final java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jCheckBoxCommentsActionPerformed
    actionCheckBox(COMMENTS);
  }//GEN-LAST:event_jCheckBoxCommentsActionPerformed

  /**
   * Ticking places the taxa block just right of the rightmost chosen data column, or at column 0
   * when none is chosen, and runs it to the last grid column; with TOP at 0 and BASE at 1 the taxa
   * start at column 2. The start is set only when that column exists in the grid. Unticking clears
   * both taxa spinners and fields.
   */
  private void jCheckBoxTaxaActionPerformed(final java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jCheckBoxTaxaActionPerformed
    if (jCheckBoxTaxa.isSelected()) {
      int taxaColumn = -1;
      //
      // Find free columns
      //
      for (int i = 0; i < this.colStart.length - 1; i++) {
        if (this.colStart[i] > taxaColumn - 1) {
          taxaColumn = this.colStart[i] + 1;
        }
      }
      if (taxaColumn < this.csvModel.columnCount) {
        this.colStart[TAXA] = taxaColumn;
        jSpinnerTaxa.setEnabled(true);
        jSpinnerTaxa.setValue(this.colStart[TAXA] + 1);
        this.colTaxaEnd = this.csvModel.columnCount - 1;
        this.jSpinnerTaxaEnd.setEnabled(true);
        this.jSpinnerTaxaEnd.setValue(this.colTaxaEnd + 1);
      }
      jCheckBoxTaxa.setBackground(this.colColour[TAXA]);
    } else {
      jSpinnerTaxa.setEnabled(false);
      // Setting the spinner to 0 also fires jSpinnerTaxaStateChanged, which clears the taxa start.
      jSpinnerTaxa.setValue(0);
      this.colStart[TAXA] = -1;
      this.jCheckBoxTaxa.setBackground(getBackground());
      this.jSpinnerTaxaEnd.setEnabled(false);
      this.jSpinnerTaxaEnd.setValue(0);
      this.colTaxaEnd = -1;
    }
    reColour();
  }//GEN-LAST:event_jCheckBoxTaxaActionPerformed

  /**
   * Each type spinner handler passes its constant to actionSpinner.
   */
  private void jSpinnerTopStateChanged(final javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_jSpinnerTopStateChanged
    actionSpinner(TOP);
  }//GEN-LAST:event_jSpinnerTopStateChanged

  private void jSpinnerBaseStateChanged(final javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_jSpinnerBaseStateChanged
    actionSpinner(BASE);
  }//GEN-LAST:event_jSpinnerBaseStateChanged

  private void jSpinnerTypeStateChanged(final javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_jSpinnerTypeStateChanged
    actionSpinner(TYPE);
  }//GEN-LAST:event_jSpinnerTypeStateChanged

  private void jSpinnerAnalystStateChanged(final javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_jSpinnerAnalystStateChanged
    actionSpinner(ANALYST);
  }//GEN-LAST:event_jSpinnerAnalystStateChanged

  private void jSpinnerLabelStateChanged(final javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_jSpinnerLabelStateChanged
    actionSpinner(LABEL);
  }//GEN-LAST:event_jSpinnerLabelStateChanged

  private void jSpinnerCommentsStateChanged(final javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_jSpinnerCommentsStateChanged
    actionSpinner(COMMENTS);
  }//GEN-LAST:event_jSpinnerCommentsStateChanged

  /**
   * Stores the one-based first data row and repaints, since data columns are coloured from this
   * row down.
   */
  private void jSpinnerRowStateChanged(final javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_jSpinnerRowStateChanged
    final int value = (Integer) this.jSpinnerRow.getValue();
    this.startRow = value;
    reColour();
  }//GEN-LAST:event_jSpinnerRowStateChanged

  /**
   * Handles the taxa start spinner. A chosen data column at or right of the requested start pushes
   * the start one column right, and writing the spinner fires this handler again until every data
   * column lies to its left. Example: TOP at 0 and BASE at 1, start spun to 2 means column 1,
   * which BASE holds, so the spinner becomes 3 and the repeated call stores column 2. A spinner
   * value of 0 clears the block.
   */
  private void jSpinnerTaxaStateChanged(final javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_jSpinnerTaxaStateChanged
    final int oldValue = this.colStart[TAXA];
    int newValue = (Integer) jSpinnerTaxa.getValue();
    newValue--;
    if (newValue != -1) {
      boolean ascending = false, valueChanged = false;
      if (newValue > oldValue) {
        ascending = true;
      }
      //
      // Find a free column?
      //
      for (int i = 0; i < this.colStart.length - 1; i++) {

        // Unused types hold -1, which is below any requested column, so only chosen data columns
        // can push the start.
        if (this.colStart[i] < newValue) {
          continue;
        }
        if (ascending) {
          newValue++;
          valueChanged = true;
          break;
        } else {
          newValue++;
          valueChanged = true;
          break;
        }
      }
      if (valueChanged) {
        jSpinnerTaxa.setValue(newValue + 1);
      } else {
        this.colStart[TAXA] = newValue;
        jCheckBoxTaxa.setSelected(true);
        jCheckBoxTaxa.setBackground(this.colColour[TAXA]);
      }
    } else {
      // Clearing the start also drops the end and disables both taxa spinners.
      this.jCheckBoxTaxa.setBackground(getBackground());
      this.jCheckBoxTaxa.setSelected(false);
      this.colStart[TAXA] = newValue;
      this.colTaxaEnd = -1;
      this.jSpinnerTaxa.setEnabled(false);
      this.jSpinnerTaxaEnd.setEnabled(false);
      this.jSpinnerTaxaEnd.setValue(0);
    }
    // Keeps the block non-empty: if the start moved past the end, the end moves to the start.
    if (this.colStart[TAXA] > this.colTaxaEnd) {
      this.colTaxaEnd = this.colStart[TAXA];
      this.jSpinnerTaxaEnd.setValue(this.colTaxaEnd + 1);
    }
    reColour();
  }//GEN-LAST:event_jSpinnerTaxaStateChanged

  /**
   * Handles the taxa end spinner, which holds a zero-based inclusive end. An end left of the start
   * removes the block entirely, unticking and disabling the taxa controls.
   */
  private void jSpinnerTaxaEndStateChanged(final javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_jSpinnerTaxaEndStateChanged
    final int oldValue = this.colTaxaEnd;
    int newValue = (Integer) jSpinnerTaxaEnd.getValue();
    newValue--;
    if (newValue < this.colStart[TAXA]) {
      this.jCheckBoxTaxa.setBackground(getBackground());
      this.jCheckBoxTaxa.setSelected(false);
      this.colStart[TAXA] = -1;
      this.colTaxaEnd = -1;
      jSpinnerTaxa.setEnabled(false);
      this.jSpinnerTaxaEnd.setEnabled(false);
    } else {
      boolean ascending = false, valueChanged = false;
      if (newValue > oldValue) {
        ascending = true;
      }
      if (this.colStart[TAXA] > newValue) {
        if (ascending) {
          newValue++;
          valueChanged = true;
        } else {
          newValue++;
          valueChanged = true;
        }
      }
      if (valueChanged) {
        this.jSpinnerTaxaEnd.setValue(newValue + 1);
      } else {
        // Stores the end; colourGrid clips it to each row's length when painting.
        this.colTaxaEnd = newValue;
      }
    }
    reColour();
  }//GEN-LAST:event_jSpinnerTaxaEndStateChanged

  /**
   * Stores the one-based title row and repaints, since the taxa block is coloured on this row.
   */
  private void jSpinnerTitlesStateChanged(final javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_jSpinnerTitlesStateChanged
    final int value = (Integer) this.jSpinnerTitles.getValue();
    this.titleRow = value;
    reColour();
  }//GEN-LAST:event_jSpinnerTitlesStateChanged

  /**
   * The category row is not coloured, so no repaint is needed; 0 means no category row.
   */
  private void jSpinnerCategoriesStateChanged(final javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_jSpinnerCategoriesStateChanged
    final int value = (Integer) this.jSpinnerCategories.getValue();
    this.catRow = value;
  }//GEN-LAST:event_jSpinnerCategoriesStateChanged

  /**
   * The weight controls use the same shared handlers as the other single-column types.
   */
  private void jCheckBoxWeightActionPerformed(final java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jCheckBoxWeightActionPerformed
    actionCheckBox(WEIGHT);
  }//GEN-LAST:event_jCheckBoxWeightActionPerformed

  private void jSpinnerWeightStateChanged(final javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_jSpinnerWeightStateChanged
    actionSpinner(WEIGHT);
  }//GEN-LAST:event_jSpinnerWeightStateChanged
  // Variables declaration - do not modify//GEN-BEGIN:variables
  private javax.swing.ButtonGroup buttonGroupComments;
  /**
   * These widgets are built in initComponents; the type spinners and checkboxes are also reached
   * through the spinners and checkBoxes arrays filled in init.
   */
  private javax.swing.JButton jButtonCancel;
  private javax.swing.JButton jButtonHelp;
  private javax.swing.JButton jButtonOK;
  private javax.swing.JCheckBox jCheckBoxAnalyst;
  private javax.swing.JCheckBox jCheckBoxComments;
  private javax.swing.JCheckBox jCheckBoxDepthBase;
  private javax.swing.JCheckBox jCheckBoxDepthTop;
  private javax.swing.JCheckBox jCheckBoxLabel;
  private javax.swing.JCheckBox jCheckBoxTaxa;
  private javax.swing.JCheckBox jCheckBoxType;
  private javax.swing.JCheckBox jCheckBoxWeight;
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
  private javax.swing.JSpinner jSpinnerRow;
  private javax.swing.JSpinner jSpinnerTaxa;
  private javax.swing.JSpinner jSpinnerTaxaEnd;
  private javax.swing.JSpinner jSpinnerTitles;
  private javax.swing.JSpinner jSpinnerTop;
  private javax.swing.JSpinner jSpinnerType;
  private javax.swing.JSpinner jSpinnerWeight;
  private javax.swing.JTable jTableFile;
  private javax.swing.JTextField jTextFieldFile;
  // End of variables declaration//GEN-END:variables
}
