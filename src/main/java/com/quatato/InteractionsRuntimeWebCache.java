package com.quatato;

import com.quatato.connectivity.entitys.responses.BaseResponse;

/**
 * Keeps the last interaction response per interaction path.
 */
public interface InteractionsRuntimeWebCache {
    void cacheTrackInteractionResponse(String interactionPath, BaseResponse response);

    BaseResponse getCachedTrackInteractionResponse(String interactionPath);
}
