package com.quatato;

import android.view.View;

/**
 * Told when an interaction root view appears on the screen or leaves it.
 */
public interface InteractionLifecycleCallback {

    void onInteractionAppearsOnScreen(String interactionName, View interactionView);

    void onInteractionRemovedFromScreen(String interactionName, View interactionView);
}
