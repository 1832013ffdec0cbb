// Stand-in for the chart engine (jsbchart): writes an object's public fields as "name=value;" text and reads them back.
package jsbchart.util;

import java.awt.Color;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public final class FieldCodec {

    private FieldCodec() {
    }

    /** The object's public, non-static, non-transient fields of simple types as "name=value;" pairs. */
    public static String encode(Object o) {
        StringBuilder sb = new StringBuilder();
        for (Field f : o.getClass().getFields()) {
            if (Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers()) || Modifier.isTransient(f.getModifiers())) {
                continue;
            }
            try {
                Object v = f.get(o);
                String s = toText(v);
                if (s != null) {
                    sb.append(f.getName()).append('=').append(s.replace(";", ",").replace("=", " ").replace("\n", "\\n")).append(';');
                }
            } catch (IllegalAccessException e) {
                // not readable: not stored
            }
        }
        return sb.toString();
    }

    private static String toText(Object v) {
        if (v == null) {
            return null;
        } else if (v instanceof Color c) {
            return "#" + Integer.toHexString(c.getRGB());
        } else if (v instanceof Enum<?> e) {
            return e.name();
        } else if (v instanceof String || v instanceof Number || v instanceof Boolean || v instanceof Character) {
            return v.toString();
        }
        return null;
    }

    /** Sets the fields named in text written by encode; unknown names and bad values are skipped. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void decode(Object o, String text) {
        if (text == null) {
            return;
        }
        for (String kv : text.split(";")) {
            int eq = kv.indexOf('=');
            if (eq < 1) {
                continue;
            }
            String name = kv.substring(0, eq).trim();
            String v = kv.substring(eq + 1).replace("\\n", "\n");
            try {
                Field f = o.getClass().getField(name);
                Class<?> t = f.getType();
                Object value;
                if (t == String.class) {
                    value = v;
                } else if (t == boolean.class || t == Boolean.class) {
                    value = Boolean.valueOf(v);
                } else if (t == int.class || t == Integer.class) {
                    value = Integer.valueOf(v);
                } else if (t == float.class || t == Float.class) {
                    value = Float.valueOf(v);
                } else if (t == double.class || t == Double.class) {
                    value = Double.valueOf(v);
                } else if (t == long.class || t == Long.class) {
                    value = Long.valueOf(v);
                } else if (t == char.class || t == Character.class) {
                    value = v.isEmpty() ? ' ' : v.charAt(0);
                } else if (t == Color.class) {
                    value = new Color((int) Long.parseLong(v.substring(1), 16), true);
                } else if (t.isEnum()) {
                    value = Enum.valueOf((Class<? extends Enum>) t, v);
                } else {
                    continue;
                }
                f.set(o, value);
            } catch (ReflectiveOperationException | IllegalArgumentException | StringIndexOutOfBoundsException e) {
                // unknown or unreadable: the field keeps its value
            }
        }
    }
}
