/*
 * Presents one of three sources behind GenericNetworkResponse: a converted Retrofit response, a
 * raw OkHttp response, or an error. Each constructor sets only its own field. Accessors check the
 * Retrofit response first and the raw one second, falling back to null, false or -1. Only the
 * Retrofit form yields a typed data body, and only the error form yields a non-null error.
 */
package com.quatato.connectivity.transport.retrofitv2;

import android.support.annotation.Nullable;

import com.quatato.connectivity.GenericNetworkResponse;
import com.quatato.connectivity.NetworkOperationError;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.Response;
import okhttp3.ResponseBody;

/*package*/ class Retrofit2GenericResponse<T> implements GenericNetworkResponse<T> {
    private retrofit2.Response<T> originalResponse;
    private okhttp3.Response rawResponse;
    private NetworkOperationError error;

    /*package*/ Retrofit2GenericResponse(retrofit2.Response<T> originalResponse) {
        this.originalResponse = originalResponse;
    }

    /*package*/ Retrofit2GenericResponse(okhttp3.Response rawResponse) {
        this.rawResponse = rawResponse;
    }

    /*package*/ Retrofit2GenericResponse(Rv2NetworkOperationError error) {
        this.error = error;
    }

    @Nullable
    @Override
    public T getDataBody() {
        return originalResponse == null ? null : originalResponse.body();
    }

    @Nullable
    @Override
    public Map<String, List<String>> getHeaders() {
        Headers headers = null;
        if(originalResponse != null) {
            headers = originalResponse.headers();
        } else if(rawResponse != null) {
            headers = rawResponse.headers();
        }

        // toMultimap groups repeated header names, so two Set-Cookie lines become one key with two
        // values; the error form returns null.
        return headers != null ? headers.toMultimap() : null;
    }

    @Override
    public String getMessage() {
        return originalResponse != null ? originalResponse.message() : rawResponse != null ? rawResponse.message() : null;
    }

    @Override
    public int getStatus() {
        // The error form reports the error's HTTP status; an instance with no field set reports
        // -1.
        return originalResponse != null ? originalResponse.code() : rawResponse != null ? rawResponse.code() : error != null ? error.getHttpStatusCode() : -1;
    }

    @Nullable
    @Override
    public InputStream getBodyAsStream() {
        // A converted response has no raw body left: its stream is the error body, or the body
        // itself when that is a ResponseBody; null otherwise.
        if (originalResponse != null) {
            Object body = originalResponse.isSuccessful() ? originalResponse.body() : originalResponse.errorBody();
            return body instanceof ResponseBody ? ((ResponseBody) body).byteStream() : null;
        }
        // A raw response exposes its body stream directly.
        return rawResponse != null ? rawResponse.body().byteStream() : null;
    }

    @Override
    public boolean isSuccessful() {
        // The error form always reports false.
        return originalResponse != null ? originalResponse.isSuccessful() : rawResponse != null && rawResponse.isSuccessful();
    }

    @Nullable
    @Override
    public NetworkOperationError getError() {
        return error;
    }
}
