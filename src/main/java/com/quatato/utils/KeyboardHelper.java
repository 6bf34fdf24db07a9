package com.quatato.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardHelper {

    /**
     * Hides the soft keyboard of the focused view of the activity.
     *
     * @return true when a keyboard was hidden
     */
    public static boolean hideKeyboard(Activity activity) {
        View focusedView = activity.getCurrentFocus();
        if (focusedView == null) {
            return false;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        return imm != null && imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
    }
}
