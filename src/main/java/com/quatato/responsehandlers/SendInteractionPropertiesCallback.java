/*
 * A properties callback whose file name depends on the interaction path, so each path has its own
 * stored properties file.
 */
package com.quatato.responsehandlers;

import android.support.annotation.NonNull;

import com.quatato.interfaces.LocalStorageUtils;
import com.quatato.interfaces.PreferenceManager;
import com.quatato.utils.NetworkErrorHandler;
import com.quatato.utils.QueueManager;

public class SendInteractionPropertiesCallback extends BasePropertiesCallback {

    public SendInteractionPropertiesCallback(@NonNull String requestInteractionPath,
                                             @NonNull QueueManager queueManager,
                                             @NonNull PreferenceManager preferenceManager,
                                             @NonNull NetworkErrorHandler runtimeApiErrorsHandler,
                                             @NonNull LocalStorageUtils localStorageUtils,
                                             boolean needToRemovePropertiesFile) {
        super(requestInteractionPath, queueManager, preferenceManager, runtimeApiErrorsHandler, localStorageUtils, needToRemovePropertiesFile);
    }

    @Override
    protected @NonNull String getFilePath() {
        // Slashes are stripped before colons become underscores. For example, the path
        // "site:/home/page" becomes "site:homepage" and then "site_homepage", which is appended to
        // the shared prefix.
        return LocalStorageUtils.PROPERTIES_FILE_NAME + requestInteractionPath.replace("/", "").replace(":", "_");
    }
}
