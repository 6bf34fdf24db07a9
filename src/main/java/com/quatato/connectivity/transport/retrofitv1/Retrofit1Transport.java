/*
 * Holds the Retrofit service provider shared by the runtime and design-time transports, and adapts
 * Retrofit 1 callbacks to NetworkOperationCallback. Subclasses fetch interfaces from
 * serviceInterfaceProvider and wrap the caller's callback in BypassCallback. BypassCallback logs
 * each reply, records the CSRF token and forwards the outcome.
 */
package com.quatato.connectivity.transport.retrofitv1;

import android.support.annotation.NonNull;

import com.quatato.connectivity.NetworkOperationCallback;
import com.quatato.utils.CSRFTokenManager;
import com.quatato.utils.QuatatoLogger;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Common basis for all retrofit SDK REST transports
 */
public abstract class Retrofit1Transport {

    /**
     * Package-private so the subclasses in this package can read it; set once per transport in the
     * constructor.
     */
    ServiceInterfaceProvider serviceInterfaceProvider;

    Retrofit1Transport(@NonNull String host, @NonNull String customerKey, @NonNull String secret) {
        serviceInterfaceProvider = new ServiceInterfaceProviderImpl(host, customerKey, secret);
    }

    static class BypassCallback<T> implements Callback<T> {
        NetworkOperationCallback<T> callback;

        BypassCallback(NetworkOperationCallback<T> callback) {
            this.callback = callback;
        }

        @Override
        public void success(T dataResponse, Response response) {
            // A reply counts as success only when both the body and the Response exist; otherwise
            // onFailure gets an error built without a cause, and no token is saved.
            if ((response != null) && (dataResponse != null)) {
                QuatatoLogger.log(QuatatoLogger.WEB_SERVICE_LEVEL,
                        "Request execution result. Status " + response.getStatus() + ". " +
                                "Body: " + dataResponse.toString());
                // The token is stored before onSuccess runs, so it is already saved when the
                // caller's callback executes.
                CSRFTokenManager.getInstance().saveToken(response);
                if (callback != null) {
                    callback.onSuccess(dataResponse);
                }
            } else {
                if (callback != null) {
                    callback.onFailure(new Rv1NetworkOperationError());
                }
            }
        }

        @Override
        public void failure(RetrofitError error) {
            if (callback != null) {
                callback.onFailure(new Rv1NetworkOperationError(error));
            }
        }
    }
}
