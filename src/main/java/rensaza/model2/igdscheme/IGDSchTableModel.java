/*
 * Presents the builders in the inherited scheme list as rows of a fifteen-column Swing table, one
 * builder per row, with the COL_ constants indexing both the title and the width arrays.
 * getValueAt and setValueAt dispatch on the column, handling IGDUnit builders fully and giving
 * other builders, such as Chron ones, blanks or simpler setters. Editing a reference age
 * recomputes that unit's age and then the ages of units that point at it. Editing a confidence
 * copies it to the touching boundary of one same-level neighbour, firing a cell update for each
 * other row it changes. setupTable installs headers, widths, hidden columns, editors and
 * renderers, and newBuilder creates the builder kind that setValueAt's casts expect for the
 * igdType.
 */
package rensaza.model2.igdscheme;

import com.stratadata.model3.scheme.Confidence;

import java.awt.Color;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.TableColumnModel;

import rensaza.table.ButtonRendererNoClear;
import rensaza.table.ColourRenderer;
import rensaza.table.ColouredRenderer;
import rensaza.table.ComboRenderer;
import rensaza.table.DateRenderer;
import rensaza.table.EnumEditor;

import model3.Chron;
import model3.IGDIntervalZone;
import model3.IGDScheme;
import model3.IGDUnit;
import model3.IGDUnitBase;
import model3.IGDUnitClass;
import model3.SBdb;

import util.SB;
import util.table.ColorEditor;

class IGDSchTableModel extends SchTableModel {

    /**
     * Column headers, indexed by the COL_ constants below; the two empty titles sit over the
     * reference-age columns, which show a button-style renderer instead.
     */
    static String[] colTitles = {"Unit name", "Abr.", "Type", "Youngest", "", "Confidence", "Oldest", "","Confidence",
        "Colour", "Comments",
        "Occs", "Surfaces", "Modified", "By"};

    /**
     * Preferred widths, parallel to colTitles, so both arrays must stay the same length and in the
     * same order as the COL_ constants.
     */
    static int[] colWidths = {90, 20, 30, 25, 35, 25, 25, 35, 25, 25, 15,
        10, 20, 20, 20};

    static final int COL_NAME = 0;
    static final int COL_ABR = 1;
    static final int COL_TYPE = 2;
    static final int COL_YOUNGEST = 3;
    static final int COL_YOUNGEST_REF = 4;
    static final int COL_YOUNGEST_CONF = 5;
    static final int COL_OLDEST = 6;
    static final int COL_OLDEST_REF = 7;
    static final int COL_OLDEST_CONF = 8;
    static final int COL_COLOUR = 9;
    static final int COL_COMMENTS = 10;
    static final int COL_OCCS = 11;
    static final int COL_SURFACE = 12;
    static final int COL_MODIFIED = 13;
    static final int COL_MODIFIER = 14;


