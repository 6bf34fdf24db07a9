package com.quatato;

import android.view.View;

/**
 * Finds interactions among the views that enter or leave the screen.
 */
public interface InteractionViewDetector {

    /**
     * @return true when the added view itself is an interaction of this detector's kind
     */
    boolean isViewAddedToScreen(View view);

    /**
     * @return true when the removed view itself is an interaction of this detector's kind
     */
    boolean isViewRemovedFromScreen(View view);

    /**
     * Searches the current screen for interactions.
     */
    void forceSearch();
}
