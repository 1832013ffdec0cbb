/*
 * Left-aligned renderer that formats java.util.Date and LocalDate values with one day-month-year
 * pattern, and shows every other value, including null, as blank text.
 */
package rensaza.table;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Date;

import javax.swing.table.DefaultTableCellRenderer;

public class DateRenderer
        extends DefaultTableCellRenderer {

    /*
    Fields
     */

    private static final String DATE_PATTERN = "dd-MMM-yyyy";
    /**
     * MMM yields a month abbreviation in the default locale.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(DATE_PATTERN);

    /*
    Initializer
     */

    {
        // An instance initializer, so the alignment is set whichever constructor runs.
        init();
    }

    private void init() {
        setHorizontalAlignment(LEFT);
    }

    @Override
    public void setValue(Object obj) {
        setText(getText(obj));
    }

    private String getText(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof Date date) {
            return DATE_FORMAT.format(date);
        }
        if (value instanceof LocalDate localDate) {
            return localDate.format(DateTimeFormatter.ofPattern(DATE_PATTERN));
        }
        return "";
    }
}
