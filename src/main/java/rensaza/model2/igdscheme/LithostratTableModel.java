/*
 * Table model for the type 2 scheme editor, showing one row per LithostratUnit.Builder in the
 * inherited scheme list. Reading or editing a cell goes straight to that row's builder. The four
 * age columns and four %E columns share one mapping to the builder's corner addresses. Changing a
 * boundary can push the same boundary to other units whose boundary lines are collinear with the
 * changed one. setupTable sets titles, widths, renderers and editors on a JTable that uses this
 * model, and newBuilder creates the builder type that every row is cast to.
 */
package rensaza.model2.igdscheme;

import com.stratadata.model3.scheme.Boundary;
import com.stratadata.model3.scheme.UnitEWBoundary;

import java.awt.Color;
import java.awt.geom.Line2D;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.TableColumnModel;

import rensaza.LithologyCellRenderer;
import rensaza.table.ColourRenderer;
import rensaza.table.ColouredRenderer;
import rensaza.table.ComboRenderer;
import rensaza.table.EnumEditor;
import rensaza.table.IntegerEditor;

import model3.IGDIntervalZone;
import model3.IGDUnitBase;
import model3.Lithology;
import model3.LithostratUnit;
import model3.SBdb;

import util.SB;
import util.table.ColorEditor;

class LithostratTableModel extends SchTableModel {

    /**
     * colTitles and colWidths are read together by position in setupTable, so both must keep the
     * same 18 entries in the order given by the COL_ constants below.
     */
    static String[] colTitles = {"Unit name", "Abr.", "Type",
        "Youngest West", "%E", "Youngest East", "%E", "Bnd (Youngest)",
        "Oldest West", "%E", "Oldest East", "%E", "Bnd (Oldest)",
        " West Shazam", "East Shazam",
        "Lithology", "Colour", "Occs"};
    static int[] colWidths = {90, 20, 30, 35, 15, 35, 15, 35, 15, 35, 15, 25, 25, 30, 30, 70, 10, 10};

    /**
     * Column positions; getValueAt, setValueAt, getColumnClass and setupTable all switch on them.
     */
    final static int COL_NAME = 0;
    final static int COL_ABR = 1;
    final static int COL_TYPE = 2;
    final static int COL_UW = 3;
    final static int COL_UW_X = 4;
    final static int COL_UE = 5;
    final static int COL_UE_X = 6;
    final static int COL_U_BND = 7;
    final static int COL_LW = 8;
    final static int COL_LW_X = 9;
    final static int COL_LE = 10;
    final static int COL_LE_X = 11;
    final static int COL_L_BND = 12;
    final static int COL_WSHZ = 13;
    final static int COL_ESHZ = 14;
    final static int COL_LITH = 15;
    final static int COL_COLOUR = 16;
    final static int COL_OCCS = 17;
    
    LithostratTableModel() {
        // Passes type 2 to the base class; hierarchy lookups in this class use the same number.
        super(2);
    }

    @Override
    public int getColumnCount() {
        return colTitles.length;
    }

    @Override
    public int getRowCount() {
        return scheme.size();
    }

    @Override
    public Object getValueAt(int row, int col) {
        // Every row is cast to LithostratUnit.Builder, so the list may hold only builders of the
        // kind newBuilder creates.
        LithostratUnit.Builder unit = (LithostratUnit.Builder) scheme.get(row);

        switch (col) {
            case COL_NAME:
                return unit.getName();
            case COL_ABR:
                return unit.getAbr();
            case COL_TYPE:
                // The hierarchy level is shown as its name; setValueAt turns the chosen name back
                // into a number.
                return IGDIntervalZone.getHierName(2, unit.getHier());
            case COL_UW:
            case COL_UE:
            case COL_LW:
            case COL_LE:
                // An age column and its %E column share one address, so both read the same corner
                // of the unit.
                return unit.getAge(getAddress(col));
            case COL_UW_X:
            case COL_UE_X:
            case COL_LW_X:
            case COL_LE_X:
                return unit.getXint(getAddress(col));
            case COL_U_BND:
                return unit.getBnd(true);
            case COL_L_BND:
                return unit.getBnd(false);
            case COL_WSHZ:
                return unit.getWBnd();
            case COL_ESHZ:
                return unit.getEBnd();
            case COL_LITH:
                return unit.getLithology();
            case COL_COLOUR:
                return unit.getColour();
            case COL_OCCS:
                return unit.getNOccs();
            default:
                return "";
        }
    }

