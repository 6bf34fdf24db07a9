package com.quatato.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quatato.stubserver.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * Starts the stand-in server, boots the example app under Robolectric in the mode given by
 * -Dquatato.example.mode (user or admin), does what a user would, and prints what the server
 * received and what is on screen. Run it with the command in the README.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class ExampleRun {

    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start();
        System.setProperty(ExampleApplication.HOST_PROPERTY, server.url());
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.shutdown();
    }

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        pump(2);
        printScreen("after start", activity);
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        if (!"admin".equals(System.getProperty(ExampleApplication.MODE_PROPERTY))) {
            root.getChildAt(1).performClick();
            ((TextView) root.getChildAt(3)).setText("ann@example.com");
            root.getChildAt(2).performClick();
            pump(server.requests().size() + 2);
            printScreen("after tapping Buy, typing an email and ticking Subscribe", activity);
        }
        System.out.println("== the server received");
        for (StubServer.Received received : server.requests()) {
            System.out.println(received);
        }
    }

    /** Runs the main looper (and its clock) until the server has received count requests. */
    static void pump(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            if (server.requests().size() >= count) {
                break;
            }
            Thread.sleep(20);
        }
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    static void printScreen(String title, Activity activity) {
        System.out.println("== on screen " + title + ": " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
