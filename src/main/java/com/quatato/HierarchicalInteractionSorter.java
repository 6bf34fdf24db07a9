/*
 * Orders interactive views so that a view nested inside other listed views comes after them. For
 * each view, it walks up the parent chain and counts how many ancestors are other members of the
 * list. The walk stops below the root view and at any parent that is not a View. It then fills the
 * result from the end, highest count first, so the final order is by ascending count, with ties
 * kept in their input order. For example, with A containing B, B containing C, and D unrelated,
 * the input [C, D, A, B] gives counts 2, 0, 0, 1 and the result [D, A, B, C].
 */
package com.quatato;

import android.view.View;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Interactive View sorting utility.
 *
 */
public class HierarchicalInteractionSorter implements InteractionsSorter {

    private static final String TAG = "InteractionSorter";
    private static final boolean DEBUG = true;
    /**
     * A count is never negative, so -1 cannot collide with a real count when marking an entry as
     * already placed.
     */
    private static final int PROCESSED = -1;

    @Override
    public List<View> sortInteractionViews(List<View> interactions) {
        List<View> orderedInteractions;

        // An empty input returns an immutable empty list. This check also prevents the read of
        // index 0 when the maximum count is computed.
        if (interactions.size() == 0) {
            orderedInteractions = Collections.emptyList();
        } else {
            View[] orderedTrackableInteractionsArray =
                    new View[interactions.size()];

            int[] eachInteractionParentsCount =
                    new int[interactions.size()];

            for (int i = 0; i < interactions.size(); i++) {
                // The root view is never counted as an ancestor, because the loop stops when the
                // parent is the root.
                View rootView = interactions.get(i);

                // Looking for parents
                while (rootView.getParent() != null &&
                        rootView.getParent() instanceof View
                        && rootView.getRootView() != rootView.getParent()) {
                    View possibleParent = (View) rootView.getParent();

                    // Checking for parents being an interaction views
                    for (int j = 0; j < interactions.size(); j++) {

                        // Avoid self comparison.
                        if (j != i) {
                            View otherInteraction = interactions.get(j);

                            if (otherInteraction == possibleParent) {
                                // Increase counter and move up.
                                eachInteractionParentsCount[i] += 1;
                                // Stops searching once the parent has matched a list member, so
                                // each ancestor adds at most 1 before the walk moves one level up.
                                break;
                            }
                        }
                    }

                    rootView = possibleParent;
                }
            }

            // Find max counter
            int maxValue = eachInteractionParentsCount[0];

            for (int i = 0; i < eachInteractionParentsCount.length; i++) {
                maxValue = eachInteractionParentsCount[i] > maxValue ? eachInteractionParentsCount[i] : maxValue;
            }

            // and now - reverse lookup for orders.
            int addedElementsCount = 0;

            // Doing it - from higher values to lower, filling the array from its end
            for (int i = maxValue; i >= 0; i--) {
                // Scanning j downward while filling slots from the back keeps views with equal
                // counts in their original relative order.
                for (int j = eachInteractionParentsCount.length - 1; j >= 0; j--) {
                    if (eachInteractionParentsCount[j] != PROCESSED
                            && eachInteractionParentsCount[j] == i) {
                        orderedTrackableInteractionsArray[orderedTrackableInteractionsArray.length - 1 - addedElementsCount]
                                = interactions.get(j);
                        eachInteractionParentsCount[j] = PROCESSED;
                        addedElementsCount++;
                    }
                }
            }

            // Arrays.asList returns a fixed-size list backed by the array, so callers cannot add
            // or remove elements.
            orderedInteractions = Arrays.asList(orderedTrackableInteractionsArray);
        }

        return orderedInteractions;

    }

}