    public IGDSchTableModel(int igdType) {
        super(igdType);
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
        // Rows map one-to-one onto scheme positions, so row must be in the range 0 to
        // getRowCount() minus 1.
        IGDUnitBase.Builder unit = scheme.get(row);
        switch (col) {

            case COL_NAME:
                return unit.getName();
            case COL_ABR:
                // Only IGDUnit builders carry the abbreviation, comments, references, confidence
                // and occurrence count; other builders get "", null or 0 in those columns.
                return unit instanceof IGDUnit.Builder ? ((IGDUnit.Builder) unit).getAbr() : "";
            case COL_TYPE:
                // Levels below 1 have no hierarchy name, so the cell is left blank.
                if (unit.getHier() < 1) {
                    return "";
                }
                return IGDIntervalZone.getHierName(igdType, unit.getHier());
            case COL_YOUNGEST:
               return unit.getUage();
            case COL_YOUNGEST_REF:
                if ((!( unit instanceof IGDUnit.Builder)) || ((IGDUnit.Builder) unit).u_age_ref == null) {
                    return "";
                } else {
                    IGDUnit.Builder b = ((IGDUnit.Builder) unit);
                    // Shows the percentage followed by the reference's text, for example a percent
                    // of 50 and a reference printing as "X" give "50% X".
                    return b.getigdAge(true).getPercent()+"% "+ b.u_age_ref.toString();
                }
            case COL_YOUNGEST_CONF:
                return unit instanceof IGDUnit.Builder ? ((IGDUnit.Builder) unit).getigdAge(true).getConfidence() : null;
            case COL_OLDEST:
                return unit.getLage();

            case COL_OLDEST_REF:
                if ((!( unit instanceof IGDUnit.Builder)) || ((IGDUnit.Builder) unit).l_age_ref == null) {
                    return "";
                } else {
                    IGDUnit.Builder b = ((IGDUnit.Builder) unit);
                    return b.getigdAge(false).getPercent()+"% "+b.l_age_ref.toString();
                }
            case COL_OLDEST_CONF:
                return unit instanceof IGDUnit.Builder ? ((IGDUnit.Builder) unit).getigdAge(false).getConfidence() : null;
            case COL_COLOUR:
                if (unit instanceof Chron.Builder) {
                    Chron.Builder b = ((Chron.Builder) unit);
                    // A Chron builder at level 1 shows no colour, which matches isCellEditable
                    // locking that cell for igdType 26.
                    if (b.getHier() == 1) {
                        return null;
                    } else {
                        return unit.getColour();
                    }
                } else {
                    return unit.getColour();
                }
            case COL_COMMENTS:
                return unit instanceof IGDUnit.Builder ? ((IGDUnit.Builder) unit).getComments() : "";
            case COL_OCCS:
                return unit instanceof IGDUnit.Builder ? ((IGDUnit.Builder) unit).getNOccs() : 0;
            case COL_SURFACE:
                // surfaces is optional; without it the column stays blank.
                if (surfaces != null) {
                    return IGDScheme.getSurfaces(surfaces, unit);
                } else {
                    return "";
                }
            case COL_MODIFIED:
                return unit.getModified();
            case COL_MODIFIER:
                return unit.getModifier();
        }
        // Reached only for a column index outside the COL_ constants.
        return "";
    }

