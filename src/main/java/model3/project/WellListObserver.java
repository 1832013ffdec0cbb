package model3.project;

import java.util.List;
import model3.Well;

/**
 * Told when a well list or its wells change.
 */
public interface WellListObserver {

    /**
     * wellListChanged follows a rename or a new description; the other methods follow changes to
     * the wells in the list.
     */
    void wellListChanged(WellList notifier);

    void wellRemoved(Well notifier);

    void wellsAdded(List<Well> notifier);

    void wellAdded(Well notifier);
}
