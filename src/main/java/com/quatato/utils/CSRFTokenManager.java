/*
 * Keeps one process-wide CSRF token that is captured from response headers and added to every
 * outgoing request. The instance is created lazily under a class lock. The token starts as "", and
 * the interceptor reads the field when each request is built, so a later save applies to all
 * following requests.
 */
package com.quatato.utils;

import com.quatato.connectivity.GenericNetworkResponse;

import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit.RequestInterceptor;
import retrofit.client.Header;
import retrofit.client.Response;

public class CSRFTokenManager {
    private static CSRFTokenManager tokenManager = null;

    private String token = "";

    public static synchronized CSRFTokenManager getInstance() {

        if (tokenManager == null) {
            tokenManager = new CSRFTokenManager();
        }

        return tokenManager;
    }

    public RequestInterceptor getRequestInterceptor() {
        return new RequestInterceptor() {

            @Override
            public void intercept(RequestFacade request) {
                request.addHeader("CSRFToken", token);

            }
        };
    }

    /**
     * Matches any header name ending in "CSRFToken" and takes the first value of the first such
     * entry, even if that value is empty. When no header matches, the old token is kept.
     */
    public void saveToken(GenericNetworkResponse response) {
        Map<String, List<String>> headersMap = response.getHeaders();
        if (headersMap != null) {
            Set<Map.Entry<String, List<String>>> entries = headersMap.entrySet();
            for (Map.Entry<String, List<String>> entry : entries) {
                if (entry.getKey().endsWith("CSRFToken")) {
                    token = entry.getValue().get(0);
                    return;
                }
            }
        }
    }

    /**
     * Null or empty input leaves the current token unchanged.
     */
    public void saveToken(String token) {
        if (token != null && !token.isEmpty() ) {
            this.token = token;
        }
    }

    /**
     * Needs an exact name match. An empty value keeps the old token, but the search still stops at
     * the first matching header.
     */
    public void saveToken(Response response) {
        List<Header> headerList = response.getHeaders();
        if (headerList != null) {
            for (int i = 0; i < headerList.size(); i++) {
                if (headerList.get(i).getName().equals("CSRFToken")) {
                    if (!headerList.get(i).getValue().isEmpty()) {
                        token = headerList.get(i).getValue();
                    }
                    return;
                }
            }
        }
    }

    public String getToken() {
        return token;
    }

    public void clearToken() {
        token = "";
    }
}
