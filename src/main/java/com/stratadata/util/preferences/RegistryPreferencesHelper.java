package com.stratadata.util.preferences;

import java.util.prefs.Preferences;

/**
 * The program's node of the user preferences (the registry on Windows), under which the saved
 * connections are kept.
 */
public class RegistryPreferencesHelper {

    /** Name of the preferences node; the setting {@code sbugs.prefs.node} (system property) overrides it. */
    private static final String NODE = "sbugs";

    private RegistryPreferencesHelper() {
    }

    public static Preferences getPreferences() {
        // Preferences.node creates the node when it does not exist yet, and a path with slashes
        // names nested nodes.
        return Preferences.userRoot().node(System.getProperty("sbugs.prefs.node", NODE));
    }
}
