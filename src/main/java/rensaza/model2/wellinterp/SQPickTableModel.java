/*
 * Swing table model for SQ pick rows in the well interpretation editor, built from a list of
 * column descriptors that each pair a title, a default width, a value class and a value getter.
 * Column count, cell values, column classes, titles and default widths all come from the columns
 * list. Inserting into that list, as the corrected-depth subclass does, therefore updates all of
 * them together. setupTable must be called once per model: it initialises the base table, installs
 * renderers keyed by value class, then restores the saved column order.
 */
package rensaza.model2.wellinterp;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.swing.JTable;

import rensaza.table.DateRenderer;
import rensaza.table.IGetValue;
import rensaza.table.SimpleTableColumn;

import model3.SBdb;
import model3.SQPick;
import model3.Sample;
import model3.Well;
import model3.wellinterp.InterpListViewer;

import util.SBException;

/**
 * TableModel for SQPicks in WellInterpEditor
 *
 */
public class SQPickTableModel extends InterpItemTableModel<SQPick> {
    /**
     * Creates a new table model for SQ Picks table.
     */
    public SQPickTableModel() {
        super(SQPick.class);
    }

    /**
     * The well is not kept here; the corrected-depth subclass overrides this method to store it,
     * so callers pass it either way.
     */
    public void setItems(final InterpListViewer<SQPick> picks, final Well well) {
        super.setItems(picks);
    }
    /**
     * Each descriptor gives the title, default width, value class (which selects the renderer) and
     * the getter run for each row.
     */
    private final SimpleTableColumn<SQPick> sampleColumn = new SimpleTableColumn<>("Sample", 55, Sample.class,
            new IGetValue<SQPick>() {
        @Override
        public Object getValue(SQPick pick) {
            return pick.getSample();
        }
    });
    private final SimpleTableColumn<SQPick> qualifierColumn = new SimpleTableColumn<>("Qualifier", 20, String.class,
            new IGetValue<SQPick>() {
        @Override
        public Object getValue(SQPick pick) {
            return pick.getQualifier();
        }
    });
    private final SimpleTableColumn<SQPick> surfaceColumn = new SimpleTableColumn<>("Surface", 50, String.class,
            new IGetValue<SQPick>() {
        @Override
        public Object getValue(SQPick pick) {
            return pick.getName();
        }
    });
    private final SimpleTableColumn<SQPick> schemeColumn = new SimpleTableColumn<>("Scheme", 70, String.class,
            new IGetValue<SQPick>() {
        @Override
        public Object getValue(SQPick pick) {
            // A lookup failure becomes the cell's text, so one bad pick shows its error message
            // instead of breaking the painting of the table.
            try {
                return pick.getSurface().getScheme().toString();
            } catch (SQLException ex) {
                return ex.getMessage();
            }
        }
    });
    private final SimpleTableColumn<SQPick> typeColumn = new SimpleTableColumn<>("Type", 20, String.class,
            new IGetValue<SQPick>() {
        @Override
        public Object getValue(SQPick pick) {
            return pick.getTypeString();
        }
    });
    private final SimpleTableColumn<SQPick> boundaryColumn = new SimpleTableColumn<>("Boundary", 20, String.class,
            new IGetValue<SQPick>() {
        @Override
        public Object getValue(SQPick pick) {
            return pick.getBnd();
        }
    });
    private final SimpleTableColumn<SQPick> obsColumn = new SimpleTableColumn<>("Obs.", 20, String.class,
            new IGetValue<SQPick>() {
        @Override
        public Object getValue(SQPick pick) {
            return pick.isObserved() ? "Yes" : "No";
        }
    });
    private final SimpleTableColumn<SQPick> modifiedByColumn = new SimpleTableColumn<>("Mod. By", 40, String.class,
            new IGetValue<SQPick>() {
        @Override
        public Object getValue(SQPick pick) {
            // Same pattern: either checked exception is shown as the cell text.
            try {
                return pick.getModifierString();
            } catch (SQLException | SBException e) {
                return e.getMessage();
            }
        }
    });
    
