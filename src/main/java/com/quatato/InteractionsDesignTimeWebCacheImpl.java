/*
 * Keeps design-time context responses in a HashMap, one entry per interaction path, with no
 * synchronization; clear drops every entry at once.
 */
package com.quatato;

import com.quatato.connectivity.entitys.responses.InteractionRegionResponse;

import java.util.HashMap;
import java.util.Map;

public class InteractionsDesignTimeWebCacheImpl implements InteractionsDesignTimeWebCache {

    /**
     * HashMap allows null values, so a null from get does not tell a missing path from a cached
     * null.
     */
    private final Map<String, InteractionRegionResponse> contextResponses = new HashMap<>();

    @Override
    public void clear() {
        contextResponses.clear();
    }

    /**
     * A later response for the same path replaces the earlier one.
     */
    @Override
    public void cacheInteractionRegionContextResponse(String interactionPath, InteractionRegionResponse response) {
        contextResponses.put(interactionPath, response);
    }

    @Override
    public InteractionRegionResponse getCachedContextResponseForInteraction(String interactionPath) {
        return contextResponses.get(interactionPath);
    }
}
