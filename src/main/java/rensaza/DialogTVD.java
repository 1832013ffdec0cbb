/*
 * Edits a well's deviation survey, actual and planned, in a Swing dialog backed by two table
 * models that each hold seven parallel Double arrays. The constructors build the widgets and then
 * load both lists from the well, converting distances from metres into the chosen depth units. The
 * delete, insert, add-rows, file-read and calculation handlers all act on whichever model isPlan
 * selects, and each one must keep the arrays and rowCount the same length. OK writes every dirty
 * model to a freshly stored TVDList, commits it, then updates the well's own cached lists and
 * notifies observers. Cancel or closing the window discards the edited copies.
 */
package rensaza;

import com.stratadata.model3.well.WellDatum;
import com.stratadata.util.depth.DepthUnits;
import com.stratadata.util.depth.DepthUtils;
import com.stratadata.util.io.FileChooserUtils;
import com.stratadata.util.ui.HelpUtils;
import com.stratadata.util.ui.table.TableUtils;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import model3.Lastval;
import model3.TVDList;
import model3.TVDepth;
import model3.Well;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import util.SB;
import util.SBException;

/**
 * Inclination data table dialog
 */
public class DialogTVD extends JDialog {

    /**
     * Used only to log, at FINE level, number format failures in file columns that the import does
     * not use.
     */
    private static final Logger LOGGER = Logger.getLogger(DialogTVD.class.getName());

    /**
     * Holds one survey in seven parallel arrays indexed by row, where a null marks an empty cell.
     * Depth, TVD, horizontal length, north and east are kept in display units: load converts them
     * from metres and save converts them back. Inclination and azimuth are stored unconverted. The
     * row count lives in a separate field, and every method that touches the arrays assumes it
     * equals their length.
     */
    private static class TVDTableModel extends AbstractTableModel {

        /**
         * Measured depth per row. The delete handler nulls entries here to mark rows for removal,
         * and save skips any row whose depth is null.
         */
        Double depth[];
        Double tvd[];
        Double inclination[];
        Double azimuth[];
        Double vs[];
        Double north[];
        Double east[];
        /**
         * The order must match the COL_ constants, which index both these titles and the switch
         * statements in getValueAt and setValueAt.
         */
        static final String[] colTitles = {"Depth", "TVD", "Inclination", "Azimuth", "Horizontal Length", "North", "East"};
        static final int COL_DEPTH = 0;
        static final int COL_TVD = 1;
        static final int COL_INCL = 2;
        static final int COL_AZ = 3;
        static final int COL_VS = 4;
        static final int COL_NORTH = 5;
        static final int COL_EAST = 6;
        /**
         * Set by load and read by save to convert values back to metres, so a model must be loaded
         * before it is saved.
         */
        DepthUnits units;
        /**
         * Set by every successful setValueAt and by the dialog's editing handlers; cleared only at
         * the end of load. saveData writes a model only while this flag is set.
         */
        boolean isDirty = false;
        /**
         * The row count reported to the JTable. setSize, the delete handler and resizeTable keep
         * it equal to the array lengths; getValueAt would index past the arrays if it ever
         * exceeded them.
         */
        int rowCount = 0;
        
        /**
         * Constructor
         */
        TVDTableModel() {
        }

        /**
         * Methods required by AbstractTableModel
         * @return
         */
        @Override
        public int getColumnCount() {
            return colTitles.length;
        }

        @Override
        public int getRowCount() {
            // Reports the separate counter rather than an array length, so callers that replace
            // arrays directly must update rowCount too.
            return rowCount;
        }

        @Override
        public String getColumnName(int col) {
            return colTitles[col];
        }

        /**
         * set size of the data arrays
         * @param i
         */
        public void setSize(int i) {
            // Replaces every array with a new all-null one and discards the existing values.
            // resizeTable and the insert handler capture the old arrays first and copy them back
            // afterwards.
            depth = new Double[i];
            tvd = new Double[i];
            inclination = new Double[i];
            azimuth = new Double[i];
            vs = new Double[i];
            north = new Double[i];
            east = new Double[i];
            rowCount = i;
        }

        @Override
        public Object getValueAt(int row, int col) {
            // Non-null values are formatted with two decimals by SB.floatString; a null cell
            // becomes an empty string, so a blank cell and a missing value look the same.
            switch (col) {
                case COL_DEPTH:
                    if (depth[row] == null) {
                        return "";
                    }
                    return SB.floatString(depth[row], 2);
                case COL_TVD:
                    if (tvd[row] == null) {
                        return "";
                    }
                    return SB.floatString(tvd[row], 2);
                case COL_INCL:
                    if (inclination[row] == null) {
                        return "";
                    }
                    return SB.floatString(inclination[row], 2);
                case COL_AZ:
                    if (azimuth[row] == null) {
                        return "";
                    }
                    return SB.floatString(azimuth[row], 2);
                case COL_VS:
                    if (vs[row] == null) {
                        return "";
                    }
                    return SB.floatString(vs[row], 2);
                case COL_NORTH:
                    if (north[row] == null) {
                        return "";
                    }
                    return SB.floatString(north[row], 2);
                case COL_EAST:
                    if (east[row] == null) {
                        return "";
                    }
                    return SB.floatString(east[row], 2);
                default:
                    return "";
            }
        }

        /**
         * set the value in the array
         * @param obj The object value to set
         * @param row The row
         * @param col The column
         */
        @Override
        public void setValueAt(Object obj, int row, int col) {
            // Text typed into a cell arrives as a String and is parsed to a Double. Text that will
            // not parse, including an emptied cell, throws NumberFormatException, which is
            // swallowed: the old value stays and isDirty is untouched. A non-String value such as
            // a Double from load is stored directly through the casts.
            try {
                // convert strings to a double
                if (obj.getClass().getName().contains("String")) {
                    obj = Double.parseDouble((String) obj);
                }
                switch (col) {
                    case COL_DEPTH:
                        depth[row] = (Double) obj;
                        break;
                    case COL_TVD:
                        tvd[row] = (Double) obj;
                        break;
                    case COL_INCL:
                        inclination[row] = (Double) obj;
                        break;
                    case COL_AZ:
                        azimuth[row] = (Double) obj;
                        break;
                    case COL_VS:
                        vs[row] = (Double) obj;
                        break;
                    case COL_NORTH:
                        north[row] = (Double) obj;
                        break;
                    case COL_EAST:
                        east[row] = (Double) obj;
                        break;
                    default:
                        break;
                }
                // Reached only after the value has been stored, so a rejected entry never marks
                // the model as changed.
                isDirty = true;
            } catch (NumberFormatException e) {
            }
        }

        /**
         * Depth and TVD report String and the other columns report Object; the JTable chooses its
         * renderer and editor by this class. Every column returns formatted strings from
         * getValueAt either way.
         */
        @Override
        @SuppressWarnings("rawtypes")
        public Class getColumnClass(int c) {
            switch (c) {
                case COL_DEPTH:
                case COL_TVD:
                    return String.class;
                default:
                    return Object.class;
            }
        }

        @Override
        public boolean isCellEditable(int row, int col) {
            // Every cell can be edited, including the derived TVD, horizontal length, north and
            // east columns, which the calculations later overwrite.
            return true;
        }

