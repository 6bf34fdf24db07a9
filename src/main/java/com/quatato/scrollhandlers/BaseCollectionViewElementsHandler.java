package com.quatato.scrollhandlers;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.view.View;

import com.quatato.OneActivityInteractionsImpl;
import com.quatato.OneInteractionElementsPath;
import com.quatato.OneInternalProvider;
import com.quatato.captures.OneCaptures;
import com.quatato.utils.ElementItem;

/**
 * Reports items entering and leaving a collection view to both the captures handler and the
 * interaction elements path.
 */
public abstract class BaseCollectionViewElementsHandler  {

    private final OneCaptures.CollectionViewScrollCapturesHandler elementsCapturesHandler;
    protected final OneInteractionElementsPath oneInteractionElementsPath;
    protected final String interactionPath;

    public BaseCollectionViewElementsHandler(String interactionPath,
                                             OneInteractionElementsPath oneInteractionElementsPath) {

        this.oneInteractionElementsPath = oneInteractionElementsPath;
        this.interactionPath = interactionPath;

        // Assumes the provider returns a OneActivityInteractionsImpl. Any other type throws
        // ClassCastException here, at construction.
        OneCaptures oneCaptures =  ((OneActivityInteractionsImpl) OneInternalProvider.provideOnScreenInteractions()).getOneCaptures();


        elementsCapturesHandler = new OneCaptures.CollectionViewScrollCapturesHandler(interactionPath, oneCaptures);
    }

    protected void collectionItemAdded(@NonNull final ElementItem collectionViewElement,
                                       @NonNull final View itemView,
                                       final int elementPositionInDataAdapter,
                                       @NonNull final ArrayMap<String, ElementItem> elementsPathArray) {

        //this will parse elements within item and assign new elements to existing collection
        //view item element in elements structure
        final ElementItem elementItem = oneInteractionElementsPath.
                parseNewCollectionViewItem(collectionViewElement, interactionPath, itemView, elementPositionInDataAdapter, elementsPathArray, null);

        // Captures see the new element before its tracking points are handled.
        elementsCapturesHandler.handleListElementAdded(elementItem, elementsPathArray);

        //handle tracking points for the newly added element
        oneInteractionElementsPath.handleElementItemTrackingPointsOnAdd(elementItem, elementsPathArray);
    }

    /**
     * Removes {@link ElementItem} that corresponds to {@link View} being detached from currently
     * visible view.
     * @param collectionViewElementItem {@link ElementItem} for collection view
     * @param collectionItemElement {@link ElementItem} of the list item being detached, may be null
     * @param elementsPathArray elements path map of the screen
     */
    protected void collectionItemRemoved(@NonNull final ElementItem collectionViewElementItem,
                                         @Nullable final ElementItem collectionItemElement,
                                         @NonNull final ArrayMap<String, ElementItem> elementsPathArray) {

        // A null item element makes removal a no-op.
        if (collectionItemElement != null) {

            // Captures are notified before removeCollectionViewItem runs.
            elementsCapturesHandler.handleListItemRemoved(collectionItemElement, elementsPathArray);
            oneInteractionElementsPath.removeCollectionViewItem(collectionViewElementItem,
                    collectionItemElement, interactionPath, elementsPathArray);

        }
    }
}
