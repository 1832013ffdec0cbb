package util.status;

import java.awt.Color;

/**
 * The state of one data type of a workspace well against the database, shown in the organiser
 * table: its merge status and a short description of the workspace and database data (e.g. a
 * count of records).
 */
public class DTMonitor implements SbugsStatus {

    /**
     * May be null; BaseStatusRenderer then falls back to the table's foreground.
     */
    private final Color status;
    private final String statusString;
    private final String dbStatusString;

    /**
     * @param status merge status (SbugsStatus colour)
     * @param statusString description of the workspace data
     * @param dbStatusString description of the database data
     */
    public DTMonitor(Color status, String statusString, String dbStatusString) {
        this.status = status;
        // Nulls become empty strings, so neither the table text nor the tooltip shows "null".
        this.statusString = statusString == null ? "" : statusString;
        this.dbStatusString = dbStatusString == null ? "" : dbStatusString;
    }

    @Override
    public Color getStatus() {
        return status;
    }

    /** @return the description of the workspace data */
    public String getStatusString() {
        return statusString;
    }

    /** @return the description of the database data */
    public String dbStatusString() {
        return dbStatusString;
    }

    @Override
    public String statusString() {
        return statusString;
    }

    @Override
    public String toString() {
        // The table text is the workspace description; the database description appears only in
        // DTMonitorRenderer's tooltip.
        return statusString;
    }
}
