package com.quatato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.quatato.messaging.CloudMessagingManager;
import com.quatato.messaging.OneCloudMessagingReceiver;
import com.quatato.utils.ObservableCacheBackedPreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushMessagingTest {

    private final List<String> sent = new ArrayList<>();
    private Application app;
    private CloudMessagingManager manager;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        manager = new CloudMessagingManager(app, new RuntimeNetworkController() {
            @Override
            public void sendPushToken(String pushToken) {
                sent.add("token " + pushToken);
            }

            @Override
            public void sendResponseCodeForOptimizationPoint(String responseCode, String interactionPath) {
                sent.add(responseCode + " " + interactionPath);
            }
        }, new ObservableCacheBackedPreferenceManager(app));
        One.getInstance(app).cloudMessagingManager = manager;
        notifications = shadowOf((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static Intent push(String... keysAndValues) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            intent.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        }
        return intent;
    }

    private void awaitSent(int count) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        for (int i = 0; i < 200 && sent.size() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void pushShowsANotificationWhoseTapReportsAndOpensTheTarget() {
        OneCloudMessagingReceiver receiver = new OneCloudMessagingReceiver();
        receiver.onReceive(app, new Intent());
        receiver.onReceive(app, push("one-message", "Hi", "one-positiveCode", "p1"));
        assertEquals(0, notifications.size());

        receiver.onReceive(app, push("gcm.notification.one-message", "Hi", "one-positiveCode", "p1",
                "one-neutralCode", "n1", "one-targetUrl", "https://www.example.com/offer"));
        android.app.Notification shown = notifications.getAllNotifications().get(0);
        assertEquals("Hi", shown.extras.getString(android.app.Notification.EXTRA_TEXT));
        assertTrue(((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotificationChannel(shown.getChannelId()) != null);
        assertEquals("[n1 /one-pushNotification]", sent.toString());

        PendingIntent tap = shown.contentIntent;
        new CloudMessagingManager.UserNotificationInteractionReceiver().onReceive(app, shadowOf(tap).getSavedIntent());
        assertEquals("[n1 /one-pushNotification, p1 /one-pushNotification]", sent.toString());
        assertEquals(0, notifications.size());
        assertEquals("https://www.example.com/offer", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void aRefreshedTokenIsRegisteredAndSentAgain() throws InterruptedException {
        manager.enableCloudMessaging(true);
        awaitSent(1);
        new OneCloudMessagingReceiver().onReceive(app, new Intent("com.google.android.gms.iid.InstanceID"));
        awaitSent(2);
        assertEquals(2, sent.size());
        assertTrue(sent.get(0).startsWith("token ") && sent.get(0).length() > 10);
        assertEquals(sent.get(0), sent.get(1));
    }
}
