// Stand-in for GeoTools (not served): holds writes until commit; rollback drops them.
package org.geotools.data;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import org.geotools.api.data.Transaction;

/**
 * Holds writes as actions that run on commit, where GeoTools' DefaultTransaction keeps State
 * objects per feature store.
 */
public class DefaultTransaction implements Transaction {

    private final String handle;
    private final List<Action> pending = new ArrayList<>();

    public DefaultTransaction(String handle) {
        this.handle = handle;
    }

    @Override
    public void add(Action action) {
        pending.add(action);
    }

    @Override
    public void commit() throws IOException {
        for (Action action : pending) {
            action.run();
        }
        pending.clear();
    }

    @Override
    public void rollback() {
        pending.clear();
    }

    @Override
    public void close() {
        pending.clear();
    }

    @Override
    public String toString() {
        return handle;
    }
}
