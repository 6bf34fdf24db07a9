package com.quatato.highlight;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.quatato.InteractionIdHelper;
import com.quatato.OneInteractionElementsPath;

import java.util.List;

/**
 * Class giving visibility resolve to invisible interactions.
 */
class TransparentInteractionsFilter {

    /**
     * @param interactions - list of interactions to get checked
     *
     * @return - list of visible interactions
     */
    static List<View> filterInteractions(Activity activity, List<View> interactions) {
        // Removes rejected views from the given list in place and returns that same list, so the
        // list must be modifiable.
        for (int i = 0; i < interactions.size(); i++) {
            if (!isInteractionVisible(activity, interactions.get(i))) {
                interactions.remove(i);
                // Stay on this index, because remove shifted the next view into it.
                i--;
            }
        }

        return interactions;
    }

    /**
     * @param view - view to get checked
     *
     * @return - true if view needs to be kept, false otherwise
     */
    private static boolean isInteractionVisible(Activity activity, View view) {

        // Keeps a view only if it is VISIBLE and is a ViewGroup with at least one VISIBLE direct
        // child. Plain views and empty groups are dropped unless the action bar check below keeps
        // them.
        boolean visible = view.getVisibility() == View.VISIBLE;

        boolean isChildrenVisible = false;
        if (visible && view instanceof ViewGroup) {
            ViewGroup regionViewGroup = ((ViewGroup) view);
            for (int i = 0; i < regionViewGroup.getChildCount(); i++) {
                isChildrenVisible = isChildrenVisible || regionViewGroup
                        .getChildAt(i).getVisibility() == View.VISIBLE;
            }
        }

        if (!(visible && isChildrenVisible ) && activity != null){
            //Check for interactions in the action bar

            String interactionPath = InteractionIdHelper.getDefinedInteractionPath(view);
            if(interactionPath != null) {

                if (OneInteractionElementsPath.isActivityInteraction(interactionPath))
                {
                    View actionBarView = ActionBarFinder.findActionBar(activity, view);

                    boolean actionBarIsInteraction = OneInteractionElementsPath.interactionContainsTrackableElements("", actionBarView);

                    if(actionBarIsInteraction) {
                        return true;
                    }
                }
           }

        }
        return visible && isChildrenVisible ;

    }
}
