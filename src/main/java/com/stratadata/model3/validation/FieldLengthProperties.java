package com.stratadata.model3.validation;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The maximum lengths of the text fields of model classes (the widths of their columns). A
 * length can be set in the resource {@code fieldlengths.properties} beside this class, as
 * {@code SimpleClassName.field=N}; otherwise the default the caller gives is used. Every length
 * asked for is remembered, and {@link SbugsValidator} checks objects against them.
 */
public class FieldLengthProperties {

    private static final Logger LOGGER = Logger.getLogger(FieldLengthProperties.class.getName());
    private static final Properties PROPERTIES = new Properties();
    /**
     * Every length asked for is cached here. findFieldLength sees only these lengths and the
     * properties.
     */
    private static final Map<String, Integer> LENGTHS = new HashMap<>();

    static {
        // A missing resource is no error: every length then comes from the callers' defaults.
        try (InputStream in = FieldLengthProperties.class.getResourceAsStream("fieldlengths.properties")) {
            if (in != null) {
                PROPERTIES.load(in);
            }
        } catch (IOException ex) {
            LOGGER.log(Level.WARNING, "Can't read field lengths", ex);
        }
    }

    private FieldLengthProperties() {
    }

    private static String key(Class<?> c, String field) {
        return c.getSimpleName() + "." + field;
    }

    /**
     * @return the maximum length of a text field of a class
     */
    public static synchronized int getFieldLength(Class<?> c, String field, int defaultLength) {
        String key = key(c, field);
        Integer length = LENGTHS.get(key);
        if (length == null) {
            // The first default given for a key is cached. Later calls with another default get
            // the first one.
            length = defaultLength;
            String s = PROPERTIES.getProperty(key);
            if (s != null) {
                try {
                    length = Integer.parseInt(s.trim());
                } catch (NumberFormatException ex) {
                    // A bad number keeps the default and is cached, so the warning is logged once.
                    LOGGER.log(Level.WARNING, "Bad field length for {0}: {1}", new Object[]{key, s});
                }
            }
            LENGTHS.put(key, length);
        }
        return length;
    }

    /**
     * @return the known maximum length of a field, or null when none was given
     */
    static synchronized Integer findFieldLength(Class<?> c, String field) {
        String key = key(c, field);
        Integer length = LENGTHS.get(key);
        // A length found only in the properties is cached with Integer.MAX_VALUE as its default,
        // so an unparsable value sets no limit.
        if (length == null && PROPERTIES.getProperty(key) != null) {
            length = getFieldLength(c, field, Integer.MAX_VALUE);
        }
        return length;
    }
}
