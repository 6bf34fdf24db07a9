/*
 * Contract for local persistence: a push token that may be null, saved together with a
 * need-to-send flag, objects saved by key, files removed by id, and calls that send stored
 * properties and the token.
 */
package com.quatato.interfaces;

import android.support.annotation.Nullable;

public interface LocalStorageUtils {
    public static final String PROPERTIES_FILE_NAME = "InteractionProperties_";
    public static final String TOUCHPOINT_PROPERTIES_FILE_NAME = "BaseTouchpointProperties";

    @Nullable
    String getPushToken();

    void removeFile(String id);

    void saveObject(String key, Object object);

    void savePushToken(String newToken, boolean needToSend);

    void sendPropertiesFromFiles();

    void sendPushToken();
}
