package com.quatato.connectivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;

import com.google.gson.Gson;
import com.quatato.connectivity.entitys.Trackers;
import com.quatato.connectivity.entitys.requests.AddNewDataAttributeRequest;
import com.quatato.connectivity.entitys.requests.BaseRequest;
import com.quatato.connectivity.entitys.responses.AddNewDataAttributeResponse;
import com.quatato.connectivity.entitys.responses.BaseResponse;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityTest {

    private MockWebServer server;
    private String host;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        host = server.url("/").toString().replaceAll("/$", "");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private NetworkOperationError createAttributeAndFail(MockResponse answer) throws Exception {
        server.enqueue(answer);
        final NetworkOperationError[] result = new NetworkOperationError[1];
        TransportImplFactory.getDesignTimeServiceApi(host, "k", "s").createNewDataAttribute(
                new AddNewDataAttributeRequest(null, 1, 1, null, "SYMBOLIC", null, "Age", null), "CMD1",
                new NetworkOperationCallback<AddNewDataAttributeResponse>() {
                    @Override
                    public void onSuccess(AddNewDataAttributeResponse dataResponse) {
                    }

                    @Override
                    public void onFailure(NetworkOperationError error) {
                        result[0] = error;
                    }
                });
        server.takeRequest(5, TimeUnit.SECONDS);
        for (int i = 0; i < 100 && result[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(result[0]);
        return result[0];
    }

    @Test
    public void httpErrorKeepsStatusAndBodyText() throws Exception {
        String body = "{\"success\":false,\"status\":409,\"message\":\"duplicate name\"}";
        NetworkOperationError error = createAttributeAndFail(new MockResponse().setResponseCode(409)
                .setHeader("Content-Type", "application/json; charset=utf-8").setBody(body));
        assertEquals(NetworkOperationError.Kind.HTTP, error.getKind());
        assertEquals(409, error.getHttpStatusCode());
        assertEquals(body, error.getBody().getRawBody());

        // An error without a body is still reported with its status.
        error = createAttributeAndFail(new MockResponse().setResponseCode(404));
        assertEquals(404, error.getHttpStatusCode());
    }

    @Test
    public void failedLoginKeepsStatus401() {
        server.enqueue(new MockResponse().setResponseCode(401).setBody("{\"success\":false}"));
        GenericNetworkResponse response = TransportImplFactory.getDesignTimeServiceApi(host, "k", "s")
                .authenticate("user", "wrong");
        assertEquals(401, response.getStatus());
        assertFalse(response.isSuccessful());
    }

    @Test
    public void runtimeRequestsAreSignedWithTheCurrentKeys() throws Exception {
        server.enqueue(new MockResponse().setBody("{}"));
        server.enqueue(new MockResponse().setBody("{}"));
        TransportImplFactory.getRuntimeServiceApi(host, "apiKey!userId", "secret")
                .sendInteraction("SK1", null, "T1", new BaseRequest("android://shop/home"), null);
        assertSignature(server.takeRequest(5, TimeUnit.SECONDS), "apiKey!userId", "secret");

        // A re-init with other keys signs with them.
        TransportImplFactory.getRuntimeServiceApi(host, "otherKey!user2", "secret2")
                .sendInteraction("SK1", null, null, new BaseRequest("android://shop/home"), null);
        assertSignature(server.takeRequest(5, TimeUnit.SECONDS), "otherKey!user2", "secret2");
    }

    private static void assertSignature(RecordedRequest request, String consumerKey, String secret) throws Exception {
        String header = request.getHeader("Authorization");
        assertTrue(header, header.startsWith("OAuth "));
        // Signature base string of OAuth 1.0a: method, URL without query, sorted query and oauth_ parameters.
        Map<String, String> params = new TreeMap<>();
        String signature = null;
        for (String part : header.substring(6).split(",\\s*")) {
            String name = part.substring(0, part.indexOf('='));
            String value = URLDecoder.decode(part.substring(name.length() + 2, part.length() - 1), "UTF-8");
            if (name.equals("oauth_signature")) {
                signature = value;
            } else {
                params.put(name, value);
            }
        }
        assertEquals(consumerKey, params.get("oauth_consumer_key"));
        assertEquals("HMAC-SHA1", params.get("oauth_signature_method"));
        assertEquals("1.0", params.get("oauth_version"));
        assertFalse(params.containsKey("oauth_token"));
        String path = request.getPath();
        for (String query : path.substring(path.indexOf('?') + 1).split("&")) {
            String[] pair = query.split("=", 2);
            params.put(URLDecoder.decode(pair[0], "UTF-8"), URLDecoder.decode(pair[1], "UTF-8"));
        }
        StringBuilder normalized = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            normalized.append(normalized.length() == 0 ? "" : "&").append(encode(entry.getKey())).append('=')
                    .append(encode(entry.getValue()));
        }
        String url = "http://" + request.getHeader("Host") + path.substring(0, path.indexOf('?'));
        String base = request.getMethod() + "&" + encode(url) + "&" + encode(normalized.toString());
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec((encode(secret) + "&").getBytes("UTF-8"), "HmacSHA1"));
        assertEquals(Base64.encodeToString(mac.doFinal(base.getBytes("UTF-8")), Base64.NO_WRAP), signature);
    }

    private static String encode(String value) throws Exception {
        return URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    @Test
    public void trackerPatternFollowsItsCurrentPath() {
        BaseResponse response = new Gson().fromJson(
                "{\"tid\":\"T1\",\"trackers\":[{\"id\":\"t1\",\"path\":\"home/list/LI*/title\"}]}", BaseResponse.class);
        Trackers tracker = response.getTrackers()[0];
        assertTrue(tracker.isRepeating());
        assertTrue(tracker.getPattern().matcher("home/list/LI12/title").matches());
        assertFalse(tracker.getPattern().matcher("home/list/LIx/title").matches());

        tracker.setPath("home/list/LI3/title");
        assertFalse(tracker.isRepeating());
        assertFalse(tracker.getPattern().matcher("home/list/LI12/title").matches());
    }
}
