/*
 * Checks, against the StubServer from JobTestSupport, what One's public send calls put on the wire
 * and what reaches the app. The calls covered are interactions with properties and callbacks,
 * refused properties, offline base properties, manual tracking and capture points, and response
 * codes. Each test starts One in user mode and waits for the first request, whose tid later
 * requests reuse. It then calls the API and asserts on server.requests() and on the visitor record
 * the server keeps per tid. setOnline switches Robolectric's active network, and settle runs the
 * looper long enough to show that nothing more is sent.
 */
package com.quatato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.quatato.connectivity.entitys.responses.BaseResponse;
import com.quatato.interfaces.GetCallback;
import com.quatato.interfaces.InteractionCallback;
import com.quatato.stubserver.StubServer;
import com.quatato.utils.QuatatoException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Jobs U2-U7: what the public send calls of One put on the wire of the stand-in and what comes
 * back to the app.
 */
@RunWith(RobolectricTestRunner.class)
public class RuntimeApiJobsTest extends JobTestSupport {

    /**
     * The body URI expected for a path sent as "/main": the app's scheme and package prefix the
     * path.
     */
    private static final String MAIN = "android://com.quatato.example/main";
    /**
     * The image of the mini notification of "/main" in the server's data; fetching it is the
     * request that follows a processed "/main" interaction.
     */
    private static final String IMAGE = "/one/rt/image/offer.png";

    @Test
    public void sendInteractionPostsItStoresTheTidAndProcessesTheOptimization() throws Exception {
        One one = startOne(OneModes.USER_MODE);
        // The first request carries the tid that the later requests must reuse.
        pump(1);
        // "abc" has no leading slash and is expected not to go out, which is why three requests
        // are awaited rather than four.
        one.sendInteraction("abc");
        // the check tolerates surrounding blanks, so the path sent must be the trimmed one
        one.sendInteraction(" /main ", map("plan", "gold"));
        pump(3);

        List<StubServer.Received> requests = server.requests();
        // The three are the first request, the trimmed "/main" interaction and its image; "abc"
        // added none.
        assertEquals(3, requests.size());
        StubServer.Received interaction = requests.get(1);
        assertEquals(200, interaction.status);
        assertEquals(MAIN, text(interaction, "uri"));
        assertEquals(requests.get(0).tid, interaction.query.get("tid"));
        assertEquals(requests.get(0).tid, one.getTid());
        assertEquals("gold", server.visitor(one.getTid()).getAsJsonObject("properties").get("plan").getAsString());
        // the mini notification of "/main" is prepared: its image is loaded
        assertEquals(IMAGE, requests.get(2).path);
    }

    @Test
    public void callbackGetsTheResponseWhichIsProcessedOnlyWhenPassedBackAndOfflineGivesCode1() throws Exception {
        One one = startOne(OneModes.USER_MODE);
        pump(1);
        final List<Object> results = new ArrayList<>();
        GetCallback<BaseResponse> callback = new GetCallback<BaseResponse>() {
            @Override
            public void done(BaseResponse response, QuatatoException e) {
                results.add(response != null ? response : e);
            }
        };
        // With a callback the response goes to the app instead of being processed, so no image
        // request follows until processResponse.
        one.sendInteraction("/main", map("plan", "gold"), callback);
        pump(2);
        BaseResponse response = (BaseResponse) results.get(0);
        assertEquals("/main", response.getInteractionPath());
        assertEquals(1, response.getTrackers().length);
        // Only the first request and the interaction: the image has not been fetched yet.
        assertEquals(2, server.requests().size());

        one.processResponse(response);
        pump(3);
        assertEquals(IMAGE, server.requests().get(2).path);

        setOnline(false);
        // Offline, the callback gets code 1 at once, and settle then confirms that no request goes
        // out later.
        one.sendInteraction("/main", callback);
        assertEquals(1, ((QuatatoException) results.get(1)).getCode());
        settle();
        assertEquals(3, server.requests().size());
    }

    @Test
    public void registeredCallbackTakesTheResponsesOfItsPathUntilUnregistered() throws Exception {
        One one = startOne(OneModes.USER_MODE);
        pump(1);
        final List<String> received = new ArrayList<>();
        InteractionCallback callback = new InteractionCallback() {
            @Override
            public void onReceive(String interactionPath, BaseResponse response) {
                received.add(interactionPath + " " + response.getTid());
            }
        };
        one.registerInteractionCallback("/main", callback);
        one.sendInteraction("/main");
        pump(2);
        assertEquals("/main " + one.getTid(), received.get(0));
        // As with a GetCallback, the registered callback takes the response, so no image request
        // is made.
        assertEquals(2, server.requests().size());

        one.unregisterInteractionCallback("/main");
        one.sendInteraction("/main");
        // After unregistering, the second interaction is processed normally, so the fourth request
        // is the image.
        pump(4);
        assertEquals(1, received.size());
        assertEquals(IMAGE, server.requests().get(3).path);
    }

