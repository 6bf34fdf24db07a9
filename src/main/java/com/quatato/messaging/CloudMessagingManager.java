/*
 * Ties cloud messaging to the network layer. enableCloudMessaging stores the flag and runs a
 * MessagingRegistrationTask with the current sender id; the task calls back onRegistrationSuccess,
 * which sends the token through RuntimeNetworkController, or onRegistrationFailure.
 * onTokenRefreshed repeats registration while the stored flag is on. Received messages become
 * system notifications and report their neutral code, and the nested receiver handles taps by
 * reporting the positive code against the same push path. The sender id must be set before
 * enabling, because the task takes it when it is created.
 */
package com.quatato.messaging;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.quatato.OneInternalProvider;
import com.quatato.R;
import com.quatato.RuntimeNetworkController;
import com.quatato.interfaces.SimplePreferenceManager;
import com.quatato.utils.QuatatoLogger;

/**
 * Registers for cloud messaging, sends the push token and shows the push messages received as
 * system notifications. Whether messaging is on and the GCM sender id are kept across runs.
 */
public class CloudMessagingManager implements PushMessagingEventHandler,
        MessagingRegistrationTask.MessagingRegistrationCallback {
    /**
     * Preference keys; the flag and the sender id are read back from these in later runs.
     */
    private static final String MESSAGING_ENABLED_PREFERENCE = "one-cloud-messaging-enabled";
    private static final String SENDER_ID_PREFERENCE = "one-cloud-messaging-sender-id";
    private static final String CHANNEL_ID = "one-push-notifications";
    /**
     * A push message belongs to no interaction, so its response codes are reported against this.
     */
    static final String PUSH_INTERACTION_PATH = "/one-pushNotification";

    private final Context context;
    private final RuntimeNetworkController runtimeNetworkController;
    private final SimplePreferenceManager preferenceManager;
    private String gcmSenderId;
    private MessagingRegistrationTask registrationTask;

    public CloudMessagingManager(@NonNull Context context, @NonNull RuntimeNetworkController runtimeNetworkController,
                                 @NonNull SimplePreferenceManager preferenceManager) {
        // Only the application context is kept, so no activity passed in stays referenced by the
        // manager.
        this.context = context.getApplicationContext();
        this.runtimeNetworkController = runtimeNetworkController;
        this.preferenceManager = preferenceManager;
        // Starts from the sender id stored in an earlier run, so enabling works without calling
        // setGCMSenderId first.
        this.gcmSenderId = senderIdPersisted(preferenceManager);
    }

    public static boolean isMessagingEnabledPersistedFlag(@NonNull SimplePreferenceManager preferenceManager) {
        return preferenceManager.getBooleanProperty(MESSAGING_ENABLED_PREFERENCE);
    }

    public static String senderIdPersisted(@NonNull SimplePreferenceManager preferenceManager) {
        return preferenceManager.getStringProperty(SENDER_ID_PREFERENCE);
    }

    public void setGCMSenderId(String gcmSenderId) {
        this.gcmSenderId = gcmSenderId;
        // Only stored here; a registration already running keeps its old sender id until
        // enableCloudMessaging is called again.
        preferenceManager.putStringProperty(SENDER_ID_PREFERENCE, gcmSenderId);
    }

    /**
     * Saves the choice; enabling (again) starts a new registration, disabling stops the one running.
     */
    public void enableCloudMessaging(boolean enable) {
        preferenceManager.putBooleanProperty(MESSAGING_ENABLED_PREFERENCE, enable);
        // Any running task is cancelled and dropped first, so the manager holds at most one
        // registration task at a time.
        if (registrationTask != null) {
            registrationTask.cancel();
            registrationTask = null;
        }
        if (enable) {
            registrationTask = new MessagingRegistrationTask(this, context, gcmSenderId);
            registrationTask.run();
        }
    }

    @Override
    public void onRegistrationSuccess(@NonNull String token) {
        QuatatoLogger.log(QuatatoLogger.DEBUG_LEVEL, "Registered for cloud messaging");
        runtimeNetworkController.sendPushToken(token);
    }

    @Override
    public void onRegistrationFailure() {
        QuatatoLogger.log(QuatatoLogger.DEBUG_LEVEL, "Cloud messaging registration stopped without a token");
    }

    @Override
    public void onTokenRefreshed() {
        // Re-registers only if messaging was last enabled; enableCloudMessaging(true) replaces any
        // running task with a fresh one, which sends the new token.
        if (isMessagingEnabledPersistedFlag(preferenceManager)) {
            enableCloudMessaging(true);
        }
    }

    /**
     * Posts the message as a system notification and reports its neutral code, the receipt.
     */
    @Override
    public void onCloudMessageReceived(@NonNull OneCloudMessage cloudMessage) {
        Notification notification = new OneNotificationFactory(context).createNotification(cloudMessage);
        // When the factory gives no notification, nothing is shown and no receipt code is sent.
        if (notification == null) {
            return;
        }
        // From Android 8.0 a notification needs a channel, so the channel is created and the built
        // notification is rebuilt with its id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager systemNotificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            systemNotificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.oneres_push_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
            notification = Notification.Builder.recoverBuilder(context, notification).setChannelId(CHANNEL_ID).build();
        }
        // The message id serves as the notification id, so the tap receiver can cancel exactly
        // this notification.
        NotificationManagerCompat.from(context).notify(cloudMessage.getMessageId(), notification);
        sendResponseCode(cloudMessage.getOneNeutralCode());
    }

    /**
     * Package-private so the nested receiver can report the positive code through the current
     * manager.
     */
    void sendResponseCode(String code) {
        runtimeNetworkController.sendResponseCodeForOptimizationPoint(code, PUSH_INTERACTION_PATH);
    }

    /**
     * A tap on a push notification: removes it, reports the positive code and opens the target
     * URL, or the app when there is none.
     */
    public static class UserNotificationInteractionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            OneCloudMessage cloudMessage = intent.getParcelableExtra("ONE_CLOUD_MESSAGE");
            if (cloudMessage == null) {
                return;
            }
            NotificationManagerCompat.from(context).cancel(cloudMessage.getMessageId());

            // The receiver has no manager of its own, so it asks the provider for the current
            // handler and reports only when that handler is this class.
            PushMessagingEventHandler handler = OneInternalProvider.providePushMessagingEventHandler();
            if (handler instanceof CloudMessagingManager) {
                ((CloudMessagingManager) handler).sendResponseCode(cloudMessage.getOnePositiveCode());
            } else {
                QuatatoLogger.errorLog("Push notification response not sent: cloud messaging is not enabled");
            }

            // A missing or empty target URL opens the app's launch intent; that lookup can give
            // null, in which case nothing is opened.
            Intent target = TextUtils.isEmpty(cloudMessage.getOneTargetUrl())
                    ? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                    : new Intent(Intent.ACTION_VIEW, Uri.parse(cloudMessage.getOneTargetUrl()));
            if (target != null) {
                // Starting an activity from a receiver's context, outside any activity, needs a
                // new task.
                target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(target);
                } catch (ActivityNotFoundException e) {
                    QuatatoLogger.errorLog("No activity found to open " + target.getData());
                }
            }
        }
    }
}
