package model3.wellinterp;

import java.util.Collections;
import java.util.List;

/**
 * A read-only view of a list of a well's interpretation items; it follows the list as it
 * changes.
 */
public class InterpListViewer<T> {

    private final List<T> list;

    public InterpListViewer(List<T> list) {
        // The list is held, not copied, so this view follows later changes to it.
        this.list = list;
    }

    public int size() {
        return list.size();
    }

    public T get(int index) {
        return list.get(index);
    }

    public List<T> getList() {
        // An unmodifiable wrapper: callers cannot change the list through it, but they still see
        // its changes.
        return Collections.unmodifiableList(list);
    }
}
