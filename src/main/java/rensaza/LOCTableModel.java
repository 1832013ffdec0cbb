/*
 * Shows the LOC nodes of a well interpretation as table rows: depth, age, boundary style, the rate
 * or disconformity duration to the next node, and the nearest sample. Depth and age are stored in
 * metres and base age units; they are converted to the current units and age format on read and
 * converted back on edit before updateLOCNode saves them. Until setLOC binds an interpretation the
 * model has zero rows. setupTable installs editors and renderers, and updateCellEditors rebuilds
 * the depth and age ones from the current units and format.
 */
package rensaza;

import com.stratadata.model3.wellinterp.LOCNode;

import java.sql.SQLException;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumnModel;

import rensaza.depthage.DepthAgeTextFieldBuilder;
import rensaza.table.AlignedHeaderRenderer;
import rensaza.table.DecimalRenderer;
import rensaza.table.EditableComboCellRenderer;
import rensaza.table.PaddingCellRenderer;
import rensaza.table.SampleDistance;
import rensaza.table.SampleDistanceRenderer;
import rensaza.util.SampleUtils;

import model3.IGDIntervalZone;
import model3.LOC;
import model3.SBdb;
import model3.Sample;
import model3.Well;
import model3.WellInterp;

import util.AgeFormat;
import com.stratadata.util.depth.DepthUnits;
import com.stratadata.util.depth.DepthUtils;
import util.InvalidFieldException;
import util.SBException;
import util.table.ColumnHeaderToolTips;

public class LOCTableModel extends TableModelSB {

    /**
     * Depth unit code, default 'M', passed together with type to the DepthUtils conversions in
     * both directions.
     */
    private char units = 'M';
    char type = 'W';
    private WellInterp interp;
    private int wellID = -1;
    SBdb db;
    /**
     * Title order fixes the column positions that the COL_ constants and the numbered switch cases
     * rely on.
     */
    private String[] columnTitles = new String[]{"Depth", "Age",
        "Style", "Accumulation rate/Disconformity duration", "Nearest Sample"};
    private static final int[] defaultColumnWidths = {100, 100, 120, 400, 410};
    public static final int COL_DEPTH = 0;
    public static final int COL_AGE = 1;
    public static final int COL_STYLE = 2;
    public static final int COL_LENGTH = 3;
    public static final int COL_DISTANCE = 4;
    /**
     * Combo box editor for the style column, filled with the boundary types in setupTable.
     */
    JComboBox bndEditor = new JComboBox<>();
    private AgeFormat ageFormat = AgeFormat.MA;
    private Well well;
    private SampleDistanceRenderer sampleDistanceRenderer;

    @Override
    public int getColumnCount() {
        return columnTitles.length;
    }

    @Override
    public Object getValueAt(int row, int col) {
        // With no LOC bound, every cell reads as null.
        if (this.getLOC() == null) {
            return null;
        }
        SampleDistance value;

        LOCNode node = this.getLOC().getNode(row);
        switch (col) {
            case 0:
                // Node depth is stored in metres and converted to the current units for display.
                return DepthUtils.convFromM(node.getDepth(), units, type);
            case 1:
                // Age is multiplied by the format's multiplier, and setValueAt divides by it, so
                // edits round-trip. With a multiplier of 1000, a stored 2.5 shows as 2500.
                return node.getAge() * ageFormat.getMultiplyer();
            case 2:
                return node.getBoundaryType();
            case 3:
                // The last node has no following interval, so it gets no rate; the break falls
                // through to an empty string.
                if (row < this.getLOC().getSize() - 1) {
                    return this.getLOC().getRateString(node, units, ageFormat, well);
                }
                break;
            // No nearby sample yields the NoSingleSampleFound marker. An SQLException leaves value
            // null, so the cell shows null.
            case COL_DISTANCE: {
                value = null;
                try {
                    double nodeDepth = node.getDepth();
                    Sample closest = SampleUtils.findNearestSample(nodeDepth, well.getSamples());
                    if (closest == null) {
                        value = SampleDistance.NoSingleSampleFound();
                    } else {
                        // Flags the cell when another node has exactly the same depth; the
                        // comparison uses double equality.
                        boolean multipleNodes = countNodesAtDepth(nodeDepth) > 1;
                        // Signed distance: sample depth minus node depth
                        value = new SampleDistance(closest, closest.getDepth() - nodeDepth, multipleNodes);
                    }
                } catch (SQLException ex) {
                    System.out.print(ex);
                }
                return value;
            }
        }
        return "";
    }

