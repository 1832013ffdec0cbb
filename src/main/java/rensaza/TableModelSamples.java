/*
 * Swing table model that lists a well's samples as rows, one column per sample attribute, with
 * depths shown in the chosen depth units. Callers bind it with setSamples or setInterp, which
 * store the well (and, for setInterp, the interpretation) that every getter reads. setupTable then
 * installs per-column renderers, header tooltips and column hiding on the JTable. Rows come from
 * the well's sample list unless a hidden-sample list is set, in which case each read rebuilds a
 * filtered list. The fields showTVD, units and displayCuttingCorrections are shared between the
 * table-setup methods and getValueAt.
 */
package rensaza;

import com.stratadata.model3.well.sample.SampleType;
import com.stratadata.util.depth.DepthUnits;
import com.stratadata.util.depth.DepthUtils;
import com.stratadata.util.ui.table.TableUtils;

import java.awt.Color;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.Observer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JTable;

import rensaza.table.ColouredRenderer;
import rensaza.table.DateRenderer;
import rensaza.table.DepthCorrectionRenderer;
import rensaza.table.DepthRenderer;

import model3.SBdb;
import model3.Sample;
import model3.Well;
import model3.WellInterp;

import util.SB;
import util.SBException;
import util.exception.StackError;
import util.table.ColumnHeaderToolTips;

class TableModelSamples extends TableModelSB {

  /**
   * Display units for depth values and header suffixes; setUnits replaces this from a unit
   * character.
   */
  private DepthUnits units = DepthUnits.M;
  private WellInterp wellInterp = null;
  private Well well = null;
  /**
   * Null means nothing is hidden; any non-null list, even an empty one, switches row lookup to the
   * filtered path in getRowCount and getValueAt.
   */
  private List<Sample> hiddenSamples = null;
  SBdb db;

  /**
   * When true, getColumnCount reports only simpleDisplayColumns.length columns, which is seven.
   */
  private boolean simpleDisplay = false;
  
  // whether to display corrections for cuttings samples.
  private boolean displayCuttingCorrections = true;
  
  /**
   * When false, both TVD columns yield null values as well as being hidden by hideTVD or
   * setShowTVD.
   */
  private boolean showTVD = true;
  // column constants
  static final int COLTOP = 0, COLTOPTVD = 1, COLBASE = 2, COLBASETVD = 3,
          COLTYPE = 4, COLLABEL = 5, COLLOCAGE = 6,
          COL_NANALY = 7, 
          COL_CORR = 8, COLCREATED = 9, COLMODIFIED = 10, COLLITH = 11, COLSTRAT = 12;  

  /**
   * Indexed by the column constants above, so entries must stay in the same order as those
   * constants.
   */
  static String[] columnHeaders = {"Top Depth", "Top TVD", "Base Depth", "Base TVD", "Type", "Label",
          "Interp. Age", "No.analy.", "Correction +/-", "Created", "Modified", "Lithology", "Stratigraphy"};
  /**
   * Per-instance tooltips; the COLSTRAT entry is overwritten by setInterp with the interpretation
   * header.
   */
  String[] columnTooltips = {"Top Depth", "", "Base Depth", "", "Sample Type", "Label", "Calculated age from depth/age curve", "Number of analyses",
      "Core Correction +/-", "Created Date", "Modified Date", "Lithology % (cuttings log)", "Stratigraphy"};
  /**
   * These are exactly indices 0 to 6, so a seven-column model lines up with getValueAt and
   * getColumnClass without any index remapping.
   */
  static final int[] simpleDisplayColumns = {COLTOP, COLTOPTVD, COLBASE, COLBASETVD, COLTYPE, COLLABEL, COLLOCAGE};
  /**
   * One width per column in header order, thirteen entries.
   */
  private static final int[] defaultColumnWidths = {90, 70, 90, 70, 30, 90, 70, 20, 90, 100, 100, 90, 100};

  // simpleDisplay limits the number of columns shown
  public TableModelSamples(boolean simpleDisplay) {
    super();
    this.simpleDisplay = simpleDisplay;
  }

  /**
   * Sets the well and registers the observer with it and its samples.
   *
   * @param well
   * @param obs
   */
  void setSamples(Well well, Observer obs) throws SQLException, SBException {
    // Attaches obs weakly to each current sample and to the well; wellInterp is left unchanged, so
    // LOC age and stratigraphy still use any earlier interpretation.
    this.well = well;
    for (Sample s : well.getSamples()) {
      s.addWeakObserver(obs);
    }
    well.addObserver(obs);
  }

