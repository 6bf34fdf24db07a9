/*
 * Reports whether a view is a plain Button, returning false for null and for CompoundButton
 * subclasses such as check boxes.
 */
package com.quatato.utils;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;

public class WidgetTypeResolver {

    public static boolean isViewButton(@Nullable View view) {
        return view != null && view instanceof Button && !(view instanceof CompoundButton);
    }
}
