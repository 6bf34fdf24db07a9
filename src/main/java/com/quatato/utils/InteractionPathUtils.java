package com.quatato.utils;

import android.support.annotation.NonNull;

/**
 * The class encapsulates some useful methods dealing with the path of the interaction.
 */
@SuppressWarnings("WeakerAccess")
public class InteractionPathUtils {
    /**
     * Check if the given String is the path of the interaction and not the path of the touchpoint.
     *
     * @param interactionPath
     *  the string to check
     * @param touchpointUri
     *  the path to the touchpoint
     * @return
     *  {@code true} if the given String is the path of the interaction
     */
    public static boolean isPathAnInteractionPath(@NonNull String interactionPath, @NonNull String touchpointUri) {
        return !interactionPath.matches(Validator.OTHER_TOUCHPOINT_INTERACTION_PATH_PATTERN) || interactionPath.startsWith(touchpointUri);
    }
}