  /**
   * Returns null when no well is set, otherwise the filtered list if samples are hidden, else the
   * well's full list.
   */
  List<Sample> getSamples() throws SQLException, SBException {
    if (well == null) {
      return null;
    }
    if (hiddenSamplesPresent()) {
      return getVisibleSamples();
    } else {
      return well.getSamples();
    }
  }

  /**
   * On SQLException the error is logged and null is returned, which getRowCount turns into zero
   * rows. Example: samples A, B, C with hidden {B} give [A, C] and two rows.
   */
  private List<Sample> getVisibleSamples() {

    if (well == null) {
      return null;
    }
    List<Sample> samples = null;
    try {
      samples = well.getSamples();
    } catch (SQLException ex) {
      Logger.getLogger(TableModelSamples.class.getName()).log(Level.SEVERE, null, ex);
    }

    if (hiddenSamplesPresent() && samples != null) {
      for (Sample s : hiddenSamples) {
        if (samples.contains(s)) {
          samples.remove(s);
        }
      }
    }
    return samples;
  }

  /**
   * Only the top and base depth headers get the unit abbreviation appended in parentheses; the TVD
   * headers do not.
   */
  @Override
  public String getColumnName(int col) {
    String suffix = "";
    switch (col) {

      case COLTOP:
      case COLBASE:
        suffix = " (" + units.getAbr() + ")";
        break;
    }
    return columnHeaders[col] + suffix;
  }

  @Override
  public int getColumnCount() {
    return simpleDisplay ? simpleDisplayColumns.length : columnHeaders.length;
  }

  @Override
  public int getRowCount() {
    if (well == null) {
      return 0;
    }

    // Without hidden samples the count comes straight from the well, avoiding building a filtered
    // list on every call.
    if (!hiddenSamplesPresent()) {
      return well.getnSamples();
    } else {
      List<Sample> visibleSamples = getVisibleSamples();
      if (visibleSamples == null) {
        return 0;
      }
      return visibleSamples.size();
    }
  }

  public void setInterp(Well well, WellInterp interp, SBdb db) throws SQLException, SBException {
    this.wellInterp = interp;
    this.well = well;
    this.db = db;
    // make sure stratigraphies and palenvs exist for this interp
    for (Sample sample : well.getSamples()) {
      sample.getStratigraphy(wellInterp, true);
      sample.getPalenv(wellInterp, true);
    }
    // Gives the stratigraphy header tooltip the interpretation header's text.
    columnTooltips[COLSTRAT] = interp.getHeader().toString();
  }

