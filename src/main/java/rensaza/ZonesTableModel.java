/*
 * Shows a list of interval zones in a Swing table, one zone per row. Each column is a
 * SimpleTableColumn holding a title, a default width, a value class and a getter that reads one
 * value from a zone. The columns list is the only place the column count, classes, titles, widths
 * and cell values come from, so its order sets the model column indexes. setZones supplies the
 * rows. setupTable registers renderers by value class, and setUnits passes depth-unit changes on
 * to the sample renderer.
 */
package rensaza;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.TableModel;

import rensaza.table.ColourRenderer;
import rensaza.table.ColouredRenderer;
import rensaza.table.IGetValue;
import rensaza.table.SampleRenderer;
import rensaza.table.SimpleTableColumn;

import model3.IGDIntervalZone;
import model3.SBdb;
import model3.Sample;
import model3.Well;

public class ZonesTableModel extends TableModelSB {

    /**
     * Unit code shared with the sample renderer, which is built from it with 'M'. setUnits only
     * acts when a different code arrives.
     */
    private char units = 'M';
    /**
     * Rows of the table. This is null until setZones is called, and getRowCount and getValueAt
     * then treat the table as empty.
     */
    private List<IGDIntervalZone> zones = null;
    /**
     * Keys handed back to TableModelSB through the getters below, so each model variant can keep
     * its own saved settings.
     */
    private final String prefString;
    private final String prefOrderString;
    private final String prefAutoResizeString;

    /**
     * Default preference keys. ZonesTableModelWithCorrected passes different ones so its saved
     * layout stays separate from this table's.
     */
    public ZonesTableModel() {
        this("TMZONES", "TOZONES", "TARZONES");
    }

    public ZonesTableModel(final String prefString, final String prefOrderString, final String prefAutoResizeString) {
        this.prefString = prefString;
        this.prefOrderString = prefOrderString;
        this.prefAutoResizeString = prefAutoResizeString;
    }

    // @formatter:off
    private SimpleTableColumn<IGDIntervalZone> topSampleColumn = new SimpleTableColumn<>("Top Sample", 55, Sample.class,
            new IGetValue<IGDIntervalZone>() {
                @Override
                public Object getValue(IGDIntervalZone zone) {
                    return zone.getTopSample();
                }
            });

    private SimpleTableColumn<IGDIntervalZone> topBoundaryColumn = new SimpleTableColumn<>("Top Boundary", 25, String.class,
            new IGetValue<IGDIntervalZone>() {
                @Override
                public Object getValue(IGDIntervalZone zone) {
                    return zone.getTopBnd();
                }
            });

    private SimpleTableColumn<IGDIntervalZone> baseSampleColumn = new SimpleTableColumn<>("Base Sample", 55, Sample.class,
            new IGetValue<IGDIntervalZone>() {
                @Override
                public Object getValue(IGDIntervalZone zone) {
                    return zone.getBaseSample();
                }
            });

    private SimpleTableColumn<IGDIntervalZone> baseBoundaryColumn = new SimpleTableColumn<>("Base Boundary", 25, String.class,
            new IGetValue<IGDIntervalZone>() {
                @Override
                public Object getValue(IGDIntervalZone zone) {
                    return zone.getBaseBnd();
                }
            });

    private SimpleTableColumn<IGDIntervalZone> levelColumn = new SimpleTableColumn<>("Level", 40, String.class,
            new IGetValue<IGDIntervalZone>() {
                @Override
                public Object getValue(IGDIntervalZone zone) {
                    // The level text comes from both the zone's type and its hierarchy value, not
                    // from the zone object alone.
                    return IGDIntervalZone.getHierName(zone.getIGDType(), zone.getHier());
                }
            });

    private SimpleTableColumn<IGDIntervalZone> zoneColumn = new SimpleTableColumn<>("Unit", 50, String.class,
            new IGetValue<IGDIntervalZone>() {
                @Override
                public Object getValue(IGDIntervalZone zone) {
                    return zone.toString();
                }
            });