        /**
         * populate the table from the list
         * @param TVDs
         * @param units
         */
        void load(TVDList TVDs, DepthUnits units) {
            // Sizes the arrays from the list, which clears any previous rows. Depth is always set,
            // while the other columns are set only when the survey point has a value, so missing
            // values stay null. Distances pass through DepthUtils.convFromM into display units,
            // and the float angles are widened to double.
            rowCount = TVDs.getSize();
            setSize(rowCount);
            this.units = units;
            for (int i = 0; i < rowCount; i++) {
                TVDepth tvdTemp = TVDs.get(i);
                setValueAt(DepthUtils.convFromM(tvdTemp.getDDepth(), units), i, COL_DEPTH);
                if (tvdTemp.getTVDepth() != null) {
                    setValueAt(DepthUtils.convFromM(tvdTemp.getTVDepth(), units), i, COL_TVD);
                }
                if (tvdTemp.getInclination() != null) {
                    setValueAt((double) tvdTemp.getInclination(), i, COL_INCL);
                }
                if (tvdTemp.getAzumith() != null) {
                    setValueAt((double) tvdTemp.getAzumith(), i, COL_AZ);
                }
                if (tvdTemp.getVS() != null) {
                    setValueAt(DepthUtils.convFromM(tvdTemp.getVS(), units), i, COL_VS);
                }
                if (tvdTemp.getNorth() != null) {
                    setValueAt(DepthUtils.convFromM(tvdTemp.getNorth(), units), i, COL_NORTH);
                }
                if (tvdTemp.getEast() != null) {
                    setValueAt(DepthUtils.convFromM(tvdTemp.getEast(), units), i, COL_EAST);
                }
            }
            // The setValueAt calls above each set isDirty, so the flag is reset here to mark the
            // freshly loaded data as unchanged.
            isDirty = false;
        }

