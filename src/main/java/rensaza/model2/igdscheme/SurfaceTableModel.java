/*
 * A Swing table model that shows and edits a list of surface builders, one row per entry in
 * scheme, across seven fixed columns. Reads and writes go straight to the Surface.Builder objects,
 * so edits change the builders in place. The Unit column is derived: it looks up the surface's age
 * among the unit builders passed to the constructor. Magnitude, occurrence and unit cells are
 * editable only on MFS rows. setupTable must be called on a JTable that uses this model to install
 * headers, widths, renderers and editors.
 */
package rensaza.model2.igdscheme;

import com.stratadata.model3.scheme.Confidence;

import java.util.LinkedList;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import rensaza.table.ColouredRenderer;
import rensaza.table.ComboRenderer;
import rensaza.table.EnumEditor;

import model3.IGDScheme;
import model3.IGDUnit;
import model3.IGDUnitBase;
import model3.Surface;

import util.SB;

class SurfaceTableModel extends AbstractTableModel {
    /**
     * Indexed by the COL_ constants below; setupTable and getColumnCount both rely on this array
     * having seven entries.
     */
    static String[] colTitles = new String[]{"Surface Name", "Type", "Magnitude", "Age", "Confidence", "Occs", "Unit"};
    /**
     * Preferred widths, matched by position to colTitles; they must keep the same length or
     * setupTable's loop will index past one of them.
     */
    static int[] colWidths = new int[]{90, 20, 20, 20, 25, 20, 30};
    static final int COL_NAME = 0;
    static final int COL_TYPE = 1;
    static final int COL_MAG = 2;
    static final int COL_AGE = 3;
    static final int COL_CONF = 4;
    static final int COL_OCCS = 5;
    static final int COL_UNIT = 6;
    /**
     * Unit builders held by reference from the constructor, used only to derive the Unit column.
     */
    private final LinkedList<IGDUnitBase.Builder> units;

    /**
     * Surfaces shown as rows, in list order; package code fills or replaces it, and getRowCount
     * treats null as zero rows.
     */
    LinkedList<Surface.Builder> scheme = new LinkedList<>();

    SurfaceTableModel(LinkedList<IGDUnitBase.Builder> list) {
        units = list;
    }

    public int getColumnCount() {
        return colTitles.length;
    }

    public int getRowCount() {
        // A null list yields zero rows, so the table does not try to fetch any cells.
        if (scheme == null) return 0;
        return scheme.size();
    }

    public Object getValueAt(int row, int col) {

        // Guards the scheme.get call below when there are no surfaces.
        if (scheme.isEmpty()) return "";

        Object out = null;
        Surface.Builder surface = scheme.get(row);

        switch (col) {
            case COL_NAME:
                out = surface.getName();
                break;
            case COL_TYPE:
                out = surface.getTypeString();
                break;
            case COL_MAG:
                // Magnitude is shown only for MFS surfaces; any other type leaves out as null,
                // which gives a blank cell. The stored value is turned into the Magnitude enum
                // here, and setValueAt reverses this with getValue.
                if (surface.getType() == Surface.SurfaceType.MFS) {
                    out = Surface.Magnitude.getMagnitude(surface.getMagnitude());
                }
                break;
            case COL_AGE:
                out = surface.getAge();
                break;
            case COL_CONF:
                out = surface.getConfidence();
                break;
            case COL_OCCS:
                out = surface.getNOccs();
                break;
            case COL_UNIT:
                var age = surface.getAge();
                // The unit is recomputed on every paint from the current age, so changing the Age
                // cell also changes this cell; no match gives an empty string.
                IGDUnitBase.Builder u = IGDScheme.findUnit(units, age, false);
                if (u == null) {
                    out = "";
                } else {
                    out = u.getName();
                }
                break;
            default:
                out = "";
                break;
        }
        return out;
    }

    public void setValueAt(Object obj, int row, int col) {

        // Ignores writes when there are no rows to write to.
        if (scheme.isEmpty()) return;

        Surface.Builder surface = scheme.get(row);

        // Only name, type, magnitude, age and confidence are written back; a value for any other
        // column falls through and changes nothing.
        switch (col) {
            case COL_NAME:
                surface.name((String) obj);
                break;
            case COL_TYPE:
                surface.type((Surface.SurfaceType) obj);
                break;
            case COL_MAG:
                surface.magnitude(((Surface.Magnitude) obj).getValue());
                break;
            case COL_AGE:
                surface.age((Double) obj);
                break;
            case COL_CONF:
                surface.confidence((Confidence) obj);
                break;

        }
    }

    @Override
    public Class getColumnClass(int c) {
        switch (c) {
            case COL_NAME:
                return String.class;
            case COL_TYPE:
                // Type reports String, yet setValueAt casts the edited value to
                // Surface.SurfaceType, the kind of value the combo editor installed in setupTable
                // supplies.
                return String.class;
            case COL_MAG:
                return Surface.Magnitude.class;
            case COL_AGE:
                return Double.class;
            case COL_OCCS:
                return Integer.class;
            case COL_UNIT:
                return IGDUnit.class;
            default:
                return Object.class;
        }
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        // For example, on a row whose type is not MFS the Magnitude, Occs and Unit cells cannot be
        // edited; every other column is editable on every row.
        if (col == COL_MAG || col == COL_OCCS || col == COL_UNIT) {
            if (scheme.isEmpty()) return false;
            var surface = scheme.get(row);
            return surface.getType() == Surface.SurfaceType.MFS;
        } else
            return true;
    }

    /**
     * The caller supplies typeCombo, which becomes the editor for the Type column; its items
     * decide which surface types can be chosen.
     */
    void setupTable(JTable table, JComboBox typeCombo) {
        // Table
        SB.setTableHeaderBold(table);
        table.getTableHeader().setReorderingAllowed(false);
        // Set headings and column widths
        for (int i = 0; i < colTitles.length; i++) {
            // Headers are set here rather than from the model, and column reordering is off, so
            // model column i always matches view column i.
            table.getColumnModel().getColumn(i).setPreferredWidth(colWidths[i]);
            table.getColumnModel().getColumn(i).setHeaderValue(colTitles[i]);
        }
        // Occs and Unit are drawn grey to set them apart from the freely edited columns.
        table.getColumnModel().getColumn(SurfaceTableModel.COL_TYPE).setCellEditor(new DefaultCellEditor(typeCombo));
        // Occurrences and unit columns - greyed out
        table.getColumnModel().getColumn(SurfaceTableModel.COL_OCCS).setCellRenderer(new ColouredRenderer(false, ColouredRenderer.GREY, 4));
        table.getColumnModel().getColumn(SurfaceTableModel.COL_UNIT).setCellRenderer(new ColouredRenderer(false, ColouredRenderer.GREY, 4));

        // Combos
        table.getColumnModel().getColumn(SurfaceTableModel.COL_TYPE).setCellRenderer(new ComboRenderer());

        // Magnitude and Confidence both get an enum-backed combo editor and a combo renderer so
        // the cells look the same whether editing or not.
        table.getColumnModel().getColumn(SurfaceTableModel.COL_MAG).setCellEditor(new EnumEditor(new JComboBox<>(), Surface.Magnitude.class, null));
        table.getColumnModel().getColumn(SurfaceTableModel.COL_MAG).setCellRenderer(new ComboRenderer());

        table.getColumnModel().getColumn(SurfaceTableModel.COL_CONF).setCellRenderer(new ComboRenderer());

        table.getColumnModel().getColumn(SurfaceTableModel.COL_CONF).setCellEditor(new EnumEditor(new JComboBox<>(), Confidence.class, null));
    }

}
