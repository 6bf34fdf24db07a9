/*
 * Handles the answer to a runtime request before a subclass sees it. A null response goes straight
 * to nullResponseExtension. Otherwise a non-empty tid is stored in the preferences; if an identity
 * sync was flagged as pending, the flag is cleared and the sync is started through the network
 * controller, but only once that controller is initialised. The success hook then runs. A failure
 * is logged against the request's interaction path before the failure hook runs, so subclasses
 * supply only the three hooks, which always run after the shared steps.
 */
package com.quatato.responsehandlers;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.quatato.NetworkController;
import com.quatato.connectivity.NetworkOperationCallback;
import com.quatato.connectivity.NetworkOperationError;
import com.quatato.connectivity.entitys.responses.BaseResponse;
import com.quatato.interfaces.PreferenceManager;
import com.quatato.utils.NetworkErrorHandler;
import com.quatato.utils.QueueManager;
import com.quatato.utils.TextUtil;

/**
 * Common part of the runtime callbacks: a response's tid is stored (and an identity sync that
 * waited for the first tid is run), failures are logged; subclasses add the rest.
 */
public abstract class ExtensibleRuntimeBaseNetworkOperationCallback implements NetworkOperationCallback<BaseResponse> {

    /**
     * Key under which a failure of this request is logged.
     */
    protected String requestInteractionPath;
    protected QueueManager queueManager;
    protected PreferenceManager preferenceManager;
    protected NetworkErrorHandler runtimeApiErrorHandler;

    public ExtensibleRuntimeBaseNetworkOperationCallback(@NonNull String requestInteractionPath,
                                                         @NonNull QueueManager queueManager,
                                                         @NonNull PreferenceManager preferenceManager,
                                                         @NonNull NetworkErrorHandler runtimeApiErrorsHandler) {
        this.requestInteractionPath = requestInteractionPath;
        this.queueManager = queueManager;
        this.preferenceManager = preferenceManager;
        this.runtimeApiErrorHandler = runtimeApiErrorsHandler;
    }

    @Override
    public void onSuccess(BaseResponse response) {
        if (response == null) {
            nullResponseExtension();
            return;
        }
        // A response whose tid is empty leaves the stored tid and any pending sync as they are.
        if (preferenceManager != null && !TextUtil.isEmpty(response.getTid())) {
            preferenceManager.setTid(response.getTid());
            if (preferenceManager.isNeedIdentitySync()) {
                // The flag is cleared before the sync starts, so later responses do not start it
                // again; if the controller is not initialised yet, the flag is still cleared and
                // this sync is skipped.
                preferenceManager.needIdentitySync(false);
                if (NetworkController.getInstance().isInit()) {
                    NetworkController.getInstance().getRuntimeNetworkController().identitySync(preferenceManager.getIdentitySyncURL());
                }
            }
        }
        // Runs whether or not a tid was stored.
        successExtension(response);
    }

    @Override
    public void onFailure(NetworkOperationError error) {
        if (runtimeApiErrorHandler != null) {
            // The handler only logs; failureExtension runs even when no handler is set.
            runtimeApiErrorHandler.logNetworkError(requestInteractionPath, error);
        }
        failureExtension(error);
    }

    protected abstract void successExtension(@NonNull BaseResponse response);

    protected abstract void failureExtension(@Nullable NetworkOperationError error);

    protected abstract void nullResponseExtension();
}
