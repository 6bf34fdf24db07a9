package com.quatato.utils;

import com.quatato.NetworkOperationUICallback;
import com.quatato.connectivity.NetworkOperationError;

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

    public void errorProcessing(int errorType, NetworkOperationError error,
                                OneFragmentAlertDialog.OnDialogButtonClickListener onOkClickListener) {
        QuatatoLogger.log(QuatatoLogger.WEB_SERVICE_LEVEL, "Error type " + errorType + (error != null ? ": " + error : ""));
    }

    public void handleNetworkErrorAuthorized(NetworkOperationError error, NetworkOperationUICallback callback) {
        int errorType = getErrorType(error);
        errorProcessing(errorType, error, null);
        if (callback != null) {
            callback.onFailure(errorType, error != null && error.getMessage() != null ? error.getMessage() : "");
        }
    }

    public void handleInteractionRegionError(NetworkOperationError error, NetworkOperationUICallback callback) {
        handleNetworkErrorAuthorized(error, callback);
    }

    /**
     * HTTP status to message code; an error without a status is a connection error (2).
     */
    static int getErrorType(NetworkOperationError error) {
        if (error == null) {
            return 1;
        }
        if (error.getKind() != NetworkOperationError.Kind.HTTP) {
            return 2;
        }
        switch (error.getHttpStatusCode()) {
            case 400:
                return 5;
            case 401:
                return 3;
            case 403:
                return 6;
            case 404:
                return 17;
            case 408:
                return 18;
            case 409:
                return 8;
            case 500:
                return 9;
            case 503:
                return 16;
            default:
                return 1;
        }
    }
}
