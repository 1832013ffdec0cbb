/*
 * Checks that MatchData pairs workspace items with database items and that MergeStatus flags
 * differing fields. Item gives MatchData the two things it uses: getLink points a workspace item
 * at its database counterpart, and compareTo orders items by depth. The pairing test traces three
 * workspace and three database items into four rows sorted by depth.
 */
package util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;
import org.junit.jupiter.api.Test;
import util.status.MergeStatus;
import util.status.SbugsStatus;

class MatchDataTest {

    /** A workspace or database item; workspace items link to their database counterpart. */
    static class Item implements SbugsLink, Comparable<Item> {
        /**
         * The only sort key; equal depths on both sides don't pair items, only links do.
         */
        final int depth;
        /**
         * Null for database items and for workspace items with no counterpart.
         */
        Item link;

        Item(int depth) {
            this.depth = depth;
        }

        @Override
        public Object getLink() {
            return link;
        }

        @Override
        public int compareTo(Item o) {
            return Integer.compare(depth, o.depth);
        }
    }

    @Test
    void pairsLinkedItemsAndKeepsBothSortedOrders() throws SBException {
        // ws10 and ws30 link to db10 and db30, ws25 links nowhere and db20 has no workspace item,
        // so the rows are 10 (pair), 20 (database only), 25 (workspace only) and 30 (pair).
        Item db10 = new Item(10), db20 = new Item(20), db30 = new Item(30);
        Item ws10 = new Item(10), ws25 = new Item(25), ws30 = new Item(30);
        ws10.link = db10;
        ws30.link = db30;
        MatchData<Item> data = new MatchData<>();
        data.init(List.of(ws10, ws25, ws30), List.of(db10, db20, db30));

        assertEquals(4, data.size());
        assertSame(ws10, data.get(0).getWs());
        assertSame(db10, data.get(0).getDb());
        assertNull(data.get(1).getWs());
        assertSame(db20, data.get(1).getDb());
        assertSame(ws25, data.get(2).getWs());
        assertNull(data.get(2).getDb());
        assertSame(db30, data.get(3).getDb());

        // A null database list is taken, leaving each workspace item unpaired, and the earlier
        // rows are replaced, not added to.
        data.init(List.of(ws10), null);
        assertEquals(1, data.size());
        assertNull(data.get(0).getDb());
    }

    @Test
    void mergeStatusTurnsToConflictOnDifferingField() {
        MergeStatus same = new MergeStatus(SbugsStatus.STORED);
        // With the last argument true, " Well A" and "well a" count as equal, so the status stays
        // STORED; two nulls also match.
        same.compareStringField("Name", " Well A", "well a", true);
        same.compareNullableDoubleField("KB", null, null);
        assertSame(SbugsStatus.STORED, same.getStatus());

        MergeStatus diff = new MergeStatus(SbugsStatus.STORED);
        // A value against null is a difference: the status turns to CONFLICT and the field name is
        // recorded.
        diff.compareNullableDoubleField("KB", 12.0, null);
        assertSame(SbugsStatus.CONFLICT, diff.getStatus());
        assertEquals(List.of("KB"), diff.getConflicts());
    }
}