    /**
     * The count includes the node itself, so a result above 1 means at least one other node shares
     * the depth.
     */
    private int countNodesAtDepth(double depth) {
        int count = 0;
        if (this.getLOC() == null) {
            return count;
        }
        
        for (LOCNode node : this.getLOC().getNodes()) {
            if (node.getDepth() == depth) {
                count++;
            }
        }
        return count;
    }

    @Override
    public void setValueAt(Object obj, int row, int col) {
        if (this.getLOC() == null) {
            return;
        }

        double depth;
        double age;
        String style;
        LOCNode node = this.getLOC().getNode(row);
        switch (col) {
            case 0:
                try {
                    depth = Double.parseDouble(obj.toString());
                    // The typed depth is in display units and is converted back to metres before
                    // saving.
                    interp.updateLOCNode(node, DepthUtils.convToM(depth, units, type),
                            node.getAge(), node.getBnd(), wellID);
                } catch (NumberFormatException e) {
                } catch (InvalidFieldException ife) {
                    JOptionPane.showMessageDialog(null, ife.getMessage(), "Node editor", JOptionPane.WARNING_MESSAGE);
                } catch (SQLException | SBException sql) {
                    FrameRensaza.showStackError("Error updating node", sql, db);
                }
                break;
            case 1:
                try {
                    age = Double.parseDouble(obj.toString());
                    // Dividing by the multiplier undoes the display scaling from getValueAt.
                    age = age / ageFormat.getMultiplyer();
                    interp.updateLOCNode(node, node.getDepth(),
                            age, node.getBnd(), wellID);
                } catch (NumberFormatException e) {
                } catch (InvalidFieldException ife) {
                    JOptionPane.showMessageDialog(null, ife.getMessage(), "Node editor", JOptionPane.WARNING_MESSAGE);
                } catch (SQLException | SBException sql) {
                    FrameRensaza.showStackError("Error updating node", sql, db);
                }
                break;
            case 2:
                try {
                    style = obj.toString();
                    // The style text picked in the combo box is mapped back to a boundary type.
                    interp.updateLOCNode(node, node.getDepth(),
                            node.getAge(), IGDIntervalZone.getBoundaryTypeFromString(style), wellID);
                } catch (NumberFormatException e) {
                } catch (InvalidFieldException ife) {
                    JOptionPane.showMessageDialog(null, ife.getMessage(), "Node editor", JOptionPane.WARNING_MESSAGE);
                } catch (SQLException | SBException sql) {
                    FrameRensaza.showStackError("Error updating node", sql, db);
                }
                break;
        }
    }

    @Override
    public int getRowCount() {
        if (this.getLOC() == null) {
            return 0;
        }
        return this.getLOC().getSize();
    }

    @Override
    public Class getColumnClass(int col) {
        switch (col) {
            case 0:
            case 1:
                return Double.class;
            case COL_DISTANCE:
                return SampleDistance.class;
            default:
                return String.class;
        }
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        switch (col) {
            case 0:
            case 1:
            case 2:
                return true;

        }
        return false;
    }

    @Override
    public void setupTable(JTable jTableLOC, SBdb sbdb) {

        // init runs before any column customising. restoreColumnOrder comes last because
        // getColumn(i) indexes view positions, so renderers and editors are attached while columns
        // are still in their default order.
        db = sbdb;
        this.init(jTableLOC, db);

        TableColumnModel columns = jTableLOC.getColumnModel();
        bndEditor.setModel(new DefaultComboBoxModel<>(IGDIntervalZone.bnds));
        columns.getColumn(2).setCellEditor(new DefaultCellEditor(bndEditor));
        columns.getColumn(2).setCellRenderer(new EditableComboCellRenderer(true));

        // The renderer is kept in a field so setUnits can update its units later.
        sampleDistanceRenderer = new SampleDistanceRenderer(units);
        columns.getColumn(COL_LENGTH).setCellRenderer(new PaddingCellRenderer());
        columns.getColumn(COL_DISTANCE).setCellRenderer(sampleDistanceRenderer);

        jTableLOC.getTableHeader().setDefaultRenderer(new AlignedHeaderRenderer(SwingConstants.CENTER, jTableLOC.getTableHeader().getDefaultRenderer()));

        // add tips for column headers explaining rate units
        String[] tips = new String[columnTitles.length];
        // Only the rate column gets a header tip; the other entries stay null.
        tips[COL_LENGTH] = "<html>Sedimentation rate (depth units/Ma)<br>"
                + "or duration of unconformity (Ma)</html>";
        jTableLOC.getTableHeader().addMouseMotionListener(ColumnHeaderToolTips.createColumnHeaderToolTips(tips, jTableLOC));

        this.updateCellEditors(jTableLOC);

        this.restoreColumnOrder(jTableLOC);
    }

