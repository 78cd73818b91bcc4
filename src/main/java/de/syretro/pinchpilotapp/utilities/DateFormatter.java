package de.syretro.pinchpilotapp.utilities;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * Wrapper class that helps to unify date format strings
 * Formats timestamps into date strings, clock time strings, file timestamps and locale formats
 */
@SuppressWarnings("unused")
public class DateFormatter {
    /**
     * Tag for logging with logcat
     */
    private final String TAG = "DateFormatter";

    /**
     * Fixed patterns, using the default locale and time zone at class load.
     */
    private static final SimpleDateFormat DEFAULT_DATE_FORMAT =
            new SimpleDateFormat("dd.MM.yyyy");
    private static final SimpleDateFormat DEFAULT_TIME_FORMAT =
            new SimpleDateFormat("HH:mm:ss");
    /**
     * Eight date digits, an underscore and six time digits, so file names sort chronologically as
     * text.
     */
    private static final SimpleDateFormat FILE_TIMESTAMP_FORMAT =
            new SimpleDateFormat("yyyyMMdd_HHmmss");
    /**
     * Captured once at class load; a later change of the device locale is not picked up.
     */
    private static final java.text.DateFormat LOCALE_DATE_FORMAT =
            java.text.DateFormat.getDateInstance();
    private static final java.text.DateFormat LOCALE_TIME_FORMAT =
            java.text.DateFormat.getTimeInstance();

    /**
     * raw is epoch milliseconds; DateFormat.format(Object) accepts it as a Long.
     */
    public static String formatToDate(long raw) {
        return DEFAULT_DATE_FORMAT.format(raw);
    }

    public static String formatToTime(long raw) {
        return DEFAULT_TIME_FORMAT.format(raw);
    }

    public static String formatToFileTimestamp(long raw) {
        return FILE_TIMESTAMP_FORMAT.format(raw);
    }

    //formats a given millis timestamp to the current locale date
    public static String formatToLocaleDate(long raw) {
        return LOCALE_DATE_FORMAT.format(raw);
    }

    //formats a given millis timestamp to the current locale time
    public static String formatToLocaleTime(long raw) {
        return LOCALE_TIME_FORMAT.format(raw);
    }
}
