package util.status;

import java.awt.Color;

/**
 * An item of a workspace (imported data) that carries its merge status against the database. The
 * status is one of the colour constants below, with which the item is drawn; compare statuses by
 * identity.
 */
public interface SbugsStatus {

    /** Stored in the database as it is in the workspace. */
    Color STORED = new Color(0, 128, 0);
    /** Not in the database. */
    Color NOTSTORED = new Color(0, 0, 0);
    /** Partly stored: in the database, with some of its data not yet stored. */
    Color PARTSTORED = new Color(0, 0, 205);
    /** In the database with values that conflict with the workspace. */
    Color CONFLICT = new Color(220, 0, 0);

    /** @return the status, one of STORED, NOTSTORED, PARTSTORED, CONFLICT */
    Color getStatus();

    /** @return the text shown for the item in status lists; by default its toString() */
    default String statusString() {
        // Renderers show this text, so an implementer can override it to differ from toString.
        return toString();
    }

    /** @return a name for a status colour, e.g. for tooltips */
    static String describe(Color status) {
        // Identity comparison: a new Color with a constant's RGB values is described as "".
        if (status == STORED) {
            return "Stored";
        } else if (status == NOTSTORED) {
            return "Not stored";
        } else if (status == PARTSTORED) {
            return "Part stored";
        } else if (status == CONFLICT) {
            return "Conflict";
        }
        // Also returned for null.
        return "";
    }
}
