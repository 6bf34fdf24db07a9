/*
 * Static shortcuts to the design-time web cache held by the NetworkController singleton, including
 * a lookup of the cached region response for one named interaction.
 */
package com.quatato;

import com.quatato.connectivity.entitys.responses.InteractionRegionResponse;

public abstract class AdminModeWebCacheAdapter {

    public static InteractionsDesignTimeWebCache getAdminModeWebCache() {
        return NetworkController.getInstance().
                getDesignTimeNetworkController().getAdminModeWebCache();
    }

    public static InteractionRegionResponse getCachedContextResponseForInteraction(String interactionName) {
        return getAdminModeWebCache().getCachedContextResponseForInteraction(interactionName);
    }
}