        /**
         * output the table to the list
         * @param TVDs
         * @throws SBException
         */
        public void save(TVDList TVDs) throws SBException {
            // The target list is cleared before validation. If any row fails the check, the
            // SBException leaves the list empty, and nothing partial is added because checking
            // finishes before the first add. For example, depth 100.00 with TVD 100.50 throws,
            // while rows missing either value are not checked.
            TVDs.clear();
            // do not allow TVD values greater than depth values
            if (rowCount > 0) {
                for (int i = 0; i < rowCount; i++) {
                    if (depth[i] != null && tvd[i] != null && tvd[i] > depth[i]) {
                        throw (new SBException("TVD value of: " + SB.floatString(tvd[i], 2) + " cannot be greater than drilled depth: " + SB.floatString(depth[i], 2)));
                    }
                }
                // A row is written only if its depth is present and not negative and its TVD is
                // present; any other row is dropped without a message. Distances are converted to
                // metres and angles narrowed to float. An exception while building or adding a
                // point is printed, and only that row is lost.
                for (int i = 0; i < rowCount; i++) {
                    try {
                        if (depth[i] != null && depth[i] >= 0.0F && tvd[i] != null) {
                            TVDs.add(new TVDepth(
                                    DepthUtils.convToM(depth[i], units),
                                    DepthUtils.convToM(tvd[i], units),
                                    inclination[i] != null ? inclination[i].floatValue() : null,
                                    azimuth[i] != null ? azimuth[i].floatValue() : null,
                                    vs[i] != null ? DepthUtils.convToM(vs[i], units) : null,
                                    north[i] != null ? DepthUtils.convToM(north[i], units) : null,
                                    east[i] != null ? DepthUtils.convToM(east[i], units) : null));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * perform conversions
         * @param option Calculate "TVD" or "VS"
         * @param parent The parent dialog
         * @param selectedRows Array of selected rows to use, or null if not restricting.
         */
        void calcTVDVS(String option, JDialog parent, int[] selectedRows) {
            // The first pass checks that every depth is filled in and never decreases (equal
            // depths pass) and that at least one inclination exists. Otherwise it shows a message
            // and returns before changing anything. An empty table therefore reports missing
            // inclination data.
            boolean hasIncl = false;
            double lastdepth = rowCount > 0 ? depth[0] : 0.0f;
            for (int row = 0; row < rowCount; row++) {
                if (inclination[row] != null) {
                    hasIncl = true;
                }
                if (depth[row] == null) {
                    JOptionPane.showMessageDialog(parent, "There are spaces in the measured depths.", parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
                if (!(depth[row] >= lastdepth)) {
                    JOptionPane.showMessageDialog(parent, "The measured depths do not increase at: " + depth[row], parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
                lastdepth = depth[row];
            }
            // and if no inclination
            if (!hasIncl) {
                JOptionPane.showMessageDialog(parent, "There are no inclination data.", parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            // Row 0 is seeded as if vertical above the first station: TVD equals its measured
            // depth, or horizontal length is 0. It is seeded even when the calculation is
            // restricted to selected rows.
            if (option.equals("TVD")) {
                tvd[0] = depth[0];
            } else {
                vs[0] = 0.0;
            }
            // The carried inclination starts at the first row's value, or 0 when that row is
            // blank.
            float incl = inclination[0] != null ? inclination[0].floatValue() : 0.0F;
            for (int row = 1; row < rowCount; row++) {
                if (depth[row] != null) {
                    float incl1 = incl;
                    if (inclination[row - 1] != null) {
                        incl1 = inclination[row - 1].floatValue();
                    }
                    float incl2 = incl1;
                    if (inclination[row] != null) {
                        incl2 = inclination[row].floatValue();
                    }
                    // Balanced-angle step: the average of the row above and this row. A blank row
                    // above borrows the carried average, and a blank current row borrows the row
                    // above. For example, depths 100 then 200 with inclinations 0 and 10 give 5
                    // degrees, a TVD step of 100 x cos 5 = 99.62 and a horizontal step of 100 x
                    // sin 5 = 8.72.
                    incl = (incl1 + incl2) / 2.0f;
                    double depthincr = depth[row] - depth[row - 1];
                    // With a restriction, the step is still computed for unselected rows so the
                    // carried inclination stays correct, but it is stored only for selected rows.
                    // A selected row adds its step to the existing value above it, so that value
                    // must be present.
                    boolean assignRow = true;
                    if (selectedRows != null) {
                        assignRow = false;
                        for (int i : selectedRows) {
                            if (row == i) {
                                assignRow = true;
                                // The value of the row above that the chosen option builds on
                                // (TVD or VS) is checked here.
                                if ((option.equals("TVD") ? tvd[row - 1] : vs[row - 1]) == null) {
                                    JOptionPane.showMessageDialog(parent, "Cannot calculate: the selected rows must not be preceded by missing " + (option.equals("TVD") ? "TVD" : "VS") + " values.", parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
                                    return;
                                }
                                break;
                            }
                        }
                    }
                    if (option.equals("TVD")) {
                        double tvdincr = depthincr * Math.cos(Math.toRadians(incl));
                        if (assignRow) {
                            // Accumulates from the row above, whose TVD is checked above when
                            // rows are selected.
                            tvd[row] = tvd[row - 1] + tvdincr;
                        }
                    } else {
                        double vsincr = depthincr * Math.sin(Math.toRadians(incl));
                        if (assignRow) {
                            vs[row] = vs[row - 1] + vsincr;
                        }
                    }
                }
            }
        }

        /**
         * Derives the horizontal step from the measured and TVD steps by Pythagoras and
         * accumulates it from 0 at row 0. Depth and TVD must be filled in on every row and depth
         * must never decrease; otherwise a message is shown and nothing changes. For example,
         * depth 100 to 200 with TVD 100 to 180 gives sqrt(100 squared minus 80 squared) = 60.
         */
        void calcVS(JDialog parent, int[] selectedRows) {
            double depthincr, tvdincr, vsincr, lastdepth = rowCount > 0 ? depth[0] : 0.0f;
            for (int row = 0; row < rowCount; row++) {
                if (depth[row] == null) {
                    JOptionPane.showMessageDialog(parent, "Cannot calculate: there are spaces in the measured depths.", parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
                if (tvd[row] == null) {
                    JOptionPane.showMessageDialog(parent, "Cannot calculate: there are spaces in the TV depths.", parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
                if (!(depth[row] >= lastdepth)) {
                    JOptionPane.showMessageDialog(parent, "Cannot calculate: the measured depths do not increase at: " + depth[row], parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
                lastdepth = depth[row];
            }
            vs[0] = 0.0;
            for (int row = 1; row < rowCount; row++) {
                if (depth[row] != null) {
                    depthincr = depth[row] - depth[row - 1];
                    tvdincr = tvd[row] - tvd[row - 1];
                    vsincr = 0;
                    // The square root is taken only when the measured step exceeds the TVD step.
                    // Otherwise the step is 0, as for a vertical interval where both steps are
                    // equal.
                    if (depthincr - tvdincr > 0) {
                        vsincr = Math.sqrt(depthincr * depthincr - tvdincr * tvdincr);
                    }
                    // Same selection rule as in calcTVDVS: only selected rows are written, and
                    // each one builds on the horizontal length already stored in the row above.
                    boolean assignRow = true;
                    if (selectedRows != null) {
                        assignRow = false;
                        for (int i : selectedRows) {
                            if (row == i) {
                                assignRow = true;
                                if (vs[row - 1] == null) {
                                    JOptionPane.showMessageDialog(parent, "Cannot calculate: the selected rows must not be preceded by missing VS values.", parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
                                    return;
                                }
                                break;
                            }
                        }
                    }
                    if (assignRow) {
                        vs[row] = vs[row - 1] + vsincr;
                    }
                }
            }
        }

        /**
         * Splits each horizontal-length step into north and east parts by the row's azimuth in
         * degrees, measured so that cos goes to north and sin to east, starting from 0,0 at row 0.
         * Horizontal length must already be calculated, with no gaps and never decreasing, and at
         * least one azimuth must exist. For example, a step of 50 at azimuth 90 adds about 0 north
         * and 50 east.
         */
        void calcNE(JDialog parent, int[] selectedRows) {
            double lastvs, nincr, eincr, vsincr;
            boolean hasAz = false;
            if (vs == null || vs[0] == null) {
                JOptionPane.showMessageDialog(parent, "No vertical section values. these must be calculated first.", parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            lastvs = rowCount > 0 ? vs[0] : 0.0f;
            for (int row = 0; row < rowCount; row++) {
                if (azimuth[row] != null) {
                    hasAz = true;
                }
                if (vs[row] == null) {
                    JOptionPane.showMessageDialog(parent, "Cannot calculate: there are gaps in the vertical section.", parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
                if (!(vs[row] >= lastvs)) {
                    JOptionPane.showMessageDialog(parent, "The vertical section does not increase at: " + vs[row], parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
                lastvs = vs[row];
            }
            // and if no azimuth
            if (!hasAz) {
                JOptionPane.showMessageDialog(parent, "There are no azimuth data.", parent.getTitle(), JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            // The origin is set on row 0 even when the calculation is restricted to selected rows.
            north[0] = 0.0;
            east[0] = 0.0;
            for (int row = 1; row < rowCount; row++) {
                if (depth[row] != null) {
                    // Uses only this row's azimuth, not an average with the row above as the
                    // inclination calculations do.
                    float az = azimuth[row].floatValue();
                    vsincr = vs[row] - vs[row - 1];
                    boolean assignRow = true;
                    // Selected rows are written from whatever north and east values the row above
                    // holds; unlike the other calculations, the row above is not checked here.
                    if (selectedRows != null) {
                        assignRow = false;
                        for (int i : selectedRows) {
                            if (row == i) {
                                assignRow = true;
                                break;
                            }
                        }
                    }
                    if (assignRow) {
                        nincr = vsincr * Math.cos(Math.toRadians(az));
                        north[row] = north[row - 1] + nincr;
                        eincr = vsincr * Math.sin(Math.toRadians(az));
                        east[row] = east[row - 1] + eincr;
                    }
                }
            }
        }
    }
    /** The current well */
    Well well;
    /**
     * Depth unit code passed to DepthUnits.getUnits for the units label and for loading both
     * models.
     */
    char units;
    // local copy of actual and planned data
    TVDTableModel modelActual = new TVDTableModel();
    /**
     * Exactly one of the two models is attached to the table at a time, chosen by isPlan. The
     * planned model is loaded only when the data model has a plan.
     */
    TVDTableModel modelPlanned = new TVDTableModel();

    // the header, retrieved from the TVD list
    String headerActual = null;
    /**
     * Each header string and TVDSS flag belongs to one model. They change through the header
     * dialog or a file read and are written with that model on save, where the flag selects the
     * sea level or rotary table datum code.
     */
    boolean TVDSSactual = false;
    String headerPlanned = null;
    boolean TVDSSplanned = false;

    // which table is displayed
    boolean isPlan = false;
    /**
     * Holds the four calculation radio buttons; jButtonCalcOKActionPerformed reads which one is
     * selected.
     */
    private ButtonGroup buttonGroupCalc;
    private ButtonGroup buttonGroupPlan;
    private JButton jButtonAddRows;
    private JButton jButtonCalc;
    private JButton jButtonCalcCancel;
    private JButton jButtonCalcOK;
    private JButton jButtonCancel;
    private JButton jButtonDelete;
    private JButton jButtonHeader;
    private JButton jButtonHelp;
    private JButton jButtonInsertRow;
    private JButton jButtonOK;
    private JButton jButtonRead;
    private JButton jButtonSelectAll;
    /**
     * Modal chooser shown by the Calculate button; its OK and Cancel handlers hide it rather than
     * dispose it, so it is reused each time.
     */
    private JDialog jDialogTVDCalc;
    private JLabel jLabel1;
    private JLabel jLabelUnits;
    private JRadioButton jRadioButtonActual;
    private JRadioButton jRadioButtonCalc1;
    private JRadioButton jRadioButtonCalc2;
    private JRadioButton jRadioButtonCalc3;
    private JRadioButton jRadioButtonCalc4;
    private JRadioButton jRadioButtonPlanned;
    private JScrollPane jScrollPane1;
    private JSeparator jSeparator1;
    private JTable jTableTVD;

    /**
     * Constructor, with parent as frame
     *
     * @param parent
     * @param modal
     * @param well The current well
     * @param units The depth units
     * @throws java.sql.SQLException
     */
    public DialogTVD(Frame parent, boolean modal, Well well, char units) throws SQLException {
        // initComponents must run before init, because init sets up the table, label and buttons
        // that initComponents creates.
        super(parent, modal);
        this.well = well;
        this.units = units;
        initComponents();
        init();
    }

    /**
     * Constructor, with parent as dialog
     *
     * @param parent
     * @param modal
     * @param well The current well
     * @param units The depth units
     * @throws java.sql.SQLException
     */
    public DialogTVD(JDialog parent, boolean modal, Well well, char units) throws SQLException {
        super(parent, modal);
        this.well = well;
        this.units = units;
        initComponents();
        init();
    }

    /**
     * Without a plan, both radio buttons are disabled and the planned model is never loaded, so
     * isPlan stays false. The actual model is loaded last and refreshed because it is the one
     * attached to the table. In read-only mode only Read and OK are disabled: the table can still
     * be edited, but there is no way to save.
     */
    private void init() throws SQLException {
        setTitle("Deviation Survey : Edit");
        TableUtils.setTableHeaderBold(jTableTVD);
        jLabelUnits.setText("Depth units are : " + DepthUnits.getUnits(units).getFullName());
        if (!well.getDataModel().hasTVDplan()) {
            jRadioButtonActual.setEnabled(false);
            jRadioButtonActual.setSelected(true);
            jRadioButtonPlanned.setEnabled(false);
        } else {
            jRadioButtonActual.setSelected(true);
            // load initial planned data
            modelPlanned.load(well.getTVDlist(true), DepthUnits.getUnits(units));
            headerPlanned = well.getTVDlist(true).getHeaderText();
            TVDSSplanned = well.getTVDlist(true).isIsTVDSS();
        }
        // load initial actual data
        modelActual.load(well.getTVDlist(false), DepthUnits.getUnits(units));
        headerActual = well.getTVDlist(false).getHeaderText();
        TVDSSactual = well.getTVDlist(false).isIsTVDSS();
        modelActual.fireTableDataChanged();
        // disable if read only
        if (!well.canWrite(well.getDataModel(), null)) {
            jButtonRead.setEnabled(false);
            jButtonOK.setEnabled(false);
            // The tooltip on the disabled OK button gives the reason writing is denied, as
            // returned by the well.
            jButtonOK.setToolTipText(well.getDeniedReason(well.getDataModel(), "well", false));
            getRootPane().setDefaultButton(jButtonCancel);
        } else {
            getRootPane().setDefaultButton(jButtonOK);
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Generated layout code. Behaviour lies in the event handlers that these listeners forward
        // to.
        buttonGroupPlan = new ButtonGroup();
        jDialogTVDCalc = new JDialog();
        jButtonCalcOK = new JButton();
        jButtonCalcCancel = new JButton();
        jRadioButtonCalc4 = new JRadioButton();
        jRadioButtonCalc3 = new JRadioButton();
        jRadioButtonCalc2 = new JRadioButton();
        jRadioButtonCalc1 = new JRadioButton();
        jLabel1 = new JLabel();
        jSeparator1 = new JSeparator();
        buttonGroupCalc = new ButtonGroup();
        jButtonRead = new JButton();
        jButtonDelete = new JButton();
        jButtonSelectAll = new JButton();
        jButtonInsertRow = new JButton();
        jButtonAddRows = new JButton();
        jButtonCancel = new JButton();
        jButtonOK = new JButton();
        jScrollPane1 = new JScrollPane();
        jTableTVD = new JTable();
        jButtonHelp = new JButton();
        jButtonCalc = new JButton();
        jLabelUnits = new JLabel();
        jButtonHeader = new JButton();
        jRadioButtonActual = new JRadioButton();
        jRadioButtonPlanned = new JRadioButton();

        // Being modal, the calculation dialog blocks the Calculate handler until OK or Cancel
        // hides it.
        jDialogTVDCalc.setModal(true);
        jDialogTVDCalc.setResizable(false);

        jButtonCalcOK.setText("OK");
        jButtonCalcOK.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonCalcOKActionPerformed(evt);
            }
        });

        jButtonCalcCancel.setText("Cancel");
        jButtonCalcCancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonCalcCancelActionPerformed(evt);
            }
        });

        buttonGroupCalc.add(jRadioButtonCalc4);
        jRadioButtonCalc4.setText("North & East offsets from Azimuth & Horizontal Length");

        buttonGroupCalc.add(jRadioButtonCalc3);
        jRadioButtonCalc3.setText("Horizontal Length from Inclination");

        buttonGroupCalc.add(jRadioButtonCalc2);
        jRadioButtonCalc2.setText("Horizontal Length from TVD");

        buttonGroupCalc.add(jRadioButtonCalc1);
        jRadioButtonCalc1.setText("TVD from Inclination");

        jLabel1.setFont(jLabel1.getFont().deriveFont(jLabel1.getFont().getStyle() | Font.BOLD));
        jLabel1.setText("Calculate:");

        GroupLayout jDialogTVDCalcLayout = new GroupLayout(jDialogTVDCalc.getContentPane());
        jDialogTVDCalc.getContentPane().setLayout(jDialogTVDCalcLayout);
        jDialogTVDCalcLayout.setHorizontalGroup(
                jDialogTVDCalcLayout.createParallelGroup(GroupLayout.LEADING)
                .add(jDialogTVDCalcLayout.createSequentialGroup()
                .addContainerGap()
                .add(jDialogTVDCalcLayout.createParallelGroup(GroupLayout.TRAILING)
                .add(GroupLayout.LEADING, jSeparator1)
                .add(GroupLayout.LEADING, jDialogTVDCalcLayout.createParallelGroup(GroupLayout.LEADING, false)
                .add(jRadioButtonCalc4, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(jRadioButtonCalc3)
                .add(jRadioButtonCalc2)
                .add(jDialogTVDCalcLayout.createSequentialGroup()
                .add(jDialogTVDCalcLayout.createParallelGroup(GroupLayout.TRAILING)
                .add(jDialogTVDCalcLayout.createSequentialGroup()
                .add(jRadioButtonCalc1)
                .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .add(jDialogTVDCalcLayout.createSequentialGroup()
                .add(jButtonCalcOK)
                .addPreferredGap(LayoutStyle.RELATED)))
                .add(jButtonCalcCancel))
                .add(jLabel1)))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                );
        jDialogTVDCalcLayout.linkSize(new Component[]{jButtonCalcCancel, jButtonCalcOK}, GroupLayout.HORIZONTAL);

        jDialogTVDCalcLayout.setVerticalGroup(
                jDialogTVDCalcLayout.createParallelGroup(GroupLayout.LEADING)
                .add(GroupLayout.TRAILING, jDialogTVDCalcLayout.createSequentialGroup()
                .addContainerGap()
                .add(jLabel1)
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(jRadioButtonCalc1)
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(jRadioButtonCalc2)
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(jRadioButtonCalc3)
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(jRadioButtonCalc4)
                .add(9, 9, 9)
                .add(jSeparator1, GroupLayout.PREFERRED_SIZE, 5, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jDialogTVDCalcLayout.createParallelGroup(GroupLayout.BASELINE)
                .add(jButtonCalcCancel)
                .add(jButtonCalcOK))
                .addContainerGap())
                );

        // Closing the window disposes it with no save, the same as Cancel.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new Dimension(500, 400));

        jButtonRead.setText("Read...");
        jButtonRead.setToolTipText("Read deviation survey from file");
        jButtonRead.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonReadActionPerformed(evt);
            }
        });

        jButtonDelete.setText("Delete");
        jButtonDelete.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonDeleteActionPerformed(evt);
            }
        });

        jButtonSelectAll.setText("Select All");
        jButtonSelectAll.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonSelectAllActionPerformed(evt);
            }
        });

        jButtonInsertRow.setText("Insert Row");
        jButtonInsertRow.setMargin(new Insets(2, 10, 2, 10));
        jButtonInsertRow.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonInsertRowActionPerformed(evt);
            }
        });

        jButtonAddRows.setText("Add Rows...");
        jButtonAddRows.setMargin(new Insets(2, 10, 2, 10));
        jButtonAddRows.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonAddRowsActionPerformed(evt);
            }
        });

        jButtonCancel.setText("Cancel");
        jButtonCancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });

        jButtonOK.setText("OK");
        jButtonOK.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonOKActionPerformed(evt);
            }
        });

        // The table starts on the actual model, which matches the initial isPlan value of false.
        jTableTVD.setModel(modelActual);
        // Pressing Delete in the table runs the same handler as the Delete button.
        jTableTVD.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent evt) {
                jTableTVDKeyPressed(evt);
            }
        });
        jScrollPane1.setViewportView(jTableTVD);

        jButtonHelp.setText("Help");
        jButtonHelp.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonHelpActionPerformed(evt);
            }
        });

