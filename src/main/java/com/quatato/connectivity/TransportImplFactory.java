/*
 * Hands out the runtime and design-time APIs as interfaces only. Each call creates a new Retrofit
 * 1 transport for the given host, customer key and secret, and nothing is cached or shared between
 * calls.
 */
package com.quatato.connectivity;

import com.quatato.connectivity.transport.retrofitv1.Retrofit1DesigntimeTransport;
import com.quatato.connectivity.transport.retrofitv1.Retrofit1RuntimeTransport;

public class TransportImplFactory {

    public static OneRuntimeServiceApi getRuntimeServiceApi(String host, String customerKey, String secret) {
        return new Retrofit1RuntimeTransport(host, customerKey, secret);
    }

    public static OneDesignTimeApi getDesignTimeServiceApi(String host, String customerKey, String secret) {
        return new Retrofit1DesigntimeTransport(host, customerKey, secret);
    }
}
