package com.quatato.captures;

import java.util.Locale;

/**
 * Formats a captured date as yyyy-MM-dd.
 */
public class DateDataFormatter {

    /**
     * @param month zero-based, as DatePicker gives it
     */
    public static String formatDate(int year, int month, int day) {
        return String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day);
    }
}
