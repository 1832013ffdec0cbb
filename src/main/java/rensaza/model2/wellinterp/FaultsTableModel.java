package rensaza.model2.wellinterp;

import com.stratadata.model3.scheme.Boundary;

import javax.swing.JTable;

import rensaza.table.DepthRenderer;

import model3.Fault;
import model3.SBdb;
import model3.Sample;

import com.stratadata.util.depth.DepthUtils;

/**
 * TableModel for Faults in WellInterpEditor
 *
 */
public class FaultsTableModel extends InterpItemTableModel<Fault> {

    /**
     * Column order here must match the COL_* indices below and COL_WIDTHS.
     */
    private static final String[] COL_TITLES = new String[]{
        "Sample", "Type", "Label", "Throw"   
    };

    /**
     * Default widths, one per entry of COL_TITLES.
     */
    private static final int[] COL_WIDTHS = new int[]{
        30, 30, 30, 30   // sample, type, label, throw
    };

    private static final int COL_SAMPLE = 0;
    private static final int COL_TYPE = 1;
    private static final int COL_LABEL = 2;
    private static final int COL_THROW = 3;

    private DepthRenderer depthRenderer;

    /**
     * Creates a new table model for faults table.
     */
    public FaultsTableModel() {
        super(Fault.class);
    }


    @Override
    public int getColumnCount() {
        return COL_TITLES.length;
    }

    @Override
    public Object getValueAt(final int row, final  int col) {

        // getItem returns null for a row past the end, so this would throw on fault.getSample().
        final Fault fault = getItem(row);        
        switch (col) {
            case COL_SAMPLE:
                return fault.getSample();
            case COL_TYPE:
                return fault.getBnd();
            case COL_LABEL:
                return fault.getLabel();
            case COL_THROW:
                // Throw applies only when the boundary is a fault; otherwise the cell is blank.
                // The stored value is in metres and is converted to the current units.
                return(fault.getBnd().isFault()) ?
                       DepthUtils.convFromM(fault.getThrow(), getUnits()) : null;
            default:
                return "";
        }
    }


    @Override
    public Class getColumnClass(final int col) {
        switch (col) {
            case COL_SAMPLE:
                return Sample.class;
            case COL_TYPE:
                return Boundary.class;
            // The label column falls to String.class through the default case.
            case COL_THROW:
                return Double.class;
            default:
                return String.class;
        }
    }


    /**
     * Sets this TableModel as the model for the given JTable and restores the column
     * order from user's preference file.
     * @param jTableFaults The table to set up
     * @param sbdb The well interpretation database connection
     */
    @Override
    public void setupTable(final JTable jTableFaults, final SBdb sbdb) {

        // init must run before the renderers are attached. initTopSampleRenderer may be called
        // only once, so setupTable may run only once per model.
        init(jTableFaults, sbdb);

        // add sample renderer for sample column
        jTableFaults.getColumnModel().getColumn(COL_SAMPLE).setCellRenderer(initTopSampleRenderer());

        // cell renderer for throw depths
        depthRenderer = new DepthRenderer();
        jTableFaults.getColumnModel().getColumn(COL_THROW).setCellRenderer(depthRenderer);

        // Column order is restored last, after the renderers are attached by model index.
        restoreColumnOrder(jTableFaults);
    }


    /* (non-Javadoc)
     * @see rensaza.model2.wellinterp.InterpItemTableModel#getColumnTitles()
     */
    @Override
    public String[] getColumnTitles() {
        return COL_TITLES;
    }


    /* (non-Javadoc)
     * @see rensaza.model2.wellinterp.InterpItemTableModel#getDefaultColumnWidths()
     */
    @Override
    public int[] getDefaultColumnWidths() {
        return COL_WIDTHS;
    }


    /* (non-Javadoc)
     * @see rensaza.model2.wellinterp.InterpItemTableModel#getPrefString()
     */
    @Override
    public String getPrefString() {
        // Preference keys must differ from those of every other table model so that saved layouts
        // do not clash.
        return "TMFAULTS";
    }

    /* (non-Javadoc)
     * @see rensaza.model2.wellinterp.InterpItemTableModel#getPrefOrderString()
     */
    @Override
    public String getPrefOrderString() {
        return "TOFAULTS";
    }

    @Override
    public final String getAutoResizeString() {
        return "TARFAULTS";
    }
}
