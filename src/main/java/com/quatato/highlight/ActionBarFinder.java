/*
 * Finds the view that acts as an activity's action bar or toolbar, and works out the vertical
 * screen range that overlays may use. findActionBar tries four lookups in a fixed order and keeps
 * the first non-null result: the platform action_bar_container id, a Toolbar found by walking the
 * content view, abs__action_bar_container in the app package, then action_bar_container in the app
 * package. calculateMinAndMaxY narrows the display height to the span covered by a list of views,
 * reading their positions through HighlightDrawer.getParentPositionOnScreen. Every method is
 * static and no state is kept.
 */
package com.quatato.highlight;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import java.util.List;

public class ActionBarFinder {

    /**
     * Returns null when no lookup finds a view, and also when the found view sits anywhere below
     * interactionView in the hierarchy.
     */
    public static View findActionBar(Activity activity, View interactionView) {
        View actionBar = getActionBarView(activity);

        if(actionBar == null) {
            ViewGroup contentView = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
            actionBar = findToolbar(contentView);

            if(actionBar == null) {
                actionBar = getSupportActionBarView(activity);
            }
            if(actionBar == null) {
                actionBar = getActionBarViewByPackage(activity);
            }
        }

        if(actionBar != null) {
            // An action bar nested inside the interaction view is not reported
            View parentView = (View) actionBar.getParent();
            // Climbs the parents until it reaches interactionView or a parent that is not a View,
            // such as the view root, which ends the walk at the top of the hierarchy.
            while (parentView != null && !parentView.equals(interactionView) && parentView.getParent() instanceof View)
                parentView = (View) parentView.getParent();
            if(parentView != null && parentView.equals(interactionView)) {
                return null;
            } else {
                return actionBar;
            }
        }
        return null;

    }

    private static View getActionBarViewByPackage(Activity activity) {

        Window win = activity.getWindow();
        View decorView = win.getDecorView();
        String packageName = activity.getPackageName();
        // Uses the same id name as getActionBarView, but resolves it in the app's own package
        // rather than the platform's.
        int id = activity.getResources().getIdentifier("action_bar_container", "id", packageName);
        return decorView.findViewById(id);
    }

    private static View getActionBarView(Activity activity) {
        Window window = activity.getWindow();
        View decorView = window.getDecorView();
        int resId = activity.getResources().getIdentifier("action_bar_container", "id", "android");
        return decorView.findViewById(resId);
    }

    private static View getSupportActionBarView(Activity activity) {
        Window window = activity.getWindow();
        View decorView = window.getDecorView();
        int resId = activity.getResources().getIdentifier("abs__action_bar_container", "id", activity.getPackageName());
        return decorView.findViewById(resId);
    }


    /**
     * Searches depth-first in child order and returns the first match or null. Matching is by
     * exact class name, so a Toolbar subclass is not matched, but it is still searched as a
     * ViewGroup.
     */
    private static ViewGroup findToolbar(ViewGroup v) {
        int len = v.getChildCount();
        ViewGroup tb = null;

        for (int i = 0; i < len; i++) {
            View c = v.getChildAt(i);
            if (c.getClass().getName().equals("android.support.v7.widget.Toolbar") || c.getClass().getName().equals("android.widget.Toolbar")) {
                tb = (ViewGroup) c;
            } else if (c instanceof ViewGroup) {
                // A subtree with no Toolbar gives null, so tb is reset and the loop moves on to
                // the next sibling.
                tb = findToolbar((ViewGroup) c);
            }
            if (tb != null) {
                return tb;
            }
        }

        return null;
    }

    /**
     * Returns the platform status bar height in pixels, or 0 when that dimension id is not found.
     */
    public static int getStatusBarHeight(Context c){
        int result = 0;
        int resourceId = c.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = c.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Returns {top, bottom} in screen pixels. Each bound starts at the display limit, with top at
     * the status bar height from Lollipop on, and is then tightened to the views' topmost top and
     * bottommost bottom. Example: a 1920 display, a 63 status bar and views spanning 200..900 give
     * {200, 900}; views spanning 0..2000 give {63, 1920}. An empty list gives {height, 0}.
     */
    static int[] calculateMinAndMaxY(Activity activity, List<View> interactions) {
        int[] valueY = new int[2];
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        valueY[1] = size.y;
        valueY[0] = 0;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            valueY[0] = getStatusBarHeight(activity);
        }
        int minInteractionY = size.y;
        // From API 17 the real display size replaces getSize for both the starting minimum and the
        // bottom bound.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            size = new Point();
            display.getRealSize(size);
            minInteractionY = size.y;
            valueY[1] = size.y;
        }
        int maxInteractionY = 0;

        for(int i = 0; i < interactions.size(); i++) {
            int [] position = HighlightDrawer.getParentPositionOnScreen(interactions.get(i));
            if(position[1] <  minInteractionY) {
                minInteractionY = position[1];
            }
            if(position[1] + interactions.get(i).getHeight() > maxInteractionY) {
                maxInteractionY = position[1] + interactions.get(i).getHeight();
            }
        }
        if(minInteractionY > valueY[0]) {
            valueY[0] = minInteractionY;
        }
        if(maxInteractionY < valueY[1]) {
            valueY[1] = maxInteractionY;
        }

        return valueY;
    }

    public static int getPositionY(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(size);
        } else {
            display.getSize(size);
        }
        return size.y;
    }
}