  @Override
  public Object getValueAt(int row, int col) {
    if (well == null) {
      return "";
    }
    List<Sample> visibleSamples = null;
    // With samples hidden, the filtered list is rebuilt on every cell read so the row index maps
    // into visible samples only.
    if (hiddenSamplesPresent()) {
      visibleSamples = getVisibleSamples();
    }

    try {
      Sample sample = null;
      if (visibleSamples == null) {
        sample = well.getnthSample(row);
      } else {
        sample = visibleSamples.get(row);
      }
      // A missing sample renders as an empty string rather than failing the whole table.
      if (sample == null) {
        return "";
      }
      switch (col) {
        case COLTOP:
          // top
          if (sample.hasTopDepth()) {
            return sample.getTopDepth(units.getChar());
          } else {
            return null;
          }
        case COLTOPTVD:

          // top TVD
          if (!showTVD) {
            return null;
          }

          if (!sample.hasTopDepth()) {
            return null;
          } else {
            // TVD is shown only if the well has TVD entries; the lookup uses the sample's top
            // depth and the result is converted from metres into the display units.
            if (well.getTVDlist(false).getSize() > 0) {
              return DepthUtils.convFromM(well.getTVDlist(false).getTVD(sample.getTopDepth()).getTVDepth(), units);
            } else {
              return null;
            }
          }
        case COLBASE:
          // base
          if (sample.hasBaseDepth()) {
            return sample.getBaseDepth(units.getChar());
          } else {
            return null;
          }
        case COLBASETVD:

          // base TVD
          if (!showTVD) {
            return null;
          }

          if (!sample.hasBaseDepth()) {
            return null; // no base depth
          } else {
            if (well.getTVDlist(false).getSize() > 0) {
              return DepthUtils.convFromM(well.getTVDlist(false).getTVD(sample.getBaseDepth()).getTVDepth(), units);
            } else {
              return null;
            }
          }
        case COLTYPE:
          return sample.getType().getAbr();
        case COLLABEL:
          return sample.getLabel();

        case COLLOCAGE: // LOC age
          // An empty string is shown when there is no interpretation or no age curve; non-positive
          // ages are also left blank, and other ages are formatted by SB.floatString with argument
          // 3.
          if (wellInterp == null || wellInterp.getLOC() == null) {
            return "";
          }

          double age = wellInterp.getLOC().getAge(sample.getDepth(), false);
          if (age > 0) {
            return SB.floatString(age, 3);
          } else {
            return "";
          }

        case COL_NANALY:
          return sample.getSmpdtls().size();

        case COL_CORR:
          try {
            // The corrected depth is fetched before the cuttings check, so a failure there shows
            // its message even for cuttings whose corrections are switched off.
            double correctedDepth = well.getDepth(sample, true, true);
            double depth = sample.getDepth();
            if (sample.getType() == SampleType.CU && !displayCuttingCorrections) {
              return null;
            }
            // Example: raw depth 1000.000 and corrected 1000.002 give 0.002, below the 0.0029
            // threshold, so the cell is empty; corrected 1000.5 gives 0.5, converted into the
            // display units.
            double correction = correctedDepth - depth;
            // only show corrections larger than the rounding tolerance
            if (Math.abs(correction) > 0.0029f) {
              return DepthUtils.convFromM(correction, units);
            } else {
              return null;
            }
          } catch (Exception ex) {
            return ex.getMessage();
          }

        case COLCREATED:
          return sample.getCreated();

        case COLMODIFIED:
          // A sample whose modified date equals its created date shows an empty modified cell.
          if (sample.getModified().equals(sample.getCreated())) {
            return null;
          }
          return sample.getModified(); // return only if different from creation             

        case COLLITH:
          sample.getLithology();
          return sample.getLithology();

        case COLSTRAT:
          try {
            // Passing false looks up the stratigraphy without creating it, unlike the loop in
            // setInterp.
            return sample.getStratigraphy(wellInterp, false);
          } catch (Exception ex) {
            return ex.getMessage();
          }

        default:
          return "";
      }
    } catch (Exception e) {
      return e.getMessage();
    }
  }

  @Override
  public Class getColumnClass(int col) {
    switch (col) {
      case COLTOP:
      case COLTOPTVD:
      case COLBASE:
      case COLBASETVD:
      case COL_CORR:
        return Double.class;
      case COLTYPE:
        return String.class;
      case COLLABEL:
      case COLLOCAGE:
        return String.class;
      case COL_NANALY:
        return Integer.class;
      case COLCREATED:
      case COLMODIFIED:
        return Date.class;
      case COLLITH:
        return List.class;
      default:
        return String.class;
    }
  }

  void setupTable(JTable jTableSamples, boolean tips, SBdb sbdb, boolean hideCorrectionColumns, boolean hideTVD) {
    // setup renderers and hide extra columns
    init(jTableSamples, sbdb);

    // depth-aware renderers; use a new renderer per column so each can have its own background    
    jTableSamples.getColumnModel().getColumn(0).setCellRenderer(new DepthRenderer());
    jTableSamples.getColumnModel().getColumn(2).setCellRenderer(new DepthRenderer());
    DepthRenderer dr = new DepthRenderer();
    dr.setBackground(ColouredRenderer.GREY);
    jTableSamples.getColumnModel().getColumn(1).setCellRenderer(dr);
    dr = new DepthRenderer();
    dr.setBackground(ColouredRenderer.GREY);
    jTableSamples.getColumnModel().getColumn(3).setCellRenderer(dr);

    jTableSamples.setDefaultRenderer(List.class, new SampleLithologyCellRenderer());   // lithology renderer   
    jTableSamples.setDefaultRenderer(Double.class, new FloatRenderer());
    // Only the analysis-count column is Integer, so this default renderer applies to it alone.
    jTableSamples.setDefaultRenderer(Integer.class, new ColouredRenderer(true, new Color(220, 220, 220)));   // number of analyses   
    jTableSamples.getColumnModel().getColumn(6).setCellRenderer(new ColouredRenderer(false, new Color(220, 220, 220)));   // LOC age

    // The dates, correction and stratigraphy columns exist only in the full display; asking the
    // column model for them in simple mode would fail.
    if (!simpleDisplay) {
      jTableSamples.getColumnModel().getColumn(COLCREATED).setCellRenderer(new DateRenderer());            // dates
      jTableSamples.getColumnModel().getColumn(COLMODIFIED).setCellRenderer(new DateRenderer());
      jTableSamples.getColumnModel().getColumn(COL_CORR).setCellRenderer(new DepthCorrectionRenderer());    // corrections
      jTableSamples.getColumnModel().getColumn(COLSTRAT).setCellRenderer(new ColouredRenderer(true, new Color(220, 220, 220)));   // stratigraphy
    }

    // add tips to column headers
    if (tips) {
      jTableSamples.getTableHeader().addMouseMotionListener(ColumnHeaderToolTips.createColumnHeaderToolTips(columnTooltips, jTableSamples));
    }
    // The correction column is hidden only in full display because simple mode has no such column.
    if (hideCorrectionColumns && !simpleDisplay) {
      TableUtils.hideColumn(jTableSamples.getColumnModel().getColumn(COL_CORR));
    }
    if (hideTVD) {
      hideTVD(jTableSamples);
    }
    restoreColumnOrder(jTableSamples);
  }

