/*
 * Sends a triggered interaction's response straight to a listener instead of through the normal
 * interaction handling. When a listener is present, the parent's interaction-path check, caching,
 * optimization processing and activity tracking are all skipped. Only when there is no listener
 * does the parent's path-checked handling run. Failures and null responses behave as in the
 * parent.
 */
package com.quatato.responsehandlers;

import android.support.annotation.NonNull;

import com.quatato.OneActivityInteractions;
import com.quatato.OptimizationsHandler;
import com.quatato.connectivity.entitys.responses.BaseResponse;
import com.quatato.interfaces.InteractionCallback;
import com.quatato.interfaces.PreferenceManager;
import com.quatato.utils.NetworkErrorHandler;
import com.quatato.utils.QueueManager;

/**
 * Response handler that passes successful responses to the triggeredInteractionCallback when one is set.
 */
public class SendTriggeredInteractionCallback extends SendInteractionCallback {

    private InteractionCallback triggeredInteractionCallback;

    public SendTriggeredInteractionCallback(@NonNull String requestInteractionPath,
                                            @NonNull QueueManager queueManager,
                                            @NonNull PreferenceManager preferenceManager,
                                            @NonNull NetworkErrorHandler runtimeApiErrorsHandler,
                                            @NonNull OptimizationsHandler optimizationsHandler,
                                            @NonNull OneActivityInteractions activityInteractions,
                                            @NonNull String touchpointUri,
                                            @NonNull InteractionCallback triggeredInteractionCallback) {
        super(requestInteractionPath, queueManager, preferenceManager, runtimeApiErrorsHandler, optimizationsHandler, activityInteractions, touchpointUri);
        this.triggeredInteractionCallback = triggeredInteractionCallback;
    }

    @Override
    protected void successExtension(@NonNull BaseResponse response) {
        // The parameter is marked non-null, but this check keeps a null listener working: such an
        // instance behaves exactly like a plain interaction callback.
        if (triggeredInteractionCallback != null) {
            response.setInteractionPath(requestInteractionPath);
            triggeredInteractionCallback.onReceive(requestInteractionPath, response);
        }
        else super.successExtension(response); // will save to cache, etc
    }
}
