/*
 * Mirrors a RecyclerView's attached children into the list item elements of one interaction's
 * element tree. The handler is stored in the RecyclerView's meta information, so set() keeps one
 * handler per RecyclerView and replaces it when the interaction path changes. On each child event,
 * the RecyclerView's collection element is looked up in the view-to-element mapping for the
 * interaction path. An added child is registered at its adapter position after any item already
 * there is removed; a removed child is matched by its view. While the handler is disabled, the
 * lookup returns null, so both events do nothing.
 */
package com.quatato.scrollhandlers;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quatato.OneInteractionElementsPath;
import com.quatato.ToggleInjection;
import com.quatato.captures.ViewMetaInformationHelper;
import com.quatato.utils.CollectionViewUtils;
import com.quatato.utils.ElementItem;

/**
 * Keeps the list item elements of a RecyclerView in step with the children it attaches and
 * removes. Kept in the RecyclerView's meta information; does nothing until enabled.
 */
public class RecyclerViewElementsHandler extends BaseCollectionViewElementsHandler implements ToggleInjection {

    /**
     * A handler starts disabled, so child events are ignored until enable() is called.
     */
    private boolean enabled = false;

    private RecyclerViewElementsHandler(String interactionPath, OneInteractionElementsPath oneInteractionElementsPath) {
        super(interactionPath, oneInteractionElementsPath);
    }

    @Nullable
    public static RecyclerViewElementsHandler obtain(RecyclerView recyclerView) {
        return ViewMetaInformationHelper.getDefinedRecyclerViewElementsHandler(recyclerView);
    }

    /**
     * Reuses the handler the RecyclerView holds for this interaction, or installs a new one.
     */
    @NonNull
    public static RecyclerViewElementsHandler set(RecyclerView recyclerView, String interactionPath,
                                                  OneInteractionElementsPath oneInteractionElementsPath) {
        RecyclerViewElementsHandler handler = obtain(recyclerView);
        // A reused handler keeps its own oneInteractionElementsPath and enabled state, so the
        // argument is used only for a new handler; a handler for another path is replaced, and the
        // new one starts disabled.
        if (handler == null || !handler.interactionPath.equals(interactionPath)) {
            handler = new RecyclerViewElementsHandler(interactionPath, oneInteractionElementsPath);
            ViewMetaInformationHelper.setRecyclerViewElementsHandler(recyclerView, handler);
        }
        return handler;
    }

    @Override
    public void enable() {
        enabled = true;
    }

    @Override
    public void disable() {
        enabled = false;
    }

    public void handleChildViewAdded(RecyclerView recyclerView, View child) {
        ElementItem collectionElement = getCollectionElement(recyclerView);
        ArrayMap<String, ElementItem> elementsPathArray = oneInteractionElementsPath.getPathElementItemMapping(interactionPath);
        if (collectionElement == null || elementsPathArray == null) {
            return;
        }
        // Items are keyed by adapter position, so a child without one cannot be placed and is
        // skipped.
        int position = CollectionViewUtils.getChildAdapterPosition(recyclerView, child);
        if (position == CollectionViewUtils.NO_POSITION) {
            return;
        }
        // An item already known at this position is replaced, not doubled.
        collectionItemRemoved(collectionElement,
                oneInteractionElementsPath.findCollectionViewChildElement(collectionElement, position, elementsPathArray),
                elementsPathArray);
        collectionItemAdded(collectionElement, child, position, elementsPathArray);
    }

    public void handleChildViewRemoved(RecyclerView recyclerView, View child) {
        ElementItem collectionElement = getCollectionElement(recyclerView);
        ArrayMap<String, ElementItem> elementsPathArray = oneInteractionElementsPath.getPathElementItemMapping(interactionPath);
        if (collectionElement == null || elementsPathArray == null) {
            return;
        }
        // Found by its view: a removed child has often lost its adapter position already.
        for (ElementItem itemElement : collectionElement.getChildren()) {
            // Compared by reference; only the first element with this view is removed, then the
            // loop stops.
            if (itemElement.getElementView() == child) {
                collectionItemRemoved(collectionElement, itemElement, elementsPathArray);
                return;
            }
        }
    }

    @Nullable
    private ElementItem getCollectionElement(RecyclerView recyclerView) {
        // Both child handlers read the collection element first, so this one check disables both.
        if (!enabled) {
            return null;
        }
        ArrayMap<View, ElementItem> elementsViewArray = oneInteractionElementsPath.getViewElementItemMapping(interactionPath);
        // Null also when this RecyclerView is not an element of the interaction.
        return elementsViewArray != null ? elementsViewArray.get(recyclerView) : null;
    }
}
