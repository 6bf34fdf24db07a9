/*
 * Null-safe checks for empty strings; the trim variant also counts whitespace-only text as empty.
 */
package com.quatato.utils;

public class TextUtil {

    /**
     * Null counts as empty.
     */
    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isEmptyWithTrim(String text) {
        return text == null || text.trim().isEmpty();
    }
}
