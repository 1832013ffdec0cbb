// Stand-in for the chart engine (jsbchart): the property rows of a taxon panel (what is plotted and how), kept as given.
package jsbchart.panel;

import java.awt.Color;

public class PanelTaxonProperties extends PanelProperties {

    public enum Abundance {
        COUNT, PERCENT, PRESENCE;
    }

    public enum Calc {
        RELATIVE_TOTAL, RELATIVE_GROUP, RELATIVE_GROUP_SET, ABSOLUTE;
    }

    public enum Group {
        TOTAL, GROUP, CATEGORY;
    }

    public enum Justify {
        LEFT, CENTRE, RIGHT;
    }

    public enum OccFilter {
        INSITU, REWORKED, CAVED;
    }

    public enum Plot {
        RANGE, HISTOGRAM, CURVE, SYMBOL;
    }

    public enum Sort {
        FIRST_DOWN, LAST_UP, ALPHA, ABUNDANCE;
    }

    public enum SubGroup {
        NONE, GENUS, CATEGORY;
    }

    public enum Track {
        SINGLE, PER_TAXON;
    }

    /** Rows that only apply to an inner panel that is not overplotted (plot style and order). */
    private static final int[] OVERPLOT_ROWS = {6, 7};
    /** Rows whose value decides whether other rows are shown. */
    private static final int[] SHOW_ROW_DEPENDENCIES = {3, 12};

    public PanelTaxonProperties(PanelType panelType) {
        super(panelType,
                new String[] {"Title", "Width", "Abundance", "Plot", "Calculation", "Track", "Justify", "Sort",
                    "Sub-group", "Occurrence filter", "Show reworked", "Show caved", "Group by", "Colour"},
                new Class<?>[] {String.class, ColumnWidth.class, Abundance.class, Plot.class, Calc.class, Track.class,
                    Justify.class, Sort.class, SubGroup.class, OccFilter.class, Boolean.class, Boolean.class, Group.class, Color.class},
                new Object[] {panelType == null ? null : panelType.toString(), new ColumnWidth(DEFAULT_WIDTH), Abundance.COUNT,
                    Plot.RANGE, Calc.RELATIVE_TOTAL, Track.SINGLE, Justify.LEFT, Sort.FIRST_DOWN, SubGroup.NONE, null,
                    Boolean.TRUE, Boolean.FALSE, Group.TOTAL, null});
    }

    public static boolean isOverplotRow(int row) {
        for (int r : OVERPLOT_ROWS) {
            if (r == row) {
                return true;
            }
        }
        return false;
    }

    public boolean hasShowRowDependencies(int row) {
        for (int r : SHOW_ROW_DEPENDENCIES) {
            if (r == row) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean showRow(int row) {
        // the sub-group is only offered when taxa are grouped
        return row != 8 || getProperty(12) != Group.TOTAL;
    }
}
