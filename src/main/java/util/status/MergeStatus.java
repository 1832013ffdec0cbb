package util.status;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Works out the merge status of a workspace record field by field: it starts from a given status
 * and turns to CONFLICT when a compared workspace value differs from the database value. Fields
 * that differ are listed.
 */
public class MergeStatus {

    /**
     * Once CONFLICT it stays so; a later matching field never restores the initial status.
     */
    private Color status;
    private final List<String> conflicts = new ArrayList<>();

    public MergeStatus(Color initialStatus) {
        this.status = initialStatus;
    }

    public Color getStatus() {
        return status;
    }

    /** @return the names of the fields found to differ */
    public List<String> getConflicts() {
        // The live list in comparison order; a field compared twice may appear twice.
        return conflicts;
    }

    private void conflict(String field) {
        status = SbugsStatus.CONFLICT;
        conflicts.add(field);
    }

    /**
     * Compares two strings after trimming, null counting as empty.
     *
     * @param ignoreCase whether case differences are ignored
     */
    public void compareStringField(String field, String ws, String db, boolean ignoreCase) {
        String a = ws == null ? "" : ws.trim();
        String b = db == null ? "" : db.trim();
        if (ignoreCase ? !a.equalsIgnoreCase(b) : !a.equals(b)) {
            conflict(field);
        }
    }

    public void compareDoubleField(String field, double ws, double db) {
        // Double.compare counts NaN equal to NaN and 0.0 different from -0.0, unlike ==.
        if (Double.compare(ws, db) != 0) {
            conflict(field);
        }
    }

    /** Compares two values that may be null: null matches only null. */
    public void compareNullableDoubleField(String field, Double ws, Double db) {
        // Double.equals applies the same NaN and zero-sign rules as compareDoubleField.
        if (!Objects.equals(ws, db)) {
            conflict(field);
        }
    }
}
