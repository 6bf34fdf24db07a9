/*
 * addToQueue appends an item and calls sendNext, which sends from the head until one request is in
 * flight or the device is offline. Each sent item is wrapped in a QueueCallback. Its answer,
 * success or failure, clears the in-flight flag and calls sendNext again, so answers drive the
 * queue forward. dispatch picks the runtime API method by the item's type, and profile-clear items
 * never reach it. The queue and the flag change only under the instance lock.
 */
package com.quatato.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import com.quatato.NetworkStateReceiver;
import com.quatato.OneInternalProvider;
import com.quatato.connectivity.NetworkOperationCallback;
import com.quatato.connectivity.NetworkOperationError;
import com.quatato.connectivity.OneRuntimeServiceApi;
import com.quatato.connectivity.entitys.requests.BaseRequest;
import com.quatato.connectivity.entitys.requests.PropertiesRequest;
import com.quatato.connectivity.entitys.requests.ResponseForOptimizationPointsRequest;
import com.quatato.connectivity.entitys.responses.BaseResponse;
import com.quatato.interfaces.PreferenceManager;
import com.quatato.model.PreviewModeModel;
import com.quatato.responsehandlers.BaseCallback;

import java.util.LinkedList;

/**
 * Sends the runtime requests one at a time, in the order they were added, so that each request
 * carries the tid the previous answer brought. While the device is offline the items wait and go
 * out on onNetworkAvailable. The tid and the preview release (pv) are read when an item is sent.
 */
public class QueueManager {

    private final OneRuntimeServiceApi runtimeApi;
    private final PreferenceManager preferenceManager;
    private final Context context;
    private final LinkedList<QueueItem> queue = new LinkedList<>();
    private final SparseArray<BaseResponse> responsesCache = new SparseArray<>();
    /**
     * True from the moment an item goes to dispatch until its answer arrives or dispatch throws.
     * While it is set, sendNext sends nothing, so at most one request is out at a time.
     */
    private boolean requestInProgress = false;

    public static class QueueItem {
        private final String siteKey;
        private final BaseRequest baseRequest;
        private final NetworkOperationCallback callback;
        private final int type;

        public QueueItem(String siteKey, BaseRequest baseRequest, NetworkOperationCallback callback,
                         @Constants.RequestTypes int type) {
            this.siteKey = siteKey;
            this.baseRequest = baseRequest;
            this.callback = callback;
            this.type = type;
        }

        public String getSiteKey() {
            return siteKey;
        }

        public BaseRequest getBaseRequest() {
            return baseRequest;
        }
    }

    /**
     * Without a preferenceManager no tid is sent and clears do nothing. Without a context the
     * network check is skipped. A null runtimeApi makes dispatch throw, and sendNext then drops
     * the item.
     */
    public QueueManager(@Nullable OneRuntimeServiceApi runtimeApi, @Nullable PreferenceManager preferenceManager,
                        @Nullable Context context) {
        this.runtimeApi = runtimeApi;
        this.preferenceManager = preferenceManager;
        this.context = context;
    }

    public synchronized void addToQueue(@NonNull QueueItem item) {
        // The callback gets its item before the item is queued, so it already holds it when any
        // answer arrives.
        if (item.callback instanceof BaseCallback) {
            ((BaseCallback) item.callback).setBaseRequest(item);
        }
        queue.add(item);
        sendNext();
    }

    /**
     * If a request is still in flight this sends nothing; the queue resumes when that request
     * answers.
     */
    public synchronized void onNetworkAvailable() {
        sendNext();
    }

    /**
     * Keeps the last response of each request type.
     */
    public synchronized void saveToCache(BaseResponse response, @Constants.RequestTypes int type) {
        responsesCache.put(type, response);
    }

    private synchronized void sendNext() {
        while (!requestInProgress && !queue.isEmpty()) {
            // Clear items need no network, so they are processed even offline, in their place in
            // the order.
            if (queue.peek().type == Constants.RequestTypes.CLEAR_USER_PROFILE) {
                // Requests queued before this one have already been sent with the old tid.
                queue.poll();
                if (preferenceManager != null) {
                    preferenceManager.clearTidPreferences();
                }
                continue;
            }
            // The head item stays queued; only onNetworkAvailable or a later addToQueue tries
            // again.
            if (context != null && !NetworkStateReceiver.checkInternetConnection(context)) {
                QuatatoLogger.log(QuatatoLogger.WEB_SERVICE_LEVEL, queue.size() + " request(s) wait for the network");
                return;
            }
            QueueItem item = queue.poll();
            // The flag is set before dispatch because a callback that runs during dispatch on this
            // thread can enter through the reentrant lock and clear it. Setting it afterwards
            // would leave it stuck at true.
            requestInProgress = true;
            try {
                dispatch(item, new QueueCallback(item.callback));
            } catch (RuntimeException e) {
                QuatatoLogger.errorLog("Request of type " + item.type + " could not be sent: " + e.getMessage());
                requestInProgress = false;
            }
        }
    }

