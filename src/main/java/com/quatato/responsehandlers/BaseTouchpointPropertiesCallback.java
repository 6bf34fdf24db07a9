/*
 * A properties callback that always removes the same fixed touchpoint properties file, whatever
 * the interaction path is.
 */
package com.quatato.responsehandlers;

import android.support.annotation.NonNull;

import com.quatato.interfaces.LocalStorageUtils;
import com.quatato.interfaces.PreferenceManager;
import com.quatato.utils.NetworkErrorHandler;
import com.quatato.utils.QueueManager;

public class BaseTouchpointPropertiesCallback extends BasePropertiesCallback {

    /**
     * The base callback builds instances of this class with an empty path, null storage and the
     * removal flag off, so those resent requests never touch the file.
     */
    public BaseTouchpointPropertiesCallback(@NonNull String requestInteractionPath,
                                            @NonNull QueueManager queueManager,
                                            @NonNull PreferenceManager preferenceManager,
                                            @NonNull NetworkErrorHandler runtimeApiErrorsHandler,
                                            @NonNull LocalStorageUtils localStorageUtils,
                                            boolean needToRemovePropertiesFile) {
        super(requestInteractionPath, queueManager, preferenceManager, runtimeApiErrorsHandler, localStorageUtils, needToRemovePropertiesFile);
    }

    @Override
    protected @NonNull String getFilePath() {
        return LocalStorageUtils.TOUCHPOINT_PROPERTIES_FILE_NAME;
    }
}