    public LithostratUnit.Builder getValue(int row) {
        return (LithostratUnit.Builder) scheme.get(row);
    }

    @Override
    public void setValueAt(Object obj, int row, int col) {
        LithostratUnit.Builder unit = (LithostratUnit.Builder) scheme.get(row);

        // COL_OCCS has no case, since isCellEditable keeps that column read-only.
        switch (col) {
            case COL_NAME:
                unit.name((String) obj);
                break;
            case COL_ABR:
                unit.abr((String) obj);
                break;
            case COL_TYPE:
                // The combo filled in setupTable offers only names from getHierName, so the name
                // typed or chosen here maps back to a level.
                unit.hier(IGDIntervalZone.getHierNumber(2, (String) obj, true));
                break;
            case COL_UW:
            case COL_UE:
            case COL_LW:
            case COL_LE:
                unit.age(getAddress(col), (Double) obj);
                break;
            case COL_UW_X:
            case COL_UE_X:
            case COL_LW_X:
            case COL_LE_X:
                // The %E value is parsed from its text and stored as a fraction: entering 25
                // stores 0.25.
                unit.x(getAddress(col), Float.parseFloat(obj.toString()) / 100.f);
                break;
            // Boundaries are compared by reference, and only a real change calls updateBuilderBnd,
            // which can also change other rows.
            case COL_U_BND: {
                Boundary ubnd = (Boundary) obj;
                if (ubnd != unit.getBnd(true)) {
                    updateBuilderBnd(unit, true, ubnd);
                }
            }
            break;
            case COL_L_BND: {
                Boundary lbnd = (Boundary) obj;
                if (lbnd != unit.getBnd(false)) {
                    updateBuilderBnd(unit, false, lbnd);
                }
            }
            break;
            case COL_WSHZ:
                UnitEWBoundary wBnd = (UnitEWBoundary) obj;
                // East and west boundaries are set only when they change, and they affect only
                // this row.
                if (wBnd != unit.getWBnd()) {
                    unit.WBnd(wBnd);
                }
                break;
            case COL_ESHZ:
                UnitEWBoundary eBnd = (UnitEWBoundary) obj;
                if (eBnd != unit.getEBnd()) {
                    unit.EBnd(eBnd);
                }
                break;
            case COL_LITH:
                unit.lithology((Lithology) obj);
                break;
            case COL_COLOUR:
                unit.colour((Color) obj);
                break;
        }
    }

    // updates other units sharing linked boundary
    void updateBuilderBnd(LithostratUnit.Builder toChange, boolean upper, Boundary bnd) {
        // update this one
        toChange.bnd(upper, bnd);

        // check for other units with same linked line
        for (IGDUnitBase.Builder baseBuilder : scheme) {
            LithostratUnit.Builder builder = (LithostratUnit.Builder) baseBuilder;
            // The unit being changed was already updated above.
            if (builder == toChange) {
                continue;
            }
            // A unit matches when both endpoints of its line lie exactly on the infinite line
            // through the changed unit's line, with a ptLineDist of 0; the match needs exact
            // zeros, so only collinear endpoints count.
            Line2D builderLine = builder.getLine(upper);
            
            // upper boundary shares same line top and bottom
            if (toChange.getLine(upper).ptLineDist(builder.getLine(upper).getX1(), builderLine.getY1()) == 0 &&
                    toChange.getLine(upper).ptLineDist(builder.getLine(upper).getX2(), builderLine.getY2()) == 0) {
                // Each matching row is refreshed through fireTableCellUpdated so the table redraws
                // the changed cell.
                builder.bnd(upper, bnd);
                int index = scheme.indexOf(builder);
                fireTableCellUpdated(index, COL_U_BND);
            } // lower boundary shares same line top and bottom
            else if (toChange.getLine(upper).ptLineDist(builder.getLine(!upper).getX1(), builder.getLine(!upper).getY1()) == 0 &&
                    toChange.getLine(upper).ptLineDist(builder.getLine(!upper).getX2(), builder.getLine(!upper).getY2()) == 0) {
                builder.bnd(!upper, bnd);
                int index = scheme.indexOf(builder);
                fireTableCellUpdated(index, COL_L_BND);
            }
        }
    }

