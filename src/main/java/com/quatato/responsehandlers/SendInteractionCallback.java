/*
 * Handles successful interaction responses by caching them, running optimization processing on
 * them and recording them for activity tracking. Failures and null responses go to the base
 * callback, which turns a 400-rejected multi-property request into single-property resends.
 */
package com.quatato.responsehandlers;

import android.support.annotation.NonNull;

import com.quatato.OneActivityInteractions;
import com.quatato.OptimizationsHandler;
import com.quatato.connectivity.entitys.responses.BaseResponse;
import com.quatato.interfaces.PreferenceManager;
import com.quatato.utils.Constants;
import com.quatato.utils.InteractionPathUtils;
import com.quatato.utils.NetworkErrorHandler;
import com.quatato.utils.QueueManager;

public class SendInteractionCallback extends BaseCallback {

    private final OptimizationsHandler optimizationsHandler;
    private final OneActivityInteractions activityInteractions;
    /**
     * Checked against the request path on success to decide whether the response is handled at
     * all.
     */
    private final String touchpointUri;

    public SendInteractionCallback(@NonNull String requestInteractionPath,
                                   @NonNull QueueManager queueManager,
                                   @NonNull PreferenceManager preferenceManager,
                                   @NonNull NetworkErrorHandler runtimeApiErrorsHandler,
                                   @NonNull OptimizationsHandler optimizationsHandler,
                                   @NonNull OneActivityInteractions activityInteractions,
                                   @NonNull String touchpointUri) {
        super(requestInteractionPath, queueManager, preferenceManager, runtimeApiErrorsHandler);
        this.optimizationsHandler = optimizationsHandler;
        this.activityInteractions = activityInteractions;
        this.touchpointUri = touchpointUri;
    }

    @Override
    protected void successExtension(@NonNull BaseResponse response) {
        // Only paths that the utility accepts as interaction paths for this touchpoint are
        // processed. For any other path the response is dropped without being cached or tracked.
        if (InteractionPathUtils.isPathAnInteractionPath(requestInteractionPath, touchpointUri)) {
            queueManager.saveToCache(response, Constants.RequestTypes.SEND_INTERACTION_TYPE);
            optimizationsHandler.processOptimizations(requestInteractionPath, response, true);
            activityInteractions.cacheTrackInteractionResponse(requestInteractionPath, response);
        }
    }

}
