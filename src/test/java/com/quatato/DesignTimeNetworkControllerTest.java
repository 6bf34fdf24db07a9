package com.quatato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.quatato.connectivity.NetworkOperationCallback;
import com.quatato.connectivity.OneDesignTimeApi;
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
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DesignTimeNetworkControllerTest {

    private static final String HOME = "{\"id\":\"I1\",\"name\":\"Home\",\"trackingPoints\":[{\"id\":\"T1\",\"name\":\"Buy\","
            + "\"trackingPointType\":\"ON_LOAD\"}],\"capturePoints\":[],\"optimizationPoints\":[]}";
    private static final String CREATED = "{\"id\":\"I2\",\"name\":\"Cart\",\"trackingPoints\":[],\"capturePoints\":[],\"optimizationPoints\":[]}";

    private final List<String> requests = new ArrayList<>();
    private final List<String> results = new ArrayList<>();
    private DesignTimeNetworkController controller;
    private boolean serverFails;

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
                        final String data;
                        if (method.getName().equals("loadInteractionContext")) {
                            requests.add((String) args[0]);
                            data = args[0].equals("android://shop/home") ? HOME : "null";
                        } else {
                            requests.add(method.getName() + " " + ((Map) args[0]).get("url"));
                            data = CREATED;
                        }
                        final NetworkOperationCallback<InteractionRegionResponse> callback =
                                (NetworkOperationCallback<InteractionRegionResponse>) args[args.length - 1];
                        final String body = "{\"success\":" + !serverFails + ",\"status\":200,\"message\":\"down\",\"data\":" + data + "}";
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

    private void loadContexts() {
        controller.sendInteractionsRequests(new LinkedHashSet<>(Arrays.asList("/home", "/cart")), new NetworkOperationUICallback() {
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
                results.add(status + " " + message);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void onlyTheFirstFailedContextIsReportedAndNothingIsCached() {
        serverFails = true;
        loadContexts();

        assertEquals(Arrays.asList("1 down"), results);
        assertNull(controller.getAdminModeWebCache().getCachedContextResponseForInteraction("/home"));
    }
}
