/*
 * Drives the example app end to end. A server is started once for the class, and its URL is put in
 * the system property that ExampleApplication passes to init. The single test builds
 * ExampleActivity, repeatedly runs the main looper until the server has counted enough requests,
 * and then either acts as a user or runs the admin walk through the chip, the login screen and the
 * chip again. Each stage prints the window list or the view tree, including the SDK's highlights,
 * which are read by reflection. The run ends by printing every request the server received.
 */
package com.quatato.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatato.LoginActivity;
import com.quatato.R;
import com.quatato.highlight.HighlightDrawer;
import com.quatato.stubserver.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Starts the stand-in server, boots the example app under Robolectric in the mode given by
 * -Dquatato.example.mode (user or admin), does what a user would, and prints what the server
 * received and what is on screen. Run it with the command in the README.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class ExampleRun {

    /**
     * Static so that pump, which is static, can poll its request count while it waits.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start();
        // Set in @BeforeClass, so the property already exists when the test's application runs
        // onCreate and reads it as the host.
        System.setProperty(ExampleApplication.HOST_PROPERTY, server.url());
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.shutdown();
    }

    @Test
    public void run() throws Exception {
        // setup() takes the activity through create, start and resume, so the views exist and
        // setInteractionView has been called.
        ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
        Activity activity = controller.get();
        // Returns once the server holds at least 2 requests, or after 10 seconds.
        pump(2);
        printScreen("after start", activity);
        // The first child of android.R.id.content is the LinearLayout that ExampleActivity gave to
        // setContentView, so its children follow the order they were added there.
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Any mode other than "admin", including no property at all, takes the user path, just as
        // ExampleApplication falls back to USER_MODE.
        if (!"admin".equals(System.getProperty(ExampleApplication.MODE_PROPERTY))) {
            // Child 1 is Buy, child 3 is the email field and child 2 is the Subscribe checkbox,
            // and performClick runs each click synchronously.
            root.getChildAt(1).performClick();
            ((TextView) root.getChildAt(3)).setText("ann@example.com");
            root.getChildAt(2).performClick();
            // Waits for two requests beyond those already received: with 3 counted, it waits for
            // 5.
            pump(server.requests().size() + 2);
            printScreen("after tapping Buy, typing an email and ticking Subscribe", activity);
        } else {
            runAdmin(controller);
        }
        System.out.println("== the server received");
        for (StubServer.Received received : server.requests()) {
            System.out.println(received);
        }
    }

    /**
     * Admin mode, as an admin would: the chip shows, a tap opens LoginActivity, the stand-in's
     * login signs in, and a second tap turns admin on (the screen's highlights).
     */
    private void runAdmin(ActivityController<ExampleActivity> controller) throws Exception {
        printWindows("after start");
        tapChip();
        // Robolectric only records activity starts, so the intent that the chip tap started is
        // taken from the shadow and launched by hand.
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        // Pausing the host before the login is set up and stopping it afterwards follows the order
        // the system uses when one activity covers another.
        controller.pause();
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, intent).setup();
        controller.stop();
        ((TextView) login.get().findViewById(R.id.edit_text_username)).setText(server.userName);
        ((TextView) login.get().findViewById(R.id.edit_text_password)).setText(server.password);
        printScreen("after tapping the chip and typing the login", login.get());
        // The count before Sign in, so the pump after it waits for two new requests.
        int sent = server.requests().size();
        login.get().findViewById(R.id.btn_sign_in).performClick();
        pump(sent + 2);
        System.out.println("== after Sign in the login screen is " + (login.get().isFinishing() ? "closed" : "open"));
        // Brings ExampleActivity back as the system would: pause the login, restart and resume the
        // host, then stop and destroy the login.
        login.pause();
        controller.restart().resume();
        login.stop().destroy();
        // Any count meets 0, so this only idles the looper, sleeps and idles again to run work
        // posted by the resume.
        pump(0);
        sent = server.requests().size();
        tapChip();
        // Waits for one request beyond those sent before the second tap.
        pump(sent + 1);
        printWindows("after tapping the chip again");
        printScreen("after tapping the chip again", controller.get());
    }

    /** Taps the poker chip as a finger would: down and up on the chip's image. */
    private static void tapChip() throws Exception {
        View chip = ((ViewGroup) chipWindow()).getChildAt(0);
        long now = SystemClock.uptimeMillis();
        // Down and then up at (10, 10) in the chip's coordinates, 50 ms apart, which the view
        // handles as a short tap.
        chip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        chip.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        // The click that a touch-up triggers is posted to the main looper, so the looper must be
        // idled for it to run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The root views of the app's windows (WindowManagerGlobal's list), in the order they were added. */
    @SuppressWarnings("unchecked")
    public static List<View> windows() throws Exception {
        // WindowManagerGlobal and its mViews list are hidden, so both are reached by reflection,
        // and the live list is returned as is.
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        return (List<View>) views.get(global.getMethod("getInstance").invoke(null));
    }

    public static View chipWindow() throws Exception {
        for (View window : windows()) {
            // The chip window is recognised only by its window type, TYPE_SYSTEM_ALERT; the first
            // match is returned, else null.
            if (((WindowManager.LayoutParams) window.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_SYSTEM_ALERT) {
                return window;
            }
        }
        return null;
    }

    private static void printWindows(String title) throws Exception {
        System.out.println("== windows " + title);
        for (View window : windows()) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
            // For the chip, the image name comes from the resource id that Robolectric's drawable
            // shadow recorded; other windows show their class name and window title.
            String what = window == chipWindow() ? "poker chip window, image " + window.getResources().getResourceEntryName(
                    shadowOf(((ImageView) ((ViewGroup) window).getChildAt(0)).getDrawable()).getCreatedFromResId())
                    : window.getClass().getSimpleName() + " " + params.getTitle();
            System.out.println("  " + what + (window.getVisibility() == View.VISIBLE ? "" : " (hidden)")
                    + " at " + params.x + "," + params.y + " " + params.width + "x" + params.height);
        }
    }

    /** Runs the main looper (and its clock) until the server has received count requests. */
    static void pump(int count) throws InterruptedException {
        // A wall-clock deadline of 10 seconds; if the count is never reached, the loop simply ends
        // without an error.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // idleFor advances the looper's clock by 500 ms and runs whatever falls due, so
            // delayed posts fire too.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            if (server.requests().size() >= count) {
                break;
            }
            // Requests arrive on the server's own threads, so a short real sleep gives them time.
            Thread.sleep(20);
        }
        // A final real wait and 500 ms more of looper time let the app handle the responses to the
        // last requests.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    static void printScreen(String title, Activity activity) throws Exception {
        System.out.println("== on screen " + title + ": " + activity.getClass().getSimpleName());
        // The admin highlights are views the SDK adds to the decor view, each kept under its path.
        Method highlights = HighlightDrawer.class.getDeclaredMethod("getHighlightingViews");
        highlights.setAccessible(true);
        // The drawer's map goes from path to view, so it is inverted here so that print can look
        // each view up.
        Map<View, String> paths = new HashMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) highlights.invoke(HighlightDrawer.getInstance())).entrySet()) {
            paths.put((View) entry.getValue(), (String) entry.getKey());
        }
        print(activity.getWindow().getDecorView(), "  ", paths);
    }

    private static void print(View view, String indent, Map<View, String> highlights) {
        // A view that is not visible is skipped together with all of its descendants.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // A highlight prints its path in place of its class name; only TextViews, which include
        // Button and EditText, add their text.
        System.out.println(indent + (highlights.containsKey(view) ? "highlight of " + highlights.get(view)
                : view.getClass().getSimpleName() + text));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ", highlights);
            }
        }
    }
}
