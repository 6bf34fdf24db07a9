/*
 * Receives the outcome of an asynchronous call: the response on success, otherwise the error.
 */
package com.quatato.connectivity;

public interface NetworkOperationCallback<T> {

    void onSuccess(T dataResponse);

    void onFailure(NetworkOperationError error);
}
