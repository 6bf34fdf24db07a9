/*
 * Drives mini notifications that RuntimeNetworkController builds from the optimizations in
 * stub-data.json, under Robolectric, and checks how they end. setUp keeps the interactions object
 * of that resource and initialises a controller whose NotificationManager only records each
 * notification added. notificationFor feeds one path's optimizations through processOptimizations
 * and takes the newest recorded notification. It wires that notification to record the response
 * codes sent and the notifications reported consumed. Both tests expect the mini notification of
 * "/main" to be consumed with no response code sent, whether it is accepted or flung away.
 */
package com.quatato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quatato.connectivity.entitys.responses.BaseResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    /**
     * Filled only by the overridden addNotification; notificationFor reads its last entry, so
     * get(-1) throws if processOptimizations added nothing.
     */
    private final List<Notification> added = new ArrayList<>();
    /**
     * Each entry is a response code and an optimization point joined by one space; both tests
     * expect it to stay empty.
     */
    private final List<String> sent = new ArrayList<>();
    /**
     * Notifications reported through onNotificationCompleted, in the order they finished.
     */
    private final List<AndroidNotificationBase> consumed = new ArrayList<>();
    private JsonObject interactions;
    private RuntimeNetworkController controller;
    private Activity activity;

    @Before
    public void setUp() {
        // The resource is read as UTF-8 and only its interactions object is kept, keyed by
        // interaction path such as "/main".
        interactions = JsonParser.parseReader(new InputStreamReader(getClass().getResourceAsStream("/stub-data.json"),
                StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("interactions");
        controller = new RuntimeNetworkController();
        // Every collaborator but the notification manager is passed as null, so the tests exercise
        // only the path from processOptimizations to addNotification.
        controller.init(new NetworkController.ConnectionParameters("sk", "key", "secret", "android://shop", "http://127.0.0.1", ""),
                null, null, null, null, new NotificationManager(null) {
                    @Override
                    void addNotification(Notification notification) {
                        added.add(notification);
                    }
                }, null);
        // setup() takes the activity through create, start and resume, so it is in a state to
        // start the notification's target.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Hands the runtime controller the stand-in server's optimizations of a path as a response
     * carries them (Base64) and returns the notification it makes.
     */
    private AndroidNotificationBase notificationFor(String path) {
        String json = interactions.getAsJsonObject(path).getAsJsonObject("optimizations").toString();
        // The optimizations travel as a Base64 string under the optimizations key, the shape
        // BaseResponse is parsed from; encoding the UTF-8 bytes keeps any non-ASCII text intact.
        BaseResponse response = new Gson().fromJson("{\"optimizations\":\""
                + Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8)) + "\"}", BaseResponse.class);
        controller.processOptimizations(path, response, true);
        // The cast assumes the controller made an AndroidNotificationBase, since the setters and
        // callbacks below belong to that type.
        AndroidNotificationBase notification = (AndroidNotificationBase) added.get(added.size() - 1);
        notification.setNetworkAdapterLink(new NotificationResponseSender() {
            @Override
            public void sendResponseCodeForOptimizationPoint(String responseCode, String optimizationPoint) {
                sent.add(responseCode + " " + optimizationPoint);
            }
        });
        notification.setOnConsumedCallback(new AndroidNotificationBase.OnNotificationConsumed() {
            @Override
            public void onNotificationCompleted(AndroidNotificationBase done) {
                consumed.add(done);
            }
        });
        return notification;
    }

    @Test
    public void miniAcceptedWithAnOpenedTargetIsConsumed() {
        AndroidNotificationBase mini = notificationFor("/main");
        // The weak reference gives the notification a context to start its target from; the test's
        // own activity field keeps that activity reachable.
        mini.weakContext = new WeakReference<>(activity);
        mini.onPositiveAction();
        // Robolectric records started intents instead of launching them, so the next one recorded
        // names the target's screen.
        assertEquals(WebViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(sent.isEmpty());
        assertSame(mini, consumed.get(0));
    }

    @Test
    public void miniFlungAwayIsConsumed() {
        AndroidNotificationBase mini = notificationFor("/main");
        View view = new View(activity);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
        // The instance is not kept: the test relies only on it handling the touch events
        // dispatched to the view.
        new MiniOptimizationViewController(activity, view, mini, false, -1);
        long start = SystemClock.uptimeMillis();
        // Down at y 10, a move to 100, then up at 200 within 20 ms: the finger travels 190 pixels
        // down a view 100 pixels tall, which the test expects to dismiss the notification.
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 10, MotionEvent.ACTION_MOVE, 10, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 20, MotionEvent.ACTION_UP, 10, 200, 0));
        assertSame(mini, consumed.get(0));
        assertTrue(sent.isEmpty());
    }

}
