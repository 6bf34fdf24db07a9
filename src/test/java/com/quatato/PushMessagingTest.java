/*
 * Checks that a push token is sent to the server again after the instance ID refresh broadcast
 * arrives. setUp builds a CloudMessagingManager over a RuntimeNetworkController whose
 * sendPushToken only records the token. It installs that manager on the One singleton, so the
 * receiver reaches it.
 */
package com.quatato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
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

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushMessagingTest {

    private final List<String> sent = new ArrayList<>();
    private Application app;
    private CloudMessagingManager manager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        manager = new CloudMessagingManager(app, new RuntimeNetworkController() {
            @Override
            public void sendPushToken(String pushToken) {
                sent.add("token " + pushToken);
            }
        }, new ObservableCacheBackedPreferenceManager(app));
        One.getInstance(app).cloudMessagingManager = manager;
    }

    /**
     * Token work may finish off the test thread, so after three seconds of looper time it polls up
     * to 200 times, 10 ms apart, until count tokens are recorded. It returns without failing,
     * leaving any shortfall to the assertions.
     */
    private void awaitSent(int count) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        for (int i = 0; i < 200 && sent.size() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aRefreshedTokenIsRegisteredAndSentAgain() throws InterruptedException {
        manager.enableCloudMessaging(true);
        awaitSent(1);
        new OneCloudMessagingReceiver().onReceive(app, new Intent("com.google.android.gms.iid.InstanceID"));
        awaitSent(2);
        assertEquals(2, sent.size());
        assertTrue(sent.get(0).startsWith("token ") && sent.get(0).length() > 10);
        // The refresh sends the same token again, not a new one.
        assertEquals(sent.get(0), sent.get(1));
    }
}