    @Override
    public void setValueAt(Object obj, int row, int col) {
        IGDUnitBase.Builder unit = scheme.get(row);
        switch (col) {
            case COL_NAME:
                unit.name((String) obj);
                break;
            case COL_ABR:
                if (unit instanceof IGDUnit.Builder) {
                    ((IGDUnit.Builder) unit).abr((String) obj);
                }
                break;
            case COL_TYPE:
                // The TYPE cell holds the hierarchy name chosen from the combo box filled in
                // setupTable, so it is turned back into a level number here.
                unit.hier(IGDIntervalZone.getHierNumber(igdType, (String) obj, true));
                break;
            case COL_YOUNGEST:
                Double newUAge = null;
                if (obj != null) {
                    newUAge = (Double) obj;
                }
                // Changes of 0.001 or less are ignored, so 10.0 edited to 10.0005 leaves the unit
                // untouched; if either value is null the edit always goes through.
                if (unit.getUage() != null && newUAge != null
                        && !(Math.abs(newUAge - unit.getUage()) > .001)) {
                    break;
                }
                // Typing an age clears any reference first, so a directly entered age replaces an
                // age derived from another unit; a Chron builder stores 0.0 when the cell is
                // cleared.
                if (unit instanceof IGDUnit.Builder) {
                    ((IGDUnit.Builder) unit).ageRef(true, 0);
                    ((IGDUnit.Builder) unit).age(true, newUAge);
                } else if (unit instanceof Chron.Builder) {
                    ((Chron.Builder) unit).uAge(newUAge == null ? 0.0 : newUAge);
                }
                break;
            case COL_YOUNGEST_REF:
                // The editor hands over a two-element array of the reference unit (or something
                // that is not an IGDUnit, meaning none) and the percentage.
                Object[] arr = (Object[]) obj;
                if (arr != null && arr.length == 2 && (unit instanceof IGDUnit.Builder)) {
                    IGDUnit.Builder u =  (IGDUnit.Builder)unit;
                    // Same reference object and same percentage means nothing changed, so no
                    // recomputation or propagation takes place.
                    if (u.u_age_ref == arr[0] &&
                        u.getigdAge(true).getPercent() == ((Integer) arr[1]).intValue())
                        return;
                    // The age is read before ageRef changes anything, so that when the reference
                    // is removed the unit keeps the value it showed.
                    Double currentAge = unit.getUage();
                    if (arr[0] instanceof IGDUnit) {
                        u.ageRef(true, ((IGDUnit) arr[0]).getUnitID());
                    }
                    else {
                        u.ageRef(true, 0);
                        u.age(true, currentAge);
                    }
                    // The reference object, its percentage and then calcAge must come in this
                    // order, since calcAge works from the percentage just stored.
                    u.u_age_ref = (IGDUnitClass) arr[0];
                    u.ageVal(true, (Integer) arr[1]);
                    if (u.u_age_ref != null)
                        u.getigdAge(true).calcAge(u.u_age_ref);
                    // Other units that reference this one are recomputed against its new age.
                    updateBuilderAges(unit);
                }
                break;
            case COL_YOUNGEST_CONF:
                if (unit instanceof IGDUnit.Builder) {
                    updateBuilderConf( (IGDUnit.Builder)unit, true, (Confidence) obj);
                }
                break;
            case COL_OLDEST:
                Double newLAge = null;
                if (obj != null) {
                    newLAge = (Double) obj;
                }
                // Same 0.001 tolerance and null handling as the youngest age, applied to the
                // oldest age.
                if (unit.getLage() != null && newLAge != null
                        && !(Math.abs(newLAge - unit.getLage()) > .001)) {
                    break;
                }
                if (unit instanceof IGDUnit.Builder) {
                    ((IGDUnit.Builder) unit).ageRef(false, 0);
                    ((IGDUnit.Builder) unit).age(false, newLAge);
                } else if (unit instanceof Chron.Builder) {
                    ((Chron.Builder) unit).lAge(newLAge == null ? 0.0 : newLAge);
                }
                break;
            case COL_OLDEST_REF:
                // Mirrors the youngest-reference case for the lower boundary, using l_age_ref and
                // getigdAge(false).
                Object[] arr2 = (Object[]) obj;
                if (arr2 != null && arr2.length == 2 && (unit instanceof IGDUnit.Builder)) {
                    IGDUnit.Builder u =  (IGDUnit.Builder)unit;
                    if (u.l_age_ref == arr2[0] &&
                        u.getigdAge(false).getPercent() == ((Integer) arr2[1]).intValue())
                        return;
                    Double currentAge = unit.getLage();
                    if (arr2[0] instanceof IGDUnit) {
                        u.ageRef(false, ((IGDUnit) arr2[0]).getUnitID());
                    }
                    else {
                        u.ageRef(false, 0);
                        u.age(false, currentAge);
                    }
                    u.l_age_ref = (IGDUnitClass) arr2[0];
                    u.ageVal(false, (Integer) arr2[1]);
                    if (u.l_age_ref != null)
                        u.getigdAge(false).calcAge(u.l_age_ref);
                    updateBuilderAges(unit);
                }
                break;                
                
            case COL_OLDEST_CONF:
                if (unit instanceof IGDUnit.Builder) {
                    updateBuilderConf( (IGDUnit.Builder)unit, false, (Confidence) obj);
                }
                break;
            case COL_COLOUR:
                // For igdType 26 the colour column edits a Chron polarity instead, so the value
                // and the builder must both fit that type, as newBuilder and setupTable arrange.
                if (igdType == 26) {
                    ((Chron.Builder) unit).polarity((Chron.Polarity) obj);
                }
                else {
                    ((IGDUnit.Builder) unit).colour((Color) obj);
                }
                break;
            case COL_COMMENTS:
                if (unit instanceof IGDUnit.Builder) {
                    ((IGDUnit.Builder) unit).comments((String) obj);
                }
                break;
        }
    }


