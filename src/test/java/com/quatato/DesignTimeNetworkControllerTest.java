/*
 * Tests DesignTimeNetworkController by handing it a dynamic proxy of OneDesignTimeApi, so each
 * call is recorded and answered with no network. Context answers are parsed by Gson and posted to
 * the main looper, so they arrive only after sendInteractionsRequests has returned and
 * loadContexts idles the looper. Flags set before a call (serverFails, failingContexts,
 * createFailsAtOnce, attributeAnswer) choose each answer. The recorder callback turns every
 * outcome into a string in results, and the tests compare those lists. JUnit builds a new instance
 * for each test, so these fields start empty every time.
 */
package com.quatato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.quatato.adminscreens.CapturePointModel;
import com.quatato.connectivity.NetworkOperationCallback;
import com.quatato.connectivity.NetworkOperationError;
import com.quatato.connectivity.OneDesignTimeApi;
import com.quatato.connectivity.entitys.InteractionData;
import com.quatato.connectivity.entitys.responses.AddNewDataAttributeResponse;
import com.quatato.connectivity.entitys.responses.InteractionRegionResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class DesignTimeNetworkControllerTest {

    /**
     * The only context with content: two tracking points and two capture points, which the removal
     * test empties one by one.
     */
    private static final String HOME = "{\"id\":\"I1\",\"name\":\"Home\",\"trackingPoints\":[{\"id\":\"T1\",\"name\":\"Buy\","
            + "\"trackingPointType\":\"ON_LOAD\"},{\"id\":\"T2\",\"name\":\"Cart\"}],"
            + "\"capturePoints\":[{\"id\":\"C1\"},{\"id\":\"C2\"}],\"optimizationPoints\":[]}";
    /**
     * The data of every answer to a request that is not a context load, whatever its url.
     */
    private static final String CREATED = "{\"id\":\"I2\",\"name\":\"Cart\",\"trackingPoints\":[],\"capturePoints\":[],\"optimizationPoints\":[]}";

    /**
     * One entry per call the proxy handles, apart from createNewDataAttribute: the context URL, or
     * the method name followed by the "url" entry of its map argument.
     */
    private final List<String> requests = new ArrayList<>();
    /**
     * Holds "data", "success" or "status message" in the order the controller calls back.
     */
    private final List<String> results = new ArrayList<>();
    /** Writes what the caller hears into results. */
    private final NetworkOperationUICallback recorder = new NetworkOperationUICallback() {
        @Override
        public void onSuccess(Object result) {
            results.add("data");
        }

        @Override
        public void onSuccess() {
            results.add("success");
        }

        @Override
        public void onFailure(int status, String message) {
            // A failure is recorded as status and message joined by a space, so "1 down" is status
            // 1 with the message "down".
            results.add(status + " " + message);
        }
    };
    /**
     * Context URLs whose answer has success false even while serverFails is off.
     */
    private final Set<String> failingContexts = new HashSet<>();
    private DesignTimeNetworkController controller;
    /**
     * Makes every answer posted by the proxy, for context loads and create requests alike, carry
     * success false.
     */
    private boolean serverFails;
    /** A create-interaction request fails at once, before any other answer. */
    private boolean createFailsAtOnce;
    /** The answer to a new data attribute: null is an empty body. */
    private AddNewDataAttributeResponse attributeAnswer;

    /**
     * An HTTP error with status 500 and message "down", set in an instance initializer. The proxy
     * hands it over synchronously when createFailsAtOnce is set.
     */
    private static final NetworkOperationError SERVER_ERROR = new NetworkOperationError() {
        {
            kind = Kind.HTTP;
            httpStatusCode = 500;
            message = "down";
        }
    };

    @Before
    public void setUp() {
        controller = new DesignTimeNetworkController();
        controller.init(new NetworkController.ConnectionParameters("sk", "key", "secret", "android://shop", "http://127.0.0.1", "WS1"),
                null, null, RuntimeEnvironment.getApplication());
        // Answers arrive later on the main looper, as Retrofit delivers them.
        controller.setDesignTimeApi((OneDesignTimeApi) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{OneDesignTimeApi.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        // Every OneDesignTimeApi method this proxy serves takes its callback as
                        // the last argument, so the cast does not depend on which method was
                        // called.
                        final NetworkOperationCallback<Object> callback = (NetworkOperationCallback<Object>) args[args.length - 1];
                        // Data attribute creation is answered at once and is not added to
                        // requests, which lets the attribute test check that nothing else was
                        // sent.
                        if (method.getName().equals("createNewDataAttribute")) {
                            callback.onSuccess(attributeAnswer);
                            return null;
                        }
                        final String data;
                        boolean fails = serverFails;
                        // A context load records its URL. Only the home URL gets HOME; every other
                        // URL gets JSON null as data.
                        if (method.getName().equals("loadInteractionContext")) {
                            requests.add((String) args[0]);
                            data = args[0].equals("android://shop/home") ? HOME : "null";
                            fails |= failingContexts.contains(args[0]);
                        } else {
                            requests.add(method.getName() + " " + ((Map) args[0]).get("url"));
                            data = CREATED;
                            // This failure reaches the controller during the call itself, ahead of
                            // any context answer still waiting on the looper.
                            if (createFailsAtOnce) {
                                callback.onFailure(SERVER_ERROR);
                                return null;
                            }
                        }
                        // success is the only part that varies. Status 200 and message "down" are
                        // fixed, so every reported failure message is "down".
                        final String body = "{\"success\":" + !fails + ",\"status\":200,\"message\":\"down\",\"data\":" + data + "}";
                        // Posting defers the answer until the looper is idled, so the controller
                        // sees answers in the order they were posted.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(new Gson().fromJson(body, InteractionRegionResponse.class));
                            }
                        });
                        return null;
                    }
                }));
    }

    private void loadContexts(String... paths) {
        // LinkedHashSet keeps the order of paths, so requests go out, and answers are posted, in
        // that order.
        controller.sendInteractionsRequests(new LinkedHashSet<>(Arrays.asList(paths)), recorder);
        // Runs every posted answer, and anything the answers post in turn, before the test
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void onlyTheFirstFailedContextIsReportedAndNothingIsCached() {
        // With every answer failing, /home and /cart produce two failures, yet results holds only
        // one entry.
        serverFails = true;
        loadContexts("/home", "/cart");

        assertEquals(Arrays.asList("1 down"), results);
        assertNull(controller.getAdminModeWebCache().getCachedContextResponseForInteraction("/home"));
    }

    @Test
    public void aReportedFailureIsNeverFollowedBySuccess() {
        // The create request for /cart fails, then the answer for /home is the last one.
        createFailsAtOnce = true;
        // The null data for /cart leads to a create request, which fails at once with "9 down".
        // The /home answer arrives afterwards and adds nothing.
        loadContexts("/cart", "/home");
        assertEquals(Arrays.asList("9 down"), results);

        // The context of /home fails, then the create answer for /cart is the last one.
        results.clear();
        createFailsAtOnce = false;
        // This time /home's context answer carries success false and is reported as "1 down". The
        // create answer for /cart is posted later and is not reported.
        failingContexts.add("android://shop/home");
        loadContexts("/cart", "/home");
        assertEquals(Arrays.asList("1 down"), results);
    }

    @Test
    public void anEmptyNewDataAttributeAnswerIsReportedAsAFailure() {
        // Both a null answer (an empty body) and an answer with no fields set count as empty.
        for (AddNewDataAttributeResponse answer : new AddNewDataAttributeResponse[]{null, new AddNewDataAttributeResponse()}) {
            attributeAnswer = answer;
            CapturePointModel model = new CapturePointModel("/home");
            model.setName("Age");
            // This id marks the attribute as new, which sends the save through
            // createNewDataAttribute first, as the asserted message shows.
            model.setDataAdapterAttributeId("NEW_DATA_ATTRIBUTE_ID");
            controller.addEditCapturePoint(model, recorder);
        }
        assertEquals(Arrays.asList("1 Can't create new data attribute: an empty response received",
                "1 Can't create new data attribute: an empty response received"), results);
        // After a failed attribute creation, no context or create request is made.
        assertEquals(0, requests.size());
    }

    @Test
    public void removedPointsLeaveEmptyEntriesThatLaterRemovalsStepOver() {
        loadContexts("/home");
        for (String id : new String[]{"T1", "T2"}) {
            controller.removeTrackingPointById("/home", id);
        }
        for (String id : new String[]{"C1", "C2"}) {
            controller.removeCapturePointById("/home", id);
        }
        InteractionData home = controller.getAdminModeWebCache().getCachedContextResponseForInteraction("/home").getData();
        // Removal keeps the array length. The removed entries stay as objects whose id is null, so
        // removing T2 after T1 has to step over the emptied first entry.
        assertEquals(2, home.getTrackingPoints().length);
        assertNull(home.getTrackingPoints()[1].getId());
        assertNull(home.getCapturePoints()[1].getId());
    }
}
