package com.quatato.responsehandlers;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.quatato.connectivity.NetworkOperationCallback;
import com.quatato.connectivity.NetworkOperationError;
import com.quatato.connectivity.entitys.Property;
import com.quatato.connectivity.entitys.requests.BaseRequest;
import com.quatato.connectivity.entitys.responses.BaseResponse;
import com.quatato.interfaces.PreferenceManager;
import com.quatato.utils.Constants;
import com.quatato.utils.NetworkErrorHandler;
import com.quatato.utils.QueueManager;

import java.net.HttpURLConnection;

/**
 * Callback that, when a request fails with HTTP 400, re-queues each property of the stored base
 * request as its own single-property request. Success and null responses do nothing here.
 */
public class BaseCallback extends ExtensibleRuntimeBaseNetworkOperationCallback {
    /**
     * Stays null until setBaseRequest is called. While it is null, a 400 failure queues nothing.
     */
    private QueueManager.QueueItem baseQueueItem = null;
    private int repeatPropertiesRequestsCount = 0;

    public BaseCallback(@NonNull String interactionPath,
                        @NonNull QueueManager queueManager,
                        @NonNull PreferenceManager preferenceManager,
                        @NonNull NetworkErrorHandler runtimeApiErrorsHandler) {
        super(interactionPath, queueManager, preferenceManager, runtimeApiErrorsHandler);
    }

    @Override
    protected void successExtension(@NonNull BaseResponse response) {
        // do nothing
    }

    public void setBaseRequest(QueueManager.QueueItem baseQueueItem) {
        this.baseQueueItem = baseQueueItem;
    }

    //if request has bad (400) error - we parse request for properties and set each one separately to reduce data size
    @Override
    protected void failureExtension(@Nullable NetworkOperationError error) {
        // Only status 400 starts the split. Other codes and a null error are ignored.
        if (error != null && error.getHttpStatusCode() == HttpURLConnection.HTTP_BAD_REQUEST) {
            if (baseQueueItem != null) {
                Property[] properties = baseQueueItem.getBaseRequest().getProperties();
                // A null, empty or single-property array queues nothing: one refused property is not resent.
                if (properties != null && properties.length > 1) {
                    //create a new request for each property
                    for (int i = 0; i < properties.length; i++) {
                        BaseRequest propertiesRequest = new BaseRequest(baseQueueItem.getBaseRequest().getUri());
                        // Passing false for removal means this callback never touches its null
                        // storage.
                        NetworkOperationCallback callback = new BaseTouchpointPropertiesCallback("",
                                queueManager, preferenceManager, runtimeApiErrorHandler, null, false);   //local storage is not needed, will not set properties to local storage
                        propertiesRequest.setProperties(new Property[]{properties[i]});                           //set only 1 property to each request
                        queueManager.addToQueue(new QueueManager.QueueItem(baseQueueItem.getSiteKey(),
                                propertiesRequest,
                                callback,
                                Constants.RequestTypes.SEND_REPEAT_PROPERTIES_TYPE));
                        // Counts every request queued by this instance and is never reset. For
                        // example, two 400 failures on a request with 3 properties give 6.
                        repeatPropertiesRequestsCount++;
                    }
                }
            }
        }
    }

    @Override
    protected void nullResponseExtension() {
        // do nothing
    }

    @VisibleForTesting
    protected int getRepeatPropertiesRequestsCount() {
        return repeatPropertiesRequestsCount;
    }
}