    /**
     * Recomputes every other IGDUnit row whose youngest or oldest reference is the changed builder
     * and fires an update for that age cell. It goes one level deep only: units that reference a
     * recomputed unit are not revisited here.
     */
    private void updateBuilderAges( IGDUnitBase.Builder hasChanged) {
        for (int i=0; i<scheme.size(); i++) {
            IGDUnitBase.Builder builder = scheme.get(i);
            if (builder instanceof IGDUnit.Builder && builder != hasChanged) {
                IGDUnit.Builder b = (IGDUnit.Builder)builder;
                if (b.u_age_ref == hasChanged) {
                    b.getigdAge(true).calcAge(hasChanged);
                    fireTableCellUpdated(i, COL_YOUNGEST);
                }
                if (b.l_age_ref == hasChanged) {
                    b.getigdAge(false).calcAge(hasChanged);
                    fireTableCellUpdated(i, COL_OLDEST);
                }
            }
        }
    }


/**
 * Sets one boundary's confidence and copies it to the matching boundary of a neighbour at the same
 * level. With upper true, a unit whose oldest age equals this unit's youngest age within 1e-6 gets
 * the same oldest confidence; for example A youngest 5.0 and B oldest 5.0 at one level. Only the
 * first such neighbour changes, and it is set directly, so the copy does not spread further.
 */
void updateBuilderConf( IGDUnit.Builder toChange, boolean upper, Confidence confidence) {

    // An unchanged confidence returns at once, so no neighbour is touched.
    if (toChange.getigdAge(upper).getConfidence() == confidence)
        return;
    toChange.getigdAge(upper).setConfidence(confidence);

    for (IGDUnitBase.Builder builder : scheme) {
            if (builder instanceof IGDUnit.Builder && builder !=toChange  && builder.getHier() == toChange.getHier()) {
            // Both units must have ages before the boundaries are compared.
            if (toChange.hasAges() && builder.hasAges() &&
                (upper && Math.abs(builder.getLage()-toChange.getUage()) < 1.e-6 ||
                !upper && Math.abs(builder.getUage() - toChange.getLage()) < 1.e-6)) {
                ((IGDUnit.Builder) builder ).getigdAge(!upper).setConfidence(confidence);
                int index = scheme.indexOf(builder);
                // The neighbour's opposite boundary column is refreshed: COL_OLDEST_CONF when the
                // upper boundary was edited, COL_YOUNGEST_CONF otherwise.
                fireTableCellUpdated(index, !upper ? COL_YOUNGEST_CONF: COL_OLDEST_CONF);
                break;
            }
        }
    }
}


    @Override
    public Class getColumnClass(int c) {
        switch (c) {
            case COL_NAME:
            case COL_ABR:
            case COL_TYPE:
            case COL_COMMENTS:
            case COL_SURFACE:
                return String.class;
            case COL_YOUNGEST:
            case COL_OLDEST:
                return Double.class;
            case COL_COLOUR:
                return Color.class;
            case COL_OCCS:
                return Integer.class;
            default:
                return Object.class;
        }
    }

    @Override
    public boolean isCellEditable(int row, int col) {

        switch (col) {
            case COL_COLOUR:
                // Level 1 rows of igdType 26 have no value in this column, so it is locked for
                // them.
                if (igdType == 26 && scheme.get(row).getHier() == 1) {
                    return false;
                }
                return true;
            // Occurrences, surfaces and modification details are computed or recorded elsewhere
            // and are read-only here.
            case COL_OCCS:
            case COL_SURFACE:
            case COL_MODIFIED:
            case COL_MODIFIER:
                return false;
            default:
                return true;
        }
    }

