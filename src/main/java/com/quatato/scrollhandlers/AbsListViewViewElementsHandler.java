/*
 * Turns a list adapter position into the screen's stored element for that row, then hands it to
 * the shared removal logic. This lets AbsListView scroll tracking report rows that left the screen
 * by position alone. A null lookup result is passed on and ignored by the base class.
 */
package com.quatato.scrollhandlers;

import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;

import com.quatato.OneInteractionElementsPath;
import com.quatato.utils.ElementItem;

/**
 * Handler for {@link android.widget.AbsListView} element events.
 */
public class AbsListViewViewElementsHandler extends BaseCollectionViewElementsHandler {

    public AbsListViewViewElementsHandler(String interactionPath,
                                          OneInteractionElementsPath oneInteractionElementsPath) {
        super(interactionPath, oneInteractionElementsPath);
    }

    protected void collectionItemRemoved(@NonNull ElementItem collectionViewElement,
                                         int elementPositionInDataAdapter,
                                         @NonNull ArrayMap<String, ElementItem> elementsPathArray) {
        ElementItem elementItem = oneInteractionElementsPath.findCollectionViewChildElement(collectionViewElement,
                elementPositionInDataAdapter, elementsPathArray);
        super.collectionItemRemoved(collectionViewElement, elementItem, elementsPathArray);
    }
}
