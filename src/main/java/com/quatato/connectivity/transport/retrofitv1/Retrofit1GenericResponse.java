/*
 * Adapts one outcome of a network call to GenericNetworkResponse: a Retrofit 1 response, an OkHttp
 * response, a parsed body or an error. Each constructor sets exactly one field. Every getter
 * checks the fields in the same fixed order: Retrofit response, then OkHttp response, then parsed
 * body. So the populated field decides what each accessor returns.
 */
package com.quatato.connectivity.transport.retrofitv1;

import android.support.annotation.Nullable;

import com.squareup.okhttp.Headers;
import com.squareup.okhttp.Response;
import com.quatato.connectivity.GenericNetworkResponse;
import com.quatato.connectivity.NetworkOperationError;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.client.Header;

/**
 * Retrofit implementation of {@link GenericNetworkResponse}
 * Wraps either a retrofit response, a raw OkHttp {@link Response},
 * a parsed model object (deserialized by the underlying layer) or an error.
 */
class Retrofit1GenericResponse<T> implements GenericNetworkResponse<T> {

    /**
     * At most one of these four fields is non-null; an instance built from a null argument holds
     * none.
     */
    private Response rawResponse;
    private T dataResponse;
    private retrofit.client.Response response;
    private NetworkOperationError error;

    Retrofit1GenericResponse(T bodyAsObject) {
        this.dataResponse = bodyAsObject;
    }

    Retrofit1GenericResponse(retrofit.client.Response response) {
        this.response = response;
    }

    Retrofit1GenericResponse(Response rawResponse) {
        this.rawResponse = rawResponse;
    }

    Retrofit1GenericResponse(NetworkOperationError error){
        this.error = error;
    }

    @Override
    @Nullable
    public T getDataBody() {
        return dataResponse;
    }

    @Override
    @Nullable
    public Map<String, List<String>> getHeaders() {
        // Returns null for parsed-body and error instances. For a Retrofit response, repeated
        // names are merged in arrival order; two Set-Cookie headers, for example, become one key
        // mapped to a two-element list. The OkHttp branch gets the same shape from toMultimap.
        Map<String, List<String>> result = null;
        if (response != null) {
            result = new HashMap<>();
            List<Header> headersList = response.getHeaders();
            for (int i = 0; i < headersList.size(); i++) {
                Header header = headersList.get(i);
                List<String> headerValuesList = result.get(header.getName());
                if (headerValuesList == null) {
                    headerValuesList = new ArrayList<>();
                    result.put(header.getName(), headerValuesList);
                }
                headerValuesList.add(header.getValue());
            }
        } else if (rawResponse != null) {
            Headers headers = rawResponse.headers();
            if (headers != null) {
                result = headers.toMultimap();
            }
        }
        return result;
    }

    @Override
    @Nullable
    public String getMessage() {
        return response != null ? response.getReason() : rawResponse != null ?
            rawResponse.message() : null;
    }

    @Override
    public int getStatus() {
        // The code comes from the first match: the HTTP status from either response, then 200 for
        // a parsed body, then -1 when only an error or nothing is held.
        return response != null ? response.getStatus() : rawResponse != null ? rawResponse.code() :
            dataResponse != null ? HttpURLConnection.HTTP_OK : -1;
    }

    @Override
    @Nullable
    public InputStream getBodyAsStream() throws IOException {
        // A parsed body is re-encoded from its toString with the platform default charset, so the
        // stream holds that text, not the bytes received; error instances give null.
        return response != null ? response.getBody().in() : rawResponse != null ?
            rawResponse.body().byteStream() : 
            dataResponse != null ? new ByteArrayInputStream(dataResponse.toString().getBytes()):
            null;
    }

    @Override
    public boolean isSuccessful() {
        boolean result;
        if (response != null){
            // Only 2xx counts: 200 to 299 pass, so 204 gives true and 301 or 404 give false.
            result = (response.getStatus() >= HttpURLConnection.HTTP_OK) && (response.getStatus() < HttpURLConnection.HTTP_MULT_CHOICE);
        } else if (rawResponse != null){
            result = rawResponse.isSuccessful();
        } else {
            // A parsed body counts as success, and an error-only or empty instance as failure.
            result = (dataResponse != null);
        }
        return result;
    }

    @Override
    @Nullable
    public NetworkOperationError getError() {
        return error;
    }
}
