/*
 * Extends the AppCompat edit text so one registered listener hears when the soft keyboard likely
 * opens or closes. Gaining focus reports true, and a released back key, caught before the input
 * method handles it, reports false; with no listener set, neither event reports anything.
 */
package com.quatato.utils;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;

/**
 * Search field that reports the soft keyboard: shown when the field takes focus, hidden when the
 * back key closes it.
 */
public class SearchEditText extends AppCompatEditText {

    public interface KeyboardListener {
        void onStateChanged(SearchEditText keyboardEditText, boolean isShowing);
    }

    private KeyboardListener keyboardListener;

    public SearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnKeyboardListener(KeyboardListener keyboardListener) {
        this.keyboardListener = keyboardListener;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Only gaining focus reports; losing focus reports nothing, so a hidden keyboard is known
        // only through the back key below.
        if (focused && keyboardListener != null) {
            keyboardListener.onStateChanged(this, true);
        }
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only ACTION_UP counts, so one back press reports once instead of twice. The event still
        // goes to super, so the input method goes on to close the keyboard as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && keyboardListener != null) {
            keyboardListener.onStateChanged(this, false);
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
