// Stand-in for the chart engine (jsbchart): panel captions as stored (one line, '|' for line breaks) and as shown.
package jsbchart.core;

public final class CaptionTemplate {

    private CaptionTemplate() {
    }

    /** The caption as shown, from its stored form. */
    public static String getDisplayString(String dbString) {
        return dbString == null ? null : dbString.replace('|', '\n');
    }

    /** The caption as stored, from its shown form. */
    public static String getDbString(String displayString) {
        return displayString == null ? null : displayString.replace("\r", "").replace('\n', '|');
    }
}
