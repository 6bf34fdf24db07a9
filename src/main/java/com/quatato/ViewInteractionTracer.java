/*
 * Walks a view hierarchy depth-first and collects each view that InteractionIdHelper gives an
 * interaction path for, keyed by that path. The two public entry points each build a fresh
 * ArrayMap and start the recursive traversal, one from the activity's content frame and one from a
 * given view. On a duplicate path, the entry added later overwrites the earlier one. A ViewPager
 * is not searched child by child: only the page of its current item is traced. That page is found
 * by asking the adapter for the item's fragment and matching the fragment's root view against the
 * pager's children.
 */
package com.quatato;

import android.app.Activity;
import android.app.Fragment;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.quatato.utils.QuatatoLogger;

import java.util.Collections;
import java.util.Locale;
import java.util.Map;

/**
 * This class allows to track what interactions regions are presented in a stack of views
 */
public class ViewInteractionTracer {
    /**
     * Starts at android.R.id.content, so views outside the content frame, such as window decor,
     * are not searched.
     */
    public Map<String, View> findInteractionsOnScreenWithView(Activity activity) {
        ViewGroup activityFrame = (ViewGroup) activity.findViewById(android.R.id.content);
        Map<String, View> interactionViews = new ArrayMap<>();
        traverseHierarchyForInteractionNamesAndViews(activityFrame, interactionViews);
        return interactionViews;
    }

    /**
     * A view that is not a ViewGroup yields an immutable empty map, even if the view itself has a
     * path. For a group, the group's own path is included.
     */
    public Map<String, View> findInteractionsInView(@NonNull View view) {
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            Map<String, View> interactionViews = new ArrayMap<>();
            traverseHierarchyForInteractionNamesAndViews(viewGroup, interactionViews);
            return interactionViews;
        } else {
            return Collections.emptyMap();
        }
    }

    /**
     * Pre-order: a view's path is stored before its children are visited, so a descendant
     * reporting the same path replaces it in the map.
     */
    private void traverseHierarchyForInteractionNamesAndViews(View view, Map<String, View> interactionMap) {
        String interactionName = InteractionIdHelper.getDefinedInteractionPath(view);
        if (interactionName != null) {
            interactionMap.put(interactionName, view);
        }

        // only the currently shown page of a ViewPager is traced, so it is handled separately
        if (view instanceof ViewPager) {
            traceViewPagerForVisibleInteractionView((ViewPager) view, interactionMap);
        } else if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                traverseHierarchyForInteractionNamesAndViews(viewGroup.getChildAt(i), interactionMap);
            }
        }
    }

    private void traceViewPagerForVisibleInteractionView(ViewPager view, Map<String, View> interactionsMap) {
        // With no adapter or no attached pages there is nothing to match, so the pager contributes
        // only what its caller already recorded.
        if (view.getAdapter() == null || view.getChildCount() == 0) return;

        View visiblePage = null;
        int itemIndex = view.getCurrentItem();
        try {
            // Any exception from the adapter or fragment lookup ends tracing of this pager with a
            // debug log. Entries already in the map are kept.
            Object item = view.getAdapter().instantiateItem(view, itemIndex);
            if (item instanceof Fragment) {
                Fragment itemFragment = (Fragment) item;
                visiblePage = itemFragment.getView();
            } else if (item instanceof android.support.v4.app.Fragment) {
                android.support.v4.app.Fragment itemFragment = (android.support.v4.app.Fragment) item;
                visiblePage = itemFragment.getView();
            } else {
                // Items that are neither framework nor support fragments, such as plain views from
                // a PagerAdapter, are logged and skipped.
                QuatatoLogger.errorLog("Only fragments supported as a content for a ViewPager");
                return;
            }
        } catch (Exception ex) {
            QuatatoLogger.log(QuatatoLogger.DEBUG_LEVEL, String.format(Locale.US, "%s: error occurred during a viewpager pages detecting \"%s: %s\".", this.getClass().getSimpleName(), ex.getClass(), ex.getMessage()));
            return;
        }

        // Identity match against attached children: if the fragment's view is null or not yet
        // attached, no child matches and the page is not traced.
        for (int i = 0; i < view.getChildCount(); i++) {
            if (visiblePage == view.getChildAt(i)) {
                String interactionName = InteractionIdHelper.getDefinedInteractionPath(visiblePage);
                if (interactionName != null) {
                    interactionsMap.put(interactionName, visiblePage);
                }
                // The recursive call checks the page's own path again and then descends; a nested
                // ViewPager is routed back through this method.
                traverseHierarchyForInteractionNamesAndViews(visiblePage, interactionsMap);
            }
        }
    }
}
