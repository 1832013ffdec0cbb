// Stand-in for GeoTools (not served): writes that take effect together on commit.
package org.geotools.api.data;

import java.io.IOException;

public interface Transaction {

    /** A write that is held until the transaction commits. */
    interface Action {

        void run() throws IOException;
    }

    /**
     * GeoTools' Transaction has no add method; this stub queues writes here.
     */
    void add(Action action);

    void commit() throws IOException;

    void rollback() throws IOException;

    void close();
}
