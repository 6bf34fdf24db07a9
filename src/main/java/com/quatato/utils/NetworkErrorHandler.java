/*
 * An error first goes to getErrorType, which maps it to an int code. errorProcessing then handles
 * that code, and handleNetworkErrorAuthorized finally reports the code and message to the UI
 * callback. In this class errorProcessing only logs, and the two logNetworkError overloads only
 * log as well.
 */
package com.quatato.utils;

import com.quatato.NetworkOperationUICallback;
import com.quatato.connectivity.NetworkOperationError;

import java.net.HttpURLConnection;

/**
 * Logs network errors and turns them into the message codes of MessagesManagerImpl. The runtime
 * uses it as is; AdminErrorHandler adds the dialogs of design time.
 */
public class NetworkErrorHandler {

    public void logNetworkError(String message) {
        QuatatoLogger.log(QuatatoLogger.WEB_SERVICE_LEVEL, message);
    }

    public void logNetworkError(String identifierOperation, NetworkOperationError error) {
        QuatatoLogger.log(QuatatoLogger.WEB_SERVICE_LEVEL, "Request for " + identifierOperation + " failed: " + error);
    }

    /**
     * handleNetworkErrorAuthorized calls this with a null listener, before the callback runs, so
     * anything it shows or logs comes first.
     */
    public void errorProcessing(int errorType, NetworkOperationError error,
                                OneFragmentAlertDialog.OnDialogButtonClickListener onOkClickListener) {
        QuatatoLogger.log(QuatatoLogger.WEB_SERVICE_LEVEL, "Error type " + errorType + (error != null ? ": " + error : ""));
    }

    public void handleNetworkErrorAuthorized(NetworkOperationError error, NetworkOperationUICallback callback) {
        int errorType = getErrorType(error);
        errorProcessing(errorType, error, null);
        if (callback != null) {
            // The callback gets the code and the error's message, or an empty string when the
            // error or its message is null.
            callback.onFailure(errorType, error != null && error.getMessage() != null ? error.getMessage() : "");
        }
    }

    /**
     * Region errors take the same path as any other authorized request.
     */
    public void handleInteractionRegionError(NetworkOperationError error, NetworkOperationUICallback callback) {
        handleNetworkErrorAuthorized(error, callback);
    }

    /**
     * HTTP status to message code; an error without a status is a connection error (2).
     */
    static int getErrorType(NetworkOperationError error) {
        // A null error gives 1, the same code as an unlisted status.
        if (error == null) {
            return 1;
        }
        if (error.getKind() != NetworkOperationError.Kind.HTTP) {
            return 2;
        }
        // Only these eight statuses have their own code: 404 gives 17 and 503 gives 16, while 302
        // or 502 fall to the default 1.
        switch (error.getHttpStatusCode()) {
            case HttpURLConnection.HTTP_BAD_REQUEST:
                return 5;
            case HttpURLConnection.HTTP_UNAUTHORIZED:
                return 3;
            case HttpURLConnection.HTTP_FORBIDDEN:
                return 6;
            case HttpURLConnection.HTTP_NOT_FOUND:
                return 17;
            case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
                return 18;
            case HttpURLConnection.HTTP_CONFLICT:
                return 8;
            case HttpURLConnection.HTTP_INTERNAL_ERROR:
                return 9;
            case HttpURLConnection.HTTP_UNAVAILABLE:
                return 16;
            default:
                return 1;
        }
    }
}
