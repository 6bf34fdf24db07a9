package com.quatato.utils;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class DrawableClickListener {

    /**
     * Calls onDrawableClick when a touch is released over the right compound drawable of the view.
     * Other touches are left to the view.
     */
    public static abstract class RightDrawableClickListener implements View.OnTouchListener {

        private final TextView view;

        public RightDrawableClickListener(TextView view) {
            this.view = view;
        }

        public abstract boolean onDrawableClick();

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Drawable right = view.getCompoundDrawables()[2];
            if (right != null && event.getAction() == MotionEvent.ACTION_UP
                    && event.getX() >= view.getWidth() - view.getPaddingRight() - right.getBounds().width()) {
                return onDrawableClick();
            }
            return false;
        }
    }
}
