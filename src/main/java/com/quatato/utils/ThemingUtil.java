package com.quatato.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

import com.quatato.R;

/**
 * This class contains methods for helping theme decision.
 *
 */
public class ThemingUtil {

    /**
     * A method that receives as input a context and returns a OneThemedContext from it.
     *
     * @return a OneThemedContext typed context.
     */
    @NonNull
    public static Context getThemedContext(@NonNull Context context) {

        // Each call returns a new wrapper around the given context with OneBaseStyle applied; the
        // original context is left untouched.
        return new ContextThemeWrapper(context, R.style.OneBaseStyle);
    }

    @NonNull
    public static Context getThemedContext(@NonNull Context context, @StyleRes int themeId) {

        return new ContextThemeWrapper(context, themeId);
    }

    /**
     * A method that receives a context and returns a OneThemedLayoutInflater from it.
     *
     * @return a OneThemedLayoutInflater from it.
     */
    @NonNull
    public static LayoutInflater getOneThemedLayoutInflater(@NonNull Context context) {

        // Views inflated by this inflater resolve theme attributes against OneBaseStyle, not
        // against the caller's own theme.
        return LayoutInflater.from(getThemedContext(context));
    }
}
