/*
 * These tests exercise the SDK's HTTP transport against a local MockWebServer. Each test queues
 * canned answers, makes a call through TransportImplFactory, and then inspects either the
 * callback's result or the recorded request. setUp starts a fresh server per test and tearDown
 * stops it. host holds the server's base URL without a trailing slash. createAttribute turns the
 * asynchronous callback into a plain return value by polling the main looper.
 */
package com.quatato.connectivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quatato.connectivity.entitys.requests.AddNewDataAttributeRequest;
import com.quatato.connectivity.entitys.requests.BaseRequest;
import com.quatato.connectivity.entitys.responses.AddNewDataAttributeResponse;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import okio.Buffer;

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

    /** The response or the NetworkOperationError that creating a data attribute ends in. */
    private Object createAttribute(MockResponse answer) throws Exception {
        server.enqueue(answer);
        // A one-element array lets the anonymous callback hand its result back. It stays null
        // until either callback method runs.
        final Object[] result = new Object[1];
        TransportImplFactory.getDesignTimeServiceApi(host, "k", "s").createNewDataAttribute(
                new AddNewDataAttributeRequest(null, 1, 1, null, "SYMBOLIC", null, "Age", null), "CMD1",
                new NetworkOperationCallback<AddNewDataAttributeResponse>() {
                    @Override
                    public void onSuccess(AddNewDataAttributeResponse dataResponse) {
                        result[0] = dataResponse;
                    }

                    @Override
                    public void onFailure(NetworkOperationError error) {
                        result[0] = error;
                    }
                });
        // This waits up to five seconds for the request to reach the server. It then polls at most
        // 100 times, 20 ms each with a main-looper idle so a callback posted there runs, which is
        // about two seconds before assertNotNull fails.
        server.takeRequest(5, TimeUnit.SECONDS);
        for (int i = 0; i < 100 && result[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(result[0]);
        return result[0];
    }

    @Test
    public void httpErrorsKeepTheirStatusAndBody() throws Exception {
        // A 404 with no body is expected to arrive as an HTTP-kind error carrying the status, not
        // as a success.
        NetworkOperationError error = (NetworkOperationError) createAttribute(new MockResponse().setResponseCode(404));
        assertEquals(NetworkOperationError.Kind.HTTP, error.getKind());
        assertEquals(404, error.getHttpStatusCode());
        // The second call on the same server expects the error body back exactly as the server
        // sent it.
        error = (NetworkOperationError) createAttribute(new MockResponse().setResponseCode(409).setBody("{\"message\":\"Age exists\"}"));
        assertEquals("{\"message\":\"Age exists\"}", error.getBody().getRawBody());
    }

    @Test
    public void aGzippedAnswerIsUnzipped() throws Exception {
        // The body is compressed by hand and sent with Content-Encoding gzip, so the id A7 is read
        // only if the client unzips before parsing the JSON.
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        GZIPOutputStream zip = new GZIPOutputStream(zipped);
        zip.write("{\"data\":{\"id\":\"A7\",\"name\":\"Age\"}}".getBytes("UTF-8"));
        zip.close();
        Object answer = createAttribute(new MockResponse().setHeader("Content-Encoding", "gzip")
                .setBody(new Buffer().write(zipped.toByteArray())));
        assertEquals("A7", ((AddNewDataAttributeResponse) answer).getData().getId());
    }

    @Test
    public void aReInitSignsWithTheNewKeys() throws Exception {
        // Two answers are queued, one per sendInteraction call below. Their empty JSON bodies are
        // never checked.
        server.enqueue(new MockResponse().setBody("{}"));
        server.enqueue(new MockResponse().setBody("{}"));
        TransportImplFactory.getRuntimeServiceApi(host, "apiKey!userId", "secret")
                .sendInteraction("SK1", null, "T1", new BaseRequest("android://shop/home"), null);
        // The "!" in the consumer key is expected to appear percent-encoded as %21 inside the
        // OAuth header.
        assertTrue(server.takeRequest(5, TimeUnit.SECONDS).getHeader("Authorization")
                .contains("oauth_consumer_key=\"apiKey%21userId\""));
        // Asking the factory again with other credentials must make the next request carry the new
        // key, not the first one.
        TransportImplFactory.getRuntimeServiceApi(host, "otherKey!user2", "secret2")
                .sendInteraction("SK1", null, null, new BaseRequest("android://shop/home"), null);
        assertTrue(server.takeRequest(5, TimeUnit.SECONDS).getHeader("Authorization")
                .contains("oauth_consumer_key=\"otherKey%21user2\""));
    }
}
