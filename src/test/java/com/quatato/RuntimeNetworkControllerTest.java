package com.quatato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.quatato.connectivity.entitys.requests.BaseRequest;
import com.quatato.connectivity.entitys.responses.BaseResponse;
import com.quatato.interfaces.GetCallback;
import com.quatato.utils.ObservableCacheBackedPreferenceManager;
import com.quatato.utils.QuatatoException;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * The runtime controller against a local server, without One: what a send puts on the wire, the
 * offline queue and the split of refused properties.
 */
@RunWith(RobolectricTestRunner.class)
public class RuntimeNetworkControllerTest {

    private static final String INTERACTION_ENDPOINT = "/one/oauth1/rt/api/2.0/interaction?sk=SK";

    private MockWebServer server;
    private Context context;
    private ObservableCacheBackedPreferenceManager preferences;
    private RuntimeNetworkController controller;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        context = RuntimeEnvironment.getApplication();
        // the one-time install interaction is not part of these tests
        context.getSharedPreferences("quatato", Context.MODE_PRIVATE).edit()
                .putBoolean("one-install-interaction", true).commit();
        preferences = new ObservableCacheBackedPreferenceManager(context);
        preferences.setSiteKey("SK");
        NetworkController.getInstance().init("SK", "key!user", "secret", "android://tp",
                "http://" + server.getHostName() + ":" + server.getPort(), new TestOne(), null,
                OneModes.USER_MODE, context, null, preferences);
        controller = NetworkController.getInstance().getRuntimeNetworkController();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void sendLeavesOutUnknownTidAndPvThenCarriesTheStoredTid() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"tid\":\"T1\"}"));
        server.enqueue(new MockResponse().setBody("{}"));
        HashMap<String, String> properties = new HashMap<>();
        properties.put("color", "red");
        final BaseResponse[] received = new BaseResponse[1];
        controller.sendInteraction("/home", properties, new GetCallback<BaseResponse>() {
            @Override
            public void done(BaseResponse result, QuatatoException exception) {
                received[0] = result;
            }
        });

        RecordedRequest interaction = takeRequest();
        assertEquals("POST", interaction.getMethod());
        assertEquals(INTERACTION_ENDPOINT, interaction.getPath());
        String body = interaction.getBody().readUtf8();
        assertTrue(body, body.contains("\"uri\":\"android://tp/home\""));
        assertTrue(body, body.contains("{\"key\":\"color\",\"value\":\"red\"}"));

        controller.sendTrackingPoint("/home", "/root/button");
        RecordedRequest trackingPoint = takeRequest();
        assertNotNull(received[0]);
        assertEquals("T1", preferences.getTid());
        assertEquals("PUT", trackingPoint.getMethod());
        assertEquals(INTERACTION_ENDPOINT + "&tid=T1", trackingPoint.getPath());
        assertTrue(trackingPoint.getBody().readUtf8().contains("\"elementPath\":\"/root/button\""));
    }

    @Test
    public void whatWaitedOfflineIsSentWhenTheNetworkReturns() throws Exception {
        server.enqueue(new MockResponse().setBody("{}"));
        server.enqueue(new MockResponse().setBody("{}"));
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        connectivity.setActiveNetworkInfo(null);

        controller.sendTrackingPoint("/home", "/root/button");
        HashMap<String, String> properties = new HashMap<>();
        properties.put("plan", "gold");
        controller.setInteractionProperties("/home", properties, true);
        assertNull(server.takeRequest(300, TimeUnit.MILLISECONDS));

        connectivity.setActiveNetworkInfo(network);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));

        String first = takeRequest().getBody().readUtf8();
        String second = takeRequest().getBody().readUtf8();
        assertTrue(first, first.contains("\"elementPath\":\"/root/button\""));
        assertTrue(second, second.contains("\"uri\":\"android://tp/home\""));
        assertTrue(second, second.contains("{\"key\":\"plan\",\"value\":\"gold\"}"));
    }

    @Test
    public void refusedPropertiesAreResentOneRequestEach() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(400).setBody("{}"));
        server.enqueue(new MockResponse().setBody("{}"));
        server.enqueue(new MockResponse().setBody("{}"));
        HashMap<String, String> properties = new HashMap<>();
        properties.put("a", "1");
        properties.put("b", "2");
        controller.setInteractionProperties("/home", properties, false);

        String refused = takeRequest().getBody().readUtf8();
        assertTrue(refused, refused.contains("\"key\":\"a\"") && refused.contains("\"key\":\"b\""));
        Set<String> resent = new HashSet<>();
        for (int i = 0; i < 2; i++) {
            RecordedRequest request = takeRequest();
            assertEquals("PUT", request.getMethod());
            String body = request.getBody().readUtf8();
            assertEquals(body, body.indexOf("\"key\""), body.lastIndexOf("\"key\""));
            assertTrue(body, body.contains("\"uri\":\"android://tp/home\""));
            resent.add(body.contains("\"key\":\"a\"") ? "a" : "b");
        }
        assertEquals(2, resent.size());
        assertNull(server.takeRequest(300, TimeUnit.MILLISECONDS));
    }

    /**
     * Runs the main looper (where the callbacks arrive, letting the queue move on) until the
     * server has the next request.
     */
    private RecordedRequest takeRequest() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            RecordedRequest request = server.takeRequest(50, TimeUnit.MILLISECONDS);
            if (request != null) {
                shadowOf(Looper.getMainLooper()).idle();
                return request;
            }
        }
        throw new AssertionError("no request reached the server");
    }

    private static class TestOne extends OneBase {
        @Override
        protected boolean isInternetConnectionAvailable() {
            return true;
        }

        @Override
        protected boolean isInternetConnectionWiFi() {
            return true;
        }

        @Override
        protected Context getContext() {
            return RuntimeEnvironment.getApplication();
        }

        @Override
        protected OneActivityInteractions getActivityInteractions() {
            return null;
        }

        @Override
        boolean isAndroid() {
            return true;
        }

        @Override
        protected void setDeviceInfo(BaseRequest request, String pushToken) {
        }
    }
}
