package com.quatato;

/**
 * Result of a design-time operation, delivered to the admin screens.
 */
public interface NetworkOperationUICallback<T> {

    void onSuccess(T result);

    void onSuccess();

    void onFailure(int status, String message);
}