    private synchronized void onRequestFinished() {
        requestInProgress = false;
        sendNext();
    }

    @SuppressWarnings("unchecked")
    private void dispatch(QueueItem item, NetworkOperationCallback<BaseResponse> callback) {
        // Read at send time. An empty tid, or a missing preferenceManager, sends null.
        String tid = preferenceManager == null ? null : emptyToNull(preferenceManager.getTid());
        String releaseId = getPreviewReleaseId();
        // The two properties types and the optimization-point type cast the request. A request of
        // another class throws ClassCastException, which sendNext catches before dropping the
        // item. Interaction and app-install items share one endpoint.
        switch (item.type) {
            case Constants.RequestTypes.SEND_BASE_TOUCHPOINT_PROPERTIES_TYPE:
                runtimeApi.sendBaseTouchpointProperties(item.siteKey, releaseId, tid, (PropertiesRequest) item.baseRequest, callback);
                break;
            case Constants.RequestTypes.SEND_INTERACTION_PROPERTIES_TYPE:
                runtimeApi.sendInteractionProperties(item.siteKey, releaseId, tid, (PropertiesRequest) item.baseRequest, callback);
                break;
            case Constants.RequestTypes.SEND_INTERACTION_TYPE:
            case Constants.RequestTypes.SEND_ONE_APP_INSTALL_TYPE:
                runtimeApi.sendInteraction(item.siteKey, releaseId, tid, item.baseRequest, callback);
                break;
            case Constants.RequestTypes.SEND_RESPONSE_OPTIMIZATION_POINTS_TYPE:
                runtimeApi.sendResponseForOptimizationPoint(item.siteKey, releaseId, tid,
                        (ResponseForOptimizationPointsRequest) item.baseRequest, callback);
                break;
            case Constants.RequestTypes.SEND_PUSH_TOKEN_TYPE:
                runtimeApi.sendPushToken(item.siteKey, releaseId, tid, item.baseRequest, callback);
                break;
            default:
                // capture points, tracking points, capture bundles and split properties
                runtimeApi.sendAnalyticsData(item.siteKey, releaseId, tid, item.baseRequest, callback);
                break;
        }
    }

    /**
     * pv is sent only in preview mode 2.
     */
    @Nullable
    private static String getPreviewReleaseId() {
        // When oneExists is false, no preview model is asked for and pv is null.
        if (!OneInternalProvider.oneExists()) {
            return null;
        }
        PreviewModeModel previewModeModel = OneInternalProvider.provideAdminModeModel();
        // Any mode other than PREVIEW, or an empty active release id, gives null.
        return previewModeModel.getMode() == PreviewModeModel.Mode.PREVIEW ? emptyToNull(previewModeModel.getActiveReleaseId()) : null;
    }

    @Nullable
    private static String emptyToNull(@Nullable String value) {
        return TextUtil.isEmpty(value) ? null : value;
    }

    /**
     * Hands the answer to the item's own callback, then sends the next item.
     */
    private class QueueCallback implements NetworkOperationCallback<BaseResponse> {
        private final NetworkOperationCallback<BaseResponse> itemCallback;

        @SuppressWarnings("unchecked")
        QueueCallback(NetworkOperationCallback itemCallback) {
            this.itemCallback = itemCallback;
        }

        @Override
        public void onSuccess(BaseResponse dataResponse) {
            // finally moves the queue on even when the item's callback throws; the exception still
            // reaches whoever delivered the answer.
            try {
                if (itemCallback != null) {
                    itemCallback.onSuccess(dataResponse);
                }
            } finally {
                onRequestFinished();
            }
        }

        @Override
        public void onFailure(NetworkOperationError error) {
            // A failed request is not retried; the next item goes out once its callback returns.
            try {
                if (itemCallback != null) {
                    itemCallback.onFailure(error);
                }
            } finally {
                onRequestFinished();
            }
        }
    }
}
