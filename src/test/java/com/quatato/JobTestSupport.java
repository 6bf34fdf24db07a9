package com.quatato;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.quatato.pokerchip.OnePokerChip;
import com.quatato.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the jobs' tests: a fresh stand-in server and fresh SDK singletons for each test, One
 * started as the example app starts it, and a pump that runs the main looper until the server has
 * what a test waits for.
 */
public abstract class JobTestSupport {

    protected StubServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
        app = RuntimeEnvironment.getApplication();
        for (Object[] holder : new Object[][]{{One.class, "instance"}, {NetworkController.class, "instance"},
                {RuntimeNetworkController.class, "receiverContext"}, {OnePokerChip.class, "pokerChipHandler"}}) {
            Field field = ((Class<?>) holder[0]).getDeclaredField((String) holder[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    /** One.init with the stand-in's keys, as ExampleApplication calls it. */
    protected One startOne(OneModes mode) {
        One one = One.getInstance(app);
        one.init(server.siteKey, "com.quatato.example", server.apiKey, server.sharedSecret, server.userId,
                mode, server.url());
        return one;
    }

    /** Runs the main looper (and its clock) until the server has received count requests. */
    protected void pump(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (server.requests().size() < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The requests the server received whose method is the one given. */
    protected List<StubServer.Received> received(String method) {
        List<StubServer.Received> found = new ArrayList<>();
        for (StubServer.Received request : server.requests()) {
            if (request.method.equals(method)) {
                found.add(request);
            }
        }
        return found;
    }
}
