package com.quatato.aspects.api;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Utils methods for convert {@link Uri#parse(String) string to {@link Uri}} or
 * {@link Uri#toString() {@link Uri} to string}
 */
public abstract class UriConverter {

    /**
     * Parse uri string to {@link Uri} and returns {@link Uri} object.
     *
     * @param url uri as string
     * @return parsed url {@link Uri} or null if exception occured
     */
    @Nullable
    public static Uri toUri(@NonNull String url) {
        // Any exception from parsing is printed and swallowed. Callers get null and must fall back
        // to the original string.
        Uri result = null;
        try {
            result = Uri.parse(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Return {@link Uri} object as string
     *
     * @param uri source
     * @return string representation of uri
     */
    @NonNull
    public static String toString(@NonNull Uri uri) {
        return uri.toString();
    }

}