        jButtonCalc.setText("Calculate...");
        jButtonCalc.setToolTipText("Calculate values for empty columns");
        jButtonCalc.setMargin(new Insets(2, 10, 2, 10));
        jButtonCalc.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonCalcActionPerformed(evt);
            }
        });

        jLabelUnits.setFont(jLabelUnits.getFont().deriveFont(jLabelUnits.getFont().getStyle() | Font.BOLD));
        jLabelUnits.setText("Depth units are : Metres");

        jButtonHeader.setText("Header...");
        jButtonHeader.setToolTipText("Edit stored header information");
        jButtonHeader.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonHeaderActionPerformed(evt);
            }
        });

        buttonGroupPlan.add(jRadioButtonActual);
        jRadioButtonActual.setText("Actual");
        jRadioButtonActual.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jRadioButtonActualActionPerformed(evt);
            }
        });

        buttonGroupPlan.add(jRadioButtonPlanned);
        jRadioButtonPlanned.setText("Planned");
        jRadioButtonPlanned.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jRadioButtonPlannedActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.LEADING)
                .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                .add(layout.createSequentialGroup()
                .add(jLabelUnits)
                .addPreferredGap(LayoutStyle.RELATED, 183, Short.MAX_VALUE)
                .add(jRadioButtonActual)
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(jRadioButtonPlanned))
                .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 464, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(layout.createParallelGroup(GroupLayout.TRAILING, false)
                .add(jButtonHelp, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(jButtonCancel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(GroupLayout.LEADING, jButtonOK, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(jButtonRead, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(jButtonDelete, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(jButtonSelectAll, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(jButtonAddRows, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                .add(GroupLayout.LEADING, jButtonInsertRow, GroupLayout.PREFERRED_SIZE, 83, GroupLayout.PREFERRED_SIZE)
                .add(jButtonHeader, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(GroupLayout.LEADING, jButtonCalc, GroupLayout.PREFERRED_SIZE, 83, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
                );
        // The side buttons are linked to one width here and to one height below.
        layout.linkSize(new Component[]{jButtonAddRows, jButtonCalc, jButtonDelete, jButtonHeader, jButtonInsertRow, jButtonRead, jButtonSelectAll}, GroupLayout.HORIZONTAL);

        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.LEADING)
                .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                .add(jLabelUnits)
                .add(jRadioButtonPlanned)
                .add(jRadioButtonActual))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                .add(layout.createSequentialGroup()
                .add(jButtonRead)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jButtonAddRows)
                .add(8, 8, 8)
                .add(jButtonInsertRow)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jButtonSelectAll)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jButtonDelete)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jButtonCalc)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jButtonHeader)
                .addPreferredGap(LayoutStyle.RELATED, 96, Short.MAX_VALUE)
                .add(jButtonOK)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jButtonHelp)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jButtonCancel))
                .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 376, Short.MAX_VALUE))
                .addContainerGap())
                );
        layout.linkSize(new Component[]{jButtonAddRows, jButtonCalc, jButtonDelete, jButtonHeader, jButtonInsertRow, jButtonRead, jButtonSelectAll}, GroupLayout.VERTICAL);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * delete highlighted values from the table arrays
     * @param evt
     */
    private void jButtonDeleteActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonDeleteActionPerformed
        // get selected row/s, or return if none
        TVDTableModel model = isPlan ? modelPlanned : modelActual;
        // The indices are view rows. No row sorter is installed on the table, so they match the
        // model's array indices.
        int[] exclusions = jTableTVD.getSelectedRows();
        if (exclusions.length == 0) {
            JOptionPane.showMessageDialog(this, "Select rows to delete");
            return;
        }
        // verify continue
        if (JOptionPane.showConfirmDialog(this, "Really delete " + (exclusions.length > 1 ? "these " : "this ")
                + exclusions.length + (exclusions.length > 1 ? " rows?" : " row?"), getTitle(),
                JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE)
                != JOptionPane.YES_OPTION) {
            return;
        }
        // recreate these arrays, excluding those in the array to be deleted
        int newSize = model.rowCount - exclusions.length;
        Double[] newDepth = new Double[newSize];
        Double[] newTVD = new Double[newSize];
        Double[] newInclination = new Double[newSize];
        Double[] newAzumith = new Double[newSize];
        Double[] newvs = new Double[newSize];
        Double[] newnorth = new Double[newSize];
        Double[] neweast = new Double[newSize];
        // keep values not in the list
        for (int i = 0; i < exclusions.length; i++) {
            // Selected rows are marked by nulling their depth, and the compaction below keeps only
            // rows whose depth is non-null. An unselected row whose depth was already blank is
            // also dropped from its place, which leaves an all-null row at the end instead, so
            // such rows move to the bottom and lose their other values.
            model.depth[exclusions[i]] = null;
        }
        for (int i = 0, j = 0; i < model.rowCount; i++) {
            if (model.depth[i] != null) {
                newDepth[j] = model.depth[i];
                newTVD[j] = model.tvd[i];
                newInclination[j] = model.inclination[i];
                newAzumith[j] = model.azimuth[i];
                newvs[j] = model.vs[i];
                newnorth[j] = model.north[i];
                neweast[j] = model.east[i];
                j++;
            }
        }
        // The model's arrays are swapped for the compacted ones; rowCount is updated next so that
        // getValueAt stays within bounds.
        model.depth = newDepth;
        model.tvd = newTVD;
        model.inclination = newInclination;
        model.azimuth = newAzumith;
        model.vs = newvs;
        model.north = newnorth;
        model.east = neweast;
        // set table size to the lengths of all the arrays
        model.rowCount = newDepth.length;
        // mark the data as changed
        model.isDirty = true;
        // clear the table selection display
        jTableTVD.clearSelection();
        model.fireTableDataChanged();
    }//GEN-LAST:event_jButtonDeleteActionPerformed

    /**
     * select all table rows
     *
     * @param evt
     */
    private void jButtonSelectAllActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonSelectAllActionPerformed
        jTableTVD.selectAll();
    }//GEN-LAST:event_jButtonSelectAllActionPerformed

    /**
     * read deviation survey values from a file
     * @param evt
     */
    private void jButtonReadActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonReadActionPerformed
        // Reads the file into whichever model is showing.
        TVDTableModel model = isPlan ? modelPlanned : modelActual;
        // clear existing values?
        boolean clearValues = true;
        // In the three-way prompt, 2 cancels and 1 appends after the existing rows. Any other
        // answer, including closing the prompt, leaves clearValues true and replaces the rows.
        if (model.rowCount > 0) {
            Object[] buttons = {"Clear values", "Continue anyway", "Cancel"};
            int opt = JOptionPane.showOptionDialog(this,
                    "The current entries should be cleared.\nIf not, new values will be added at end.",
                    getTitle(), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, buttons, null);
            if (opt == 2) {
                return;
            }
            if (opt == 1) {
                clearValues = false;
            }

        }
        // get depth filter value
        String sFilter;
        // Returns null when the prompt is cancelled. The typed text is parsed directly, so it must
        // be a number.
        if ((sFilter = JOptionPane.showInputDialog(this, "Enter depth filter value\n(reduces the number of stored values to improve performance)"
                + "\n\nSuccessive records within the current depth + filter value will be skipped."
                + "\nA value of 10 will read values at least 10 m/ft apart.", 1.0)) == null) {
            return;
        }
        Double depthFilter = Double.parseDouble(sFilter);
        // The last imported path is kept under the "WINTVDIMP" key and offered as the starting
        // location.
        File file = FileChooserUtils.chooseReadableFile(this, FileChooserUtils.TEXT_FILTER,
                new File(Lastval.tryGetString(well.getDataModel(), "WINTVDIMP")));
        if (file == null) {
            return;
        }
        try {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // The reader dialog previews the file and supplies the file, header text, column
            // count, TVDSS flag and 1-based column positions, where a position of 0 or less means
            // the column is absent. Only isOK decides whether the import continues.
            DialogTVDReader dialog = new DialogTVDReader(this, true, file);
            dialog.setLocationRelativeTo(this);
            setCursor(Cursor.getDefaultCursor());
            dialog.setVisible(true);
            if (!dialog.isOK) {
                return;
            }
            // OK, continue with the read
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            file = dialog.file;
            String buff;
            BufferedReader in;
            in = new BufferedReader(new FileReader(file));
            String header = dialog.header;
            boolean inHeader = header != null && !header.isEmpty();
            StringTokenizer tok;
            // The start value keeps the first row with a depth above -100 plus the filter.
            double lastDepth = -100;
            // Kept survey points are collected here before the table is resized, so the row count
            // is known when the arrays are allocated.
            LinkedList values = new LinkedList();

            nextLine:
            while ((buff = in.readLine()) != null) {
                // skip header
                if (inHeader && header.contains(buff)) {
                    continue;
                }
                // The first line not found inside the header text ends header skipping for good,
                // so later lines are always parsed as data.
                inHeader = false;
                // Tokens may be separated by spaces, commas, semicolons or tabs. Any line with a
                // different token count from the reader's column count, such as a blank or text
                // line, is skipped without a message.
                tok = new StringTokenizer(buff, " ,;\t");
                // skip line if it has a different number of values
                if (tok.countTokens() != dialog.nColumns) {
                    continue;
                }
                try {
                    int nTok = 0;
                    double[] tokvalues = new double[dialog.nColumns];
                    while (tok.hasMoreTokens()) {
                        // A token that will not parse is fatal only in a used column: it is
                        // rethrown to the per-line error prompt. In an unused column it is logged,
                        // the index still advances, and its slot stays 0.
                        try {
                            // ignore format exceptions for unused columns
                            double valueRead = Double.parseDouble(tok.nextToken());
                            // skip the line if a used column holds a null value
                            if (dialog.useCol(nTok+1) && valueRead >= -999.99 && valueRead <= -999.0) {
                                // Values from -999.99 to -999.0 in a used column are treated as
                                // null markers, and the whole line is skipped.
                                continue nextLine;
                            }
                            tokvalues[nTok++] = valueRead;
                        } catch (NumberFormatException e) {
                            if (dialog.useCol(nTok + 1)) {
                                throw e;
                            }
                            LOGGER.log(Level.FINE, "Ignored number format exception in unused column: " + e.getMessage());
                            nTok++;
                        }
                    }
                    // Column positions are 1-based, hence the minus one. The depth column is read
                    // unconditionally.
                    double depth = tokvalues[dialog.depCol - 1];
                    // With no TVD column, TVD defaults to 0.0 rather than null, so imported rows
                    // always carry a TVD value. The optional values below stay null.
                    double tvd = 0.0;
                    if (dialog.tvdCol > 0) {
                        tvd = tokvalues[dialog.tvdCol - 1];
                    }
                    Float incl = null;
                    if (dialog.inclCol > 0) {
                        incl = (float) tokvalues[dialog.inclCol - 1];
                    }
                    Float az = null;
                    if (dialog.azCol > 0) {
                        az = (float) tokvalues[dialog.azCol - 1];
                    }
                    Double vs = null;
                    if (dialog.vsCol > 0) {
                        vs = tokvalues[dialog.vsCol - 1];
                    }
                    Double north = null;
                    if (dialog.northCol > 0) {
                        north = tokvalues[dialog.northCol - 1];
                    }
                    Double east = null;
                    if (dialog.eastCol > 0) {
                        east = tokvalues[dialog.eastCol - 1];
                    }
                    // Keeps a row only when its depth exceeds the last kept depth by more than the
                    // filter. With filter 10, depths 0, 5, 10.5 and 12 keep 0 and 10.5; a depth
                    // that goes back up the hole is also skipped.
                    if (depth - lastDepth > depthFilter) {
                        values.add(new TVDepth(depth, tvd, incl, az, vs, north, east));
                        lastDepth = depth;
                    }
                } catch (Exception sbe) {
                    // Answering No stops reading but keeps the rows gathered so far. Any other
                    // answer continues with the next line after printing the failed one.
                    int opt = JOptionPane.showConfirmDialog(this, "Error inserting values for row: " + buff + "\n" + sbe.getMessage()
                            + "\nContinue import?", "Error", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                    if (opt == JOptionPane.NO_OPTION) {
                        break;
                    }
                    System.out.println("Error inserting values for row: " + buff + "\n" + sbe.getMessage());
                }
            }
            // When appending, resizeTable grows the arrays by the number of new points and the new
            // rows start after the old ones; when clearing, setSize replaces the arrays.
            int initialRow = 0;
            // reset the data arrays
            if (!clearValues) {
                initialRow = model.rowCount;
                resizeTable(model, values.size());
            } else {
                model.setSize(values.size());
            }
            // and add all the new values
            for (int i = 0; i < values.size(); i++) {
                TVDepth tvd = (TVDepth) values.get(i);
                int row = initialRow + i;
                // Values go in as read, without conversion, so the file is taken to be in the
                // dialog's depth units. Each setValueAt marks the model dirty.
                model.setValueAt(tvd.getDDepth(), row, DialogTVD.TVDTableModel.COL_DEPTH);
                model.setValueAt(tvd.getTVDepth(), row, DialogTVD.TVDTableModel.COL_TVD);
                if (tvd.getInclination() != null) {
                    model.setValueAt((double) tvd.getInclination(), row, DialogTVD.TVDTableModel.COL_INCL);
                }
                if (tvd.getAzumith() != null) {
                    model.setValueAt((double) tvd.getAzumith(), row, DialogTVD.TVDTableModel.COL_AZ);
                }
                if (tvd.getVS() != null) {
                    model.setValueAt(tvd.getVS(), row, DialogTVD.TVDTableModel.COL_VS);
                }
                if (tvd.getNorth() != null) {
                    model.setValueAt(tvd.getNorth(), row, DialogTVD.TVDTableModel.COL_NORTH);
                }
                if (tvd.getEast() != null) {
                    model.setValueAt(tvd.getEast(), row, DialogTVD.TVDTableModel.COL_EAST);
                }
            }

            // clear the selection
            jTableTVD.clearSelection();
            model.fireTableDataChanged();

            // Saved only after a successful read, for the next file chooser.
            Lastval.tryPutString(well.getDataModel(), "WINTVDIMP", file.getPath());
            // set the header information
            if (header == null || header.isEmpty()) {
                // no header in file, so use existing
                return;
            }
            // replace existing header?
            boolean replaceHeader = true;
            // A header from the file replaces the visible model's header and TVDSS flag. The user
            // is asked first only when a non-empty header already exists.
            if (isPlan) {
                if (headerPlanned != null && !headerPlanned.isEmpty()) {
                    if (JOptionPane.showConfirmDialog(this, "Replace header?", getTitle(),
                            JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
                        replaceHeader = false;
                    }
                }
                if (replaceHeader) {
                    headerPlanned = dialog.header;
                    TVDSSplanned = dialog.TVDSS;
                }
            } else {
                if (headerActual != null && !headerActual.isEmpty()) {
                    if (JOptionPane.showConfirmDialog(this, "Replace header?", getTitle(),
                            JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
                        replaceHeader = false;
                    }
                }
                if (replaceHeader) {
                    headerActual = dialog.header;
                    TVDSSactual = dialog.TVDSS;
                }
            }
        } catch (Exception eio) {
            // Any failure inside the read, including opening the file, is reported, and rows
            // already added stay in the table.
            JOptionPane.showMessageDialog(null, "Problem reading file: " + eio.getMessage());
            eio.printStackTrace();
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }
    }//GEN-LAST:event_jButtonReadActionPerformed

    /**
     * insert a row above the selection
     * @param evt
     */
    private void jButtonInsertRowActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonInsertRowActionPerformed
        // getSelectedRow gives the first selected row; a blank row is inserted there and it and
        // later rows shift down. For example, with rows 0 to 3 and row 2 selected, old rows 2 and
        // 3 become 3 and 4 and row 2 is empty.
        if (jTableTVD.getSelectedRow() < 0) {
            JOptionPane.showMessageDialog(this, "Select a row insertion point.");
            return;
        }
        int insertionPoint = jTableTVD.getSelectedRow();
        TVDTableModel model = isPlan ? modelPlanned : modelActual;
        // keep the old arrays
        Double[] oldDepth = model.depth;
        Double[] oldTvd = model.tvd;
        Double[] oldIncl = model.inclination;
        Double[] oldAz = model.azimuth;
        Double[] oldVs = model.vs;
        Double[] oldN = model.north;
        Double[] oldE = model.east;
        model.setSize(model.rowCount + 1);
        for (int i = 0; i < insertionPoint; i++) {
            model.depth[i] = oldDepth[i];
            model.tvd[i] = oldTvd[i];
            model.inclination[i] = oldIncl[i];
            model.azimuth[i] = oldAz[i];
            model.vs[i] = oldVs[i];
            model.north[i] = oldN[i];
            model.east[i] = oldE[i];
        }
        for (int i = insertionPoint + 1; i < model.rowCount; i++) {
            model.depth[i] = oldDepth[i - 1];
            model.tvd[i] = oldTvd[i - 1];
            model.inclination[i] = oldIncl[i - 1];
            model.azimuth[i] = oldAz[i - 1];
            model.vs[i] = oldVs[i - 1];
            model.north[i] = oldN[i - 1];
            model.east[i] = oldE[i - 1];
        }
        model.isDirty = true;
        jTableTVD.clearSelection();
        model.fireTableDataChanged();
    }//GEN-LAST:event_jButtonInsertRowActionPerformed

    /**
     * add a number of rows to the bottom of the table
     * @param evt
     */
    private void jButtonAddRowsActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonAddRowsActionPerformed
        TVDTableModel model = isPlan ? modelPlanned : modelActual;
        try {
            // The input offers 1 as a default, and cancel returns null. A count that will not
            // parse, or any other exception, is printed to standard output. Adding blank rows does
            // not mark the model dirty.
            String rows = JOptionPane.showInputDialog(this, "Enter number of rows to add", 1);
            if (rows != null) {
                int nRows = Integer.parseInt(rows);
                resizeTable(model, nRows);
                // fire the table data change
                jTableTVD.clearSelection();
                model.fireTableDataChanged();
                // select the new rows and scroll to them
                jTableTVD.setRowSelectionInterval(model.rowCount - nRows, model.rowCount - 1);
                // Moves the view by the table's full height to bring the new rows at the bottom
                // into sight.
                jScrollPane1.getViewport().setViewPosition(new Point(0, jTableTVD.getBounds().getSize().height));
            }
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
    }//GEN-LAST:event_jButtonAddRowsActionPerformed

    /**
     * Cancel changes and close dialog
     * @param evt
     */
    private void jButtonCancelActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonCancelActionPerformed
        // The models hold values copied in by load, so disposing leaves the well's lists
        // unchanged.
        dispose();
    }//GEN-LAST:event_jButtonCancelActionPerformed

    /**
     * If the table data has been modified, store it
     * @return true if data stored, or false if cancelled at prompt
     * of large amount of data
     */
    private boolean saveData() throws SBException, SQLException {
        // Each dirty model is stored in turn, actual first. A table above 10000 rows asks for
        // confirmation, and any answer other than Yes returns false so OK keeps the dialog open.
        // If the planned prompt is declined, the actual survey has already been stored and
        // committed.
        final int saveThreshold = 10000;
        if (modelActual.isDirty) {
            if (modelActual.rowCount > saveThreshold) {
                int opt = JOptionPane.showConfirmDialog(this,
                        "There are over " + saveThreshold + " values, which will take a long time to store and plot."
                        + " Consider using a depth filter to re-read the data.\nDo you want to continue to save?", getTitle(),
                        JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
                if (opt == JOptionPane.NO_OPTION || opt == JOptionPane.CANCEL_OPTION || opt == JOptionPane.CLOSED_OPTION) {
                    return false;
                }

            }
            saveData(modelActual, headerActual, TVDSSactual, false);
        }
        if (modelPlanned != null && modelPlanned.isDirty) {
            if (modelPlanned.rowCount > saveThreshold) {
                int opt = JOptionPane.showConfirmDialog(this,
                        "There are over " + saveThreshold + " values, which will take a long time to store and plot."
                        + " Consider using a depth filter to re-read the data.\nDo you want to continue to save?", getTitle(),
                        JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
                if (opt == JOptionPane.NO_OPTION || opt == JOptionPane.CANCEL_OPTION || opt == JOptionPane.CLOSED_OPTION) {
                    return false;
                }
            }
            saveData(modelPlanned, headerPlanned, TVDSSplanned, true);
        }
        return true;
    }

    /**
     * change the size of the data arrays
     * @param model
     * @param nRows The number of rows to add to the existing rowCount
     */
    private void resizeTable(TVDTableModel model, int nRows) {
        // keep the old arrays
        Double oldDepth[] = model.depth;
        // Grows the arrays by nRows and keeps existing rows at the same indices, with null new
        // rows at the end. The old arrays must already exist, as the copy loop uses their length.
        Double oldTvd[] = model.tvd;
        Double oldIncl[] = model.inclination;
        Double oldAz[] = model.azimuth;
        Double oldVs[] = model.vs;
        Double oldN[] = model.north;
        Double oldE[] = model.east;
        // increase the array size
        model.setSize(model.rowCount + nRows);
        // and restore the old values
        for (int i = 0; i < oldDepth.length; i++) {
            model.depth[i] = oldDepth[i];
            model.tvd[i] = oldTvd[i];
            model.inclination[i] = oldIncl[i];
            model.azimuth[i] = oldAz[i];
            model.vs[i] = oldVs[i];
            model.north[i] = oldN[i];
            model.east[i] = oldE[i];
        }
    }

    /**
     * output the table to the database
     * @param model
     * @param header The header information to add
     * @param TVDSS Whether TVDSS or TVD
     * @param isPlan Whether Planned or Actual
     * @throws SBException
     */
    private void saveData(TVDTableModel model, String header, boolean TVDSS, boolean isPlan) throws SBException, SQLException {
        // Builds a fresh list, so stored rows replace the previous survey. model.save validates
        // first and can throw SBException before anything is stored.
        TVDList newList = new TVDList(well.getDataModel(), isPlan);
        model.save(newList);
        // The header goes onto the new list only when present, with TVDSS choosing the sea level
        // datum code and otherwise the rotary table code.
        if (header != null) {
            newList.setHeader(header, TVDSS ? WellDatum.SEA_LEVEL.getDbInt() : WellDatum.ROTARY_TABLE.getDbInt());
        }
        // Storing and committing happen before the in-memory update, so a database failure leaves
        // the well's cached list as it was.
        newList.store(well.getWellID());
        well.getDataModel().commit();
        // ensure the well object also gets updated
        well.getTVDlist(isPlan).setHeader(header, TVDSS ? WellDatum.SEA_LEVEL.getDbInt() : WellDatum.ROTARY_TABLE.getDbInt());
        model.save(well.getTVDlist(isPlan));
        well.getTVDlist(isPlan).notifyObservers();
        well.setDataChanged();
        well.notifyObservers(well.getTVDlist(isPlan));
    }

    /**
     * Commit changes and close dialog
     * @param evt
     */
    private void jButtonOKActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonOKActionPerformed
        // The dialog closes only when saveData returns true. SQL and validation errors, such as a
        // TVD greater than its depth, are shown and leave the dialog open for correction.
        try {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            if (saveData()) {
                dispose();
            }
        } catch (SQLException | SBException sql) {
            FrameRensaza.showStackError("SQL Error", sql, well.getDataModel());
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }
    }//GEN-LAST:event_jButtonOKActionPerformed

    /**
     * Display help text
     * @param evt
     */
    private void jButtonHelpActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonHelpActionPerformed
        // Opens the help page by file name.
        HelpUtils.openHelp("dialogtvd.html");
    }//GEN-LAST:event_jButtonHelpActionPerformed

    /**
     * Show the dialog to calculate the TVD and VS (horizontal section) values
     * @param evt
     */
    private void jButtonCalcActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonCalcActionPerformed
        // Blocks here while the modal calculation dialog is showing; the work is done in its OK
        // handler.
        jDialogTVDCalc.setLocationRelativeTo(this);
        jDialogTVDCalc.pack();
        jDialogTVDCalc.setVisible(true);

    }//GEN-LAST:event_jButtonCalcActionPerformed

    /**
     * display the edit header dialog
     * @param evt
     */
    private void jButtonHeaderActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonHeaderActionPerformed
        // Edits the header of the visible model. The model is marked dirty only when the text or
        // the TVDSS flag actually changes, so a header change alone is enough to make OK save it.
        DialogTVDHeader dialog = new DialogTVDHeader(this, true, isPlan ? headerPlanned : headerActual,
                isPlan ? TVDSSplanned : TVDSSactual);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
        if (dialog.isOK) {
            if (isPlan) {
                if (!dialog.getHeader().equals(headerPlanned)) {
                    headerPlanned = dialog.getHeader();
                    modelPlanned.isDirty = true;
                }
                if (TVDSSplanned != dialog.getTVDSS()) {
                    TVDSSplanned = dialog.getTVDSS();
                    modelPlanned.isDirty = true;
                }
            } else {
                if (!dialog.getHeader().equals(headerActual)) {
                    headerActual = dialog.getHeader();
                    modelActual.isDirty = true;
                }
                if (TVDSSactual != dialog.getTVDSS()) {
                    TVDSSactual = dialog.getTVDSS();
                    modelActual.isDirty = true;
                }
            }
        }
    }//GEN-LAST:event_jButtonHeaderActionPerformed

    /**
     * The event is passed on as null, which the delete handler never reads.
     */
    private void jTableTVDKeyPressed(KeyEvent evt) {//GEN-FIRST:event_jTableTVDKeyPressed
        // handle delete key by deleting rows
        int key = evt.getKeyCode();
        if (key == KeyEvent.VK_DELETE) {
            jButtonDeleteActionPerformed(null);
        }
    }//GEN-LAST:event_jTableTVDKeyPressed

    /**
     * change to the actual table
     * @param evt
     */
    private void jRadioButtonActualActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jRadioButtonActualActionPerformed
        // Switches the table only when the selection changes and refreshes the newly attached
        // model.
        if (isPlan) {
            isPlan = false;
            jTableTVD.setModel(modelActual);
            modelActual.fireTableDataChanged();
        }
    }//GEN-LAST:event_jRadioButtonActualActionPerformed

    /**
     * change to the planned table
     * @param evt
     */
    private void jRadioButtonPlannedActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jRadioButtonPlannedActionPerformed
        // Switches the table to the planned model, which the delete, insert, read and calculation
        // handlers then use because they choose by isPlan.
        if (!isPlan) {
            isPlan = true;
            jTableTVD.setModel(modelPlanned);
            modelActual.fireTableDataChanged();
        }
    }//GEN-LAST:event_jRadioButtonPlannedActionPerformed

    /**
     * Do the calculations.
     * @param evt
     */
    private void jButtonCalcOKActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonCalcOKActionPerformed
        // get which type of calculation to perform
        if (buttonGroupCalc.getSelection() == null) {
            // With no calculation chosen, a warning is shown and the chooser stays open.
            JOptionPane.showMessageDialog(this, "No selection", getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        // Restriction is offered only when rows are selected. Cancel or closing the prompt aborts
        // and leaves the chooser open, Yes passes the selected indices, and No runs over all rows
        // with null.
        TVDTableModel model = isPlan ? modelPlanned : modelActual;
        try {
            int selectedRows[] = null;
            // ask whether to restrict the calculation to selected rows
            if (jTableTVD.getSelectedRowCount() > 0) {
                int opt = JOptionPane.showConfirmDialog(this, "Restrict calculation to selected rows only?", getTitle(),
                        JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
                if (opt == JOptionPane.CANCEL_OPTION || opt == JOptionPane.CLOSED_OPTION) {
                    return;
                }
                if (opt == JOptionPane.YES_OPTION) {
                    // get the selected table values
                    selectedRows = jTableTVD.getSelectedRows();
                }
            }
            // Each option maps to one model method: 1 TVD from inclination, 2 horizontal length
            // from TVD, 3 horizontal length from inclination, 4 north and east from azimuth.
            if (jRadioButtonCalc1.isSelected()) {     // TVD from incl.
                model.calcTVDVS("TVD", this, selectedRows);
            } else if (jRadioButtonCalc2.isSelected()) {
                model.calcVS(this, selectedRows);
            } else if (jRadioButtonCalc3.isSelected()) {
                model.calcTVDVS("VS", this, selectedRows);
            } else if (jRadioButtonCalc4.isSelected()) {
                model.calcNE(this, selectedRows);
            }
            // Marked dirty even when the calculation returned early after a validation message.
            model.isDirty = true;
        } catch (RuntimeException ex) {
            // Runtime failures inside a calculation get a generic message. In both cases the table
            // is refreshed and the chooser hidden below.
            JOptionPane.showMessageDialog(this, "There was an error in the calculation. Check values", getTitle(), JOptionPane.WARNING_MESSAGE);
            ex.printStackTrace();
        }
        model.fireTableDataChanged();
        jDialogTVDCalc.setVisible(false);
    }//GEN-LAST:event_jButtonCalcOKActionPerformed

    /**
     * abort
     * @param evt
     */
    private void jButtonCalcCancelActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonCalcCancelActionPerformed
        // Hides the chooser without running a calculation; it is reused next time.
        jDialogTVDCalc.setVisible(false);
    }//GEN-LAST:event_jButtonCalcCancelActionPerformed
}
