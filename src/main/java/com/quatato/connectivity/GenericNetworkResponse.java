package com.quatato.connectivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * The result of a synchronous network call: the HTTP response, a parsed body or an error.
 */
public interface GenericNetworkResponse<T> {

    T getDataBody();

    Map<String, List<String>> getHeaders();

    String getMessage();

    int getStatus();

    InputStream getBodyAsStream() throws IOException;

    boolean isSuccessful();

    NetworkOperationError getError();
}
