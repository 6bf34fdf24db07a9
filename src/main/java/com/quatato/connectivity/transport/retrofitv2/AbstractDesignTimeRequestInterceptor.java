/*
 * Rewrites every outgoing OkHttp request before sending it, then records the CSRF token that the
 * reply carries. It adds a UTF-8 charset to Content-Type, or defaults it to JSON. It replaces path
 * segments that match keys from the subclass hook with their values, and attaches the stored
 * cookies and CSRF token. Subclasses only choose the segment substitutions.
 */
package com.quatato.connectivity.transport.retrofitv2;

import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;

import com.quatato.utils.CSRFTokenManager;
import com.quatato.utils.CookieManager;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

abstract class AbstractDesignTimeRequestInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request targetRequest = chain.request();
        Request.Builder requestBuilder = targetRequest.newBuilder();

        // A non-empty Content-Type gets a charset appended, so "text/plain" becomes "text/plain;
        // charset=utf-8"; an absent or empty one becomes JSON.
        if (targetRequest.headers().get("Content-Type") != null && !targetRequest.headers().get("Content-Type").isEmpty()) {
            String contentType = targetRequest.headers().get("Content-Type");
            requestBuilder.removeHeader("Content-Type");
            requestBuilder.addHeader("Content-Type", contentType + "; charset=utf-8");
        } else {
            requestBuilder.addHeader("Content-Type", "application/json; charset=utf-8");
        }

        List<String> pathSegments = targetRequest.url().pathSegments();
        ArrayMap<String, String> queryParameters = provideQueryURLPathParameters();

        if (queryParameters != null && queryParameters.size() > 0) {
            HttpUrl.Builder httpBuilder = targetRequest.url().newBuilder();

            // Each key replaces only the first segment that equals it, and keys with no match are
            // skipped; for example, /api/{workspace-id}/items with "{workspace-id}"→"42" becomes
            // /api/42/items. Indices come from the original URL and stay valid, because
            // setPathSegment keeps the segment count.
            for (int i = 0; i < queryParameters.size(); i++) {
                String currentPath;
                int idx = -1;
                for (int j = 0; j < pathSegments.size(); j++) {
                    currentPath = pathSegments.get(j);
                    if (queryParameters.keyAt(i).equals(currentPath)) {
                        idx = j;
                        break;
                    }
                }
                if(idx != -1) {
                    httpBuilder.setPathSegment(idx, queryParameters.valueAt(i));
                }
            }
            requestBuilder.url(httpBuilder.build());
        }

        HashSet<String> cookies = CookieManager.getInstance().getCookies();
        // Each stored cookie becomes its own Cookie header.
        for (String cookie: cookies) {
            requestBuilder.addHeader("Cookie", cookie);
        }

        if (!CSRFTokenManager.getInstance().getToken().isEmpty()) {
            requestBuilder.addHeader("CSRFToken", CSRFTokenManager.getInstance().getToken());
        }

        Response response = chain.proceed(requestBuilder.build());
        // The token is saved only after the reply, so the next request sends whichever CSRFToken
        // header this response returned.
        CSRFTokenManager.getInstance().saveToken(response.header("CSRFToken"));

        return response;
    }

    @Nullable
    protected abstract ArrayMap<String, String> provideQueryURLPathParameters();
}
