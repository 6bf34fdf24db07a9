/*
 * Builds and caches three HTTP clients: an unsigned design-time client with 15-unit timeouts, a
 * runtime client that signs requests through an OAuth consumer with 5-unit timeouts, and a plain
 * OkHttpClient for loading notification resources with a 5-unit connect and 10-unit read timeout.
 * Units come from ServiceConstants.TIME_UNIT. Each getter uses double-checked locking on the class
 * monitor over a volatile field, so concurrent first calls build one instance. The runtime client
 * is also tied to the consumer it was built with and is replaced when a different consumer is
 * passed.
 */
package com.quatato.connectivity.transport.retrofitv1;

import com.squareup.okhttp.OkHttpClient;
import com.quatato.connectivity.transport.ServiceConstants;
import com.quatato.connectivity.transport.retrofitv1.oauth.RetrofitHttpOAuthConsumer;
import com.quatato.connectivity.transport.retrofitv1.oauth.SigningOkClient;

import retrofit.client.OkClient;

/**
 * Instantiates and caches the clients used for the different settings
 */
class OkClientFactory {

    /**
     * Volatile so a thread that reads a non-null reference outside the lock also sees the fully
     * constructed client.
     */
    private static volatile OkClient designTimeClient = null;
    private static volatile OkClient runtimeClient = null;
    /**
     * Consumer the current runtimeClient was built with, compared by reference to decide whether
     * to rebuild.
     */
    private static volatile RetrofitHttpOAuthConsumer runtimeConsumer = null;
    private static volatile OkHttpClient notificationAssetLoadingClient = null;

    static OkClient getDesignTimeHttpClient() {
        if (designTimeClient == null) {
            synchronized (OkClientFactory.class) {
                // Rechecked under the lock so two threads that both passed the outer check don't
                // each build a client.
                if (designTimeClient == null) {
                    OkHttpClient okHttpClient = new OkHttpClient();
                    okHttpClient.setConnectTimeout(15, ServiceConstants.TIME_UNIT);
                    okHttpClient.setReadTimeout(15, ServiceConstants.TIME_UNIT);
                    designTimeClient = new OkClient(okHttpClient);
                }
            }
        }
        return designTimeClient;
    }

    /**
     * The cached client is rebuilt when another consumer is passed (a re-init with new keys).
     */
    static OkClient getRuntimeHttpClient(RetrofitHttpOAuthConsumer consumer) {
        // Reference comparison: a distinct consumer object with the same keys still causes a
        // rebuild.
        if (runtimeClient == null || runtimeConsumer != consumer) {
            synchronized (OkClientFactory.class) {
                if (runtimeClient == null || runtimeConsumer != consumer) {
                    OkHttpClient okHttpClient = new OkHttpClient();
                    okHttpClient.setConnectTimeout(5, ServiceConstants.TIME_UNIT);
                    okHttpClient.setReadTimeout(5, ServiceConstants.TIME_UNIT);
                    // The new client wraps the given consumer, which signs each outgoing request.
                    runtimeClient = new SigningOkClient(okHttpClient, consumer);
                    runtimeConsumer = consumer;
                }
            }
        }
        return runtimeClient;
    }

    static OkHttpClient getNotificationResourceLoaderHttpClient() {
        if (notificationAssetLoadingClient == null) {
            synchronized (OkClientFactory.class) {
                if (notificationAssetLoadingClient == null) {
                    OkHttpClient okHttpClient = new OkHttpClient();
                    okHttpClient.setConnectTimeout(5, ServiceConstants.TIME_UNIT);
                    okHttpClient.setReadTimeout(10, ServiceConstants.TIME_UNIT);
                    notificationAssetLoadingClient = okHttpClient;
                }
            }
        }
        return notificationAssetLoadingClient;
    }

}