    @Override
    void setupTable( JTable jTableScheme, javax.swing.JComboBox hierComboBox) {
        SB.setTableHeaderBold(jTableScheme);
        // The combo is filled only while it is empty, so calling setupTable again does not
        // duplicate its level names; item i holds the name of level i, from 1 up to getNHier.
        if (hierComboBox.getItemCount() == 0 ) {
            for (int i=1; i<=IGDIntervalZone.getNHier(igdType, true); i++) {
                hierComboBox.addItem(IGDIntervalZone.getHierName(igdType, i));
            }
        }
        TableColumnModel columnModel = jTableScheme.getColumnModel();
        for (int i = 0; i < colTitles.length; i++) {
            switch (i) {
                case COL_ABR:
                case COL_YOUNGEST_REF:
                case COL_YOUNGEST_CONF:
                case COL_OLDEST_REF:
                case COL_OLDEST_CONF:
                case COL_COMMENTS:
                case COL_OCCS:
                case COL_SURFACE:
                    // hidden for type 26; the surface column is shown only for type 10
                    if (igdType == 26 || (i == COL_SURFACE && igdType != 10)) {
                        columnModel.getColumn(i).setMinWidth(0);
                        columnModel.getColumn(i).setPreferredWidth(0);
                        columnModel.getColumn(i).setMaxWidth(0);
                        continue;
                    }
                    columnModel.getColumn(i).setPreferredWidth(colWidths[i]);
                    columnModel.getColumn(i).setHeaderValue(colTitles[i]);
                    break;
                case COL_COLOUR:
                    columnModel.getColumn(i).setPreferredWidth(colWidths[i]);
                    // For igdType 26 the colour column is relabelled and edited as a Polarity
                    // enum.
                    columnModel.getColumn(i).setHeaderValue(igdType == 26 ? "Polarity" : colTitles[i]);
                    if (igdType == 26) {
                        columnModel.getColumn(i).setCellEditor(new EnumEditor(new JComboBox(), Chron.Polarity.class, null));
                    }
                    break;
                default:
                    columnModel.getColumn(i).setPreferredWidth(colWidths[i]);
                    columnModel.getColumn(i).setHeaderValue(colTitles[i]);
            }
        }
        columnModel.getColumn(COL_TYPE).setCellEditor(new DefaultCellEditor(hierComboBox));

        columnModel.getColumn(COL_OCCS).setCellRenderer(new ColouredRenderer(false, ColouredRenderer.GREY, 4));
        columnModel.getColumn(COL_SURFACE).setCellRenderer(new ColouredRenderer(false, ColouredRenderer.GREY, 0));
        columnModel.getColumn(COL_TYPE).setCellRenderer(new ComboRenderer());
        columnModel.getColumn(COL_YOUNGEST_REF).setCellRenderer(new ButtonRendererNoClear(""));
        columnModel.getColumn(COL_OLDEST_REF).setCellRenderer(new ButtonRendererNoClear(""));
        columnModel.getColumn(COL_TYPE).setCellRenderer(new ComboRenderer());
        columnModel.getColumn(COL_YOUNGEST_CONF).setCellRenderer(new ComboRenderer());
        columnModel.getColumn(COL_OLDEST_CONF).setCellRenderer(new ComboRenderer());
        columnModel.getColumn(COL_YOUNGEST_CONF).setCellEditor(new EnumEditor(new JComboBox(), Confidence.class, null));
        columnModel.getColumn(COL_OLDEST_CONF).setCellEditor(new EnumEditor(new JComboBox(), Confidence.class, null));

        columnModel.getColumn(COL_MODIFIED).setCellRenderer(new DateRenderer());
        columnModel.getColumn(COL_MODIFIER).setCellRenderer(new ColouredRenderer(false, ColouredRenderer.GREY, 2));
        jTableScheme.setDefaultRenderer(Color.class, new ColourRenderer(true));
        // The colour chooser editor is installed only for types whose column holds colours.
        if (igdType != 26)
            ColorEditor.setUpColorEditor(jTableScheme, false);
        // Reordering is turned off because the setup above, and the column constants, address
        // columns by position.
        jTableScheme.getTableHeader().setReorderingAllowed(false);
    }

    @Override
    IGDUnitBase.Builder newBuilder(SBdb sbdb) {
        // igdType 26 builds Chron builders and all other types build IGDUnit builders, which is
        // what setValueAt assumes when it casts for the colour column.
        if (igdType == 26) {
            return new Chron.Builder(sbdb);
        }
        else {
            return new IGDUnit.Builder(sbdb);
        }
    }

}
