package util;

import java.sql.SQLException;

/**
 * An item that is matched against its counterpart by a sort key: a workspace item and its
 * database counterpart give the same key, and are then checked for functional equivalence.
 */
public interface SortEntry {

    /** @return the key that items are sorted and matched by */
    String getSortEntry();

    /** @return true when this item and the other one mean the same thing */
    boolean isFuncEquivalent(SortEntry e) throws SBException, SQLException;
}
