/*
 * Contract for tracking which interactions are on screen, keyed by path, with their views; it also
 * extends InteractionsRuntimeWebCache.
 */
package com.quatato;

import android.view.View;

import java.util.List;
import java.util.Set;

public interface OneActivityInteractions extends InteractionsRuntimeWebCache{

    void addInteractionOnScreen(String interactionPath, View interactionView);

    void removeInteraction(String interactionPath, View interactionView);

    void removeAllInteractions();

    Set<String> getInteractions();

    List<View> getInteractionViews();
}
