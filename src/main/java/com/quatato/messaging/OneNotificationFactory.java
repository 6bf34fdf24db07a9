/*
 * Builds a system notification for a OneCloudMessage, using the app's own icon and label. Tapping
 * it fires a broadcast to CloudMessagingManager.UserNotificationInteractionReceiver carrying the
 * parcelled message. It returns null when the message text is missing, the app has no icon, or the
 * package lookup fails.
 */
package com.quatato.messaging;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.quatato.utils.QuatatoLogger;

class OneNotificationFactory {
    private final Context context;

    OneNotificationFactory(Context context) {
        this.context = context;
    }

    @Nullable
    Notification createNotification(@NonNull OneCloudMessage cloudMessage) {
        Notification notification = null;
        // The message text becomes the notification body, so there is nothing to show without it.
        if (cloudMessage.getOneMessage() == null) {
            QuatatoLogger.log(QuatatoLogger.DEBUG_LEVEL,
                    "Can't create notification: one message doesn't contain \"one-message\" field");
        } else {
            try {
                PackageManager packageManager = context.getPackageManager();
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(),
                                                                                    PackageManager.GET_META_DATA);
                int applicationIconResourceId = applicationInfo.icon;
                // An icon resource id of 0 means the application declares no icon, and a
                // notification needs a small icon.
                if (applicationIconResourceId == 0) {
                    QuatatoLogger.log(QuatatoLogger.DEBUG_LEVEL,
                            "Can't create notification: app icon wasn't specified");
                } else {
                    CharSequence applicationName = packageManager.getApplicationLabel(applicationInfo);
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                            .setContentText(cloudMessage.getOneMessage())
                            .setSmallIcon(applicationIconResourceId)
                            .setContentTitle(applicationName != null ? applicationName.toString() : "");

                    Intent intentToFire = new Intent(context, CloudMessagingManager.UserNotificationInteractionReceiver.class);
                    // generate the local id before the message is parcelled into the intent
                    cloudMessage.getMessageId();
                    // The message is parcelled here, so its id must already be set for the
                    // receiving side to see the same id.
                    intentToFire.putExtra("ONE_CLOUD_MESSAGE", cloudMessage);
                    intentToFire.setAction("com.quatato.sdk.ONE_PUSH_NOTIFICATION_INTENT_ACTION");
                    // The message id as request code gives each notification its own PendingIntent.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, cloudMessage.getMessageId(), intentToFire,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    builder.setContentIntent(pendingIntent);

                    notification = builder.build();
                }
            } catch (PackageManager.NameNotFoundException e) {
                // On lookup failure the stack trace is printed and null is returned.
                e.printStackTrace();
            }
        }

        return notification;
    }
}