    public void updateCellEditors(JTable jTableLOC) {

        TableColumnModel columns = jTableLOC.getColumnModel();
        DecimalRenderer ageRenderer = null;
        // Age shows three decimals in MA format and none in any other format.
        if (this.ageFormat == AgeFormat.MA) {
            ageRenderer = new DecimalRenderer(true, "0.000");
        } else {
            ageRenderer = new DecimalRenderer(true, "0");
        }
        ageRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
        columns.getColumn(1).setCellRenderer(ageRenderer);

        DecimalRenderer depthRenderer;
        if (DepthUnits.getUnits(this.units) == DepthUnits.F) {
            depthRenderer = new DecimalRenderer(true, "0.00");
        } else {
            depthRenderer = new DecimalRenderer(true, "0.00");
        }
        depthRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
        columns.getColumn(0).setCellRenderer(depthRenderer);

        TableColumnModel tcm = jTableLOC.getColumnModel();
        // The editors are rebuilt from the current age format and units, so this method needs
        // rerunning after either changes.
        tcm.getColumn(1).setCellEditor(DepthAgeTextFieldBuilder.BuildNodeAgeCellEditor(ageFormat));
        tcm.getColumn(0).setCellEditor(DepthAgeTextFieldBuilder.BuildNodeDepthCellEditor(units));
    }

    @Override
    void setDefaultColumnWidths() {
        // Copies the defaults into the existing widths array, which must be at least as long as
        // the defaults.
        System.arraycopy(this.getDefaultColumnWidths(), 0, this.getColumnWidths(), 0, getDefaultColumnWidths().length);
    }

    public LOC getLOC() {
        // A null interpretation gives a null LOC, which is what makes the table empty.
        if (this.interp == null) {
            return null;
        }

        return this.interp.getLOC();
    }

    /*
     * Sets the interpretation whose LOC this table model shows:
     * Interp Model LOC -----> Table Model LOC
     */
    public AgeFormat setLOC(WellInterp interp, JTable jTableLOC, int wellID, Well well) throws SQLException, SBException {

        // Stores the interpretation, well ID and well. The age format switches to the LOC's ideal
        // format only when a LOC exists, and the format in effect is returned.
        this.interp = interp;
        this.wellID = wellID;
        this.well = well;

        if (interp.getLOC() != null) {
            this.ageFormat = interp.getLOC().getAgeFormatIdeal();
        }

        return ageFormat;
    }

    @Override
    public void setUnits(char units) {
        // The sample-distance renderer exists only after setupTable, hence the null check. Depth
        // renderers and editors are not rebuilt here.
        this.units = units;
        if (this.sampleDistanceRenderer != null) {
            this.sampleDistanceRenderer.setUnits(units);
        }
    }

    @Override
    public String[] getColumnTitles() {
        return columnTitles;
    }

    @Override
    public int[] getDefaultColumnWidths() {
        return defaultColumnWidths;
    }

    @Override
    public String getPrefString() {
        // This key and the two below are distinct preference keys for this table's widths, column
        // order and auto-resize setting.
        return "TMLOC";
    }

    @Override
    public String getPrefOrderString() {
        return "TOLOC";
    }

    @Override
    public final String getAutoResizeString() {
        return "TARLOC";
    }

    void setAgeFormat(AgeFormat af) {
        // Only the stored format changes; the renderers and editors follow only once
        // updateCellEditors is called.
        this.ageFormat = af;
    }

    AgeFormat getAgeFormat() {
        return ageFormat;
    }

}
