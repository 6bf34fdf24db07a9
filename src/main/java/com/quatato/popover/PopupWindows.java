/*
 * Wraps an Android PopupWindow tied to one Activity: init builds a themed window that dismisses
 * itself on outside touches, setContentView stores the view to show, and preShow sets size,
 * background, focus and content before a caller displays the window. The rootView, window and
 * background fields are shared with subclasses, and onShow is a hook that runs inside preShow.
 * Dismissing drops the window reference, so isShowing then reports false until init creates a new
 * window.
 */
package com.quatato.popover;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.quatato.R;
import com.quatato.utils.ThemingUtil;
import com.quatato.utils.QuatatoLogger;

public class PopupWindows {
    protected Activity activity;
    protected android.widget.PopupWindow window;
    protected View rootView;
    protected WindowManager windowManager;

    protected Drawable background = null;


    public PopupWindows(@NonNull Activity context) {
        init(context);

    }

    protected void init(@NonNull Activity context) {

        activity = context;
        // Only a repeated init finds a window here; its listener is removed first so that
        // replacing the window does not fire the old dismiss callback.
        if(window != null) {
            window.setOnDismissListener(null);
            dismiss();
        }
        window = new android.widget.PopupWindow(ThemingUtil.getThemedContext(activity, R.style.OneBaseStyle));

        window.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_OUTSIDE events reach this listener because preShow makes the window
                // outside-touchable, and returning true consumes them.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    window.dismiss();
                    return true;
                }
                return false;
            }
        });
        windowManager = (WindowManager)
                activity.getSystemService(activity.WINDOW_SERVICE);
    }


    protected void onDismiss() { clearWindow(); }

    private void clearWindow() {
        if(window != null) {
            window.setContentView(null);
            window = null;
        }
    }

    protected void onShow() {
    }

    protected void preShow(int popoverWidth) {
        if (rootView == null) {
            QuatatoLogger.errorLog("setContentView was not called with a view to display.");
            return;
        }

        // The hook runs before the window is configured, so a subclass can still set the
        // background field in time for the choice below.
        onShow();

        if (background == null) {
            window.setBackgroundDrawable(new BitmapDrawable());
        } else {
            window.setBackgroundDrawable(background);
        }

        window.setWidth(popoverWidth);
        window.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        window.setTouchable(true);
        window.setFocusable(true);
        window.setOutsideTouchable(true);
        window.setContentView(rootView);
    }



    public void setBackgroundDrawable(Drawable background) {
    }

    public void setContentView(View root) {
        rootView = root;

        // Without a window the view is only stored, and preShow attaches it later.
        if (window != null) {
            window.setContentView(root);
        }
    }



    public void setContentView(int layoutResID) {
        LayoutInflater inflater =
                LayoutInflater.from(ThemingUtil.getThemedContext(activity));

        // The view is inflated with a null parent, so the layout's root gets no layout params from
        // a parent.
        setContentView(inflater.inflate(layoutResID, null));
    }

    public void setOnDismissListener(android.widget.PopupWindow.OnDismissListener listener) {
        window.setOnDismissListener(listener);
    }

    public void dismiss() {
        if(window != null) {
            window.dismiss();
            clearWindow();
        }
    }

    public void dismissAllowingStateLoss() {
        // Exceptions from dismiss are caught and printed; in that case clearWindow is skipped and
        // the window reference is kept.
        if(window != null && window.isShowing()) {
            try {
                window.dismiss();
                clearWindow();
            } catch (Exception ex) { ex.printStackTrace(); }
        }
    }

    public boolean isShowing() { return window != null ? window.isShowing() : false; }
}


/*
 * Popup Window Class
 *
 * For activity specific popups, instantiate or extend using the activity as the context
 *
 */
