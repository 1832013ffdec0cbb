package util;

/**
 * A workspace item that can be linked to its counterpart in the database.
 */
public interface SbugsLink {

    /** @return the linked database item, or null when the item is not linked */
    Object getLink();
}
