package util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Rows of a match table: two sorted lists, the workspace items and the database items, merged
 * into pairs. A workspace item is paired with the database item it is linked to
 * ({@link SbugsLink#getLink()}, or a public getLink() of the item's class); items that are not links pair with a database item of the same
 * sort key ({@link SortEntry}) or that compares equal ({@link Comparable}). Items without a
 * partner get a row of their own with the other side null. Rows keep the order of both lists.
 *
 * @param <T> the type of the items
 */
public class MatchData<T> {

    /** One row: a workspace item and its database counterpart; either may be null. */
    public static class MatchPair<T> {

        private final T ws;
        private final T db;

        public MatchPair(T ws, T db) {
            this.ws = ws;
            this.db = db;
        }

        public T getWs() {
            return ws;
        }

        public T getDb() {
            return db;
        }
    }

    private final List<MatchPair<T>> pairs = new ArrayList<>();

    /**
     * Rebuilds the rows from both lists; either list may be null.
     */
    public void init(List<? extends T> wsList, List<? extends T> dbList) throws SBException {
        // E.g. ws [B, D] and db [A, B, C] give rows (-, A), (B, B), (-, C), (D, -).
        pairs.clear();
        List<? extends T> ws = wsList == null ? Collections.<T>emptyList() : wsList;
        List<? extends T> db = dbList == null ? Collections.<T>emptyList() : dbList;

        // index of each database item
        Map<Object, Integer> dbIndex = new IdentityHashMap<>();
        for (int j = 0; j < db.size(); j++) {
            dbIndex.putIfAbsent(db.get(j), j);
        }
        // Marks database items already given a row.
        boolean[] used = new boolean[db.size()];
        int next = 0; // first database item not yet placed
        // Invariant: every database item before next already has a row.
        for (T w : ws) {
            int k = partnerIndex(w, db, dbIndex, used, next);
            if (k >= 0) {
                // database-only items sorted before the partner come first
                next = flushDbOnly(db, used, next, k);
                used[k] = true;
                pairs.add(new MatchPair<>(w, db.get(k)));
                // After the flush next equals k when k was at or beyond it; stepping over k keeps
                // the invariant.
                if (k == next) {
                    next++;
                }
            } else {
                // database-only items that sort before this workspace item come first
                while (next < db.size() && (used[next] || sortsBefore(db.get(next), w))) {
                    if (!used[next]) {
                        used[next] = true;
                        pairs.add(new MatchPair<>(null, db.get(next)));
                    }
                    next++;
                }
                pairs.add(new MatchPair<>(w, null));
            }
        }
        flushDbOnly(db, used, next, db.size());
    }

    private int flushDbOnly(List<? extends T> db, boolean[] used, int from, int to) {
        for (int j = from; j < to; j++) {
            if (!used[j]) {
                used[j] = true;
                pairs.add(new MatchPair<>(null, db.get(j)));
            }
        }
        return Math.max(from, to);
    }

    private int partnerIndex(T w, List<? extends T> db, Map<Object, Integer> dbIndex, boolean[] used, int from) {
        if (w == null) {
            return -1;
        }
        Object link = linkOf(w);
        if (link != NOT_A_LINK) {
            // An item with a getLink but a null link never pairs, even when a database item has
            // its key.
            if (link == null) {
                return -1;
            }
            Integer k = dbIndex.get(link);
            if (k == null) {
                for (int j = 0; j < db.size(); j++) {
                    if (!used[j] && Objects.equals(db.get(j), link)) {
                        return j;
                    }
                }
                return -1;
            }
            // A database item already paired to an earlier workspace item is not reused; this item
            // gets its own row.
            return used[k] ? -1 : k;
        }
        // Key matches are searched only from next on, so database items already passed are never
        // paired by key.
        for (int j = from; j < db.size(); j++) {
            if (!used[j] && sameKey(w, db.get(j))) {
                return j;
            }
        }
        return -1;
    }

    /** marks an item without a link accessor */
    private static final Object NOT_A_LINK = new Object();

    /** @return the item's link (may be null), or NOT_A_LINK when the item has no getLink() */
    private static Object linkOf(Object item) {
        if (item instanceof SbugsLink) {
            return ((SbugsLink) item).getLink();
        }
        try {
            // Only public methods are found; IllegalAccessException, e.g. for a non-public class,
            // also counts as no link.
            java.lang.reflect.Method m = item.getClass().getMethod("getLink");
            return m.invoke(item);
        } catch (NoSuchMethodException | IllegalAccessException ex) {
            return NOT_A_LINK;
        } catch (java.lang.reflect.InvocationTargetException ex) {
            throw new IllegalStateException(ex.getCause());
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static boolean sameKey(Object a, Object b) {
        if (a == null || b == null) {
            return false;
        }
        if (a instanceof SortEntry && b instanceof SortEntry) {
            return Objects.equals(((SortEntry) a).getSortEntry(), ((SortEntry) b).getSortEntry());
        }
        if (a instanceof Comparable && a.getClass().isInstance(b)) {
            return ((Comparable) a).compareTo(b) == 0;
        }
        return a.equals(b);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static boolean sortsBefore(Object dbItem, Object wsItem) {
        if (dbItem == null || wsItem == null) {
            return false;
        }
        if (dbItem instanceof SortEntry && wsItem instanceof SortEntry) {
            String a = ((SortEntry) dbItem).getSortEntry();
            String b = ((SortEntry) wsItem).getSortEntry();
            // A null sort entry never sorts before, so that database item waits for a later
            // workspace item or the end.
            return a != null && b != null && a.compareTo(b) < 0;
        }
        if (dbItem instanceof Comparable && dbItem.getClass().isInstance(wsItem)) {
            return ((Comparable) dbItem).compareTo(wsItem) < 0;
        }
        return false;
    }

    /** @return the row at the index */
    public MatchPair<T> get(int index) {
        return pairs.get(index);
    }

    /** @return the number of rows */
    public int size() {
        return pairs.size();
    }
}
