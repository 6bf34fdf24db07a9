/*
 * Watches an activity's view tree for interactions. The constructor passes this tracker as a
 * hierarchy listener for the content root and creates the fragment and view detectors, which
 * report interactions appearing and disappearing through the lifecycle callbacks that forward to
 * the activity's interaction registry. Added children that are not interactions are recorded as
 * on-screen elements, RecyclerView children go to their own handler, and children of AbsListView
 * parents are ignored. Disabling tracking stops forced searches and the forwarded callbacks, but
 * not the hierarchy listener methods.
 */
package com.quatato;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.quatato.scrollhandlers.RecyclerViewElementsHandler;
import com.quatato.utils.CollectionViewUtils;

/**
 * Manages searching for different potential interactions which might be applied and tracking
 * of their lifecycle, such as appearance on the screen and absence from it.
 */
public class BaseInteractionsTracker implements InteractionLifecycleCallback, ViewGroup.OnHierarchyChangeListener {

    OneActivityInteractions activityInteractions;
    InteractionViewDetector fragmentInteractionTracker;
    InteractionViewDetector viewInteractionTracker;
    Activity activity;
    boolean trackingDisabled = false;


    public BaseInteractionsTracker(Activity activity, OneActivityInteractions activityInteractions) {
        this.activityInteractions = activityInteractions;
        this.activity = activity;

        // This tracker is given here as the hierarchy listener, whose onChildViewAdded and
        // onChildViewRemoved follow below.
        HierarchySpyDecorator.decorateTree((ViewGroup) activity.findViewById(android.R.id.content), BaseInteractionsTracker.this);
        fragmentInteractionTracker = FragmentInteractionViewDetector.createFragmentInteractionViewDetector(this.activity, this);
        viewInteractionTracker = new ViewInteractionViewDetector(activity, this);
    }

    void setTrackingDisabledState(boolean newState) {
        this.trackingDisabled = newState;
    }

    /**
     * Runs the fragment search first, then builds the interaction path for the content's first
     * child, then runs the view search.
     */
    public void runTracking() {
        if (!trackingDisabled) {
            fragmentInteractionTracker.forceSearch();
            // The content root has no child before a layout is set, and then the path step is
            // skipped.
            View contentRoot = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            if (contentRoot != null) {
                InteractionIdHelper.getInteractionPathForView(activity, contentRoot);
            }
            viewInteractionTracker.forceSearch();
        }
    }


    @Override
    public void onChildViewAdded(@NonNull View parent, @NonNull View child) {
        // Every added child goes to the fragment detector, but only the view detector's answer
        // decides whether the child is also recorded as a plain element.
        fragmentInteractionTracker.isViewAddedToScreen(child);
        boolean isChildViewInteraction = viewInteractionTracker.isViewAddedToScreen(child);

        if (!isChildViewInteraction && !CollectionViewUtils.isAbsListView(parent)) {
            if (CollectionViewUtils.isRecycler(parent)) {
                RecyclerViewElementsHandler recyclerViewElementsHandler = RecyclerViewElementsHandler.obtain((RecyclerView) parent);
                if (recyclerViewElementsHandler != null) {
                    recyclerViewElementsHandler.handleChildViewAdded((RecyclerView) parent, child);
                }
            } else {
                OneInteractionElementsPath.getInstance().addViewOnScreen(parent, child);
            }
        }

    }

    /**
     * Unlike additions, children of non-recycler parents are not removed from
     * OneInteractionElementsPath here.
     */
    @Override
    public void onChildViewRemoved(View parent, View child) {
        boolean isChildViewInteraction = viewInteractionTracker.isViewRemovedFromScreen(child);
        if (!isChildViewInteraction && !CollectionViewUtils.isAbsListView(parent)) {
            if (CollectionViewUtils.isRecycler(parent)) {
                RecyclerViewElementsHandler recyclerViewElementsHandler = RecyclerViewElementsHandler.obtain((RecyclerView) parent);
                if (recyclerViewElementsHandler != null) {
                    recyclerViewElementsHandler.handleChildViewRemoved((RecyclerView) parent, child);
                }
            }
        }
    }


    @Override
    public void onInteractionAppearsOnScreen(String interactionName, View interactionView) {
        // Callbacks are dropped while tracking is disabled or when no interaction registry was
        // supplied.
        if (!trackingDisabled && null != activityInteractions) {
            activityInteractions.addInteractionOnScreen(interactionName, interactionView);
        }
    }

    @Override
    public void onInteractionRemovedFromScreen(String interactionName, View interactionView) {
        if (!trackingDisabled && null != activityInteractions) {
            activityInteractions.removeInteraction(interactionName, interactionView);
        }
    }

}
