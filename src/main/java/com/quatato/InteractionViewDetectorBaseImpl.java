/*
 * Base for interaction detectors: subclasses call setInteractionOnScreen and removeInteraction,
 * and both forward to the InteractionLifecycleCallback given at construction, skipping the report
 * when the callback or the name is null.
 */
package com.quatato;

import android.view.View;

/**
 * Reports found and removed interactions to the lifecycle callback.
 */
public abstract class InteractionViewDetectorBaseImpl implements InteractionViewDetector {

    /**
     * May be null, in which case every report is dropped.
     */
    private final InteractionLifecycleCallback callback;

    public InteractionViewDetectorBaseImpl(InteractionLifecycleCallback callback) {
        this.callback = callback;
    }

    protected void setInteractionOnScreen(String interactionName, View interactionView) {
        // A null name is never passed on, so a callback always receives a non-null
        // interactionName.
        if (callback != null && interactionName != null) {
            callback.onInteractionAppearsOnScreen(interactionName, interactionView);
        }
    }

    protected void removeInteraction(String interactionName, View interactionView) {
        if (callback != null && interactionName != null) {
            callback.onInteractionRemovedFromScreen(interactionName, interactionView);
        }
    }
}
