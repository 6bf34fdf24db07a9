/*
 * Keeps the base detector's on-screen interaction set in step with views being attached and
 * detached, and can rebuild it by scanning the whole activity. An added view registers its own
 * path and then every path ViewInteractionTracer finds inside it. A removed view is walked through
 * all descendants recursively, and each one with a path is removed. forceSearch scans the
 * activity's content frame, orders the found views through InteractionVisibilityResolver and
 * registers them from the last region back to the first.
 */
package com.quatato;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.quatato.highlight.InteractionRegion;
import com.quatato.highlight.InteractionVisibilityResolver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This is an implementation of an InteractionDetector for a View.
 */
public class ViewInteractionViewDetector extends InteractionViewDetectorBaseImpl {
    /**
     * Used only by forceSearch, which scans this activity's content frame.
     */
    Activity activity;

    public ViewInteractionViewDetector(Activity activity, InteractionLifecycleCallback callback) {
        super(callback);
        this.activity = activity;
    }


    @Override
    public boolean isViewAddedToScreen(View view) {
        // The result reflects only the root view; nested interactions are registered but do not
        // change it.
        boolean isViewAnInteraction = false;
        String interactionName = InteractionIdHelper.getDefinedInteractionPath(view);
        if (interactionName != null) {
            setInteractionOnScreen(interactionName, view);
            isViewAnInteraction = true;
        }
        // For a ViewGroup the tracer also reports the view itself, so a root with a path reaches
        // setInteractionOnScreen a second time.
        processNestedInteractions(view);
        return isViewAnInteraction;
    }

    @Override
    public boolean isViewRemovedFromScreen(View view) {
        boolean result = false;
        String interactionName = InteractionIdHelper.getDefinedInteractionPath(view);
        if (interactionName != null) {
            removeInteraction(interactionName, view);
            result = true;
        }
        // Removal walks every child, including all ViewPager pages, while adding traces only the
        // pager's current page.
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                // Child results are ignored; true is returned only when the root itself has a
                // path.
                isViewRemovedFromScreen(viewGroup.getChildAt(i));
            }
        }
        return result;
    }

    @Override
    public void forceSearch() {
        searchForInteractionAlreadyInUiStructure(activity);
    }


    private void searchForInteractionAlreadyInUiStructure(Activity activity) {
        Map<String, View> viewInteractionsOnScreen = new ViewInteractionTracer().findInteractionsOnScreenWithView(activity);
        ArrayList<View> interactionsArray = new ArrayList<>();

        // Keys are dropped here; each path is recomputed from the region's view when registering.
        for (Map.Entry<String, View> entry : viewInteractionsOnScreen.entrySet()) {
            interactionsArray.add(entry.getValue());
        }

        List<InteractionRegion> regions = InteractionVisibilityResolver.getSortedRegion(activity, interactionsArray);

        // Reverse order: for sorted regions [A, B, C], C is registered first and A last.
        for (int i = regions.size() - 1; i >= 0; i--) {
            setInteractionOnScreen(InteractionIdHelper.getDefinedInteractionPath(regions.get(i).getRegionView()), regions.get(i).getRegionView());
        }
    }

    private void processNestedInteractions(@NonNull View view) {
        Map<String, View> viewInteractionsOnScreen = new ViewInteractionTracer().findInteractionsInView(view);
        for (Map.Entry<String, View> entry : viewInteractionsOnScreen.entrySet()) {
            setInteractionOnScreen(entry.getKey(), entry.getValue());
        }
    }

}
