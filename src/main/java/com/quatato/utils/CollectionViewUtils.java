package com.quatato.utils;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;

public class CollectionViewUtils {

    public static final int NO_POSITION = -1;

    /**
     * Method for getting adapter position of child view
     * @param parentCollectionView parent view
     * @param child child view
     * @return  NO_POSITION if child view not found in parent view
     *          or child view adapter position in other case
     */
    public static int getChildAdapterPosition(@NonNull final View parentCollectionView, @NonNull final View child) throws
            UnsupportedOperationException {
        // Views that are neither a RecyclerView nor an AbsListView yield NO_POSITION.
        int childAdapterPosition = NO_POSITION;
        if (isRecycler(parentCollectionView)) {
            final RecyclerView recyclerViewParent = (RecyclerView) parentCollectionView;
            // RecyclerView.NO_POSITION and AbsListView's INVALID_POSITION are both -1, so "not
            // found" always equals NO_POSITION.
            childAdapterPosition = recyclerViewParent.getChildAdapterPosition(
                    child);
        } else if (isAbsListView(parentCollectionView)) {
            final AbsListView absListViewParent = (AbsListView) parentCollectionView;
            childAdapterPosition = absListViewParent.getPositionForView(child);
        }
        return childAdapterPosition;
    }

    /**
     * Checks if parent view is RecyclerView
     * @param parent parent view
     * @return true if implementation of parent view is RecyclerView class
     */
    public static boolean isRecycler(@NonNull View parent) {
        // Subclasses count too, since this is an instanceof test.
        return (parent instanceof RecyclerView);
    }

    /**
     * Checks if parent view is AbsListView
     * @param parent parent view
     * @return true if implementation of parent view is AbsListView class
     */
    public static boolean isAbsListView(@NonNull View parent) {
        return (parent instanceof AbsListView);
    }
}
