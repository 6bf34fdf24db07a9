/*
 * Routes push-related broadcasts to the PushMessagingEventHandler supplied by OneInternalProvider.
 * Registration and instance-ID actions trigger a token refresh. Receive and messaging-event
 * actions are parsed into a OneCloudMessage and passed on. Broadcasts are dropped when no handler
 * is provided.
 */
package com.quatato.messaging;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.quatato.OneInternalProvider;
import com.quatato.utils.QuatatoLogger;

@SuppressWarnings("unused")
public class OneCloudMessagingReceiver extends WakefulBroadcastReceiver {

    private static final String TAG = OneCloudMessagingReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        QuatatoLogger.log(QuatatoLogger.DEBUG_LEVEL,
                            "Cloud messaging token refreshed");

        PushMessagingEventHandler pushMessagingEventHandler = OneInternalProvider.providePushMessagingEventHandler();
        // Without a handler there is nowhere to deliver the event, so the broadcast is ignored.
        if (pushMessagingEventHandler == null) return;

        switch (intent.getAction()) {
            case "com.google.android.c2dm.intent.REGISTRATION":
            case "com.google.android.gms.iid.InstanceID":
                pushMessagingEventHandler.onTokenRefreshed();
                break;
            case "com.google.android.c2dm.intent.RECEIVE":
            case "com.google.firebase.MESSAGING_EVENT":
                // Payloads missing a required field parse to null and are dropped without reaching
                // the handler.
                OneCloudMessage cloudMessage = OneCloudMessage.CloudMessageParser.parseMessage(intent);
                if (cloudMessage != null) {
                    pushMessagingEventHandler.onCloudMessageReceived(cloudMessage);
                }
                break;
        }
    }
}
