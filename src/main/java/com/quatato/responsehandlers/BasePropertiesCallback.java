/*
 * Extends the base callback so that, once a request finishes, a locally stored properties file can
 * be deleted, with subclasses naming the file through getFilePath. On failure the inherited logic
 * that splits a rejected request into single-property resends runs first, and the file is removed
 * after it.
 */
package com.quatato.responsehandlers;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.quatato.connectivity.NetworkOperationError;
import com.quatato.connectivity.entitys.responses.BaseResponse;
import com.quatato.interfaces.LocalStorageUtils;
import com.quatato.interfaces.PreferenceManager;
import com.quatato.utils.NetworkErrorHandler;
import com.quatato.utils.QueueManager;

/**
 * Removes the locally stored properties file once the request completes, if asked to.
 */
public abstract class BasePropertiesCallback extends BaseCallback {

    /**
     * May be null when the removal flag is false, as the base callback passes null for the
     * requests it resends. It is only used when the flag is set.
     */
    private LocalStorageUtils localStorageUtils;
    private boolean needToRemovePropertiesFile;

    public BasePropertiesCallback(@NonNull String requestInteractionPath,
                                  @NonNull QueueManager queueManager,
                                  @NonNull PreferenceManager preferenceManager,
                                  @NonNull NetworkErrorHandler runtimeApiErrorsHandler,
                                  @NonNull LocalStorageUtils localStorageUtils,
                                  boolean needToRemovePropertiesFile) {
        super(requestInteractionPath, queueManager, preferenceManager, runtimeApiErrorsHandler);
        this.needToRemovePropertiesFile = needToRemovePropertiesFile;
        this.localStorageUtils = localStorageUtils;
    }

    @Override
    protected void successExtension(@NonNull BaseResponse response) {
        if (needToRemovePropertiesFile) {
            // The file is removed after a success or a failure, but not after a null response,
            // whose inherited handler does nothing.
            localStorageUtils.removeFile(getFilePath());
        }
    }

    @Override
    protected void failureExtension(@Nullable NetworkOperationError error) {
        super.failureExtension(error); // will try to split properties in request
        if (needToRemovePropertiesFile) {
            localStorageUtils.removeFile(getFilePath());
        }
    }

    protected @NonNull abstract String getFilePath();
}
