package model3;

import java.util.ArrayList;
import java.util.List;

/**
 * How a well's intervals of one type are shown as columns: each column (numbered from 1) has a
 * title and shows the hierarchy levels minhier to maxhier.
 */
public class IGDColMap {

    private static final class Column {
        String title;
        int minHier;
        int maxHier;

        Column(String title, int minHier, int maxHier) {
            this.title = title;
            this.minHier = minHier;
            this.maxHier = maxHier;
        }
    }

    private final List<Column> columns = new ArrayList<>();

    /** One column per hierarchy level of an interval type, titled by the level names. */
    IGDColMap(int igdType) {
        String[] names = IGDIntervalZone.getHierNames(igdType);
        for (int i = 0; i < names.length; i++) {
            // Column i+1 shows only level i+1, e.g. names Group, Formation give column 1 at level
            // 1 and column 2 at level 2.
            columns.add(new Column(names[i], i + 1, i + 1));
        }
        // A type with no level names still gets one column, titled with the type name and showing
        // level 1.
        if (columns.isEmpty()) {
            columns.add(new Column(IGDInterval.getIGDName(igdType), 1, 1));
        }
    }

    /** A copy of a column map, to edit. */
    public IGDColMap(IGDColMap other) {
        for (Column c : other.columns) {
            columns.add(new Column(c.title, c.minHier, c.maxHier));
        }
    }

    IGDColMap() {
    }

    void add(String title, int minHier, int maxHier) {
        columns.add(new Column(title, minHier, maxHier));
    }

    public int getSize() {
        return columns.size();
    }

    public String getColTitle(int col) {
        // Columns are numbered from 1. A number outside 1 to getSize() throws
        // IndexOutOfBoundsException.
        return columns.get(col - 1).title;
    }

    public void setTitle(int col, String title) throws util.SBException {
        if (title == null || title.trim().isEmpty()) {
            throw new util.SBException("A column needs a title.");
        }
        columns.get(col - 1).title = title;
    }

    public int getMinhier(int col) {
        return columns.get(col - 1).minHier;
    }

    public int getMaxhier(int col) {
        return columns.get(col - 1).maxHier;
    }

    /**
     * Not checked here. check() rejects a minimum below 1 or a maximum below the minimum.
     */
    public void setHier(int col, int minHier, int maxHier) {
        Column c = columns.get(col - 1);
        c.minHier = minHier;
        c.maxHier = maxHier;
    }

    /** Adds a column at the end showing the deepest level (nLevels). */
    public void addEntry(int nLevels, String title) {
        columns.add(new Column(title, nLevels, nLevels));
    }

    /** Inserts a column before column pos, showing the deepest level (nLevels). */
    public void insertEntry(int nLevels, int pos, String title) throws util.SBException {
        // pos may be one past the last column, which appends.
        if (pos < 1 || pos > columns.size() + 1) {
            throw new util.SBException("No column " + pos + " to insert before.");
        }
        columns.add(pos - 1, new Column(title, nLevels, nLevels));
    }

    public void deleteColumn(int col) throws util.SBException {
        // At least one column is always kept, so deleting never empties a map.
        if (columns.size() <= 1) {
            throw new util.SBException("The last column can't be deleted.");
        }
        columns.remove(col - 1);
    }

    /** True when every column has a title and a level range from low to high. */
    public boolean check() {
        // An empty map, as the no-argument constructor gives, fails the check.
        if (columns.isEmpty()) {
            return false;
        }
        for (Column c : columns) {
            if (c.title == null || c.title.trim().isEmpty() || c.minHier < 1 || c.maxHier < c.minHier) {
                return false;
            }
        }
        return true;
    }
}
