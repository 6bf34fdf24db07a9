/*
 * Receives parsed cloud messages and token refresh events from the messaging receiver.
 */
package com.quatato.messaging;

import android.support.annotation.NonNull;

public interface PushMessagingEventHandler {
    void onCloudMessageReceived(@NonNull OneCloudMessage cloudMessage);

    void onTokenRefreshed();
}
