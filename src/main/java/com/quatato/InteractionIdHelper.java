package com.quatato;

import android.support.annotation.Nullable;
import android.view.View;

/**
 * Keeps the interaction path of a view, and its "excluded" mark, in the view's tags.
 */
public class InteractionIdHelper {

    private InteractionIdHelper() {
    }

    /**
     * The path tagged on this very view (explicit or automatic), or null.
     */
    @Nullable
    public static String getDefinedInteractionPath(View view) {
        if (view == null) {
            return null;
        }
        Object tag = view.getTag(R.id.one_interaction_path_tag_key);
        return tag instanceof String ? (String) tag : null;
    }

    public static void setDefinedInteractionPath(View view, String interactionPath) {
        view.setTag(R.id.one_interaction_path_tag_key, interactionPath);
    }

    public static void setIgnoreInteractionTag(View view) {
        view.setTag(R.id.one_interaction_ignore_tag_key, Boolean.TRUE);
    }

    public static boolean isInteractionViewIgnored(View view) {
        return view != null && Boolean.TRUE.equals(view.getTag(R.id.one_interaction_ignore_tag_key));
    }

    /**
     * Gives the root view of an activity or fragment its automatic path, "/" + the owner's simple
     * class name, unless the view already has a path or is excluded.
     *
     * @param owner the Activity or fragment the view belongs to
     * @return the view's path, or null for an excluded view
     */
    @Nullable
    public static String getInteractionPathForView(Object owner, View view) {
        String interactionPath = getDefinedInteractionPath(view);
        if (interactionPath == null && view != null && owner != null && !isInteractionViewIgnored(view)) {
            interactionPath = "/" + owner.getClass().getSimpleName();
            setDefinedInteractionPath(view, interactionPath);
        }
        return interactionPath;
    }

    /**
     * The page name of an interaction: the last segment of its path ("/shop/Cart" gives "Cart").
     */
    public static String generateInteractionNameFromPath(String interactionPath) {
        if (interactionPath == null) {
            return null;
        }
        String[] segments = interactionPath.split("/");
        for (int i = segments.length - 1; i >= 0; i--) {
            if (!segments[i].isEmpty()) {
                return segments[i];
            }
        }
        return interactionPath;
    }
}
