package com.stratadata.model3.validation;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Checks a model object before it is stored: its text fields against their maximum lengths
 * ({@link FieldLengthProperties}) and, unless ignored, that its id field is set.
 */
public class SbugsValidator {

    public enum ValidationStrategy {
        /** check everything */
        ALL,
        /** skip the id check (for objects not stored yet) */
        IGNORE_ID
    }

    private final List<String> messages = new ArrayList<>();

    private SbugsValidator() {
    }

    /**
     * @return a validator holding the problems found, if any
     */
    public static SbugsValidator validate(Object o, ValidationStrategy strategy) {
        SbugsValidator v = new SbugsValidator();
        // The walk goes up the class hierarchy, so inherited private fields are checked too. It
        // stops before Object.
        for (Class<?> c = o.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers())) {
                    continue;
                }
                // Fields that can't be read, for example where setAccessible is refused, are
                // skipped and not reported.
                try {
                    if (f.getType() == String.class) {
                        // The declaring class's simple name is tried first, then the object's own
                        // class, so a subclass key can limit an inherited field.
                        Integer max = FieldLengthProperties.findFieldLength(c, f.getName());
                        if (max == null && c != o.getClass()) {
                            max = FieldLengthProperties.findFieldLength(o.getClass(), f.getName());
                        }
                        if (max != null) {
                            f.setAccessible(true);
                            String s = (String) f.get(o);
                            // A null text passes.
                            if (s != null && s.length() > max) {
                                v.messages.add(f.getName() + " is longer than " + max + " characters");
                            }
                        }
                    } else if (strategy != ValidationStrategy.IGNORE_ID && (f.getType() == int.class || f.getType() == Integer.class)
                            && f.getName().equalsIgnoreCase("id")) {
                        f.setAccessible(true);
                        Object id = f.get(o);
                        if (id == null || ((Integer) id) <= 0) {
                            v.messages.add("id is not set");
                        }
                    }
                } catch (IllegalAccessException | RuntimeException ex) {
                    // fields that can't be read are not checked
                }
            }
        }
        return v;
    }

    public List<String> getMessages() {
        // The view is read-only, so callers can't add or clear messages.
        return Collections.unmodifiableList(messages);
    }

    public boolean isValid() {
        return messages.isEmpty();
    }
}
