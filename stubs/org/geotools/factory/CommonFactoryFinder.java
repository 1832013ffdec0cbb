// Stand-in for GeoTools (not served): the factory finder; there are no factories to find here.
package org.geotools.factory;

public final class CommonFactoryFinder {

    private CommonFactoryFinder() {
    }

    /** Initialises nothing: this stand-in has no filter factory. */
    public static Object getFilterFactory() {
        // Null here; GeoTools returns a FilterFactory.
        return null;
    }
}
