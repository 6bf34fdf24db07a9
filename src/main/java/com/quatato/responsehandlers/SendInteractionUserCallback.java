/*
 * Passes the outcome of a track-interaction request to a caller-supplied GetCallback, giving it
 * either a response or an exception on each path. This class replaces the base failure handling,
 * so a rejected request is reported to the caller rather than split and resent.
 */
package com.quatato.responsehandlers;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.quatato.connectivity.NetworkOperationError;
import com.quatato.connectivity.entitys.responses.BaseResponse;
import com.quatato.interfaces.GetCallback;
import com.quatato.interfaces.PreferenceManager;
import com.quatato.utils.NetworkErrorHandler;
import com.quatato.utils.QueueManager;
import com.quatato.utils.QuatatoException;

public class SendInteractionUserCallback extends BaseCallback {

    GetCallback<BaseResponse> userCallback;

    public SendInteractionUserCallback(@NonNull GetCallback<BaseResponse> callback,
                                       @NonNull String interactionPath,
                                       @NonNull QueueManager queueManager,
                                       @NonNull PreferenceManager preferenceManager,
                                       @NonNull NetworkErrorHandler runtimeApiErrorsHandler) {
        super(interactionPath, queueManager, preferenceManager, runtimeApiErrorsHandler);
        userCallback = callback;
    }

    @Override
    protected void successExtension(@NonNull BaseResponse response) {
        // The path is set on the response before the caller sees it, so the response carries the
        // path of its request.
        response.setInteractionPath(requestInteractionPath);
        userCallback.done(response, null);
    }

    @Override
    protected void nullResponseExtension() {
        userCallback.done(null, new QuatatoException(2, "Request TrackInteraction is empty."));
    }

    @Override
    protected void failureExtension(@Nullable NetworkOperationError error) {
        // A null error is still reported, with status -1 and a fixed message in place of the HTTP
        // status and error text.
        userCallback.done(null, new QuatatoException(error != null ? error.getHttpStatusCode() : -1,
                error != null ? error.getMessage() : " null error object"));
    }
}
