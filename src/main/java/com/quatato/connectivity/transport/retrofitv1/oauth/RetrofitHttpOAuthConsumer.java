/*
 * Signs Retrofit 1 requests with Signpost without changing them in place. wrap puts a Retrofit
 * Request behind Signpost's HttpRequest interface, and the base consumer reads the method, URL,
 * headers and body through that adapter. The base consumer writes the Authorization header back
 * through setHeader, and unwrap then builds a new Request from the adapter's edited copy of the
 * headers and URL. Any object other than a Retrofit Request is rejected in wrap.
 */
package com.quatato.connectivity.transport.retrofitv1.oauth;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oauth.signpost.AbstractOAuthConsumer;
import oauth.signpost.http.HttpRequest;
import retrofit.client.Header;
import retrofit.client.Request;

/**
 * OAuth 1.0a (HMAC-SHA1) consumer that signs Retrofit 1 requests with a consumer key and secret
 * and no token. The signed request is taken back with {@code sign(request).unwrap()}.
 */
public class RetrofitHttpOAuthConsumer extends AbstractOAuthConsumer {

    public RetrofitHttpOAuthConsumer(String consumerKey, String consumerSecret) {
        super(consumerKey, consumerSecret);
    }

    @Override
    protected HttpRequest wrap(Object request) {
        // Signpost hands the raw argument of sign(Object) to wrap, so a wrong type is stopped here
        // with a clear message.
        if (!(request instanceof Request)) {
            throw new IllegalArgumentException("Only retrofit.client.Request can be signed");
        }
        return new RequestAdapter((Request) request);
    }

    /**
     * A mutable view of the immutable Retrofit request; unwrap() builds the signed copy.
     */
    private static class RequestAdapter implements HttpRequest {
        private final Request request;
        /**
         * A separate list that setHeader edits and unwrap sends, so the headers of the original
         * request stay as they were.
         */
        private final List<Header> headers;
        /**
         * Starts as the request's URL; unwrap uses whatever value setRequestUrl last stored.
         */
        private String url;

        RequestAdapter(Request request) {
            this.request = request;
            this.headers = new ArrayList<>(request.getHeaders());
            this.url = request.getUrl();
        }

        @Override
        public String getMethod() {
            return request.getMethod();
        }

        @Override
        public String getRequestUrl() {
            return url;
        }

        @Override
        public void setRequestUrl(String url) {
            this.url = url;
        }

        @Override
        public void setHeader(String name, String value) {
            // Walks backwards so that removing by index does not skip the next entry, and it drops
            // every case-insensitive match. For example, [Authorization, X, authorization] becomes
            // [X] before the new header is appended.
            for (int i = headers.size() - 1; i >= 0; i--) {
                if (name.equalsIgnoreCase(headers.get(i).getName())) {
                    headers.remove(i);
                }
            }
            headers.add(new Header(name, value));
        }

        @Override
        public String getHeader(String name) {
            for (Header header : headers) {
                if (name.equalsIgnoreCase(header.getName())) {
                    return header.getValue();
                }
            }
            return null;
        }

        @Override
        public Map<String, String> getAllHeaders() {
            // Keyed by the exact name, so two headers with the same name keep only the later
            // value, while names differing only in case stay separate keys.
            Map<String, String> result = new HashMap<>();
            for (Header header : headers) {
                result.put(header.getName(), header.getValue());
            }
            return result;
        }

        @Override
        public InputStream getMessagePayload() throws IOException {
            // Without a body there is no payload to read, so null is returned.
            if (request.getBody() == null) {
                return null;
            }
            // Each call writes the whole body into memory again and returns a fresh stream over
            // those bytes.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            request.getBody().writeTo(out);
            return new ByteArrayInputStream(out.toByteArray());
        }

        @Override
        public String getContentType() {
            // The body's MIME type wins, and the Content-Type header is consulted only for a
            // request without a body.
            return request.getBody() != null ? request.getBody().mimeType() : getHeader("Content-Type");
        }

        @Override
        public Object unwrap() {
            // Keeps the original method and body and takes the possibly replaced URL and the
            // edited headers, which include the Authorization header after signing.
            return new Request(request.getMethod(), url, headers, request.getBody());
        }
    }
}