  @Override
  void setUnits(char units) {
    this.units = DepthUnits.getUnits(units);

    // set samples' display units as well
    if (well != null) {
      try {
        for (Sample sample : well.getSamples()) {
          sample.displayUnits = units;
        }
      } catch (Exception ex) {
        StackError.showStackError(ex.toString(), ex);
      }
    }
  }

  char getUnits() {
    return units.getChar();
  }

  @Override
  public String[] getColumnTitles() {
    return columnHeaders;
  }

  @Override
  public int[] getDefaultColumnWidths() {
    return defaultColumnWidths;
  }

  @Override
  public String getPrefString() {
    return "TMSAMPLES";
  }

  @Override
  public void setupTable(JTable table, SBdb sbdb) {
    // The two-argument setupTable is not used for this model; the four-argument overload does the
    // setup instead.
    assert false;
  }

  @Override
  public String getPrefOrderString() {
    return "TOSAMPLES";
  }

  @Override
  public final String getAutoResizeString() {
    return "TARSAMPLES";
  }

  /**
   * Fires a data change so row count and contents are re-read with the filter applied.
   */
  public void hideSamples(List<Sample> samplesToHide) {
    this.hiddenSamples = samplesToHide;
    fireTableDataChanged();
  }

  /**
   * Clears the filter without firing a change event, so the caller must trigger any refresh.
   */
  public void removeHiddenSamples() {
    this.hiddenSamples = null;
  }

  private boolean hiddenSamplesPresent() {
    return hiddenSamples != null;
  }

  public boolean getDisplayCuttingCorrections() {
    return this.displayCuttingCorrections;
  }

  /**
   * Fires a data change because cuttings correction cells switch between a value and null.
   */
  public void setDisplayCuttingCorrections(boolean value) {
    this.displayCuttingCorrections = value;
    fireTableDataChanged();
  }

  /**
   * Clearing showTVD also blanks the values, not just the column widths.
   */
  void hideTVD(JTable jTableSamples) {
    showTVD = false;
    TableUtils.hideColumn(jTableSamples.getColumnModel().getColumn(COLTOPTVD)); // hide TVD columns
    TableUtils.hideColumn(jTableSamples.getColumnModel().getColumn(COLBASETVD));
  }

  void setShowTVD(JTable jTableSamples, boolean b) {
    showTVD = b;
    if (!showTVD) {
      // hide TVD columns
      TableUtils.hideColumn(jTableSamples.getColumnModel().getColumn(COLTOPTVD)); // hide TVD columns
      TableUtils.hideColumn(jTableSamples.getColumnModel().getColumn(COLBASETVD));
    } else {
      // show columns
      jTableSamples.getColumnModel().getColumn(COLTOPTVD).setMinWidth(15);
      jTableSamples.getColumnModel().getColumn(COLTOPTVD).setMaxWidth(Integer.MAX_VALUE);
      jTableSamples.getColumnModel().getColumn(COLBASETVD).setMinWidth(15);
      jTableSamples.getColumnModel().getColumn(COLBASETVD).setMaxWidth(Integer.MAX_VALUE);
      int prefWidth = (int) (jTableSamples.getColumnModel().getColumn(COLTOP).getWidth() * 0.8);
      jTableSamples.getColumnModel().getColumn(COLTOPTVD).setPreferredWidth(prefWidth);
      jTableSamples.getColumnModel().getColumn(COLBASETVD).setPreferredWidth(prefWidth);
      fireTableDataChanged();
    }
  }

}
