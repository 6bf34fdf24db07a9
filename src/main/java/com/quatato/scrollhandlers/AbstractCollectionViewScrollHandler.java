/*
 * Turns a change in a collection view's first and last visible positions into per-row removal and
 * addition events. These go to an AbsListView element handler along with the current collection
 * element and screen path map. Subclasses call handleViewScroll with the new positions and deltas,
 * and check isEnabled, which enable and disable merely flip. onScreenReparsed swaps in fresh
 * element data after a screen refresh.
 */
package com.quatato.scrollhandlers;

import android.support.v4.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;

import com.quatato.OneInteractionElementsPath;
import com.quatato.ToggleInjection;
import com.quatato.utils.ElementItem;

public abstract class AbstractCollectionViewScrollHandler implements ToggleInjection {

    /**
     * Built once in the constructor with a fixed interaction path, while the element and map
     * fields below can be replaced.
     */
    private AbsListViewViewElementsHandler absListViewViewElementsHandler;
    private ElementItem collectionViewElement;
    private ArrayMap<String, ElementItem> elementsPathArray;
    /**
     * Starts false, so nothing is tracked until enable is called.
     */
    private boolean enabled = false;

    public AbstractCollectionViewScrollHandler(String interactionPath,
                                       OneInteractionElementsPath oneInteractionElementsPath,
                                       ElementItem collectionViewElement, ArrayMap<String,
            ElementItem> elementsPathArray) {
        this.collectionViewElement = collectionViewElement;
        this.elementsPathArray = elementsPathArray;
        absListViewViewElementsHandler = new AbsListViewViewElementsHandler(interactionPath,
                        oneInteractionElementsPath);
    }

    /**
     * It may happen that screen with collection view gets refreshed. In this case original
     * scroll handler instance may no longer have up to date {@link ElementItem} and
     * {@link ArrayMap}. Let's update it here, in case screen was refreshed.
     * @param collectionViewElement {@link ElementItem} for collection view
     * @param elementsPathArray elements path map of the screen
     */
    public void onScreenReparsed(ElementItem collectionViewElement,
                                 ArrayMap<String, ElementItem> elementsPathArray) {
        this.collectionViewElement = collectionViewElement;
        this.elementsPathArray = elementsPathArray;
    }

    @Override
    public void enable() {
        enabled = true;
    }

    @Override
    public void disable() {
        enabled = false;
    }

    protected boolean isEnabled() {
        return enabled;
    }

    /**
     * Each delta is the new position minus the previous one. A positive top delta means rows left
     * above and a negative one means rows appeared above. A positive bottom delta means rows
     * appeared below and a negative one means rows left below. A zero delta gives no events for
     * that edge.
     */
    protected void handleViewScroll(ViewGroup collectionView, int firstVisiblePosition,
                                    int lastVisiblePosition, int topScrollDelta,
                                    int bottomScrollDelta) {
        int index;

        int firstNewItem[] = null, firstOldItem[] = null;
        int lastNewItem[] = null, lastOldItem[] = null;

        int itemTop = 0;

        // Example: first was 3 and is now 5, so the delta is 2 and positions 4 and 3 are removed,
        // counting back from just above the new first row.
        if (topScrollDelta > 0)
        {
            firstOldItem = new int[topScrollDelta];

            for (index = 0; index < topScrollDelta; index++)
                firstOldItem[index] = firstVisiblePosition - index - 1;

        } else if (topScrollDelta < 0)
        {
            // Example: first was 5 and is now 3, so positions 3 and 4 are added, starting at the
            // new first row.
            int scrollDelta = Math.abs(topScrollDelta);

            firstNewItem = new int[scrollDelta];

            for (index = 0;index < scrollDelta; index++)
                firstNewItem[index] = firstVisiblePosition + index;

        }

        // Example: last was 8 and is now 10, so positions 10 and 9 are added, counting back from
        // the new last row.
        if (bottomScrollDelta > 0)
        {
            lastNewItem = new int[bottomScrollDelta];

            for (index = 0; index < bottomScrollDelta; index++)
                lastNewItem[index] = lastVisiblePosition - index;

        } else if (bottomScrollDelta < 0)
        {
            // Example: last was 10 and is now 8, so positions 9 and 10 are removed, starting just
            // past the new last row.
            int scrollDelta = Math.abs(bottomScrollDelta);

            lastOldItem = new int[scrollDelta];

            for (index = 0; index < scrollDelta; index++)
                lastOldItem[index] = lastVisiblePosition + index + 1;

        }

        // Removals for both edges are reported before any additions.
        if (firstOldItem != null)
        {

            for (index = 0; index < firstOldItem.length; index++)
            {
                absListViewViewElementsHandler.collectionItemRemoved(collectionViewElement,
                        firstOldItem[index], elementsPathArray);
            }
        }

        if (lastOldItem != null)
        {

            for (index = 0; index < lastOldItem.length; index++)
            {
                absListViewViewElementsHandler.collectionItemRemoved(collectionViewElement,
                        lastOldItem[index],elementsPathArray);
            }
        }

        if (firstNewItem != null)
        {

            for (index = 0; index < firstNewItem.length; index++)
            {

                // Child views are indexed from the first visible row, so the adapter position
                // minus the first visible position selects the child. With the first visible row
                // at 5, position 10 maps to child 5.
                View itemView = collectionView.
                        getChildAt(firstNewItem[index] - firstVisiblePosition + itemTop);

                absListViewViewElementsHandler.collectionItemAdded(collectionViewElement,
                        itemView, firstNewItem[index], elementsPathArray);
            }
        }

        if (lastNewItem != null)
        {
            for (index = 0; index < lastNewItem.length; index++)
            {
                View itemView = collectionView.
                        getChildAt(lastNewItem[index] - firstVisiblePosition + itemTop);

                absListViewViewElementsHandler.collectionItemAdded(collectionViewElement,
                        itemView, lastNewItem[index], elementsPathArray);
            }
        }
    }
}
