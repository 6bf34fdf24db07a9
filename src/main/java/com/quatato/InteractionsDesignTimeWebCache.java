package com.quatato;

import com.quatato.connectivity.entitys.responses.InteractionRegionResponse;

/**
 * Design-time contexts of the interactions on screen, keyed by interaction path (without the
 * touchpoint prefix).
 */
public interface InteractionsDesignTimeWebCache {

    void clear();

    void cacheInteractionRegionContextResponse(String interactionPath, InteractionRegionResponse response);

    InteractionRegionResponse getCachedContextResponseForInteraction(String interactionPath);
}