    private final SimpleTableColumn<SQPick> modifiedOnColumn = new SimpleTableColumn<>("Modified", 40, Date.class,
            new IGetValue<SQPick>() {
        @Override
        public Object getValue(SQPick pick) {
             return pick.getModified();
        }
    });

    /**
     * Fields initialise in textual order, so this list must stay below the column fields or it
     * would hold nulls. It is copied into an ArrayList because the fixed-size Arrays.asList view
     * would reject the subclass's insert. A column's position in this list is its model index.
     */
    List<SimpleTableColumn<SQPick>> columns = new ArrayList(Arrays.asList(new SimpleTableColumn[]{
        sampleColumn, qualifierColumn, surfaceColumn, schemeColumn, typeColumn, boundaryColumn, obsColumn, modifiedByColumn, modifiedOnColumn}));

    @Override
    public int getColumnCount() {
        return columns.size();
    }

    @Override
    public Object getValueAt(final int row, final int col) {

        // Rows past the end of the item list yield null, which the table shows as an empty cell.
        SQPick pick = getItem(row);
        if (pick == null) {
            return null;
        }

        // col is a model index, so the user's reordering of columns in the view does not change
        // which getter runs.
        SimpleTableColumn<SQPick> columnValue = columns.get(col);
        return columnValue.getValueFromRow(pick);
    }

    @Override
    public Class getColumnClass(final int col) {
        SimpleTableColumn<SQPick> columnValue = columns.get(col);
        return columnValue.getValueClass();
    }

    /**
     * Sets this TableModel as the model for the given JTable and restores the column
     * order from user's preference file.
     *
     * @param jTableSQPicks The table to set up
     * @param sbdb          The well interpretation database connection
     */
    @Override
    public void setupTable(final JTable jTableSQPicks, final SBdb sbdb) {

        // Renderers are registered by value class rather than by column index, so they still apply
        // after columns are inserted or reordered; initTopSampleRenderer throws on a second call,
        // which limits setupTable to one call per model.
        init(jTableSQPicks, sbdb);

        // add sample renderer for sample column
        jTableSQPicks.setDefaultRenderer(Sample.class, initTopSampleRenderer());

        // add date renderer for modified column
        jTableSQPicks.setDefaultRenderer(Date.class, new DateRenderer());
        
        // increase row height
        jTableSQPicks.setRowHeight(20);

        // Runs last, so the restored order is applied to columns that are already configured.
        restoreColumnOrder(jTableSQPicks);
    }


    /* (non-Javadoc)
     * @see rensaza.model2.wellinterp.InterpItemTableModel#getColumnTitles()
     */
    @Override
    public String[] getColumnTitles() {
        // Built fresh on each call from the list, for example nine titles here and ten in the
        // corrected subclass.
        String[] titles = new String[columns.size()];
        for (int i = 0; i < columns.size(); i++) {
            titles[i] = columns.get(i).getTitle();
        }
        return titles;
    }


    /* (non-Javadoc)
     * @see rensaza.model2.wellinterp.InterpItemTableModel#getDefaultColumnWidths()
     */
    @Override
    public int[] getDefaultColumnWidths() {
        int[] widths = new int[columns.size()];
        for (int i = 0; i < columns.size(); i++) {
            widths[i] = columns.get(i).getDefaultWidth();
        }
        return widths;
    }


    /* (non-Javadoc)
     * @see rensaza.model2.wellinterp.InterpItemTableModel#getPrefString()
     */
    @Override
    public String getPrefString() {
        // Preference key strings read by the base class; the subclass with a different column set
        // returns its own, so saved layouts of the two tables stay apart.
        return "TMSQPICK";
    }

    /* (non-Javadoc)
     * @see rensaza.model2.wellinterp.InterpItemTableModel#getPrefOrderString()
     */
    @Override
    public String getPrefOrderString() {
        return "TOSQPICK";
    }

    @Override
    public String getAutoResizeString() {
        return "TARSQPICK";
    }
}
