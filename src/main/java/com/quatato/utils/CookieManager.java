/*
 * Keeps a process-wide set of cookie values that is taken from responses and sent back on every
 * request. The singleton is created lazily under a class lock. saveCookies and clearCookie replace
 * the whole set instead of editing it, and the interceptor reads the current set each time a
 * request is built.
 */
package com.quatato.utils;

import com.quatato.connectivity.GenericNetworkResponse;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit.RequestInterceptor;

public class CookieManager {
    private static CookieManager cookieManager = null;

    private HashSet<String> cookies = new HashSet<>();

    public static synchronized CookieManager getInstance() {

        if (cookieManager == null) {
            cookieManager = new CookieManager();
        }

        return cookieManager;
    }

    public RequestInterceptor getRequestInterceptor() {
        return new RequestInterceptor() {

            @Override
            public void intercept(RequestFacade request) {
                // Adds one separate Cookie header per stored value, in HashSet order.
                for (String cookie : cookies) {
                    request.addHeader("Cookie", cookie);
                }
            }
        };
    }

    /**
     * Collects the values of every header whose lowercased name ends with "set-cookie", with
     * duplicates merged. With a non-null header map that has no such header, the stored set
     * becomes empty. A null map keeps the old set.
     */
    public void saveCookies(GenericNetworkResponse response) {
        HashSet<String> cookies = new HashSet<>();
        Map<String, List<String>> headersMap = response.getHeaders();
        if (headersMap != null) {
            Set<Map.Entry<String, List<String>>> entries = headersMap.entrySet();
            for (Map.Entry<String, List<String>> entry : entries) {
                if(entry.getKey().toLowerCase().endsWith("set-cookie")) {
                    List<String> values = entry.getValue();
                    if (values.size() != 0) {
                        cookies.addAll(values);
                    }
                }
            }
            this.cookies = cookies;
        }

    }

    /**
     * Returns the live set. clearCookie, like saveCookies, swaps in a new set rather than changing
     * this one.
     */
    public HashSet<String> getCookies() {
        return cookies;
    }

    public void clearCookie() {
        cookies = new HashSet<>();
    }
}
