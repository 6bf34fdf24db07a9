/*
 * Answers layout-tree questions about one wrapped view: whether it is an ancestor or a descendant
 * of another view, and whether it is drawn above it. Both ancestry checks share one static walk up
 * the parent chain. isOver maps the wrapped view's ancestors first, then climbs from the other
 * view until the two chains meet.
 */
package com.quatato.utils;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

public class OneViewUtils {

    private View view = null;

    public static OneViewUtils forView(@NonNull View view) {
        return new OneViewUtils(view);
    }

    private OneViewUtils(@NonNull View view) {
        this.view = view;
    }

    /**
     * Check is field view parent of given view
     */
    public boolean isParentOf(View view) {
        return isParentOf(view, this.view);
    }

    /**
     * Climbs from view one parent at a time and is true on reaching parent. A view is not its own
     * parent, and a parent that is not a ViewGroup has no children, so both cases give false.
     */
    private static boolean isParentOf(View view, View parent) {
        if (view != null && parent != null && parent instanceof ViewGroup) {
            if (parent == view) {
                return false;
            }
            View pointerView = view;
            while (pointerView.getParent() instanceof ViewGroup) {
                if (pointerView.getParent() == parent) {
                    return true;
                }
                pointerView = (ViewGroup) pointerView.getParent();
            }
        }
        return false;
    }

    /**
     * Check is field view child of given view
     */
    public boolean isChildOf(View view) {
        return isParentOf(this.view, view);
    }

    /**
     * Check is field view over parameter view
     */
    public boolean isOver(View view) {
        if (this.view == null || view == null) {
            return false;
        }
        View viewPointer = this.view;
        ViewGroup viewParent;
        // Maps each ancestor to its child on the path down to the wrapped view.
        HashMap<ViewGroup, View> ancestorsOfView = new HashMap<>();
        while (viewPointer.getParent() != null && viewPointer.getParent() instanceof ViewGroup) {
            viewParent = (ViewGroup) viewPointer.getParent();
            ancestorsOfView.put(viewParent, viewPointer);
            viewPointer = viewParent;
        }
        // The other view is itself an ancestor of the wrapped view, and that counts as over.
        if (view instanceof ViewGroup && ancestorsOfView.get(view) != null) {
            return true;
        }
        else {
            viewPointer = view;
            while (viewPointer.getParent() != null && viewPointer.getParent() instanceof ViewGroup) {
                ViewGroup targetParent = (ViewGroup) viewPointer.getParent();
                View ancestorChild = ancestorsOfView.get(targetParent);
                if (ancestorChild != null) {
                    // At the first common ancestor, the branch with the higher child index is
                    // drawn later. Example: the wrapped branch at index 3 against the other at
                    // index 1 gives true. If the other view sits inside the wrapped view, both
                    // indexes name the same child and the result is false.
                    return targetParent.indexOfChild(ancestorsOfView.get(targetParent)) > targetParent.indexOfChild(viewPointer);
                }
                viewPointer = targetParent;
            }
        }
        return false;
    }
}
