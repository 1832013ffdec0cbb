package com.stratadata.util;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.Locale;

/**
 * Date formats shown in the program, and conversions.
 */
public class DateUtils {

    /** Dates as shown, e.g. 01-Sep-2024. */
    public static final DateTimeFormatter DISPLAY_FORMAT = DateTimeFormatter.ofPattern("dd-MMM-yyyy", Locale.ENGLISH);
    /** Dates as typed in the UK style, e.g. 01/09/2024. */
    public static final DateTimeFormatter DISPLAY_FORMAT_UK = DateTimeFormatter.ofPattern("dd/MM/yyyy", Locale.ENGLISH);
    /** Time of day, e.g. 14:05. */
    public static final DateTimeFormatter DISPLAY_FORMAT_TIME_ONLY = DateTimeFormatter.ofPattern("HH:mm", Locale.ENGLISH);

    private DateUtils() {
    }

    /** @return the date in the system time zone; null for null */
    public static LocalDate asLocalDate(Date date) {
        if (date == null) {
            return null;
        }
        // java.sql.Date is converted directly, because its toInstant throws
        // UnsupportedOperationException.
        if (date instanceof java.sql.Date) {
            return ((java.sql.Date) date).toLocalDate();
        }
        // Uses the system zone, so the same instant can give a different day on machines set to
        // other zones.
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }
}
