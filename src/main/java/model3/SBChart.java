package model3;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import util.SBException;

/**
 * A chart of the older chart format (tables SBCHARTS and SBCHPANL): kept so that the taxon
 * groups, sets, composite standards and wells it refers to can be found.
 */
public class SBChart {

    /** A panel of a chart and what it refers to (0 for nothing). */
    public static class Panel {
        /**
         * Every reference is 0 when the panel has none.
         */
        public int panelNo;
        public int wellID;
        public int groupID;
        public int filterGroup;
        public int highlightGroup;
        public int setID;
        public int cmpStdID;
    }

    private final SBdb db;
    private final int chartID;
    private final String name;
    private List<Panel> panels;

    private SBChart(SBdb db, int chartID, String name) {
        this.db = db;
        this.chartID = chartID;
        this.name = name;
    }

    /**
     * Adds to list the charts whose names match the SQL LIKE pattern.
     */
    public static void load(SBdb db, List list, String namePattern) throws SQLException {
        // The pattern goes in as given, so % and _ act as wildcards; charts are appended to list,
        // which is not cleared.
        try (PreparedStatement ps = db.getDatabase().prepareStatement("SELECT chart_id, name FROM " + db.DBTableName("SBCHARTS")
                + " WHERE name LIKE ? ORDER BY name")) {
            ps.setString(1, namePattern);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    list.add(new SBChart(db, rs.getInt(1), rs.getString(2)));
                }
            }
        }
    }

    /** Reads the chart's panels, if not read yet. */
    public void loadData() throws SQLException, SBException {
        // Panels are read once; later changes to SBCHPANL are not seen.
        if (panels != null) {
            return;
        }
        List<Panel> list = new ArrayList<>();
        try (PreparedStatement ps = db.getDatabase().prepareStatement("SELECT panel_no, well_id, grp_id, filter_grp, hilite_grp, grpset_id, std_id FROM "
                + db.DBTableName("SBCHPANL") + " WHERE chart_id=? ORDER BY panel_no")) {
            ps.setInt(1, chartID);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    Panel p = new Panel();
                    p.panelNo = rs.getInt(1);
                    p.wellID = rs.getInt(2);
                    p.groupID = rs.getInt(3);
                    p.filterGroup = rs.getInt(4);
                    p.highlightGroup = rs.getInt(5);
                    p.setID = rs.getInt(6);
                    p.cmpStdID = rs.getInt(7);
                    list.add(p);
                }
            }
        }
        // Set only after every row is read, so a failed read leaves panels null and the next call
        // tries again.
        panels = list;
    }

    public int getChartID() {
        return chartID;
    }

    public String getName() {
        return name;
    }

    /** @return the panels (read by {@link #loadData()}; empty before) */
    public List<Panel> getPanels() {
        // Before loading, a new empty list on each call; after, the cached list itself.
        return panels == null ? new ArrayList<>() : panels;
    }

    /** @return whether a panel shows, filters or highlights the taxon group */
    public boolean hasGroup(int groupID) {
        for (Panel p : getPanels()) {
            // Before loadData() this is always false. Because 0 means no group, hasGroup(0)
            // matches any panel lacking one.
            if (p.groupID == groupID || p.filterGroup == groupID || p.highlightGroup == groupID) {
                return true;
            }
        }
        return false;
    }

    /** @return whether a panel shows the group set */
    public boolean hasSet(int setID) {
        for (Panel p : getPanels()) {
            if (p.setID == setID) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return name;
    }
}