    private SimpleTableColumn<IGDIntervalZone> upperColourColumn = new SimpleTableColumn<>("Colour - Upper", 10, Color.class,
            new IGetValue<IGDIntervalZone>() {
                @Override
                public Object getValue(IGDIntervalZone zone) {
                    // A failure while reading the colour is printed and the cell gets null instead
                    // of the exception reaching the table.
                    try {
                        return zone.getUnitColour(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            });

    private SimpleTableColumn<IGDIntervalZone> lowerColourColumn = new SimpleTableColumn<>("Colour - Lower", 10, Color.class,
            new IGetValue<IGDIntervalZone>() {
                @Override
                public Object getValue(IGDIntervalZone zone) {
                    try {
                        return zone.getUnitColour(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            });

    private SimpleTableColumn<IGDIntervalZone> linkedColumn = new SimpleTableColumn<>("Linked?", 30, String.class,
            new IGetValue<IGDIntervalZone>() {
                @Override
                public Object getValue(IGDIntervalZone zone) {
                    return zone.getLinkString();
                }
            });

    private SimpleTableColumn<IGDIntervalZone> schemeColumn = new SimpleTableColumn<>("Scheme", 60, String.class,
            new IGetValue<IGDIntervalZone>() {
                @Override
                public Object getValue(IGDIntervalZone zone) {
                    // On error, the cell shows the exception message as text in place of a scheme
                    // name.
                    try {
                        return zone.getSchemeName();
                    } catch (Exception e) {
                        return e.getMessage();
                    }
                }
            });

    private SimpleTableColumn<IGDIntervalZone> modifiedByColumn = new SimpleTableColumn<>("Mod. By", 30, String.class,
            new IGetValue<IGDIntervalZone>() {
                @Override
                public Object getValue(IGDIntervalZone zone) {
                    return zone.getModifierAbr();
                }
            });

    private SimpleTableColumn<IGDIntervalZone> modifiedOnColumn = new SimpleTableColumn<>("Modified", 30, Date.class,
            new IGetValue<IGDIntervalZone>() {
                @Override
                public Object getValue(IGDIntervalZone zone) {
                    return zone.getModified();
                }
            });

    /**
     * List order is the model column order; getValueAt, getColumnClass, titles and widths all
     * index into it. It is a mutable ArrayList so a subclass can insert columns after
     * construction.
     */
    List<SimpleTableColumn<IGDIntervalZone>> columns = new ArrayList<>(
            Arrays.asList(topSampleColumn, topBoundaryColumn, baseSampleColumn, baseBoundaryColumn, levelColumn, zoneColumn, upperColourColumn,
                    lowerColourColumn, linkedColumn, schemeColumn, modifiedByColumn, modifiedOnColumn));

    // @formatter:on

    private SampleRenderer sampleRenderer = new SampleRenderer(units);

    @Override
    public int getColumnCount() {
        // The count follows the list: 12 here, and 14 once the corrected subclass has added its
        // two columns.
        return columns.size();
    }

    /**
     * The well argument is not used here; ZonesTableModelWithCorrected overrides this method to
     * keep it. The list is stored as given, not copied.
     */
    public void setZones(List<IGDIntervalZone> zones, Well well) {
        this.zones = zones;
    }

    public List<IGDIntervalZone> getZones() {
        return zones;
    }

    /*
     * Abstract table model methods.
     */

    @Override
    public Object getValueAt(int row, int col) {
        if (zones == null)
            return null;
        // Rows past the end give null. With an empty list, size - 1 is -1, so even row 0 returns
        // null.
        if (row <= zones.size() - 1) {
            IGDIntervalZone zone = zones.get(row);
            // col is a model index into columns, and the column object turns the zone into this
            // cell's value.
            SimpleTableColumn<IGDIntervalZone> columnValue = columns.get(col);
            return columnValue.getValueFromRow(zone);
        }

        return null;
    }

    @Override
    public Class getColumnClass(int col) {
        // The returned class lets JTable pick the default renderers registered in setupTable for
        // Sample, Color and SampleDepth cells.
        SimpleTableColumn<IGDIntervalZone> columnValue = columns.get(col);
        return columnValue.getValueClass();
    }

    @Override
    public int getRowCount() {
        if (zones == null) {
            return 0;
        } else {
            return zones.size();
        }
    }

    /*
     * Override the default setup Table method.
     */

    @Override
    public void setupTable(JTable jTable, SBdb sbdb) {
        // TableModelSB's init runs first, then the renderers are set, and the saved column order
        // is restored last.
        init(jTable, sbdb);
        jTable.setDefaultRenderer(Sample.class, sampleRenderer);
        // The level column is found by its position in columns, not by a fixed number, because the
        // subclass shifts it from index 4 to 6. This lookup happens before restoreColumnOrder is
        // called.
        jTable.getColumnModel().getColumn(columns.indexOf(levelColumn)).setCellRenderer(new ColouredRenderer(true, ColouredRenderer.GREY));
        jTable.setDefaultRenderer(Color.class, new ColourRenderer(true));
        jTable.setRowHeight(20);
        restoreColumnOrder(jTable);
    }

    /*
     * Required to implement the TableModelSB methods.
     */

    @Override
    public String[] getColumnTitles() {
        // Titles are built in list order so they match the indexes used by getValueAt.
        String[] titles = new String[columns.size()];
        for (int i = 0; i < columns.size(); i++) {
            titles[i] = columns.get(i).getTitle();
        }
        return titles;
    }

    @Override
    public int[] getDefaultColumnWidths() {
        // Widths come from each column's default in the same order as the titles.
        int[] widths = new int[columns.size()];
        for (int i = 0; i < columns.size(); i++) {
            widths[i] = columns.get(i).getDefaultWidth();
        }
        return widths;
    }

    @Override
    public String getPrefString() {
        return prefString;
    }

    @Override
    void setUnits(char units) {
        // The renderer is updated only when the code actually changes. A repeated call with the
        // current code does nothing.
        if (units != this.units) {
            this.units = units;
            sampleRenderer.setUnits(units);
        }
    }

    @Override
    public String getPrefOrderString() {
        return prefOrderString;
    }

    @Override
    public String getAutoResizeString() {
        return prefAutoResizeString;
    }

    /**
     * Returns this model itself, typed as a plain Swing TableModel.
     */
    public TableModel getTableModel() {
        return this;
    }

}