    /**
     * Youngest west gives 0, youngest east 1, oldest east 2 and oldest west 3; e.g. both COL_LW
     * and COL_LW_X give 3. Any other column gives -1, and no caller here passes one.
     */
    private int getAddress(int col) {
        switch (col) {
            case COL_UW:
            case COL_UW_X:
                return 0;
            case COL_UE:
            case COL_UE_X:
                return 1;
            case COL_LW:
            case COL_LW_X:
                return 3;
            case COL_LE:
            case COL_LE_X:
                return 2;
            default:
                return -1;
        }
    }

    /**
     * The %E columns report Integer, so the Integer default editor set in setupTable edits them;
     * boundary and lithology columns fall to Object and get their own editors.
     */
    @Override
    public Class getColumnClass(int c) {
        switch (c) {
            case COL_NAME:
            case COL_ABR:
            case COL_TYPE:
                return String.class;
            case COL_UW:
            case COL_UE:
            case COL_LW:
            case COL_LE:
                return Double.class;
            case COL_UW_X:
            case COL_UE_X:
            case COL_LW_X:
            case COL_LE_X:
            case COL_OCCS:
                return Integer.class;
            case COL_COLOUR:
                return Color.class;
            default:
                return Object.class;
        }
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        switch (col) {
            case COL_OCCS:
                return false;
            default:
                return true;
        }
    }

    @Override
    void setupTable(JTable jTableScheme, JComboBox hierComboBox) {
        SB.setTableHeaderBold(jTableScheme);

        // fill hierarchy combo
        if (hierComboBox.getItemCount() == 0) {
            for (int i = 1; i <= IGDIntervalZone.getNHier(2, true); i++) {
                hierComboBox.addItem(IGDIntervalZone.getHierName(2, i));
            }
        }

        TableColumnModel columnModel = jTableScheme.getColumnModel();
        for (int i = 0; i < colTitles.length; i++) {
            switch (i) {
                default:
                    columnModel.getColumn(i).setPreferredWidth(colWidths[i]);
                    columnModel.getColumn(i).setHeaderValue(colTitles[i]);
            }
        }

        columnModel.getColumn(COL_TYPE).setCellRenderer(new ComboRenderer());
        columnModel.getColumn(COL_TYPE).setCellEditor(new DefaultCellEditor(hierComboBox));

        columnModel.getColumn(COL_OCCS).setCellRenderer(new ColouredRenderer(false, ColouredRenderer.GREY, 4));

        // Each boundary column gets its own EnumEditor over a fresh combo box, for Boundary or
        // UnitEWBoundary values.
        columnModel.getColumn(COL_U_BND).setCellEditor(new EnumEditor(new JComboBox(), Boundary.class, null));
        columnModel.getColumn(COL_U_BND).setCellRenderer(new ComboRenderer());
        columnModel.getColumn(COL_L_BND).setCellEditor(new EnumEditor(new JComboBox(), Boundary.class, null));
        columnModel.getColumn(COL_L_BND).setCellRenderer(new ComboRenderer());
        columnModel.getColumn(COL_ESHZ).setCellEditor(new EnumEditor(new JComboBox(), UnitEWBoundary.class, null));
        columnModel.getColumn(COL_ESHZ).setCellRenderer(new ComboRenderer());
        columnModel.getColumn(COL_WSHZ).setCellEditor(new EnumEditor(new JComboBox(), UnitEWBoundary.class, null));
        columnModel.getColumn(COL_WSHZ).setCellRenderer(new ComboRenderer());
        columnModel.getColumn(COL_LITH).setCellRenderer(new LithologyCellRenderer());

        jTableScheme.setDefaultRenderer(Color.class, new ColourRenderer(true));
        // The Integer default editor is built with bounds 0 and 100 and serves the four %E
        // columns.
        jTableScheme.setDefaultEditor(Integer.class, new IntegerEditor(0, 100));
        ColorEditor.setUpColorEditor(jTableScheme);
        
        jTableScheme.getTableHeader().setReorderingAllowed(false);

        jTableScheme.getDefaultEditor(Object.class);
    }

    @Override
    LithostratUnit.Builder newBuilder(SBdb sbdb) {
        return new LithostratUnit.Builder(sbdb);
    }
    
}