    @Test
    public void refusedPropertiesAreResentOneEachAndARefusedOneOnlyOnce() throws Exception {
        One one = startOne(OneModes.USER_MODE);
        pump(1);
        // Expected: the first request, the two-property batch refused with 400, then one request
        // per property; the property refused again is not retried, so settle finds no fifth
        // request.
        one.sendProperties("/main", map("plan", "gold", "password", "secret"));
        pump(4);
        settle();

        List<StubServer.Received> requests = server.requests();
        assertEquals(4, requests.size());
        assertEquals(400, requests.get(1).status);
        assertEquals(1, requests.get(2).body.getAsJsonObject().getAsJsonArray("properties").size());
        JsonObject properties = server.visitor(one.getTid()).getAsJsonObject("properties");
        assertEquals("gold", properties.get("plan").getAsString());
        assertFalse(properties.has("password"));
    }

    @Test
    public void basePropertiesSentOfflineGoOutWhenTheNetworkReturns() throws Exception {
        One one = startOne(OneModes.USER_MODE);
        pump(1);
        setOnline(false);
        // Sent while offline it is held back, so only the first request has reached the server.
        one.sendBaseTouchpointProperties(map("source", "ad"));
        settle();
        assertEquals(1, server.requests().size());

        setOnline(true);
        // The connectivity broadcast with EXTRA_NO_CONNECTIVITY false is what the test relies on
        // to send the held properties.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
        pump(2);
        StubServer.Received put = server.requests().get(1);
        assertEquals("PUT", put.method);
        // Base properties carry the app's root URI, with no path after the slash.
        assertEquals("android://com.quatato.example/", text(put, "uri"));
        assertEquals("ad", server.visitor(one.getTid()).getAsJsonObject("properties").get("source").getAsString());
    }

    @Test
    public void manualPointsArePutAndNothingGoesBeforeInit() throws Exception {
        // Called before startOne: three requests in all shows this point was dropped, not queued
        // until init.
        One.getInstance(app).sendTrackingPoint("/main", "/main/LinearLayout/Button0");
        One one = startOne(OneModes.USER_MODE);
        pump(1);
        one.sendCapturePoint("/main", "/main/LinearLayout/EditText0", "ann@example.com");
        one.sendTrackingPoint("/main", "/main/LinearLayout/Button0");
        pump(3);

        assertEquals(3, server.requests().size());
        JsonObject visitor = server.visitor(one.getTid());
        assertEquals("ann@example.com", visitor.getAsJsonObject("captures").get("601").getAsString());
        assertEquals("[\"502\"]", visitor.getAsJsonArray("trackingPoints").toString());
    }

    @Test
    public void responseCodeIsPutAndAnEmptyOneRefused() throws Exception {
        One one = startOne(OneModes.USER_MODE);
        pump(1);
        // A blank code is refused before anything is sent, so the two requests are the first one
        // and "main-yes".
        one.sendResponseCode(" ", "/main");
        one.sendResponseCode("main-yes", "/main");
        pump(2);

        assertEquals(2, server.requests().size());
        JsonObject code = server.visitor(one.getTid()).getAsJsonArray("responseCodes").get(0).getAsJsonObject();
        assertEquals(MAIN, code.get("uri").getAsString());
        assertEquals("main-yes", code.get("code").getAsString());
    }

    /**
     * Arguments alternate key then value; with an odd count the last pass reads past the end of
     * the array and throws.
     */
    static HashMap<String, String> map(String... keysAndValues) {
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static String text(StubServer.Received request, String field) {
        // Assumes a JSON object body holding the field as a string.
        return request.body.getAsJsonObject().get(field).getAsString();
    }

    /**
     * Saved by the offline call so that going online restores the same info; calling
     * setOnline(true) first would restore null.
     */
    private NetworkInfo network;

    private void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the offline call saves the info; two offline calls in a row would save null the
        // second time.
        if (!online) {
            network = manager.getActiveNetworkInfo();
        }
        shadowOf(manager).setActiveNetworkInfo(online ? network : null);
    }

    /** Runs the main looper for a second, so that whatever would follow has the chance to. */
    private static void settle() throws InterruptedException {
        // Ten rounds of 100 ms of looper time plus 50 ms of real sleep, giving work on other
        // threads the chance to post back.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }
}
