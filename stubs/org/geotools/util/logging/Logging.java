// Stand-in for GeoTools (not served): its loggers are java.util.logging loggers.
package org.geotools.util.logging;

import java.util.logging.Logger;

public final class Logging {

    private Logging() {
    }

    public static Logger getLogger(String name) {
        return Logger.getLogger(name);
    }

    public static Logger getLogger(Class<?> type) {
        return Logger.getLogger(type.getName());
    }
}
