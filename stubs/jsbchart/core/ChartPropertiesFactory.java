// Stand-in for the chart engine (jsbchart): makes chart properties for a new chart from the user's last ones.
package jsbchart.core;

import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;
import model3.Lastval;
import model3.SBdb;

public final class ChartPropertiesFactory {

    private ChartPropertiesFactory() {
    }

    /** The user's last stored chart properties, or defaults when there are none. */
    public static ChartProperties newInstance(SBdb sbdb) {
        String s = null;
        if (sbdb != null) {
            try {
                s = Lastval.getString(sbdb, ChartProperties.LASTVAL_KEY);
            } catch (SQLException e) {
                Logger.getLogger(ChartPropertiesFactory.class.getName()).log(Level.WARNING, "Last chart properties not read", e);
            }
        }
        return s == null ? new ChartProperties() : new ChartProperties(s, 0);
    }
}
