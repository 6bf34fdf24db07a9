package com.quatato.captures;

import java.util.Locale;

/**
 * Formats a captured time as HH:mm.
 */
public class TimeDataFormatter {

    public static String formatTime(int hour, int minute) {
        return String.format(Locale.US, "%02d:%02d", hour, minute);
    }
}
